package com.rallevia.wifihotspot2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rallevia.wifihotspot2.util.AppFlowInfoCollection;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.Log;

/**
 * Runs one flow collection in the background, then stops itself. It has no binding and is not
 * restarted once killed.
 */
public class AppFlowColletionService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        sendMiFiFlowInfo();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky: collection is only triggered by onCreate, so the system should not recreate
        // the service on its own.
        return Service.START_NOT_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 发送mifi流量信息
     */
    private void sendMiFiFlowInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("flowcollection", "AppFlowColletionService in");
                // Waits 5000 ms before collecting. This runs on the worker thread, so onCreate is
                // not blocked.
                CommonMethods.sleep(5000);
                Log.d("flowcollection", "AppFlowColletionService After 5s");
                new AppFlowInfoCollection(AppFlowColletionService.this).startMiFiFlowCollection();
                Log.d("flowcollection", "AppFlowColletionService end");
                // Stops the service once collection returns, so each start performs exactly one
                // collection.
                AppFlowColletionService.this.stopSelf();
            }
        }).start();
    }
}
