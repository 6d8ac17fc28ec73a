/*
 * Runs Player.showModal under Robolectric on a bare Activity and checks the dialog it leaves: its
 * content, placement and dimmed backdrop, dismissal by a tap, the timing of an exit animation, one
 * modal at a time, and the prompt shown in preview mode. Widgets are read from JSON with Gson.
 * Each show idles the main looper so that the posted dialog exists before
 * ShadowDialog.getLatestDialog picks it up. tearDown dismisses the static base view, lets a second
 * of queued work run and resets AnimationParse.backgroundDismissTime, so no state carries into the
 * next test.
 */
package com.galtato.library.pointzi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModalTest {

    /**
     * Gson reads a string leniently, which is what lets the tests write unquoted keys and
     * single-quoted values; TipTest uses this helper too.
     */
    static PointziBase widget(String json) {
        return new Gson().fromJson(json, PointziBase.class);
    }

    static void tap(View view) {
        // A down and an up at (1, 1) inside the view make one full tap for click and touch
        // listeners.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static Activity activity(boolean preview) {
        // The preview flag reaches the code as the Constants.PREVIEW_MODE extra; setup() takes the
        // activity through create, start and resume so it can host a dialog.
        Intent intent = new Intent().putExtra(Constants.PREVIEW_MODE, preview);
        return Robolectric.buildActivity(Activity.class, intent).setup().get();
    }

    private static Dialog show(Activity activity, String json) {
        Player.showModal(activity, widget(json));
        shadowOf(getMainLooper()).idle();
        // If showModal declined to open a new dialog, this still returns the previous one, which
        // is what the assertSame checks below rely on.
        return ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() {
        PointziBase.dismissBaseView();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        AnimationParse.backgroundDismissTime = 0L;
    }

    @Test
    public void modalShowsItsContentOverTheActivityAndATapOutsideDismissesIt() {
        Activity activity = activity(false);
        Dialog dialog = show(activity, "{content:'Welcome',placement:'Bottom',dim:50,dim_color:'#102030'}");

        assertTrue(dialog.isShowing());
        assertSame(activity, ((ContextThemeWrapper) dialog.getContext()).getBaseContext());
        FrameLayout frame = dialog.findViewById(R.id.borderframe);
        assertEquals("Welcome", ((TextView) frame.getChildAt(0)).getText().toString());
        RelativeLayout.LayoutParams placed = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.relativeFrame).getLayoutParams();
        // Placement 'Bottom' shows as the ALIGN_PARENT_BOTTOM rule on the content frame.
        assertEquals(RelativeLayout.TRUE, placed.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // dim 50 % of #102030
        ColorDrawable backdrop = (ColorDrawable) dialog.getWindow().getDecorView().getBackground();
        // Half of 255 is 127.5, so the delta of 1 accepts either rounding.
        assertEquals(127, backdrop.getAlpha(), 1);
        // The mask drops the alpha byte, so only the RGB part is compared with 0x102030.
        assertEquals(0x102030, backdrop.getColor() & 0xFFFFFF);

        // dialogRelative is the area around the content frame, so this is a tap outside the
        // content.
        tap(dialog.findViewById(R.id.dialogRelative));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitAnimationRunsBeforeTheDismissAndDelaysTheNextModal() {
        Activity activity = activity(false);
        Dialog first = show(activity, "{content:'One',animations:{transitionOutType:'fade',transitionOutDuration:300}}");

        // With a 300 ms fade-out set, a tap on the content starts the animation and leaves the
        // dialog showing until it ends.
        tap(first.findViewById(R.id.borderframe));
        assertTrue(first.isShowing());
        // 400 ms covers the 300 ms fade with some margin.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(first.isShowing());

        // Right after the exit, a new modal is held back: the latest dialog is still the first
        // one.
        Dialog second = show(activity, "{content:'Two'}");
        assertSame(first, second);
        // After the same 300 ms as the exit duration, the held-back modal appears as a new dialog.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
    }

    @Test
    public void aShowingModalBlocksTheNextOneExceptInPreviewMode() {
        Dialog first = show(activity(false), "{content:'One'}");
        // Two non-preview activities: the second show opens nothing while the first dialog stays
        // up.
        assertSame(first, show(activity(false), "{content:'Two'}"));
        assertTrue(first.isShowing());

        // In preview mode the new modal replaces the showing one instead of waiting.
        Dialog preview = show(activity(true), "{content:'Three'}");
        assertNotSame(first, preview);
        assertFalse(first.isShowing());
        assertTrue(preview.isShowing());
    }

    @Test
    public void dismissInPreviewModeTellsHowToGetTheToolBackUntilNeverShowAgain() {
        Activity activity = activity(true);
        Dialog dialog = show(activity, "{content:'One'}");
        tap(dialog.findViewById(R.id.dialogRelative));
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message.isShowing());
        // Going by the test's name, the negative button is the never-show-again choice.
        message.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(message.isShowing());

        // Clearing the shadow's record means a null below can only mean no new alert was built.
        ShadowAlertDialog.reset();
        dialog = show(activity, "{content:'Two'}");
        tap(dialog.findViewById(R.id.dialogRelative));
        assertFalse(dialog.isShowing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
