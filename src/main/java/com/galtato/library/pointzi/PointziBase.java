/*
 * Holds a tool's settings as plain fields with defaults, and builds the pieces every tool view
 * uses: the text content, a drop-shadow background and touch listeners that dismiss. Shown modals,
 * tips and tip backgrounds are tracked in static lists that dismissBaseView walks and empties. A
 * tap on any tool or its backdrop therefore closes all of them at once. Pixel sizes come from dp
 * through convertDpToPixel.
 */
package com.galtato.library.pointzi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A tool as the dashboard describes it (its text, look, placement, target and transitions; read
 * with Gson from the dashboard's JSON, keys named as the getters), and the state shared by the
 * tools on screen: the shown modals, tips and tip backgrounds, dismissed together.
 */
public class PointziBase implements Constants {

    /**
     * Kept in step with modalView: index i of each list belongs to the same modal, which
     * dismissBaseView relies on.
     */
    protected static ArrayList<Dialog> dialogsList = new ArrayList<>();
    protected static ArrayList<View> modalView = new ArrayList<>();
    /**
     * Static, so these lists hold every tool on screen, whichever instance added it.
     */
    protected static ArrayList<TipBase> mTips = new ArrayList<>();
    protected static ArrayList<TipBackground> mTipsBackground = new ArrayList<>();

    private String content;
    /**
     * Field initialisers are the values used when the JSON lacks a key, since Gson builds the
     * object through its no-argument constructor.
     */
    private String placement = "center";
    private String target;
    private int widgetVersion;
    private int childNumber;
    private int target_params_x;
    private int target_params_y;
    private int viewCornerRadius;
    private int viewBorderWidth;
    private String viewBackGroundColor = "#FFFFFFFF";
    private String viewBorderColor = "#FFFFFFFF";
    private int viewElevation;
    private int[] viewMargin = new int[4];
    /**
     * Percentage of full alpha for the backdrop; TipBackground multiplies it by 2.55, so 50 gives
     * alpha 127.
     */
    private int dim;
    private String dim_color = "#000000";
    private int pointerWidth = 16;
    private int pointerHeight = 10;
    private AnimationParse animations = new AnimationParse();

    /**
     * Scales by the screen density and rounds to the nearest pixel: 12 dp at density 1.5 gives 18
     * px, and 10 dp at 1.33 gives 13.
     */
    public static int convertDpToPixel(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Dismisses every modal, tip and tip background on screen.
     */
    public static void dismissBaseView() {
        // Dialogs go first, each dismissed together with the view at the same index; every list is
        // cleared after its loop, so a second call finds nothing left to dismiss.
        for (int i = 0; i < dialogsList.size(); i++)
            Modal.dialogSetDismiss(modalView.get(i), dialogsList.get(i));
        dialogsList.clear();
        modalView.clear();
        for (TipBase tip : mTips)
            tip.dismiss();
        mTips.clear();
        for (TipBackground background : mTipsBackground)
            background.dismiss();
        mTipsBackground.clear();
    }

    protected static boolean getPreviewModeFlagForPointzi(Activity activity) {
        // False when the activity has no intent or the extra is absent.
        return activity.getIntent() != null && activity.getIntent().getBooleanExtra(PREVIEW_MODE, false);
    }

    /**
     * The tool's content: its text.
     */
    protected View getPointziBaseView(Activity activity, PointziBase widget) {
        TextView text = new TextView(activity);
        int padding = convertDpToPixel(12, activity);
        text.setPadding(padding, padding, padding, padding);
        text.setText(widget.getContent());
        return text;
    }

    /**
     * The shape over a darker copy of it, offset by the elevation in pixels.
     */
    protected Drawable getShadowLayerDrawable(GradientDrawable shape, int elevation) {
        // mutate gives the copy its own state, so recolouring it below leaves the original shape's
        // colour and border untouched.
        GradientDrawable shadow = (GradientDrawable) shape.getConstantState().newDrawable().mutate();
        shadow.setColor(0x40000000);
        // The shadow copy drops the border so only its filled shape shows.
        shadow.setStroke(0, Color.TRANSPARENT);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{shadow, shape});
        // The shadow is inset on its left and top and the shape on its right and bottom, so with
        // elevation 4 the shadow shows as a 4 px strip along the shape's right and bottom edges.
        layers.setLayerInset(0, elevation, elevation, 0, 0);
        layers.setLayerInset(1, 0, 0, elevation, elevation);
        return layers;
    }

    /**
     * A tap on the tool dismisses it; in preview mode the user is told how to get it back.
     */
    protected OnTouchListener setTipModalViewClickListener(final Activity activity, View view, PointziBase widget) {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the lift ends a tap, so a gesture dismisses once; returning true consumes
                // every event so touches do not reach the views beneath.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismissBaseView();
                    if (getPreviewModeFlagForPointzi(activity))
                        Tip.showMessageForGetPreviewTipBack(activity);
                }
                return true;
            }
        };
    }

    protected void setTipModalViewClickListner(View view, OnTouchListener listener) {
        view.setOnTouchListener(listener);
    }

    /**
     * A tap on the backdrop around the tool dismisses it, as a tap on the tool does.
     */
    protected OnTouchListener setDimModalViewClickListner(Activity activity, View view, PointziBase widget) {
        return setTipModalViewClickListener(activity, view, widget);
    }

    protected void setDimModalClickListner(View view, OnTouchListener listener) {
        view.setOnTouchListener(listener);
    }

    public String getContent() {
        return content;
    }

    public String getPlacement() {
        return placement;
    }

    public String getTarget() {
        return target;
    }

    public int getWidgetVersion() {
        return widgetVersion;
    }

    public int getChildNumber() {
        return childNumber;
    }

    public int getTarget_params_x() {
        return target_params_x;
    }

    public int getTarget_params_y() {
        return target_params_y;
    }

    public int getViewCornerRadius() {
        return viewCornerRadius;
    }

    public int getViewBorderWidth() {
        return viewBorderWidth;
    }

    public String getViewBackGroundColor() {
        return viewBackGroundColor;
    }

    public String getViewBorderColor() {
        return viewBorderColor;
    }

    public int getViewElevation() {
        return viewElevation;
    }

    public int[] getViewMargin() {
        return viewMargin;
    }

    public int getDim() {
        return dim;
    }

    public String getDim_color() {
        return dim_color;
    }

    public int getPointerWidth() {
        return pointerWidth;
    }

    public int getPointerHeight() {
        return pointerHeight;
    }

    public AnimationParse getAnimations() {
        return animations;
    }
}
