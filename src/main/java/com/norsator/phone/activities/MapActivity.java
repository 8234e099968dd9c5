/*
 * Lets the user pick a place on a Baidu map and returns it to the calling screen as a result
 * intent. A LocationClient sends location updates once a second. The first update centers the map
 * and starts a reverse-geocode request; each later map tap, picked search result or finished map
 * drag starts another one. searchType is set just before each request and is read in the shared
 * geocode reply, where it decides whether to draw a marker, fill the address labels or finish
 * through makeSure. The search box asks for suggestions in the current city and runs a city POI
 * search whose hits open a bottom dialog, while picking a city re-centers the map through a
 * forward geocode.
 */
package com.norsator.phone.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.norsator.phone.App;
import com.norsator.phone.adapter.ListViewAdapter;
import com.norsator.phone.adapter.SearchResultAdapter;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.Coordinate;
import com.norsator.phone.beans.Location;
import com.norsator.phone.constance.KeyConstance;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.utils.AddressSelector;
import com.norsator.phone.utils.DialogUtils;
import com.norsator.phone.utils.MyLocationUtils;
import com.morphodata.norsator.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/***
 * 地图
 */

@ContentView(R.layout.activity_map)
public class MapActivity extends BaseActivity implements BaiduMap.OnMapClickListener, OnGetSuggestionResultListener,
        AddressSelector.AddressCallback, BaiduMap.OnMapStatusChangeListener {

    /**
     * The map widget from the layout; onResume, onPause and onDestroy forward their lifecycle
     * calls to it.
     */
    MapView mMapView = null;
    BaiduMap baiduMap = null;
    private LocationClient locationClient = null;
    /**
     * Cleared by the first location update, so only that update recenters the map and starts the
     * first geocode.
     */
    boolean isFirstLoc = true;

    private TextView tv_cancel;
    private EditText et_search;
    private TextView tv_city;
    private ImageView img_search;
    private ImageView centerLoction;
    private ListView lv_preSearch;
    private TextView tv_location_detail;//显示地址详情
    private TextView tv_location_about;
    private Button btn_sure;

    private MyLocationConfiguration.LocationMode mCurrentMode;
    private BitmapDescriptor bitmap;

    /**
     * Coordinates handed back by makeSure; they stay empty until a geocode reply with at least one
     * POI fills them, so confirming before that returns empty strings.
     */
    private String lat = "";
    private String lng = "";

    private PoiSearch mPoiSearch;
    private SuggestionSearch mSuggestionSearch;
    private ListView lv_search_result;
    private OnGetPoiSearchResultListener poiListener;
    private SearchResultAdapter adapter;
    /**
     * Rows of the POI results dialog; SearchResultAdapter is built over these same list objects,
     * so they are cleared and refilled in place rather than replaced.
     */
    private List<String> names = new ArrayList<>();
    private List<String> address = new ArrayList<>();


    private ListViewAdapter preSearchAdapter;
    private String placename;
    private String cityname;
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String street_number = "";
    private String detail = "";

    private LatLng ll;
    private String area;
    private int page;

    /**
     * Read only when a geocode reply arrives, so the reply follows whichever request set it last.
     */
    private int searchType = 0;// 搜索的类型,0=点击地图,1=点击结果,2=重新定位,3=移动地图
    /**
     * Counts received location updates. Map moves are ignored until it reaches 3, so the camera
     * moves of the first update's zoom animation start no geocode.
     */
    private int initLocationTimes = 0;

    private List<String> lngs = new ArrayList<>();
    private List<String> lats = new ArrayList<>();
    /**
     * Suggestion keys shown by preSearchAdapter, refilled in place.
     */
    private List<String> preSearchRsult = new ArrayList<>();
    private LatLng target;
    /**
     * Latest location update; the POI search is refused while it is null.
     */
    private BDLocation mLocation = null;


    @ViewInject(R.id.rel_fail)
    private RelativeLayout rel_fail;

    @ViewInject(R.id.img_fail)
    private ImageView img_fail;

    @ViewInject(R.id.tv_fail)
    private TextView tv_fail;


    /**
     * 定位的监听器
     */
    public BDLocationListener myListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // 定位结果或MapView为null
            if (location == null || mMapView == null)
                return;
            //如果传入了经纬度
            if (getIntent().getExtras() != null) {
                // When the launching intent has extras, every update's coordinates are replaced by
                // the passed longitude and latitude, so the map centers on that point instead of
                // the device.
                location.setLongitude(Double.parseDouble(getIntent().getStringExtra("longitude")));
                location.setLatitude(Double.parseDouble(getIntent().getStringExtra("latitude")));
            }
            mLocation = location;
            // True on the fourth update (the counter is incremented only at the end), the point
            // from which map drags start to count.
            if (initLocationTimes == 3) {
                centerLoction.setVisibility(View.VISIBLE);
            }
            // Feeds the my-location dot on each update, with accuracy and direction fixed at 10
            // and 0.
            MyLocationData.Builder builder = new MyLocationData.Builder();
            builder.latitude(location.getLatitude());
            builder.longitude(location.getLongitude());
            builder.accuracy(10);
            builder.direction(0);
            builder.speed(location.getSpeed());
            MyLocationData locData = builder.build();
            baiduMap.setMyLocationData(locData);
            baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.COMPASS, true, null));
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 18);
                baiduMap.animateMapStatus(u);
                // The status listener is attached only here, so the map cannot trigger drag
                // geocoding before the first update.
                baiduMap.setOnMapStatusChangeListener(MapActivity.this);
                locationToAddress(location.getLatitude(), location.getLongitude());
                // The geocode request is asynchronous, so setting type 2 right after the call
                // still governs its reply.
                searchType = 2;
                bitmap = BitmapDescriptorFactory
                        .fromResource(R.mipmap.location);
                // cityname scopes suggestions and POI searches from now on.
                cityname = location.getCity();
                tv_city.setText(cityname);
            }

            initLocationTimes++;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        // The Baidu SDK has to be initialized before setContentView inflates the MapView in the
        // layout.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_map);
        initView();
    }

    @Override
    public void init() {

    }

    private void initView() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_city = (TextView) findViewById(R.id.tv_city);
        img_search = (ImageView) findViewById(R.id.img_search);
        centerLoction = (ImageView) findViewById(R.id.center_location);
        lv_preSearch = (ListView) findViewById(R.id.lv_pre_search);
        tv_location_detail = (TextView) findViewById(R.id.tv_location_detail);
        tv_location_about = (TextView) findViewById(R.id.tv_location_about);
        btn_sure = (Button) findViewById(R.id.btn_sure);

        baiduMap = mMapView.getMap();
        // initListener has to run before the POI search below is set up, because it is what
        // assigns poiListener; in the other order the search would receive null.
        initListener();

        MyLocationUtils.openGPS(this);//打开GPS
        baiduMap.setMyLocationEnabled(true);//允许获取用户的位置信息

        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

        // 定位初始化
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(myListener); //注册监听函数
        // 设置定位参数
        setLocationOption();
        // Starts the one-second updates that drive myListener.
        locationClient.start();// 开启定位

        preSearchAdapter = new ListViewAdapter(this, preSearchRsult, 1);
        lv_preSearch.setAdapter(preSearchAdapter);

        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selector reports the chosen city back through getCity.
                AddressSelector.showSelecter(MapActivity.this, btn_sure);
                AddressSelector.setCallback(MapActivity.this);
            }
        });

    }

    private void initListener() {

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the suggestions. Otherwise the list is shown, but a request is
                // sent only once cityname is known, so typing before the first update or a city
                // pick shows the list without new rows.
                if (s.length() == 0) {
                    lv_preSearch.setVisibility(View.GONE);
                } else {
                    lv_preSearch.setVisibility(View.VISIBLE);
                    if (cityname != null) {
                        mSuggestionSearch
                                .requestSuggestion(new SuggestionSearchOption().keyword(s.toString())
                                        .city(cityname));
                    }

                }
            }
        });

        lv_preSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // setText fires the watcher again, which shows the list, so the list is hidden
                // last, after the search has been triggered.
                et_search.setText(preSearchRsult.get(i));
                img_search.performClick();
                lv_preSearch.setVisibility(View.GONE);
            }
        });

        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lv_preSearch.setVisibility(View.GONE);


                // A search needs a location update first; cityname comes from that update or from
                // a later city pick.
                if (mLocation != null) {
                    PoiCitySearchOption citySearchOption = new PoiCitySearchOption();
                    citySearchOption.keyword(et_search.getText().toString());
                    citySearchOption.city(cityname);
                    mPoiSearch.searchInCity(citySearchOption);
                } else {
                    Toast.makeText(MapActivity.this, "正在定位中,请稍候", Toast.LENGTH_SHORT).show();
                }


            }
        });

        baiduMap.setOnMapClickListener(this);

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeSure();
            }
        });

        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Created here and handed to mPoiSearch in initView after this method returns.
        poiListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {

                // The keyboard is hidden so it does not cover the bottom results dialog.
                InputMethodManager imm = (InputMethodManager) getSystemService(MapActivity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

                // names, address, lngs and lats are filled together and stay index-aligned for the
                // rows and the item click handler; a place without an address shows it empty.
                names.clear();
                address.clear();
                lngs.clear();
                lats.clear();
                // A null POI list means no hits: the four lists stay empty and only a toast shows.
                if (poiResult.getAllPoi() != null) {
                    // showResult opens a new dialog and adapter over names and address before they
                    // are refilled, and notifyDataSetChanged then shows the rows.
                    showResult();
                    for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
                        // Places with an empty name are skipped, so row positions count only the
                        // places that were kept.
                        if (!poiResult.getAllPoi().get(i).name.equals("")) {
                            names.add(poiResult.getAllPoi().get(i).name);
                            address.add(poiResult.getAllPoi().get(i).address);
                            lngs.add("" + poiResult.getAllPoi().get(i).location.longitude);
                            lats.add("" + poiResult.getAllPoi().get(i).location.latitude);
                        }
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    Toast.makeText(MapActivity.this, "无搜索结果", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        };
    }

    private void showResult() {
        final AlertDialog mydialog = new AlertDialog.Builder(
                this).create();
        Window dialogWindow = mydialog.getWindow();
        // Slides in from the bottom, using an animation style from the easeui library.
        dialogWindow
                .setWindowAnimations(com.hyphenate.easeui.R.style.AnimBottom);
        dialogWindow.setGravity(Gravity.BOTTOM);
        mydialog.show();
        // The layout is set after show(), once the dialog has built its own content, so it
        // replaces that content and the list can then be found in it.
        mydialog.getWindow().setContentView(R.layout.dialog_search_result);

        lv_search_result = (ListView) mydialog.findViewById(R.id.lv_search_result);

        adapter = new SearchResultAdapter(this, names, address);
        lv_search_result.setAdapter(adapter);
        lv_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Type 1 makes the geocode reply call makeSure, so picking a result closes this
                // screen straight away; the results dialog closes first.
                mydialog.dismiss();
                searchType = 1;
                // The picked place's coordinates are kept as strings and parsed back for the
                // request; the reply then overwrites lat and lng with the geocoder's coordinates.
                lat = lats.get(i);
                lng = lngs.get(i);
                locationToAddress(Double.parseDouble(lat), Double.parseDouble(lng));
            }
        });
    }

    private void makeSure() {

        // A user_type of "0" in the "user" preferences names ReleaseGoods2Activity in the intent,
        // and any other or missing value names CanTakeActivity. Both intents carry the same
        // extras, which the caller receives through setResult.
        if(getSharedPreferences("user",MODE_PRIVATE).getString("user_type","").equals("0")){
            Intent intent = new Intent(this, ReleaseGoods2Activity.class);
            // The label text is the first nearby POI name from the latest tap, drag or
            // first-update geocode.
            intent.putExtra("location", tv_location_detail.getText().toString());
            intent.putExtra("province", province);
            intent.putExtra("city", city);
            intent.putExtra("district", district);
            intent.putExtra("street", street);
            intent.putExtra("street_number", street_number);
            intent.putExtra("detail", detail);
            intent.putExtra("lat", lat);
            intent.putExtra("lng", lng);
            setResult(Activity.RESULT_OK, intent);
        }else{
            Intent intent = new Intent(this, CanTakeActivity.class);
            intent.putExtra("location", tv_location_detail.getText().toString());
            intent.putExtra("province", province);
            intent.putExtra("city", city);
            intent.putExtra("district", district);
            intent.putExtra("street", street);
            intent.putExtra("street_number", street_number);
            intent.putExtra("detail", detail);
            intent.putExtra("lat", lat);
            intent.putExtra("lng", lng);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }


    @Override
    protected void onDestroy() {
        // 退出时销毁定位和搜索
        locationClient.stop();
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        // 关闭定位图层
        baiduMap.setMyLocationEnabled(false);
        super.onDestroy();
        mMapView.onDestroy();
        // The null makes any late location update a no-op in myListener.
        mMapView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 设置相关参数
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度,默认值gcj02
        // A 1000 ms span makes the client send repeated updates, which lets initLocationTimes
        // climb past 3; the client is stopped once the user drags the map.
        int span = 1000;
        option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true);// 打开GPS
        option.setLocationNotify(true);// 设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);// 设置是否需要返回位置描述信息
        option.setIsNeedLocationPoiList(true);// 设置是否需要返回位置Poi信息
        option.setIgnoreKillProcess(false);//设置是否在停止定位时杀死该进程
        option.SetIgnoreCacheException(false);//设置是否启用严格模式：如果开启，当网络定位结果出现异常的时候，直接以失败告诉调用者。
        option.setEnableSimulateGps(false);//设置是否收集仿真GPS数据
        locationClient.setLocOption(option);
    }

    //设置地图的系列监听
    @Override
    public void onMapClick(LatLng latLng) {
        bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.location);// 构建Marker图标
        // The marker icon set above is drawn only by a type 0 reply.
        searchType = 0;
        locationToAddress(latLng.latitude, latLng.longitude);
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {

        // Returning false leaves POI taps on the map unhandled by this screen.
        return false;
    }


    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        if (suggestionResult == null) {
            return;
        }
        // The list is cleared only when suggestions arrive, so a reply without them keeps the
        // previous rows.
        if (suggestionResult.getAllSuggestions() != null) {
            preSearchRsult.clear();
            for (int i = 0; i < suggestionResult.getAllSuggestions().size(); i++) {
                // Only suggestions in the current cityname are kept; suggestions in any other city
                // are dropped.
                if(suggestionResult.getAllSuggestions().get(i).city.equals(cityname)){
                    preSearchRsult.add(suggestionResult.getAllSuggestions().get(i).key);
                }

            }
            preSearchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getCity(String city) {
        // Called by AddressSelector after a city pick; later searches are scoped to this city and
        // the map moves there.
        cityname = city;
        tv_city.setText(cityname);
        getCityMap();
    }


    private void getCityMap() {
        // Forward geocode: sends the city name as the address and reads back one coordinate.
        final RequestParams params = new RequestParams(UrlConstance.GEOCODING);
        params.setConnectTimeout(60000);
        params.addBodyParameter("output", "json");
        params.addBodyParameter("ak", KeyConstance.MAP_KEY);
        params.addBodyParameter("address", cityname);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Coordinate coordinate = JSON.parseObject(result, Coordinate.class);
                MyLocationData.Builder builder = new MyLocationData.Builder();
                builder.latitude(coordinate.getResult().getLocation().getLat());
                builder.longitude(coordinate.getResult().getLocation().getLng());
                builder.accuracy(10);
                builder.direction(0);
                MyLocationData locData = builder.build();
                // The my-location dot moves to the city center too, though a later location update
                // can overwrite it while the client still runs.
                baiduMap.setMyLocationData(locData);

                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(coordinate.getResult().getLocation().getLat(), coordinate.getResult().getLocation().getLng()), 18);
                baiduMap.animateMapStatus(u);
                // No reverse geocode runs here; when the animation ends, onMapStatusChangeFinish
                // geocodes the new center once three updates have arrived. The listener is
                // attached again in case no update has attached it yet.
                baiduMap.setOnMapStatusChangeListener(MapActivity.this);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MapActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closes any DialogUtils progress dialog, on success or failure alike.
                DialogUtils.dismissDialog();
            }
        });
    }



    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Past the gate, updates stop so they no longer move the location dot, and the point under
        // the center pin is geocoded as type 3.
        if (initLocationTimes >= 3) {
            locationClient.stop();
            target = baiduMap.getMapStatus().target;

            centerLoction.setVisibility(View.VISIBLE);
            searchType = 3;
            locationToAddress(target.latitude, target.longitude);
        }
    }

    private void locationToAddress(final double latitude, final double longitude) {
        final RequestParams params = new RequestParams(UrlConstance.GEOCODING);
        params.setConnectTimeout(60000);
        params.addBodyParameter("ak", KeyConstance.MAP_KEY);
        // Latitude comes first: 31.2 and 121.5 give "31.2,121.5".
        params.addBodyParameter("location", latitude + "," + longitude);
        params.addBodyParameter("output", "json");
        // Asks the geocoder for nearby POIs; the labels show the first one.
        params.addBodyParameter("pois", "20");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Location location = JSON.parseObject(result, Location.class);
                // Every reply clears all overlays, so at most the marker of a type 0 reply stays;
                // the other types rely on the center pin.
                baiduMap.clear();
                LatLng latLng = new LatLng(latitude, longitude);
                if (searchType == 0) {
                    centerLoction.setVisibility(View.GONE);
                    OverlayOptions markerOptions = new MarkerOptions()
                            .position(latLng)
                            .icon(bitmap);
                    baiduMap.addOverlay(markerOptions);
                }

                // With no nearby POI none of this runs, and the previous address, coordinates,
                // labels and rel_fail visibility all stay as they were.
                if (location.getResult().getPois().size() != 0) {
                    tv_city.setText(location.getResult().getAddressComponent().getCity());
                    // lat and lng take the coordinates the geocoder returned, not the requested
                    // ones.
                    lat = location.getResult().getLocation().getLat() + "";
                    lng = location.getResult().getLocation().getLng() + "";
                    province = location.getResult().getAddressComponent().getProvince();
                    city = location.getResult().getAddressComponent().getCity();
                    district = location.getResult().getAddressComponent().getDistrict();
                    street = location.getResult().getAddressComponent().getStreet();
                    street_number = location.getResult().getAddressComponent().getStreet_number();
                    detail = location.getResult().getFormatted_address();
                    // A tap, the first update and a drag show the first POI's name and address,
                    // while a picked search result (type 1) confirms at once.
                    if (searchType == 0 || searchType == 3 || searchType == 2) {
                        String name = location.getResult().getPois().get(0).getName();
                        tv_location_detail.setText(name);
                        String area = location.getResult().getPois().get(0).getAddr();
                        tv_location_about.setText(area);
                        // Stops the updates once three have arrived, so no later update moves the
                        // location dot away from the chosen place.
                        if (initLocationTimes >= 3) {
                            locationClient.stop();
                        }
                    } else if (searchType == 1) {
                        makeSure();
                    }
                    rel_fail.setVisibility(View.GONE);
                }

                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure leaves all fields and labels as they were.
                Toast.makeText(MapActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                DialogUtils.dismissDialog();
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
