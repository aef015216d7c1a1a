/*
 * Draws a circular progress indicator: a ring stroked with a rotatable multicolour sweep gradient
 * over a translucent filled disc, with the progress shown as a percentage in the centre.
 * Constructors set defaults and, when XML attributes are given, override them from the styleable.
 * onMeasure fixes the size, onSizeChanged builds a ProgressDrawable and TextDrawable centred in
 * the view, and onDraw applies the current degree and progress text to them before drawing.
 * setProgress and setDegree change that state and request a redraw.
 */
package com.quameren.icdr.core.view.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quameren.icdr.mobile.R;

public class ColoredProgressView extends View {
	
	private final int DEFAULT_RING_WIDTH = 5;
	private final int DEFAULT_PROGRESS = 0;
	private final int DEFAULT_MAX_PROGRESS = 100;
	/**
	 * Nine stops with the first colour repeated at the end, so the sweep wraps from 360 back to 0
	 * degrees without a seam; the inner set uses the same hues at alpha 0x41.
	 */
	private final int[] DEFAULT_COLORS = new int[] { Color.parseColor("#f13646"), Color.parseColor("#ff7a2a"), Color.parseColor("#fbdb00"), Color.parseColor("#36b766"), Color.parseColor("#00bae5"), Color.parseColor("#3f65c2"), Color.parseColor("#7a54a1"), Color.parseColor("#c21a7e"), Color.parseColor("#f13646") };
	private final int[] DEFAULT_INNER_COLORS = new int[] { Color.parseColor("#41f13646"), Color.parseColor("#41ff7a2a"), Color.parseColor("#41fbdb00"), Color.parseColor("#4136b766"), Color.parseColor("#4100bae5"), Color.parseColor("#413f65c2"), Color.parseColor("#417a54a1"), Color.parseColor("#41c21a7e"), Color.parseColor("#41f13646") };
	private final int DEFAULT_TEXT_COLOR = Color.parseColor("#000000");
	private final int DEFAULT_TEXT_SIZE = 18;
	/**
	 * Raw pixels, used as the measured size whenever the parent does not give an exact size.
	 */
	private int DEFAULT_WIDTH = 100;
	private int DEFAULT_HEIGHT = 100;
	
	private ProgressDrawable progressDrawable;
	private TextDrawable textDrawable;
	
	TextView tv;
	
	private float mRingWidth;
	private int mProgress;
	private int mMaxProgress;
	private int[] mColors;
	private int[] mInnerColors;
	private int mTextColor;
	private float mTextSize;
	
	private int mWidth;
	private int mHeight;
	/**
	 * Rotation in degrees handed to the ring's gradient on each draw.
	 */
	private int mDegree;
	
	public ColoredProgressView(Context context) {
		super(context);
		mRingWidth = DEFAULT_RING_WIDTH;
		mProgress = DEFAULT_PROGRESS;
		mMaxProgress = DEFAULT_MAX_PROGRESS;
		// The arrays are shared by reference with the default fields.
		mColors = DEFAULT_COLORS;
		mInnerColors = DEFAULT_INNER_COLORS;
		mTextColor = DEFAULT_TEXT_COLOR;
		mTextSize = DEFAULT_TEXT_SIZE;
		mWidth = DEFAULT_WIDTH;
		mHeight = DEFAULT_HEIGHT;
		mDegree = 0;
	}

	public ColoredProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingWidth = DEFAULT_RING_WIDTH;
		mProgress = DEFAULT_PROGRESS;
		mMaxProgress = DEFAULT_MAX_PROGRESS;
		mColors = DEFAULT_COLORS;
		mInnerColors = DEFAULT_INNER_COLORS;
		mTextColor = DEFAULT_TEXT_COLOR;
		mTextSize = DEFAULT_TEXT_SIZE;
		mWidth = DEFAULT_WIDTH;
		mHeight = DEFAULT_HEIGHT;
		mDegree = 0;
		
		init(context, attrs);
	}

	public ColoredProgressView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mRingWidth = DEFAULT_RING_WIDTH;
		mProgress = DEFAULT_PROGRESS;
		mMaxProgress = DEFAULT_MAX_PROGRESS;
		mColors = DEFAULT_COLORS;
		mInnerColors = DEFAULT_INNER_COLORS;
		mTextColor = DEFAULT_TEXT_COLOR;
		mTextSize = DEFAULT_TEXT_SIZE;
		mWidth = DEFAULT_WIDTH;
		mHeight = DEFAULT_HEIGHT;
		mDegree = 0;
		
		init(context, attrs);
	}
	
	/**
	 * Only EXACTLY specs are honoured; AT_MOST and UNSPECIFIED keep the previous mWidth/mHeight,
	 * so wrap_content measures 100x100 px the first time regardless of the parent's limit.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

		if (measureWidthMode == MeasureSpec.EXACTLY) {
			mWidth = measureWidth;
		}

		if (measureHeightMode == MeasureSpec.EXACTLY) {
			mHeight = measureHeight;
		}

		setMeasuredDimension(mWidth, mHeight);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Both drawables fix their centre and radius when constructed, so they are rebuilt here;
		// onDraw uses them and they are null until this has run.
		mHeight = h;
		mWidth = w;
		
		createProgressDrawable();
		createTextDrawable();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// rotate only stores the angle; the gradient matrix is rebuilt inside draw.
		progressDrawable.rotate(mDegree);
		progressDrawable.draw(canvas);
		textDrawable.setText(mProgress + "%");
		textDrawable.draw(canvas);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}
	
	private void init(Context context, AttributeSet attrs) {
		// Attributes missing from the XML fall back to the defaults; ring width and text size come
		// back in pixels.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColoredProgressView, 0, 0);
		try {
			mRingWidth = ta.getDimension(R.styleable.ColoredProgressView_ringWidth, DEFAULT_RING_WIDTH);
			mProgress = ta.getInteger(R.styleable.ColoredProgressView_ringProgress, DEFAULT_PROGRESS);
			mMaxProgress = ta.getInteger(R.styleable.ColoredProgressView_ringMaxProgress, DEFAULT_MAX_PROGRESS);
			mTextSize = ta.getDimensionPixelSize(R.styleable.ColoredProgressView_textSize, DEFAULT_TEXT_SIZE);
			mTextColor = ta.getColor(R.styleable.ColoredProgressView_textColor, DEFAULT_TEXT_COLOR);
		} finally {
			// Returns the TypedArray to the framework; it must not be read after this.
			ta.recycle();
		}
	}
	
	private void createProgressDrawable() {
		progressDrawable = new ProgressDrawable(0, mWidth/2, mHeight/2, mRingWidth, mColors, mInnerColors);
		invalidate();
	}
	
	private void createTextDrawable() {
		textDrawable = new TextDrawable(mWidth/2, mHeight/2, mTextSize, mTextColor);
		textDrawable.setText(mProgress + "%");
		invalidate();
	}

	/**
	 * Negative values clamp to 0, values above mMaxProgress are ignored, and an unchanged value
	 * skips the redraw; with max 100, setProgress(150) keeps the old value and setProgress(-3)
	 * shows 0%.
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			mProgress = 0;
			invalidate();
		} else if (progress <= mMaxProgress) {
			if (progress != mProgress) {
				mProgress = progress;
				invalidate();
			}
		}
	}
	
	/**
	 * Called repeatedly with growing angles this spins the gradient colours; the ring geometry
	 * does not move.
	 */
	public void setDegree(int degree) {
		mDegree = degree;
		invalidate();
	}
}
