package com.rallevia.wifihotspot2.activity.factoryVersion;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.activity.ViewPagerActivity;

/**
 * 工厂版主界面: the same pager, with the factory home page first.
 */
public class FactoryViewPagerActivity extends ViewPagerActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.factory_viewpager;
	}

	@Override
	protected Class<?> getHomeActivity() {
		return FactoryHomeActivity.class;
	}
}
