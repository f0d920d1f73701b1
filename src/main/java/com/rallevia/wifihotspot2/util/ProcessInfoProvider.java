package com.rallevia.wifihotspot2.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 列出运行中的进程及其内存占用, 按是否系统应用区分
 */
public class ProcessInfoProvider {
	private Context mContext;

	public ProcessInfoProvider(Context context) {
		mContext = context;
	}

	public List<ProcessInfo> getProcessInfos() {
		List<ProcessInfo> infos = new ArrayList<ProcessInfo>();
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = mContext.getPackageManager();
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return infos;
		}
		for (RunningAppProcessInfo process : processes) {
			// 内存以KB计
			long memsize = am.getProcessMemoryInfo(new int[] { process.pid })[0]
					.getTotalPrivateDirty() * 1024L;
			boolean userprocess = true;
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(process.processName, 0);
				userprocess = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
			} catch (PackageManager.NameNotFoundException e) {
				// 没有对应安装包的进程(如系统进程)
				userprocess = false;
			}
			infos.add(new ProcessInfo(process.processName, memsize, userprocess));
		}
		return infos;
	}
}
