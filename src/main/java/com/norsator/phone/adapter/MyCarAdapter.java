/*
 * Binds each car record in a shared list to a row of four text views, adding unit suffixes to the
 * load and volume values. Views are cached in a holder, and every text is rewritten on each
 * getView.
 */
package com.norsator.phone.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsator.phone.beans.MyCars;
import com.morphodata.norsator.R;

import java.util.List;

/**
 * 我的车辆：车牌号、车辆类型、载重（吨）、体积（立方米）。
 */
public class MyCarAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Kept by reference: MyCarsActivity appends each page to this list and then notifies.
     */
    List<MyCars.DataBean.DataListBean> data;

    public MyCarAdapter(Activity activity, List<MyCars.DataBean.DataListBean> data) {
        this.activity = activity;
        this.data = data;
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the list supplies its own layout parameters instead of
            // those of the row layout's root.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_my_car, null);
            viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.tv_bear = (TextView) convertView.findViewById(R.id.tv_bear);
            viewHolder.tv_capacity = (TextView) convertView.findViewById(R.id.tv_capacity);
            convertView.setTag(viewHolder);
        } else {
            // Reused rows take their cached views from the tag; all four texts are overwritten
            // below, so nothing from the previous car remains.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MyCars.DataBean.DataListBean car = data.get(position);
        viewHolder.tv_num.setText(car.getNum());
        viewHolder.tv_type.setText(car.getTransportType());
        // Plain concatenation: a load of 10 shows as "10吨", and a volume of 30 shows as "30立方米".
        viewHolder.tv_bear.setText(car.getBear() + "吨");
        viewHolder.tv_capacity.setText(car.getCapacity() + "立方米");
        return convertView;
    }

    static class ViewHolder {
        TextView tv_num;
        TextView tv_type;
        TextView tv_bear;
        TextView tv_capacity;
    }
}
