package com.quameren.icdr.core.view.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quameren.icdr.mobile.R;

/**
 * Horizontal bar with two draggable thumbs that pick a range of tick indices 0..tickCount-1. The
 * track runs from getMarginLeft() to the same distance from the right edge; thumb positions given
 * to the listener are x pixels in this view's coordinates. Ticks are not drawn, since a bar may
 * hold one tick per millisecond of a clip.
 */
public class RangeBar extends View {

    private static final int THUMB_NONE = 0;
    private static final int THUMB_LEFT = 1;
    private static final int THUMB_RIGHT = 2;

    private int mTickCount;
    private float mBarWeight;
    private float mConnectingLineWeight;
    private float mThumbRadius;
    private Drawable mThumbImageNormal;
    private Drawable mThumbImagePressed;
    private int mThumbColorNormal;
    private int mThumbColorPressed;
    private Paint mBarPaint;
    private Paint mConnectingLinePaint;
    private Paint mThumbPaint;

    private int mLeftIndex;
    private int mRightIndex;
    private float mLeftX;
    private float mRightX;
    private int mPressedThumb = THUMB_NONE;

    private OnRangeBarChangeListener mListener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RangeBar, defStyleAttr, 0);
        mTickCount = ta.getInteger(R.styleable.RangeBar_tickCount, 2);
        mBarWeight = ta.getDimension(R.styleable.RangeBar_barWeight, 2 * density);
        int barColor = ta.getColor(R.styleable.RangeBar_barColor, Color.LTGRAY);
        mConnectingLineWeight = ta.getDimension(R.styleable.RangeBar_connectingLineWeight, 4 * density);
        int connectingLineColor = ta.getColor(R.styleable.RangeBar_connectingLineColor, Color.parseColor("#ff33b5e5"));
        mThumbRadius = ta.getDimension(R.styleable.RangeBar_thumbRadius, 12 * density);
        mThumbImageNormal = ta.getDrawable(R.styleable.RangeBar_thumbImageNormal);
        mThumbImagePressed = ta.getDrawable(R.styleable.RangeBar_thumbImagePressed);
        mThumbColorNormal = ta.getColor(R.styleable.RangeBar_thumbColorNormal, Color.WHITE);
        mThumbColorPressed = ta.getColor(R.styleable.RangeBar_thumbColorPressed, Color.parseColor("#ff33b5e5"));
        ta.recycle();

        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint.setColor(barColor);
        mBarPaint.setStrokeWidth(mBarWeight);
        mConnectingLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mConnectingLinePaint.setColor(connectingLineColor);
        mConnectingLinePaint.setStrokeWidth(mConnectingLineWeight);
        mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mLeftIndex = 0;
        mRightIndex = mTickCount - 1;
    }

    /**
     * Distance from the left edge of this view to the start of the track (padding plus half a
     * thumb). The track ends the same distance from the right edge.
     */
    public float getMarginLeft() {
        return getPaddingLeft() + getThumbHalfWidth();
    }

    /**
     * Sets the number of ticks and puts the thumbs back on the first and the last tick.
     */
    public void setTickCount(int tickCount) {
        mTickCount = tickCount;
        mLeftIndex = 0;
        mRightIndex = tickCount - 1;
        mLeftX = getTickX(mLeftIndex);
        mRightX = getTickX(mRightIndex);
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int height = (int) (2 * getThumbHalfHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize((int) (250 * density), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mLeftX = getTickX(mLeftIndex);
        mRightX = getTickX(mRightIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(getMarginLeft(), cy, getTrackRight(), cy, mBarPaint);
        canvas.drawLine(mLeftX, cy, mRightX, cy, mConnectingLinePaint);
        drawThumb(canvas, mLeftX, cy, mPressedThumb == THUMB_LEFT);
        drawThumb(canvas, mRightX, cy, mPressedThumb == THUMB_RIGHT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressedThumb = pickThumb(x);
                if (mPressedThumb == THUMB_NONE) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb == THUMB_NONE) {
                    return false;
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPressedThumb == THUMB_NONE) {
                    return false;
                }
                releaseThumb();
                return true;
        }
        return false;
    }

    /**
     * The thumb nearer to x, if x is within a thumb's width of it.
     */
    private int pickThumb(float x) {
        float reach = 2 * getThumbHalfWidth();
        boolean left = x <= (mLeftX + mRightX) / 2;
        if (left && Math.abs(x - mLeftX) <= reach) {
            return THUMB_LEFT;
        }
        if (!left && Math.abs(x - mRightX) <= reach) {
            return THUMB_RIGHT;
        }
        return THUMB_NONE;
    }

    /**
     * Follows the finger; the thumbs stay on the track and at least one tick apart.
     */
    private void moveThumb(float x) {
        float tickDistance = getTickDistance();
        if (mPressedThumb == THUMB_LEFT) {
            mLeftX = Math.max(getMarginLeft(), Math.min(x, mRightX - tickDistance));
        } else {
            mRightX = Math.min(getTrackRight(), Math.max(x, mLeftX + tickDistance));
        }
        invalidate();
        if (mListener != null) {
            mListener.onThumbnailChangeListener(this, mLeftX, mRightX);
        }
        int leftIndex = getTickIndex(mLeftX);
        int rightIndex = getTickIndex(mRightX);
        if (leftIndex != mLeftIndex || rightIndex != mRightIndex) {
            mLeftIndex = leftIndex;
            mRightIndex = rightIndex;
            if (mListener != null) {
                mListener.onRangeChangingListener(this, mLeftIndex, mRightIndex, getThumbnailType());
            }
        }
    }

    /**
     * Snaps the dragged thumb onto its tick and reports the final range.
     */
    private void releaseThumb() {
        int thumbnailType = getThumbnailType();
        mLeftX = getTickX(mLeftIndex);
        mRightX = getTickX(mRightIndex);
        mPressedThumb = THUMB_NONE;
        invalidate();
        if (mListener != null) {
            mListener.onThumbnailChangeListener(this, mLeftX, mRightX);
            mListener.onRangeChangedListener(this, mLeftIndex, mRightIndex, thumbnailType);
        }
    }

    private int getThumbnailType() {
        return mPressedThumb == THUMB_RIGHT ? 1 : 0;
    }

    private void drawThumb(Canvas canvas, float x, float cy, boolean pressed) {
        Drawable image = pressed && mThumbImagePressed != null ? mThumbImagePressed : mThumbImageNormal;
        if (image != null) {
            float halfWidth = getThumbHalfWidth();
            float halfHeight = getThumbHalfHeight();
            image.setBounds((int) (x - halfWidth), (int) (cy - halfHeight), (int) (x + halfWidth), (int) (cy + halfHeight));
            image.draw(canvas);
        } else {
            mThumbPaint.setColor(pressed ? mThumbColorPressed : mThumbColorNormal);
            canvas.drawCircle(x, cy, mThumbRadius, mThumbPaint);
        }
    }

    /**
     * Half the thumb image's width, or the thumb radius when there is no image or it has no size.
     */
    private float getThumbHalfWidth() {
        if (mThumbImageNormal != null && mThumbImageNormal.getIntrinsicWidth() > 0) {
            return mThumbImageNormal.getIntrinsicWidth() / 2f;
        }
        return mThumbRadius;
    }

    private float getThumbHalfHeight() {
        if (mThumbImageNormal != null && mThumbImageNormal.getIntrinsicHeight() > 0) {
            return mThumbImageNormal.getIntrinsicHeight() / 2f;
        }
        return mThumbRadius;
    }

    private float getTrackRight() {
        return getWidth() - getPaddingRight() - getThumbHalfWidth();
    }

    private float getTickDistance() {
        return (getTrackRight() - getMarginLeft()) / (mTickCount - 1);
    }

    private float getTickX(int index) {
        return getMarginLeft() + index * getTickDistance();
    }

    private int getTickIndex(float x) {
        return Math.round((x - getMarginLeft()) / getTickDistance());
    }

    /**
     * Reports thumb drags. thumbnailType is 1 when the right thumb moved, 0 for the left one.
     */
    public interface OnRangeBarChangeListener {

        /**
         * The dragged thumb was released.
         */
        void onRangeChangedListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex, int thumbnailType);

        /**
         * A thumb is being dragged onto another tick.
         */
        void onRangeChangingListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex, int thumbnailType);

        /**
         * The thumbs moved; the values are their x positions in pixels within the range bar.
         */
        void onThumbnailChangeListener(RangeBar rangeBar, double leftThumbX, double rightThumbX);
    }
}
