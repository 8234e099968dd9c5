/*
 * Renders chat entries as rows with a date, a name and the message text. Each bubble is aligned
 * and coloured by direction. Every row is rebuilt from its entity on each getView, reading a list
 * shared with the owning screen.
 */
package com.norsator.phone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsator.phone.beans.ChatMessageEntity;
import com.morphodata.norsator.R;

import java.util.List;

/**
 * 私信消息列表：对方发来的（messageType 为 true）靠左，自己发的靠右。
 */
public class ChatMessageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference: the screen appends sent messages and then notifies.
     */
    private List<ChatMessageEntity> data;

    public ChatMessageAdapter(Context context, List<ChatMessageEntity> data) {
        this.context = context;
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
        // Rows are reused through the tag, so every text and both colours are set below on each
        // call. Without either branch's colour calls, a reused row would keep the colours of the
        // other direction.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false);
            holder = new ViewHolder();
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.lin_message = (LinearLayout) convertView.findViewById(R.id.lin_message);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChatMessageEntity entity = data.get(position);
        holder.tv_date.setText(entity.getDate());
        holder.tv_name.setText(entity.getName());
        holder.tv_text.setText(entity.getText());
        // true means a received message: left-aligned, white bubble, black text. false means a
        // sent message: right-aligned with white text.
        if (entity.getMessageType()) {
            // 收到的
            holder.lin_message.setGravity(Gravity.LEFT);
            holder.tv_text.setBackgroundColor(Color.WHITE);
            holder.tv_text.setTextColor(Color.BLACK);
        } else {
            // 发出的
            holder.lin_message.setGravity(Gravity.RIGHT);
            // Opaque colour: alpha 0xFF with red 0xFF, green 0x89 and blue 0x03.
            holder.tv_text.setBackgroundColor(Color.argb(0XFF, 0XFF, 0X89, 0X03));
            holder.tv_text.setTextColor(Color.WHITE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tv_date;
        LinearLayout lin_message;
        TextView tv_name;
        TextView tv_text;
    }
}
