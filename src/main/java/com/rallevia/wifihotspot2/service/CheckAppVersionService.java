package com.rallevia.wifihotspot2.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.util.AppUpdate;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.Version;
import com.rallevia.wifihotspot2.util.http.Http;
import com.rallevia.wifihotspot2.util.http.HttpParameter;

/**
 * Bound service that checks for an app update each time it is bound. Clients read the result
 * through getUpdateVersionInfo.
 */
public class CheckAppVersionService extends Service {

	private static final String TAG = "CheckAppVersionService"; 
	private AppUpdate appUpdate = null;
	private IBinder mBinder = null;
	/**
	 * Static, so the last result outlives this instance and is shared by all bindings.
	 */
	private static Version updateInfo = null;

	@Override
	public void onCreate() {
		super.onCreate();
		appUpdate = new AppUpdate(this);
		mBinder = new LocalBinder();
	}

	public class LocalBinder extends Binder
	{
		public CheckAppVersionService getService()
		{
			return CheckAppVersionService.this;
		}
	}

	@Override
	public IBinder onBind(Intent arg0)
	{

		// Each bind starts a new check thread; isNeedQuery decides whether a request is actually
		// made.
		new Thread(){
			public void run()
			{
				if (appUpdate.isNeedQuery()){
					appUpdate.checkAppVersion(listener);
				}
			}
		}.start();
		// The binder returns before the check finishes, so getUpdateVersionInfo may still give
		// null or an older result.
		return mBinder;
	}
	
	public Version getUpdateVersionInfo(){
		return updateInfo;
	}

	private final Http.NetActionListener listener = new Http.NetActionListener() {
		@Override
		public void onNetProgressChanged(float progress, HttpParameter parameter)
		{

		}

		@Override
		public void onNetFinished(String result, HttpParameter parameter)
		{
			switch (parameter.what) {
			// Request id 1 is the version query; any other id clears the stored result.
			case 1:

				updateInfo = Version.jsonToObject(result);
				// A new version is announced only with flag 1 and a non-empty url.
				if (updateInfo != null && updateInfo.flag == 1 && !updateInfo.url.equals("")) {
					Log.e("view_cleck", "check new version,url = " +updateInfo.url + "log = "+updateInfo.update_log);
					GlobalVar.appHasNewVersion = true;
					Hojy_Intent.sendBroadcast(CheckAppVersionService.this, "has_app_new_version");
					//get Md5
					String md5str = updateInfo.md5;
					Log.e("123", "md5 = "+md5str);
					// The md5 is stored for later use after the download.
					SharedPreferencesTool.writeStrConfig("md5Value", md5str, CheckAppVersionService.this);
				}
				else {
					Log.e("view_cleck", "no version");
				}
				break;

			default: 
				updateInfo = null;
				break;
			}

		}

		@Override
		public void onNetError(String error, HttpParameter parameter)
		{
			Log.e(TAG, "net error");
			// Clears the saved query time so a failed query does not count as a completed one.
			appUpdate.saveVersionQueryTime("");
			updateInfo = null;
		}


	};
}
