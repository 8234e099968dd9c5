/*
 * Gives a new empty JPEG file in the app cache for a cropped picture. When that file can't be
 * created, it falls back to a nanoTime-named path.
 */
package com.norsator.phone.utils;

import com.norsator.phone.App;

import java.io.File;
import java.io.IOException;

/**
 * 文件路径
 */
public class PathManager {

    /**
     * 裁剪后图片的保存文件，每次调用都是一个新文件(在缓存目录，清理缓存时删除)
     */
    public static File getCropPhotoPath() {
        try {
            return File.createTempFile("crop_", ".jpg", App.getInstance().getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
            // This fallback is only a path; no file is created here.
            return new File(App.getInstance().getCacheDir(), "crop_" + System.nanoTime() + ".jpg");
        }
    }
}
