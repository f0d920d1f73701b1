/*
 * Shows the about screen, with entries for the user guide, the update screen and an optional local
 * log viewer. onCreate puts a red-dot drawable beside the upgrade text when GlobalVar reports a
 * newer device or app version. It shows the log entry only when Macro_Support.Macro_Local_Log is
 * set. Opening the update screen swaps the dot for the no-dot drawable and broadcasts
 * Action_has_touch_upgrade. JPush is told about pause and resume.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.util.Hojy_Intent;

public class AboutActivity extends Activity {
	private TextView upgradetv;
	private Drawable img1;
	private Drawable img2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		img1 = getResources().getDrawable(R.drawable.upgrade_red_point);
		img2 = getResources().getDrawable(R.drawable.upgrade_no_point);
		upgradetv = (TextView) findViewById(R.id.tv2);
		if (isNewVersion()) {
			// setCompoundDrawables draws a drawable only after its bounds are set, so the bounds
			// are set from its minimum size first.
			img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
			upgradetv.setCompoundDrawables(img1, null, null, null);
		}
		if (Macro_Support.Macro_Local_Log) {
			this.findViewById(R.id.see_log).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.see_log).setVisibility(View.GONE);
		}

	}

	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.about_back_btn:
			finish();
			break;
		case R.id.about_welcome:
			Hojy_Intent.startIntent(this, UserGuideActivity.class);
			break;
		case R.id.upgrade:

			Hojy_Intent.startIntent(this, SystemUpdateActivity.class);
			// img2 is sized with img1's minimum dimensions, so the replacement takes the same
			// space beside the text.
			img2.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
			upgradetv.setCompoundDrawables(img2, null, null, null);
			sendBroadcast(new Intent(GlobalVar.Action_has_touch_upgrade));
			break;
		case R.id.see_log:
			Hojy_Intent.startIntent(this, LocalLogActivity.class);
			break;
		default:
			break;
		}
	}

	private boolean isNewVersion() {
		boolean isFlag = false;
		// Returns true if either the device or the app has a newer version flagged.
		if (GlobalVar.mifiHasNewVersion || GlobalVar.appHasNewVersion) {
			isFlag = true;
		}
		return isFlag;
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(AboutActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(AboutActivity.this);
	}

}
