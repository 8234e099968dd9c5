/*
 * Collects a real name and cropped photos for an identity check: an ID card, a handheld ID card
 * and, when the stored user type is "1", a driving licence. These are posted as a multipart form
 * to a certification endpoint. Tapping a photo slot stores its number in photoSlot and opens a
 * popup offering album or camera. The chosen image passes through ClipPictureActivity, and
 * onActivityResult writes the cropped bytes to a file for that slot. check() must pass before
 * submit() sends the request; the response code then decides between saving a certification flag,
 * forcing a re-login, or showing an error.
 */
package com.norsator.phone.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norsator.phone.App;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.BasicBean;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.photo.ClipPictureActivity;
import com.norsator.phone.utils.BitmapUtil;
import com.norsator.phone.utils.DialogUtils;
import com.norsator.phone.utils.PathManager;
import com.hyphenate.chat.EMClient;
import com.morphodata.norsator.R;

import java.io.File;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_identify_details)
public class IdentifyDetailsActivity extends BaseActivity implements View.OnClickListener {


    ImageView img_back;
    EditText et_realName;//真实姓名
    ImageView img_camera1;
    ImageView img_camera2;
    ImageView img_camera3;
    ImageView img_photo1;
    ImageView img_photo2;
    ImageView img_photo3;
    TextView tv_photo1;
    TextView tv_photo2;
    TextView tv_photo3;
    LinearLayout lin_car_license;
    private RelativeLayout rel_submit;   //身份验证按钮
    @ViewInject(R.id.img_fail)
    private ImageView img_fail;
    @ViewInject(R.id.tv_fail)
    private TextView tv_fail;
    @ViewInject(R.id.rel_fail)
    private RelativeLayout rel_fail;
    /**
     * Rebuilt on every showPopup() call, so it always refers to the most recently opened chooser.
     */
    private PopupWindow popupChange;
    private PopupWindow popupCancel;
    /**
     * Set by take_photo() to the file the camera app writes into; it is not saved across
     * recreation, so onActivityResult falls back to tempFilePath when it is null.
     */
    private File tempFile = null;
    /**
     * String form of tempFile's path, kept so onSaveInstanceState can store it and
     * onRestoreInstanceState can bring it back.
     */
    private String tempFilePath = null;
    Bitmap bitmap = null;
    String upLoadimg = "";
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares against them to
     * tell camera, album and crop results apart.
     */
    private int camera = 1;
    private int ablum = 2;
    private int cut = 3;
    /**
     * Read only when the crop result arrives, so it must still hold the slot chosen before the
     * camera or album was opened.
     */
    private int photoSlot = 0; //拍照点击事件 1 身份证  2 手持身份证   3 驾驶证

    /**
     * Each stays null until a crop for its slot has been saved; check() treats null as "not
     * uploaded yet".
     */
    private File image1, image2, image3;  //照片文件
    /**
     * Read from the "user" preferences with a default of "0"; "0" hides the licence row, and only
     * "1" makes the licence photo required and sent.
     */
    private String userType = "";
    TextView tv_title;
    TextView tv_skip;
    /**
     * False when opened with fromLogin, which makes the back key close the whole app instead of
     * just this screen.
     */
    private boolean ifBack = true;

    @Override
    public void init() {
        App.getInstance().addActivity(this);
        userType = getSharedPreferences("user", Activity.MODE_PRIVATE).getString("user_type", "0");
        initView();
    }


    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_skip = (TextView) findViewById(R.id.tv_skip);
        img_back = (ImageView) findViewById(R.id.img_back);
        // The extras null check comes first, so an intent without extras always gets the normal
        // title, back arrow and back behaviour.
        if (getIntent().getExtras() != null) {
            if (getIntent().getBooleanExtra("fromLogin", false)) {
                tv_title.setText("车主验证");
                tv_skip.setVisibility(View.VISIBLE);
                img_back.setVisibility(View.GONE);
                ifBack = false;
            }
        }
        et_realName = (EditText) findViewById(R.id.et_realName);
        img_camera1 = (ImageView) findViewById(R.id.img_take_photo1);
        img_camera2 = (ImageView) findViewById(R.id.img_take_photo2);
        img_camera3 = (ImageView) findViewById(R.id.img_take_photo3);
        img_photo1 = (ImageView) findViewById(R.id.img_photo1);
        img_photo2 = (ImageView) findViewById(R.id.img_photo2);
        img_photo3 = (ImageView) findViewById(R.id.img_photo3);
        tv_photo1 = (TextView) findViewById(R.id.tv_photo1);
        tv_photo2 = (TextView) findViewById(R.id.tv_photo2);
        tv_photo3 = (TextView) findViewById(R.id.tv_photo3);
        lin_car_license = (LinearLayout) findViewById(R.id.lin_car_license);

        if (userType.equals("0")) {   //用户类型为0时 隐藏驾驶证
            lin_car_license.setVisibility(View.GONE);
        }
        rel_submit = (RelativeLayout) findViewById(R.id.rel_submit);
        img_back.setOnClickListener(this);
        img_camera1.setOnClickListener(this);
        img_camera2.setOnClickListener(this);
        img_camera3.setOnClickListener(this);
        img_photo1.setOnClickListener(this);
        img_photo2.setOnClickListener(this);
        img_photo3.setOnClickListener(this);
        rel_submit.setOnClickListener(this);
        tv_skip.setOnClickListener(this);
        tv_fail.setOnClickListener(this);

        //设置图像控件宽高一致
        ViewTreeObserver vto = img_photo1.getViewTreeObserver();
        // View widths are only known after layout, so the resize waits for the first global layout
        // pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the resize run once; otherwise each
                // setLayoutParams would trigger another layout pass and call this again.
                img_photo1.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_photo1.getLayoutParams();
                params.width = img_photo1.getWidth();
                // Height is set equal to width to make the slots square; for example, a 300 px
                // wide slot becomes 300×300.
                params.height = params.width;
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) img_photo2.getLayoutParams();
                params2.width = img_photo1.getWidth();
                params2.height = params2.width;
                img_photo1.setLayoutParams(params);
                img_photo2.setLayoutParams(params2);
                // img_photo3 is given the same params object as img_photo1, so it gets the same
                // square size.
                img_photo3.setLayoutParams(params);

            }
        });
    }


    @Override
    public void onClick(View v) {
        // The camera icon and the photo image of a slot share one action: both set the same
        // photoSlot value before opening the chooser.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            case R.id.img_take_photo1: //点击相机拍照
                hideKeyBoard(v);
                photoSlot = 1;
                showPopup();
                break;
            case R.id.img_take_photo2: //点击相机拍照
                hideKeyBoard(v);
                photoSlot = 2;
                showPopup();
                break;
            case R.id.img_take_photo3: //点击相机拍照
                hideKeyBoard(v);
                photoSlot = 3;
                showPopup();
                break;
            case R.id.tv_fail:
                // Tapping the failure message runs the same validation and submission as the
                // submit button, so a failed request can be retried from there.
                check();
                break;

            case R.id.img_photo1:
                hideKeyBoard(v);
                photoSlot = 1;
                showPopup();
                break;
            case R.id.img_photo2:
                hideKeyBoard(v);
                photoSlot = 2;
                showPopup();
                break;
            case R.id.img_photo3:
                hideKeyBoard(v);
                photoSlot = 3;
                showPopup();
                break;

            case R.id.rel_submit: //点击提交按钮
                check();
                break;

            case R.id.tv_skip:
                // Opens the main tabs without finishing this screen.
                Intent intent = new Intent(IdentifyDetailsActivity.this, MainTabActivity.class);
                startActivity(intent);
                break;
            default:
                break;

        }
    }

    /**
     * Closes the soft keyboard left open by et_realName, using the window token of the tapped
     * view.
     */
    private void hideKeyBoard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void check() {
        // Checks run in order, and only the first missing item is reported. The name test only
        // rejects an exact empty string, so a name made only of spaces passes. With userType "0"
        // and no licence photo, the flow still reaches submit().
        if (et_realName.getText().toString().equals("")) {
            Toast.makeText(IdentifyDetailsActivity.this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
        } else if (image1 == null) {
            Toast.makeText(IdentifyDetailsActivity.this, "请上传身份证照片", Toast.LENGTH_SHORT).show();
        } else if (image2 == null) {
            Toast.makeText(IdentifyDetailsActivity.this, "请上传手持身份证照片", Toast.LENGTH_SHORT).show();
        } else if (image3 == null && userType.equals("1")) {
            Toast.makeText(IdentifyDetailsActivity.this, "请上传驾驶证照片", Toast.LENGTH_SHORT).show();
        } else {
            submit();
        }
    }


    /**
     * Builds a new chooser popup on every call and dims the window behind it. Every path that
     * closes the popup restores full opacity.
     */
    private void showPopup() {  //上传照片
        LayoutInflater mLayoutInflater = getLayoutInflater();
        View view = mLayoutInflater.inflate(R.layout.layout_photochange_pop, null);
        TextView tv_from_graph = (TextView) view.findViewById(R.id.tv_from_graph);
        TextView tv_take_photo = (TextView) view.findViewById(R.id.tv_take_photo);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The popup is 9/10 of the display width; on a 1080 px wide screen that is 972 px, with
        // height wrapping its content.
        popupChange = new PopupWindow(view, wm.getDefaultDisplay().getWidth() * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupChange.setFocusable(true);
        popupChange.setOutsideTouchable(false);
        popupChange.setBackgroundDrawable(new BitmapDrawable());
        // The y offset moves the popup down from the centre by a quarter of the display height,
        // for example 480 px on a 1920 px tall screen.
        popupChange.showAtLocation(view, Gravity.CENTER, 0, wm.getDefaultDisplay().getHeight() * 1 / 4);
        backgroundAlpha(0.7f);


        //popupwin关闭监听
        popupChange.setOnDismissListener(new PopupWindow.OnDismissListener() {

                                             @Override
                                             public void onDismiss() {
                                                 // Dismissal by any route, including touches that
                                                 // close the popup, resets the dim applied by
                                                 // backgroundAlpha(0.7f).
                                                 backgroundAlpha(1f);
                                             }
                                         }

        );

        tv_cancel.setOnClickListener(new View.OnClickListener() { //取消更换 popupwindow消失

            @Override
            public void onClick(View v) {
                popupChange.dismiss();
                backgroundAlpha(1f);
            }
        });

        tv_from_graph.setOnClickListener(new View.OnClickListener() { //click on the “images” activities the picture selection page
            @Override
            public void onClick(View v) {
                // The picker is started before the popup is dismissed; its result comes back
                // through onActivityResult under the album request code.
                getPhoto();
                popupChange.dismiss();
                backgroundAlpha(1f);

            }
        });

        tv_take_photo.setOnClickListener(new View.OnClickListener() {  //点击“拍照” 跳转到相机
            @Override
            public void onClick(View v) {
                take_photo();
                popupChange.dismiss();
                backgroundAlpha(1f);
            }
        });

    }


    /**
     * Changes the whole window's alpha. Only an exact 1 clears FLAG_DIM_BEHIND; any other value,
     * such as 0.7f, turns it on.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }


    /**
     * Asks a camera app to write a full-size photo into a new file in the app's external files
     * directory. The file is named by the current time in milliseconds, for example
     * 1700000000000.jpg.
     */
    private void take_photo() {
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            tempFile = new File(getExternalFilesDir(null), new Date().getTime() + ".jpg");
            Uri uri = Uri.fromFile(tempFile);
            // With EXTRA_OUTPUT set, the camera writes to this file, and the result intent is not
            // relied on for the image; onActivityResult reads tempFile instead.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            upLoadimg = tempFile.getPath();
            tempFilePath = tempFile.getPath();
        } else {
            Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_LONG)
                    .show();
        }


        // The intent is started even when storage is not mounted; in that case it carries no
        // output location and tempFile keeps its earlier value.
        startActivityForResult(intent, camera);
    }

    /**
     * From album gets the picture
     */
    private void getPhoto() {
        // ACTION_PICK with an image MIME type lets the user pick from the gallery; the chosen
        // item's Uri returns in the result's data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");// 相片类型
        startActivityForResult(intent, ablum);
    }

    /**
     * Trim pictures
     *
     * @param uri
     */
    private void crop(Uri uri) {
        // Sends the image Uri to ClipPictureActivity with a clip ratio of 1 in both branches; the
        // cropped image returns under the cut request code.
        Intent intent = new Intent(this, ClipPictureActivity.class);
        intent.setData(uri);
        if (photoSlot == 2) {
            intent.putExtra("clipRatio", 1);// Need to pass the selected value of the picture into activities

        } else {
            intent.putExtra("clipRatio", 1);// Need to pass the selected value of the picture into activities

        }
        startActivityForResult(intent, cut); //收到Activity返回的数据 cut
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so cancelling the camera, picker or cropper
        // leaves the current slot unchanged.
        if (resultCode == Activity.RESULT_OK) {  // 比较返回码 RESULT_OK 是否成功
            if (requestCode == ablum) {
                if (data != null) {
                    Uri uri = data.getData();
                    crop(uri);
                }
            } else {
                if (requestCode == camera) {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        // tempFile is null if the activity was recreated while the camera was
                        // open; the path restored from saved state is then used instead.
                        if (tempFile != null) {
                            crop(Uri.fromFile(tempFile));
                        } else {
                            crop(Uri.fromFile(new File(tempFilePath)));
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                    }
                } else if (requestCode == cut) {
                    if (data != null) {
                        // The cropper returns the image as a byte array under "data", which is
                        // decoded into a Bitmap before being stored in a slot.
                        byte[] photoBytes = data.getByteArrayExtra("data");
                        bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                        // photoSlot picks the slot set by the last tap (1 ID card, 2 handheld ID card,
                        // 3 licence); each slot keeps its own file so check() can test them
                        // separately.
                        if (photoSlot == 1) {
                            // Shows the crop, saves it as a JPEG at quality 100 to the file from
                            // PathManager, hides the slot's hint text and gives the image a white
                            // background.
                            img_photo1.setImageBitmap(bitmap);
                            image1 = PathManager.getCropPhotoPath();
                            BitmapUtil.saveBitmap2file(IdentifyDetailsActivity.this, bitmap, image1, Bitmap.CompressFormat.JPEG, 100);
                            tv_photo1.setVisibility(View.INVISIBLE);
                            img_photo1.setBackgroundColor(Color.rgb(255, 255, 255));

                        } else if (photoSlot == 2) {
                            img_photo2.setImageBitmap(bitmap);
                            image2 = PathManager.getCropPhotoPath();
                            BitmapUtil.saveBitmap2file(IdentifyDetailsActivity.this, bitmap, image2, Bitmap.CompressFormat.JPEG, 100);
                            tv_photo2.setVisibility(View.INVISIBLE);
                            img_photo2.setBackgroundColor(Color.rgb(255, 255, 255));

                        } else if (photoSlot == 3) {
                            img_photo3.setImageBitmap(bitmap);
                            image3 = PathManager.getCropPhotoPath();
                            BitmapUtil.saveBitmap2file(IdentifyDetailsActivity.this, bitmap, image3, Bitmap.CompressFormat.JPEG, 100);
                            tv_photo3.setVisibility(View.INVISIBLE);
                            img_photo3.setBackgroundColor(Color.rgb(255, 255, 255));

                        }
                    }
                }
            }
        }
    }


    /**
     * Shows a progress dialog, then posts the form with a connect timeout of 1000 × 60 = 60000 ms.
     * The licence file is only attached for userType "1". The token comes from the same
     * preferences, defaulting to an empty string.
     */
    private void submit() {
        DialogUtils.showDialog(IdentifyDetailsActivity.this, rel_fail);
        RequestParams params = new RequestParams(UrlConstance.USER_CERYIF);
        params.setConnectTimeout(1000 * 60);
        // Multipart encoding is needed because the idPic, facePic and drivPic parameters are File
        // objects, not text.
        params.setMultipart(true); // 有上传文件时使用multipart表单, 否则上传原始文件流.
        params.addBodyParameter("idName", et_realName.getText().toString());
        params.addBodyParameter("idPic", image1);
        params.addBodyParameter("facePic", image2);
        if (userType.equals("1")) {
            params.addBodyParameter("drivPic", image3);
        }
        params.addBodyParameter("token", getSharedPreferences("user", Activity.MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");
        x.http().request(HttpMethod.POST,
                params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                        // The response is parsed into BasicBean and branched on its code string;
                        // every branch ends by dismissing the progress dialog.
                        BasicBean bean = JSON.parseObject(result, BasicBean.class);
                        if (bean.getCode().equals("SUCCESS")) {
                            SharedPreferences mSharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putString("certif", "W");
                            // commit() writes the "certif" value to preferences synchronously
                            // before the next screen is opened.
                            editor.commit();  //提交刷新数据
                            // From the login flow, success moves on to CertificationActivity2 with
                            // fromIdentify set. Without extras the screen simply closes. With
                            // extras but no fromLogin flag, no navigation happens here.
                            if (getIntent().getExtras() != null) {
                                if (getIntent().getBooleanExtra("fromLogin", false)) {
                                    Toast.makeText(IdentifyDetailsActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(IdentifyDetailsActivity.this, CertificationActivity2.class);
                                    intent.putExtra("fromIdentify", true);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Toast.makeText(IdentifyDetailsActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else if (bean.getCode().equals("FAIL_AUTH")) {
                            // An authentication failure logs out of the chat client and opens the
                            // login screen with relogin set; this screen is not finished.
                            EMClient.getInstance().logout(false);
                            Intent intent = new Intent(IdentifyDetailsActivity.this, LoginActivity.class);
                            intent.putExtra("relogin", true);
                            startActivity(intent);
                        } else {
                            Toast.makeText(IdentifyDetailsActivity.this, "系统繁忙", Toast.LENGTH_SHORT).show();
                        }
                        DialogUtils.dismissDialog();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Network errors only show a toast and close the dialog, so the user can
                        // submit again from the same screen.
                        Toast.makeText(IdentifyDetailsActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the camera file path and the active slot, because the activity can be destroyed
        // while the camera or cropper is in front.
        outState.putString("filePath", tempFilePath);
        outState.putInt("flag", photoSlot);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved path is only used when the field is empty, so a path set after recreation is
        // not overwritten.
        if (TextUtils.isEmpty(tempFilePath)) {
            tempFilePath = savedInstanceState.getString("filePath", "");
        }
        // The photo being taken (photoSlot) also outlives the recreation, so its result finds its slot.
        photoSlot = savedInstanceState.getInt("flag", photoSlot);
    }

    /**
     * Handles the back key on ACTION_DOWN and consumes it. In fromLogin mode it finishes this
     * screen and calls App.exit(); otherwise it only finishes this screen. All other keys go to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!ifBack) {
                        finish();
                        App.getInstance().exit();
                    } else {
                        finish();
                    }
                    ret = true;
                } else {
                    ret = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

}
