package com.rallevia.wifihotspot2.util;

import android.graphics.drawable.Drawable;

/**
 * 已安装且申请了网络权限的应用信息, 由PackageHelper.getInternetAppInfos填入
 */
public class AppInfo {
	private Drawable appIcon;
	private String appName;
	private int appUid;
	private long inTraffic;
	private long outTraffic;
	private String pkgName;
	private int appLevel;

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppUid(int appUid) {
		this.appUid = appUid;
	}

	public void setInTraffic(long inTraffic) {
		this.inTraffic = inTraffic;
	}

	public void setOutTraffic(long outTraffic) {
		this.outTraffic = outTraffic;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setAppLevel(int appLevel) {
		this.appLevel = appLevel;
	}
}
