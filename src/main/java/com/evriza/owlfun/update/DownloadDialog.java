/*
 * showDialog shows a non-cancelable horizontal progress dialog on the calling thread and starts a
 * worker thread for download. The worker streams the apk into update.apk in external storage,
 * posting each new percent to the main looper through handler. On success it dismisses the dialog
 * and opens the file with the package installer intent; any exception dismisses it and shows a
 * failure toast instead.
 */
package com.evriza.owlfun.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.evriza.owlfun.config.UIToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new apk with its progress shown, then asks the system to install it.
 */
public class DownloadDialog {
	private Context context;
	private String apkUrl;
	private ProgressDialog progressDialog;
	/**
	 * Bound to the main looper so the worker's posts touch the dialog only on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public DownloadDialog(Context context, String apkUrl) {
		this.context = context;
		this.apkUrl = apkUrl;
	}

	public void showDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载新版本");
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
	}

	private void download() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			final int length = conn.getContentLength();
			final File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			int total = 0;
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				total += n;
				// Computed in long so total * 100 can't overflow an int for files over about 21
				// MB; with 8192 of 163840 bytes read it is 5. An unknown length (-1) keeps the bar
				// at 0.
				final int percent = length > 0 ? (int) (total * 100L / length) : 0;
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.setProgress(percent);
					}
				});
			}
			out.close();
			in.close();
			handler.post(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// The context may be a non-activity one, which needs NEW_TASK to start an
					// activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		} catch (final Exception e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					UIToast.showToast(context, "下载失败", Gravity.CENTER, Toast.LENGTH_LONG);
				}
			});
		}
	}
}
