/*
 * Shows the signed-in user's vehicles as a paged pull-to-refresh list loaded from the server. init
 * sets up the click handlers, builds the list with its "add vehicle" footer, and then requests
 * page 1. getMyCars appends each successful page to the shared data list that the adapter renders.
 * Pulling down resets to page 1 and clears the list; pulling up advances the page, and the
 * response's next flag decides whether pull-up stays enabled. A rejected token signs out of the
 * chat client and opens the login screen.
 */
package com.norsator.phone.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsator.phone.App;
import com.norsator.phone.adapter.MyCarAdapter;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.MyCars;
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

@ContentView(R.layout.activity_my_cars)
public class MyCarsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {


    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.tv_release_car)
    private TextView tv_release_car;
    private MyCarAdapter adapter;
    /**
     * The adapter holds this same list, so it is changed in place with addAll or clear and then
     * followed by notifyDataSetChanged.
     */
    private List<MyCars.DataBean.DataListBean> data=new ArrayList<>();
    @ViewInject(R.id.rel_fail)
    private RelativeLayout rel_fail;
    @ViewInject(R.id.img_fail)
    private ImageView img_fail;
    @ViewInject(R.id.tv_fail)
    private TextView tv_fail;
    private PullToRefreshListView lv;
    /**
     * One-based page number sent with each request; the two pull handlers reset or advance it.
     */
    private int page=1;
    private ListView listView;

    @Override
    public void init() {
        App.getInstance().addActivity(this);
        initListener();
        initView();
        // Must follow initView, because the request callbacks use lv and adapter, which initView
        // creates.
        getMyCars();
    }


    private void initListener() {
        //传入已有车辆的id和运输类型
        tv_release_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCarsActivity.this, CanTakeActivity.class);
                // These are parallel lists: index i in ids and types describes the same loaded
                // truck. Only vehicles already fetched into data are passed on.
                ArrayList<String> ids=new ArrayList<>();
                ArrayList<String> types=new ArrayList<>();
                for (int i=0;i<data.size();i++){
                    ids.add(""+data.get(i).getTruckId());
                    types.add(data.get(i).getTransportType());
                }
                intent.putStringArrayListExtra("ids",ids);
                intent.putStringArrayListExtra("types",types);
                startActivity(intent);
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the failure text requests the current page again, leaving page and data
        // unchanged.
        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyCars();
            }
        });
    }

    private void initView() {
        adapter = new MyCarAdapter(this,data);
        lv = (PullToRefreshListView) findViewById(R.id.lv_my_cars);
        listView = lv.getRefreshableView();
        View view = LayoutInflater.from(this).inflate(R.layout.layout_add_car, null);
        RelativeLayout rel_add_car = (RelativeLayout) view.findViewById(R.id.rel_add_car);
        rel_add_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCarsActivity.this, CertificationActivity2.class);
                intent.putExtra("add", true);
                startActivity(intent);
            }
        });
        // The footer is added before setAdapter because older ListView versions accept footers
        // only before an adapter is set. It then stays below all vehicle rows.
        listView.addFooterView(view);
        lv.setAdapter(adapter);
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(this);

    }

    private void getMyCars() {
        DialogUtils.showDialog(this,rel_fail);
        RequestParams params = new RequestParams(UrlConstance.MYCARS);
        //设置请求过期时间
        params.setConnectTimeout(60000);
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        String token = sp.getString("token", "");
        params.addBodyParameter("token",token);
        params.addBodyParameter("v","1.0");
        params.addBodyParameter("page",""+page);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyCars bean = JSON.parseObject(result, MyCars.class);
                if(bean.getCode().equals("SUCCESS")){
                    // Appends rather than replaces, so consecutive pages build up; a pull-down has
                    // already emptied data.
                    data.addAll(bean.getData().getDataList());
                    adapter.notifyDataSetChanged();
                    //判断是否加载下一页
                    if(bean.getData().getNext().equals("0")) {
                        // A next value of "0" turns off pull-up so no further page is requested;
                        // any other value keeps both directions enabled.
                        lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    else {
                        lv.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    rel_fail.setVisibility(View.GONE);
                    lv.onRefreshComplete();
                }
                else if(bean.getCode().equals("FAIL_AUTH")){
                    //环信退出
                    EMClient.getInstance().logout(false);
                    Intent intent=new Intent(MyCarsActivity.this,LoginActivity.class);
                    intent.putExtra("relogin",true);
                    startActivity(intent);
                }else {
                    // Any other code shows the retry panel with a busy message and keeps the rows
                    // already loaded.
                    rel_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("网络繁忙，请点击重试");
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
                // onFinished runs after success, error or cancel, so the pull spinner stops even
                // on paths where onSuccess does not call onRefreshComplete.
                lv.onRefreshComplete();
            }
        });

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Empties the list and notifies the adapter right away, so old rows vanish before page 1
        // arrives.
        page=1;
        data.clear();
        adapter.notifyDataSetChanged();
        getMyCars();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is advanced before the request, so getMyCars fetches the next page and appends
        // it.
        page++;
        getMyCars();
    }
}
