/*
 * Shows hotspot details: a list of connected clients and a collapsible panel of network data (MAC,
 * IP, mask, gateway, DNS and WAN status). The list is a static list shared with
 * WiFiHotspotServiceSDK or HojyGetDeviceInfo, chosen by the stored "supportSdk" value. updateView
 * re-reads the panel data and notifies the adapter, both at creation and on every Action_HotInfo
 * broadcast. The show/hide button toggles the panel with a height animation on Honeycomb and
 * later, and with an immediate visibility change below that. The activity is added to
 * mActivityManager in onCreate and removed in onDestroy.
 */
package com.rallevia.wifihotspot2.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.middleControl.WiFiHotspotServiceSDK;
import com.rallevia.wifihotspot2.module.mifimanager.MiFiInfoManage;
import com.rallevia.wifihotspot2.service.HojyGetDeviceInfo;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.Utility;
import com.rallevia.wifihotspot2.util.mActivityManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * 全部信息显示
 * 
 */
public class HotInfoDetailsActivity extends Activity implements
		View.OnClickListener {
	private ListView hotinfoDetailListView; // 列表视图
	private TextView hotinfodetails_mac; // 本机的MAC地址
	private TextView hotinfodetails_ip; // 本机的IP地址
	private TextView hotinfodetails_mask; // 本机的子网掩码
	private TextView hotinfodetails_gateway; // 网关
	private TextView hotinfodetails_dns1; // 首DNS服务器
	private TextView hotinfodetails_dns2; // 备DNS服务器
	private TextView hotinfodetails_wanlinkstatus;
	private SimpleAdapter listItemAdapter;
	private List<Map<String, Object>> listItem;
	private RelativeLayout hotdetailBack_Btn; // 返回按钮
	/**
	 * Static so the static expand and collapse helpers can relabel it. It therefore refers to the
	 * button of the most recently created instance.
	 */
	private static Button show_hide_Btn; // 展开/收起按钮
	// MiFi信息布局
	private LinearLayout detailMifiInfoLayout;
	/**
	 * The only message and inintUI type that are acted on. Other values do nothing.
	 */
	protected static final int ALLCALL = 0; // 判断
	/**
	 * Stays null until initReceiver runs, and registerReceiver registers whatever this holds at
	 * that moment.
	 */
	private BroadcastReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置生成在竖屏模式
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The content view must be set before findview. The views it finds are used by the
		// listener, list and update steps that follow. initReceiver must precede registerReceiver.
		setContentView(R.layout.hotinfodetails);
		// 获取对象
		findview();
		// 返回按钮监听
		intHotDetailinfoBtnListener();
		// 初始化数据
		initlistViewData();
		// 更新界面
		updateView();
		// 接收广播
		initReceiver();
		// 注册广播
		registerReceiver();

		mActivityManager.addActivity(this);
	}

	/**
	 * 初始化数据
	 */
	private void initlistViewData() {
		String supportSdk = SharedPreferencesTool.readStrConfig("supportSdk",
				this);
		// "2" selects the SDK service's list. Any other stored value falls back to
		// HojyGetDeviceInfo's list.
		if (supportSdk.equals("2")) {
			listItem = WiFiHotspotServiceSDK.listItem;
		} else {
			listItem = HojyGetDeviceInfo.listItem;
		}
		// The adapter wraps the shared list object itself, so entries added elsewhere appear after
		// notifyDataSetChanged. The keys name, time, mac and ip map in order onto the four item
		// views.
		listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.hotinfodetails_item, new String[] { "name", "time",
						"mac", "ip" }, new int[] {
						R.id.hotinfodetails_item_name,
						R.id.hotinfodetails_item_times,
						R.id.hotinfodetails_item_mac,
						R.id.hotinfodetails_item_ipadress });

		hotinfoDetailListView.setAdapter(listItemAdapter);
		hotinfoDetailListView.setFocusable(false);
		Utility.setListViewHeightBasedOnChildren(hotinfoDetailListView);
	}

	// 获取对象
	private void findview() {
		hotinfodetails_mac = (TextView) findViewById(R.id.hotinfodetails_mac);
		hotinfodetails_ip = (TextView) findViewById(R.id.hotinfodetails_ip);
		hotinfodetails_mask = (TextView) findViewById(R.id.hotinfodetails_mask);
		hotinfodetails_gateway = (TextView) findViewById(R.id.hotinfodetails_gateway);
		hotinfodetails_dns1 = (TextView) findViewById(R.id.hotinfodetails_dns1);
		hotinfodetails_dns2 = (TextView) findViewById(R.id.hotinfodetails_dns2);
		hotinfodetails_wanlinkstatus = (TextView) findViewById(R.id.hotinfodetails_wanlinkstatus);
		hotinfoDetailListView = (ListView) findViewById(R.id.hotinfodetails_ListView);
		detailMifiInfoLayout = (LinearLayout) findViewById(R.id.hotinfodetails_mifiinfo);
		hotdetailBack_Btn = (RelativeLayout) findViewById(R.id.hotinfodetails_back);
		show_hide_Btn = (Button) findViewById(R.id.hotinfodetails_show_hide);
	}

	/**
	 * 初始化广播
	 */
	private void initReceiver() {
		// Every broadcast that passes the Action_HotInfo filter triggers a full updateView,
		// including its toast when the flags are off.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateView();
			}
		};
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_HotInfo);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		// The null check matters because the handler sets the adapter to null before it rebuilds
		// it.
		if (listItemAdapter != null) {
			listItemAdapter.notifyDataSetChanged();
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);

	}

	/**
	 * 更新界面数据
	 */
	private void updateView() {
		// The details are filled only when both flags are set. Otherwise the list is hidden and a
		// toast is shown, and the list is shown again when a later updateView succeeds.
		if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
			hotinfoDetailListView.setVisibility(View.VISIBLE);
			// Each of the seven keys read below must map to a non-null value, because toString is
			// called on every one of them.
			Map<String, Object> MifiInfoData = MiFiInfoManage
					.getMifiInfoData(this);
			hotinfodetails_mac.setText(MifiInfoData.get("mac").toString());
			hotinfodetails_ip.setText(MifiInfoData.get("ip").toString());
			hotinfodetails_mask.setText(MifiInfoData.get("mask").toString());
			hotinfodetails_gateway.setText(MifiInfoData.get("gateway")
					.toString());
			hotinfodetails_dns1.setText(MifiInfoData.get("dns1").toString());
			hotinfodetails_dns2.setText(MifiInfoData.get("dns2").toString());
			hotinfodetails_wanlinkstatus.setText(MifiInfoData
					.get("wan_link_status").toString());
			// The shared list may have changed since the last draw, so the adapter is notified and
			// the list height is recomputed.
			listItemAdapter.notifyDataSetChanged();
			hotinfoDetailListView.setFocusable(false);
			Utility.setListViewHeightBasedOnChildren(hotinfoDetailListView);
		} else {
			Toast.makeText(this, R.string.not_connect_wifi, Toast.LENGTH_SHORT)
					.show();
			hotinfoDetailListView.setVisibility(View.INVISIBLE);

		}

	}

	/**
	 * The worker thread only repoints listItem and posts ALLCALL. The adapter is rebuilt in
	 * handler on the main thread, where views may be touched.
	 */
	void inintUI(final int type) {
		new Thread() {
			private Message msg;

			public void run() {
				switch (type) {
				case ALLCALL:
					// 全部数据
					listItem = HojyGetDeviceInfo.listItem;
					msg = new Message();
					msg.what = ALLCALL;
					handler.sendMessage(msg);

					break;
				default:
					break;
				}
			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			listItemAdapter = null;
			switch (msg.what) {
			case ALLCALL:
				listItemAdapter = new SimpleAdapter(HotInfoDetailsActivity.this,
						listItem, R.layout.hotinfodetails_item, new String[] {
								"name", "time", "mac", "ip" }, new int[] {
								R.id.hotinfodetails_item_name,
								R.id.hotinfodetails_item_times,
								R.id.hotinfodetails_item_mac,
								R.id.hotinfodetails_item_ipadress });
				hotinfoDetailListView.setAdapter(listItemAdapter);
				hotinfoDetailListView.setFocusable(false);
				Utility.setListViewHeightBasedOnChildren(hotinfoDetailListView);

				break;

			}
		}
	};

	public void intHotDetailinfoBtnListener() {
		// 返回按钮
		hotdetailBack_Btn.setOnClickListener(this);
		// 展开/收起按钮
		show_hide_Btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.hotinfodetails_back:
			finish();
			break;
		case R.id.hotinfodetails_show_hide:
			// flag starts true, so the first tap expands the panel. Each tap flips it before the
			// animation starts.
			if (flag) {
				flag = false;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					animateExpanding(detailMifiInfoLayout); // 展开
				} else {
					oldExpanding(detailMifiInfoLayout);
				}

			} else {
				flag = true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					animateCollapsing(detailMifiInfoLayout);
				} else {
					oldCollapsing(detailMifiInfoLayout);// 收缩
				}

			}
			break;
		}
	}

	/**
	 * 滑动控制
	 * 
	 * @param view
	 * @param start
	 * @param end
	 * @return
	 */
	@SuppressLint("NewApi")
	public static ValueAnimator createHeightAnimator(final View view,
			int start, int end) {
		// Over 350 ms each frame writes the animated int into the view's layout height and
		// reapplies the params to force a relayout. Example: from 0 to 240, the height climbs
		// frame by frame from 0 to 240 px.
		ValueAnimator animator = ValueAnimator.ofInt(start, end);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = (Integer) valueAnimator.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.height = value;
				view.setLayoutParams(layoutParams);
			}
		});
		animator.setDuration(350);
		return animator;
	}

	private boolean flag = true;

	/**
	 * 展开
	 * 
	 * @param view
	 */
	@SuppressLint("NewApi")
	public static void animateExpanding(final View view) {// 展开
		// The view is made visible first so that it takes part in measuring and layout while it
		// grows.
		view.setVisibility(View.VISIBLE);
		show_hide_Btn.setText("收起");
		// UNSPECIFIED specs ask for the natural height, regardless of the height a previous
		// collapse left in the layout params.
		final int widtchSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(widtchSpec, heightSpec);

		// The animation starts from 0, so the panel grows from nothing to its measured height and
		// keeps that fixed pixel height afterwards.
		ValueAnimator animator = createHeightAnimator(view, 0,
				view.getMeasuredHeight());
		animator.start();
	}

	public static void oldExpanding(final View view) {// 展开
		view.setVisibility(View.VISIBLE);
		show_hide_Btn.setText("收起");
		final int widtchSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(widtchSpec, heightSpec);
	}

	/**
	 * 收缩
	 * 
	 * @param view
	 */
	@SuppressLint("NewApi")
	public static void animateCollapsing(final View view) {
		int origHeight = view.getHeight();
		ValueAnimator animator = createHeightAnimator(view, origHeight, 0);
		// GONE and the 展开 label are applied only when the animation ends, so the shrinking stays
		// visible until then.
		animator.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.GONE);
				show_hide_Btn.setText("展开");
			}
		});
		animator.start();
	}

	/**
	 * Hides the view and relabels the button at once, without changing the layout params.
	 */
	public static void oldCollapsing(final View view) {
		int origHeight = view.getHeight();
		view.setVisibility(View.GONE);
		show_hide_Btn.setText("展开");
	}

	@Override
	protected void onDestroy() {
		mActivityManager.removeActivity(this);
		super.onDestroy();
		// The receiver is registered in onCreate and is unregistered once here.
		unregisterReceiver(receiver);
	}

}
