/*
 * Checks that a details section subclass can fill text views, including from a format resource,
 * and wire a collapsible group whose title click toggles its container. The section is drawn into
 * a real activity's layout, and repeated clicks check visibility, the title's drawable and how
 * often the listener fires.
 */
package com.welsafen.magis.googleApi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.googleApi.model.App;
import com.welsafen.magis.ui.activities.GooglePlayDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailsSectionTest {

    /**
     * Counts calls of the group's listener; the lambda cannot change a local variable, so it
     * increments this field.
     */
    private int expansions;

    @Test
    public void sectionFillsItsViewsAndTogglesItsGroup() {
        GooglePlayDetailsActivity activity = Robolectric.setupActivity(GooglePlayDetailsActivity.class);
        App app = new App();
        app.setPackageName("org.example.notes");
        // An anonymous subclass whose draw method calls the section's protected helpers against
        // the activity's views.
        new DetailsSection(activity, app) {
            @Override
            public void draw() {
                setText(R.id.details_app_name, "Notes");
                // The format resource gets the package name as its argument and gives "Package:
                // org.example.notes".
                setText(R.id.details_package, R.string.details_package, this.app.getPackageName());
                initExpandableGroup(R.id.details_more_title, R.id.details_more_container, view -> expansions++);
            }
        }.draw();

        assertEquals("Notes", ((TextView) activity.findViewById(R.id.details_app_name)).getText().toString());
        assertEquals("Package: org.example.notes",
                ((TextView) activity.findViewById(R.id.details_package)).getText().toString());
        TextView title = activity.findViewById(R.id.details_more_title);
        View container = activity.findViewById(R.id.details_more_container);
        assertEquals(View.VISIBLE, title.getVisibility());
        // A group starts collapsed: title shown, container gone.
        assertEquals(View.GONE, container.getVisibility());

        title.performClick();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, expansions);
        // Index 0 of the compound drawables is the start drawable, expected to be the collapse
        // arrow once the group is open.
        assertEquals(R.drawable.ic_expand_less, shadowOf(title.getCompoundDrawables()[0]).getCreatedFromResId());

        title.performClick();
        assertEquals(View.GONE, container.getVisibility());
        // The count stays at 1, so the listener fires when the group opens and not when it closes.
        assertEquals(1, expansions);
        assertEquals(R.drawable.ic_expand_more, shadowOf(title.getCompoundDrawables()[0]).getCreatedFromResId());
    }
}
