/*
 * Shows a paged list of past orders. Pages load from the server on start, on pull-down (which
 * resets to page one) and on pull-up (which asks for the next page). init wires the back and retry
 * taps, builds the adapter over the shared data list with the stored user type, then sends the
 * first request. Every refresh path changes page and data before calling getHistoryOrder. On
 * success the returned rows are appended and the reply decides whether pull-up stays enabled,
 * while a FAIL_AUTH reply logs the chat client out and opens the login screen.
 */
package com.norsator.phone.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsator.phone.App;
import com.norsator.phone.adapter.HistoryOrderAdapter;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.HistoryOrder;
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
 * 历史订单
 */

@ContentView(R.layout.activity_history_order)
public class HistoryOrderActivity extends BaseActivity implements HistoryOrderAdapter.HistoryOrderCallBack ,PullToRefreshBase.OnRefreshListener2{
    @ViewInject(R.id.rel_fail)
    private RelativeLayout rel_fail;
    @ViewInject(R.id.tv_fail)
    private TextView tv_fail;
    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.img_fail)
    private ImageView img_fail;

    private PullToRefreshListView lv;
    private HistoryOrderAdapter adapter;
    private List<HistoryOrder.DataBean.DataListBean> data = new ArrayList<>();

    private String userType = "";
    private int page = 1;

    @Override
    public void init() {
        App.getInstance().addActivity(this);
        // initView must run before initData, because the response callback uses adapter and lv,
        // and only initView sets them.
        initListener();
        initView();
        initData();
    }

    private void initData() {
        getHistoryOrder();
    }

    private void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Retrying sends the request again with the current page value and does not clear data.
        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHistoryOrder();
            }
        });
    }

    private void initView() {
        SharedPreferences sp = getSharedPreferences("user", Activity.MODE_PRIVATE);
        // A missing user_type defaults to "0". The adapter gets this value along with the failure
        // views.
        userType = sp.getString("user_type", "0");
        adapter = new HistoryOrderAdapter(this, data, userType, rel_fail, tv_fail);
        adapter.setCallback(this);
        lv = (PullToRefreshListView) findViewById(R.id.lv_history_order);
        lv.setAdapter(adapter);
        // 添加下拉上拉
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(this);
    }


    private void getHistoryOrder() {
        DialogUtils.showDialog(this, rel_fail);
        RequestParams params = new RequestParams(UrlConstance.HISTORY_ORDER);
        // 60,000 ms connection timeout.
        params.setConnectTimeout(1000 * 60);
        params.addBodyParameter("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");
        params.addBodyParameter("page", page + "");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HistoryOrder bean = JSON.parseObject(result, HistoryOrder.class);
                if (bean.getCode().equals("SUCCESS")) {
                    // A count of 0 leaves data and the pull mode unchanged, and onFinished still
                    // ends the refresh.
                    if (bean.getData().getCount() != 0) {
                        // Results are appended, not replaced; callers clear data (and tell the
                        // adapter) first when they want page one alone.
                        data.addAll(bean.getData().getDataList());
                        adapter.notifyDataSetChanged();
                        // A next value of "0" leaves only pull-down, so no further page can be
                        // requested, and any other value keeps pull-up. For example, if page 2
                        // returns next "0", paging stops until a pull-down sets page back to 1.
                        if (bean.getData().getNext().equals("0")) {
                            lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else
                            lv.setMode(PullToRefreshBase.Mode.BOTH);

                        lv.onRefreshComplete();
                    }
                    rel_fail.setVisibility(View.GONE);
                } else if (bean.getCode().equals("FAIL_AUTH")) {
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(HistoryOrderActivity.this, LoginActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                } else {
                    rel_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("系统繁忙，请点击重试");
                }
                DialogUtils.dismissDialog();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // tv_fail keeps whatever text it already had, because only the non-success reply
                // branch sets the busy message.
                rel_fail.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the pull indicator is released even when
                // onSuccess skipped its own call.
                lv.onRefreshComplete();
            }
        });
    }

    @Override
    public void refresh() {
        // The adapter was given this callback, and it resets in the same way as a pull-down.
        page = 1;
        data.clear();
        adapter.notifyDataSetChanged();
        initData();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        page = 1;
        data.clear();
        // The list is told at once, not only when a page arrives: none may come.
        adapter.notifyDataSetChanged();
        initData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up asks for the next page, for example going from 1 to 2, and the new rows are
        // appended after those already shown.
        page++;
        initData();
    }
}
