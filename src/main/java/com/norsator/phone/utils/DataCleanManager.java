/*
 * Empties the app's internal cache directory recursively, deleting every file and subfolder while
 * keeping the cache folder itself.
 */
package com.norsator.phone.utils;

import android.content.Context;

import java.io.File;

/**
 * 清理缓存
 */
public class DataCleanManager {

    /**
     * 清除本应用内部缓存(/data/data/包名/cache)
     */
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    // 删除目录下的文件和子目录，目录本身保留
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                if (item.isDirectory()) {
                    // Subfolders are emptied first because File.delete only removes an empty
                    // directory.
                    deleteFilesByDirectory(item);
                }
                item.delete();
            }
        }
    }
}
