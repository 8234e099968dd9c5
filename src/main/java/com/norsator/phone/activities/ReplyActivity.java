/*
 * Shows one consultation with its answers and lets the user post an answer. init sets the
 * soft-input mode, builds the header, wires the listeners, then initView creates two adapters
 * before initData loads the detail for the intent's "id" extra. A successful load turns the detail
 * into a Consult list item so KnowListAdapter can show it as a one-row header, and replaces the
 * answer list. reply() posts the typed text and, on SUCCESS, clears the input and reloads. The
 * replying flag makes the shared retry text repeat whichever request ran last.
 */
package com.norsator.phone.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norsator.phone.App;
import com.norsator.phone.adapter.KnowListAdapter;
import com.norsator.phone.adapter.ReplyListAdapter;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.Consult;
import com.norsator.phone.beans.ConsultsDetail;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.utils.Constant;
import com.norsator.phone.utils.DialogUtils;
import com.norsator.phone.utils.Image;
import com.hyphenate.chat.EMClient;
import com.morphodata.norsator.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_reply)
public class ReplyActivity extends BaseActivity {

    public String[][] images = Constant.imageArray;
    private ReplyListAdapter mAdapter;
    private KnowListAdapter mHeaderAdapter;
    private List<List<Image>> imagesList;
    private List<ConsultsDetail.DataBean> totaldata = new ArrayList<ConsultsDetail.DataBean>(); //数据集
    /**
     * Holds the header row. initData clears it before adding, so after each successful load it
     * holds exactly one item.
     */
    private List<Consult.DataBean.DataListBean> consults = new ArrayList<Consult.DataBean.DataListBean>();
    /**
     * The answers under the consultation. Each successful load replaces its contents in place, so
     * mAdapter keeps seeing the same list.
     */
    public List<ConsultsDetail.DataBean.AnswerListBean> listData = new ArrayList<ConsultsDetail.DataBean.AnswerListBean>();

    @ViewInject(R.id.lin_reply)
    private LinearLayout lin_reply;
    @ViewInject(R.id.et_reply)
    private EditText et_reply;
    @ViewInject(R.id.btn_reply)
    private Button btn_reply;
    @ViewInject(R.id.rel_fail)
    private RelativeLayout rel_fail;
    @ViewInject(R.id.tv_fail)
    private TextView tv_fail;
    @ViewInject(R.id.img_fail)
    private ImageView img_fail;
    /**
     * Whether the last request was a reply, so the retry text sends it again rather than reloading.
     */
    private boolean replying = false;

    @Override
    public void init() {
        App.getInstance().addActivity(this);
        //初始化软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initHeaderView(); //头部返回按钮
        initListener();
        initView();
    }

    private void initListener() {
        btn_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply();
            }
        });
        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replying) {
                    reply();
                } else {
                    initData();
                }
            }
        });
    }

    private void initHeaderView() {
        RelativeLayout headerView = (RelativeLayout) findViewById(R.id.rlyt_reply_header);
        //头部提示文字
        TextView title = (TextView) headerView.findViewById(R.id.tv_know_title);
        title.setText(getResources().getText(R.string.reply_title));
        //返回按钮
        ImageView back = (ImageView) headerView.findViewById(R.id.iv_left);
        back.setImageResource(R.mipmap.back_icon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        ListView mListHeader = (ListView) findViewById(R.id.reply_header);
        mHeaderAdapter = new KnowListAdapter(this, consults, false);
        mListHeader.setAdapter(mHeaderAdapter);
        //设置列表的adapter
        ListView mListView = (ListView) findViewById(R.id.lv_reply);
        mAdapter = new ReplyListAdapter(this, listData);
        mListView.setAdapter(mAdapter);

        // Called last, after both adapters exist, because the load callback notifies them.
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // The id is appended to the details URL; for example, id 42 makes the path end in "42". A
        // missing extra gives 0.
        int id = intent.getIntExtra("id", 0);
        // Cleared so that a retry after a failed load reloads the detail instead of resending a
        // reply.
        replying = false;
        DialogUtils.showDialog(this, rel_fail);

        //查询参数
        RequestParams requestParams = new RequestParams(UrlConstance.CONSULTS_DETAILS + id);
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        requestParams.addBodyParameter("token", preferences.getString("token", ""));
        requestParams.addBodyParameter("v", "1.0");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                ConsultsDetail bean = JSON.parseObject(s, ConsultsDetail.class);
                if (bean.getCode().equals("SUCCESS")) {
                    DialogUtils.dismissDialog();
                    // The detail's fields are copied into a Consult list item because the header
                    // adapter works on that type.
                    Consult.DataBean.DataListBean consult = new Consult.DataBean.DataListBean();
                    consult.setAvatar(bean.getData().getAvatar());
                    consult.setContent(bean.getData().getContent());
                    consult.setCreateDate(bean.getData().getCreateDate());
                    consult.setName(bean.getData().getName());
                    List<Consult.DataBean.DataListBean.PicUrlsBean> pics = new ArrayList<>();
                    // Each picture is copied into a new PicUrlsBean because the two bean types
                    // differ. An empty or missing list gives a header with no pictures.
                    for (int i = 0; bean.getData().getPicUrls() != null && i<bean.getData().getPicUrls().size();i++){
                        Consult.DataBean.DataListBean.PicUrlsBean picUrlsBean = new Consult.DataBean.DataListBean.PicUrlsBean();
                        picUrlsBean.setPic(bean.getData().getPicUrls().get(i).getPic());
                        pics.add(picUrlsBean);
                    }
                    consult.setPicUrls(pics);
                    // Both lists are cleared before filling, so a reload after a reply replaces
                    // the rows instead of duplicating them.
                    consults.clear();
                    listData.clear();
                    consults.add(consult);
                    listData.addAll(bean.getData().getAnswerList());
                    mHeaderAdapter.notifyDataSetChanged();
                    mAdapter.notifyDataSetChanged();
                    rel_fail.setVisibility(View.GONE);
                } else if (bean.getCode().equals("FAIL_AUTH")) {
                    EMClient.getInstance().logout(false);
                    Intent loginIntent = new Intent(ReplyActivity.this, LoginActivity.class);
                    loginIntent.putExtra("relogin", true);
                    startActivity(loginIntent);
                } else {
                    rel_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("系统繁忙，请点击重试");
                }
                // Closes the dialog for every code above.
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // The retry text is left unchanged, and replying is still false, so tapping it
                // reloads.
                rel_fail.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //回答
    private void reply() {
        Intent intent = getIntent();
        int id = intent.getIntExtra("id", 0);
        // Set before sending, so a failure's retry text resends this reply.
        replying = true;
        DialogUtils.showDialog(this, rel_fail);

        //查询参数
        RequestParams requestParams = new RequestParams(UrlConstance.REPLY);
        // Connect timeout of 60 seconds.
        requestParams.setConnectTimeout(1000 * 60);
        requestParams.addBodyParameter("id", id + "");
        // The text is read when the request is built, so a retry sends whatever the box holds at
        // that moment, empty text included.
        requestParams.addBodyParameter("content", et_reply.getText().toString());
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        requestParams.addBodyParameter("token", preferences.getString("token", ""));
        requestParams.addBodyParameter("v", "1.0");
        // The reply is a POST, unlike the detail load, which is a GET.
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The response is parsed as ConsultsDetail only to read its code. The dialog is
                // closed first, so the reload after a success shows its own.
                DialogUtils.dismissDialog();
                ConsultsDetail bean = JSON.parseObject(s, ConsultsDetail.class);
                if (bean.getCode().equals("SUCCESS")) {
                    // Clears the box, then reloads; initData resets replying, so later retries
                    // reload rather than resend.
                    et_reply.setText("");
                    rel_fail.setVisibility(View.GONE);
                    initData();
                } else if (bean.getCode().equals("FAIL_AUTH")) {
                    EMClient.getInstance().logout(false);
                    Intent loginIntent = new Intent(ReplyActivity.this, LoginActivity.class);
                    loginIntent.putExtra("relogin", true);
                    startActivity(loginIntent);
                } else if (bean.getCode().equals("NACK")) {
                    rel_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("服务器出错，请点击重试");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // No text change here, and replying stays true, so tapping the retry text resends
                // the reply.
                rel_fail.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
