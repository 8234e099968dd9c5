/*
 * Asks the user whether to update, then downloads the package and hands it to the system
 * installer. showUpdataDialog is the entry point: its positive button calls download, and the
 * negative button only closes the dialog. download shows a progress dialog and saves update.apk
 * through an xUtils GET. On success it calls install with the saved file, and on error it shows a
 * toast.
 */
package com.norsator.phone.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 版本更新：提示、下载安装包、打开安装界面
 */
public class UpdateUtils {

    public static void showUpdataDialog(final Context context, final String packageUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("版本更新");
        builder.setMessage("发现新版本，是否下载更新？");
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                download(context, packageUrl);
            }
        });
        builder.setNegativeButton("以后再说", null);
        builder.create().show();
    }

    // 下载安装包，完成后交给系统安装
    private static void download(final Context context, String packageUrl) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在下载...");
        // Not cancelable, so the dialog stays until onFinished dismisses it after success, error
        // or cancel.
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestParams params = new RequestParams(packageUrl);
        // Uses the app-specific external folder, or internal files when external storage is not
        // available; the file name is the same each time.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        params.setSaveFilePath(new File(dir, "update.apk").getPath());
        // Auto-rename off keeps the saved name update.apk.
        params.setAutoRename(false);
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                install(context, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }

    private static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type routes the file Uri to the installer.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
