/*
 * Provides a search screen that opens SearchResultActivity with a keyword, either typed by the
 * user or fixed by one of six category rows. While the view exists, a Baidu LocationClient reports
 * fixes every second, and only the city name is kept from each fix. A SuggestionSearch uses that
 * city to fetch keyword suggestions as the user types, and its results refill the list shown under
 * the input. Tapping a suggestion fills the input and runs the same search as the search icon.
 * onDestroyView stops the location client and destroys the suggestion search that onCreateView set
 * up.
 */
package com.norsator.phone.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.norsator.phone.activities.SearchResultActivity;
import com.norsator.phone.adapter.ListViewAdapter;
import com.morphodata.norsator.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceFragment extends Fragment implements View.OnClickListener, OnGetSuggestionResultListener {
    EditText editText;
    ImageView img_search;
    LinearLayout lin_gas_station;
    LinearLayout lin_fix_station;
    LinearLayout lin_park;
    LinearLayout lin_hotel;
    LinearLayout lin_restuarant; //饭馆
    LinearLayout lin_bank;
    private LocationClient locationClient;
    /**
     * Stays null until the first fix that carries a city, and no suggestion request is sent while
     * it is null. Each later fix overwrites it, so suggestions follow the current city.
     */
    private String cityname;//实时cityname
    private ListView lv_preSearch;
    private ListViewAdapter preSearchAdapter;
    /**
     * This is the same list object handed to the adapter. onGetSuggestionResult refills it in
     * place instead of replacing it, then notifies the adapter. Item clicks read the tapped entry
     * from it by position.
     */
    private List<String> preSearchRsult = new ArrayList<>();
    private SuggestionSearch mSuggestionSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service, container, false);
        // Besides setting the title, this creates mSuggestionSearch and registers this fragment as
        // its result listener. It must run before initListener attaches the text watcher, because
        // the watcher calls requestSuggestion on that object.
        initHeaderView(view);
        editText = (EditText) view.findViewById(R.id.et_search);
        img_search = (ImageView) view.findViewById(R.id.im_search);
        lv_preSearch = (ListView) view.findViewById(R.id.lv_pre_search);
        preSearchAdapter = new ListViewAdapter(getActivity(), preSearchRsult, 1);
        lv_preSearch.setAdapter(preSearchAdapter);
        lin_gas_station = (LinearLayout) view.findViewById(R.id.lin_gas_station);
        lin_fix_station = (LinearLayout) view.findViewById(R.id.lin_fix_station);
        lin_park = (LinearLayout) view.findViewById(R.id.lin_park);
        lin_hotel = (LinearLayout) view.findViewById(R.id.lin_hotel);
        lin_restuarant = (LinearLayout) view.findViewById(R.id.lin_restuarant);
        lin_bank = (LinearLayout) view.findViewById(R.id.lin_bank);

        //定位初始化
        locationClient = new LocationClient(getActivity().getApplicationContext());
        // myListener is a field initializer, so it is built with the fragment object and is
        // already non-null when it is registered here.
        locationClient.registerLocationListener(myListener);
        initLocation();
        // Started only after initLocation has applied its options, so the first request already
        // uses them.
        locationClient.start();
        initListener();
        return view;
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//设置返回值的坐标类型。
        // A non-zero span makes the client repeat requests at this interval in milliseconds, so
        // onReceiveLocation runs repeatedly and keeps cityname current.
        int span = 1000;
        option.setScanSpan(span);//设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        option.setOpenGps(true);// 设置是否使用gps
        option.setLocationNotify(true);//设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);//设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//设置定位SDK不会记录程序的杀死状态，建议设置为false，否则没法监听到停止的进程
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);// 设置是否需要过滤gps仿真结果，默认需要
        locationClient.setLocOption(option);
    }

    private void initListener() {
        img_search.setOnClickListener(this);
        lin_gas_station.setOnClickListener(this);
        lin_fix_station.setOnClickListener(this);
        lin_park.setOnClickListener(this);
        lin_hotel.setOnClickListener(this);
        lin_restuarant.setOnClickListener(this);
        lin_bank.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the input hides the list and sends nothing. Non-empty text shows the
                // list at once, still holding the previous results until a new reply refills it.
                if (s.length() == 0) {
                    lv_preSearch.setVisibility(View.GONE);
                } else {
                    lv_preSearch.setVisibility(View.VISIBLE);
                    if (cityname != null) {
                        mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).
                                keyword(s.toString()).city(cityname));
                    }
                }
            }
        });
        lv_preSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setText fires afterTextChanged, which makes the list visible again and may
                // request fresh suggestions for the chosen text. Hiding the list after
                // performClick is what leaves it hidden. performClick runs the im_search branch of
                // onClick, so the chosen suggestion becomes the keyWords extra.
                editText.setText(preSearchRsult.get(position));
                img_search.performClick();
                lv_preSearch.setVisibility(View.GONE);
            }
        });
    }

    private void initHeaderView(View view) {
        TextView title = (TextView) ((RelativeLayout) view.findViewById(R.id.rlyt_service_header)).findViewById(R.id.tv_know_title);
        title.setText(getResources().getText(R.string.service));
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Every branch opens SearchResultActivity with only the "keyWords" extra. The category
        // rows send a fixed keyword. The search icon sends the typed text as it is, which may be
        // empty.
        switch (v.getId()) {
            case R.id.im_search:
                intent = new Intent(getActivity(), SearchResultActivity.class);
                intent.putExtra("keyWords", editText.getText().toString());
                startActivity(intent);
                break;
            case R.id.lin_gas_station:
                intent = new Intent(getActivity(), SearchResultActivity.class);
                intent.putExtra("keyWords", "加油站");
                startActivity(intent);
                break;
            case R.id.lin_fix_station:
                intent = new Intent(getActivity(), SearchResultActivity.class);
                intent.putExtra("keyWords", "修理厂");
                startActivity(intent);
                break;
            case R.id.lin_park:
                intent = new Intent(getActivity(), SearchResultActivity.class);
                intent.putExtra("keyWords", "停车场");
                startActivity(intent);
                break;
            case R.id.lin_hotel:
                intent = new Intent(getActivity(), SearchResultActivity.class);
                intent.putExtra("keyWords", "旅店");
                startActivity(intent);
                break;
            case R.id.lin_restuarant:
                intent = new Intent(getActivity(), SearchResultActivity.class);
                intent.putExtra("keyWords", "饭馆");
                startActivity(intent);
                break;
            case R.id.lin_bank:
                intent = new Intent(getActivity(), SearchResultActivity.class);
                intent.putExtra("keyWords", "银行");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Public so it can be registered in onCreateView. A null fix is ignored, and a fix without a
     * city sets cityname to whatever getCity returns.
     */
    public BDLocationListener myListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null) {
                cityname = bdLocation.getCity();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the setup in onCreateView, which builds a new location client and suggestion
        // search each time the view is created.
        locationClient.stop();
        mSuggestionSearch.destroy();
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        // A null reply or a null suggestion list returns early and leaves the earlier suggestions
        // on screen.
        if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
            return;
        }
        // Old entries are cleared first so replies do not pile up. For example, a reply with three
        // suggestions leaves exactly their three key strings, in reply order.
        preSearchRsult.clear();
        for (int i = 0; i < suggestionResult.getAllSuggestions().size(); i++) {
            preSearchRsult.add(suggestionResult.getAllSuggestions().get(i).key);
        }
        preSearchAdapter.notifyDataSetChanged();
    }
}
