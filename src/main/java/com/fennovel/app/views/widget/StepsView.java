/*
 * Draws a horizontal step indicator. setStepNum copies the steps and asks for a new layout and a
 * redraw. onMeasure asks for enough height for one row of dots plus one line of text. onDraw
 * splits the width into equal cells, one per step, and draws a dot centred in each cell, a line to
 * the next dot and the step's name below the dot. Colours come from each step's state, and only
 * state 1 counts as done.
 */
package com.fennovel.app.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fennovel.app.entitys.StepBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 步骤条：每步一个圆点，点之间连线，点下写步骤名。state 为 1 的步骤（当前或已完成）用蓝色，
 * 其余为灰色。
 */
public class StepsView extends View {
    private static final int COLOR_DONE = Color.rgb(0x3E, 0x99, 0xFF);
    private static final int COLOR_TODO = Color.rgb(0xCC, 0xCC, 0xCC);
    private static final int COLOR_TEXT = Color.rgb(0x66, 0x66, 0x66);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A private copy of the caller's list, so the view only sees new steps when setStepNum is
     * called again.
     */
    private final List<StepBean> mSteps = new ArrayList<StepBean>();
    private final float mDensity;

    public StepsView(Context context) {
        this(context, null);
    }

    public StepsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept for the dp-to-pixel conversions in onMeasure and onDraw.
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Centre alignment lets drawText at a cell's centre x place the name under its dot. The
        // size is 13sp, so it follows the user's font scale.
        mPaint.setTextSize(13 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setStepNum(ArrayList<StepBean> steps) {
        // A null argument leaves the list empty, and onDraw then draws nothing.
        mSteps.clear();
        if (steps != null) {
            mSteps.addAll(steps);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // The wanted height is padding, plus 16dp for the dot diameter (2 × 8dp radius), plus an
        // 8dp gap, plus one text line. For example, at density 2 with a 30px text line and no
        // padding, this is 32 + 16 + 30 = 78px.
        int wanted = (int) (getPaddingTop() + getPaddingBottom() + 16 * mDensity + 8 * mDensity
                + (fm.descent - fm.ascent));
        // Width takes whatever the parent's spec gives. Height uses the wanted value unless the
        // spec is EXACTLY or AT_MOST a smaller size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = mSteps.size();
        if (n == 0) {
            return;
        }
        float left = getPaddingLeft();
        float width = getWidth() - left - getPaddingRight();
        // Example: a 300px content width with 3 steps gives 100px cells, with dot centres at 50,
        // 150 and 250 past the left padding.
        float cellWidth = width / n;
        float radius = 8 * mDensity;
        float cy = getPaddingTop() + radius;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // fm.ascent is negative, so subtracting it moves the baseline down by the text's ascent.
        // The top of the text then sits 8dp below the dot, which matches the height reserved in
        // onMeasure.
        float textBaseline = cy + radius + 8 * mDensity - fm.ascent;

        for (int i = 0; i < n; i++) {
            float cx = left + cellWidth * i + cellWidth / 2;
            boolean done = mSteps.get(i).getState() == 1;
            if (i < n - 1) {
                boolean nextDone = mSteps.get(i + 1).getState() == 1;
                // The segment after step i takes the colour of step i+1, so the line leading into
                // a done step is blue.
                mPaint.setColor(nextDone ? COLOR_DONE : COLOR_TODO);
                mPaint.setStrokeWidth(2 * mDensity);
                // The next centre is cx + cellWidth, so the line runs from the right edge of this
                // dot to the left edge of the next dot without crossing either.
                canvas.drawLine(cx + radius, cy, cx + cellWidth - radius, cy, mPaint);
            }
            mPaint.setColor(done ? COLOR_DONE : COLOR_TODO);
            canvas.drawCircle(cx, cy, radius, mPaint);
            // Names of done steps are drawn blue; all other names use the gray text colour, not
            // the gray used for dots.
            mPaint.setColor(done ? COLOR_DONE : COLOR_TEXT);
            String name = mSteps.get(i).getName();
            canvas.drawText(name == null ? "" : name, cx, textBaseline, mPaint);
        }
    }
}
