/*
 * A vehicle-verification screen that collects a plate number, load, volume, a transport type, a
 * cropped licence photo and up to three vehicle pictures, then posts them all in one multipart
 * request. On start it fetches the transport types from the server into two parallel lists:
 * carType is shown by the spinner, and values holds the code that is submitted. The licence photo
 * is taken with the camera or picked from the album, cropped in ClipPictureActivity, and kept as a
 * Bitmap. Vehicle pictures are handled by SetImage and kept as Files. photoType is set before each
 * picker opens, routes onActivityResult to the licence or vehicle path, and is saved across
 * recreation.
 */
package com.norsator.phone.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norsator.phone.App;
import com.norsator.phone.adapter.GalleryAdapter;
import com.norsator.phone.adapter.ListViewAdapter;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.BasicBean;
import com.norsator.phone.beans.TransportType;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.photo.ClipPictureActivity;
import com.norsator.phone.utils.DialogUtils;
import com.norsator.phone.utils.SaveToFile;
import com.norsator.phone.utils.SetImage;
import com.hyphenate.chat.EMClient;
import com.morphodata.norsator.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_certification2)
public class CertificationActivity2 extends BaseActivity implements GalleryAdapter.AskPicCallback {

    @ViewInject(R.id.et_num)
    private EditText et_num;
    @ViewInject(R.id.et_bear)
    private EditText et_bear;
    @ViewInject(R.id.et_volumn)
    private EditText et_volumn;
    @ViewInject(R.id.img_camera)
    private ImageView img_camera;
    @ViewInject(R.id.img_photo1)
    private ImageView img_photo;
    @ViewInject(R.id.sp_car_type)
    private Spinner sp_carType;

    /**
     * textViewSkip, imageViewBack and mBtnSubmit are looked up in initView, so they are null until
     * it has run.
     */
    private TextView textViewSkip;
    private ImageView imageViewBack;
    @ViewInject(R.id.tv_tip)
    private TextView tv_tip;
    @ViewInject(R.id.rel_fail)
    private RelativeLayout rel_fail;
    @ViewInject(R.id.img_fail)
    private ImageView img_fail;
    @ViewInject(R.id.tv_fail)
    private TextView tv_fail;
    private RelativeLayout mBtnSubmit;
    //图片地址
    private File tempFile = null;
    //调用系统相机
    private int camera = 1;
    //相册
    private int ablum = 2;
    //剪切图片
    private int cut = 3;
    /**
     * The cropped licence photo. It stays null until a crop result arrives, and submit refuses to
     * post while it is null.
     */
    Bitmap bitmap = null;
    /**
     * Path of the most recent camera output file, copied into SetImage.tempFilePath in takePhoto.
     */
    String upLoadimg = "";
    /**
     * carType and values are filled in the same loop and the same order, so a spinner position
     * also indexes values in submit.
     */
    private List<String> carType = new ArrayList<>();
    private List<String> values = new ArrayList<>();
    private ListViewAdapter typeAdapter;
    //选择图片popup
    private PopupWindow popupChange;
    private SetImage setImage;
    //车辆图片适配器
    private GalleryAdapter adapter;
    @ViewInject(R.id.id_recyclerview_horizontal)
    private RecyclerView recyclerView;

    /**
     * The same list instance is handed to GalleryAdapter, so every change here must be followed by
     * a notify call on the adapter.
     */
    private List<String> data = new ArrayList<>();
    //判断recycleView是否可以刷新。
    private boolean isRecycle = false;
    /**
     * Vehicle picture files in the order they were added. Pictures always sit before the single
     * add slot, so index i here matches entry i of data.
     */
    private List<File> pics = new ArrayList<>();
    //图片类型：1驾驶证，2车辆图片
    private int photoType = 1;

    /**
     * Set to false when the screen is opened from the identify flow. The back key then also calls
     * App.exit.
     */
    private boolean ifBack = true;
    @Override
    public void init() {
        App.getInstance().addActivity(this);
        // initView must run first, because the listeners and initData use the views it looks up.
        initView();
        //初始化监听器
        initListener();
        initData();
    }

    private void initData() {
        // The "add" extra hides the skip link, so the user cannot leave for the main tabs without
        // submitting.
        if (getIntent() != null && getIntent().getBooleanExtra("add", false)) {
            textViewSkip.setVisibility(View.GONE);
        }
        // From the identify flow the header back arrow is hidden, and onKeyDown takes the exit
        // path instead.
        if (getIntent().getExtras() != null && getIntent().getBooleanExtra("fromIdentify", false)) {
            imageViewBack.setVisibility(View.GONE);
            ifBack = false;
        }
        // Seeds the gallery with one add slot. "1" marks an add slot; a picture's slot holds its file path.
        data.add("1");
        // Starts the transport-type request, so values stays empty and submit is blocked until it
        // succeeds.
        getCarType();
    }

    /**
     * 设置事件响应
     */
    private void initListener() {
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the main tabs without finishing this screen, so it stays on the back stack.
        textViewSkip.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(CertificationActivity2.this, MainTabActivity.class);
                        startActivity(intent);
                    }
        });
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();

            }
        });
        img_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // photoType 1 makes onActivityResult treat the picker result as the licence photo.
                photoType = 1;
                showPopup();
            }
        });
        img_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoType = 1;
                showPopup();
            }
        });
        // The failure view's retry link simply repeats the transport-type request.
        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCarType();
            }
        });
    }

    private void initView() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The divide happens before the multiply, so a 1080-pixel display gives 1080/10*9 = 972
        // wide and 486 high. The preview is always twice as wide as it is high.
        int width = wm.getDefaultDisplay().getWidth()/10* 9;
        int height = width*1/2;
        //水平布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        //图片显示层布局
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        adapter = new GalleryAdapter(CertificationActivity2.this, data);
        // The adapter calls back into onAdd and onDelete when a gallery slot is tapped.
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);
        // The licence preview gets the 2:1 size computed above, centred in its parent.
        img_photo.setLayoutParams(params);

        RelativeLayout headerView = (RelativeLayout) findViewById(R.id.llyt_certification2_title);
        TextView title = (TextView) headerView.findViewById(R.id.tv_title);
        title.setText("车辆验证");
        imageViewBack = (ImageView) headerView.findViewById(R.id.iv_back);
        textViewSkip = (TextView) headerView.findViewById(R.id.tv_skip);
        mBtnSubmit = (RelativeLayout) findViewById(R.id.btn_submit);
        initSpinner();
    }

    private void initSpinner() {
        /**
         * 车辆类型选择
         */
        typeAdapter = new ListViewAdapter(CertificationActivity2.this, carType, 1);
        sp_carType.setAdapter(typeAdapter);
    }

    /**
     * 显示popup
     */
    private void showPopup() {
        // Dims the screen while the chooser is showing. The dismiss listener below restores it.
        backgroundAlpha(0.7f);
        View contentView = getLayoutInflater().inflate(
                R.layout.layout_photochange_pop, null);
        TextView tv_from_graph = (TextView) contentView.findViewById(R.id.tv_from_graph);
        TextView tv_take_photo = (TextView) contentView.findViewById(R.id.tv_take_photo);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The popup is nine tenths of the display width and only as tall as its content.
        popupChange = new PopupWindow(contentView, wm.getDefaultDisplay().getWidth() * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupChange.setFocusable(true);
        popupChange.setOutsideTouchable(false);// 点击外部popup不消失
        popupChange.setBackgroundDrawable(new BitmapDrawable());
        // Centred on the screen and shifted down by a quarter of the display height.
        popupChange.showAtLocation((View) findViewById(R.id.img_camera), Gravity.CENTER, 0, wm.getDefaultDisplay().getHeight() * 1 / 4);
        popupChange.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        //取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popupChange.dismiss();
                // The dismiss listener also resets the alpha, so this call sets the same value
                // twice.
                backgroundAlpha(1f);
            }
        });
        //相册
        tv_from_graph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    /**
     * 拍照
     */
    private void takePhoto() {
        //action is capture
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When external storage is not mounted, the camera intent is still started, but without
        // EXTRA_OUTPUT and without a temp file.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // The file is named by the current time in milliseconds under the app's external files
            // directory. Its path is kept in tempFile for the camera result, and in
            // SetImage.tempFilePath, which onSaveInstanceState keeps if the app is ended meanwhile.
            tempFile = new File(getExternalFilesDir(null), new Date()
                    .getTime()
                    + ".jpg");
            Uri uri = Uri.fromFile(tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            upLoadimg = tempFile.getPath();
            SetImage.tempFilePath = upLoadimg;
        } else {
            Toast.makeText(getApplicationContext(), "SD卡不存在",
                    Toast.LENGTH_LONG).show();
        }
        // 开启一个带有返回值的Activity，请求码为camera
        startActivityForResult(intent, camera);
    }

    /**
     * 获取本地图片
     */

    private void getPhoto() {
        // The album app returns the chosen image's Uri through data.getData(), which the album
        // branch of onActivityResult reads.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");// 相片类型
        startActivityForResult(intent, ablum);
    }

    /**
     * 裁剪图片
     */

    private void crop(Uri uri) {
        Intent intent = new Intent(CertificationActivity2.this, ClipPictureActivity.class);
        intent.setData(uri);
        // The preview in initView is sized at height = width / 2, the same proportion as the 0.5
        // passed here.
        intent.putExtra("clipRatio", 0.5);
        startActivityForResult(intent, cut);
    }

    /**
     * 从服务器获取运输方式
     */
    private void getCarType() {
        DialogUtils.showDialog(this, rel_fail);
        RequestParams params = new RequestParams(UrlConstance.TRANSPORT_WAY);
        // The timeout is 60 000 ms. The token comes from the "user" preferences and is sent empty
        // if none was stored.
        params.setConnectTimeout(60000);
        params
                .addBodyParameter(
                        "token",
                        getSharedPreferences("user", MODE_PRIVATE).getString(
                                "token", ""));
        params.addBodyParameter("v", "1.0");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CertificationActivity2.this, "网络出错", Toast.LENGTH_SHORT).show();
                DialogUtils.dismissDialog();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                //解析josn数据
                TransportType bean = JSON.parseObject(result,
                        TransportType.class);
                // carType is cleared before every parse, so a repeated request does not duplicate
                // the spinner labels.
                carType.clear();
                if (bean.getCode().equals("SUCCESS")) {
                    // Each entry gives a display label for the spinner and a value to submit, kept
                    // at the same index.
                    for (int i = 0; i < bean.getData().size(); i++) {
                        carType.add(bean.getData().get(i).getTransportType());
                        values.add(bean.getData().get(i).getValue());
                    }
                    typeAdapter.notifyDataSetChanged();
                } else if (bean.getCode().equals("FAIL_AUTH")) {
                    // FAIL_AUTH logs out of the chat client and opens LoginActivity with relogin
                    // set, without finishing this screen.
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(CertificationActivity2.this,
                            LoginActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(CertificationActivity2.this, "系统繁忙", Toast.LENGTH_SHORT).show();
                }
                // The loading dialog is closed here, after any response code, and in onError.
                DialogUtils.dismissDialog();
            }
        });
    }


    /**
     * 上传车辆验证信息
     */
    private void submit() {

        // The checks run in this order, and only the first one that fails shows its toast. values
        // being empty means the transport types never loaded.
        if (values.size() == 0) {
            Toast.makeText(CertificationActivity2.this, "请选择带货方式", Toast.LENGTH_SHORT).show();
        } else if (et_num.getText().toString().equals("")) {
            Toast.makeText(CertificationActivity2.this, "请输入车牌号码", Toast.LENGTH_SHORT).show();
        } else if (bitmap == null) {
            Toast.makeText(CertificationActivity2.this, "请上传驾驶证照片", Toast.LENGTH_SHORT).show();
        } else if (et_bear.getText().toString().equals("")) {
            Toast.makeText(CertificationActivity2.this, "请输入车辆载重", Toast.LENGTH_SHORT).show();
        } else if (et_volumn.getText().toString().equals("")) {
            Toast.makeText(CertificationActivity2.this, "请输入车辆体积", Toast.LENGTH_SHORT).show();
        } else if (pics.size() == 0) {
            Toast.makeText(CertificationActivity2.this, "请上传车辆图片", Toast.LENGTH_SHORT).show();
        } else {
            DialogUtils.showDialog(this, rel_fail);
            RequestParams params = new RequestParams(UrlConstance.ADDTRUCK);
            params.setMultipart(true);
            params.setConnectTimeout(60000);
            // The spinner's selected position is used as an index into values, which relies on
            // values following the same order as carType.
            params.addBodyParameter("type", values.get(sp_carType.getSelectedItemPosition()));
            params.addBodyParameter("num", et_num.getText().toString());
            params.addBodyParameter("bear", et_bear.getText().toString());
            params.addBodyParameter("capacity", et_volumn.getText().toString());
            params.addBodyParameter("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
            params.addBodyParameter("v", "1.0");
            //图片转化成file类
            params.addBodyParameter("drivingLicensePic", SaveToFile.bitmapToFile(this, bitmap));
            // Every vehicle picture is added under the same "pics" key, one part per file.
            for (int i = 0; i < pics.size(); i++) {
                params.addBodyParameter("pics", pics.get(i));
            }
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(CertificationActivity2.this, "网络出错", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissDialog();
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(String result) {
                    BasicBean bean = JSON.parseObject(result, BasicBean.class);
                    // Only SUCCESS leaves the screen: it opens the main tabs and finishes this
                    // activity. Other codes keep the entered data in place.
                    if (bean.getCode().equals("SUCCESS")) {
                        //提交成功后
                         Toast.makeText(CertificationActivity2.this, "提交成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(CertificationActivity2.this, MainTabActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (bean.getCode().equals("FAIL_AUTH")) {
                        EMClient.getInstance().logout(false);
                        Intent intent = new Intent(CertificationActivity2.this, LoginActivity.class);
                        intent.putExtra("relogin", true);
                        startActivity(intent);
                    } else {
                        Toast.makeText(CertificationActivity2.this, "系统繁忙", Toast.LENGTH_SHORT).show();
                    }
                    DialogUtils.dismissDialog();
                }
            });
        }
    }

    /**
     * 设定裁切后图片；
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes camera, ablum and cut only matter for the licence photo. Vehicle
        // results all go to SetImage.
        if (photoType == 1) {
            if (resultCode == RESULT_OK) {
                if (requestCode == ablum) {
                    if (data != null) {
                        Uri uri = data.getData();
                        // An album pick goes straight to the crop screen. Its result comes back
                        // later with requestCode cut.
                        crop(uri);
                    }
                } else if (requestCode == camera) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        if (tempFile != null) {
                            // tempFile is null when the activity was recreated while the camera
                            // was open. In that case the path restored into SetImage.tempFilePath
                            // is used.
                            crop(Uri.fromFile(tempFile));
                        } else {
                            //从照相机返回时，应用程序被摧毁导致tempFile为null
                            crop(Uri.fromFile(new File(SetImage.tempFilePath)));
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                    }
                } else if (requestCode == cut) {
                    // The crop screen returns the cropped image as encoded bytes under "data",
                    // which are decoded into the Bitmap that submit checks.
                    byte[] photo = data.getByteArrayExtra("data");
                    //获取到bitmap类
                    bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                    //显示图片
                    img_photo.setImageBitmap(bitmap);
                    // The hint is hidden, not removed, so the layout around the preview does not
                    // shift.
                    tv_tip.setVisibility(View.INVISIBLE);
                }
            }
        } else {//设置车辆照片面板
            // A screen made anew while the picker was open has no SetImage yet; the gallery shows
            // the picture from its path.
            if (setImage == null) {
                setImage = new SetImage(CertificationActivity2.this, new ImageView(this), et_num);
            }
            // A null result leaves pics, the gallery and the add slot unchanged.
            File f = setImage.getImage(requestCode, resultCode, data);
            if (f != null) {
                pics.add(f);
                //修改最后一个
                this.data.set(this.data.size() - 1, f.getPath());
                // The add slot is appended again only while the list holds at most two entries, so
                // there are at most three vehicle pictures: ["1"] -> ["p","1"] -> ["p","p","1"] ->
                // ["p","p","p"], p being a picture's path.
                if (this.data.size() <= 2) {
                    this.data.add("1");
                }
                //通知recycleView更新数据
                adapter.notifyDataSetChanged();
                // isRecycle is only ever set to true here.
                isRecycle = true;
            }
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Alpha 0.7 from showPopup dims the window. Only an exact 1 clears the dim flag; any other
        // value sets it.
        lp.alpha = bgAlpha; // 0.0-1.0
        if (bgAlpha == 1) {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Changes to the attributes take effect only when they are written back to the window.
        getWindow().setAttributes(lp);
    }

    @Override
    public void onDelete(int position, List<String> data, ImageView delete, ImageView add) {
        // This removes from the activity's own list. The data parameter is ignored.
        this.data.remove(position);
        // 图片在前、添加格在最后，所以 position 也是 pics 里的下标
        pics.remove(position);
        // The view is removed directly and also announced through notifyItemRemoved, so the
        // adapter and the RecyclerView agree on the slot count.
        recyclerView.removeViewAt(position);
        adapter.notifyItemRemoved(position);
        // The slots after it moved up one, so they are bound again with their new positions.
        adapter.notifyItemRangeChanged(position, this.data.size() - position);
        // Three pictures leave no add slot, so one is appended and the gallery again ends in a
        // "1" entry.
        if (!this.data.get(this.data.size() - 1).equals("1")) {
            this.data.add("1");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdd(int position, List<String> data, ImageView imageView) {
        // Only an add slot ("1") opens the picker. Tapping a filled picture (its path) does nothing.
        if (this.data.get(position).equals("1")) {
            photoType = 2;
            // A new SetImage is made for each tap, bound to the tapped slot's ImageView. photoType
            // 2 sends its result to the vehicle branch of onActivityResult.
            setImage = new SetImage(CertificationActivity2.this, imageView, et_num);
            setImage.showPop();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // SetImage.tempFilePath is static and is lost if the process is killed, so it is saved
        // here together with the pending photoType.
        outState.putString("filePath", SetImage.tempFilePath);
        outState.putInt("photoType", photoType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved path is used only when the static field is empty, that is, when the process
        // was restarted. A value still in memory is kept as it is.
        if (TextUtils.isEmpty(SetImage.tempFilePath)) {
            SetImage.tempFilePath = savedInstanceState.getString("filePath", "");
        }
        // The picker's result goes to the photo (licence or vehicle) it was opened for.
        photoType = savedInstanceState.getInt("photoType", 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // When opened from the identify flow, pressing back also exits the app through
            // App.exit, not only this screen.
            if (!ifBack) {
               finish();
                App.getInstance().exit();
            } else {
                finish();
            }
            // Returning true consumes the back press, so the default handling does not run as
            // well.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
