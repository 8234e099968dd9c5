/*
 * Lets the user pick a new picture from the album or the camera, crop it to a square, save it and
 * show it in an ImageView. showPop shows a centered popup with album, camera and cancel options
 * and dims the activity window. The two picture options start external activities under request
 * codes 2 and 1. The host activity must pass its onActivityResult values to getImage. getImage
 * forwards either picture to ClipPictureActivity under request code 3, and on that crop result
 * saves the image and returns the file. The static camera file fields are shared by all instances.
 */
package com.norsator.phone.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norsator.phone.photo.ClipPictureActivity;
import com.morphodata.norsator.R;

import java.io.File;
import java.util.Date;

public class SetImage {

    /**
     * Request codes: getImage compares the returned requestCode with these to tell camera (1),
     * album (2) and crop (3) results apart.
     */
    private int camera = 1;
    private int ablum = 2;
    private int cut = 3;
    private PopupWindow popupChange;
    private ImageView mImCamera;
    private Activity activity;
    private ImageView imageView;
    private TextView tv_tip;
    private View view;
    /**
     * Set by takePhoto. getImage uses tempFile first and falls back to tempFilePath when tempFile
     * is null.
     */
    public static File tempFile = null;
    public static String tempFilePath = null;

    Bitmap bitmap = null;
    String upLoadimg = "";

    public SetImage(Activity activity, ImageView img, View view) {
        this.activity = activity;
        this.imageView = img;
        this.view = view;
    }

    /**
     * 弹出POP布局
     */
    public void showPop() {
        final View pop_view = activity.getLayoutInflater().inflate(R.layout.layout_photochange_pop, null);
        TextView tv_from_graph = (TextView) pop_view.findViewById(R.id.tv_from_graph);
        TextView tv_take_photo = (TextView) pop_view.findViewById(R.id.tv_take_photo);
        TextView tv_cancel = (TextView) pop_view.findViewById(R.id.tv_cancel);
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Width is nine tenths of the display width, e.g. 1080 px wide gives 972 px; height wraps
        // the content.
        popupChange = new PopupWindow(pop_view, wm.getDefaultDisplay().getWidth() * 9 / 10, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupChange.setFocusable(true);
        popupChange.setOutsideTouchable(false);
        popupChange.setBackgroundDrawable(new BitmapDrawable());

        // Centered in the window of the anchor view, then moved down by a quarter of the display
        // height, e.g. 480 px on a 1920 px tall display.
        popupChange.showAtLocation(view, Gravity.CENTER, 0, wm
                .getDefaultDisplay().getHeight() * 1 / 4);

        // Dims the activity while the popup is open. The dismiss listener restores full opacity
        // however the popup closes.
        backgroundAlpha(0.7f);

        popupChange.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1);
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupChange.dismiss();
                backgroundAlpha(1);
            }
        });

        // 相册
        tv_from_graph.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getPhoto();

                popupChange.dismiss();
                backgroundAlpha(1);
            }
        });

        // 相机
        tv_take_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                takePhoto();

                popupChange.dismiss();
                backgroundAlpha(1);
            }
        });
    }

    /**
     * 启动相机
     */
    private void takePhoto() {
        // The output file is named from the current time in milliseconds, inside the app's
        // external files directory. If storage is not mounted, the camera is still started, but
        // without EXTRA_OUTPUT, and tempFile keeps its earlier value.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断SD卡是否存在
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            tempFile = new File(activity.getExternalFilesDir(null),
                    new Date().getTime() + ".jpg");
            Uri uri = Uri.fromFile(tempFile);
            // 指定拍照输出文件
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            upLoadimg = tempFile.getPath();
            tempFilePath = tempFile.getPath();
        } else {
            Toast.makeText(activity, "SD卡不存在", Toast.LENGTH_LONG).show();
        }
        activity.startActivityForResult(intent, camera);
    }

    /**
     * 启动相册
     */
    private void getPhoto() {
        // The chosen image's Uri comes back through data.getData() under request code ablum.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, ablum);
    }

    /**
     * 处理图片(裁剪图片)
     */
    private void crop(Uri uri) {
        // clipRatio is passed as the double 1.0. The crop result returns under request code cut,
        // where getImage reads the image bytes from the "data" extra.
        Intent intent = new Intent(activity, ClipPictureActivity.class);
        intent.setData(uri);
        intent.putExtra("clipRatio", 1.0);
        activity.startActivityForResult(intent, cut);
    }

    /**
     * 设置窗口背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Any value other than exactly 1 adds FLAG_DIM_BEHIND, and 1 clears it. setAttributes is
        // needed so the changed params take effect.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        if (bgAlpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Only the crop result yields a file. Camera and album results start cropping and return null,
     * as do non-OK results and unknown codes. The caller therefore gets the file on the later call
     * that carries the cut result.
     */
    public File getImage(int requestCode, int resultCode, Intent data) {
        File cropPicFile = null;
        // 结果码为成功时
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == ablum) {
                if (data != null) {
                    Uri uri = data.getData();
                    crop(uri);
                }
            } else if (requestCode == camera) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // If both tempFile and tempFilePath are null, nothing is cropped and null is
                    // returned.
                    if (tempFile != null) {
                        crop(Uri.fromFile(tempFile));
                    } else if (tempFilePath != null) {
                        crop(Uri.fromFile(new File(tempFilePath)));
                    }

                } else {
                    Toast.makeText(activity, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == cut) {
                if (data != null) {
                    // The crop activity returns raw image bytes rather than a Uri. They are
                    // decoded, handed as JPEG at 100 to BitmapUtil.saveBitmap2file for the
                    // PathManager crop path, and shown in the ImageView. The bitmap field keeps
                    // the last decoded image.
                    byte[] bis = data.getByteArrayExtra("data");
                    bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                    cropPicFile = PathManager.getCropPhotoPath();
                    BitmapUtil.saveBitmap2file(activity, bitmap, cropPicFile, Bitmap.CompressFormat.JPEG, 100);

                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        return cropPicFile;
    }
}
