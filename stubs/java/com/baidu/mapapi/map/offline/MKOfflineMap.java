// Stand-in for the Baidu map SDK's MKOfflineMap: offline-map packages of a small list of cities
// (the national base package, municipalities, provinces with their cities), and their downloads.
// Nothing is fetched: a started package waits, then "downloads" 10 percent every half second, one
// package at a time, and each step is reported to the listeners (TYPE_DOWNLOAD_UPDATE, city id).
// The download list belongs to the process, so every MKOfflineMap sees the same one.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.StandInPlaces;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * start looks the id up in the city list and queues the package, or each child city for a
 * province, then schedule posts step on the main looper after half a second. step advances the
 * running package or promotes the first waiting one, and reposts itself while any package is still
 * downloading or waiting. Listeners are called outside the lock, from a copy of the instance list.
 * Getters hand out copies, so an element a caller holds never shows later progress.
 */
public class MKOfflineMap {

    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    public static final int TYPE_NETWORK_ERROR = 2;
    public static final int TYPE_VER_UPDATE = 4;
    public static final int TYPE_NEW_OFFLINE = 6;

    private static final int STEP_PERCENT = 10;
    private static final long STEP_MILLIS = 500;

    private static final List<MKOLUpdateElement> sUpdates = new ArrayList<>();
    private static final List<MKOfflineMap> sInstances = new ArrayList<>();
    private static Handler sHandler;
    private static final Runnable sStep = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    private MKOfflineMapListener mListener;

    public boolean init(MKOfflineMapListener listener) {
        mListener = listener;
        synchronized (sUpdates) {
            if (!sInstances.contains(this)) {
                sInstances.add(this);
            }
        }
        return true;
    }

    public void destroy() {
        synchronized (sUpdates) {
            sInstances.remove(this);
        }
        mListener = null;
    }

    /** The base package first, then municipalities and provinces (with their cities). */
    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        ArrayList<MKOLSearchRecord> list = new ArrayList<>();
        list.add(record(StandInPlaces.BASE_ID, StandInPlaces.BASE_NAME, 0, StandInPlaces.BASE_SIZE));
        LinkedHashMap<Integer, MKOLSearchRecord> provinces = new LinkedHashMap<>();
        for (StandInPlaces.City city : StandInPlaces.CITIES) {
            MKOLSearchRecord r = record(city.id, city.name, 2, city.dataSize);
            if (city.provinceId == 0) {
                list.add(r);
                continue;
            }
            MKOLSearchRecord province = provinces.get(city.provinceId);
            if (province == null) {
                province = record(city.provinceId, city.province, 1, 0);
                province.childCities = new ArrayList<>();
                provinces.put(city.provinceId, province);
                list.add(province);
            }
            province.childCities.add(r);
            province.dataSize += r.dataSize;
        }
        return list;
    }

    /** Packages whose name contains the text; null when none does. */
    public ArrayList<MKOLSearchRecord> searchCity(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        ArrayList<MKOLSearchRecord> found = new ArrayList<>();
        for (MKOLSearchRecord r : getOfflineCityList()) {
            if (r.cityName.contains(name.trim())) {
                found.add(r);
            }
            if (r.childCities != null) {
                for (MKOLSearchRecord child : r.childCities) {
                    if (child.cityName.contains(name.trim())) {
                        found.add(child);
                    }
                }
            }
        }
        return found.isEmpty() ? null : found;
    }

    /** Every package in the download list; null when it is empty. */
    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        synchronized (sUpdates) {
            if (sUpdates.isEmpty()) {
                return null;
            }
            ArrayList<MKOLUpdateElement> list = new ArrayList<>();
            for (MKOLUpdateElement e : sUpdates) {
                list.add(e.copy());
            }
            return list;
        }
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        synchronized (sUpdates) {
            MKOLUpdateElement e = find(cityID);
            return e == null ? null : e.copy();
        }
    }

    /** Queues a package (a province queues its cities) or resumes a paused or failed one. */
    public boolean start(int cityID) {
        MKOLSearchRecord record = findRecord(cityID);
        if (record == null) {
            return false;
        }
        synchronized (sUpdates) {
            if (record.childCities != null) {
                for (MKOLSearchRecord child : record.childCities) {
                    queue(child);
                }
            } else {
                queue(record);
            }
        }
        schedule();
        return true;
    }

    public boolean pause(int cityID) {
        synchronized (sUpdates) {
            MKOLUpdateElement e = find(cityID);
            if (e == null || (e.status != MKOLUpdateElement.DOWNLOADING && e.status != MKOLUpdateElement.WAITING)) {
                return false;
            }
            e.status = MKOLUpdateElement.SUSPENDED;
            return true;
        }
    }

    public boolean remove(int cityID) {
        synchronized (sUpdates) {
            MKOLUpdateElement e = find(cityID);
            return e != null && sUpdates.remove(e);
        }
    }

    private static MKOLSearchRecord record(int id, String name, int type, long size) {
        MKOLSearchRecord r = new MKOLSearchRecord();
        r.cityID = id;
        r.cityName = name;
        r.cityType = type;
        r.dataSize = size;
        return r;
    }

    private MKOLSearchRecord findRecord(int cityID) {
        for (MKOLSearchRecord r : getOfflineCityList()) {
            if (r.cityID == cityID) {
                return r;
            }
            if (r.childCities != null) {
                for (MKOLSearchRecord child : r.childCities) {
                    if (child.cityID == cityID) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    private static MKOLUpdateElement find(int cityID) {
        for (MKOLUpdateElement e : sUpdates) {
            if (e.cityID == cityID) {
                return e;
            }
        }
        return null;
    }

    private static void queue(MKOLSearchRecord record) {
        MKOLUpdateElement e = find(record.cityID);
        if (e == null) {
            e = new MKOLUpdateElement();
            e.cityID = record.cityID;
            e.cityName = record.cityName;
            e.serversize = record.dataSize;
            e.status = MKOLUpdateElement.WAITING;
            sUpdates.add(e);
        } else if (e.status != MKOLUpdateElement.DOWNLOADING && e.status != MKOLUpdateElement.FINISHED) {
            e.status = MKOLUpdateElement.WAITING;
        }
    }

    private static void schedule() {
        synchronized (sUpdates) {
            if (sHandler == null) {
                sHandler = new Handler(Looper.getMainLooper());
            }
            sHandler.removeCallbacks(sStep);
            sHandler.postDelayed(sStep, STEP_MILLIS);
        }
    }

    /** One step of the current download; the first waiting package starts when none runs. */
    private static void step() {
        MKOLUpdateElement current = null;
        boolean more;
        List<MKOfflineMap> instances;
        synchronized (sUpdates) {
            for (MKOLUpdateElement e : sUpdates) {
                if (e.status == MKOLUpdateElement.DOWNLOADING) {
                    current = e;
                    break;
                }
            }
            if (current == null) {
                for (MKOLUpdateElement e : sUpdates) {
                    if (e.status == MKOLUpdateElement.WAITING) {
                        current = e;
                        current.status = MKOLUpdateElement.DOWNLOADING;
                        break;
                    }
                }
            }
            if (current == null) {
                return;
            }
            current.ratio = Math.min(100, current.ratio + STEP_PERCENT);
            current.size = current.serversize * current.ratio / 100;
            if (current.ratio == 100) {
                current.status = MKOLUpdateElement.FINISHED;
            }
            more = false;
            for (MKOLUpdateElement e : sUpdates) {
                if (e.status == MKOLUpdateElement.DOWNLOADING || e.status == MKOLUpdateElement.WAITING) {
                    more = true;
                }
            }
            instances = new ArrayList<>(sInstances);
        }
        for (MKOfflineMap map : instances) {
            MKOfflineMapListener listener = map.mListener;
            if (listener != null) {
                // Only TYPE_DOWNLOAD_UPDATE is ever sent in this stub; the network-error,
                // version-update and new-offline types are never reported, whereas the SDK can
                // send them.
                listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, current.cityID);
            }
        }
        if (more) {
            schedule();
        }
    }
}
