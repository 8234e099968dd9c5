/*
 * Lists published vehicle offers in the item_release_message layout, which it shares with the
 * cargo-offer list. The fixed caption and the value below it are what tell the two lists apart.
 * Each row shows the plate number, the loading time with its noon type code, the start place and
 * the destination. Row views are reused through a ViewHolder kept in the view tag.
 */
package com.norsator.phone.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsator.phone.beans.ReleaseCarMessage;
import com.morphodata.norsator.R;

import java.util.List;

/**
 * 车源界面
 */

public class ReleaseMessageAdapter1 extends BaseAdapter{
    private Activity activity;
    List<ReleaseCarMessage.DataBean.DataListBean> data;

    public ReleaseMessageAdapter1(Activity activity, List<ReleaseCarMessage.DataBean.DataListBean> data) {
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
        // The fixed caption for the value field means licence plate number; the value itself comes
        // from getNum below.
        holder.tv_type_name.setText("车牌号码");
        // This list uses getStartDate, whereas the cargo list uses getStartTime; the noon type
        // code follows after a single space.
        holder.tv_load_time.setText(data.get(position).getStartDate() + " " + data.get(position).getNoonType());
        holder.tv_value.setText(data.get(position).getNum());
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
