/*
 * Shows one destination on a Baidu map, centred at zoom level 16 with a marker and the destination
 * name above it. The activity's resume, pause and destroy calls are passed on to the MapView.
 */
package com.norsator.phone.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.morphodata.norsator.R;
import com.norsator.phone.App;
import com.norsator.phone.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 目的地地图：以 lat、lng（double）为中心标注目的地，显示 destination 名称
 */
@ContentView(R.layout.activity_navigation_map)
public class NavigationMapActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.bmapView)
    private MapView mMapView;
    @ViewInject(R.id.tv_destination)
    private TextView tv_destination;

    @Override
    public void init() {
        App.getInstance().addActivity(this);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra defaults to 0, so without coordinates the map centres at latitude 0,
        // longitude 0.
        double lat = getIntent().getDoubleExtra("lat", 0);
        double lng = getIntent().getDoubleExtra("lng", 0);
        // Null when the extra is absent; the same value also becomes the marker title.
        String name = getIntent().getStringExtra("destination");
        tv_destination.setText(name);

        LatLng latLng = new LatLng(lat, lng);
        BaiduMap baiduMap = mMapView.getMap();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 16));
        //目的地标注
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location))
                .title(name);
        baiduMap.addOverlay(markerOptions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passed on to the map view so that it resumes, pauses and is released along with the
        // screen.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
