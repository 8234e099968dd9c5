/*
 * Creates a uniquely named PNG file in the cache, or a nanoTime-named path if that fails. It then
 * writes the bitmap at quality 100 through BitmapUtil and returns the file.
 */
package com.norsator.phone.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * 图片转成文件
 */
public class SaveToFile {

    /**
     * 把图片存成缓存目录里的一个新 png 文件并返回它
     */
    public static File bitmapToFile(Context context, Bitmap bitmap) {
        File file;
        try {
            file = File.createTempFile("img_", ".png", context.getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
            file = new File(context.getCacheDir(), "img_" + System.nanoTime() + ".png");
        }
        BitmapUtil.saveBitmap2file(context, bitmap, file, Bitmap.CompressFormat.PNG, 100);
        return file;
    }
}
