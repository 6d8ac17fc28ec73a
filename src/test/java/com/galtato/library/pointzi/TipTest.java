/*
 * Drives Player.showTip against a real Button placed at a known spot in a bare Activity, with
 * native graphics at xhdpi so that layout and drawing give real pixel values at 2 px per dp. Each
 * test shows a tip from JSON, takes it as the last child of the content frame and checks where its
 * content box sits against the anchor, sampled pixels of its arrow and border, how a fade-in
 * survives a later layout, and dismissal by a tap. tearDown dismisses the static base view so the
 * next test starts with only the screen in the content frame.
 */
package com.galtato.library.pointzi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static android.os.Looper.getMainLooper;
import static com.galtato.library.pointzi.ModalTest.tap;
import static com.galtato.library.pointzi.ModalTest.widget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class TipTest {

    /**
     * Anchored by view id, with a red fill, a blue 2dp border and a 20dp pointer; at xhdpi that is
     * a 4 px border and a 40 px pointer.
     */
    private static final String TIP = "{content:'Send it',target:'android:id/button1',placement:'bottom',"
            + "viewBackGroundColor:'#FF0000',viewBorderColor:'#0000FF',viewBorderWidth:2,pointerWidth:20,pointerHeight:20}";

    private Activity activity;
    private ViewGroup content;
    private Button anchor;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        anchor = new Button(activity);
        anchor.setId(android.R.id.button1);
        // FrameLayout params are in pixels, so the anchor is 200 by 100 px with its top-left at
        // (200, 300) and its bottom at 400.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 100);
        params.leftMargin = 200;
        params.topMargin = 300;
        screen.addView(anchor, params);
        activity.setContentView(screen);
        content = activity.findViewById(android.R.id.content);
        // Idling lets the first layout pass run, so the anchor's position is known before a tip
        // measures against it.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        PointziBase.dismissBaseView();
        shadowOf(getMainLooper()).idle();
    }

    private TipBase showTip(String json) {
        Player.showTip(activity, widget(json));
        shadowOf(getMainLooper()).idle();
        // Relies on the tip being added as the last child of the content frame.
        return (TipBase) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void tipShowsBelowItsAnchorWithItsArrowTowardItAndATapDismissesIt() {
        TipBase tip = showTip(TIP);
        // The screen, a TipBackground behind the tip, and the tip itself.
        assertEquals(3, content.getChildCount());
        assertTrue(content.getChildAt(1) instanceof TipBackground);
        // a second layout pass leaves the tip as it was
        tip.requestLayout();
        shadowOf(getMainLooper()).idle();

        View box = tip.getChildAt(0);
        assertEquals("Send it", ((TextView) ((ViewGroup) box).getChildAt(0)).getText().toString());
        int pointer = 40; // 20dp at xhdpi
        // The anchor's bottom is 400, so with the 40 px pointer the box's top must be 440.
        assertEquals(anchor.getBottom() + pointer, box.getTop());
        // The anchor's centre is 200 + 200 / 2 = 300; the delta of 1 allows for rounding when the
        // box width is odd.
        assertEquals(anchor.getLeft() + anchor.getWidth() / 2, (box.getLeft() + box.getRight()) / 2, 1);

        // A new ARGB bitmap is all zeros, so any pixel the tip leaves unpainted reads 0; the
        // samples below go down the column through the anchor's centre, starting at its bottom
        // edge.
        Bitmap drawn = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        tip.draw(new Canvas(drawn));
        int x = anchor.getLeft() + anchor.getWidth() / 2;
        int y = anchor.getBottom();
        assertEquals(0xFFFF0000, drawn.getPixel(x, y + 30)); // arrow
        assertEquals(0xFFFF0000, drawn.getPixel(x, y + 8));  // its point, inside a 2dp border
        assertEquals(0xFF0000FF, drawn.getPixel(x, y + 3));  // border, touching the anchor
        assertEquals(0, drawn.getPixel(x + 15, y + 10));     // narrowing toward the anchor
        assertEquals(0, drawn.getPixel(x, y - 2));

        tap(box);
        // The tap removes both the tip and its background, leaving only the screen.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void aSideMarginMovesTheContentWithItsArrowAndTheFadeInRunsOnce() {
        TipBase tip = showTip("{content:'Two',target:'android:id/button1',placement:'bottom',viewMargin:[10,0,0,0],"
                + "animations:{transitionInType:'fade',transitionInDuration:300}}");
        View box = tip.getChildAt(0);
        // the arrow points from the content's middle, 10dp right of the anchor's
        assertEquals(anchor.getLeft() + anchor.getWidth() / 2 + 20, (box.getLeft() + box.getRight()) / 2, 1);

        // 400 ms covers the 300 ms fade-in.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        // a later layout pass leaves the faded-in tip as it is
        float[] alphaAfterLayout = {-1};
        tip.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> alphaAfterLayout[0] = v.getAlpha());
        tip.requestLayout();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        // An alpha of 1 means the layout did not start the fade again from transparent.
        assertEquals(1f, alphaAfterLayout[0], 0f);
    }

    @Test
    public void tipFoundByScreenPositionShowsOneAtATimeAndATapOutsideDismissesIt() {
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        // The target is given as the anchor's top-left screen position instead of an id.
        TipBase tip = showTip("{content:'One',placement:'right',target_params_x:" + at[0] + ",target_params_y:" + at[1] + "}");
        View box = tip.getChildAt(0);
        // Placed to the right: the anchor's right edge is 400, so the box starts at 420.
        assertEquals(anchor.getRight() + 20, box.getLeft()); // the default 10dp pointer

        Player.showTip(activity, widget(TIP));
        shadowOf(getMainLooper()).idle();
        // Still three children, so a second tip does not stack on the one already shown.
        assertEquals(3, content.getChildCount());

        // Child 1 is the TipBackground, so this tap lands outside the tip's content.
        tap(content.getChildAt(1));
        assertEquals(1, content.getChildCount());
    }
}
