/*
 * Collects a free-text suggestion and posts it to the feedback endpoint. The back button closes
 * the screen, while the submit button and the retry text in the failure layout both lead to
 * submit. submit shows a progress dialog and posts the text with the token saved under "user". It
 * then acts on the response code: SUCCESS closes the screen, FAIL_AUTH logs out of the chat client
 * and opens the login screen, and any other code shows a busy message. The dialog is closed in
 * onFinished, which xUtils calls at the end of each request.
 */
package com.norsator.phone.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norsator.phone.App;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.UserInfo;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.utils.DialogUtils;
import com.hyphenate.chat.EMClient;
import com.morphodata.norsator.R;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout and the annotated view fields are filled in by xUtils from these ids, so the fields
 * are not assigned anywhere in this class.
 */
@ContentView(R.layout.activity_feedback)
public class SuggestionActivity extends BaseActivity {
    @ViewInject(R.id.img_back)
    ImageView img_back;

    @ViewInject(R.id.et_suggestion)
    EditText et_suggestion;

    @ViewInject(R.id.tv_submit)
    TextView tv_submit;

    /**
     * The failure layout's text acts as a retry button, and a successful submit hides this layout.
     */
    @ViewInject(R.id.rel_fail)
    private RelativeLayout rel_fail;
    @ViewInject(R.id.img_fail)
    private ImageView img_fail;
    @ViewInject(R.id.tv_fail)
    private TextView tv_fail;

    @Override
    public void init() {
        // Registers this screen with the application object.
        App.getInstance().addActivity(this);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty text is refused, so a text made only of spaces still
                // passes and is sent.
                if (et_suggestion.getText().toString().equals("")){
                    Toast.makeText(SuggestionActivity.this,"请输入您的建议",Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    submit();
                }
            }
        });

        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying sends the current text as it is, without the empty check that the
                // submit button makes.
                submit();
            }
        });
    }

    private void submit(){
        DialogUtils.showDialog(this);
        RequestParams params = new RequestParams(UrlConstance.FEEDBACK);
        // The connect timeout is given in milliseconds, so 60000 is 60 seconds.
        params.setConnectTimeout(60000);
        params.addBodyParameter("content",et_suggestion.getText().toString());
        SharedPreferences shared = getSharedPreferences("user", MODE_PRIVATE);
        // When no token has been saved, the fallback is used and the parameter is still sent.
        params.addBodyParameter("token",shared.getString("token",""));
        params.addBodyParameter("v","1.0");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply is parsed into UserInfo only to read its code, and each code other
                // than the two checked falls through to the busy toast.
                UserInfo bean = JSON.parseObject(result, UserInfo.class);
                if (bean.getCode().equals("SUCCESS")){
                    Toast.makeText(SuggestionActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                    finish();
                    rel_fail.setVisibility(View.GONE);
                }else if (bean.getCode().equals("FAIL_AUTH")){
                    // Logs out of the chat client first, then opens the login screen with the
                    // relogin extra set to true.
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(SuggestionActivity.this, LoginActivity.class);
                    intent.putExtra("relogin",true);
                    startActivity(intent);
                }else {
                    Toast.makeText(SuggestionActivity.this,"系统繁忙",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a toast is shown here; the progress dialog is still closed by onFinished.
                Toast.makeText(SuggestionActivity.this,"网络出错",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                DialogUtils.dismissDialog();
            }
        });
    }
}
