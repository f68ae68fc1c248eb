/*
 * Wraps the process-wide ImageLoader singleton with one option set that caches images both in
 * memory and on disk. Every helper shares that same loader. Only the first construction
 * initializes it, inside a class lock so that two helpers built on different threads do not both
 * call init.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载（Universal Image Loader）。第一次使用时用应用上下文初始化 ImageLoader。
 */
public class ImageHelper {

    private final ImageLoader mImageLoader;
    private final DisplayImageOptions mOptions;

    public ImageHelper(Context context) {
        mImageLoader = ImageLoader.getInstance();
        synchronized (ImageHelper.class) {
            if (!mImageLoader.isInited()) {
                // Uses the application context so the loader configuration does not keep an
                // Activity alive.
                mImageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
            }
        }
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void loadImage(String url, ImageView imageView) {
        mImageLoader.displayImage(url, imageView, mOptions);
    }

    public void loadImage(String url, ImageView imageView, ImageLoadingListener listener) {
        mImageLoader.displayImage(url, imageView, mOptions, listener);
    }
}
