/*
 * Lets a user write a question, attach up to three pictures and post them. Gallery taps come back
 * through the AskPicCallback methods: onAdd opens a SetImage picker, the picked file arrives in
 * onActivityResult, and onDelete removes one slot. Each of these keeps the slot list data and the
 * upload list pics in step before telling the adapter. submit sends the text and every file in
 * pics as one multipart request, then acts on the server's code: it closes the screen, sends the
 * user to log in again, or shows an error.
 */
package com.norsator.phone.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norsator.phone.App;
import com.norsator.phone.adapter.GalleryAdapter;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.BasicBean;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.utils.DialogUtils;
import com.norsator.phone.utils.SetImage;
import com.hyphenate.chat.EMClient;
import com.morphodata.norsator.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The data list drives the gallery: "1" marks the add slot, and a slot that holds a picked image
 * holds its file path (p below).
 */
@ContentView(R.layout.activity_ask)
public class AskActivity extends BaseActivity implements GalleryAdapter.AskPicCallback {

    @ViewInject(R.id.id_recyclerview_horizontal)
    private RecyclerView recyclerView;

    private GalleryAdapter adapter;
    /**
     * Slot list shown by the gallery. It starts as ["1"] and never holds more than three entries.
     */
    private List<String> data = new ArrayList<>();
    private SetImage setImage;
    private File lastPicked;
    /**
     * Picked files in the order they were added. The request sends each one under the same "pics"
     * key.
     */
    private List<File>  pics = new ArrayList<File>();
    private Bitmap bitmap;
    private TextView title;
    @ViewInject(R.id.et_content)
    private EditText et_content;
    @ViewInject(R.id.rel_submit)
    private RelativeLayout rel_submit;
    @ViewInject(R.id.rel_fail)
    private RelativeLayout rel_fail;
    @ViewInject(R.id.img_fail)
    private ImageView img_fail;
    @ViewInject(R.id.tv_fail)
    private TextView tv_fail;
    /**
     * initData runs before initView, so the adapter is built over a list that already holds the
     * add slot.
     */
    @Override
    public void init() {
        App.getInstance().addActivity(this);
        initHeaderView();
        initData();
        initView();
        initListener();
    }

    /**
     * The submit bar and the retry text run the same check. Only an empty box is refused with a
     * prompt to enter a question; text of spaces alone still submits.
     */
    private void initListener() {
        rel_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!et_content.getText().toString().equals("")){
                    submit();
                }else{
                    Toast.makeText(AskActivity.this,"请输入您的问题",Toast.LENGTH_LONG).show();
                }
            }
        });
        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!et_content.getText().toString().equals("")){
                    submit();
                }else{
                    Toast.makeText(AskActivity.this,"请输入您的问题",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Fills the header layout: the title is set to the ask string, and the left icon becomes a
     * back arrow that closes the screen. The title view stays in a field because each SetImage is
     * given it later.
     */
    private void initHeaderView() {
        RelativeLayout headerView = (RelativeLayout) findViewById(R.id.rlly_ask_header);
        title = (TextView) headerView.findViewById(R.id.tv_know_title);
        title.setText(getResources().getText(R.string.ask));
        ImageView back = (ImageView) headerView.findViewById(R.id.iv_left);
        back.setImageResource(R.mipmap.back_icon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Seeds the single add slot, so the gallery starts with just the add button.
     */
    private void initData() {
        data.add("1");
    }

    /**
     * Lays the gallery out as one horizontal row and sends its add and delete taps to this
     * activity through setCallback.
     */
    private void initView() {
        LinearLayoutManager linearLayoutManager  = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new GalleryAdapter(this,data);
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);
    }
    /**
     * Shows a progress dialog, then posts a multipart form with the stored login token ("" if none
     * is stored), the version "1.0", the question text and each picture file, with 60 seconds
     * allowed to connect.
     */
    private void submit(){
        DialogUtils.showDialog(this);
        RequestParams params = new RequestParams(UrlConstance.ASK);
        params.setMultipart(true);
        params.setConnectTimeout(60 * 1000);
        params.addBodyParameter("token",getSharedPreferences("user",MODE_PRIVATE).getString("token",""));
        params.addBodyParameter("v","1.0");
        params.addBodyParameter("content",et_content.getText().toString());
        for (int i = 0 ; i < pics.size() ; i++){
            params.addBodyParameter("pics", pics.get(i));
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply is read as a BasicBean and branches on its code. SUCCESS closes the
                // screen, FAIL_AUTH logs out of the chat client and opens LoginActivity with
                // relogin set, and any other code asks the user to retry. The dialog is dismissed
                // after each branch.
                BasicBean bean = JSON.parseObject(result,BasicBean.class);
                if(bean.getCode().equals("SUCCESS")){
                    Toast.makeText(AskActivity.this,"提问成功",Toast.LENGTH_SHORT).show();
                    finish();
                    rel_fail.setVisibility(View.GONE);
                }else if (bean.getCode().equals("FAIL_AUTH")){
                    EMClient.getInstance().logout(false);
                    Intent i = new Intent(AskActivity.this,LoginActivity.class);
                    i.putExtra("relogin" , true);
                    startActivity(i);
                }else{
                    Toast.makeText(AskActivity.this,"系统繁忙，请重试",Toast.LENGTH_SHORT).show();
                }
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network or server error the screen and its input stay, so the user can
                // submit again.
                Toast.makeText(AskActivity.this,"网络出错",Toast.LENGTH_SHORT).show();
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
     * position indexes both data and pics, so the two lists must keep the same order. The keyboard
     * is closed before either list changes.
     */
    @Override
    public void onDelete(int position, List<String> dataList, ImageView delete, ImageView add) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
        data.remove(position);
        // The picture goes from the upload list too: pics holds the files in slot order.
        pics.remove(position);
        recyclerView.removeViewAt(position);
        adapter.notifyItemRemoved(position);
        // The slots after it moved up one, so they are bound again with their new positions.
        adapter.notifyItemRangeChanged(position, data.size() - position);
        // Three pictures leave no add slot, so one is put back. Example: ["p","p","p"], delete 0
        // gives ["p","p"], then ["p","p","1"].
        if (!data.get(data.size() - 1).equals("1")){
            data.add("1");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the add slot opens the picker; a tap on a picture slot does nothing here. Each tap
     * makes a new SetImage, given the tapped view and the header title.
     */
    @Override
    public void onAdd(int position, List<String> dataList, ImageView add) {

        if(data.get(position).equals("1")){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
            setImage = new SetImage(this,add,title);
            setImage.showPop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen made anew (turned, or restored after the app was ended) while the album, camera
        // or crop screen was open has no SetImage yet; the gallery shows the picture from its path.
        if (setImage == null) {
            setImage = new SetImage(this, new ImageView(this), title);
        }
        File file=setImage.getImage(requestCode,resultCode,data);
        // When getImage gives null, neither list nor the gallery changes.
        if(file!=null){
            pics.add(file);
            lastPicked = file;
            // The new image takes the current add slot. A new add slot follows only while the list
            // has 2 or fewer slots, so there are at most 3. Example: ["1"], then ["p","1"], then
            // ["p","p","1"], then ["p","p","p"].
            this.data.set(this.data.size() - 1, file.getPath());
            if (this.data.size() <= 2) {
                this.data.add("1");
            }
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        /**
         * 下面的onRestoreInstanceState(Bundle sa)方法中存的图片的文件名，如果不先把这个filePath存起来，屏幕旋转之后（onRestart()）
         * 重新创建了Activity,那么存读取保存的图片的文件名会丢失
         */
        outState.putString("filePath",SetImage.tempFilePath);
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A path still in the static field lasts while the process lives and is kept. Only an
        // empty one, as after the process was ended, is read back from the bundle, giving "" when
        // the key is absent.
        if (TextUtils.isEmpty(SetImage.tempFilePath)) {
            SetImage.tempFilePath = savedInstanceState.getString("filePath", "");
        }
    }

}
