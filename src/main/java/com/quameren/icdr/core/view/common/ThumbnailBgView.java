package com.quameren.icdr.core.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame around one gallery thumbnail. While selected it draws a coloured border over its
 * children, so the thumbnail shown in the big view is marked in the strip.
 */
public class ThumbnailBgView extends FrameLayout {

    private static final int FRAME_COLOR = Color.parseColor("#ff7a2a");
    private static final float FRAME_WIDTH_DP = 3;

    private Paint mFramePaint;

    public ThumbnailBgView(Context context) {
        this(context, null);
    }

    public ThumbnailBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(FRAME_COLOR);
        mFramePaint.setStrokeWidth(FRAME_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isSelected()) {
            // Drawn after the children so the thumbnail does not hide it; the stroke is centred on
            // the rectangle, hence the half-width inset.
            float inset = mFramePaint.getStrokeWidth() / 2f;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mFramePaint);
        }
    }
}
