/*
 * Fills the shared row layout from nearby route records, caching each row's views in a holder.
 * getView binds every field on each call. It also relabels parts of the layout so a row reads as a
 * route: rob shows "约", volume_text shows "运输方式" and request_text carries the fee. The
 * certification badge and the avatar are set from the record on every bind.
 */
package com.norsator.phone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsator.phone.beans.NearByRoutes;
import com.morphodata.norsator.R;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * List adapter for nearby route rows (车源). Same row layout as CargoAdapter, with the fee row
 * shown instead of the carrying requirements.
 */
public class RoutesAdapter extends BaseAdapter {

    List<NearByRoutes.DataBean.DataListBean> values;
    private Activity activity;

    /**
     * The list is kept by reference: callers clear and fill it, then notify.
     */
    public RoutesAdapter(Activity activity, List<NearByRoutes.DataBean.DataListBean> values) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final NearByRoutes.DataBean.DataListBean value = values.get(position);
        final CheyuanViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent. The holder caches every view the row touches, so reusing
            // a row costs only the set calls below.
            convertView = activity.getLayoutInflater().inflate(R.layout.publish_huo_detail, null);
            holder = new CheyuanViewHolder();
            holder.lin1 = (LinearLayout) convertView.findViewById(R.id.lin_1);
            holder.lin3 = (LinearLayout) convertView.findViewById(R.id.lin_3);

            holder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.publishTime = (TextView) convertView.findViewById(R.id.publish_time);
            holder.startPlace = (TextView) convertView.findViewById(R.id.load_text);
            holder.destination = (TextView) convertView.findViewById(R.id.unload_text);
            holder.noonType = (TextView) convertView.findViewById(R.id.load_time_detail);
            holder.transportType = (TextView) convertView.findViewById(R.id.property_car_type);
            holder.property_volumn = (TextView) convertView.findViewById(R.id.property_detail_volume);
            holder.property_weight = (TextView) convertView.findViewById(R.id.property_detail_weight);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.request_detail = (TextView) convertView.findViewById(R.id.request_detail);

            holder.volumn_text = (TextView) convertView.findViewById(R.id.volume_text);
            holder.request_text = (TextView) convertView.findViewById(R.id.request_text);

            holder.approve = (ImageView) convertView.findViewById(R.id.approve);

            holder.rob = (TextView) convertView.findViewById(R.id.rob);

            convertView.setTag(holder);

        } else {
            holder = (CheyuanViewHolder) convertView.getTag();
        }

        // Set on every bind rather than only when inflating, so each row shows these fixed texts
        // and visibilities whatever it showed before.
        holder.rob.setText("约");
        // lin_1 holds the fee, lin_3 the load time already shown in load_time_detail.
        holder.lin1.setVisibility(View.VISIBLE);
        holder.lin3.setVisibility(View.GONE);

        // Label and value share one view; for example, a fee of 300 shows as "运费 300".
        holder.request_text.setText("运费 " + value.getFee()); // 运费
        holder.volumn_text.setText("运输方式");
        // The transport type is written to two views: request_detail here and property_car_type
        // two lines below.
        holder.request_detail.setText(value.getTransportType()); // 运输方式

        holder.transportType.setText(value.getTransportType());
        holder.name.setText(value.getName()); // 车主
        holder.publishTime.setText(value.getCreateDate()); // 发布时间
        holder.startPlace.setText(value.getStartPlace()); // 出发地
        holder.destination.setText(value.getDestination()); // 目的地
        // Start time and the morning/afternoon value are joined by one space in a single view.
        holder.noonType.setText(value.getStartTime() + " " + value.getNoonType()); // 出发时间 上午 还是下午
        holder.property_volumn.setText(value.getVolume()); // 体积
        holder.property_weight.setText(value.getBear()); // 载重
        holder.tv_distance.setText(value.getDistance()); // 距离

        // Only the exact string "Y" shows the badge; null or any other value hides it. Hiding is
        // set explicitly because rows are reused.
        if ("Y".equals(value.getCertif())) {
            holder.approve.setVisibility(View.VISIBLE);
        } else {
            holder.approve.setVisibility(View.GONE);
        }

        // The default portrait shows while the avatar loads and stays if loading fails.
        ImageOptions options = new ImageOptions.Builder().setFadeIn(true)
                .setLoadingDrawableId(R.mipmap.portrait_default)
                .setFailureDrawableId(R.mipmap.portrait_default).build();

        // Bound on every call, so a reused row never keeps the previous record's avatar.
        x.image().bind(holder.portrait, value.getAvatar(), options);

        return convertView;
    }

    /**
     * Field names follow the layout ids rather than what the row shows: request_text holds the fee
     * and volumn_text holds the transport label.
     */
    private static class CheyuanViewHolder {

        TextView startPlace;
        TextView destination;
        TextView noonType;   // 上午还是下午
        TextView name;
        TextView property_volumn;
        TextView property_weight;
        TextView tv_distance;

        TextView request_text;  // 运费
        TextView volumn_text;

        ImageView portrait;  // 头像
        ImageView approve;  //认证
        TextView publishTime;  // 发布时间

        LinearLayout lin1;
        LinearLayout lin3;

        TextView transportType;     //运输方式

        TextView rob;     // 约
        TextView request_detail;   // 运输方式
    }
}
