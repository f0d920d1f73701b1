/*
 * Screen shown after the loading check fails. It chooses a hint from GlobalVar: no saved Wi-Fi
 * gives the network hint, otherwise a non-MiFi connection gives the MiFi hint, otherwise the
 * layout's own text is kept. From here the user can open Wi-Fi settings, tap to retry when Wi-Fi
 * is back, or press back twice to quit.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.util.CheckPhoneNet;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.mActivityManager;
import com.umeng.analytics.MobclickAgent;

public class LoadingFailActivity extends Activity implements View.OnClickListener {
    TextView tv;
    Button setnet_btn;
    RelativeLayout loadingClickLayout = null;
    LinearLayout linear = null;


    /**
     * Window in milliseconds within which a second back press exits; touchTime holds the last
     * first-press time.
     */
    long waitTime = 2000;
    long touchTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loadingfail);

        tv = (TextView) findViewById(R.id.textview);
        setnet_btn = (Button) findViewById(R.id.setnet_btn);
        loadingClickLayout = (RelativeLayout) findViewById(R.id.clickLayout);
        linear = (LinearLayout) findViewById(R.id.loadingfailpage);

        if (Macro_Support.Macro_factoryVersion)
            linear.setBackgroundResource(R.drawable.factory_loadingfail);
        else {

            linear.setBackgroundResource(R.drawable.loadingfail);
        }


        setnet_btn.setOnClickListener(this);
        loadingClickLayout.setOnClickListener(this);
        mActivityManager.addActivity(this);
        if (!GlobalVar.isWiFiNetSave) {
            tv.setText(R.string.unconnect_net);
        } else if (!GlobalVar.isMiFi) {
            tv.setText(R.string.unconnect_mifi);
        }
    }

    /**
     * On a back key-down, a press at least 2000 ms after touchTime shows a toast and restarts the
     * window. For example, presses at 10000 and 11500 ms differ by 1500 ms, so the second one
     * closes every tracked activity. Key-ups and other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        int action = event.getAction();
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_DOWN) {
                    long currentTime = System.currentTimeMillis();
                    if ((currentTime - touchTime) >= waitTime) {
                        Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                        touchTime = currentTime;
                    } else {
                        mActivityManager.exit();
                        finish();
                    }
                    result = true;
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setnet_btn:

                startActivity(new Intent(
                        Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.clickLayout:

                // A retry needs both an active network and a Wi-Fi connection; otherwise the
                // layout shakes and the screen stays.
                if (CheckPhoneNet.isNetworkConnected(this)&&CheckPhoneNet.isWifiConnected(this)) {
                    Hojy_Intent
                            .startIntent(LoadingFailActivity.this, loadingNewActivity.class);
                    finish();
                } else {
                    Animation shake = AnimationUtils.loadAnimation(
                            this, R.anim.loadingfail);
                    loadingClickLayout.startAnimation(shake);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityManager.removeActivity(this);
    }
}
