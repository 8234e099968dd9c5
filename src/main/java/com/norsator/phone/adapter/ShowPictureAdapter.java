/*
 * Pages through a list of picture addresses, one page per address. The pager asks getCount how
 * many pages there are and calls getItem for each position it needs. Each page is a fragment that
 * builds a full-size ImageView and has the xUtils image loader fetch its address into it. A
 * fragment keeps its address only in its arguments bundle, never in a field, so the address
 * survives when the pager destroys the fragment and later restores it from saved state.
 */
package com.norsator.phone.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.morphodata.norsator.R;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 查看图片：每个地址一页，每页是一个 PictureFragment。
 */
public class ShowPictureAdapter extends FragmentStatePagerAdapter {
    /**
     * May be null when the screen was opened without the url extra; then there are no pages.
     */
    private List<String> urls;

    /**
     * The list is stored by reference, not copied. If it changes, the pager only learns of the
     * change when notifyDataSetChanged is called on this adapter.
     */
    public ShowPictureAdapter(FragmentManager fm, List<String> urls) {
        super(fm);
        this.urls = urls;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager only asks for positions from 0 to getCount() - 1. A null list gives a count of
        // 0, so this line is never reached in that case.
        return PictureFragment.newInstance(urls.get(position));
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    /**
     * One picture, fitted to the page. Public with a no-arg constructor so the pager can restore it.
     */
    public static class PictureFragment extends Fragment {
        /**
         * Bundle key written by newInstance and read back in onCreateView; the two must use the
         * same key.
         */
        private static final String URL = "url";

        public static PictureFragment newInstance(String url) {
            PictureFragment fragment = new PictureFragment();
            Bundle args = new Bundle();
            args.putString(URL, url);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The view is built in code with no layout file, and the container is only passed
            // through.
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageOptions options = new ImageOptions.Builder()
                    .setFadeIn(true)
                    .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                    .setLoadingDrawableId(R.mipmap.banner_fail)
                    .setFailureDrawableId(R.mipmap.banner_fail)
                    .build();
            // getArguments() depends on newInstance having set a bundle. A PictureFragment built
            // with the plain constructor and given no arguments has none to read here.
            x.image().bind(imageView, getArguments().getString(URL), options);
            return imageView;
        }
    }
}
