package com.norsator.phone.activities;

import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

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
 * Chat-style message screen seeded with six fixed sample messages.
 */
@ContentView(R.layout.activity_secretmessage_detail)
public class SecretMessageDetailActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.img_back)
    private ImageView img_back;
    private ListView lv_message;
    private Button btn_send;
    private EditText et_message;
    private ChatMessageAdapter adapter;

    private List<String> says = new ArrayList<String>();
    private List<String> times = new ArrayList<String>();

    /**
     * Number of sample messages. says and times must each hold at least this many entries, or
     * get(i) throws.
     */
    private final int count = 6;
    private List<ChatMessageEntity> mDataArrays = new ArrayList<ChatMessageEntity>();

    @Override
    public void init() {
        App.getInstance().addActivity(this);
        // Keeps the soft keyboard hidden when the screen opens.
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
        says.add("1");
        says.add("1");
        says.add("1d");
        says.add("1d");
        says.add("1d");
        says.add("1d");

        times.add("2016-8-8 12:00");
        times.add("2016-8-8 12:03");
        times.add("2016-8-8 12:06");
        times.add("2016-8-8 12:09");
        times.add("2016-8-8 12:12");
        times.add("2016-8-8 12:15");
        for (int i = 0; i < count; i++) {
            ChatMessageEntity entity = new ChatMessageEntity();
            entity.setDate(times.get(i));
            // Even indices get one name and message type true, odd indices the other. The samples
            // therefore alternate sides: 0, 2 and 4 on one side, 1, 3 and 5 on the other.
            if (i % 2 == 0) {
                entity.setName("白富美");
                entity.setMessageType(true);
            } else {
                entity.setName("高富帅");
                entity.setMessageType(false);
            }
            entity.setText(says.get(i));
            mDataArrays.add(entity);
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
        // Empty input adds nothing and leaves the list unchanged.
        if (contString.length() > 0) {
            ChatMessageEntity entity = new ChatMessageEntity();
            entity.setDate(getDate());
            entity.setName("高富帅");
            entity.setMessageType(false);
            entity.setText(contString);
            mDataArrays.add(entity);
            adapter.notifyDataSetChanged();
            et_message.setText("");
            // Scrolls to the last row so the newly added message is visible.
            lv_message.setSelection(lv_message.getCount() - 1);
        }
    }

    private String getDate() {
        Calendar c = Calendar.getInstance();
        String year = String.valueOf(c.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String mins = String.valueOf(c.get(Calendar.MINUTE));
        StringBuffer sbBuffer = new StringBuffer();
        // Fields are not zero-padded, so 9:05 becomes "9:5". This matches the shape of the sample
        // times.
        sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + mins);
        return sbBuffer.toString();
    }
}
