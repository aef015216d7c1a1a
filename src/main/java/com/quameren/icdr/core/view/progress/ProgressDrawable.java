/*
 * Paints a progress ring: a disc filled with a translucent sweep gradient, then a stroked full
 * circle whose sweep gradient is rotated about the centre by the stored degree.
 */
package com.quameren.icdr.core.view.progress;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;

public class ProgressDrawable {
	float mRadius;
	SweepGradient sweepGradient = null;
	SweepGradient innerSweepGradient = null;
	int degree;
	float cX;
	float cY;
	RectF oval;
	Paint paint;
	Paint innerPaint;
	Matrix matrix;

	/**
	 * Centre and radius are fixed here, so a size change needs a new instance.
	 */
	ProgressDrawable (int degree, float cX, float cY, float ringWidth, int[] mColorLinear, int[] mInnerColorLinear) {
		this.degree = degree;
		this.cX = cX;
		this.cY = cY;
		caculateRadius(ringWidth);
		
		oval = new RectF(cX - mRadius, cY - mRadius, cX + mRadius, cY + mRadius);
		// Built at the origin so draw can rotate it about 0,0 and then translate it onto the
		// centre.
		sweepGradient = new SweepGradient(0, 0, mColorLinear, null); // 渐变色
		innerSweepGradient = new SweepGradient(cX, cY, mInnerColorLinear, null);

		paint = new Paint();
		innerPaint = new Paint();

		paint.setAntiAlias(true); // 设置画笔为抗锯齿
		paint.setStrokeWidth(ringWidth); // 线宽
		paint.setStyle(Paint.Style.STROKE); // 空心

		matrix = new Matrix();
		paint.setShader(sweepGradient);
		innerPaint.setShader(innerSweepGradient);
	}
	
	void draw(Canvas canvas) {
		matrix.reset(); // 清空旋转matrix

		// Rotate first about the origin, then shift the gradient centre to (cX, cY); swapping the
		// order would turn it around the canvas origin instead.
		matrix.preRotate(degree);
		matrix.postTranslate(cX, cY);
		
		sweepGradient.setLocalMatrix(matrix); // 设置 shader的matrix
		// innerPaint keeps the default fill style, so this fills the disc behind the ring.
		canvas.drawCircle(cX, cY, mRadius, innerPaint);

		canvas.drawArc(oval, 0, 360, false, paint);
	}

	void rotate(int degree) {
		if (this.degree != degree) {
			this.degree = degree;
		}
	}

	/**
	 * Smaller half-dimension minus the stroke width: for 100x100 and width 5, cX = cY = 50 gives
	 * radius 45, and the stroke spans 42.5 to 47.5, inside the view.
	 */
	void caculateRadius(float ringWidth) {
		mRadius = (cX > cY ? cY : cX) - ringWidth;
	}
}
