/*
 * A TextView styled in code as a round blue badge with a white ring and white centred text showing
 * a count.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 地图聚合点：蓝色圆点中间写聚合的车辆数，作为标注图片使用。
 */
public class ClusterMarkerView extends TextView {

    public ClusterMarkerView(Context context) {
        super(context);
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.rgb(0x3E, 0x99, 0xFF));
        // The ring is an eighteenth of the size and at least 1 px. At density 3 the badge is 108
        // px, with a 6 px ring and 18 px padding.
        circle.setStroke(Math.max(1, size / 18), Color.WHITE);
        setBackground(circle);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(13);
        setMinWidth(size);
        setMinHeight(size);
        // TextView and View keep separate minimums, so both are set to keep the badge at least
        // size in each direction.
        setMinimumWidth(size);
        setMinimumHeight(size);
        int pad = size / 6;
        setPadding(pad, pad, pad, pad);
    }

    public void setMarkerCount(String count) {
        setText(count);
    }
}
