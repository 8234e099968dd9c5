package com.norsator.phone.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.morphodata.norsator.R;

/**
 * 工具类，显示dialog
 */
public class DialogUtils {

	/**
	 * Only one loading dialog shows at a time; showDialog does nothing while this one is showing,
	 * and dismissDialog resets it to null.
	 */
	public static Dialog dialog;
	public static Handler handler = new Handler();

	/**
	 * 显示dialog
	 * @param context
	 */
	public static void showDialog(final Context context) {
		if (dialog == null || !dialog.isShowing()) {
			dialog = new Dialog(context, R.style.loading);
			dialog.setContentView(R.layout.loadinglayout);
			dialog.setCancelable(true);
			dialog.show();
			final Dialog shown = dialog;
			// The 60000 ms (60 s) timeout is scheduled right away on the shared handler.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The timeout acts only on the dialog created here, while it is still
					// the current one.
					if (dialog == shown) {
						if (dialog.isShowing()) {
							Toast.makeText(context, "网络不顺，请确定网络连通后重试", Toast.LENGTH_SHORT).show();
							DialogUtils.dismissDialog();
						}
					}

				}
			}, 60000);
		}

	}

	/**
	 * 显示dialog
	 * @param context
	 * @param rel_fail
	 */
	public static void showDialog(final Context context, final RelativeLayout rel_fail) {
		if (dialog == null || !dialog.isShowing()) {
			dialog = new Dialog(context, R.style.loading);
			dialog.setContentView(R.layout.loadinglayout);
			dialog.setCancelable(true);
			dialog.show();
			final Dialog shown = dialog;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (dialog == shown) {
						if (dialog.isShowing()) {
							Toast.makeText(context, "网络不顺，请确定网络连通后重试", Toast.LENGTH_SHORT).show();
							DialogUtils.dismissDialog();
							// Shows the failure view only when the timeout actually closed
							// the dialog, not after a normal dismissDialog.
							rel_fail.setVisibility(View.VISIBLE);
						}
					}

				}
			}, 60000);
		}

	}

	/**
	 * 关闭dialog
	 */
	public static void dismissDialog() {
		// cancel() also runs any cancel listener; the field is cleared so the next showDialog
		// builds a fresh dialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
			dialog = null;
		}
	}

}
