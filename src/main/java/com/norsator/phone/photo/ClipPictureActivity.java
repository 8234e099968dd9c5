/*
 * init must run first, because it sets clipRatio and the bitmap field that clip later reads.
 * decode opens the Uri twice: once to read only the size and once to read pixels at a power-of-two
 * sample. It returns null on any read failure, which ends the screen at once with a toast. The
 * sure button is the only caller of clip, so nothing is cropped until it is tapped.
 */
package com.norsator.phone.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.morphodata.norsator.R;
import com.norsator.phone.App;
import com.norsator.phone.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 裁剪图片：图片来自 intent 的 Uri，clipRatio 为高/宽（int 或 double，默认1），
 * 确定后居中裁剪出该比例的最大区域，以 JPEG 字节放在 "data" 里返回 RESULT_OK。
 */
@ContentView(R.layout.activity_clip_picture)
public class ClipPictureActivity extends BaseActivity {

    /**
     * 读图时的最大边长，返回的字节要经过 Binder，不能太大
     */
    private static final int MAX_SIZE = 800;

    @ViewInject(R.id.img_clip)
    private ImageView img_clip;
    @ViewInject(R.id.tv_cancel)
    private TextView tv_cancel;
    @ViewInject(R.id.tv_sure)
    private TextView tv_sure;

    private Bitmap bitmap;
    /**
     * Height divided by width. It stays 1.0 unless the extra is a positive Number.
     */
    private double clipRatio = 1.0;

    @Override
    public void init() {
        App.getInstance().addActivity(this);
        // 调用方有的传 int 1，有的传 double
        if (getIntent().getExtras() != null) {
            Object ratio = getIntent().getExtras().get("clipRatio");
            // A String, zero or negative value is ignored; for example, clipRatio 0 still gives a
            // square crop.
            if (ratio instanceof Number && ((Number) ratio).doubleValue() > 0) {
                clipRatio = ((Number) ratio).doubleValue();
            }
        }
        bitmap = decode(getIntent().getData());
        // Null covers a missing Uri, a stream that can't be opened, and data BitmapFactory cannot
        // decode.
        if (bitmap == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            // Returning here leaves the buttons unwired, so clip never runs with a null bitmap.
            return;
        }
        img_clip.setImageBitmap(bitmap);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("data", clip());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 按比例缩小读出图片，读不到时返回 null
     */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: it fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The first stream has been consumed by decoding, so it is closed and a new one is
            // opened for the real read.
            in.close();
            int sample = 1;
            // Doubles the sample until both sides fit. For example, 3000x2000 goes 1, 2, 4, and at
            // 4 the result is 750x500, within 800.
            while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
                sample *= 2;
            }
            // Fresh options, so inJustDecodeBounds is off for the pixel decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            // SecurityException covers a Uri this app is not allowed to read.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 居中裁剪出高/宽为 clipRatio 的最大区域，压成 JPEG
     */
    private byte[] clip() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int clipWidth = width;
        int clipHeight = (int) (width * clipRatio);
        // Tries the full width first. For example, 600x400 with ratio 1 wants 600 high, which is
        // too tall, so the crop becomes 400x400.
        if (clipHeight > height) {
            clipHeight = height;
            clipWidth = (int) (height / clipRatio);
        }
        // Clamps against rounding and extreme ratios, so createBitmap gets a size of at least 1
        // that fits inside the bitmap.
        clipWidth = Math.max(1, Math.min(clipWidth, width));
        clipHeight = Math.max(1, Math.min(clipHeight, height));
        // The offsets centre the region, and the halves round down, so an odd leftover pixel falls
        // on the right or bottom; the 600x400 example starts at x 100.
        Bitmap clipped = Bitmap.createBitmap(bitmap, (width - clipWidth) / 2, (height - clipHeight) / 2, clipWidth, clipHeight);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
