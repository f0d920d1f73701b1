/*
 * Checks whether one package, named at construction, is installed, and offers to remove it.
 * checkPackageName scans the installed packages on a new thread and, on a hit, posts message 1 to
 * the handler field. The handler shows a two-button dialog whose confirm button opens the system
 * uninstall screen for that package. The Handler uses the no-argument constructor, so it binds to
 * the looper of the thread that creates this object; that thread must have a looper, and the
 * dialog is shown there.
 */
package com.rallevia.wifihotspot2.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.rallevia.wifihotspot2.R;

import java.util.List;

public class PackageManagerUntil {
    private Context mContext;
    private static String TAG = "PackageManagerUntil";
    private String packageName="";
    public PackageManagerUntil(Context mContext,String name){
        this.mContext = mContext;
        this.packageName=name;
    }
    public void showUninstatllDialog(String Msg){
        try{
            Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(
                    mContext);
            builder.setMessage(Msg);
            builder.setTitle(R.string.warning);
            builder.setNegativeButton(R.string.cancel,
                    new android.content.DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });
            builder.setPositiveButton("立即卸载",
                    new android.content.DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Dismisses the dialog first, then uninstalls the package given to the
                            // constructor, not anything taken from the message text.
                            uninstallPackage(packageName);
                        }

                    });
            builder.create().show();
        }catch(Exception e){
        }
    }
    public void checkPackageName(){
       new Thread(new Runnable() {
           @Override
           public void run() {
               boolean isExist=isPackageNameExist(packageName);
               if(isExist){
                   Log.d(TAG, "send msg to handler");
                   // obtainMessage takes a pooled Message already aimed at this handler, and
                   // sendToTarget queues it there, moving the dialog work off the scanning thread.
                   Message Msg = handler.obtainMessage();
                   Msg.what = 1;
                   Msg.sendToTarget();
               }
           }
       }).start();
    }
    
    Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only what == 1 is acted on, and the warning text is fixed whatever package this
			// object holds.
			case 1:
				Log.d(TAG, "receive msg from handler");
				showUninstatllDialog("为避免软件运行冲突，强烈建议您卸载旧版的4G流量宝（即：WiFi热点馆）。");
				break;

			default:
				break;
			}
		}
    	
    };
    
    public boolean isPackageNameExist(String name){
    	boolean exists =false;
        Log.d(TAG, "-------get Apps Package Name------");
        // A missing context or an empty name returns false without querying PackageManager.
        if(mContext == null || name.equals("")){
            return exists;
        }else{
            PackageManager pManager = mContext.getPackageManager();
            // Flags 0 are enough because only package names are compared; the scan returns at the
            // first equal name.
            List<PackageInfo> paklist = pManager.getInstalledPackages(0);
            for(int i = 0; i < paklist.size(); i ++){
                PackageInfo pak = (PackageInfo) paklist.get(i);
                if (pak.packageName.equals(name)){
                    Log.d(TAG, "find" + pak.packageName);
                    return true;
                }
            }
            return exists;
        }
    }

    public String getAppsPackageName(String name){
        String result = null;
        Log.d(TAG, "-------get Apps Package Name------");
        if(mContext == null || name.equals("")){
            return result;
        }else{
            PackageManager pManager = mContext.getPackageManager();
            List<PackageInfo> paklist = pManager.getInstalledPackages(0);
            for(int i = 0; i < paklist.size(); i ++){
                PackageInfo pak = (PackageInfo) paklist.get(i);
                // Returns the name itself when that package is installed and null otherwise, so
                // this is an existence test that yields a string.
                if (pak.packageName.equals(name)){
                    return pak.packageName;
                }
            }
            return result;
        }
    }

    public void uninstallPackage(String packageName){
        Intent intent = new Intent();
        // ACTION_DELETE with a package: URI opens the system uninstall confirmation; the package
        // is only removed if the user confirms there.
        intent.setAction("android.intent.action.DELETE");
        intent.setData(Uri.parse("package:" + packageName));
        mContext.startActivity(intent);
    }
}
