/*
 * Signs a user in with a mobile number and an SMS code, choosing one of two roles with radio
 * buttons. init reads the stored role to preselect a button, and sendCode and login post to the
 * server through xUtils. A successful login writes the returned profile into the "user"
 * preferences, then signs into the Hyphenate chat client. toNext picks the next screen by
 * comparing the new role with oldType, which init captured, so init must have run before a login
 * response arrives.
 */
package com.norsator.phone.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.morphodata.norsator.R;
import com.norsator.phone.App;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.BasicBean;
import com.norsator.phone.beans.Login;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.utils.DialogUtils;
import com.norsator.phone.utils.TimeCount;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录：手机号 + 验证码 + 身份（"0"货主，"1"车主）。
 * 额外参数：relogin=true 身份没变时登录后回到发起的页面；change=true 默认选中与当前相反的身份。
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.btn_get_code)
    private Button btn_get_code;
    @ViewInject(R.id.rb_cargo_owner)
    private RadioButton rb_cargo_owner;
    @ViewInject(R.id.rb_car_owner)
    private RadioButton rb_car_owner;
    @ViewInject(R.id.btn_login)
    private Button btn_login;
    @ViewInject(R.id.tv_protocol)
    private TextView tv_protocol;

    /**
     * Created only after a code is sent successfully; it stays null otherwise, which is why
     * onDestroy checks it before cancelling.
     */
    private TimeCount timeCount;
    /**
     * 登录前保存的身份，relogin 时身份没变才直接返回
     */
    private String oldType;

    @Override
    public void init() {
        App.getInstance().addActivity(this);
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        // Defaults to an empty string when nothing is stored, so the equals calls below never see
        // null.
        oldType = sp.getString("user_type", "");
        // 切换身份时默认选中另一个身份
        String type = oldType.equals("1") ? "1" : "0";
        // Any stored value other than "1", including "", counts as "0". With change=true a stored
        // "1" becomes "0" and "" becomes "1", so a first-time user who arrives with change
        // preselects the car-owner button.
        if (getIntent().getBooleanExtra("change", false)) {
            type = type.equals("1") ? "0" : "1";
        }
        if (type.equals("1")) {
            rb_car_owner.setChecked(true);
        } else {
            rb_cargo_owner.setChecked(true);
        }
        btn_get_code.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                // Requesting a code needs only a valid number; the code field is checked only on
                // login.
                if (checkMobile()) {
                    sendCode();
                }
                break;
            case R.id.btn_login:
                if (checkMobile()) {
                    // The text is trimmed first, so a code made only of spaces counts as empty.
                    if (et_code.getText().toString().trim().equals("")) {
                        Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    } else {
                        login();
                    }
                }
                break;
            case R.id.tv_protocol:
                Intent intent = new Intent(this, ProtocolActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 手机号须为11位数字
     */
    private boolean checkMobile() {
        String mobile = et_mobile.getText().toString().trim();
        // Needs exactly eleven digits after trimming. Any other character or length fails; for
        // example, the ten-digit "1381234567" is rejected.
        if (!mobile.matches("\\d{11}")) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 发送验证码，成功后按钮倒计时60秒
     */
    private void sendCode() {
        DialogUtils.showDialog(this);
        RequestParams params = new RequestParams(UrlConstance.SEND_CODE);
        params.setConnectTimeout(60000);
        params.addBodyParameter("mobile", et_mobile.getText().toString().trim());
        params.addBodyParameter("v", "1.0");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BasicBean bean = JSON.parseObject(result, BasicBean.class);
                // Only the exact string "SUCCESS" counts as sent. Any other code shows the failure
                // toast and starts no countdown.
                if (bean.getCode().equals("SUCCESS")) {
                    Toast.makeText(LoginActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                    // Each successful send stores a new TimeCount here, replacing any earlier one,
                    // and onDestroy cancels only the latest.
                    timeCount = new TimeCount(60000, 1000, btn_get_code);
                    timeCount.start();
                } else {
                    Toast.makeText(LoginActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                }
                // The dialog is closed after either branch; onError closes it too.
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(LoginActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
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

    /**
     * 登录，成功后保存用户信息并登录环信
     */
    private void login() {
        // The role comes from the radio buttons when the user submits, not from oldType, so the
        // user can switch roles on this screen.
        final String userType = rb_car_owner.isChecked() ? "1" : "0";
        DialogUtils.showDialog(this);
        RequestParams params = new RequestParams(UrlConstance.LOGIN);
        params.setConnectTimeout(60000);
        params.addBodyParameter("mobile", et_mobile.getText().toString().trim());
        params.addBodyParameter("code", et_code.getText().toString().trim());
        params.addBodyParameter("user_type", userType);
        params.addBodyParameter("v", "1.0");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Dismissed before parsing, so the dialog closes whichever branch runs below.
                DialogUtils.dismissDialog();
                Login bean = JSON.parseObject(result, Login.class);
                if (bean.getCode().equals("SUCCESS")) {
                    Login.DataBean data = bean.getData();
                    // Every returned field overwrites the stored one. commit writes synchronously,
                    // so the next screen already reads the new user_type and token.
                    SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                    editor.putString("token", data.getToken());
                    editor.putString("user_type", data.getUser_type());
                    editor.putString("certif", data.getCertif());
                    editor.putString("name", data.getName());
                    editor.putString("mobile", data.getMobile());
                    editor.putString("sex", data.getSex());
                    editor.putString("head", data.getHead());
                    editor.commit();
                    //登录环信
                    EMClient.getInstance().login(data.getMobile(), data.getToken(), new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            Log.i("LoginActivity", "chat login success");
                        }

                        @Override
                        public void onError(int code, String error) {
                            Log.i("LoginActivity", "chat login failed: " + error);
                        }
                    });
                    toNext(data);
                } else {
                    Toast.makeText(LoginActivity.this, "登录失败，请检查验证码", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(LoginActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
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

    /**
     * relogin 且身份没变：回到发起的页面；未认证的车主：去认证；否则重建主页面（未认证的货主从发布和“我”去认证）
     */
    private void toNext(Login.DataBean data) {
        // Compares against the role stored before this login. For example, a car owner ("1")
        // logging in again as "1" with relogin just returns; switching to "0" falls through and
        // rebuilds the task.
        if (getIntent().getBooleanExtra("relogin", false) && oldType.equals(data.getUser_type())) {
            finish();
            return;
        }
        Intent intent;
        // Only certif "N" together with role "1" goes to certification. A cargo owner with "N"
        // still goes to the main tabs.
        if ("N".equals(data.getCertif()) && "1".equals(data.getUser_type())) {
            intent = new Intent(this, IdentifyDetailsActivity.class);
            intent.putExtra("fromLogin", true);
        } else {
            intent = new Intent(this, MainTabActivity.class);
        }
        // 旧的主页面还是原来的身份（找页只在创建时读 user_type），清掉任务栈重新打开
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown if one was started, because it was given btn_get_code.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }
}
