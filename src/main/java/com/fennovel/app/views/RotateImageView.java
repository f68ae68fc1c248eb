/*
 * An ImageView that turns its whole view, background included, to a heading in degrees clockwise,
 * about its pivot, which is the view's center by default.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按车辆方向（度，顺时针）绕中心旋转的图标；背景和图片一起旋转。
 */
public class RotateImageView extends ImageView {

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * setRotation takes any float, so negative values or values past 360 simply wrap around
     * visually.
     */
    public void setDegree(int degree) {
        setRotation(degree);
    }
}
