package com.rallevia.wifihotspot2.activity;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

/**
 * 用户引导: pages through the guide. On a first run (old_version not yet this version) its last
 * page stores the version and opens the next screen as the loader does; opened again from About,
 * it only closes.
 */
public class UserGuideActivity extends Activity {

	private final List<View> mPages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_viewpager);
		LayoutInflater inflater = LayoutInflater.from(this);
		mPages.add(inflater.inflate(R.layout.userguide1, null));
		mPages.add(inflater.inflate(R.layout.userguide2, null));
		View last = inflater.inflate(Macro_Support.Macro_factoryVersion ? R.layout.factory_userguide3
				: R.layout.userguide3, null);
		mPages.add(last);
		last.findViewById(R.id.guide_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guideDone();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.guide_viewpager);
		pager.setAdapter(new ViewPagerActivity.PagesAdapter(mPages));
	}

	private void guideDone() {
		String version = String.valueOf(CommonMethods.getAppVersion(this));
		if (!version.equals(SharedPreferencesTool.readStrConfig("old_version", this))) {
			SharedPreferencesTool.writeStrConfig("old_version", version, this);
			if (Macro_Support.Macro_factoryVersion) {
				if (SharedPreferencesTool.readStrConfig("userName", this).equals("")) {
					Hojy_Intent.startIntent(this,
							com.rallevia.wifihotspot2.activity.factoryVersion.MiFiLoginPageActivity.class);
				} else {
					Hojy_Intent.startIntent(this,
							com.rallevia.wifihotspot2.activity.factoryVersion.FactoryViewPagerActivity.class);
				}
			} else {
				Hojy_Intent.startIntent(this, ViewPagerActivity.class);
			}
		}
		finish();
	}
}
