/*
 * Builds a pill-shaped background for a TextView from two colours. setBackGround makes one rounded
 * rectangle for each colour and puts both in a StateListDrawable, so the pressed colour shows
 * while the view is pressed and the normal colour shows otherwise.
 */
package com.fennovel.app.views.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 圆角按钮样式的文字：背景颜色由 setBackGround 给出（平时色、按下色）。
 */
public class ButtonTextView extends TextView {

    public ButtonTextView(Context context) {
        super(context);
    }

    public ButtonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackGround(int normalColor, int pressedColor) {
        StateListDrawable states = new StateListDrawable();
        // The pressed entry must be added before the empty state set, because a StateListDrawable
        // uses the first entry that matches and an empty set matches every state.
        states.addState(new int[]{android.R.attr.state_pressed}, roundRect(pressedColor));
        states.addState(new int[]{}, roundRect(normalColor));
        setBackground(states);
    }

    private GradientDrawable roundRect(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        // The radius is 100dp in pixels; for example, density 3 gives 300px, which rounds the ends
        // of a normal-height button fully.
        d.setCornerRadius(100 * getResources().getDisplayMetrics().density);
        return d;
    }
}
