/*
 * Same paged comment list as its sibling, but it asks the server with evaluateType "1" and draws
 * rows with MyGoodCommentAdapter over the shared data list.
 */
package com.norsator.phone.fragments;

import android.widget.BaseAdapter;

import com.norsator.phone.adapter.MyGoodCommentAdapter;
import com.norsator.phone.beans.Comment;

import java.util.List;

/**
 * 我的评价：收到的好评。
 */
public class GoodCommentFragment extends CommentListFragment {

    public GoodCommentFragment() {
        super("1");
    }

    @Override
    protected BaseAdapter createAdapter(List<Comment.DataBean.DataListBean> data) {
        return new MyGoodCommentAdapter(getActivity(), data);
    }
}
