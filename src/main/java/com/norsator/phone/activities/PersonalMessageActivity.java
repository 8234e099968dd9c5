/*
 * Edits the signed-in user's profile. The screen is filled from the "user" shared preferences, and
 * each row sets updataType before collecting one new value: through the sex or photo popup,
 * through a child activity, or through the camera or album followed by the clipping screen.
 * onActivityResult routes each returned result by request code, stores the value in a field and
 * calls upDataMessage, which posts the token plus only the field that updataType selects. The
 * upload reads updataType and the value fields at call time, so the type must be set before the
 * value arrives, and the retry label resends whatever was set last.
 */
package com.norsator.phone.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norsator.phone.App;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.HistoryOrder;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.photo.ClipPictureActivity;
import com.norsator.phone.utils.BitmapUtil;
import com.norsator.phone.utils.DialogUtils;
import com.norsator.phone.utils.PathManager;
import com.norsator.phone.utils.RoundImageView;
import com.norsator.phone.utils.runtimeForVersion6.PermissionsManager;
import com.norsator.phone.utils.runtimeForVersion6.PermissionsResultAction;
import com.morphodata.norsator.R;

import java.io.File;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_personal_message)
public class PersonalMessageActivity extends BaseActivity {
    //调用照相机返回图片文件
    private File tempFile = null;
    /**
     * Plain path copy of tempFile, and the value that onSaveInstanceState keeps, so the camera
     * result can still be found after the activity is recreated and tempFile is null again.
     */
    private String tempFilePth = null;

    @ViewInject(R.id.img_user_head)
    private RoundImageView img_user_head;

    @ViewInject(R.id.img_back)
    private ImageView img_back;

    @ViewInject(R.id.rel_user_head)
    private RelativeLayout rel_userhead;

    @ViewInject(R.id.rel_nickname)
    private RelativeLayout rel_nickname;

    @ViewInject(R.id.rel_phonenumber)
    private RelativeLayout rel_phonenumber;

    @ViewInject(R.id.rel_sex)
    private RelativeLayout rel_sex;

    @ViewInject(R.id.tv_nickname)
    private TextView tv_nickname;

    @ViewInject(R.id.tv_phonenumber)
    private TextView tv_phonenumber;

    @ViewInject(R.id.tv_sex)
    private TextView tv_sex;

    @ViewInject(R.id.rel_fail)
    private RelativeLayout rel_fail;

    @ViewInject(R.id.img_fail)
    private ImageView img_fail;

    @ViewInject(R.id.tv_fail)
    private TextView tv_fail;

    /**
     * Request codes for startActivityForResult; the values 1 to 5 are distinct so onActivityResult
     * can tell which screen returned.
     */
    private int camera = 1;
    private int ablum = 2;
    private int cut = 3;
    private int nicknamecode = 4;
    private int phonenumbercode = 5;

    private Uri photoUri;
    /**
     * Shared by showSex and showPopup; it holds the most recently shown popup, which the inner
     * click handlers dismiss.
     */
    private PopupWindow popupChange;
    private String nickname;
    private String newNumber;
    private String sex;

    String NewImage="";
    Bitmap bitmap = null;
    /**
     * File the cropped head image is written to; it is sent as the "picture" part when updataType
     * is 1.
     */
    private File portrait;
    String upLoadimg="";
    /**
     * Selects the field upDataMessage sends: 1 picture, 2 name, 3 mobile, 4 sex; 0, the starting
     * value, adds none of them.
     */
    private int updataType = 0;

    @Override
    public void init() {
        App.getInstance().addActivity(this);
        //运行时权限检查
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            // Both outcomes are ignored, so the screen is set up the same way whether or not
            // permissions are granted.
            @Override
            public void onGranted() {
            }
            @Override
            public void onDenied(String permission) {
            }
        });
        initListener();
        initView();
    }

    private void initView() {
        ImageOptions options = new ImageOptions.Builder()
                .setFadeIn(true)
                .setLoadingDrawableId(R.mipmap.portrait_default)
                .setFailureDrawableId(R.mipmap.portrait_default)
                .build();
        // Binds the cached head image URL; portrait_default shows while it loads and if loading
        // fails.
        x.image().bind(img_user_head,getSharedPreferences("user",MODE_PRIVATE).getString("head",""),options);
        tv_nickname.setText(getSharedPreferences("user",MODE_PRIVATE).getString("name",""));
        tv_phonenumber.setText(getSharedPreferences("user",MODE_PRIVATE).getString("mobile",""));
        tv_sex.setText(getSharedPreferences("user",MODE_PRIVATE).getString("sex",""));
    }

    private void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rel_userhead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row records which field it edits before opening its editor, because the
                // later upload reads only updataType.
                updataType = 1;
                showPopup();
            }
        });
        rel_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updataType = 2;
                Intent intent = new Intent(PersonalMessageActivity.this,NickNameActivity.class);
                startActivityForResult(intent,nicknamecode);
            }
        });
        rel_phonenumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updataType = 3;
                Intent intent = new Intent(PersonalMessageActivity.this,PhoneNumberActivity.class);
                startActivityForResult(intent,phonenumbercode);
            }
        });
        rel_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updataType = 4;
                showSex();
            }
        });
        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upDataMessage();
            }
        });
    }

    private void showSex() {
        // Reuses the photo-change popup layout, and its two option texts are relabelled as male
        // and female below.
        View view = getLayoutInflater().inflate(R.layout.layout_photochange_pop, null);
        TextView tv_from_graph = (TextView) view.findViewById(R.id.tv_from_graph);
        TextView tv_take_photo = (TextView) view.findViewById(R.id.tv_take_photo);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The popup width is nine tenths of the display width, multiplied before dividing: a
        // 1080-pixel display gives 1080*9/10 = 972. It is shown centred and moved down by a
        // quarter of the display height, for example 480 on a 1920-pixel display.
        popupChange = new PopupWindow(view,wm.getDefaultDisplay().getWidth() * 9 / 10,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupChange.setFocusable(true);// 取得焦点
        // 注意 要是点击外部空白处弹框消息 那么必须给弹框设置一个背景色 不然是不起作用的
        popupChange.setOutsideTouchable(false);
        // 该语句是设置点击屏幕其他区域弹框消失
        popupChange.setBackgroundDrawable(new BitmapDrawable());
        // 设置好参数之后再show
        popupChange.showAtLocation((View) findViewById(R.id.img_back), Gravity.CENTER, 0, wm
                .getDefaultDisplay().getHeight() * 1 / 4);
        // Dims the activity window while the popup is up; the dismiss listener restores it however
        // the popup closes.
        backgroundAlpha(0.7f);
        popupChange.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        //取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupChange.dismiss();
                backgroundAlpha(1f);
            }
        });
        tv_from_graph.setText("男");
        //选择男
        tv_from_graph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server receives the code "M" or "F", while the row shows the Chinese label.
                sex = "M";
                tv_sex.setText("男");
                popupChange.dismiss();
                backgroundAlpha(1f);
                // Uploads at once; updataType is already 4 from the row click.
                upDataMessage();
            }
        });

        tv_take_photo.setText("女");
        //选择女
        tv_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "F";
                tv_sex.setText("女");
                popupChange.dismiss();
                backgroundAlpha(1f);
                upDataMessage();
            }
        });
    }

    //弹框
    private void showPopup() {
        View view = getLayoutInflater().inflate(R.layout.layout_photochange_pop, null);
        TextView tv_from_graph = (TextView) view.findViewById(R.id.tv_from_graph);
        TextView tv_take_photo = (TextView) view.findViewById(R.id.tv_take_photo);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        popupChange = new PopupWindow(view,wm.getDefaultDisplay().getWidth() * 9 / 10,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupChange.setFocusable(true);// 取得焦点
        // 注意 要是点击外部空白处弹框消息 那么必须给弹框设置一个背景色 不然是不起作用的
        popupChange.setOutsideTouchable(false);
        // 该语句是设置点击屏幕其他区域弹框消失
        popupChange.setBackgroundDrawable(new BitmapDrawable());
        // 设置好参数之后再show
        popupChange.showAtLocation((View) findViewById(R.id.img_back), Gravity.CENTER, 0, wm
                .getDefaultDisplay().getHeight() * 1 / 4);
        backgroundAlpha(0.7f);
        popupChange.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        //取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupChange.dismiss();
                backgroundAlpha(1f);
            }
        });
        //从相册获取图片
        tv_from_graph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the picker first, and the popup closes while the picker starts.
                getPhoto();
                popupChange.dismiss();
                backgroundAlpha(1f);
            }
        });
        //拍照
        tv_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                popupChange.dismiss();
                backgroundAlpha(1f);
            }
        });
    }

    private void takePhoto() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // An output file is prepared only when external storage is mounted; otherwise a toast is
        // shown and the camera is launched without EXTRA_OUTPUT.
        if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            //执行拍照前，应该先判断SD卡是否存在
            //用于保存调用相机拍照后所生成的文件

            tempFile = new File(this.getExternalFilesDir(null), (new Date()).getTime() + ".jpg");
            // The file is named by the current time in milliseconds and sits in the app's external
            // files directory. EXTRA_OUTPUT makes the camera write the full-size photo there
            // instead of returning it in the result intent.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            upLoadimg = tempFile.getPath();
            // Keeps the path as a string so that onSaveInstanceState can save it.
            tempFilePth = tempFile.getPath();
        }
        else
        {
            Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_LONG).show();
        }
        startActivityForResult(cameraIntent, camera);
    }
    private void getPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, ablum);
    }
    /* * 裁剪图片方法实现
     * @param uri每次改变后的头像地址     */
    private void crop(Uri uri) {
        // Passes the image URI and clipRatio 1.0 to ClipPictureActivity; its result arrives under
        // request code cut.
        Intent intent = new Intent(this, ClipPictureActivity.class);
        intent.setData(uri);//设置数据
        intent.putExtra("clipRatio", 1.0);
        //设置请求码
        startActivityForResult(intent, cut);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of a child screen, is ignored, so
        // no upload happens.
        if (resultCode == RESULT_OK) {
            // An album pick returns the chosen image's URI in the intent data, and that URI goes
            // straight to the clipping screen.
            if (requestCode==ablum) {//从相册获取
                if (data != null) {
                    Uri uri;
                    uri = data.getData();
                    /**
                     * 进入裁剪页面
                     */
                    crop(uri);
                }
            } else if (requestCode==camera) {
                if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // tempFile is null again if the activity was recreated while the camera was
                    // open; the path restored from saved state then locates the same photo.
                    if(tempFile!=null){
                        crop(Uri.fromFile(tempFile));
                    }else{
                        Log.i("jdoe",tempFilePth);
                        crop(Uri.fromFile(new File(tempFilePth)));
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == cut) {
                if (data != null) {
                    /**
                     * 把剪切好的图片给头像
                     */
                    byte[] bs = data.getByteArrayExtra("data");
                    // The clipping screen returns the cropped image as encoded bytes under "data".
                    // They are decoded, shown, and saved as a JPEG at quality 100 to the crop
                    // photo path, and that file is what the upload sends.
                    bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
                    img_user_head.setImageBitmap(bitmap);
                    portrait = PathManager.getCropPhotoPath();
                    BitmapUtil.saveBitmap2file(this,bitmap, portrait,
                            Bitmap.CompressFormat.JPEG, 100);
                    // updataType is 1 here, set when the head row opened the popup, so the upload
                    // sends portrait.
                    upDataMessage();
                }
            }
            else if(requestCode==nicknamecode){
                // Reads the "nickname" extra returned by the nickname screen; the new name is
                // shown at once, before the server confirms it.
                nickname = data.getStringExtra("nickname");
                tv_nickname.setText(nickname);
                upDataMessage();
            }
            else if(requestCode==phonenumbercode){
                // PhoneNumberActivity returns the number under "phonenumber" only after its
                // 11-character check.
                newNumber = data.getStringExtra("phonenumber");
                tv_phonenumber.setText(newNumber);
                upDataMessage();
            }
        }
    }

    private void upDataMessage(){
        // The progress dialog is dismissed in onFinished, which xUtils calls after success, error
        // or cancel alike.
        DialogUtils.showDialog(this);
        RequestParams params = new RequestParams(UrlConstance.UPDATA_MESSAGE);
        // Connection timeout in milliseconds, which is 60 seconds.
        params.setConnectTimeout(60000);
        // Multipart is needed so that the picture file can go as a file part next to the text
        // fields.
        params.setMultipart(true);// 有上传文件时使用multipart表单, 否则上传原始文件流.
        params.addBodyParameter("token",getSharedPreferences("user",MODE_PRIVATE).getString("token",""));
        params.addBodyParameter("v","1.0");
        // Each request carries at most one of these fields, chosen by updataType; the others stay
        // unsent even when values are held for them.
        if(updataType == 1){
            params.addBodyParameter("picture",portrait);
        }else if(updataType == 2){
            params.addBodyParameter("name",nickname);
        }else if(updataType == 3){
            params.addBodyParameter("mobile",newNumber);
        }else if(updataType == 4){
            params.addBodyParameter("sex",sex);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The response is read through HistoryOrder only for its code.
                final HistoryOrder bean = JSON.parseObject(result, HistoryOrder.class);
                // "SUCCESS" hides the retry panel that an earlier network error may have shown.
                if(bean.getCode().equals("SUCCESS")){
                    Toast.makeText(PersonalMessageActivity.this, "更新资料成功", Toast.LENGTH_SHORT).show();
                    rel_fail.setVisibility(View.GONE);
                }
                else if(bean.getCode().equals("FAIL_AUTH")){
                    // On "FAIL_AUTH" the login screen opens with relogin set to true; this screen
                    // is not finished and stays underneath.
                    Intent intent = new Intent(PersonalMessageActivity.this,LoginActivity.class);
                    intent.putExtra("relogin",true);
                    startActivity(intent);
                }
                else{
                    Toast.makeText(PersonalMessageActivity.this, "系统繁忙", Toast.LENGTH_SHORT).show();
                }
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(PersonalMessageActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
                // Shows the retry panel; tapping tv_fail calls upDataMessage again with the same
                // updataType and values.
                rel_fail.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                DialogUtils.dismissDialog();
            }
        });
    }

    /*
   * 设置屏幕透明度
   */
    public void backgroundAlpha(float bgAlpha) {
        // Window alpha runs from 0.0 to 1.0; a value of 0.7 dims the screen behind a popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        // The exact comparison holds because callers pass 1f literally; any other value sets
        // FLAG_DIM_BEHIND.
        if (bgAlpha == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The changes take effect only once the attributes are set back on the window.
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the camera output path and the field being edited so the camera result can still
        // locate the file, and the upload still sends it, if the activity is destroyed while the
        // camera is open.
        outState.putString("filePath", tempFilePth);
        // Saved together with the path, so the upload after the crop still sends the picture
        // field.
        outState.putInt("updataType", updataType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A path that is already present is kept; only an empty one is replaced, with "" as the
        // fallback when nothing was saved.
        if (TextUtils.isEmpty(tempFilePth)) {
            tempFilePth = savedInstanceState.getString("filePath", "");
        }
        // Falls back to the current value when the key is missing.
        updataType = savedInstanceState.getInt("updataType", updataType);
    }
}
