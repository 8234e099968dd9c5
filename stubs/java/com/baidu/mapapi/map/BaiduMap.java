/**
 * Stand-in for the Baidu map SDK's BaiduMap, the state behind a MapView: the map status (centre
 * and zoom), the my-location layer, the overlays and the listeners. A status set from code is
 * applied at once and, as the real map does after a move, the status-change listener hears
 * start/change/finish on the main thread afterwards. A tap on the MapView reports its point to
 * the click listener; a drag moves the centre and reports start/change/finish as it goes.
 * Screen points map linearly around the centre: 360 / (256 * 2^zoom) degrees of longitude a
 * pixel, times cos(latitude) for latitude.
 */
package com.baidu.mapapi.map;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // 地图打开时显示北京
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;
    private final List<Overlay> overlays = new ArrayList<>();
    private OnMapClickListener clickListener;
    private OnMapStatusChangeListener statusListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        view.invalidate();
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    /** Kept only: the MapView draws the same dot in every mode. */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        moveTo(update.status);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        moveTo(update.status);
    }

    private void moveTo(final MapStatus newStatus) {
        status = newStatus;
        view.invalidate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onMapStatusChangeStart(newStatus);
                    statusListener.onMapStatusChange(newStatus);
                    statusListener.onMapStatusChangeFinish(newStatus);
                }
            }
        });
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    /** 清除所有覆盖物 */
    public void clear() {
        overlays.clear();
        view.invalidate();
    }

    // ---- called by MapView ----

    void tap(float x, float y) {
        if (clickListener != null) {
            clickListener.onMapClick(fromScreen(x, y));
        }
    }

    void dragStart() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status);
        }
    }

    /** The finger moved by dx, dy pixels: the centre moves the other way. */
    void dragBy(float dx, float dy) {
        double lngPerPx = lngPerPixel();
        double latPerPx = lngPerPx * Math.cos(Math.toRadians(status.target.latitude));
        LatLng target = new LatLng(status.target.latitude + dy * latPerPx,
                status.target.longitude - dx * lngPerPx);
        status = new MapStatus(target, status.zoom);
        view.invalidate();
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
        }
    }

    void dragEnd() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    List<Overlay> overlays() {
        return overlays;
    }

    LatLng fromScreen(float x, float y) {
        double lngPerPx = lngPerPixel();
        double latPerPx = lngPerPx * Math.cos(Math.toRadians(status.target.latitude));
        return new LatLng(status.target.latitude - (y - view.getHeight() / 2f) * latPerPx,
                status.target.longitude + (x - view.getWidth() / 2f) * lngPerPx);
    }

    PointF toScreen(double latitude, double longitude) {
        double lngPerPx = lngPerPixel();
        double latPerPx = lngPerPx * Math.cos(Math.toRadians(status.target.latitude));
        return new PointF((float) (view.getWidth() / 2f + (longitude - status.target.longitude) / lngPerPx),
                (float) (view.getHeight() / 2f - (latitude - status.target.latitude) / latPerPx));
    }

    private double lngPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, status.zoom));
    }
}
