/*
 * Lists every Hyphenate chat conversation with its contact id, last message text and unread count.
 * onResume reloads the conversations list from the chat manager each time the screen shows. The
 * inner adapter reads that same list, so the list must be refilled before notifyDataSetChanged.
 * Tapping a row marks the conversation read and opens the chat screen with the conversation id as
 * "contact".
 */
package com.norsator.phone.activities;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.morphodata.norsator.R;
import com.norsator.phone.App;
import com.norsator.phone.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息列表：环信的全部会话，点一行进入聊天页面
 */
@ContentView(R.layout.activity_message_list)
public class MessageListActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.lv_message_list)
    private ListView lv_message_list;
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;

    /**
     * Shared by the click listener and the adapter; a position in either one indexes this list.
     */
    private List<EMConversation> conversations = new ArrayList<EMConversation>();
    private ConversationAdapter adapter;

    @Override
    public void init() {
        App.getInstance().addActivity(this);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ConversationAdapter();
        lv_message_list.setAdapter(adapter);
        lv_message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMConversation conversation = conversations.get(position);
                // 进入聊天即视为已读
                conversation.markAllMessagesAsRead();
                Intent intent = new Intent(MessageListActivity.this, SecretMessageDetailActivity.class);
                intent.putExtra("contact", conversation.conversationId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次回到页面刷新会话和未读数
        conversations.clear();
        // The order is that of the values of the map the chat manager returns; nothing here sorts
        // them.
        conversations.addAll(EMClient.getInstance().chatManager().getAllConversations().values());
        adapter.notifyDataSetChanged();
        // The empty hint shows only when there are no conversations at all.
        tv_empty.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated once and then reused; the holder keeps its three text views so
            // reuse skips findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(MessageListActivity.this).inflate(R.layout.item_message_list, parent, false);
                holder = new ViewHolder();
                holder.tv_contact = (TextView) convertView.findViewById(R.id.tv_contact);
                holder.tv_last_message = (TextView) convertView.findViewById(R.id.tv_last_message);
                holder.tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EMConversation conversation = conversations.get(position);
            holder.tv_contact.setText(conversation.conversationId());
            EMMessage last = conversation.getLastMessage();
            // A conversation with no messages shows an empty line instead of reading a null
            // message.
            holder.tv_last_message.setText(last == null ? "" : last.getBody().getMessage());
            int unread = conversation.getUnreadMsgCount();
            // The badge shows the count when it is above zero and is hidden at zero. Both branches
            // set visibility because a reused row may still carry the previous row's state.
            if (unread > 0) {
                holder.tv_unread.setText("" + unread);
                holder.tv_unread.setVisibility(View.VISIBLE);
            } else {
                holder.tv_unread.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView tv_contact;
        TextView tv_last_message;
        TextView tv_unread;
    }
}
