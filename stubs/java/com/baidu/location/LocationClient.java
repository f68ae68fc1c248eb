// Stand-in for the Baidu location SDK's LocationClient: hands on to Android's LocationManager.
// start() reports the newest last known location of the enabled providers, or else waits for the
// first update; the fix goes to the listeners on the main thread, once per start(). Without a fix
// or without the location permission nothing is reported. One datum, so coordinates are Android's.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private LocationManager mManager;
    private boolean mStarted;

    private final LocationListener mUpdates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            removeUpdates();
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Only stored: start() never reads the option, so its GPS, priority and coordinate-type
     * settings have no effect here, whereas the SDK's client applies the option to its requests.
     */
    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            mOption = option;
        }
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (mManager == null) {
            return;
        }
        try {
            List<String> providers = mManager.getProviders(true);
            Location best = null;
            for (String provider : providers) {
                Location l = mManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null) {
                report(best);
                return;
            }
            for (String provider : providers) {
                mManager.requestLocationUpdates(provider, 0L, 0f, mUpdates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // No location permission: no fix.
        }
    }

    public void stop() {
        mStarted = false;
        removeUpdates();
    }

    private void removeUpdates() {
        if (mManager != null) {
            mManager.removeUpdates(mUpdates);
        }
    }

    private void report(Location location) {
        final BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }
}
