/*
 * Provides helpers for drawing and sizing: text height and width from a Paint, conversions among
 * sp, dp and px using the display metrics, and gradient shaders and indexed colors taken from
 * fixed palettes.
 */
package com.quameren.icdr.core.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.util.TypedValue;

public class ViewUtils {

	/**
	 * 获取文字高度
	 * 
	 * @param paint
	 * @return
	 */
	public static int getTextHeight(Paint paint) {
		if (paint == null) {
			return 0;
		}
		// ascent is negative above the baseline, so negating it and adding descent gives the full
		// height. For example, an ascent of -28 and a descent of 7 give 35.
		return (int) (-paint.ascent() + paint.descent());
	}

	/**
	 * 获取文字宽度
	 * 
	 * @param paint
	 * @param str_text
	 * @return
	 */
	public static int getTextWith(Paint paint, String str_text) {
		if (paint == null) {
			return 0;
		}
		return (int) paint.measureText(str_text);
	}

	/**
	 * 求绘出的文字的高度
	 * 
	 * @param paint
	 * @return
	 */
	public static int getDrawTextHeight(Paint paint) {
		if (paint == null)
			return 0;
		FontMetrics fontMetrics = paint.getFontMetrics();
		float top = fontMetrics.top;
		float bottom = fontMetrics.bottom;
		// Adds half the top-to-bottom span to descent. For example, a top of -30, a bottom of 8
		// and a descent of 7 give 19 + 7 = 26.
		float bottom_top = (bottom - top) / 2;
		float descent = fontMetrics.descent;
		return (int) (descent + bottom_top);
	}

	/**
	 * 将sp值转换为px值，保证文字大小不变
	 * 
	 * @param sp
	 * @return
	 */
	public static int SpToPx(Context context, float sp) {
		// applyDimension scales by density and the user's font scale, and the cast truncates
		// instead of rounding as dip2px does.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	public static int DpToPx(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel. For example, 3
		// dp at density 1.5 gives 4.5 + 0.5, which is 5, where truncation would give 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int px2sp(float pxValue, float fontScale) {
		// fontScale is supplied by the caller rather than read from the display metrics; rounding
		// works as in px2dip.
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * This eight-color palette is shared by getPaintShader and getColor.
	 */
	static int[] mColorLinear = new int[] { Color.parseColor("#f13646"), Color.parseColor("#ff7a2a"), Color.parseColor("#fbdb00"),
			Color.parseColor("#36b766"), Color.parseColor("#00bae5"), Color.parseColor("#3f65c2"), Color.parseColor("#7a54a1"),
			Color.parseColor("#c21a7e") };

	static int[] mColorLinear2 = new int[] { Color.parseColor("#7a54a1"), Color.parseColor("#f13646"), };

	static public Shader getPaintShader() {
		// With null positions the colors are spaced evenly along the diagonal from (0,0) to
		// (100,100), and REPEAT tiles the gradient beyond it.
		return new LinearGradient(0, 0, 100, 100, mColorLinear, null, TileMode.REPEAT);
	}

	static public Shader getPaintShader2() {
		// Runs the two colors across 1000 px horizontally, then repeats.
		return new LinearGradient(0, 0, 1000, 1, mColorLinear2, null, TileMode.REPEAT);
	}

	static public int getColor(int position) {

		int value = Color.parseColor("#ffffff");

		// A position of 8 or more falls back to white, while a negative position throws
		// ArrayIndexOutOfBoundsException.
		if (position < mColorLinear.length) {
			value = mColorLinear[position];
		}
		return value;

	}

}
