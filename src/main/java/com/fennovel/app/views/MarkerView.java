/*
 * Builds a map marker from an icon and a text label inflated from a layout, with setters that
 * change the label's text, color and background and the icon's image, background or rotation.
 * Every constructor runs the same initialization: xUtils fills the two annotated fields, and three
 * drawables are rendered into bitmaps held in static fields that all instances share.
 */
package com.fennovel.app.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MarkerView extends LinearLayout {

    @ViewInject(R.id.view_marker_img) private RotateImageView mDeviceIcon;
    @ViewInject(R.id.view_marker_text) private TextView mDeviceName;
    private ImageHelper mImageHelper;

    public MarkerView(Context context) {
        super(context);
        initViews(context);
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MarkerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Reassigned by every new MarkerView, so all instances share the bitmaps from the most recent
     * construction.
     */
    public static Bitmap mStaticDevice, mOnlineDevice, mOffineDevice;

    private void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_home_marker, this);
        // Must run after inflate, since it looks up the ViewInject ids among the inflated
        // children; until it runs, mDeviceIcon and mDeviceName are null.
        ViewUtils.inject(this);
        mImageHelper = new ImageHelper(context);

        mStaticDevice = drawableToBitmap(getResources().getDrawable(R.drawable.device_home_mark_static));
        mOnlineDevice = drawableToBitmap(getResources().getDrawable(R.drawable.device_home_mark_online));
        mOffineDevice = drawableToBitmap(getResources().getDrawable(R.drawable.device_home_mark_offline));

        int sp_12 = Functions.sp2px(context, 12f);
        // Caps the label width at thirty times 12sp; at a scaled density of 2 that is 30 × 24 =
        // 720 pixels.
        mDeviceName.setMaxWidth(sp_12 * 30);
    }

    /**
     * Draws the drawable at its intrinsic size onto a new bitmap. It uses ARGB_8888 when the
     * drawable may have transparency, and RGB_565, which has no alpha, when it reports OPAQUE. The
     * drawable needs a positive intrinsic width and height, because createBitmap rejects sizes of
     * zero or less.
     */
    static Bitmap drawableToBitmap(Drawable drawable) {
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    public void setDvName(int id) {
        mDeviceName.setText(id);
    }

    /**
     * The int is a color-state-list resource, so the label color can follow pressed or selected
     * states.
     */
    public void setDvName(String text, int id) {
        ColorStateList csl = getResources().getColorStateList(id);
        mDeviceName.setTextColor(csl);
        mDeviceName.setText(text);

    }

    public void setDvNameBackgroud(int id) {
        mDeviceName.setBackgroundResource(id);
    }

    /**
     * Sets the background, so an image set through the other setIcon overloads is drawn over it.
     */
    public void setIcon(int id) {
        mDeviceIcon.setBackgroundResource(id);
    }

    public void setIcon(String url) {
        mImageHelper.loadImage(url, mDeviceIcon);
    }

    public void setIcon(Bitmap bitmap) {
        mDeviceIcon.setImageBitmap(bitmap);
    }

    public void setDegree(int degree) {
        mDeviceIcon.setDegree(degree);
    }

    /**
     * The icon argument becomes the label's background, not the icon view's image.
     */
    public void setMarkerContent(String name, int icon, int colors) {
        setDvName(name, colors);
        setDvNameBackgroud(icon);
    }
    public void setmTvVisiable(int visiable){
        mDeviceName.setVisibility(visiable);
    }
}
