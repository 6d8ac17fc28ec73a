package com.galtato.library.pointzi;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * The backdrop behind a tip: it covers the activity's content in the widget's dim colour, and a
 * tap on it, outside the tip, dismisses the tip.
 */
public class TipBackground extends View {

    private Activity activity;
    private PointziBase pointziWidget;
    private View tipContent;
    private ViewGroup mainContentView;

    public TipBackground(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setPointziWidget(PointziBase pointziWidget) {
        this.pointziWidget = pointziWidget;
    }

    /**
     * The tip shown over this backdrop.
     */
    public void setTipContent(View tipContent) {
        this.tipContent = tipContent;
    }

    public void setMainContentView(ViewGroup mainContentView) {
        this.mainContentView = mainContentView;
    }

    public void show() {
        int color;
        try {
            color = Color.parseColor(pointziWidget.getDim_color());
        } catch (IllegalArgumentException e) {
            color = Color.BLACK;
        }
        // Dim is a percentage of full alpha
        setBackgroundColor(Color.argb((int) (pointziWidget.getDim() * 2.55), Color.red(color), Color.green(color), Color.blue(color)));
        setOnTouchListener(pointziWidget.setDimModalViewClickListner(activity, this, pointziWidget));
        mainContentView.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void dismiss() {
        mainContentView.removeView(this);
    }
}
