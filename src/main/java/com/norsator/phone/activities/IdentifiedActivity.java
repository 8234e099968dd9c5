/*
 * Shows the signed-in user's verified identity: the real name plus two or three photos, fetched
 * from the server once during init. The stored user_type sets carOwner. That flag hides the third
 * photo and its label at the start, and it also limits which image URLs are bound when the reply
 * arrives, so the visible views and the bound images match. The back tap closes the screen, and
 * the re-identify tap opens IdentifyDetailsActivity without closing this one.
 */
package com.norsator.phone.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norsator.phone.App;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.Identified;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.utils.DialogUtils;
import com.hyphenate.chat.EMClient;
import com.morphodata.norsator.R;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 已认证用户信息界面
 */
@ContentView(R.layout.activity_identified)
public class IdentifiedActivity extends BaseActivity {

    @ViewInject(R.id.rel_back)
    RelativeLayout rel_back;
    @ViewInject(R.id.tv_reIdentify)
    TextView tv_reIdentify;
    @ViewInject(R.id.tv_realName)
    TextView tv_realName;
    @ViewInject(R.id.img_photo1)
    ImageView img_photo1;
    @ViewInject(R.id.img_photo2)
    ImageView img_photo2;
    @ViewInject(R.id.img_photo3)
    ImageView img_photo3;

    /**
     * Set once in init before the request is sent, and read later by the response handler.
     */
    private boolean carOwner = false;

    @Override
    public void init() {
        App.getInstance().addActivity(this);
        // Only a stored user_type of "1" sets carOwner; a missing value defaults to "0", which
        // leaves it false.
        if (getSharedPreferences("user", Activity.MODE_PRIVATE).getString("user_type", "0").equals("1")) {
            carOwner = true;
        }
        // Only non-owners lose the third photo and its label, so owners see all three.
        if (!carOwner) {
            img_photo3.setVisibility(View.GONE);
            findViewById(R.id.tv_photo3).setVisibility(View.GONE);
        }
        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_reIdentify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IdentifiedActivity.this, IdentifyDetailsActivity.class);
                startActivity(intent);
            }
        });

        // The dialog shown here is dismissed separately in onSuccess and in onError, since
        // onFinished does nothing.
        DialogUtils.showDialog(this);
        RequestParams params = new RequestParams(UrlConstance.USER_CERYIF);
        // 60,000 ms connection timeout. The token is read from the same "user" preference file and
        // is empty if none is stored.
        params.setConnectTimeout(1000 * 60);
        params.addBodyParameter("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Identified bean = JSON.parseObject(result, Identified.class);
                if (bean.getCode().equals("SUCCESS")) {
                    tv_realName.setText(bean.getData().getIdName());
                    // The same drawable is shown while loading and after a failed load, so a
                    // missing picture looks the same as one still loading.
                    ImageOptions options = new ImageOptions.Builder().setFadeIn(true)
                            .setLoadingDrawableId(R.mipmap.banner_fail)
                            .setFailureDrawableId(R.mipmap.banner_fail).build();
                    // The third image is bound only when carOwner is true, matching the view
                    // hidden in init.
                    if (carOwner) {
                        x.image().bind(img_photo1, bean.getData().getFacePic(), options);
                        x.image().bind(img_photo2, bean.getData().getIdPic(), options);
                        x.image().bind(img_photo3, bean.getData().getDrivPic(), options);
                    } else {
                        x.image().bind(img_photo1, bean.getData().getFacePic(), options);
                        x.image().bind(img_photo2, bean.getData().getIdPic(), options);
                    }
                } else if (bean.getCode().equals("FAIL_AUTH")) {
                    // An auth failure logs the chat client out and opens login with a relogin
                    // flag. This screen is not finished.
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(IdentifiedActivity.this, LoginActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(IdentifiedActivity.this, "系统繁忙", Toast.LENGTH_SHORT).show();
                }
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error shows the same toast as an unrecognised reply code, and the name
                // and photos stay unset.
                Toast.makeText(IdentifiedActivity.this, "系统繁忙", Toast.LENGTH_SHORT).show();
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
