/*
 * Draws one line of text centred horizontally and vertically on a fixed point, using a
 * centre-aligned paint and a baseline computed once from the font metrics.
 */
package com.quameren.icdr.core.view.progress;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class TextDrawable {
	String text;
	float textSize;
	float cX;
	float cY;
	int textColor;
	Paint paint;
	Paint.FontMetricsInt fontMetrics;
	Rect targetRect;
	int baseline;

	TextDrawable(float cX, float cY, float textSize, int textColor) {
		this.textSize = textSize;
		this.cX = cX;
		this.cY = cY;

		this.textColor = textColor;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(3.0f);
		paint.setTextSize(textSize);
		paint.setColor(textColor);

		paint.setTextAlign(Paint.Align.CENTER);
		fontMetrics = paint.getFontMetricsInt();

		// A 1000 px square centred on (cX, cY) used only to place the baseline; with metrics top
		// -20 and bottom 5, (1000 - 5 - 20) / 2 = 487, so baseline = cY - 500 + 487 + 20 = cY + 7
		// and glyphs span cY - 13 to cY + 12.
		targetRect = new Rect((int) (cX - 500), (int) (cY - 500),
				(int) (cX + 500), (int) (cY + 500));
		// baseline that centers the text vertically in targetRect
		baseline = targetRect.top
				+ (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top)
				/ 2 - fontMetrics.top;
	}

	void draw(Canvas canvas) {
		// Null or empty text draws nothing.
		if (text != null && !"".equals(text)) {
			canvas.drawText(text, targetRect.centerX(), baseline, paint);
		}
	}

	void setText(String text) {
		this.text = text;
	}
}
