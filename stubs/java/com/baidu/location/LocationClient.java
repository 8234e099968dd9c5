/**
 * Stand-in for the Baidu location SDK's LocationClient, a device that stands at one point.
 * The point is read from the system properties norsator.location.lat / norsator.location.lng
 * (bd09ll) at every fix, defaulting to the first place of the places table; the address parts
 * are those of the nearest place of the table (com.norsator.stubs.Places).
 * After start() it tells the registered listeners on the main thread, at once and then every
 * scan span until stop(); a span below 1000 ms gives one fix.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norsator.stubs.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String PROP_LAT = "norsator.location.lat";
    public static final String PROP_LNG = "norsator.location.lng";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                // 每个监听器一个新对象，调用方会改写经纬度
                listener.onReceiveLocation(locate());
                if (!started) {
                    return;
                }
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /** Also takes effect on a started client, from the next fix on. */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(fix);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    private BDLocation locate() {
        Places.Place first = Places.all().get(0);
        double lat = readDouble(PROP_LAT, first.lat);
        double lng = readDouble(PROP_LNG, first.lng);
        BDLocation location = new BDLocation();
        location.setLatitude(lat);
        location.setLongitude(lng);
        if (option.isNeedAddress) {
            Places.Place p = Places.nearest(lat, lng);
            location.province = p.province;
            location.city = p.city;
            location.district = p.district;
            location.street = p.street;
            location.streetNumber = p.streetNumber;
            location.addrStr = p.address;
        }
        return location;
    }

    private static double readDouble(String key, double def) {
        String value = System.getProperty(key);
        return value == null || value.trim().isEmpty() ? def : Double.parseDouble(value.trim());
    }
}
