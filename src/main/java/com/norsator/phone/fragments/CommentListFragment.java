/*
 * Loads one kind of received comment from the server, page by page, into a pull-to-refresh list. A
 * subclass fixes the evaluateType sent with every request and builds the adapter, which is created
 * once over this fragment's data list and told to redraw after each load. Pulling down resets page
 * to 1 and reloads. Pulling up asks for the next page only while the last reply said one exists.
 * Each getComments call sends the current page, token and type, and its callback replaces or
 * appends rows, sends an expired session to log-in, or shows the retry row.
 */
package com.norsator.phone.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsator.phone.activities.LoginActivity;
import com.norsator.phone.beans.Comment;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.utils.DialogUtils;
import com.hyphenate.chat.EMClient;
import com.morphodata.norsator.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的评价：收到的评价（好评或差评），分页。
 */
public abstract class CommentListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView lv;
    private final String evaluateType;//1好评，2差评
    private BaseAdapter adapter;
    /**
     * Passed to createAdapter and afterwards only cleared and refilled in place, never reassigned,
     * so an adapter holding it sees every load.
     */
    private List<Comment.DataBean.DataListBean> data = new ArrayList<>();
    /**
     * 1-based page number sent as "page". A new view or a pull down resets it to 1, and each pull
     * up that has a next page raises it by one.
     */
    private int page = 1;
    /**
     * Set from the reply's next field, where any value other than "0" means more pages. It is
     * false until the first successful load, so a pull up before then only shows the no-more
     * toast.
     */
    private boolean hasNext;//是否还有下一页
    private RelativeLayout rel_fail;
    private TextView tv_fail;
    private TextView tv_nodata;

    protected CommentListFragment(String evaluateType) {
        this.evaluateType = evaluateType;
    }

    protected abstract BaseAdapter createAdapter(List<Comment.DataBean.DataListBean> data);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_list, container, false);
        lv = (PullToRefreshListView) view.findViewById(R.id.lv_comment);
        rel_fail = (RelativeLayout) view.findViewById(R.id.rel_fail);
        tv_fail = (TextView) view.findViewById(R.id.tv_fail);
        tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
        // Built here rather than in the constructor because the subclasses pass getActivity(),
        // which is null before the fragment is attached.
        adapter = createAdapter(data);
        lv.setAdapter(adapter);
        // BOTH enables both gestures, which reach onPullDownToRefresh and onPullUpToRefresh
        // through the listener set next.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(this);
        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the request for the current page, so a failed page 3 asks for page
                // 3 again.
                getComments();
            }
        });
        // A new view starts again from the first page.
        page = 1;
        getComments();
        return view;
    }

    /**
     * 获取评价
     */
    private void getComments() {
        // Shows the loading dialog before the request; the onSuccess and onError callbacks dismiss
        // it.
        DialogUtils.showDialog(getActivity(), rel_fail);
        RequestParams params = new RequestParams(UrlConstance.MY_COMMENTS);
        params.setConnectTimeout(60000);
        // Token saved in the "user" preferences; an empty string is sent when none is stored.
        params.addBodyParameter("token", getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("evaluateType", evaluateType);
        // The callbacks read page when the reply arrives, not when the request was sent.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The page may be gone when the reply arrives.
                if (getActivity() == null) {
                    return;
                }
                // fastjson maps the reply onto the Comment bean, and its code field selects one of
                // three branches.
                Comment bean = JSON.parseObject(result, Comment.class);
                if (bean.getCode().equals("SUCCESS")) {
                    // Page 1 replaces the list, later pages are appended.
                    if (page == 1) {
                        data.clear();
                    }
                    data.addAll(bean.getData().getDataList());
                    // Example: next "0" on page 2 sets hasNext false, so the following pull up
                    // shows 暂无更多 instead of asking for page 3.
                    hasNext = !bean.getData().getNext().equals("0");
                    adapter.notifyDataSetChanged();
                    // The empty text shows only when the whole list is empty, not just this page.
                    tv_nodata.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
                    rel_fail.setVisibility(View.GONE);
                } else if (bean.getCode().equals("FAIL_AUTH")) {
                    //环信退出
                    EMClient.getInstance().logout(false);
                    // Opens log-in with the relogin extra set to true; this fragment is not
                    // finished here.
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                } else {
                    // Any other code shows the retry row with the busy text, and the list keeps
                    // its previous rows.
                    rel_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("系统繁忙，请点击重试");
                }
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error shows the retry row without setting its text, so tv_fail keeps
                // whatever it last held.
                rel_fail.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the pull animation ends in every case.
                lv.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Starting again from page 1 is what makes onSuccess clear the list before adding rows.
        page = 1;
        getComments();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!hasNext) {
            Toast.makeText(getActivity(), "暂无更多", Toast.LENGTH_SHORT).show();
            // No request is made here, so no onFinished will end the pull; this posts
            // onRefreshComplete 1000 ms later instead.
            lv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lv.onRefreshComplete();
                }
            }, 1000L);
        } else {
            // A failed page is asked again by tapping the retry text.
            page++;
            getComments();
        }
    }
}
