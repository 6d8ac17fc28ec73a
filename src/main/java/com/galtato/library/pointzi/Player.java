package com.galtato.library.pointzi;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Plays the tools over the caller's activity: a modal, or a tip beside a view of the activity.
 */
public class Player {

    private static WeakReference<Activity> activity = new WeakReference<>(null);

    /**
     * The activity the last tool was played over, or null once it is gone.
     */
    public static Activity getActivity() {
        return activity.get();
    }

    /**
     * Shows the widget as a modal over the activity.
     */
    public static void showModal(Activity a_activity, PointziBase widget) {
        activity = new WeakReference<>(a_activity);
        Modal.getInstance().refreshModalView(a_activity, widget);
    }

    /**
     * Shows the widget as a tip beside its target view in the activity.
     */
    public static void showTip(Activity a_activity, PointziBase widget) {
        activity = new WeakReference<>(a_activity);
        Tip.refreshTipView(a_activity, widget);
    }

    /**
     * Finds the target view in the current activity. Every widget version names the view by its
     * id, e.g. "send_button" or "android:id/button1".
     *
     * @return the view, or null when the activity has none with that id
     */
    public static View getWidgetAnchor(String target, int widgetVersion) {
        Activity current = getActivity();
        if (current == null || target == null)
            return null;
        int id = current.getResources().getIdentifier(target, "id", current.getPackageName());
        return id == 0 ? null : current.findViewById(id);
    }
}
