/*
 * Guide screen that sends the user to this app's system details page. From there permissions can
 * be changed, and the guide closes itself once the button is tapped.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;

/**
 * 用户指导页，引导用户进入App的权限设置画面
 */
public class MiFiCloseGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_guide_xiaomi);
    }

    public void onClicked(View v) {
        switch (v.getId()) {
            case R.id.setting:
                //启动App的权限设置的画面
                StartToSettingActivity();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 启动App的权限设置的画面
     */

    public void StartToSettingActivity() {
        // The package URI is a fixed string, so it must match the installed application id for the
        // details page to open.
        Uri packageURI = Uri.parse("package:com.rallevia.wifihotspot2");
        Intent intent = new Intent(
                "android.settings.APPLICATION_DETAILS_SETTINGS",
                packageURI);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(MiFiCloseGuideActivity.this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(MiFiCloseGuideActivity.this);

    }
}
