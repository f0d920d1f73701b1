/*
 * Shows the dialogwindows layout in a portrait-locked activity with no title bar.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.rallevia.wifihotspot2.R;

public class DialogWindws extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		// Called before setContentView, the order that window feature requests require.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogwindows);
	}
}
