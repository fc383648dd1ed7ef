/*
 * Shows and hides a ProgressDialog from any thread by posting each call to the given Handler.
 */
package com.valnenix.utils.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

// 加载框，可在工作线程中调用，经handler在其线程显示和关闭
public class ProgressDialogEx {
	private Context context;
	private Handler handler;
	private ProgressDialog dialog;

	public ProgressDialogEx(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void simpleModeShowHandleThread() {
		handler.post(new Runnable() {
			public void run() {
				// The dialog is made on first show and reused, so showing it again after closing
				// does not create another one.
				if (dialog == null) {
					dialog = new ProgressDialog(context);
					dialog.setMessage("正在加载，请稍候...");
				}
				dialog.show();
			}
		});
	}

	public void closeHandleThread() {
		handler.post(new Runnable() {
			public void run() {
				// A close posted before any show finds no dialog and does nothing; both calls go
				// to one handler, so they run in the order they were made.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}
}
