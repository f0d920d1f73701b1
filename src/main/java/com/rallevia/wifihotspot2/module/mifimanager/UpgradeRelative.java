/*
 * Formats an upgrade package description and stores or clears upgrade details for the app and for
 * the device in two private SharedPreferences files. Each file uses its own keys. A stored MD5
 * value is kept through SharedPreferencesTool.
 */
package com.rallevia.wifihotspot2.module.mifimanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.util.Locale;

public class UpgradeRelative {

	private Context context;

	public UpgradeRelative(Context context) {
		this.context = context;
	}

	/**
	 * 获取格式化升级包信息
	 * @param length 升级包大小
	 * @param descCn 中文描述
	 * @param descEn 英文描述
	 * @return 升级包信息：包括升级包大小和升级包描述
	 */
	public String getMifiUpgradePackageInfo(final float length, final String versionNum,
			final String descCn, final String descEn) {
		String lan = Locale.getDefault().getLanguage();
		String sizeInfo;
		// Chooses the unit by byte thresholds of 1024, 1024² and 1024³. KB and MB are rounded half
		// up to one decimal, GB to two. Example: 5,000,000 bytes gives 4.768 MB, then 47.68 + 0.5
		// truncated to 48, giving (4.8MB); 1536 bytes gives (1.5KB).
		if (length < 1024) {
			sizeInfo = "(" + (int) length + "B)";
		} else if (length < 1048576) {
			double result = length / 1024;
			result = (int) ((result * 10) + 0.5) / 10.0;
			sizeInfo = "(" + result + "KB)";
		} else if (length < 1048576F * 1024F) {
			double result = length / 1048576F;
			result = (int) ((result * 10) + 0.5) / 10.0;
			sizeInfo = "(" + result + "MB)";
		} else {
			double result = length / (1048576F * 1024F);
			result = (int) ((result * 100) + 0.5) / 100.0;
			sizeInfo = "(" + result + "GB)";
		}
		StringBuffer contentBuffer = new StringBuffer();
		contentBuffer.append(context.getResources().getString(R.string.about_dialog_content9));
		if ((versionNum != null) && !(versionNum.equals(""))) {
			contentBuffer.append(versionNum);
		}
		contentBuffer.append(sizeInfo);
		contentBuffer.append("\r\n");
		// The Chinese description is used when the system language is zh or when the English one
		// is at most one character long.
		if (lan.equals("zh") || descEn.length() <= 1) {
			contentBuffer.append(descCn);
		} else {
			contentBuffer.append(descEn);
		}
		return contentBuffer.toString();
	}

	public void saveAppUpgradeInfo(AppUpgradeInfo info) {
		// Each key is written with its own editor and commit, so the two writes are saved one
		// after the other, not as a single change. A null info writes nothing.
		if (info != null) {
			SharedPreferences sp = context.getSharedPreferences("appUpgradeInfo", Context.MODE_PRIVATE);
			sp.edit().putString("upgradelog", info.upgradeInfo).commit();
			sp.edit().putString("url", info.url).commit();
		}
	}

	public void saveMifiUpgradeInfo(MifiUpgradeInfo info) {

		if (info != null) {
			SharedPreferences sp = context.getSharedPreferences("mifiUpgradeInfo", Context.MODE_PRIVATE);
			sp.edit().putString("upgradelog", info.upgradeLog).commit();
			sp.edit().putString("upgradetime", info.upgradeTime).commit();
		}
	}

	/**
	 * Keys that are missing come back as empty strings, so after a clear the method returns an
	 * object with empty fields.
	 */
	public MifiUpgradeInfo readMifiUpgradeInfo() {
		MifiUpgradeInfo info = new MifiUpgradeInfo();
		SharedPreferences sp = context.getSharedPreferences("mifiUpgradeInfo", Context.MODE_PRIVATE);
		if (sp == null) {
			info = null;
		} else {
			info.upgradeTime = sp.getString("upgradetime", "");
			info.upgradeLog = sp.getString("upgradelog", "");
		}
		return info;
	}

	public AppUpgradeInfo readAppUpgradeInfo() {
		AppUpgradeInfo info = new AppUpgradeInfo();
		SharedPreferences sp = context.getSharedPreferences("appUpgradeInfo", Context.MODE_PRIVATE);
		if (sp == null) {
			info = null;
		} else {
			info.url = sp.getString("url", "");
			info.upgradeInfo = sp.getString("upgradelog", "");
		}
		return info;
	}

	public void clearMifiUpdradeInfo() {
		SharedPreferences sp = context.getSharedPreferences("mifiUpgradeInfo", Context.MODE_PRIVATE);
		sp.edit().remove("upgradelog").commit();
		sp.edit().remove("upgradetime").commit();
	}

	public void clearAppUpdradeInfo() {
		SharedPreferences sp = context.getSharedPreferences("appUpgradeInfo", Context.MODE_PRIVATE);
		sp.edit().remove("upgradelog").commit();
		sp.edit().remove("url").commit();
	}

	/**
	 * A null or empty value removes the stored key instead of saving an empty string.
	 */
	public void refresMd5(String md5) {
		if ((md5 == null) || md5.equals("")) {
			SharedPreferencesTool.RemoveStrConfig("md5Value", context);
		} else {
			SharedPreferencesTool.writeStrConfig("md5Value", md5, context);
		}

	}

}
