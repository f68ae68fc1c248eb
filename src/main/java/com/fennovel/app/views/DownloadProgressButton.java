/*
 * A TextView drawn as a pill-shaped outline. In state 1 a translucent fill grows from the left in
 * proportion to progress, and the text is drawn last, on top of both.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 下载按钮：圆角框，下载状态（state 1）时按进度从左填充，文字由 setCurrentText 给出
 * （如 "45%"、"等待中"、"下载"）。
 */
public class DownloadProgressButton extends TextView {
    private static final int COLOR = Color.rgb(0x3E, 0x99, 0xFF);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * mState and mProgress only affect drawing, and each setter calls invalidate so a change shows
     * on the next frame.
     */
    private int mState;
    private int mProgress;

    public DownloadProgressButton(Context context) {
        super(context);
        init();
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setTextColor(COLOR);
    }

    /**
     * 1 = 下载中（显示进度），其它值只显示文字。
     */
    public void setState(int state) {
        mState = state;
        invalidate();
    }

    /**
     * @param progress 百分比 0..100
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setCurrentText(String text) {
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border is 1 dp wide, and the corner radius is half the height, which rounds each end
        // into a half circle.
        float stroke = getResources().getDisplayMetrics().density;
        float radius = getHeight() / 2f;
        // The half-stroke inset keeps the border inside the view bounds.
        mRect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        if (mState == 1 && mProgress > 0) {
            int save = canvas.save();
            // The fill is the full rounded shape clipped to a fraction of the width, so the left
            // end keeps its curve. At width 200 and progress 45 the clip ends at 90 px.
            canvas.clipRect(0, 0, getWidth() * mProgress / 100f, getHeight());
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.argb(0x40, 0x3E, 0x99, 0xFF));
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
            // Restoring the canvas before the border is drawn leaves the border unclipped.
            canvas.restoreToCount(save);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(COLOR);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // TextView draws the text last, so it sits above both the fill and the outline.
        super.onDraw(canvas);
    }
}
