/*
 * Supplies one image row per picture URL. Each image loads into its ImageView through xUtils with
 * a fade-in, and one placeholder serves both loading and failure.
 */
package com.norsator.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.morphodata.norsator.R;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 车辆图片横向列表。MyHorizontalScrollView builds its children from getCount() and getView().
 */
public class HorizontalScrollViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Picture URLs, kept by reference: the detail screen fills the list after the request returns.
     */
    private List<String> data;
    /**
     * Built once in the constructor and shared by every row, since all rows use the same
     * placeholder.
     */
    private ImageOptions options;

    public HorizontalScrollViewAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
        options = new ImageOptions.Builder()
                .setFadeIn(true)
                .setLoadingDrawableId(R.mipmap.banner_fail)
                .setFailureDrawableId(R.mipmap.banner_fail)
                .build();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view keeps its inflated layout; only the image binding changes, so findViewById
        // runs on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_horizontal_pic, parent, false);
        }
        ImageView img_pic = (ImageView) convertView.findViewById(R.id.img_truck_pic);
        // Bound on every call, including for reused views, so the row shows data.get(position)
        // rather than the URL it showed before.
        x.image().bind(img_pic, data.get(position), options);
        return convertView;
    }
}
