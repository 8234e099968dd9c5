/*
 * Collects a new nickname and returns it to the calling activity as a result; nothing is stored
 * here.
 */
package com.norsator.phone.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.norsator.phone.App;
import com.norsator.phone.base.BaseActivity;
import com.morphodata.norsator.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set_nickname)
public class NickNameActivity extends BaseActivity {


    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.et_nickname)
    private EditText et_nickname;
    @Override
    public void init() {
        App.getInstance().addActivity(this);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; text made only of spaces passes and is
                // returned as typed.
                if(!et_nickname.getText().toString().equals("")) {
                    Toast.makeText(NickNameActivity.this, "已改变昵称", Toast.LENGTH_SHORT).show();
                    // This intent only carries the "nickname" extra back through setResult. It is
                    // never started, so its target class has no effect.
                    Intent intent = new Intent(NickNameActivity.this, PersonalMessageActivity.class);
                    intent.putExtra("nickname", et_nickname.getText().toString());
                    // RESULT_OK is set only on this path. Leaving through img_back sets no result,
                    // so the caller receives RESULT_CANCELED.
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    Toast.makeText(NickNameActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
                }
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //收回  软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard attached to the nickname field's window before the
                // activity closes.
                imm.hideSoftInputFromWindow(et_nickname.getWindowToken(),0);
                finish();
            }
        });
    }
}
