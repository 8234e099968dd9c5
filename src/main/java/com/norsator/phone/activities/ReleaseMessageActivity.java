/*
 * Shows a paged, pull-to-refresh list of the user's published entries: goods entries when the
 * stored user_type is "0", car entries when it is "1". init reads the type, wires the listeners,
 * builds both adapters over the two shared lists, then fetches the first page. Pull-down resets to
 * page 1 and clears the lists; pull-up moves to the next page. Each successful response appends
 * its dataList and sets the pull modes from the server's next flag. A FAIL_AUTH code logs out of
 * the chat client and opens LoginActivity; other failures show the retry panel.
 */
package com.norsator.phone.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsator.phone.App;
import com.norsator.phone.adapter.ReleaseMessageAdapter1;
import com.norsator.phone.adapter.ReleaseMessageAdapter2;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.ReleaseCarMessage;
import com.norsator.phone.beans.ReleaseGoodsMessage;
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

@ContentView(R.layout.activity_release_message)
public class ReleaseMessageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    @ViewInject(R.id.lv_release_message)
    private PullToRefreshListView lv;
    /**
     * Both adapters keep references to these lists, so the lists are changed in place and never
     * reassigned. Only the list that matches userType is ever filled.
     */
    private List<ReleaseCarMessage.DataBean.DataListBean> cars = new ArrayList<>();
    private List<ReleaseGoodsMessage.DataBean.DataListBean> goods = new ArrayList<>();
    private ReleaseMessageAdapter2 goodsAdapter;
    private ReleaseMessageAdapter1 carAdapter;
    @ViewInject(R.id.rel_fail)
    private RelativeLayout rel_fail;
    @ViewInject(R.id.tv_fail)
    private TextView tv_fail;
    @ViewInject(R.id.img_fail)
    private ImageView img_fail;
    @ViewInject(R.id.tv_release_goods)
    private TextView tv_release_goods;
    @ViewInject(R.id.img_back)
    ImageView img_back;

    /**
     * Empty until init reads it. A missing preference gives "-1", which requests nothing but still
     * attaches the car adapter.
     */
    private String userType = "";
    /**
     * One-based page number, sent to the server as a string. Pull-down resets it to 1 and pull-up
     * increments it.
     */
    private int page = 1;

    @Override
    public void init() {
        App.getInstance().addActivity(this);
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        userType = preferences.getString("user_type", "-1");
        // initView must run before initData, because the request callbacks call
        // notifyDataSetChanged on adapters that initView creates.
        initListener();
        initView();
        initData();
    }

    private void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_release_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
                // A certif of "Y" opens ReleaseGoods2Activity and "N" opens
                // IdentifyDetailsActivity. Any other value, including a missing one read as "",
                // shows a toast asking the user to wait for review approval.
                if (preferences.getString("certif", "").equals("Y")) {
                    Intent intent = new Intent(ReleaseMessageActivity.this, ReleaseGoods2Activity.class);
                    startActivity(intent);
                } else if (preferences.getString("certif", "").equals("N")) {
                    Intent intent = new Intent(ReleaseMessageActivity.this, IdentifyDetailsActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(ReleaseMessageActivity.this, "请等待审核通过", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries at the current page, and the results are appended to whatever the list
                // already holds.
                initData();
            }
        });
    }

    private void initData() {
        // Only "0" and "1" start a request. Any other type leaves the list empty.
        if (userType.equals("0")) {
            getGoodsMessage();
        } else if (userType.equals("1")) {
            getCarMessage();
            // Type "1" users do not get the release-goods entry.
            tv_release_goods.setVisibility(View.GONE);
        }
    }

    //车源信息
    private void getCarMessage() {
        DialogUtils.showDialog(this, rel_fail);
        RequestParams params = new RequestParams(UrlConstance.RELEASE_CAR_MESSAGE);
        // Connect timeout of 60 seconds (1000 × 60 ms).
        params.setConnectTimeout(1000 * 60);
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        params.addBodyParameter("token", preferences.getString("token", ""));
        params.addBodyParameter("v", "1.0");
        params.addBodyParameter("page", page + "");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ReleaseCarMessage bean = JSON.parseObject(result, ReleaseCarMessage.class);
                if (bean.getCode().equals("SUCCESS")) {
                    cars.addAll(bean.getData().getDataList());
                    carAdapter.notifyDataSetChanged();
                    // A next of "0" means there is no further page, so only pull-down stays
                    // enabled. For example, if page 3 returns next "0", pull-up is switched off
                    // until a later response re-enables it with BOTH.
                    if (bean.getData().getNext().equals("0")) {
                        lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        lv.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    rel_fail.setVisibility(View.GONE);
                    lv.onRefreshComplete();
                } else if (bean.getCode().equals("FAIL_AUTH")) {
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(ReleaseMessageActivity.this, LoginActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                } else {
                    rel_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("系统繁忙，请点击重试");
                }
                // Closes the dialog after any of the three branches above.
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The retry text is not changed here, so it keeps whatever it last showed.
                rel_fail.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the refresh spinner also stops when the request
                // fails.
                lv.onRefreshComplete();
            }
        });
    }

    //货源信息
    private void getGoodsMessage() {
        // Same flow as getCarMessage, but it uses the goods endpoint, the goods bean, the goods
        // list and the goods adapter.
        DialogUtils.showDialog(this, rel_fail);
        RequestParams params = new RequestParams(UrlConstance.RELEASE_GOODS_MESSAGE);
        params.setConnectTimeout(1000 * 60);
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        params.addBodyParameter("token", preferences.getString("token", ""));
        params.addBodyParameter("v", "1.0");
        params.addBodyParameter("page", page + "");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ReleaseGoodsMessage bean = JSON.parseObject(result, ReleaseGoodsMessage.class);
                if (bean.getCode().equals("SUCCESS")) {
                    goods.addAll(bean.getData().getDataList());
                    goodsAdapter.notifyDataSetChanged();
                    if (bean.getData().getNext().equals("0")) {
                        lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        lv.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    rel_fail.setVisibility(View.GONE);
                    lv.onRefreshComplete();
                } else if (bean.getCode().equals("FAIL_AUTH")) {
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(ReleaseMessageActivity.this, LoginActivity.class);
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
                rel_fail.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                lv.onRefreshComplete();
            }
        });
    }

    private void initView() {
        // Starts with both pull directions enabled; the first response narrows this from its next
        // flag.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(this);
        carAdapter = new ReleaseMessageAdapter1(this, cars);
        goodsAdapter = new ReleaseMessageAdapter2(this, goods);
        // Every type other than "0", including "-1", gets the car adapter.
        if (userType.equals("0")) {
            lv.setAdapter(goodsAdapter);
        } else {
            lv.setAdapter(carAdapter);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Both lists are cleared and both adapters notified before reloading, so old rows
        // disappear at once instead of mixing with page 1.
        page = 1;
        cars.clear();
        goods.clear();
        carAdapter.notifyDataSetChanged();
        goodsAdapter.notifyDataSetChanged();
        initData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Increments before the request, so the request asks for the next page.
        page++;
        initData();
    }
}
