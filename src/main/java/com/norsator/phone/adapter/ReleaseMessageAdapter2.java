/*
 * Lists published cargo offers using the same row layout and view ids as the vehicle-offer list.
 * The caption is set to cargo name and the value is taken from the cargo type. Each row also shows
 * the loading time with its noon type code, the start place and the destination. Rows are recycled
 * through a ViewHolder held as the view tag.
 */
package com.norsator.phone.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsator.phone.beans.ReleaseGoodsMessage;
import com.morphodata.norsator.R;

import java.util.List;

/**
 * 货源列表
 */

public class ReleaseMessageAdapter2 extends BaseAdapter{
    private Activity activity;
    List<ReleaseGoodsMessage.DataBean.DataListBean> data;

    public ReleaseMessageAdapter2(Activity activity, List<ReleaseGoodsMessage.DataBean.DataListBean> data) {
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_release_message, null);
            holder.tv_type_name = (TextView) convertView.findViewById(R.id.tv_type_name);
            holder.tv_load_time = (TextView) convertView.findViewById(R.id.load_time);
            holder.tv_value = (TextView) convertView.findViewById(R.id.tv_name_value);
            holder.tv_load = (TextView) convertView.findViewById(R.id.tv_load_place);
            holder.tv_unload = (TextView) convertView.findViewById(R.id.tv_unload_place);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The caption means cargo name; it is set on every bind because the layout is shared with
        // the vehicle list.
        holder.tv_type_name.setText("货物名称");
        holder.tv_load_time.setText(data.get(position).getStartTime() + " " + data.get(position).getNoonType());
        // The cargo type fills the value field under the caption.
        holder.tv_value.setText(data.get(position).getCargoType());
        holder.tv_load.setText(data.get(position).getStartPlace());
        holder.tv_unload.setText(data.get(position).getDestination());
        return convertView;
    }

    class ViewHolder {
        TextView tv_type_name;
        TextView tv_load_time;
        TextView tv_value;
        TextView tv_load;
        TextView tv_unload;
    }
}
