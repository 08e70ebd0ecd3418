/*
 * Offers an app update and, on consent, downloads and installs it. checkUpdateInfo shows a dialog
 * that cannot be dismissed without choosing a button. The download choice opens a progress dialog
 * and starts a worker thread that streams server_url + downloadFileName into apkFile. The worker
 * never touches views: it posts DOWN_UPDATE, DOWN_OVER or DOWN_ERROR to a main-looper handler,
 * which moves the bar, dismisses the dialog and then either starts the installer or shows the
 * error. setDownloadFileName must be called before the user consents, since both the file and the
 * URL are built from that name.
 */
package com.velbevan.bll;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velbevan.engineermanager_jlt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a newer version; on consent downloads server_url + the file name into the app's files and
 * hands it to the package installer.
 */
public class UpdateManager {

	public interface OnCancleUpdateListener {
		void onCancle();
	}

	/**
	 * Message codes from the worker to the handler: DOWN_UPDATE carries the percent in arg1, and
	 * DOWN_ERROR carries the error text in obj.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	private Context context;
	private String downloadFileName;
	private OnCancleUpdateListener onCancleUpdateListener;
	private ProgressDialog downloadDialog;
	private File apkFile;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void setDownloadFileName(String downloadFileName) {
		this.downloadFileName = downloadFileName;
	}

	public void setOnCancleUpdateListener(OnCancleUpdateListener onCancleUpdateListener) {
		this.onCancleUpdateListener = onCancleUpdateListener;
	}

	/**
	 * Bound to the main looper, so these dialog calls run on the UI thread. Messages are handled
	 * in the order they were posted, so every progress update lands before DOWN_OVER or
	 * DOWN_ERROR.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				downloadDialog.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_ERROR:
				downloadDialog.dismiss();
				// msg.obj is the exception's getMessage(), which may be null; in that case
				// String.format prints "null" in the text.
				new AlertDialog.Builder(context).setTitle("出错")
						.setMessage(String.format("下载失败：%s", msg.obj))
						.setPositiveButton("确定", null).create().show();
				break;
			}
		}
	};

	/**
	 * Asks whether to download the new version; declining calls onCancle.
	 */
	public void checkUpdateInfo() {
		new AlertDialog.Builder(context).setTitle("软件版本更新")
				.setMessage("有新的版本，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener is optional; without one, declining only closes the dialog.
						if (onCancleUpdateListener != null) {
							onCancleUpdateListener.onCancle();
						}
					}
				}).setCancelable(false).create().show();
	}

	private void showDownloadDialog() {
		downloadDialog = new ProgressDialog(context);
		downloadDialog.setTitle("软件版本更新");
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		// apkFile is set on the main thread before the worker starts, so the worker and installApk
		// use the same file.
		apkFile = new File(context.getFilesDir(), downloadFileName);
		final String url = context.getResources().getString(R.string.server_url)
				+ downloadFileName;
		new Thread() {
			public void run() {
				try {
					download(url);
					handler.sendEmptyMessage(DOWN_OVER);
				} catch (Exception e) {
					// Any failure, including the ServerException for a non-200 reply, reaches the
					// UI as DOWN_ERROR.
					handler.obtainMessage(DOWN_ERROR, e.getMessage()).sendToTarget();
				}
			}
		}.start();
	}

	private void download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Checked before the output file is opened, so an error reply creates no file.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new ServerException(String.format("网络错误%d", conn.getResponseCode()));
		}
		// getContentLength is -1 when the server sends no length; in that case no progress
		// messages are sent and the bar stays at 0.
		int length = conn.getContentLength();
		InputStream is = conn.getInputStream();
		OutputStream os = new FileOutputStream(apkFile);
		try {
			byte[] buf = new byte[4096];
			int count = 0;
			int n;
			while ((n = is.read(buf)) > 0) {
				os.write(buf, 0, n);
				count += n;
				if (length > 0) {
					// Multiplies in long so it cannot overflow an int: count 2,048,000 of length
					// 4,096,000 gives 204,800,000 / 4,096,000 = 50.
					handler.obtainMessage(DOWN_UPDATE, (int) (count * 100L / length), 0).sendToTarget();
				}
			}
		} finally {
			// Both streams close even when a read or write throws, and the exception still
			// propagates to the worker's catch.
			os.close();
			is.close();
		}
		// ownerOnly=false makes the file readable by other processes, such as the package
		// installer, although it lives in the app's private files directory.
		apkFile.setReadable(true, false);
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		// NEW_TASK is needed because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
