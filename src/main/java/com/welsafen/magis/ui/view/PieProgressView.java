package com.welsafen.magis.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.welsafen.magis.datingphone.R;

/**
 * A round countdown: a full circle with a wedge that grows clockwise from the top, one step of
 * degrees per unit of progress.
 */
public class PieProgressView extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPiePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mSweepAngle;

    public PieProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(ContextCompat.getColor(context, R.color.pie_track));
        mPiePaint.setColor(ContextCompat.getColor(context, R.color.pie_progress));
    }

    /**
     * Shows progress * degreesPerStep degrees of the circle, at most the whole of it.
     */
    public void setProgress(int progress, int degreesPerStep) {
        mSweepAngle = Math.min(360, progress * degreesPerStep);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mBounds.set(left, top, left + size, top + size);
        canvas.drawOval(mBounds, mTrackPaint);
        canvas.drawArc(mBounds, -90, mSweepAngle, true, mPiePaint);
    }
}
