/*
 * Shows one contact's chat history from the chat client as a list, and sends new text messages to
 * that contact. init binds the views, then initData reads the "contact" and "name" extras, loads
 * the stored conversation, marks it read, and turns each message into a row through add. Only
 * after that is the adapter created over mDataArrays. send delivers a typed message through the
 * chat manager and appends it locally as the user's own row. initView must run before initData,
 * because initData sets the adapter on lv_message.
 */
package com.norsator.phone.activities;

import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.norsator.phone.App;
import com.norsator.phone.adapter.ChatMessageAdapter;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.ChatMessageEntity;
import com.morphodata.norsator.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Chat-style message screen: the conversation with one contact, kept by the chat client.
 */
@ContentView(R.layout.activity_secretmessage_detail)
public class SecretMessageDetailActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.img_back)
    private ImageView img_back;
    private ListView lv_message;
    private Button btn_send;
    private EditText et_message;
    private ChatMessageAdapter adapter;

    /** The other side of the chat: its chat id, and the name shown on its messages. */
    private String contact;
    private String name;
    /** The user's own name, from the "user" preferences, shown on the user's messages. */
    private String myName;
    /**
     * Rows shown by the adapter. The same list object is passed to it, so add followed by
     * notifyDataSetChanged shows new rows.
     */
    private List<ChatMessageEntity> mDataArrays = new ArrayList<ChatMessageEntity>();

    @Override
    public void init() {
        App.getInstance().addActivity(this);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initView();
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    private void initData() {
        contact = getIntent().getStringExtra("contact");
        name = getIntent().getStringExtra("name");
        // A missing or empty display name falls back to the contact's chat id.
        if (name == null || name.equals("")) {
            name = contact;
        }
        myName = getSharedPreferences("user", MODE_PRIVATE).getString("name", "");
        // No stored conversation means an empty list, not an error.
        EMConversation conversation = EMClient.getInstance().chatManager().getAllConversations().get(contact);
        if (conversation != null) {
            // 打开聊天即视为已读
            conversation.markAllMessagesAsRead();
            for (EMMessage message : conversation.getAllMessages()) {
                // A message counts as received when its sender equals the contact; anything else
                // is shown as the user's own.
                add(message.getMsgTime(), contact.equals(message.getFrom()), message.getBody().getMessage());
            }
        }
        adapter = new ChatMessageAdapter(this, mDataArrays);
        lv_message.setAdapter(adapter);
    }

    private void initView() {
        lv_message = (ListView) findViewById(R.id.lv_message);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        et_message = (EditText) findViewById(R.id.et_reply);
    }

    @Override
    public void onClick(View v) {
        send();
    }

    private void send() {
        String contString = et_message.getText().toString();
        // Empty input is ignored. Whitespace-only text still has length above 0 and is sent.
        if (contString.length() > 0) {
            EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(contString, contact));
            // The local row uses the current time and received = false, so it shows as the user's
            // own message.
            add(System.currentTimeMillis(), false, contString);
            adapter.notifyDataSetChanged();
            et_message.setText("");
            // Scrolls to the last row so the message just sent is visible.
            lv_message.setSelection(lv_message.getCount() - 1);
        }
    }

    /** One row: 对方发来的靠左，署对方的名字；自己发的靠右，署自己的名字 */
    private void add(long time, boolean received, String text) {
        ChatMessageEntity entity = new ChatMessageEntity();
        entity.setDate(getDate(time));
        entity.setName(received ? name : myName);
        entity.setMessageType(received);
        entity.setText(text);
        mDataArrays.add(entity);
    }

    /**
     * Formats time as year-month-day hour:minute in the device's default time zone, for example
     * "2020-3-7 14:30".
     */
    private String getDate(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        String year = String.valueOf(c.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String mins = String.valueOf(c.get(Calendar.MINUTE));
        StringBuffer sbBuffer = new StringBuffer();
        // Fields are not zero-padded, so 9:05 becomes "9:5".
        sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + mins);
        return sbBuffer.toString();
    }
}
