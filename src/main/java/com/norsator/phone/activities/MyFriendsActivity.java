/*
 * Shows the signed-in user's friend contacts as a paged pull-to-refresh list. init sets the click
 * handlers, creates the adapter over the shared data list, and then loads page 1 through initData.
 * Every refresh path also goes through initData to reach getMyFriends. Each successful response is
 * appended to data: pull-down resets to page 1 and clears the list first, pull-up advances the
 * page, and the server's next flag decides whether pull-up stays available. A rejected token signs
 * out of the chat client and opens the login screen.
 */
package com.norsator.phone.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsator.phone.App;
import com.norsator.phone.adapter.MyFriendsAdapter;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.MyContacts;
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
 * 我的车友
 */
@ContentView(R.layout.activity_my_friends)
public class MyFriendsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {


    @ViewInject(R.id.img_back)
    private ImageView img_back;
    private MyFriendsAdapter adapter;
    /**
     * The adapter displays this same instance, so it is changed in place and the adapter is then
     * notified.
     */
    private List<MyContacts.DataBean.DataListBean> data=new ArrayList<>();
    /**
     * One-based page index sent as the page parameter.
     */
    private int page=1;
    @ViewInject(R.id.rel_fail)
    private RelativeLayout rel_fail;
    @ViewInject(R.id.img_fail)
    private ImageView img_fail;
    @ViewInject(R.id.tv_fail)
    private TextView tv_fail;
    private PullToRefreshListView lv;

    @Override
    public void init() {
        App.getInstance().addActivity(this);
        initListener();
        initView();
        // initData must come after initView, because the response callbacks use lv and adapter.
        initData();
    }

    private void initData() {

        getMyFriends();

    }

    /**
     * 访问我的车友
     */
    private void getMyFriends() {
        DialogUtils.showDialog(this,rel_fail);
        RequestParams params = new RequestParams(UrlConstance.MYCONTACTS);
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
                MyContacts bean = JSON.parseObject(result, MyContacts.class);
                if(bean.getCode().equals("SUCCESS")){
                    // Pages build up: each success adds its rows after those already loaded.
                    data.addAll(bean.getData().getDataList());
                    //判断是否加载下一页
                    if(bean.getData().getNext().equals("0")){
                        // A next value of "0" turns off pull-up so no further page is requested;
                        // any other value turns both directions back on.
                        lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    else {
                        lv.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    adapter.notifyDataSetChanged();
                    rel_fail.setVisibility(View.GONE);
                    lv.onRefreshComplete();
                }
                else if(bean.getCode().equals("FAIL_AUTH")){
                    //环信退出
                    EMClient.getInstance().logout(false);
                    Intent intent=new Intent(MyFriendsActivity.this,LoginActivity.class);
                    intent.putExtra("relogin",true);
                    // Opens login with relogin set to true; this screen is not finished and stays
                    // underneath.
                    startActivity(intent);
                }else {
                    // Any other code keeps the loaded rows and shows the retry panel; tapping
                    // tv_fail requests the same page again.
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
                // Runs after success, error and cancel alike, so the pull indicator is reset on
                // every outcome.
                lv.onRefreshComplete();
            }
        });
    }

    private void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyFriends();
            }
        });
    }

    private void initView() {
        adapter = new MyFriendsAdapter(this,data);
        lv =(PullToRefreshListView) findViewById(R.id.lv_my_friends);
        lv.setAdapter(adapter);
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets to page 1 and clears the rows before requesting, so the list is rebuilt from the
        // first page.
        page=1;
        data.clear();
        adapter.notifyDataSetChanged();
        initData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advances before requesting, so the next page is fetched and appended.
        page++;
        initData();
    }
}
