/*
 * Settings screen that shows the signed-in user's profile from the "user" preferences and gives
 * rows to open the profile, suggestion and about screens. It also lets the user check for an
 * update, clear the cache, or sign out. onCreate binds every view by id and then calls initView,
 * which fills in the profile and calls initListener to attach the click handlers. The base class
 * hook init is left empty. Signing out clears the stored user data, logs out of the chat client
 * and opens LoginActivity with "relogin" set.
 */
package com.norsator.phone.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norsator.phone.App;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.CheckVersion;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.utils.DataCleanManager;
import com.norsator.phone.utils.DialogUtils;
import com.norsator.phone.utils.RoundImageView;
import com.norsator.phone.utils.UpdateUtils;
import com.hyphenate.chat.EMClient;
import com.morphodata.norsator.R;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SettingActivity extends BaseActivity {
    RoundImageView img_head;
    TextView tv_name;
    ImageView img_back;
    ImageView img_certif;
    ImageView img_red_pot;
    TextView tv_phonenumber;
    RelativeLayout rel_user_center;
    RelativeLayout rel_suggestion;
    RelativeLayout rel_delete_save;
    RelativeLayout rel_about;
    RelativeLayout rel_update;
    RelativeLayout rel_quit_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        App.getInstance().addActivity(this);
        img_head = (RoundImageView) findViewById(R.id.img_userhead);
        img_certif = (ImageView) findViewById(R.id.img_certif);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);
        rel_user_center = (RelativeLayout) findViewById(R.id.rel_user_center);
        rel_suggestion = (RelativeLayout) findViewById(R.id.rel_suggestion);
        rel_delete_save = (RelativeLayout) findViewById(R.id.rel_delete_save);
        rel_about = (RelativeLayout) findViewById(R.id.rel_about);
        rel_update = (RelativeLayout) findViewById(R.id.rel_update);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_red_pot = (ImageView) findViewById(R.id.img_red_pot);
        rel_quit_login = (RelativeLayout) findViewById(R.id.rel_quit_login);
        initView();
    }

    @Override
    public void init() {

    }

    private void initView() {
        // The certification badge shows only when the stored "certif" value is exactly "Y". A
        // missing value defaults to "0" and hides it.
        if(!getSharedPreferences("user", MODE_PRIVATE).getString("certif", "0").equals("Y")){
            img_certif.setVisibility(View.GONE);
        }
        // The red update dot depends only on the "canUpdate" extra from the starting screen, which
        // defaults to false.
        if(getIntent().getBooleanExtra("canUpdate",false)){
            img_red_pot.setVisibility(View.VISIBLE);
        }else {
            img_red_pot.setVisibility(View.GONE);
        }
        // The default portrait is shown while loading and also when the head image fails to load.
        ImageOptions options = new ImageOptions.Builder()
                .setFadeIn(true)
                .setLoadingDrawableId(R.mipmap.portrait_default)
                .setFailureDrawableId(R.mipmap.portrait_default)
                .build();
        x.image().bind(img_head, getSharedPreferences("user", MODE_PRIVATE).getString("head", ""), options);
        // An empty stored name leaves the name view with its layout text.
        if (!getSharedPreferences("user", MODE_PRIVATE).getString("name", "").equals("")) {
            tv_name.setText(getSharedPreferences("user", MODE_PRIVATE).getString("name", ""));
        }
        tv_phonenumber.setText(getSharedPreferences("user", MODE_PRIVATE).getString("mobile", ""));
        initListener();
    }

    private void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rel_user_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, PersonalMessageActivity.class);
                startActivity(intent);
            }
        });
        rel_suggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, SuggestionActivity.class);
                startActivity(intent);
            }
        });
        rel_delete_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ifDeleteSave();
            }
        });
        rel_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
        rel_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
        rel_quit_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ifQuitLogin();
            }
        });
    }

    /**
     * Shows a loading dialog and sends a GET with device model, OS release, the stored token and
     * the fixed version string "1.0". The reply is parsed as CheckVersion and the code decides the
     * result: "SUCCESS" with needUpgrade "1" opens the update dialog with the package URL.
     * "SUCCESS" with any other value toasts that there is no new version. "FAIL_AUTH" sends the
     * user to log in again. Any other code shows a server-busy toast.
     */
    private void checkUpdate() {
        DialogUtils.showDialog(this);
        RequestParams params = new RequestParams(UrlConstance.UPDATE);
        params.addBodyParameter("currVersion", "1.0");
        params.addBodyParameter("deviceModel", Build.MODEL);
        params.addBodyParameter("sysVersion", Build.VERSION.RELEASE);
        params.addBodyParameter("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "A");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CheckVersion bean = JSON.parseObject(result, CheckVersion.class);
                if (bean.getCode().equals("SUCCESS")) {
                    if (bean.getData().getNeedUpgrade().equals("1")) {
                        UpdateUtils.showUpdataDialog(SettingActivity.this, bean.getData().getPackageUrl());
                    } else {
                        Toast.makeText(SettingActivity.this, "暂无新版本", Toast.LENGTH_SHORT).show();
                    }
                } else if (bean.getCode().equals("FAIL_AUTH")) {
                    // Unlike signing out from this screen, this branch keeps the "user"
                    // preferences and does not finish the activity.
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(SettingActivity.this, "服务器繁忙", Toast.LENGTH_SHORT).show();
                }
                // Reached after every branch of the code check, so the loading dialog closes
                // whatever the reply.
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Asks for confirmation before clearing the app's internal cache. The negative button only
     * closes the dialog.
     */
    private void ifDeleteSave() {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("是否清理缓存");
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the application context, which stays valid even if this activity is
                // finishing.
                DataCleanManager.cleanInternalCache(getApplicationContext());
                Toast.makeText(SettingActivity.this, "已清理缓存", Toast.LENGTH_SHORT).show();
            }
        });
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    private void ifQuitLogin() {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("是否确定退出当前账号");
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears every key in the "user" preferences, including the token and profile
                // shown on this screen, before logging out of chat.
                getSharedPreferences("user", MODE_PRIVATE).edit().clear().apply();
                EMClient.getInstance().logout(false);
                Intent intent = new Intent();
                intent.putExtra("relogin", true);
                intent.setClass(SettingActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishing here keeps Back on the login screen from returning to a settings page
                // of the signed-out user.
                finish();
            }
        });
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }
}
