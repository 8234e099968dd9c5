/*
 * A horizontal scroller whose single child row is filled from an adapter. initDatas takes the
 * first child from the layout if there is one, or else creates a horizontal LinearLayout, and then
 * rebuilds every item on each call.
 */
package com.norsator.phone.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.norsator.phone.adapter.HorizontalScrollViewAdapter;

/**
 * 横向滚动的图片条，子项由 adapter 生成
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    private LinearLayout mContainer;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 用 adapter 的前 count 项重新生成子 View
     */
    public void initDatas(HorizontalScrollViewAdapter adapter, int count) {
        if (mContainer == null) {
            if (getChildCount() > 0) {
                // A child given by the layout must be a LinearLayout, or this cast fails.
                mContainer = (LinearLayout) getChildAt(0);
            } else {
                mContainer = new LinearLayout(getContext());
                mContainer.setOrientation(LinearLayout.HORIZONTAL);
                addView(mContainer);
            }
        }
        mContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            // No convertView is offered, so the adapter builds each item anew; count must not
            // exceed what the adapter can build.
            mContainer.addView(adapter.getView(i, null, mContainer));
        }
    }
}
