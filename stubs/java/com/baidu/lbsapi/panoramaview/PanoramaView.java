// Stand-in for the Baidu panorama SDK's PanoramaView: a plain view (no imagery) with a flat
// background. setPanorama reports loading to the listener on the main thread: begin, then end
// where PanoramaRequest has street view, or an error elsewhere.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class PanoramaView extends View {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PanoramaViewListener mListener;
    private double mLongitude;
    private double mLatitude;

    public PanoramaView(Context context) {
        this(context, null);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF5B6B7A);
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        mListener = listener;
    }

    public void setPanorama(final double longitude, final double latitude) {
        mLongitude = longitude;
        mLatitude = latitude;
        final boolean found = PanoramaRequest.getInstance(getContext())
                .getPanoramaInfoByLatLon(longitude, latitude).hasStreetPano();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PanoramaViewListener listener = mListener;
                if (listener == null) {
                    return;
                }
                listener.onLoadPanoramaBegin();
                if (found) {
                    listener.onLoadPanoramaEnd(String.format(Locale.US, "{\"x\":%f,\"y\":%f}", longitude, latitude));
                } else {
                    listener.onLoadPanoramaError("no street view here");
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
    }
}
