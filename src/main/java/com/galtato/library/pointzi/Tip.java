/*
 * Shows a Pointzi tooltip next to a target view in an Activity. The static refreshTipView entry
 * point runs on the UI thread, dismisses current views, waits a delay, then calls showTip. showTip
 * finds the anchor (first through Player, then by exact screen position), wraps the widget's
 * content view in a styled border frame and maps the placement string to a side. showTooltip then
 * shows a TipBackground and a TipBase popup and records them in the shared mTips and
 * mTipsBackground lists. A non-empty mTips blocks any new tip.
 */
package com.galtato.library.pointzi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class Tip extends PointziBase {

    private static ArrayList<String> widgetList = new ArrayList<>();

    /**
     * Side codes passed to TipBase.setAnchor; showTip maps the widget's placement string onto
     * them.
     */
    private final int TIP_LEFT = 0;
    private final int TIP_TOP = 1;
    private final int TIP_RIGHT = 2;
    private final int TIP_BOTTOM = 3;

    /**
     * Must be non-null for showTip to do anything; it also supplies resources, the inflater and
     * the content root.
     */
    private Activity activity = null;

    // Popup
    private TipBase tipPopup = null;
    private TipBackground tipBackground = null;
    /**
     * Supplies the target, placement, colours, sizes and animation settings used throughout.
     */
    private PointziBase widget;


    public Tip(Activity a_activity, PointziBase a_Pointzi) {
        activity = a_activity;
        widget = a_Pointzi;
    }

    /**
     * Returns a listener whose callback does nothing; showTip attaches it when the anchor's parent
     * is an EditText.
     */
    private View.OnFocusChangeListener etFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        };

    }

    /**
     * Returns a watcher whose three callbacks do nothing; showTip adds it alongside the focus
     * listener.
     */
    private TextWatcher etTextWatcher() {
        return new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence a_Seq, int start, int before, int count) {
            }
        };
    }

    /**
     * Wraps v in the frame from R.layout.borderoverlap and returns that frame, not v, so callers
     * must use the returned view.
     */
    private View setTipBackground(View v, PointziBase widget) {
        LinearLayout wrapperLayout = new LinearLayout(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a root attaches the layout to wrapperLayout and returns wrapperLayout, so
        // the frame has to be looked up inside it.
        View borderView = (inflater.inflate(R.layout.borderoverlap, wrapperLayout));
        FrameLayout childRoot = ((FrameLayout) borderView.findViewById(R.id.borderframe));
        int radius = widget.getViewCornerRadius();
        // Border width is converted from dp to pixels, while the corner radius is used as given.
        int borderwidth = convertDpToPixel(widget.getViewBorderWidth(), activity);
        // setBackground needs API 16; below that the frame gets no shape, only padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            GradientDrawable backgroundShape = new GradientDrawable();
            backgroundShape.setCornerRadius(radius);
            try {
                // Color.parseColor throws IllegalArgumentException on an unrecognised string, so a
                // bad background colour falls back to opaque white.
                backgroundShape.setColor(Color.parseColor(widget.getViewBackGroundColor()));
            } catch (IllegalArgumentException e) {
                backgroundShape.setColor(Color.parseColor("#FFFFFFFF"));
            }
            try {
                backgroundShape.setStroke(borderwidth, Color.parseColor(widget.getViewBorderColor()));
            } catch (IllegalArgumentException e) {
                backgroundShape.setStroke(borderwidth, Color.parseColor("#FFFFFFFF"));
            }
            backgroundShape.setShape(GradientDrawable.RECTANGLE);
            // A positive elevation wraps the shape in a shadow layer; zero or less uses the plain
            // shape.
            if (widget.getViewElevation() > 0) {
                childRoot.setBackground(getShadowLayerDrawable(backgroundShape, widget.getViewElevation()));
            } else {
                childRoot.setBackground(backgroundShape);
            }
        }
        childRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding equal to the stroke width keeps the content inside the border.
        childRoot.setPadding(borderwidth, borderwidth, borderwidth, borderwidth);
        // Detaches the frame from wrapperLayout; a view that still has a parent cannot be added to
        // another ViewGroup.
        if (childRoot.getParent() != null) {
            ((ViewGroup) childRoot.getParent()).removeView(childRoot);
        }
        // v must have no parent here; showTip detaches it before calling.
        childRoot.addView(v);
        return childRoot;
    }


    /**
     * Depth-first search for a leaf view whose top-left corner on screen equals (a_X, a_Y);
     * ViewGroups are never matched themselves.
     */
    private View getViewBasedOnLocation(final ViewGroup group, int a_X, int a_Y) {
        View retVal = null;
        for (int i = 0; i <= group.getChildCount(); i++) {
            final View current = group.getChildAt(i);
            if (current != null) {
                if (current instanceof ViewGroup) {
                    View val = getViewBasedOnLocation((ViewGroup) current, a_X, a_Y);
                    // A match found inside a child group is taken only if it is shown; otherwise
                    // the search moves on to later siblings.
                    if (val != null && val.isShown()) {
                        retVal = val;
                        break;
                    }
                } else {
                    int[] locations = new int[2];
                    current.getLocationOnScreen(locations);
                    // Needs an exact match: a target of (120, 300) matches a view located at [120,
                    // 300] but not one at [121, 300].
                    if (a_X == locations[0] && a_Y == locations[1]) {
                        retVal = current;
                        break;
                    }
                }
            }
        }
        return retVal;
    }

        public static void showMessageForGetPreviewTipBack(Activity activity) {
        if(activity == null){
            return;
        }
        final String TIPBACK_STORE = "shTipBackStore";
        final String TIP_MESSAGE_CONTENT = "tipBackMessage";
        // The flag defaults to true, so the dialog keeps appearing
        // until "Never Show Again" stores false.
        final SharedPreferences tipBack = activity.getSharedPreferences(
                TIPBACK_STORE, Context.MODE_PRIVATE);
        // Once "Never Show Again" has stored false, the method returns before building any dialog.
        if(tipBack.getBoolean(TIP_MESSAGE_CONTENT,true) == false)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Pointzi Preview dismiss");
        builder.setMessage("You've dismissed in preview mode,\nplease make a change on the \ndashboard to make your tool appear again. ");
        // Cancelable, so back or an outside tap closes the dialog without touching the stored
        // flag.
        builder.setCancelable(true);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton("Never Show Again",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final SharedPreferences.Editor prefEdit = tipBack.edit();
                        prefEdit.putBoolean(TIP_MESSAGE_CONTENT,false);
                        // apply() writes the preference asynchronously, so the dialog closes
                        // without waiting for disk.
                        prefEdit.apply();
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    private void showTip() {
        if (activity == null) {
            return;
        }
        if (widget == null) {
            return;
        }
        widget.getChildNumber();
        // The activity's content frame is both the fallback search root and the main content view
        // given to the tip windows.
        ViewGroup mainLayout = (ViewGroup) activity.findViewById(android.R.id.content);
        Log.d("Pointzi", "Pointzi .Target= " + widget.getTarget());
        View anchor = null;
        // Lookup by target name comes first; the coordinate search runs only when this returns
        // null.
        anchor = Player.getWidgetAnchor(widget.getTarget(), widget.getWidgetVersion());
        widgetList.clear();

        if (anchor == null) {
            anchor = getViewBasedOnLocation(mainLayout, widget.getTarget_params_x(), widget.getTarget_params_y());
        }

        if (anchor == null) {
            Log.d("Pointzi", "anchor is null, returning");
            return;
        }
        ViewParent tmpView = anchor.getParent();
        if (tmpView instanceof ListView ||
                tmpView instanceof GridView ||
                tmpView instanceof ExpandableListView) {
            AbsListView listView = (AbsListView) tmpView;
        }
        if (tmpView instanceof EditText) {
            EditText editText = ((EditText) tmpView);
            editText.setOnFocusChangeListener(etFocusChangeListener());
            editText.addTextChangedListener(etTextWatcher());
        }
        View contentLayout = getPointziBaseView(activity, widget);
        // The content view may still have a parent from an earlier display and must be detached
        // before setTipBackground adds it to the frame.
        if (contentLayout.getParent() != null) {
            (((ViewGroup) contentLayout.getParent())).removeView(contentLayout);
        }

        Resources resources = activity.getResources();
        contentLayout = setTipBackground(contentLayout,widget);
        if (contentLayout.getParent() != null) {
            (((ViewGroup) contentLayout.getParent())).removeView(contentLayout);
        }
        // The click listener goes on the wrapped frame, so taps on the border count too.
        setTipModalViewClickListner(contentLayout, setTipModalViewClickListener(activity, contentLayout, widget));
        // Pointer sizes are dp converted to pixels and truncated: 10 dp at density 2.0 gives 20
        // px.
        int pointerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widget.getPointerHeight(), resources.getDisplayMetrics());
        int pointerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widget.getPointerWidth(), resources.getDisplayMetrics());

        // Checked after the layout is built but before any window is shown, so nothing is attached
        // to a closing activity.
        if (activity.isFinishing()) {
            Log.d("Pointzi", "Activity " + activity.getClass().getName() + "  is finishing, returning");
            return;
        }
        int gravity;
        // Placement must be non-null, since switching on a null String throws
        // NullPointerException; "right" gives TIP_RIGHT, and any unknown value such as "center"
        // gives TIP_LEFT.
        switch (widget.getPlacement()) {
            case "top":
                gravity = TIP_TOP;
                break;
            case "left":
                gravity = TIP_LEFT;
                break;
            case "right":
                gravity = TIP_RIGHT;
                break;
            case "bottom":
                gravity = TIP_BOTTOM;
                break;
            default:
                gravity = TIP_LEFT;
        }
        showTooltip(anchor, contentLayout, mainLayout, gravity, pointerWidth, pointerHeight, widget);
    }

    /**
     * Entry point; does nothing while a tip is already registered in mTips.
     */
    protected static void refreshTipView(final Activity activity, final PointziBase widget) {
        if (mTips.size() > 0)
            return;
        // View creation and dismissal must run on the UI thread, and the Handler created inside
        // binds to its looper.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Tip tip = new Tip(activity, widget);
                // Current views are dismissed first; the new tip shows only after the delay.
                dismissBaseView();
                final Handler uiHandler = new Handler();
                // The delay is read when posted, before the runnable updates it, so it is the
                // previous tip's exit time. If that was 300 and this widget uses "fade" with 500,
                // this call waits 300 and the next waits 500.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (widget.getAnimations().getTransitionOutType().equals("none")) {
                            AnimationParse.backgroundDismissTime = 0L;
                        } else {
                            AnimationParse.backgroundDismissTime = widget.getAnimations().getTransitionOutDuration();
                        }
                        tip.showTip();
                    }
                }, AnimationParse.backgroundDismissTime);
            }
        });
    }

    /**
     * Shows the tip background and the tip popup pointing at the given anchor.
     *
     * @param anchor  view the tip points at
     * @param gravity one of TIP_LEFT, TIP_TOP, TIP_RIGHT, TIP_BOTTOM
     */

    private void showTooltip(View anchor, View tooltip, ViewGroup rootViewGroup, final int gravity, int pointerWidth, int pointerHeight, PointziBase widget) {
        // Nothing is shown without content.
        if (tooltip == null) {
            return;
        }
        // Only one tip at a time; mTips is shared, so a tip from another Tip instance also blocks
        // this one.
        if (mTips.size() > 0) {
            return;
        }
        // The background is created, registered and shown before the popup, and both receive the
        // same content view.
        tipBackground = new TipBackground(activity);
        tipBackground.setPointziWidget(widget);
        tipBackground.setTipContent(tooltip);
        tipBackground.setMainContentView(rootViewGroup);
        mTipsBackground.add(tipBackground);
        tipBackground.show();
        tipPopup = new TipBase(activity);
        tipPopup.setMainContentView(rootViewGroup);
        tipPopup.setAnchor(anchor, gravity);
        tipPopup.setAutoAjust(true);
        tipPopup.setTipContent(tooltip);
        tipPopup.setPointziWidget(widget);
        // Pointer sizes arrive in pixels, while the border width is passed as the widget's
        // unconverted value.
        tipPopup.setTipProperty(pointerWidth, pointerHeight, widget.getViewBorderWidth());
        tipPopup.setTipColor(widget.getViewBackGroundColor());
        tipPopup.setTipBorderColor(widget.getViewBorderColor());
        tipPopup.setDebug(true);
        tipPopup.setAnimateIn(widget.getAnimations().getTransitionInType(), widget.getAnimations().getTransitionInDuration());
        tipPopup.setAnimateOut(widget.getAnimations().getTransitionOutType(), widget.getAnimations().getTransitionOutDuration());
        tipPopup.setDirectionAnimate(widget.getAnimations().getTransitionInDirection(), widget.getAnimations().getTransitionOutDirection());
        // init runs after every setter and before show.
        tipPopup.init();
        // Registered in mTips before show, so concurrent refreshTipView and showTooltip calls see
        // it and return early.
        mTips.add(tipPopup);
        tipPopup.show();
    }


}
