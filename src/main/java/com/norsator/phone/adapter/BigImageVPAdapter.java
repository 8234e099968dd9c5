package com.norsator.phone.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 浏览大图的 ViewPager：每页是一个已经做好的 View（GridPicAdapter 生成）。
 */
public class BigImageVPAdapter extends PagerAdapter {
    private List<View> views;

    public BigImageVPAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page itself is removed, not views.get(position): GridPicAdapter clears and refills
        // the same list when the popup closes and opens again.
        container.removeView((View) object);
    }
}
