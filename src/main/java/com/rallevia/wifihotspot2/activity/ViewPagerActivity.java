package com.rallevia.wifihotspot2.activity;

import java.util.ArrayList;
import java.util.List;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.mActivityManager;

/**
 * 主界面: pages through the page activities (home, flow details, SMS, more), each embedded as an
 * activity. A page change broadcasts ViewPageAction with the page index; leaving broadcasts 99.
 */
public class ViewPagerActivity extends ActivityGroup implements OnViewPagerListener {

	private static final long QUIT_INTERVAL = 2000;
	protected ViewPager mViewPager;
	private final List<View> mPages = new ArrayList<View>();
	private Class<?> mHome;
	private long mLastBackTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayoutId());
		mActivityManager.addActivity(this);
		mViewPager = (ViewPager) findViewById(R.id.viewpage);
		loadPages();
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				sendPageIndex(position);
			}
		});
		IntentFilter filter = new IntentFilter(GlobalVar.BroadcastAction);
		registerReceiver(commandReceiver, filter);
	}

	protected int getLayoutId() {
		return R.layout.viewpager;
	}

	/** 首页: the new home page for devices reached through the SDK, the older one otherwise. */
	protected Class<?> getHomeActivity() {
		String supportSdk = SharedPreferencesTool.readStrConfig("supportSdk", this);
		return GlobalVar.SUPPORT_SDK.equals(supportSdk) ? HomeActivity2.class : HomeActivity.class;
	}

	private void loadPages() {
		getLocalActivityManager().removeAllActivities();
		mPages.clear();
		mHome = getHomeActivity();
		mPages.add(pageView("home", mHome));
		mPages.add(pageView("flow", MyFlowActivity.class));
		mPages.add(pageView("sms", SmsActivity.class));
		mPages.add(pageView("more", MoreSetActivity.class));
		mViewPager.setAdapter(new PagesAdapter(mPages));
	}

	private View pageView(String id, Class<?> page) {
		Intent intent = new Intent(this, page).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return getLocalActivityManager().startActivity(id, intent).getDecorView();
	}

	private void sendPageIndex(int index) {
		Intent intent = new Intent(GlobalVar.ViewPageAction);
		intent.putExtra(GlobalVar.ViewPageCommand, index);
		sendBroadcast(intent);
	}

	@Override
	public void OnCloseAll() {
		sendPageIndex(99);
		mActivityManager.exit();
	}

	@Override
	public void OnSelectIndex(int index) {
		mViewPager.setCurrentItem(index);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long now = System.currentTimeMillis();
			if (now - mLastBackTime > QUIT_INTERVAL) {
				mLastBackTime = now;
				Toast.makeText(this, R.string.main_quit_message, Toast.LENGTH_SHORT).show();
			} else {
				OnCloseAll();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(commandReceiver);
		mActivityManager.removeActivity(this);
		super.onDestroy();
	}

	/** FuncSupport sends "UpdateViewPager" once the device's flags are known: the pages are rebuilt only when the home page to show has changed. */
	private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("UpdateViewPager".equals(intent.getStringExtra(GlobalVar.BroadcastCommand)) && getHomeActivity() != mHome) {
				int current = mViewPager.getCurrentItem();
				loadPages();
				mViewPager.setCurrentItem(current);
			}
		}
	};

	/** Shows a list of views as pages (the pager's page activities, the guide's pages). */
	static class PagesAdapter extends PagerAdapter {
		private final List<View> mPages;

		PagesAdapter(List<View> pages) {
			mPages = pages;
		}

		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = mPages.get(position);
			if (page.getParent() != null) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
