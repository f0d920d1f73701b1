/*
 * Wraps the device firmware-upgrade steps: querying, downloading, cancelling and applying a
 * package, and reading back state and results. One set of methods calls the ExIHuayuMiFiSDK
 * singleton synchronously and returns its codes and info objects unchanged. The other set forwards
 * the same steps to static ExIHuayuMiFi requests that answer later through a caller-supplied
 * HttpRequestListener, with the method's own name passed as the second argument. The result
 * getters report on earlier query, download and apply calls, so callers run those steps first and
 * then poll state and results.
 */
package com.rallevia.wifihotspot2.middleControl;

import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFi;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.util.http.HttpRequestListener;

public class SystemUpdate {
	 /**
     * 查询新版本
     * 
     * @return 错误号
     */
    public int QueryUpgradePackage() {
        // The singleton is fetched again on every call; this class keeps no state of its own.
        ExIHuayuMiFiSDK sdk = ExIHuayuMiFiSDK.GetInstance();
        return sdk.exQueryUpgradePackage();
    }

    /**
     * 下载新版本
     * 
     * @return 错误号
     */
    public int DownloadUpgradePackage() {
        ExIHuayuMiFiSDK sdk = ExIHuayuMiFiSDK.GetInstance();
        return sdk.exDownloadUpgradePackage();
    }

    /**
     * 取消下载新版本
     * 
     * @return 错误号
     */
    public int CancelDownloadUpgradePackage() {
        ExIHuayuMiFiSDK sdk = ExIHuayuMiFiSDK.GetInstance();
        return sdk.exCancelDownloadUpgradePackage();
    }

    /**
     * 应用新版本
     * 
     * @return 错误号
     */
    public int ApplyUpgradePackage() {
        ExIHuayuMiFiSDK sdk = ExIHuayuMiFiSDK.GetInstance();
        return sdk.exApplyUpgradePackage();
    }

    /**
     * 查询升级服务状态
     * 
     * @return 升级服务状态
     */
    public int GetUpgradeServiceState() {
        ExIHuayuMiFiSDK sdk = ExIHuayuMiFiSDK.GetInstance();
        return sdk.exGetUpgradeServiceState();
    }

    /**
     * 查询升级包返回状态
     * 
     * @return 状态值
     */
    public int GetQueryUpgradePackageResult() {
        ExIHuayuMiFiSDK sdk = ExIHuayuMiFiSDK.GetInstance();
        return sdk.exGetQueryUpgradePackageResult();
    }

    /**
     * 获取应用包返回状态
     * 
     * @return 状态值
     */
    public int GetApplyPackageResult() {
        ExIHuayuMiFiSDK sdk = ExIHuayuMiFiSDK.GetInstance();
        return sdk.exGetApplyPackageResult();
    }

    /**
     * 获取升级包信息
     * 
     * @return 升级包信息
     */
    public com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK.UpgradePackageInfo GetQueryUpgradePackageInfo() {
        ExIHuayuMiFiSDK sdk = ExIHuayuMiFiSDK.GetInstance();
        return sdk.exGetQueryUpgradePackageInfo();
    }

    /**
     * 获取下载包返回状态
     * 
     * @return 状态值
     */
    public com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK.UpgradeDownloadInfo GetDownloadPackageResult() {
        ExIHuayuMiFiSDK sdk = ExIHuayuMiFiSDK.GetInstance();
        return sdk.exGetDownloadPackageResult();
    }

	public void sendCheckUpgrade(HttpRequestListener listener)
	{
		// Returns nothing; the outcome arrives only through the listener's finished or failed
		// callback.
		ExIHuayuMiFi.sendCheckUpgrade(listener,"sendCheckUpgrade");
	}
	
	public void sendDownloadcmd(HttpRequestListener listener)
	{
		
		ExIHuayuMiFi.sendDownloadcmd(listener,"sendDownloadcmd");	
	}
	
	public void onUpgradeCancel(HttpRequestListener listener)
	{
		ExIHuayuMiFi.onUpgradeCancel(listener, "onUpgradeCancel");
	}
	
	public void onUpgradeApply(HttpRequestListener listener)
	{
		ExIHuayuMiFi.onUpgradeApply(listener, "onUpgradeApply");
	}

	
	public void getDownloadInfo(HttpRequestListener listener, long irTimestamp)
	{
		// The caller's timestamp is passed through unchanged instead of a method-name string.
		ExIHuayuMiFi.getDownloadInfo(listener,irTimestamp);
	}

}
