/*
 * Positions one content view beside an anchor view inside a container and draws a pointer triangle
 * over a larger border triangle toward the anchor. Setters supply the content, anchor, side,
 * colors, margin source and animation settings; init() then builds the paints and adds the content
 * as the only child, and show() adds this view to the container. Each layout pass runs doLayout,
 * which converts window locations into container offsets, builds both triangle paths, clamps the
 * content to the bounds and starts the entrance animation once. dismiss() removes the view from
 * the container, either at once or after an exit animation, and also dismisses a linked
 * TipBackground.
 */
package com.galtato.library.pointzi;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Measuring, layout and drawing use only child 0, which init() adds as the content view.
 */
public class TipBase extends ViewGroup implements Constants {

	/**
	 * Spacing kept between the tooltip and the anchor or the layout edges.
	 */
	private int padding;

	/**
	 * Target of show() and dismiss(); its window location is the origin for the offsets computed
	 * in doLayout.
	 */
	private ViewGroup activityView;
	/**
	 * Supplies the view margins read on every layout pass, so it must be set before the first
	 * layout.
	 */
	private PointziBase pointziWidget;
	/**
	 * tipWidth is the arrow base and tipHeight its depth; both go into the paths as pixels without
	 * conversion.
	 */
	private int tipWidth;
	private int tipHeight;
	private int extraLength;
	private View contentView;
	/**
	 * tipPaint fills the arrow, and tipBorder fills the larger triangle drawn behind it.
	 */
	private Paint tipPaint;
	private Paint tipBorder;
	private Path tipPath;
	private Path tipRectPath;

	private Paint innerPaint;
	Activity activity;
	private static final String TAG = "TipBase";
	private int[] anchorLocation = new int[2];
	private int[] holderLocation = new int[2];
	private View anchorView;
	/**
	 * One of LEFT, TOP, RIGHT or BOTTOM; any other value takes the default branch in doLayout.
	 */
	private int position;
	public static final int NO_AUTO_CANCEL = 0;
	private boolean isCancelable = true;

	private Listener listener;
	private boolean autoAdjust = true;

	/**
	 * Once true, dismiss() removes the view directly instead of animating.
	 */
	Boolean animationFinish = false;
	private boolean animatedIn = false;

	private Point anchorPoint = new Point();
	private int[] tooltipSize = new int[2];

	public String animation_in;
	public String animation_out;
	public long duration_in;
	public long duration_out;
	public String directionIn;
	public String directionOut;

	/**
	 * Marks px and py as not set by the placement switch.
	 */
	private static final int MIN_INT_VALUE = Integer.MIN_VALUE;

	public final int LEFT = 0;
	public final int TOP = 1;
	public final int RIGHT = 2;
	public final int BOTTOM = 3;

	private Listener builderListener;

	private boolean isDismissAnimationInProgress = false;
	private boolean isVisible = false;
	private boolean checkForPreDraw = false;

	private boolean debug = false;

	private String tipColor = " ";
	private String tipBorderColor = " ";

	/* Is the tooltip attached to a window? */
	private boolean isAttached = false;
	private TipBackground tipBackground = null;

	public TipBase(Context context) {
		super(context);
		this.activity = (Activity) context;
		this.setWillNotDraw(false);
	}

	/**
	 * contentView must be set first, or getLayoutParams throws; the colors are read here, so
	 * setTipColor and setTipBorderColor must come before this call.
	 */
	protected void init() {

		// basic style
		tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tipBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
		tipPaint.setStyle(Paint.Style.FILL);
		tipBorder.setStyle(Paint.Style.FILL);

		// When Color.parseColor rejects the stored string, the fixed fallback color is used
		// instead.
		try {
			tipPaint.setColor(Color.parseColor(tipColor));
		} catch (IllegalArgumentException e) {
			tipPaint.setColor(Color.parseColor("#FFFFFFFF"));
		}

		try {
			tipBorder.setColor(Color.parseColor(tipBorderColor));
		} catch (IllegalArgumentException e) {
			tipBorder.setColor(Color.parseColor("#111111"));
		}
		// set content
		this.tipPath = new Path();
		this.tipRectPath = new Path();

		// Keeps the content's own layout params when it has them, else wraps content on both axes.
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		addView(contentView, params);
	}

	protected void setAnchor(View anchor, int position) {
		anchorView = anchor;
		this.position = position;
	}

	protected void setAutoAjust(boolean autoAdjust) {
		this.autoAdjust = autoAdjust;
	}

	protected void setTipContent(View contentView) {
		this.contentView = contentView;
	}

	protected void setTipProperty(int tipWidth, int tipHeight) {
		this.tipWidth = tipWidth;
		this.tipHeight = tipHeight;
	}

	/**
	 * Unlike the two-argument overload, this one also replaces extraLength, which doLayout reads
	 * in dp.
	 */
	protected void setTipProperty(int tipWidth, int tipHeight, int extraLength) {
		this.tipWidth = tipWidth;
		this.tipHeight = tipHeight;
		this.extraLength = extraLength;
	}

	protected void setTipColor(String tipColor) {
		this.tipColor = tipColor;
	}

	protected void setTipBorderColor(String tipBorderColor) {
		this.tipBorderColor = tipBorderColor;
	}

	protected void setMainContentView(ViewGroup popupContainerFixed) {
		activityView = popupContainerFixed;
	}

	protected void setDebug(Boolean debug) {
		this.debug = debug;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttached = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isAttached = false;
	}

	/**
	 * Computes the content's top-left corner relative to the container, builds both paths around
	 * the point (px, py) next to the anchor, and then lays out the child.
	 */
	private void doLayout(boolean changed, int left, int top, int right, int bottom) {
		View child = getChildAt(0);

		// extraLength is kept in dp; each layout pass converts it to pixels.
		int extraLength = PointziBase.convertDpToPixel(this.extraLength, activity);

		int tipNudge = 0;
		// tipNudge ends as extraLength minus 40, or 0 when extraLength is 40 or less. For example,
		// extraLength 50 gives tipNudge 10. It nudges the arrow and border tips.
		int start = 40;
		int end = extraLength;
		for (int i = start; i < end; i++) {
			tipNudge = tipNudge + 1;
		}

		// Subtracting the two window locations gives the anchor offset inside the container; an
		// anchor at (300, 500) in a container at (0, 100) gives (300, 400).
		anchorView.getLocationInWindow(anchorLocation);
		activityView.getLocationInWindow(holderLocation);

		int xAxis = anchorLocation[0] - holderLocation[0];
		int yAxis = anchorLocation[1] - holderLocation[1];

		int childWidth = child.getMeasuredWidth();
		int childHeight = child.getMeasuredHeight();

		if (debug) {
			Log.d(TAG, "anchor location: " + anchorLocation[0] + ", " + anchorLocation[1]);
			Log.d(TAG, "holder location: " + holderLocation[0] + ", " + holderLocation[1]);
			Log.d(TAG, "child w: " + childWidth + " h: " + childHeight);
			Log.d(TAG, "left: " + xAxis + ", top: " + yAxis);
		}

		/* Reset the path used for the arrow. */
		tipPath.reset();
		tipRectPath.reset();
		/* Apply the view margins [left, top, right, bottom] */
		int[] viewMargins = pointziWidget.getViewMargin();
		xAxis = xAxis + PointziBase.convertDpToPixel(viewMargins[0], activity);
		yAxis = yAxis + PointziBase.convertDpToPixel(viewMargins[1], activity);
		xAxis = xAxis - PointziBase.convertDpToPixel(viewMargins[2], activity);
		yAxis = yAxis - PointziBase.convertDpToPixel(viewMargins[3], activity);

		int px = 0;
		int py = 0;

		int borderY = 0;
		// Place the content beside the anchor and build the arrow and its border
		switch (position) {
		case LEFT: {

			// Centers the content on the anchor vertically; an anchor 100 high and content 60 high
			// give an offset of 20.
			int halfAnchorHeight = (anchorView.getHeight() - childHeight) / 2;

			// The content ends padding plus tipHeight left of the anchor, so px works out to the
			// anchor's left edge minus padding.
			xAxis -= padding + childWidth + tipHeight;
			yAxis += halfAnchorHeight;

			px = xAxis + childWidth + tipHeight;
			py = yAxis + childHeight / 2;

			// Arrow apex points toward the anchor; the base lies tipHeight further left and spans
			// tipWidth vertically.
			tipPath.moveTo(px - extraLength, py);
			tipPath.lineTo(px - tipHeight - extraLength, py + tipWidth / 2);
			tipPath.lineTo(px - tipHeight - extraLength, py - tipWidth / 2);
			tipPath.lineTo(px - extraLength, py);

			// The border triangle is wider by extraLength on each side and starts further right,
			// so it shows around the arrow.
			tipRectPath.moveTo(px + extraLength - tipNudge, py);

			borderY = py + tipWidth / 2 + extraLength - tipNudge;
			tipRectPath.lineTo(px - tipHeight - extraLength, borderY);

			borderY = py - tipWidth / 2 - extraLength + tipNudge;

			tipRectPath.lineTo(px - tipHeight - extraLength, borderY);
			tipRectPath.lineTo(px + extraLength - tipNudge, py);

		}
			break;
		case TOP: {
			// Centers the content over the anchor horizontally; px becomes the anchor's center and
			// py the anchor's top minus padding.
			int halfAnchorWidth = (anchorView.getWidth() - childWidth) / 2;

			xAxis += halfAnchorWidth;
			yAxis -= padding + childHeight + tipHeight;
			px = xAxis + childWidth / 2;
			py = yAxis + childHeight + tipHeight;

			tipPath.moveTo(px + tipNudge, py - extraLength);
			tipPath.lineTo(px - tipWidth / 2 - tipNudge, py - tipHeight - extraLength);
			tipPath.lineTo(px + tipWidth / 2 + tipNudge, py - tipHeight - extraLength);
			tipPath.lineTo(px + tipNudge, py - extraLength);

			tipRectPath.moveTo(px + tipNudge, py);
			tipRectPath.lineTo(px - tipWidth / 2 - extraLength - tipNudge, py - tipHeight - extraLength);
			tipRectPath.lineTo(px + tipWidth / 2 + extraLength + tipNudge, py - tipHeight - extraLength);
			tipRectPath.lineTo(px + tipNudge, py);

		}
			break;
		case RIGHT: {
			int halfAnchorHeight = (anchorView.getHeight() - childHeight) / 2;
			// The content starts padding plus tipHeight right of the anchor, so px is the anchor's
			// right edge plus padding.
			xAxis += anchorView.getWidth() + padding + tipHeight;
			yAxis += halfAnchorHeight;

			px = xAxis - tipHeight;
			py = yAxis + childHeight / 2;

			tipPath.moveTo(px + tipNudge, py);
			tipPath.lineTo(px + tipHeight + extraLength, py + tipWidth / 2);
			tipPath.lineTo(px + tipHeight + extraLength, py - tipWidth / 2);
			tipPath.lineTo(px + tipNudge, py);

			tipRectPath.moveTo(px - extraLength + tipNudge, py);
			tipRectPath.lineTo(px + tipHeight + extraLength, py + tipWidth / 2 + extraLength);
			tipRectPath.lineTo(px + tipHeight + extraLength, py - tipWidth / 2 - extraLength);
			tipRectPath.lineTo(px - extraLength + tipNudge, py);
		}
			break;
		case BOTTOM: {
			int halfAnchorWidth = (anchorView.getWidth() - childWidth) / 2;

			xAxis += halfAnchorWidth;
			// The content starts padding plus tipHeight below the anchor, so py is the anchor's
			// bottom plus padding.
			yAxis += anchorView.getHeight() + padding + tipHeight;
			if (debug)
				Log.d(TAG, "tip top: " + yAxis);

			px = xAxis + childWidth / 2;
			py = yAxis - tipHeight;

			tipPath.moveTo(px + tipNudge, py + extraLength);
			tipPath.lineTo(px - tipWidth / 2 + tipNudge, py + tipHeight + extraLength);
			tipPath.lineTo(px + tipWidth / 2 + tipNudge, py + tipHeight + extraLength);
			tipPath.lineTo(px + tipNudge, py + extraLength);

			tipRectPath.moveTo(px + tipNudge, py);
			tipRectPath.lineTo(px - tipWidth / 2 - extraLength + tipNudge, py + tipHeight + extraLength);
			tipRectPath.lineTo(px + tipWidth / 2 + extraLength + tipNudge, py + tipHeight + extraLength);
			tipRectPath.lineTo(px + tipNudge, py);
		}
			break;
		// No arrow is built, and the sentinel triggers the fallback estimate below.
		default:
			px = MIN_INT_VALUE;
			py = MIN_INT_VALUE;
			break;
		}

		/* Adjust xAxis and yAxis according to padding if auto-adjust is enabled. */
		if (autoAdjust) {
			if (yAxis + childHeight > bottom) {
				yAxis = bottom - childHeight - padding;
			} else if (yAxis < top) {
				yAxis = top + padding;
			}
			if (xAxis + childWidth > right) {
				xAxis = right - childWidth - padding;
			} else if (xAxis < left) {
				xAxis = left + padding;
			}
		}
		if (debug)
			Log.i(TAG, "child layout: left: " + xAxis + " top: " + yAxis + " right: " + (xAxis + child.getMeasuredWidth()) + " bottom: "
					+ (yAxis + child.getMeasuredHeight()));

		if (debug)
			Log.i(TAG, "px: " + px + ", py: " + py);

		/* Did we fail to set px, py in the switch just above? */
		if (px == MIN_INT_VALUE || py == MIN_INT_VALUE) {
			if (debug)
				Log.d(TAG, "Tip was not drawn");
			// no arrow was built, so estimate the anchor point from the laid out content
			switch (position) {
			case LEFT: {
				px = xAxis + child.getMeasuredWidth();
				py = yAxis + child.getMeasuredHeight();
				break;
			}
			case TOP: {
				px = xAxis + child.getMeasuredWidth() / 2;
				py = yAxis + child.getMeasuredHeight();
				break;
			}
			case RIGHT: {
				// Anchor left, so closer to left x of tooltip
				px = xAxis;
				py = yAxis + child.getMeasuredHeight() / 2;
				break;
			}
			case BOTTOM: {
				px = xAxis + child.getMeasuredWidth() / 2;
				py = yAxis;
				break;
			}
			default:
				break;
			}
		}

		/* Remember the anchor point and the tooltip size */
		anchorPoint.set(px, py);
		tooltipSize[0] = childWidth;
		tooltipSize[1] = childHeight;

		int newRight = xAxis + childWidth;
		int newBottom = yAxis + childHeight;
		/* Finally, lay out the child. */
		child.layout(xAxis, yAxis, newRight, newBottom);

		// animation_in must be set before the first layout, since null here throws. The entrance
		// animation runs on the first layout pass only.
		if (!animation_in.equals("none") && !animatedIn) {
			animatedIn = true;
			animateIn();
		}
	}

	/**
	 * Nothing runs unless the animator exists and duration_in is positive; in that case the tip
	 * just appears.
	 */
	private void animateIn() {
		Animator anim = Animations.getAnimator(this, true, animation_in, duration_in, directionIn);

		if (anim != null && duration_in > 0) {
			anim.start();
		}
	}

	private void animateOut() {
		// Keeps a second dismiss() from starting another exit animation while one runs.
		if (isDismissAnimationInProgress) {
			return;
		}

		getAnchorPoint();
		int[] tooltipSize = this.getTipBaseSize();

		Animator animator = Animations.getAnimator(this, false, animation_out, duration_out, directionOut);

		// With no animator, the flag is set first so the dismiss() call that follows removes the
		// view instead of coming back here.
		if (animator == null) {
			animationFinish = true;
			// animationFinish is set, so dismiss removes the view and its background at once.
			dismiss();
			return;
		}
		animator.start();
		// The flag is set only after start() has been called and before the listener is added.
		isDismissAnimationInProgress = true;
		animator.addListener(new Animator.AnimatorListener() {

			public void onAnimationStart(Animator arg0) {

			}

			public void onAnimationRepeat(Animator arg0) {
			}

			// Both end and cancel set the flag before calling dismiss(), so that call removes the
			// view rather than animating again.
			public void onAnimationEnd(Animator arg0) {
				animationFinish = true;
				dismiss();
			}

			public void onAnimationCancel(Animator arg0) {
				animationFinish = true;
				dismiss();
			}
		});
	}

	public boolean isCancelable() {
		return isCancelable;
	}

	/**
	 * animation_out must be set before this call, since a null value throws. Removal is immediate
	 * when the value is "none", the animation has finished or duration_out is not positive;
	 * otherwise animateOut() calls back here when it ends.
	 */
	public void dismiss() {
		if (animation_out.equals("none") || animationFinish || duration_out <= 0)
		{
			animationFinish = true;
			activityView.removeView(this);
			if(this.tipBackground!=null){
			tipBackground.dismiss();}
		} else {
			animateOut();
		}
	}
	/**
	 * Stores the background so that dismiss() removes it together with the tip.
	 */
	public void dismissTipBackground(TipBackground tipBackground){
		this.tipBackground = tipBackground;
	}

	/**
	 * Adding the view to the container with wrap-content params leads to a measure and a layout
	 * pass, which place the content.
	 */
	protected void show() {
		isVisible = true;
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		activityView.addView(this, params);
		invalidate();
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		canvas.drawPath(tipRectPath, tipBorder);
		canvas.drawPath(tipPath, tipPaint);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// When checkForPreDraw is set and the tip is not visible yet, wait for the anchor's pre-draw pass
		// so that its location in the window is up to date before laying out.
		if (checkForPreDraw && !isVisible) {
			anchorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				public boolean onPreDraw() {
					// The listener removes itself, so the deferred layout runs once, and returning
					// true lets the draw go ahead.
					anchorView.getViewTreeObserver().removeOnPreDrawListener(this);
					anchorView.getLocationInWindow(anchorLocation);
					Log.i(TAG, "onPreDraw: " + anchorLocation[0] + ", " + anchorLocation[1]);
					isVisible = true;
					doLayout(changed, left, top, right, bottom);
					return true;
				}
			});
		} else {
			doLayout(changed, left, top, right, bottom);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View child = this.getChildAt(0);
		measureChild(child, widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Get the point where the tip meets the anchor
	 * 
	 * @return point x,y
	 */
	private Point getAnchorPoint() {
		return anchorPoint;
	}

	/**
	 * Get Tooltip width and height
	 * 
	 * @return Array of int contain width and height
	 */
	private int[] getTipBaseSize() {
		return tooltipSize;
	}

	public void setPointziWidget(PointziBase pointziWidget) {
		this.pointziWidget = pointziWidget;
	}

	/**
	 * A value of "none" or a duration of zero or less means no entrance animation.
	 */
	public void setAnimateIn(String value, long duration) {
		animation_in = value;
		duration_in = duration;
	}

	public void setAnimateOut(String value, long duration) {
		animation_out = value;
		duration_out = duration;
	}

	/**
	 * Both directions are passed unchanged to Animations.getAnimator.
	 */
	public void setDirectionAnimate(String directionIn, String directionOut) {
		this.directionIn = directionIn;
		this.directionOut = directionOut;
	}

	public interface Listener {
		void onDismissed();
	}

}
