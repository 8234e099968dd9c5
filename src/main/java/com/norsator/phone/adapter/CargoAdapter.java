/*
 * Fills list rows with nearby cargo listings. getView inflates publish_huo_detail only when no
 * recycled row is given, caches its child views in a HuoyuanViewHolder kept as the row's tag, and
 * then rebinds the item at that position on every call. Because rows are reused, each
 * item-dependent state is set on every call, including whether the certification badge shows. The
 * list is kept by reference, so changes made to it by the caller appear once the adapter is
 * notified.
 */
package com.norsator.phone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsator.phone.beans.NearByGoods;
import com.morphodata.norsator.R;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CargoAdapter extends BaseAdapter {

    /**
     * This is the caller's list, not a copy, and getCount and getItem read it directly.
     */
    List<NearByGoods.DataBean.DataListBean> values;
    private Activity activity;


    public CargoAdapter(Activity activity, List<NearByGoods.DataBean.DataListBean> values) {
        this.activity = activity;
        this.values = values;

    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it does not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final NearByGoods.DataBean.DataListBean value = values.get(position);
        final HuoyuanViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.publish_huo_detail, null);
            holder = new HuoyuanViewHolder();
            holder.lin1 = (LinearLayout) convertView.findViewById(R.id.lin_1);
            holder.lin3 = (LinearLayout) convertView.findViewById(R.id.lin_3);

            holder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.publishTime = (TextView) convertView.findViewById(R.id.publish_time);
            holder.afterTime = (TextView) convertView.findViewById(R.id.publish_time);
            holder.startPlace = (TextView) convertView.findViewById(R.id.load_text);
            holder.destination = (TextView) convertView.findViewById(R.id.unload_text);
            holder.noonType = (TextView) convertView.findViewById(R.id.load_time_detail);
            holder.transportType = (TextView) convertView.findViewById(R.id.property_car_type);
            holder.property_volumn = (TextView) convertView.findViewById(R.id.property_detail_volume);
            holder.property_weight = (TextView) convertView.findViewById(R.id.property_detail_weight);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.request_detail = (TextView) convertView.findViewById(R.id.request_detail);

            holder.request = (ImageView) convertView.findViewById(R.id.request);
            holder.volumn = (ImageView) convertView.findViewById(R.id.volume);
            holder.load_time = (ImageView) convertView.findViewById(R.id.load_time);

            holder.request_text = (TextView) convertView.findViewById(R.id.request_text);
            holder.volumn_text = (TextView) convertView.findViewById(R.id.volume_text);
            holder.loadtime_text = (TextView) convertView.findViewById(R.id.load_time_text);


            holder.approve = (ImageView) convertView.findViewById(R.id.approve);

            holder.rob = (TextView) convertView.findViewById(R.id.rob);

            // Storing the holder as the tag lets a recycled row skip every findViewById call.
            convertView.setTag(holder);

        } else {
            holder = (HuoyuanViewHolder) convertView.getTag();
        }


        // These fixed labels and hidden sections are reset on each call, so a recycled row always
        // looks the same apart from its item data.
        holder.rob.setText("抢");
        holder.lin1.setVisibility(View.GONE);
        holder.lin3.setVisibility(View.GONE);

        // The volume icon slot is reused to show the request icon and the same label that the
        // request_detail note carries.
        holder.volumn.setImageResource(R.drawable.request);
        holder.volumn_text.setText("带货要求");

        // The transport type is written to two views: the car-type property and the request
        // detail.
        holder.transportType.setText(value.getTransportType());
        holder.name.setText(value.getCargoOwnerName()); // 发货人
        holder.request_detail.setText(value.getTransportType()); // 运输方式
        holder.publishTime.setText(value.getCreateDate()); // 发布时间
        holder.startPlace.setText(value.getStartPlace()); // 出发地
        holder.destination.setText(value.getDestination()); // 目的地
        // The start time and the noon type become one text with a single space between them, so
        // "A" and "B" show as "A B".
        holder.noonType.setText(value.getStartTime() + " " + value.getNoonType()); // 上午 还是下午
        holder.property_volumn.setText(value.getVolume()); // 体积
        holder.property_weight.setText(value.getWeight()); // 重量
        holder.tv_distance.setText(value.getDistance()); // 距离

        // Only the exact value "Y" shows the badge, and any other value hides it again on a
        // recycled row.
        if (value.getCertif().equals("Y")) {
            holder.approve.setVisibility(View.VISIBLE);
        } else {
            holder.approve.setVisibility(View.GONE);
        }


        // Both loading and failure use the default portrait, so a row whose avatar is pending or
        // fails to load shows the placeholder.
        ImageOptions options = new ImageOptions.Builder().setFadeIn(true)
                .setLoadingDrawableId(R.mipmap.portrait_default)
                .setFailureDrawableId(R.mipmap.portrait_default).build();


        // The avatar value is passed to xUtils as the image address for the portrait view.
        x.image().bind(holder.portrait, value.getAvatar(), options);


        return convertView;
    }

    /**
     * Holds the child views of one inflated row so that later calls reach them through the tag
     * instead of searching again.
     */
    private static class HuoyuanViewHolder {

        TextView startPlace;
        TextView destination;
        TextView noonType;   // 上午还是下午
        TextView name;
        TextView property_volumn;
        TextView property_weight;
        TextView tv_distance;


        ImageView request;
        ImageView volumn;
        ImageView load_time;

        TextView request_text;
        TextView volumn_text;
        TextView loadtime_text;


        ImageView portrait;  // 头像
        ImageView approve;  //认证
        TextView publishTime;  // 发布时间
        TextView afterTime;

        LinearLayout lin1;
        LinearLayout lin3;

        TextView transportType;     //运输方式

        TextView rob;     // 抢
        TextView request_detail;   // 带货要求
    }
}
