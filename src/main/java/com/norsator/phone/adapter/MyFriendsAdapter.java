/*
 * Fills the contacts list with an avatar, name, mobile number and user type label per row. Each
 * bind reads the "certif" flag from the "user" shared preferences. Only when that flag is "Y" is
 * the full mobile number shown; otherwise four middle digits are masked. Row views are recycled
 * through a ViewHolder kept in the view tag.
 */
package com.norsator.phone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsator.phone.beans.MyContacts;
import com.morphodata.norsator.R;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 通信录的界面
 */

public class MyFriendsAdapter extends BaseAdapter {
    private Activity activity;
    List<MyContacts.DataBean.DataListBean> data;

    public MyFriendsAdapter(Activity activity, List<MyContacts.DataBean.DataListBean> data) {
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
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_my_friends, null);
            holder.img_head = ((ImageView) convertView.findViewById(R.id.img_head));
            holder.tv_name = ((TextView) convertView.findViewById(R.id.tv_name));
            holder.tv_phonenumber = ((TextView) convertView.findViewById(R.id.tv_phonenumber));
            holder.tv_userType = ((TextView) convertView.findViewById(R.id.tv_userType));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The avatar shows the default portrait while loading and when its URL fails.
        ImageOptions options = new ImageOptions.Builder()
                .setFadeIn(true)
                .setLoadingDrawableId(R.mipmap.portrait_default)
                .setFailureDrawableId(R.mipmap.portrait_default)
                .build();
        x.image().bind(holder.img_head, data.get(position).getAvatar(), options);
        holder.tv_name.setText(data.get(position).getName());
        // The flag is read on every bind, so a change shows on the next redraw without rebuilding
        // the adapter; a missing key counts as "N".
        SharedPreferences preferences = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
        String certif=preferences.getString("certif","N");
        if(certif.equals("Y")){
            holder.tv_phonenumber.setText(data.get(position).getMobile());
        }else{
            String str = data.get(position).getMobile();
            StringBuilder stringBuilder = new StringBuilder(str);
            // Replaces indices 3 to 6 inclusive, so 13812345678 becomes 138****5678. A number
            // shorter than seven characters makes setCharAt throw StringIndexOutOfBoundsException.
            for (int i = 3; i < 7; i++) {
                stringBuilder.setCharAt(i, '*');
            }
            holder.tv_phonenumber.setText(stringBuilder.toString());
        }
        // User type "1" is labelled cargo owner and "2" vehicle owner.
        if(data.get(position).getUserType().equals("1")){
            holder.tv_userType.setText("货主");
        }else if(data.get(position).getUserType().equals("2")){
            holder.tv_userType.setText("车主");
        }
        return convertView;
    }

    class ViewHolder {
        ImageView img_head;
        TextView tv_name;
        TextView tv_phonenumber;
        TextView tv_userType;
    }
}
