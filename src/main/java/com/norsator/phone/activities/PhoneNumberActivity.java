/*
 * Collects a new phone number for the profile screen and returns it under "phonenumber" with
 * RESULT_OK. The back button closes without setting a result, so the caller sees a cancel and
 * uploads nothing.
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

@ContentView(R.layout.activity_set_phonenumber)
public class PhoneNumberActivity extends BaseActivity {
    @ViewInject(R.id.img_back)
    private ImageView img_back;

    @ViewInject(R.id.btn_submit)
    private Button btn_submit;

    @ViewInject(R.id.et_phonenumber)
    private EditText et_phonenumber;

    @Override
    public void init() {
        App.getInstance().addActivity(this);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked: any 11 characters are accepted, while 10 or 12
                // characters show the error toast and keep the screen open.
                if(et_phonenumber.getText().toString().length() == 11){
                    Toast.makeText(PhoneNumberActivity.this, "号码更改成功", Toast.LENGTH_SHORT).show();
                    // This intent only carries the result extra back to the screen that started
                    // this one.
                    Intent intent = new Intent(PhoneNumberActivity.this,PersonalMessageActivity.class);
                    intent.putExtra("phonenumber",et_phonenumber.getText().toString());
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    Toast.makeText(PhoneNumberActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before finishing so it does not stay open over the
                // previous screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_phonenumber.getWindowToken(), 0);
                finish();
            }
        });
    }
}
