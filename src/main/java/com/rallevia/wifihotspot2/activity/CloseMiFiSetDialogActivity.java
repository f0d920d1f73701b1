/*
 * Dialog-style activity that asks whether to keep the quick-setup feature that closes the MiFi on
 * arriving home. "关闭功能" saves the switch as 0, stops CloseMiFiService, logs the "close_home"
 * analytics event and finishes. "继续使用" only finishes. Both buttons turn their text white while
 * pressed and restore their given color afterwards.
 */
package com.rallevia.wifihotspot2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.middleControl.CloseMiFiService;
import com.rallevia.wifihotspot2.module.mifimanager.closeMiFiRelative;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.umeng.analytics.MobclickAgent;

public class CloseMiFiSetDialogActivity extends Activity {
	 Button btn_closeapp_true;
	 Button btn_closeapp_false;
	
	 
	 /**
	  * The touch listener only recolors text. It returns false so the normal press handling and
	  * the click listener still run.
	  */
	 private void setButton(final Button button, String text,final int textColor) {
	        button.setText(text);
	        button.setTextColor(textColor);
	        button.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
	            public boolean onTouch(View v, MotionEvent event) {
	                switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                    // 手指按下时文字变为白色
	                    button.setTextColor(0xffffffff);
	                    break;
	                case MotionEvent.ACTION_UP:
	                    // 手指移开后恢复成原来的颜色
	                    button.setTextColor(textColor);
	                    break;
	                // Moves and cancels restore the color once the view no longer reports itself
	                // pressed, e.g. when the finger slides off the button.
	                default:
	                    if (!v.isPressed()) {
	                        // 如果抬起的位置在按钮外面则恢复成原来的颜色
	                        button.setTextColor(textColor);
	                    }
	                    break;
	                }
	                return false;
	            }
	        });
	    }
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView; here it is also done before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogfix);
		((TextView)findViewById(R.id.title)).setText("4G流量宝");
		((TextView)findViewById(R.id.message)).setText("正在使用回家关MiFi的快速设置功能");
		findViewById(R.id.btn_neutral).setVisibility(View.GONE);                             //取消三个按钮中的一个
		findViewById(R.id.dialog_divider2_btn).setVisibility(View.GONE);                     //取消分割线
		//设置按钮背景色
		btn_closeapp_true = (Button)findViewById(R.id.btn_positive);
		btn_closeapp_false = (Button)findViewById(R.id.btn_negative);
		btn_closeapp_true.setBackgroundResource(R.drawable.btn_dialog_positiveinv);
		btn_closeapp_false.setBackgroundResource(R.drawable.btn_dialog_negativeinv);
		// The confirm button uses the negative color and the stay button the positive one,
		// matching the inverted backgrounds set above.
		setButton(btn_closeapp_true, "关闭功能", Hojy_CustomDialog.Builder.COLOR_NEGATIVE);
		setButton(btn_closeapp_false, "继续使用", Hojy_CustomDialog.Builder.COLOR_POSITIVE);
		
		btn_closeapp_true.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving the switch as 0 and stopping the service together turn the feature off in
				// both stored state and running work.
				closeMiFiRelative.saveCloseMiFiSwitchOnOff(0, CloseMiFiSetDialogActivity.this);
				Hojy_Intent.stopService(CloseMiFiSetDialogActivity.this, CloseMiFiService.class);
				MobclickAgent.onEvent(CloseMiFiSetDialogActivity.this, "close_home");
				finish();
			}
		});
		btn_closeapp_false.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
}
