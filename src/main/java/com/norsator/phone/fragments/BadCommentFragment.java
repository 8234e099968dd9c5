/*
 * Lists received comments of evaluateType "2" through the shared paged loader, with each row drawn
 * by MyBadCommentAdapter over the loader's data list.
 */
package com.norsator.phone.fragments;

import android.widget.BaseAdapter;

import com.norsator.phone.adapter.MyBadCommentAdapter;
import com.norsator.phone.beans.Comment;

import java.util.List;

/**
 * 我的评价：收到的差评。
 */
public class BadCommentFragment extends CommentListFragment {

    public BadCommentFragment() {
        super("2");
    }

    @Override
    protected BaseAdapter createAdapter(List<Comment.DataBean.DataListBean> data) {
        return new MyBadCommentAdapter(getActivity(), data);
    }
}
