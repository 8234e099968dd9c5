/*
 * Sends a complaint about a trade: the trade id comes from the intent's "id" extra and the text
 * from et_suggestion, posted with the stored token. The submit button checks for empty text before
 * calling submit, while the retry text calls it directly. A SUCCESS response closes the screen,
 * and FAIL_AUTH logs out of the chat client and opens the login screen. Other codes and network
 * errors only show a toast and leave the typed text for another try.
 */
package com.norsator.phone.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norsator.phone.App;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.BasicBean;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.utils.DialogUtils;
import com.hyphenate.chat.EMClient;
import com.morphodata.norsator.R;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_complain)
public class ComplainActivity extends BaseActivity {

    @ViewInject(R.id.img_back)
    ImageView img_back;
    @ViewInject(R.id.tv_submit)
    TextView tv_submit;
    @ViewInject(R.id.et_suggestion)
    EditText et_suggestion;
    @ViewInject(R.id.img_fail)
    private ImageView img_fail;
    @ViewInject(R.id.tv_fail)
    private TextView tv_fail;
    @ViewInject(R.id.rel_fail)
    private RelativeLayout rel_fail;

    /**
     * Registers with the App and wires the three click listeners; nothing is sent until a tap.
     */
    @Override
    public void init() {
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
                if (et_suggestion.getText().toString().equals("")){
                    Toast.makeText(ComplainActivity.this,"请输入投诉原因",Toast.LENGTH_SHORT).show();
                }else {
                    submit();
                }
            }
        });
        // Retry resends whatever the field holds, without the empty check that the submit button
        // makes.
        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Each call shows the loading dialog and starts a new POST with a 60-second connect timeout.
     * Both the success and error callbacks dismiss the dialog.
     */
    private void submit() {
        String id = getIntent().getStringExtra("id");
        DialogUtils.showDialog(this);
        RequestParams requestParams = new RequestParams(UrlConstance.COMPLAIN);
        requestParams.setConnectTimeout(60000);
        requestParams.addBodyParameter("tradeId",id);
        requestParams.addBodyParameter("complaint",et_suggestion.getText().toString());
        requestParams.addBodyParameter("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
        requestParams.addBodyParameter("v","1.0");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BasicBean basicBean = JSON.parseObject(result,BasicBean.class);
                if (basicBean.getCode().equals("SUCCESS")){
                    Toast.makeText(ComplainActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                    // finish only schedules the close, so the lines after it in this callback
                    // still run.
                    finish();
                    rel_fail.setVisibility(View.GONE);
                }else if (basicBean.getCode().equals("FAIL_AUTH")){
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(ComplainActivity.this,LoginActivity.class);
                    intent.putExtra("relogin",true);
                    startActivity(intent);
                }else {
                    // Other codes keep the screen open with the typed text so the user can submit
                    // again.
                    Toast.makeText(ComplainActivity.this,"系统繁忙", Toast.LENGTH_SHORT).show();
                }
                DialogUtils.dismissDialog();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ComplainActivity.this,"网络出错",Toast.LENGTH_SHORT).show();
                DialogUtils.dismissDialog();
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }


}
