/*
 * Shows a widget as an Android Dialog overlay. refreshModalView moves to the UI thread and waits
 * out the previous widget's exit transition. showModal then builds the dialog, wraps the widget's
 * content view in a styled, positioned frame inside a dim overlay, and shows it with an enter
 * animation. The widget last passed to refreshModalView is kept in the static pointzi field, and
 * dialogSetDismiss reads its exit animation from there, so refreshModalView must run first. The
 * static isDismissInProgress flag keeps a second exit animation from starting while one runs.
 */
package com.galtato.library.pointzi;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

@SuppressWarnings("deprecation")
public class Modal extends PointziBase {


    /**
     * The dialog most recently built by showModal; outside preview mode, while it is showing no
     * new modal is built.
     */
    private Dialog dialog;
    /**
     * Widget from the latest refreshModalView call; dialogSetDismiss reads its exit animation, so
     * it must be set before any dismiss.
     */
    protected static PointziBase pointzi;
    /**
     * True while an exit animator runs; set in dialogSetDismiss and cleared by the listener from
     * setAnimateFinish on end or cancel.
     */
    protected static Boolean isDismissInProgress = false;
    protected static String modalActivity;
    private static Modal modalInstance;

    /**
     * Lazily creates one shared instance on the first call and returns it afterwards.
     */
    public static Modal getInstance() {
        if (modalInstance == null)
            modalInstance = new Modal();
        return modalInstance;
    }

    public void refreshModalView(final Activity activity, final PointziBase widget) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pointzi = widget;
                // The delay uses the backgroundDismissTime left by the previous call, so the new
                // modal waits out the previous widget's exit. For example, if the previous exit
                // took 300 ms and this one is "none", this show waits 300 ms and the next waits 0.
                final Handler repeatHandler = new Handler();
                // Wait for the previous widget's exit transition before showing the new modal
                repeatHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Stores this widget's exit duration for the next call's delay; a "none"
                        // transition counts as zero whatever duration is set.
                        if (widget.getAnimations().getTransitionOutType().equals("none")) {
                            AnimationParse.backgroundDismissTime = 0L;
                        } else {
                            AnimationParse.backgroundDismissTime = widget.getAnimations().getTransitionOutDuration();
                        }
                        showModal(activity, widget);
                    }
                }, AnimationParse.backgroundDismissTime);
            }

        });
    }

    /**
     * Inflates the overlay, styles the border frame, positions it by placement and margins, puts
     * contentView inside, and returns the detached overlay RelativeLayout for use as dialog
     * content.
     */
    private View setModalBackground(Activity activity, View contentView, PointziBase widget) {
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into a throwaway RelativeLayout attaches the result to it, so the found layout
        // still has a parent at this point.
        View view = li.inflate(R.layout.dialogoverlay, new RelativeLayout(activity));


        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.dialogRelative);
        FrameLayout baseFrame = (FrameLayout) view.findViewById(R.id.borderframe);

        RelativeLayout relativeFrame = (RelativeLayout) view.findViewById(R.id.relativeFrame);
        // The widget radius is doubled plus two, so 4 gives 10, and is passed to setCornerRadius
        // as pixels without dp conversion.
        int cornerRadius = widget.getViewCornerRadius() * 2 + 2;

        int strokeWidth = convertDpToPixel(widget.getViewBorderWidth(), activity);
        int strokeColor = 0;

        // Below API 16 no drawable is set on the frame here, as View.setBackground is not
        // available there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(cornerRadius);
            // An unparseable background color falls back to opaque white rather than failing the
            // whole modal.
            try {
                strokeColor = Color.parseColor(widget.getViewBackGroundColor());
                shape.setColor(strokeColor);
            } catch (IllegalArgumentException e) {
                strokeColor = Color.parseColor("#FFFFFFFF");
                shape.setColor(strokeColor);
            }
            // The border color falls back to white the same way, so strokeColor ends up holding
            // the border color, not the fill.
            try {
                strokeColor = Color.parseColor(widget.getViewBorderColor());
                shape.setStroke(strokeWidth, strokeColor);
            } catch (IllegalArgumentException e) {
                strokeColor = Color.parseColor("#FFFFFFFF");
                shape.setStroke(strokeWidth, strokeColor);
            }

            shape.setShape(GradientDrawable.RECTANGLE);
            // A positive elevation wraps the shape in the drawable from getShadowLayerDrawable;
            // zero or negative uses the plain shape.
            if (widget.getViewElevation() > 0) {
                baseFrame.setBackground(getShadowLayerDrawable(shape, widget.getViewElevation()));
            } else {
                baseFrame.setBackground(shape);
            }

        }

        RelativeLayout.LayoutParams relativeFrameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Placement is matched ignoring case; any other value, such as "left", centers the frame
        // like "center".
        String playtype = widget.getPlacement().toLowerCase();
        switch (playtype) {

            case "top":
                relativeFrameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                relativeFrameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case "center":
                // RelativeLayout.TRUE is the same as the one-argument addRule form.
                relativeFrameParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                break;
            case "bottom":
                relativeFrameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                relativeFrameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            default:
                relativeFrameParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                break;
        }
        relativeFrame.setLayoutParams(relativeFrameParams);

        // Margins are dp values read in left, top, right, bottom order, as setMargins takes them,
        // so the array needs at least four entries.
        int[] widgetMargin = widget.getViewMargin();

        RelativeLayout.LayoutParams baseFrameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        baseFrameParams.setMargins(convertDpToPixel(widgetMargin[0], activity),
                convertDpToPixel(widgetMargin[1], activity),
                convertDpToPixel(widgetMargin[2], activity),
                convertDpToPixel(widgetMargin[3], activity));

        baseFrame.setLayoutParams(baseFrameParams);
        // Padding by the stroke width keeps the content from drawing over the border.
        baseFrame.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        baseFrame.addView(contentView);

        // A view that has a parent cannot be set as dialog content, so the layout is detached from
        // the inflation root first.
        if (layout.getParent() != null)
            ((ViewGroup) layout.getParent()).removeView(layout);
        return layout;
    }

    private void showModal(Activity activity, final PointziBase widget) {

        if (activity == null) {
            Log.d("Pointzi", "Activity is null show modal returning");
            return;
        }
        if (widget == null) {
            Log.d("Pointzi", "Widget  is null in show modal returning");
            return;
        }

        // In preview mode a new dialog is built even when one is already showing.
        if ((!(getPreviewModeFlagForPointzi(activity))) && (dialog != null && dialog.isShowing()))
            return;

        dismissBaseView();

        dialog = new Dialog(activity, R.style.DialogTheme);
        // Records which activity class the current modal belongs to.
        modalActivity = activity.getClass().getName();

        View contentView = getPointziBaseView(activity, widget);

        View dialogueDimRelativeLayout = setModalBackground(activity, contentView, widget);
        ColorDrawable backDrop = null;
        // A dim of 0 clears the dim flag and uses a transparent window, so only the frame is
        // visible; other values use the tinted backdrop from setDimModal.
        if (widget.getDim() == 0) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            backDrop = setDimModal(widget);
            dialog.getWindow().setBackgroundDrawable(backDrop);
        }

        dialog.setContentView(dialogueDimRelativeLayout);


        // The show listener is registered before show() so the enter animation runs on first
        // display.
        dialogSetShow(dialog, widget, dialogueDimRelativeLayout);

        // Touches inside the bordered tip frame and on the surrounding overlay each get their own
        // listener.
        FrameLayout tipLayout = (FrameLayout) dialog.findViewById(R.id.borderframe);
        OnTouchListener touchListenerTip = setTipModalViewClickListener(activity, tipLayout,widget);

        setTipModalViewClickListner(tipLayout, touchListenerTip);

        RelativeLayout dialogueDimLayout = (RelativeLayout) dialog.findViewById(R.id.dialogRelative);
        OnTouchListener touchListenerDim = setDimModalViewClickListner(activity, dialogueDimLayout, widget);

        setDimModalClickListner(dialogueDimLayout, touchListenerDim);
        // The dialog and overlay are added to the inherited lists before showing, so they are
        // recorded even when show() is skipped or throws.
        dialogsList.add(dialog);
        modalView.add(dialogueDimRelativeLayout);

        // Showing is skipped when Player has no activity or it is finishing; a failing show() is
        // logged, not rethrown.
        if (Player.getActivity() != null && !Player.getActivity().isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                Log.e("Pointzi", "Activity changing too fast for Dialog to display");
            }
        }
    }

    /**
     * Starts the enter animation once the dialog is displayed; with no animator or a zero duration
     * nothing is started.
     */
    private void dialogSetShow(final Dialog dialogParam, final PointziBase widgetparam, final View view) {
        dialogParam.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Animator dialogAnim;
                dialogAnim = Animations.getAnimator(view, true,
                        widgetparam.getAnimations().getTransitionInType(),
                        widgetparam.getAnimations().getTransitionInDuration(),
                        widgetparam.getAnimations().getTransitionInDirection());
                if (dialogAnim != null) {
                    if (widgetparam.getAnimations().getTransitionInDuration() > 0) {
                        dialogAnim.start();
                    }
                }
            }
        });

    }

    /**
     * Dismisses dialogParam with the exit transition of the static pointzi widget. It returns at
     * once while another exit animation runs, and dismisses straight away when there is no
     * animator or the duration is zero.
     */
    protected static void dialogSetDismiss(final View view, final Dialog dialogParam) {
        if (isDismissInProgress) return;
        Animator dialogAnim;
        dialogAnim = Animations.getAnimator(view, false,
                pointzi.getAnimations().getTransitionOutType(),
                pointzi.getAnimations().getTransitionOutDuration(),
                pointzi.getAnimations().getTransitionOutDirection());
        if (dialogAnim == null) {
            dialogParam.dismiss();
        } else {
            if (pointzi.getAnimations().getTransitionOutDuration() > 0) {
                // The flag is set before start so dismiss requests during the animation are
                // ignored until the listener clears it.
                isDismissInProgress = true;
                setAnimateFinish(dialogAnim, dialogParam);
                dialogAnim.start();
            } else {
                dialogParam.dismiss();
            }
        }
    }


    /**
     * Both end and cancel clear the flag and dismiss, so a cancelled exit still closes the dialog
     * and later dismissals are not blocked.
     */
    public static void setAnimateFinish(Animator dialogAnim, final Dialog dialogParam) {
        dialogAnim.addListener((new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isDismissInProgress = false;
                dialogParam.dismiss();
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isDismissInProgress = false;
                dialogParam.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }));
    }

    /**
     * Builds the backdrop from the widget's dim color, faded by its dim percentage.
     */
    private ColorDrawable setDimModal(PointziBase widget) {
        int dim;
        ColorDrawable backDrop;
        // Dim is a percentage; scale it to an alpha value in 0..255
        dim = (int) (widget.getDim() * 2.55);
        try {
            backDrop = new ColorDrawable(Color.parseColor(widget.getDim_color()));

        } catch (IllegalArgumentException e) {
            // An unparseable dim color falls back to white, still faded by the dim alpha.
            backDrop = new ColorDrawable(Color.parseColor("#FFFFFF"));
        }
        backDrop.setAlpha(dim);
        return backDrop;
    }


}
