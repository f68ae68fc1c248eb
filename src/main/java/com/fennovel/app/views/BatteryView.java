/*
 * Draws a sideways battery: a grey rounded outline, a grey terminal cap on the right, and a fill
 * bar whose width follows the power fraction, all scaled from the view's padded size.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电量图标：横放的电池外框，按 setPower 的比例（0..1）填充，20% 及以下用红色。
 */
public class BatteryView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mPower;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param power 电量比例，例如 75% 传 0.75；超出 0..1 的按边界处理
     */
    public void setPower(float power) {
        mPower = Math.max(0f, Math.min(1f, power));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 24 x 12 dp. resolveSize keeps that size under wrap_content unless the parent
        // allows less, and takes exact sizes as given. At density 2 this is 48 x 24 px.
        int w = resolveSize((int) (24 * density), widthMeasureSpec);
        int h = resolveSize((int) (12 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // When padding is larger than the view, nothing is drawn.
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // The line width is a tenth of the inner height, at least 1 px. With h 24 the stroke is
        // 2.4, and with w 48 the cap is 4, so the body ends at left + 44.
        float stroke = Math.max(1f, h / 10f);
        float capWidth = w / 12f;
        float bodyRight = left + w - capWidth;

        // 外框
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.GRAY);
        // Insetting by half the stroke keeps the outline inside the body, so it is not cut at the
        // edges.
        mRect.set(left + stroke / 2, top + stroke / 2, bodyRight - stroke / 2, top + h - stroke / 2);
        canvas.drawRoundRect(mRect, stroke, stroke, mPaint);

        // 正极
        mPaint.setStyle(Paint.Style.FILL);
        // The cap spans the middle third of the height and is filled with the same grey.
        mRect.set(bodyRight, top + h / 3, left + w, top + h * 2 / 3);
        canvas.drawRect(mRect, mPaint);

        // 电量
        float inset = stroke * 2;
        // The bar sits two strokes inside the outline. With the numbers above it is 44 - 9.6 =
        // 34.4 px at full power, so 0.75 draws 25.8 px.
        float fullWidth = bodyRight - left - inset * 2;
        if (mPower > 0 && fullWidth > 0) {
            // Exactly 0.2 is still red, and zero power draws no bar at all.
            mPaint.setColor(mPower <= 0.2f ? Color.RED : Color.rgb(0x56, 0xC3, 0x32));
            mRect.set(left + inset, top + inset, left + inset + fullWidth * mPower, top + h - inset);
            canvas.drawRect(mRect, mPaint);
        }
    }
}
