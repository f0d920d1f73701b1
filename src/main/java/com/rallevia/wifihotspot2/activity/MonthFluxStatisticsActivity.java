/*
 * Shows per-app traffic usage: each app's cumulative and today's figures, plus the total used
 * today. It can also let the user block or allow network access for each app. onCreate builds the
 * views and adapter, shows a wait dialog, sets up the access-control helper only when both feature
 * flags are on, then starts UpdateDataThread. The thread reads the traffic table, replaces
 * listData and posts MSG_UPDATE_DATA_FINISH with today's total. The main-thread handler then shows
 * the total, fills the adapter or the empty-state image, and closes the dialog. listData is
 * written by the worker and read by the handler only after that message arrives.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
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
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.data.StatisticsItem;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.module.mifimanager.AppControlRelative;
import com.rallevia.wifihotspot2.util.AppFlowStatistics;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.CustomWaitDialog;
import com.rallevia.wifihotspot2.util.ImprovedBaseAdapter;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.PackageHelper;
import com.rallevia.wifihotspot2.util.mActivityManager;

import java.util.ArrayList;
import java.util.List;

public class MonthFluxStatisticsActivity extends Activity{
	private final static String TAG = "traffic_statistic";
	private static final String PREFIX = "MonthFluxStatisticsActivity:";
	private ListView listView = null;
	private List<StatisticsItem> listData = new ArrayList<StatisticsItem>();
	private Long totalUsedFlux = 0L; //记录当前总共消耗的流量
	private CustomWaitDialog waitDialog = null;
	private UpdateDataThread updateThread = null;
	private TextView todayFlow = null;

	private RelativeLayout permissionPromapt = null;
	private AppControlRelative controlUtil = null;
	private AppNetworkPermissionDb appControlDb = null;

	private ImprovedBaseAdapter<StatisticsItem> mAdapter = null;
	private ImageView image;
	//更新数据完成
	private final static int MSG_UPDATE_DATA_FINISH = 0;
	
	/**
	 * Created as a field on the main thread, so handleMessage touches views on the UI thread;
	 * msg.obj carries the already formatted total.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE_DATA_FINISH:
					 //消息中获取数据
					todayFlow.setText("今日共使用流量："+msg.obj);
					//更新数据到UI上去
					if (listData != null && listData.size() != 0) {
						
						listView.setVisibility(View.VISIBLE);
						image.setVisibility(View.GONE);
						
						 mAdapter.changeDataSourse(listData);
						 mAdapter.notifyDataSetChanged();
					} else {
						listView.setVisibility(View.GONE);
						image.setVisibility(View.VISIBLE);
					}
					// The permission prompt uses the same two flags as the per-row switch, so it
					// appears only when the switches do.
					if(Macro_Support.App_Net_Switch && FuncSupport.mApp_control) {
						//是否显示特快使用流量权限提示
						permissionPromapt.setVisibility(View.VISIBLE);
					}			
					if (waitDialog != null) {//去除等待框
						waitDialog.close();
					}				
					break;
				default:
					break;
			}	   	   
		}
	};
	
	private class UpdateDataThread extends Thread {
		@Override
		public void run() {
			Log.e(TAG, PREFIX + "UpdateDataThread");
			//打开流量数据库
			FluxDb fluxDb = FluxDb.openFluxDb();
			// Without a database it still posts the finish message with zero, so the dialog closes
			// and the empty image shows, because listData is still empty.
			if (fluxDb == null) {
				Log.e(TAG, PREFIX + "UpdateDataThread fluxDb is null");
				sendMsg(MSG_UPDATE_DATA_FINISH, CommonMethods.fluxUnitConvert(0));
				return;
			}	
			
			// When connected, calcMiFiFlow is called before the table is read below.
			if(AppFlowStatistics.getInstance().isMiFiConnected()) {
				Log.e(TAG, PREFIX + "UpdateDataThread mifi is connected" );
				AppFlowStatistics.getInstance().calcMiFiFlow();
			}
			
			//读取流量数据
			List<StatisticsItem> listCurDb = fluxDb.getStatisticsTableData();
			
			// clear empties the list passed to the adapter at construction; the field then points
			// to new lists, which the handler hands over through changeDataSourse.
			listData.clear();
			
			listData = PackageHelper.getTopFlux(listCurDb);

			listData = PackageHelper.unifySystemFlux(listData);
			
			 //获取总共消耗的流量
			PackageHelper.SumFlowInfo flowInfo = PackageHelper.getTotalUsedFlux(listData);
			// Only today's total reaches the UI; the history total is logged.
			String current = CommonMethods.fluxUnitConvert(flowInfo.mifiHistoryUsed);
			String todayTotalFlow = CommonMethods.fluxUnitConvert(flowInfo.mifiTodayUsed);
			
			Log.e(TAG, PREFIX + "截止目前总共消耗流量" + current);
			sendMsg(MSG_UPDATE_DATA_FINISH,todayTotalFlow);
			
		}
	}
	
	private ImprovedBaseAdapter<StatisticsItem> initAdapter(){
		
		// The id array names the row views that binData looks up through the holder.
		mAdapter = new ImprovedBaseAdapter<StatisticsItem>(this,listData,R.layout.traffic_statistics_item_new,new int[]{R.id.app_image,R.id.app_name,R.id.flux_used,R.id.flux_todayused,R.id.flux_switch}){
			 
			@Override
			protected void binData(ImprovedBaseAdapter.ViewHolder holder,
					int position) {
				try {
					
					final StatisticsItem item = (StatisticsItem) this.getItem(position);
					Drawable icon = null;
					//系统流量处理
					if( item.appUid == 0)
					{
						icon = MonthFluxStatisticsActivity.this.getResources().getDrawable(R.drawable.ic_launcher);
					}
					else
					{
						//根据包名获取Icon信息
						icon = PackageHelper.getAppIcon(MonthFluxStatisticsActivity.this,item.packageName);
					}
					
					((ImageView)holder.getView(R.id.app_image)).setImageDrawable(icon);
					
					holder.getTextView(R.id.app_name).setText(item.appName);
					
					holder.getTextView(R.id.flux_used).setText("累计:" + CommonMethods.fluxUnitConvert(item.mifiFluxUsed));
					
					holder.getTextView(R.id.flux_todayused).setText("今日:" + CommonMethods.fluxUnitConvert(item.todaysMifiFluxUsed));
					
					// 50 * 1024 * 1024 = 52,428,800; a today figure above that is shown in the red
					// colour, and anything else in the blue one.
					if(item.todaysMifiFluxUsed > 50 * 1024 * 1024L) {
						
						holder.getTextView(R.id.flux_todayused).setTextColor(0xffd55145);
					} else {
						holder.getTextView(R.id.flux_todayused).setTextColor(0xff49a7e0);
					}
					

					final Button btn = (Button)holder.getButton(R.id.flux_switch);
					if(Macro_Support.App_Net_Switch && FuncSupport.mApp_control) {
						
						//android系统不做控制
						if(item.packageName.equals("com.android")) {
							// INVISIBLE keeps the button's space so the row lines up with the
							// others, while GONE below removes it.
							btn.setVisibility(View.INVISIBLE);	
						} else{
							btn.setVisibility(View.VISIBLE);
						}
					
						//获取当前应用是否允许上网
						if(controlUtil.checkAppPackageName(item.packageName)) {
							//背景设置为：不允许
							btn.setBackgroundResource(R.drawable.flux_switch_off);
						} else {
							//背景设置为:允许
							btn.setBackgroundResource(R.drawable.flux_switch_on);
						}
					
						//记录流量按钮点击行为
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The state is read again on each click, so repeated taps
								// alternate between adding and removing the package.
								if(controlUtil.checkAppPackageName(item.packageName)) {//当前禁止上网
									//将该应用允许上网
									controlUtil.deleteAppPackageName(item.packageName);
									//按钮恢复为 : 允许
									btn.setBackgroundResource(R.drawable.flux_switch_on);
								} else {//当前允许上网
									//将该应用禁止上网
									controlUtil.addAppPackageName(item.packageName);
									//按钮恢复为：不允许
									btn.setBackgroundResource(R.drawable.flux_switch_off);
								}
							}
						});
					} else {
						//隐藏<不让上网>按钮
						btn.setVisibility(View.GONE);
						
						//改变 其它布局的 layout_parms
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dip2px(MonthFluxStatisticsActivity.this, 82),RelativeLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						layoutParams.setMargins(0, 0, 15, 0);
						layoutParams.addRule(RelativeLayout.ALIGN_TOP,R.id.flux_used);
						
						holder.getTextView(R.id.flux_todayused).setLayoutParams(layoutParams);
					}
					
				} catch (Exception e) {
						Log.e(TAG, PREFIX + "getView  error");
				}			
			}
		};	
		return mAdapter;
	}
	
	//发生消息告诉U线程有结果
	public void sendMsg(int msgId,Object obj) {
		// Called from the worker thread; obtainMessage targets handler, so the message is handled
		// on the main thread.
		Message msg = handler.obtainMessage();
		msg.what = msgId;
		msg.obj = obj;
		msg.sendToTarget();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_statistics);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		todayFlow = (TextView)findViewById(R.id.today_flow);
		permissionPromapt = (RelativeLayout)findViewById(R.id.permission_promapt); 
		
		listView = (ListView)findViewById(R.id.flux_statistics_listview);
		image = (ImageView)findViewById(R.id.no_data_flow);
		
		// The adapter must exist before setAdapter, and the views must exist before the thread
		// starts, because the handler uses them.
		initAdapter();
		listView.setAdapter(mAdapter);
			
		waitDialog = new CustomWaitDialog(this);
		waitDialog.setContent(R.string.get_application_data);
		waitDialog.show();
		
		mActivityManager.addActivity(this);
	
		// controlUtil stays null unless both flags are on; binData uses it only behind the same
		// check.
		if(Macro_Support.App_Net_Switch && FuncSupport.mApp_control) {
			
			//初始化 数据库部分
			ExIHuayuMiFiSDK mifiSdk = ExIHuayuMiFiSDK.GetInstance();
			appControlDb = AppNetworkPermissionDb.getAppNetworkPermissionDb();
			controlUtil = new AppControlRelative(getApplicationContext(),appControlDb,mifiSdk);
		}
		
		updateThread = new UpdateDataThread();
		updateThread.start();
	}

	public void onClicked(View targView) {

		// Only back_btn is handled, by finishing; other ids are ignored.
		switch (targView.getId()) {//点击返回键
			case R.id.back_btn:
					finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivityManager.removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);//极光推送重新显示机制
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);//极光推送暂停机制
	}

}
