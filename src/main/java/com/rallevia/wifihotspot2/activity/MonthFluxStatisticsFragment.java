/*
 * Shows per-app MiFi traffic for the month and today, with an optional per-app network switch.
 * onCreate binds the views and the row adapter, then registers a receiver that can close the
 * screen. When both app-control flags are set, it also builds the control helper. It then runs
 * UpdateDataThread off the main thread. That thread reads the flux table, recalculates MiFi flow
 * if connected, ranks and merges the rows into listData, totals them and posts today's total
 * through sendMsg. The handler then refreshes the header and the adapter on the UI thread.
 * onResume reruns the load whenever no run is in progress.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.AppNetworkPermissionDb;
import com.rallevia.wifihotspot2.data.FluxDb;
import com.rallevia.wifihotspot2.data.FuncSupport;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.data.StatisticsItem;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.module.mifimanager.AppControlRelative;
import com.rallevia.wifihotspot2.util.AppFlowStatistics;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.ImprovedBaseAdapter;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.PackageHelper;

import java.util.ArrayList;
import java.util.List;

public class MonthFluxStatisticsFragment extends Activity {

	private static final String TAG = "MonthFluxStatisticsFragment";
	/**
	 * The only message code: the worker posts it once per run, with today's formatted total as
	 * msg.obj.
	 */
	private static final int MSG_UPDATE_DATA_FINISH = 0;

	private ListView listView = null;
	/**
	 * The worker thread replaces this list wholesale on each run; the handler then hands the new
	 * list to the adapter through changeDataSourse.
	 */
	private List<StatisticsItem> listData = new ArrayList<StatisticsItem>();
	private Long totalUsedFlux = 0L;
	private TextView todayFlow = null;
	private RelativeLayout permissionPromapt = null;
	private AppControlRelative controlUtil = null;
	private AppNetworkPermissionDb appControlDb = null;
	private UpdateDataThread updateThread;

	private ImprovedBaseAdapter<StatisticsItem> mAdapter = null;
	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, the main
	 * thread, so handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_DATA_FINISH:
				todayFlow.setText("今日共使用流量：" + msg.obj);
				mAdapter.changeDataSourse(listData);
				// This is the same condition that creates controlUtil in onCreate, so the prompt
				// only appears when the per-row switches are live.
				if (Macro_Support.App_Net_Switch && FuncSupport.mApp_control)
					permissionPromapt.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_month_flux_statistics);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		todayFlow = (TextView) findViewById(R.id.today_flow);
		permissionPromapt = (RelativeLayout) findViewById(R.id.permission_promapt);
		listView = (ListView) findViewById(R.id.flux_statistics_listview);
		initAdapter();
		listView.setAdapter(mAdapter);
		registerBrodercast();
		// controlUtil stays null unless both flags hold; binData reaches it only under the same
		// test.
		if (Macro_Support.App_Net_Switch && FuncSupport.mApp_control) {
			ExIHuayuMiFiSDK mifiSdk = ExIHuayuMiFiSDK.GetInstance();
			appControlDb = AppNetworkPermissionDb.getAppNetworkPermissionDb();
			controlUtil = new AppControlRelative(getApplicationContext(),
					appControlDb, mifiSdk);
		}
		// One Runnable instance is kept so that onResume can read its isRunning flag before
		// starting another thread on it.
		updateThread = new UpdateDataThread();
		new Thread(updateThread).start();
	}

	private void initAdapter() {
		mAdapter = new ImprovedBaseAdapter<StatisticsItem>(this, listData,
				R.layout.traffic_statistics_item_new, new int[] {
						R.id.app_image, R.id.app_name, R.id.flux_used,
						R.id.flux_todayused, R.id.flux_switch }) {

			@Override
			protected void binData(ViewHolder holder, final int position) {
				try {
					final StatisticsItem item = (StatisticsItem) getItem(position);
					Drawable image = null;
					// Rows with uid 0 have no package to look up, so they show the app's own
					// launcher icon; every other row loads its icon by package name.
					if (item.appUid == 0) {
						image = getResources().getDrawable(R.drawable.ic_launcher);
					} else {
						image = PackageHelper.getAppIcon(
								MonthFluxStatisticsFragment.this,
								item.packageName);
					}
					((ImageView) holder.getView(R.id.app_image))
							.setImageDrawable(image);
					holder.getTextView(R.id.app_name).setText(
							item.appName);

					// 累计流量
					holder.getTextView(R.id.flux_used).setText(
							"累计"
									+ ":"
									+ CommonMethods
											.fluxUnitConvert(
													item.mifiFluxUsed));
					// 今日使用流量
					 holder.getTextView(R.id.flux_todayused).setText(
								"今日" + ":"
									+CommonMethods.fluxUnitConvert(item.todaysMifiFluxUsed));

					 // The threshold is 50*1024*1024 = 52,428,800 in the units of
					 // todaysMifiFluxUsed. A row with 60,000,000 gets the first colour; one with
					 // 1,000 gets the second.
					 if(item.todaysMifiFluxUsed>50*1024*1024) {
						 holder.getTextView(R.id.flux_todayused).setTextColor(0xffd55145);
					 }
					 else{
						 holder.getTextView(R.id.flux_todayused).setTextColor(0xff49a7e0);

					 }
					final Button btn = holder.getButton(R.id.flux_switch);
					if(Macro_Support.App_Net_Switch&&FuncSupport.mApp_control){
						
						// The "com.android" row uses INVISIBLE, so its switch keeps its layout
						// space and the row lines up with the others.
						if(item.packageName.equals("com.android") ){
							
							btn.setVisibility(View.INVISIBLE);
							
							
						}else {
							
							btn.setVisibility(View.VISIBLE);
						
						}
						 // A package found in controlUtil's list is drawn as switched off. The
						 // click handler re-checks the list at click time, flips the package's
						 // membership and swaps the background to match.
						 if(controlUtil.checkAppPackageName(item.packageName)){
							 
							 btn.setBackgroundResource(R.drawable.flux_switch_off);
						 } else {
							 btn.setBackgroundResource(R.drawable.flux_switch_on);
						 
						 }
						
						btn.setOnClickListener(new Button.OnClickListener() {

							@Override
							public void onClick(View arg0) {
							 
								if(controlUtil.checkAppPackageName(item.packageName)){
									controlUtil.deleteAppPackageName(item.packageName);
									btn.setBackgroundResource(R.drawable.flux_switch_on);
								} else {
									controlUtil.addAppPackageName(item.packageName);
									btn.setBackgroundResource(R.drawable.flux_switch_off);
								}
							}
						});
					}
					else {
						
						btn.setVisibility(View.GONE);
						// With no switch in the row, today's text is moved to the right edge. It
						// is 82dp wide (converted with dip2px), its top is aligned with flux_used,
						// and it has a 15 right margin, which setMargins takes in pixels.
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dip2px(MonthFluxStatisticsFragment.this, 82),
								RelativeLayout.LayoutParams.WRAP_CONTENT);  
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						layoutParams.setMargins(0,0,15,0);
						layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.flux_used);

						holder.getTextView(R.id.flux_todayused).setLayoutParams(layoutParams);
						
						
						
						
					}
				} catch (Exception e) {
					// Any exception while binding is only logged, so the row keeps whatever was
					// set before the failure.
					Log.e(TAG, "getView  error");
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		try {
			// The receiver may already have unregistered itself on command 99, so the catch stops
			// a second unregister from throwing out of onDestroy.
			unregisterReceiver(receiver);
		} catch (Exception ex) {
			Log.e(TAG, "ex=" + ex.toString());
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		JPushInterface.onResume(this);
		// The load reruns on every resume unless a run has set isRunning and not yet cleared it.
		if (!updateThread.isRunning)
			new Thread(updateThread).start();

	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	private void registerBrodercast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.ViewPageAction);
		this.registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(GlobalVar.ViewPageAction)) {
				// A missing extra defaults to 99, so both an explicit 99 and an absent command
				// close the screen.
				int Index = intent.getIntExtra(GlobalVar.ViewPageCommand, 99);
				switch (Index) {
				case 99:
					try {
						unregisterReceiver(receiver);
					} catch (Exception ex) {
						Log.e(TAG, "ex=" + ex.toString());
					}
					finish();
					break;
				default:
					break;
				}
			}
		}

	};

	private class UpdateDataThread implements Runnable {
		public boolean isRunning = false;

		@Override
		public void run() {
			Log.e(TAG, "UpdateDataThread");
			isRunning = true;
			FluxDb fluxDb = FluxDb.openFluxDb();
			// Without a database nothing is posted, and the list and header keep their previous
			// contents.
			if (null == fluxDb) {
				Log.e(TAG, "UpdateDataThread fluxDb is null");
				return;
			}
			// Flow is recalculated only while the MiFi is connected; otherwise the stored table is
			// read as it is.
			if (AppFlowStatistics.getInstance().isMiFiConnected()) {
				Log.e(TAG, "UpdateDataThread mifi is connected");
				AppFlowStatistics.getInstance().calcMiFiFlow();
			}
			List<StatisticsItem> listCurDb = fluxDb.getStatisticsTableData();
			// Rows go through two steps in order: getTopFlux on the raw table, then
			// unifySystemFlux on its result, before totals are taken.
			listData = PackageHelper.getTopFlux(listCurDb);
			listData = PackageHelper.unifySystemFlux(listData);
			PackageHelper.SumFlowInfo flowInfo = PackageHelper.getTotalUsedFlux(listData);
			String currentFlow = CommonMethods
					.fluxUnitConvert(flowInfo.mifiHistoryUsed);
			String todayTotalFlow = CommonMethods
					.fluxUnitConvert(flowInfo.mifiTodayUsed);
			// The history total is only logged; only today's total reaches the UI.
			Log.e(TAG, "截止目前总共消耗流量" + currentFlow);
			sendMsg(MSG_UPDATE_DATA_FINISH, todayTotalFlow);
			isRunning = false;
		}
	}

	public void sendMsg(int what, Object obj) {
		// obtainMessage takes a message tied to this handler, so sendToTarget queues it for the
		// main thread whatever thread calls sendMsg.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		msg.sendToTarget();
	}
}
