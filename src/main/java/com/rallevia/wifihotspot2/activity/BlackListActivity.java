/*
 * Hosts three swipeable pages (current devices, connection history and blacklist) under a tab
 * strip. onCreate wires the back button, sets a pager adapter, attaches and styles the tabs, then
 * asks BlackListManager to query the blacklist; the current-devices page refreshes its list when
 * Action_Get_Blacklist_Success arrives. The adapter keeps each page fragment in an activity field,
 * so repeated getItem calls for a position return the same instance. Resume and pause are
 * forwarded to the analytics and push SDKs.
 */
package com.rallevia.wifihotspot2.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.middleControl.BlackListManager;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.views.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

/**
 * @ClassName: BlackListActivity 
 * @Description: 在线设备界面
 *
 */
public class BlackListActivity extends FragmentActivity{
	
	/**
	 * Filled lazily by MyPagerAdapter.getItem, one per page position.
	 */
	private BlackListCurrentFragment fragment1;
	private BlackListHistoryFragment fragment2;
	private BlackListFragment fragment3;
	
	private DisplayMetrics dm;
	private PagerSlidingTabStrip mTabs;
	private ViewPager mViewPager;
	private RelativeLayout backBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist);
		
		// Needed by setTabsValue for dp and sp conversions, so it is set before setTabsValue runs.
		dm =getResources().getDisplayMetrics();
		backBtn = (RelativeLayout) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.blacklist_viewPager);
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mTabs.setViewPager(mViewPager);
		setTabsValue();
		
		//查询黑名单列表，更新到“黑名单”界面
		BlackListManager.get(this).getBlackList();
		
		CommonMethods.notConnectMiFiPrompt(BlackListActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}
	/**
	 * 设置 带图标和文字的TAB 的相关属性
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		mTabs.setShouldExpand(true);

		// 设置Tab的分割线是透明的
		mTabs.setDividerColor(Color.TRANSPARENT);

		// 设置Tab底部线的高度
		mTabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));

		// 设置Tab Indicator的高度
		mTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));

		// 设置Tab标题文字的左右padding
		mTabs.setTabPaddingLeftRight(0);

		// The 16sp size is converted to pixels with the display metrics before being passed in.
		mTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));

		// 设置底部线的颜色
		mTabs.setUnderlineColor(getResources().getColor(R.color.blacklist_tab_underline));

		// 设置 Indicator颜色
		mTabs.setIndicatorColor(getResources().getColor(R.color.white));

		// 设置Tab标题的字体颜色
		mTabs.setTextColor(getResources().getColor(R.color.blacklist_tab_underline));

		// 设置选中的Tab的字体颜色
		mTabs.setSelectedTextColor(getResources().getColor(R.color.white));
		
		// 设置Tab背景颜色
		mTabs.setTabBackground(0);
	}
	
	/**
	 * Page count and titles both come from titles, whose three entries must match the three switch
	 * cases in getItem.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * Resolved through the outer activity when the adapter is constructed, so the strings
		 * follow the current locale at that time.
		 */
		private final String[] titles = {getString(R.string.blacklist_tab1),getString(R.string.blacklist_tab2),getString(R.string.blacklist_tab3)};

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Any position other than 0 to 2 falls to default and returns null.
			switch (position) {
			case 0:
				if (fragment1 == null) {
					fragment1 = BlackListCurrentFragment.newInstance();
				}
				fragment= fragment1;
				break;
			case 1:
				if (fragment2 == null) {
					fragment2 = BlackListHistoryFragment.newInstance();
				}
				fragment= fragment2;
				break;
			case 2:
				if (fragment3 == null) {
					fragment3 = BlackListFragment.newInstance();
				}
				fragment= fragment3;
				break;

			default:
				break;
			}
			return fragment;
		}
	}
}
