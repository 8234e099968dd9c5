/*
 * Searches for places near the device's current position that match the "keyWords" intent extra,
 * and lists their names and addresses in a pull-to-refresh list; tapping a row opens
 * NavigationMapActivity for that place. init builds the search client and location client and
 * starts locating. The first location fix stops locating, builds nearbySearchOption and asks for
 * page 0. poiListener appends each usable result to four parallel lists. Pulling down clears the
 * lists and searches page 0 again. Pulling up asks for the next page and appends it. Neither pull
 * does anything until the first fix has created the search option.
 */
package com.norsator.phone.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsator.phone.adapter.SearchResultAdapter;
import com.norsator.phone.base.BaseActivity;
import com.morphodata.norsator.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Layout and the three view fields below are bound by xUtils annotations before init runs.
 */
@ContentView(R.layout.activity_search_result)
public class SearchResultActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2{
    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.lv_search_result)
    private PullToRefreshListView lv_search_result;

    private PoiSearch mPoiSearch;
    private OnGetPoiSearchResultListener poiListener;
    private SearchResultAdapter adapter;
    /**
     * Row data kept as four parallel lists: index i in each belongs to the same place. names and
     * address are handed to the adapter by reference, so adding to them and calling
     * notifyDataSetChanged updates the list.
     */
    private List<String> names = new ArrayList<>();
    private List<String> address = new ArrayList<>();
    private List<Double> lats = new ArrayList<>();
    private List<Double> lngs = new ArrayList<>();
    /**
     * Zero-based result page sent with the next search. Pull-down resets it to 0; pull-up
     * increments it.
     */
    private int page = 0;
    /**
     * Stays null until the first location fix, and the refresh handlers use that null to tell that
     * no search can run yet.
     */
    private PoiNearbySearchOption nearbySearchOption;
    private BDLocation mLocation = null;
    private LocationClient locationClient;
    /**
     * Handles location fixes. The first non-null fix is enough: it stops the client so that later
     * periodic fixes do not start more searches. It then sends the first nearby search for the
     * keyword.
     */
    public BDLocationListener myListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                mLocation = location;
                locationClient.stop();
                mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
                nearbySearchOption = new PoiNearbySearchOption();
                nearbySearchOption.location(new LatLng(mLocation.getLatitude(),
                        mLocation.getLongitude()));
                nearbySearchOption.keyword(getIntent().getStringExtra("keyWords"));
                // Search radius of 10000 m around the fix.
                nearbySearchOption.radius(10000);
                nearbySearchOption.pageNum(page);
                mPoiSearch.searchNearby(nearbySearchOption);
            }
        }
    };

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        int span = 1000;
        // Fixes are asked for every 1000 ms, but the listener stops the client after the first
        // one.
        option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true);// 打开GPS
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
    }

    /**
     * Order matters: initView starts locating and sets up the list, and initListener creates
     * poiListener and the row click handler.
     */
    @Override
    public void init() {
        initView();
        initListener();
        initLocation();
    }

    private void initView() {
        mPoiSearch = PoiSearch.newInstance();
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(myListener);
        initLocation();
        locationClient.start();
        lv_search_result.setMode(PullToRefreshBase.Mode.BOTH);
        lv_search_result.setOnRefreshListener(this);
        adapter = new SearchResultAdapter(this, names, address);
        lv_search_result.setAdapter(adapter);
    }

    private void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title.setText(getIntent().getStringExtra("keyWords"));
        poiListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A null result list shows a no-results toast and leaves the existing rows as they
                // are.
                if (poiResult.getAllPoi() != null) {
                    for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
                        // An entry with an empty name or a zero coordinate is left out of all four
                        // lists, so row i is the same place in each; an empty address shows empty.
                        if(!poiResult.getAllPoi().get(i).name.equals("")
                                && poiResult.getAllPoi().get(i).location.latitude != 0.0
                                && poiResult.getAllPoi().get(i).location.longitude != 0.0){
                            names.add(poiResult.getAllPoi().get(i).name);
                            address.add(poiResult.getAllPoi().get(i).address);
                            lats.add(poiResult.getAllPoi().get(i).location.latitude);
                            lngs.add(poiResult.getAllPoi().get(i).location.longitude);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(SearchResultActivity.this, "暂无搜索结果", Toast.LENGTH_SHORT).show();
                }
                // Runs in both branches, so the pull-to-refresh indicator always stops once a
                // reply arrives.
                lv_search_result.onRefreshComplete();
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            }
        };
        lv_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchResultActivity.this, NavigationMapActivity.class);
                // position is offset by one for the header row of the pull-to-refresh list, so
                // data row 0 arrives as position 1; the same index is used in lats, lngs and
                // names.
                intent.putExtra("lat", lats.get(position - 1));
                intent.putExtra("lng", lngs.get(position - 1));
                intent.putExtra("destination", names.get(position - 1));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops locating and releases the search, so leaving before the first fix searches nothing.
        locationClient.stop();
        mPoiSearch.destroy();
        super.onDestroy();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Before the first fix there is nothing to search yet; the fix's own search ends the pull.
        if (nearbySearchOption == null) {
            return;
        }
        // Resets to page 0 and clears all four lists together so they stay aligned.
        // notifyDataSetChanged empties the visible list before the reply arrives.
        page = 0;
        lats.clear();
        lngs.clear();
        names.clear();
        address.clear();
        adapter.notifyDataSetChanged();
        nearbySearchOption.pageNum(page);
        mPoiSearch.searchNearby(nearbySearchOption);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (nearbySearchOption == null) {
            return;
        }
        // Asks for the next page, for example page 1 after the first load. Its results are
        // appended after the rows already shown.
        page++;
        nearbySearchOption.pageNum(page);
        mPoiSearch.searchNearby(nearbySearchOption);
    }
}
