/*
 * Base class for sections of the app details screen. A subclass gets the activity and the app
 * model in its constructor, and fills its views when draw() is called. The helpers look views up
 * by id on the activity and set their text, either directly or from a format resource. They also
 * wire a title view to show and hide a container.
 */
package com.welsafen.magis.googleApi;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.googleApi.model.App;
import com.welsafen.magis.ui.activities.GooglePlayDetailsActivity;

public abstract class DetailsSection {
    protected App app;
    protected GooglePlayDetailsActivity activity;

    public DetailsSection(GooglePlayDetailsActivity activity, App app) {
        this.activity = activity;
        this.app = app;
    }

    public abstract void draw();

    protected void setText(int idTextView, String text) {
        ((TextView) activity.findViewById(idTextView)).setText(text);
    }

    /**
     * Formats the string resource idFormat with args through the activity, then sets the result as
     * the text of the view idTextView.
     */
    protected void setText(int idTextView, int idFormat, Object... args) {
        setText(idTextView, activity.getString(idFormat, args));
    }

    /**
     * Makes the title visible but leaves the container as the layout set it. Each click reads the
     * container's current visibility to choose between collapse and expand, and swaps the arrow
     * icon to match.
     */
    protected void initExpandableGroup(int titleId, final int containerId, final View.OnClickListener listener) {
        TextView title = (TextView) activity.findViewById(titleId);
        title.setVisibility(View.VISIBLE);
        final LinearLayout container = (LinearLayout) activity.findViewById(containerId);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean visible = container.getVisibility() == View.VISIBLE;
                if (visible) {
                    container.setVisibility(View.GONE);
                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_expand_more, 0, 0, 0);
                } else {
                    // The listener runs only when the group expands, and before the container is
                    // shown, so it can fill the container first.
                    if (listener != null) {
                        listener.onClick(view);
                    }
                    container.setVisibility(View.VISIBLE);
                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_expand_less, 0, 0, 0);
                }
            }
        });
    }

    protected void initExpandableGroup(int titleId, int containerId) {
        initExpandableGroup(titleId, containerId, null);
    }
}
