/*
 * Presents blacklist management as three swipeable tabs and polls the blacklist manager on a
 * background Timer while the screen is in the foreground. onResume builds a fresh Timer and
 * TimerTask and starts polling. When a MiFi is connected it also shows a wait dialog, which the
 * receiver closes on the first Action_Get_Blacklist_Success broadcast. onPause cancels the
 * polling, and onDestroy unregisters the receiver and clears the manager's lists. The clear button
 * is visible only on the second tab; confirming it broadcasts Action_History_Clear and asks the
 * SDK to drop all client history.
 */
package com.rallevia.wifihotspot2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.middleControl.NewBlackListManager;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.CustomWaitDialog;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.views.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class NewBlackListActivity extends FragmentActivity implements
		View.OnClickListener {

	private static String TAG = "NewBlackListActivity";

	private DisplayMetrics dm;
	private RelativeLayout backBtn;
	private RelativeLayout clearHistoryBtn;
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mTabs;
	/**
	 * The three tab fragments are cached here and created lazily by MyPagerAdapter.getItem, so
	 * each position keeps one instance for the activity's lifetime.
	 */
	private NewBlackListCurrentFragment fragment1;
	private NewBlackListHistoryFragment fragment2;
	private NewBlackListFragment fragment3;
	private CustomWaitDialog waitDialog;
	/**
	 * A cancelled Timer cannot schedule again, so initTimer makes a new Timer and task on every
	 * resume.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_blacklist);
		dm = getResources().getDisplayMetrics();
		backBtn = (RelativeLayout) findViewById(R.id.back_btn_new);
		backBtn.setOnClickListener(this);
		clearHistoryBtn = (RelativeLayout) findViewById(R.id.btn_clear_history);
		clearHistoryBtn.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.blacklist_viewPager);
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mTabs.setViewPager(mViewPager);
		mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only the history tab offers the clear button
				switch (position) {
				case 0:
					clearHistoryBtn.setVisibility(View.GONE);
					break;
				case 1:
					clearHistoryBtn.setVisibility(View.VISIBLE);
					break;
				case 2:
					clearHistoryBtn.setVisibility(View.GONE);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		setTabsValue();
		waitDialog = new CustomWaitDialog(this);
		// Registered in onCreate and removed in onDestroy, so the receiver stays active while the
		// activity is paused.
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_Get_Blacklist_Success);
		registerReceiver(receiver, filter);
	}

	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * The titles are read through the activity's getString when the adapter is constructed, so
		 * the adapter must be built after the activity has its resources, as it is in onCreate.
		 */
		private final String[] titles = {
				getString(R.string.blacklist_tab1),
				getString(R.string.blacklist_tab2),
				getString(R.string.blacklist_tab3) };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			// The count comes from the titles array, so getItem is only asked for positions 0 to
			// 2, and each of those returns a non-null fragment.
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (fragment1 == null)
					fragment1 = NewBlackListCurrentFragment.newInstance();
				fragment = fragment1;
				break;
			case 1:
				if (fragment2 == null)
					fragment2 = NewBlackListHistoryFragment.newInstance();
				fragment = fragment2;
				break;
			case 2:
				if (fragment3 == null)
					fragment3 = NewBlackListFragment.newInstance();
				fragment = fragment3;
				break;
			}
			return fragment;
		}
	};

	/**
	 * The task runs on the Timer's own background thread, not the UI thread, so getBlackList must
	 * not touch views directly.
	 */
	private void initTimer() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				NewBlackListManager.get(NewBlackListActivity.this)
						.getBlackList();
			}

		};
	}

	/**
	 * exitQuery is called only when a task exists, and it is called before the task is cancelled.
	 */
	private void closeTimer() {
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
		if (null != mTimerTask) {
			NewBlackListManager.get(this).exitQuery();
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		initTimer();
		// The first poll runs after 300 ms, then every 10000 ms (10 s) until closeTimer cancels
		// it.
		mTimer.schedule(mTimerTask, 300, 10000);
		// The dialog is only closed by the success broadcast, so it stays up until the first
		// successful poll reports back.
		if (CommonMethods.isMiFiConnected()) {
			waitDialog.setContent("正在获取客户端信息");
			waitDialog.show();
		}
		CommonMethods.notConnectMiFiPrompt(this);
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		closeTimer();
		JPushInterface.onPause(this);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void setTabsValue() {

		// 设置Tab是自动填充满屏幕的
		mTabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		mTabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		mTabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		mTabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		mTabs.setTabPaddingLeftRight(0);
		// 设置Tab标题文字的大小
		mTabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab底线颜色
		mTabs.setUnderlineColor(getResources().getColor(
				R.color.blacklist_tab_underline));
		mTabs.setIndicatorColor(getResources().getColor(
				R.color.activity_total_color));
		// 设置正常Tab文字的颜色
		mTabs.setTextColor(getResources().getColor(
				R.color.blacklist_tab_underline));
		mTabs.setSelectedTextColor(getResources().getColor(
				R.color.activity_total_color));
		mTabs.setTabBackground(Color.TRANSPARENT);
	}

	/**
	 * Any success broadcast closes the wait dialog, including ones sent by later polls while it is
	 * already closed.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					GlobalVar.Action_Get_Blacklist_Success)) {
				waitDialog.close();
			}
		}
	};

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		unregisterReceiver(receiver);
		// The manager's lists are cleared only after the receiver is unregistered, so no late
		// broadcast can act on them.
		NewBlackListManager.get(this).cleanAllList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_new:
			finish();
			break;
		case R.id.btn_clear_history:
			Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(
					this);
			builder.setTitle(R.string.title_alert);
			builder.setMessage("清空历史记录？");
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					// The broadcast is sent before the SDK call, and both run on the UI thread
					// inside the button handler.
					intent.setAction(GlobalVar.Action_History_Clear);
					sendBroadcast(intent);
					ExIHuayuMiFiSDK.GetInstance()
							.exClearAllHistoryClientInfo();
					dialog.dismiss();
				}
			});
			// The dialog cannot be cancelled, so it only closes through one of its two buttons.
			builder.setCancelable(false);
			builder.create().show();
			break;
		default:
			break;
		}
	}
}
