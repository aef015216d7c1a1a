/*
 * Draws a round progress indicator whose look is fixed once in the constructor from layout
 * attributes and whose only changing state is mProgress. The constructor turns the attributes into
 * four Paint objects, onMeasure asks for a default square, and onDraw rebuilds the oval from the
 * current size and padding on every frame before painting the disc, the slice, the outline and the
 * label in that order. setProgress is the only way to change progress after inflation; it clamps
 * against mMax and calls invalidate so onDraw runs again.
 */
package com.quameren.icdr.core.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quameren.icdr.mobile.R;

/**
 * Round transfer progress: a background disc, a filled pie slice for the progress starting at
 * startAngle, an optional outline and an optional centred "n%" label.
 */
public class ProgressPieView extends View {

    private static final int DEFAULT_MAX = 100;
    private static final int DEFAULT_START_ANGLE = -90;
    private static final float DEFAULT_STROKE_WIDTH_DP = 2;
    private static final float DEFAULT_TEXT_SIZE_SP = 12;
    private static final float DEFAULT_SIZE_DP = 40;

    private int mProgress;
    private int mMax;
    private int mStartAngle;
    private float mStrokeWidth;
    private boolean mShowStroke;
    private boolean mShowText;

    private Paint mBackgroundPaint;
    private Paint mProgressPaint;
    private Paint mStrokePaint;
    private Paint mTextPaint;
    private RectF mOval = new RectF();

    public ProgressPieView(Context context) {
        this(context, null);
    }

    public ProgressPieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressPieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressPieView, defStyleAttr, 0);
        mProgress = ta.getInteger(R.styleable.ProgressPieView_progress, 0);
        mMax = ta.getInteger(R.styleable.ProgressPieView_max, DEFAULT_MAX);
        mStartAngle = ta.getInteger(R.styleable.ProgressPieView_startAngle, DEFAULT_START_ANGLE);
        // The dp defaults are turned into pixels with density, while the text size default uses
        // scaledDensity so the user's font scale also applies.
        mStrokeWidth = ta.getDimension(R.styleable.ProgressPieView_strokeWidth, DEFAULT_STROKE_WIDTH_DP * density);
        int backgroundColor = ta.getColor(R.styleable.ProgressPieView_backgroundColor, Color.parseColor("#80000000"));
        int progressColor = ta.getColor(R.styleable.ProgressPieView_progressColor, Color.parseColor("#b0ffffff"));
        int strokeColor = ta.getColor(R.styleable.ProgressPieView_strokeColor, Color.WHITE);
        mShowStroke = ta.getBoolean(R.styleable.ProgressPieView_showStroke, true);
        mShowText = ta.getBoolean(R.styleable.ProgressPieView_showText, true);
        float textSize = ta.getDimension(R.styleable.ProgressPieView_android_textSize, DEFAULT_TEXT_SIZE_SP * scaledDensity);
        int textColor = ta.getColor(R.styleable.ProgressPieView_android_textColor, Color.WHITE);
        // Every value has already been copied into fields or locals, so the TypedArray can be
        // released here.
        ta.recycle();

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(backgroundColor);

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.FILL);
        mProgressPaint.setColor(progressColor);

        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(mStrokeWidth);
        mStrokePaint.setColor(strokeColor);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(textColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 40dp is the wanted size, for example 80px at density 2; resolveSize uses it unless the
        // parent gives an exact size or a smaller at-most limit.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float diameter = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // The centre comes from the whole padded box, not from the diameter, so in a non-square
        // view the disc sits in the middle of the longer side.
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The outline is stroked along the oval's edge, so half the stroke width is taken off to
        // keep it inside the view: 80px wide with a 4px stroke gives radius 40 - 2 = 38.
        float radius = diameter / 2f - mStrokeWidth / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawOval(mOval, mBackgroundPaint);
        // useCenter true closes the arc to the centre, giving a pie wedge; progress 25 of 100
        // sweeps 90 degrees clockwise from -90, which is the top.
        canvas.drawArc(mOval, mStartAngle, 360f * mProgress / mMax, true, mProgressPaint);
        if (mShowStroke) {
            canvas.drawOval(mOval, mStrokePaint);
        }
        if (mShowText) {
            // The baseline is moved down by half the text height so the label sits in the middle.
            float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            // Multiplying before dividing keeps integer precision: 1 of 3 gives 100 / 3 = 33%,
            // where 1 / 3 * 100 would give 0%.
            canvas.drawText(mProgress * 100 / mMax + "%", cx, baseline, mTextPaint);
        }
    }

    /**
     * Sets the progress out of max (100 unless the layout says otherwise); values outside 0..max
     * are clamped.
     */
    public void setProgress(int progress) {
        // Clamping uses the current mMax, so with max 100 a value of 150 is stored as 100 and -5
        // as 0.
        if (progress < 0) {
            progress = 0;
        } else if (progress > mMax) {
            progress = mMax;
        }
        mProgress = progress;
        invalidate();
    }
}
