/*
 * Searches a server for goods, routes or consultations by keyword and shows the results, page by
 * page, in a pull-to-refresh list. Without intent extras it runs a location-based search. A Baidu
 * location client starts at launch, myListener keeps the first fix in mLocation, and the search
 * waits until that fix exists. The stored user_type then picks goods ("1") or routes. With extras
 * whose searchType is "consults", it searches consultations without location. Pull-down, pull-up
 * and the retry text set page, freshType and keepPage and then perform the img_search click, and
 * the response callbacks read those fields to replace or extend the list.
 */
package com.norsator.phone.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsator.phone.App;
import com.norsator.phone.adapter.CargoAdapter;
import com.norsator.phone.adapter.KnowListAdapter;
import com.norsator.phone.adapter.RoutesAdapter;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.Consult;
import com.norsator.phone.beans.NearByGoods;
import com.norsator.phone.beans.NearByRoutes;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.utils.DialogUtils;
import com.hyphenate.chat.EMClient;
import com.morphodata.norsator.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Fields marked ViewInject are filled by xUtils from the layout named in ContentView, and
 * OnRefreshListener2 routes the list's pull gestures to onPullDownToRefresh and onPullUpToRefresh.
 */
@ContentView(R.layout.activity_commen_search)
public class CommenSearchActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2{

    @ViewInject(R.id.img_search)
    private ImageView img_search;
    /**
     * Its mode is switched after each successful page, so pull-up is offered only when the server
     * reports a further page.
     */
    @ViewInject(R.id.lv_search_result)
    private PullToRefreshListView listView;
    @ViewInject(R.id.et_search)
    private EditText et_search;
    @ViewInject(R.id.img_fail)
    private ImageView img_fail;
    @ViewInject(R.id.tv_fail)
    private TextView tv_fail;
    /**
     * Failure panel shown on an error or an unexpected response code; tapping tv_fail inside it
     * repeats the last request.
     */
    @ViewInject(R.id.rel_fail)
    private RelativeLayout rel_fail;
    @ViewInject(R.id.img_back)
    private ImageView img_back;

    /**
     * Page number sent with each request, starting at 1. A fresh search or pull-down resets it to
     * 1, and pull-up increments it.
     */
    private int page = 1;
    /**
     * Read from the user preferences in init. "1" selects the goods search and goods ids for the
     * detail screen, and any other value selects routes.
     */
    private String userType = "0";
    /**
     * 1 means the next successful response replaces the list, and 2 means it is appended. Only
     * pull-up sets 2.
     */
    private int freshType = 1;
    /** Set by a pull-up or the retry text: the search keeps page and freshType. A search from the button starts at page 1. */
    private boolean keepPage;
    /**
     * The activity owns these lists, and every adapter built on a search shares them. The
     * callbacks clear or extend them in place and then notify the adapter.
     */
    private List<NearByRoutes.DataBean.DataListBean>routes= new ArrayList<NearByRoutes.DataBean.DataListBean>();
    private List<NearByGoods.DataBean.DataListBean>goods= new ArrayList<NearByGoods.DataBean.DataListBean>();
    private List<Consult.DataBean.DataListBean>consult= new ArrayList<Consult.DataBean.DataListBean>();
    private CargoAdapter cargoAdapter;
    private RoutesAdapter routesAdapter;
    private KnowListAdapter consultAdapter;
    private LocationClient locationClient;
    /**
     * Stays null until the first fix arrives. The routes and goods searches read its coordinates
     * and are started only once it is set.
     */
    private BDLocation mLocation= null;
    /**
     * Keeps the first non-null fix and stops the client. With a one-second scan span, the client
     * polls until a fix arrives, and that one position is then used for the whole screen.
     */
    public BDLocationListener myListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                mLocation = location;
                locationClient.stop();
            }
        }
    };

    /**
     * Must run after locationClient is created in initView and before start, because the options
     * are applied with setLocOption.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        int span = 1000;
        option.setScanSpan(span);//设置发起定位请求的间隔（ms）
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);//GPS有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//设置stop的时候是否杀死定位服务进程
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果
        locationClient.setLocOption(option);
    }

    /**
     * Registers the activity with the App and allows only pull-down until a result page permits
     * more. It then loads the user type from preferences, wires the listeners and starts location.
     */
    @Override
    public void init() {
        App.getInstance().addActivity(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        userType = sharedPreferences.getString("user_type", "0");
        // No extras means location search mode, so the hint asks for a destination.
        if (getIntent().getExtras()==null){
            et_search.setHint("请输入目的地（例如杭州）");
        }
        initListener();
        initView();
    }

    /**
     * The location client is started in both modes, but only the goods and routes searches read
     * mLocation.
     */
    private void initView() {
        // -----------定位选择相关代码-----------------
        // 定位初始化
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(myListener);
        initLocation();
        locationClient.start();


        // Row clicks open details only for goods and routes; consultation rows use the adapter's
        // reply callback instead.
        if (getIntent().getExtras()==null){
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(CommenSearchActivity.this,LookingDetailActivity.class);
                    if (userType.equals("1")){
                        // The data index is taken as position - 1, so the first result row is
                        // expected at position 1 and reads index 0.
                        intent.putExtra("id",goods.get(position-1).getCargoId());
                    }else {
                        intent.putExtra("id",routes.get(position-1).getRouteId());
                    }
                    startActivity(intent);
                }
            });
        }
    }
    /**
     * Requests one page of consultations for the typed keyword and stored token, with a 60-second
     * connect timeout. The callback fills consult and notifies consultAdapter, which the click
     * handler assigns right after calling this.
     */
    private void searchConsults() {
        DialogUtils.showDialog(this,rel_fail);
        RequestParams requestParams = new RequestParams(UrlConstance.CONSULTS_SEARCH);
        requestParams.setConnectTimeout(60000);
        requestParams.addBodyParameter("keyword",et_search.getText().toString());
        requestParams.addBodyParameter("page",page+"");
        requestParams.addBodyParameter("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
        requestParams.addBodyParameter("v","1.0");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Consult consults = JSON.parseObject(result,Consult.class);
                if (consults.getCode().equals("SUCCESS")){
                    // With freshType 2 the earlier rows stay, so page 2's rows follow page 1's.
                    if (freshType==1){
                        consult.clear();
                    }
                    consult.addAll(consults.getData().getDataList());
                    consultAdapter.notifyDataSetChanged();
                    rel_fail.setVisibility(View.GONE);
                    // A next value of "0" means there is no further page, so only pull-down stays
                    // available. Any other value also enables pull-up, which requests page + 1.
                    if (consults.getData().getNext().equals("0")){
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    listView.onRefreshComplete();
                }else if (consults.getCode().equals("FAIL_AUTH")){
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(CommenSearchActivity.this,LoginActivity.class);
                    intent.putExtra("relogin",true);
                    startActivity(intent);
                }else {
                    // Any other code shows the failure panel. Tapping its text resends the same
                    // page with the same freshType.
                    tv_fail.setText("服务器出错，请点击重试");
                    rel_fail.setVisibility(View.VISIBLE);
                }
                DialogUtils.dismissDialog();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The list is left unchanged and the panel is shown. The refresh indicator is
                // released in onFinished.
                rel_fail.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                listView.onRefreshComplete();
            }
        });
    }
    /**
     * All searches go through img_search; the retry text and both pull handlers set the paging
     * fields first and then perform its click.
     */
    private void initListener() {
        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // keepPage makes the click reuse the current page and freshType, so a failed page
                // 2 is requested again and appended.
                keepPage = true;
                img_search.performClick();
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A direct button tap starts over at page 1 with the list replaced. For example,
                // after a pull-up, page is 2, freshType is 2 and keepPage is true, so this block
                // is skipped and page 2 is requested. keepPage is then cleared, so the next tap
                // starts over.
                if (!keepPage) {
                    page = 1;
                    freshType = 1;
                }
                keepPage = false;
                // In this branch only a searchType of "consults" leads to a request.
                if (getIntent().getExtras()!=null){
                    if (getIntent().getStringExtra("searchType").equals("consults")){
                        // An empty keyword is rejected with a toast, and the pull indicator is
                        // released here because no request will end it.
                        if (et_search.getText().toString().equals("")){
                            Toast.makeText(CommenSearchActivity.this,"输入不能为空",Toast.LENGTH_SHORT).show();
                            listView.onRefreshComplete();
                        }else {
                            searchConsults();
                        }
                        // A new adapter over the same consult list is set on every click. The
                        // callbacks notify whichever adapter this field holds when they run.
                        consultAdapter = new KnowListAdapter(CommenSearchActivity.this,consult,true);
                        listView.setAdapter(consultAdapter);
                        consultAdapter.setCallback(new KnowListAdapter.KnowListCallback() {
                            @Override
                            public void onReply(int position) {
                                Intent intent = new Intent(CommenSearchActivity.this,ReplyActivity.class);
                                // Here position is used directly as the index into consult, unlike
                                // the row click in location mode.
                                intent.putExtra("id",consult.get(position).getId());
                                startActivity(intent);
                            }
                        });
                    }

                }else {
                    // Both location searches send mLocation's coordinates, so until the first fix
                    // arrives a tap only shows a toast and ends the pull.
                    if (mLocation!= null){
                        if (userType.equals("1")){
                            if (et_search.getText().toString().equals("")){
                                Toast.makeText(CommenSearchActivity.this,"输入不能为空",Toast.LENGTH_SHORT).show();
                                listView.onRefreshComplete();
                            }else {
                                searchGoods();
                            }
                            // The adapter is rebuilt even when the input is empty, over the goods
                            // list, which still holds its earlier rows.
                            cargoAdapter = new CargoAdapter(CommenSearchActivity.this,goods);
                            listView.setAdapter(cargoAdapter);
                        }else {
                            if (et_search.getText().toString().equals("")){
                                Toast.makeText(CommenSearchActivity.this,"输入不能为空",Toast.LENGTH_SHORT).show();
                                listView.onRefreshComplete();
                            }else {
                                searchRoutes();
                            }
                            routesAdapter = new RoutesAdapter(CommenSearchActivity.this,routes);
                            listView.setAdapter(routesAdapter);
                        }
                    }else {
                        Toast.makeText(CommenSearchActivity.this,"正在定位中，请等待",Toast.LENGTH_SHORT).show();
                        listView.onRefreshComplete();
                    }
                }
            }
        });
    }
    /**
     * Follows the same flow as searchConsults but adds longitude and latitude from mLocation,
     * which the caller has checked is non-null. Results go into routes through routesAdapter.
     */
    private void searchRoutes() {
        DialogUtils.showDialog(this,rel_fail);
        RequestParams requestParams = new RequestParams(UrlConstance.ROUTES_SEARCH);
        requestParams.setConnectTimeout(60000);
        requestParams.addBodyParameter("keyword",et_search.getText().toString());
        requestParams.addBodyParameter("page",page+"");
        requestParams.addBodyParameter("longitude",mLocation.getLongitude()+"");
        requestParams.addBodyParameter("latitude",mLocation.getLatitude()+"");
        requestParams.addBodyParameter("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
        requestParams.addBodyParameter("v","1.0");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NearByRoutes routesResponse = JSON.parseObject(result,NearByRoutes.class);
                if (routesResponse.getCode().equals("SUCCESS")){
                    if (freshType==1){
                        routes.clear();
                    }
                    routes.addAll(routesResponse.getData().getDataList());
                    routesAdapter.notifyDataSetChanged();
                    rel_fail.setVisibility(View.GONE);
                    if (routesResponse.getData().getNext().equals("0")){
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    listView.onRefreshComplete();
                    rel_fail.setVisibility(View.GONE);
                }else if (routesResponse.getCode().equals("FAIL_AUTH")){
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(CommenSearchActivity.this,LoginActivity.class);
                    intent.putExtra("relogin",true);
                    startActivity(intent);
                }else {
                    rel_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("系统繁忙，请点击重试");
                }
                DialogUtils.dismissDialog();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                rel_fail.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                listView.onRefreshComplete();
            }
        });
    }
    /**
     * Goods counterpart of searchRoutes: it queries the cargo search URL with the same parameters
     * and fills goods through cargoAdapter.
     */
    private void searchGoods() {
        DialogUtils.showDialog(this,rel_fail);
        RequestParams requestParams = new RequestParams(UrlConstance.CARGO_SEARCH);
        requestParams.setConnectTimeout(60000);
        requestParams.addBodyParameter("keyword",et_search.getText().toString());
        requestParams.addBodyParameter("page",page+"");
        requestParams.addBodyParameter("longitude",mLocation.getLongitude()+"");
        requestParams.addBodyParameter("latitude",mLocation.getLatitude()+"");
        requestParams.addBodyParameter("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
        requestParams.addBodyParameter("v","1.0");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NearByGoods goods_data = JSON.parseObject(result,NearByGoods.class);
                if (goods_data.getCode().equals("SUCCESS")){
                    if (freshType==1){
                        goods.clear();
                    }
                    goods.addAll(goods_data.getData().getDataList());
                    cargoAdapter.notifyDataSetChanged();
                    rel_fail.setVisibility(View.GONE);
                    if (goods_data.getData().getNext().equals("0")){
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    listView.onRefreshComplete();
                    rel_fail.setVisibility(View.GONE);
                }else if (goods_data.getCode().equals("FAIL_AUTH")){
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(CommenSearchActivity.this,LoginActivity.class);
                    intent.putExtra("relogin",true);
                    startActivity(intent);
                }else {
                    rel_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("系统繁忙，请点击重试");
                }
                DialogUtils.dismissDialog();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                rel_fail.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                // The refresh indicator is released after errors too, as in the other two searches.
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // myListener stops the client only on a fix, so a screen closed before one stops it here.
        locationClient.stop();
        super.onDestroy();
    }

    /**
     * Clearing all three lists empties the view at once. The click then sees keepPage as false and
     * resets page and freshType again, so a pull-down becomes a fresh page-1 search.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        page=1;
        freshType=1;
        goods.clear();
        routes.clear();
        consult.clear();
        img_search.performClick();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up is offered only after a response whose next is not "0". It moves to the
        // following page, and keepPage stops the click from resetting it. For example, page 1
        // becomes 2 with freshType 2, so the new rows are appended.
        page++;
        freshType=2;
        keepPage = true;
        img_search.performClick();
    }

}
