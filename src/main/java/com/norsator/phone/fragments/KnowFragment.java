/*
 * Shows the server's consult list page by page in a pull-to-refresh list, with entry points to
 * search, ask and reply screens. Loading starts from onCreateView and restarts on every onResume,
 * and each load goes through initConsults. The fields page, freshType and hasNext are shared state
 * between the refresh callbacks and the response handler. Pull-down and resume reset to page 1 so
 * that the response replaces the list, while pull-up advances the page so that the response is
 * appended. The adapter displays the same listData instance and reports taps back through onReply
 * with a list position.
 */
package com.norsator.phone.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsator.phone.activities.AskActivity;
import com.norsator.phone.activities.CommenSearchActivity;
import com.norsator.phone.activities.LoginActivity;
import com.norsator.phone.activities.ReplyActivity;
import com.norsator.phone.adapter.KnowListAdapter;
import com.norsator.phone.beans.Consult;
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
import org.xutils.x;

public class KnowFragment extends Fragment implements KnowListAdapter.KnowListCallback,PullToRefreshBase.OnRefreshListener2{

    public String[][] images=Constant.imageArray;

    private List<List<Image>> imagesList;
    private PullToRefreshListView listView;

    KnowListAdapter mAdapter ;
    /**
     * The adapter is given this exact list, so it is cleared and appended in place and followed by
     * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
     */
    public List<Consult.DataBean.DataListBean> listData=new ArrayList<>();

    /**
     * One-based page number, sent as the "page" request parameter.
     */
    private int page=1;

    private int freshType=1; //1下拉刷新，2为上啦加载

    /**
     * Taken from the response's "next" field after each successful load and checked before any
     * pull-up request is sent.
     */
    private boolean hasNext=true;
    private RelativeLayout rel_fail,rel_detail;
    private ImageView img_fail,img_detail;
    private TextView tv_fail;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_know, container, false);

        initView(view);

        return view;
    }

    private void initView(View view) {
        initData();

        initHeaderView(view);

        RelativeLayout search=(RelativeLayout)view.findViewById(R.id.rlly_know_search);
        listView=(PullToRefreshListView)view.findViewById(R.id.lv_know);
        // BOTH mode enables pull-down and pull-up, which route to onPullDownToRefresh and
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        rel_fail=(RelativeLayout)view.findViewById(R.id.rel_fail);
        img_fail=(ImageView)view.findViewById(R.id.img_fail);
        rel_detail=(RelativeLayout)view.findViewById(R.id.rel_imgdetail);
        img_detail=(ImageView)view.findViewById(R.id.img_detail);
        tv_fail=(TextView)view.findViewById(R.id.tv_fail);

        mAdapter=new KnowListAdapter(getActivity(),listData,true);
        listView.setAdapter(mAdapter);
        mAdapter.setCallback(this);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), CommenSearchActivity.class);
                intent.putExtra("searchType", "consults");
                startActivity(intent);
            }
        });

        // Retry reuses the current page and freshType, so after a failed pull-up to page 3 it
        // requests page 3 again and appends it.
        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initConsults();
            }
        });
    }

    private void initHeaderView(View view) {
        RelativeLayout headerView=(RelativeLayout)view.findViewById(R.id.rlyt_know_header);
        TextView title=(TextView)headerView.findViewById(R.id.tv_know_title);
        title.setText(getResources().getText(R.string.know));
        ImageView ask=(ImageView)headerView.findViewById(R.id.iv_right);
        ask.setImageResource(R.drawable.ask);
        ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),AskActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initData() {
        initConsults();
    }

    private void initConsults() {

        DialogUtils.showDialog(getActivity(), rel_fail);

        RequestParams params = new RequestParams(UrlConstance.CONSULTS);
        params.setConnectTimeout(60 * 1000);
        // Token comes from the private "user" preferences and is an empty string when none is
        // stored.
        SharedPreferences sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");
        params.addBodyParameter("token",token);
        params.addBodyParameter("v", "1.0");
        params.addBodyParameter("page", page + "");


        // The callback runs asynchronously; onFinished closes the refresh indicator whichever of
        // success, error or cancel came before.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Consult bean = JSON.parseObject(result, Consult.class);
                if(bean.getCode().equals("SUCCESS")){
                    // With freshType 1 the list is replaced; with 2 it is extended, e.g. page 2's
                    // items follow page 1's.
                    if (freshType==1){
                        listData.clear();
                    }
                    listData.addAll(bean.getData().getDataList());
                    // Only the value "0" ends paging; any other value leaves pull-up enabled.
                    if (bean.getData().getNext().equals("0")){
                        hasNext=false;
                    }else{
                        hasNext=true;
                    }
                    mAdapter.notifyDataSetChanged();
                    rel_fail.setVisibility(View.GONE);
                    listView.onRefreshComplete();
                }else if(bean.getCode().equals("FAIL_AUTH")) {
                    EMClient.getInstance().logout(false);
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("relogin",true);
                    startActivity(intent);
                }else{
                    // Any other code shows the retry view with a busy message that the user can
                    // tap.
                    rel_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("系统繁忙，请点击重试");
                }
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport error shows the retry view but keeps whatever text tv_fail already
                // holds.
                rel_fail.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                listView.onRefreshComplete();
            }
        });

    }

    @Override
    public void onReply(int position) {
        Intent intent=new Intent(getActivity(),ReplyActivity.class);
        // The position indexes listData directly, which is valid because the adapter renders that
        // same list.
        intent.putExtra("id",listData.get(position).getId());
        startActivity(intent);
    }


    /**
     * Reloads from page 1 on coming back, so a new question leads the list and no page is appended
     * twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        page=1;
        freshType=1;
        initData();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Same reset as onResume, so the next successful response replaces the list.
        page=1;
        freshType=1;
        initData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        freshType=2;

        // With no next page no request is made and page stays on the last one. The indicator is
        // closed after 1000 ms instead of at once.
        if(!hasNext){
            Toast.makeText(getActivity(),"暂无更多",Toast.LENGTH_SHORT).show();
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            },1000);
        }else{
            // The page is advanced before the request, and a failure does not roll it back, so the
            // next pull-up skips ahead unless the retry view is used first.
            page=page+1;
            initData();
        }

    }
}
