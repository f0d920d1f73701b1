/*
 * Downloads a file from a URL into a "tmpdownload" folder on external storage on whichever thread
 * runs this Runnable, and reports progress and outcome through DownLoadListener. When storage is
 * not mounted, or an existing copy matches the MD5 saved in preferences, it instead posts message
 * code 24 or 25 to the handler and downloads nothing. run only forwards the constructor's
 * arguments to downLoadFile. apkFile is assigned during that call, so getApkFile returns null
 * until the storage check has passed. showfileExitDialog lets the user dismiss the dialog, open
 * the file through openFile, or delete it.
 */
package com.rallevia.wifihotspot2.middleControl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.util.FileOpen;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.MD5Util;
import com.rallevia.wifihotspot2.util.MyNotification;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadFile implements Runnable {
	private static final String TAG = "DownLoadFile";
	private File apkFile;
	private Handler handler;
	/**
	 * Handler message codes for "no external storage" (24) and "identical file already present"
	 * (25); whatever handles the Handler's messages must use the same values.
	 */
	private final int DOWN_LOAD_NO_EXTENL_SDCARD = 24;
	private final int DOWN_LOAD_SAME_FILE_EXIST = 25;
	private Context context;
	private String httpUrl;
	private MyNotification noti;
	private DownLoadListener listener;

	public DownLoadFile(Context context, final String httpUrl, MyNotification noti, DownLoadListener listener,Handler handler) {
		this.context = context;
		this.httpUrl = httpUrl;
		this.noti = noti;
		this.listener = listener;
		this.handler = handler;
	}

	public interface DownLoadListener {
		public void progressChanged(int prograss);
		public void downLoadComplete();
		public void netTimeout();
		public void downLoadFail();
	}
	@Override
	public void run() {
		downLoadFile(httpUrl, noti, listener,handler);
	}

	private void downLoadFile(final String httpUrl, MyNotification noti, final DownLoadListener listener,final Handler mhandler) {
		// The local file name is the text after the last slash, so a URL ending in /dir/app.apk
		// saves as app.apk.
		final String fileName = httpUrl.substring(httpUrl.lastIndexOf("/") + 1);
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Message msg = mhandler.obtainMessage();
			msg.what = DOWN_LOAD_NO_EXTENL_SDCARD;
			msg.sendToTarget();
		} else {
			String tmpFile = Environment.getExternalStorageDirectory() + "/tmpdownload";
			File f = new File(tmpFile);
			if (!f.exists()) {
				f.mkdir();
			}
			// creat a new file
			apkFile = new File(tmpFile + "/" + fileName);
			// An existing file is kept only when its MD5 equals the stored value; any other
			// existing file is overwritten by the new FileOutputStream.
			if (apkFile.exists() && isSame(apkFile)) {
				Message msg = mhandler.obtainMessage();
				msg.what = DOWN_LOAD_SAME_FILE_EXIST;
				msg.sendToTarget();
				
			} else {
				try {
					noti.showCustomizeNotification(context.getResources().getString(R.string.title_activity_main),
							R.layout.notification_prograssbar);
					URL url = new URL(httpUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(20000);
					InputStream is = conn.getInputStream();
					int fileSize = conn.getContentLength();// 根据响应获取文件大小
					// rate turns a byte count into a percentage, e.g. fileSize 2000 gives rate
					// 0.05, so 1000 bytes read gives p = 50; an unknown length (-1) gives rate 0,
					// so p stays 0.
					double rate = fileSize > 0 ? 100.0 / fileSize : 0;
					int times = 0;
					int total = 0;
					int p = 0;
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[256];
					int numRead;
					conn.connect();
					double count = 0;
					boolean done = false;
					if (conn.getResponseCode() < 400) {
						// Reading stops when read returns 0 or -1, when the stream is null, or
						// when the computed percentage passes 100.
						while ((count <= 100) && (is != null) && (numRead = is.read(buf)) > 0) {
							fos.write(buf, 0, numRead);
							total += numRead;
							// 为了防止频繁的通知导致应用吃紧，每读取512次或下载完成时才通知一次
							p = (int) (total * rate);
							count = total * rate;
							// Progress goes to the listener after every 512 reads of up to 256
							// bytes (at most 128 KiB), or as soon as p reaches 100.
							if (times >= 512 || p == 100) {
								times = 0;
								listener.progressChanged(p);
							}
							times++;
							// Completion is signalled as soon as the byte count equals the
							// reported Content-Length.
							if (total == fileSize) {
								listener.downLoadComplete();
								done = true;
								break;
							}
						}
						// If the loop ended without matching the length, an unknown length counts
						// as success and a known one as a failed download.
						if (!done) {
							if (fileSize <= 0) {
								listener.downLoadComplete();
							} else {
								listener.downLoadFail();
							}
						}
					} else {
						// Any HTTP status of 400 or higher is reported as netTimeout, not
						// downLoadFail.
						listener.netTimeout();
					}
					conn.disconnect();
					fos.close();
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					listener.downLoadFail();
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * Returns true only when an MD5 is stored under "md5Value" and equals the file's MD5; a read
	 * error counts as different.
	 */
	private boolean isSame(File mfile) {
		boolean isOk = false;
		String md5New = SharedPreferencesTool.readStrConfig("md5Value", context);
		if (md5New != null) {
			try {
				if (md5New.equals(MD5Util.getFileMD5String(mfile))) {
					isOk = true;
				}
			} catch (IOException e) {
				isOk = false;
				e.printStackTrace();
			}
		}
		return isOk;
	}

	public File getApkFile() {
		return apkFile;
	}

	public void openFile(File file) {
		Log.e("OpenFile", file.getName());
		context.startActivity(FileOpen.tryOpenFile(context, file.getPath()));
	}

	/**
	 * The neutral button deletes mfile without asking again; the positive button opens it through
	 * openFile.
	 */
	public void showfileExitDialog(String content, final File mfile) {
		Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(context);
		builder.setMessage(content);
		builder.setMessageGravity(Gravity.LEFT);
		builder.setTitle(R.string.warning);
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("安装", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				openFile(mfile);
			}
		});
		builder.setNeutralButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mfile.delete();
			}
		});
		builder.create().show();
	}
}
