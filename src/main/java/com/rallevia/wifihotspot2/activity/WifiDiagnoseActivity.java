/*
 * Runs a health check of the device and then an optional speed test, showing each result in its
 * own check row. The diagnose button resets the rows and starts a background DetectionTask, which
 * fetches five checks one after another and shows each result as soon as it arrives. When all five
 * are done, their pass flags go through the main-thread Handler, which saves them to preferences
 * and asks whether to run a speed test. Speed-test callbacks become Handler messages that update
 * the speed row's percentage and, at the end, pick the top image from the reloaded flags.
 * GlobalVar.speedTestRunning is set when the test starts, cleared when it ends or is abandoned,
 * and read by Back to decide whether to ask before leaving.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.DetectionItem;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.middleControl.DownLoadSpeed;
import com.rallevia.wifihotspot2.module.mifimanager.ConnectInfo;
import com.rallevia.wifihotspot2.module.mifimanager.SpeedTest;
import com.rallevia.wifihotspot2.module.mifimanager.SpeedTest.SpeedTestStatusListener;
import com.rallevia.wifihotspot2.util.GetDetectInfo;
import com.rallevia.wifihotspot2.util.GetDetectInfo.ItemInfo;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.mActivityManager;
import com.rallevia.wifihotspot2.views.CheckItemView;

public class WifiDiagnoseActivity extends Activity {
	static final String TAG = "WifiDiagnoseActivity";
	/**
	 * Static, so the running task is shared by every instance of this activity; initTask stops
	 * whatever task is held here before a new one replaces it.
	 */
	private static DetectionTask task;
	private ImageView topImageView;
	private RelativeLayout diagnoseItem;
	private Button diagnoseBtn;
	private TextView signalTitle;
	private RelativeLayout chileView;
	private GetDetectInfo detcetInfo;
	
	private ScrollView scrollView;
	private CheckItemView simStatusView;
	private CheckItemView simDebetsView;
	private CheckItemView connNetView;
	private CheckItemView signalView;
	private CheckItemView deviceNumsView;
	private CheckItemView speedView;
	
	
	/**
	 * Handler message codes; handleMessage switches on them, so each must stay distinct.
	 */
	private static final int READY_SPEED_TEST = 0;
	private static final int SPEED_TEST_START = 1;
	private static final int SPEED_TEST_TIMEOUT = 2;
	private static final int SPEED_TEST_COMPLETE = 3;
	private static final int GET_CONFIGURE_COMPLETE = 4;
	private static final int GET_BEST_SERVER_COMPLETE = 5;
	private AnimationDrawable animation1;
	private AnimationDrawable animation2;
	/**
	 * Stays null until the user accepts the speed-test dialog, which is why exitSpeedTest checks
	 * for null.
	 */
	private SpeedTest speedTestThread = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diagnose_default);
		mActivityManager.addActivity(this);
		// The receiver runs on the main thread, so it cannot fire before findView below assigns
		// signalTitle.
		registerBrodercast();
		findView();
		updateView();
	}


	/**
	 * 结束正在运行的检测任务
	 */
	private void initTask()
	{
		if (task != null )
		{
			// cancel(true) can interrupt the worker thread, while exitTask sets the flag that
			// doInBackground checks after each fetch; together they stop both the blocking work
			// and any further publishing.
			task.cancel(true);//通知结束
			task.exitTask();
		}
	}
	
	private void updateView()
	{
		signalTitle.setText(ConnectInfo.getSignalNetModeStringId(this));
	}
	
	/**
	 * 注册广播
	 */
	private void registerBrodercast()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_Home);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(receiver, filter);
	}
	
	/**
	 * 绑定广播接收func
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(GlobalVar.Action_Home)) {
				updateView();
			} else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				 // Only the "homekey" reason stops the speed test; other reasons for closing
				 // system dialogs are ignored and the activity itself stays open.
				 if(TextUtils.equals(intent.getStringExtra("reason"), "homekey")) {
					 exitSpeedTest();
					 GlobalVar.speedTestRunning = false;
				 }
			}
		}
	};
	
	
	
	private void findView(){
		signalTitle = (TextView)findViewById(R.id.signal_type);
		topImageView = (ImageView)findViewById(R.id.main_image);
		diagnoseItem = (RelativeLayout)findViewById(R.id.diagnose_item);
		diagnoseBtn = (Button)findViewById(R.id.diagnose_btn);
		
		scrollView = (ScrollView)findViewById(R.id.scrollview);
		chileView = (RelativeLayout)findViewById(R.id.scroll_child);
		simStatusView = (CheckItemView)findViewById(R.id.sim_status);
		simDebetsView = (CheckItemView)findViewById(R.id.sim_debets);
		connNetView = (CheckItemView)findViewById(R.id.register_newwork);
		signalView = (CheckItemView)findViewById(R.id.signal);
		deviceNumsView = (CheckItemView)findViewById(R.id.device_nums);
		speedView = (CheckItemView)findViewById(R.id.speed);
	}
	
	public void onClicked(View v){
		// Ids other than the two handled ones fall through and do nothing.
		switch( v.getId() ){
			case R.id.back_btn:
				exitSpeedTestWait();
				break;
			case R.id.diagnose_btn:
				refreshView();
				break;
		}
	}
	
	private void exitSpeedTestWait()
	{
		if (GlobalVar.speedTestRunning)
		{
			showQuitDialog();
		} else {
			finish();
		}
	}
	
	private void refreshView(){
		// Stays unclickable until updateTopLayout re-enables it, so a second run cannot start
		// while one is in progress.
		diagnoseBtn.setClickable(false);
		// The old detector is stopped before the new one is made, and detcetInfo must be assigned
		// before execute because doInBackground reads this field.
		initDetectionInfo();
		detcetInfo = new GetDetectInfo(this);
		initTask();
		task = new DetectionTask();
		task.execute();
		StartAnimation();
		Handler h = new Handler();
		// onPreExecute has just made the item list visible; the 200 ms delay lets it be measured
		// before the runnable scrolls to its end.
		h.postDelayed(runnable, 200);
	}
	
	private void initDetectionInfo(){
		if ( detcetInfo != null ){
			detcetInfo.exitDetect();
			detcetInfo = null;
		}
	}
	
	/**
	 * 退出测速
	 */
	private void exitSpeedTest()
	{
		if (speedTestThread != null)
		{
			speedTestThread.exit();
		}
	}
	
	/**
	 * 保存体检各项状态
	 * @param status
	 * @return 是否保存成功
	 */
	private boolean saveDetectStatus(ItemStatus status)
	{
		SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		if (sp == null)
		{
			return false;
		}
		// Each flag is committed as its own synchronous write, so the five keys are stored one at
		// a time.
		sp.edit().putBoolean("simStatus", status.simStatus).commit();
		sp.edit().putBoolean("simDebets", status.simDebets).commit();
		sp.edit().putBoolean("connStatus", status.connStatus).commit();
		sp.edit().putBoolean("signalStatus", status.signalStatus).commit();
		sp.edit().putBoolean("deviceStatus", status.deviceStatus).commit();
		return true;
	}
	
	/**
	 * 从本地获取体检各项状态
	 * @return itemStatus
	 */
	private ItemStatus getDetectStatus()
	{
		SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		if (sp == null)
		{
			return null;
		}
		ItemStatus status = new ItemStatus();
		// A missing key reads as false, so before the first save every check counts as failed.
		status.simStatus = sp.getBoolean("simStatus", false);
		status.simDebets = sp.getBoolean("simDebets", false);
		status.connStatus = sp.getBoolean("connStatus", false);
		status.signalStatus = sp.getBoolean("signalStatus", false);
		status.deviceStatus = sp.getBoolean("deviceStatus", false);
		return status;
	}
	
	private void setCurrentProgress(String progress)
	{
		speedView.setSpeedTestProgress(progress);
	}
	
	/**
	 * 获取配置文件完成
	 */
	private void getConfigureComplete()
	{
		// The speed row moves through fixed milestones: 10% after configuration, 20% after
		// best-server selection, then 22% upward as downloads report progress.
		String progress = "已完成：10%";
		speedView.setSpeedTestProgress(progress);
	}
	
	/**
	 * 获取测速状态, ItemStatus
	 * @param obj
	 */
	private void ReadySpeedTest(Object obj)
	{
		saveDetectStatus((ItemStatus)obj);
		showSpeedTestTips(getResources().getString(R.string.speedtest_tips), (ItemStatus)obj);
	}
	
	/**
	 * 开始测试
	 * @param value
	 */
	private void SpeedTestStart(Object value)
	{
		int status = (Integer)value;
		// Maps download progress onto the row: 0 gives 22% and 39 gives 22 + 78 = 100%.
		String progress = "已完成："+(22+(status * 2))+"%";
		speedView.setSpeedTestProgress(progress);
	}
	
	/**
	 * 测速完成
	 * @param value
	 */
	private void SpeedTestComplete(Object value)
	{
		String status = getResources().getString(R.string.current_speed) + value + "Mbps";
		speedView.setPositiveStatus(true, status);
		// Reloads the five check flags saved in ReadySpeedTest so the top image can weigh them
		// together with the speed result.
		ItemStatus item = getDetectStatus();
		item.speedTestStatus = true;
		updateTopLayout(item, true);
	}
	
	/**
	 * 连接服务器超时
	 */
	private void ConnServerTimeout()
	{
		speedView.setNegativeStatus(R.string.conn_server_fail);
		ItemStatus currentStatus = getDetectStatus();
		currentStatus.speedTestStatus = false;
		updateTopLayout(currentStatus, true);
	}
	
	public void ProcessPublishProgress(ItemInfo data) {
		Log.d(TAG, "ProcessPublishProgress"+data.item);
		// Item codes not listed here are ignored and leave every row unchanged.
		switch(data.item){
			case DetectionItem.SIM_INSERT_STATUS:
				simStatusProcess(data.result);
				break;
			case DetectionItem.SIM_DEBETS_STATUS:
				simDebetsProcess(data.result);
				break;
			case DetectionItem.NET_REGISTER_STATUS:
				registerStatusProcess(data.result);
				break;
			case DetectionItem.NET_SIGNAL_STATUS:
				signalStatusProcess(data.result);
				break;
			case DetectionItem.DEVICE_CONN_NUMS:
				deviceConnNumsProcess(data.result);
				break;
		}
	}

	/**
	 * SIM卡状态处理
	 */
	private void simStatusProcess(String result){
		// Any value other than "3", including an empty string, shows the no-SIM tip.
		if ( result.equals("3") ){ // SIM_INSERT
			simStatusView.setPositiveStatus(false, null);
		}else{
			simStatusView.setNegativeStatus(R.string.no_sim_tips);
		}
	}
	
	/**
	 * SIM卡费用处理
	 */
	private void simDebetsProcess(String result){
		if (  result.equals("5") ){ // SIM_0K
			simDebetsView.setPositiveStatus(false, null);
		}else if ( result.equals("0") ) {
			simDebetsView.setNegativeStatus(R.string.no_sim_info);
		}else{
			simDebetsView.setNegativeStatus(R.string.sim_debets_tips);
		}
	}
	
	/**
	 * 是否注册上网络
	 */
	private void registerStatusProcess(String result){
		if ( result.equals("6") ) {  // REGISTER_HOME
			connNetView.setPositiveStatus(false, null);
		}else{
			connNetView.setNegativeStatus(R.string.not_conn_net_tips);
		}
	}
	
	/**
	 * 信号状态处理
	 */
    private void signalStatusProcess(String result){
		// Values other than "10", "8" and "9" leave the signal row in its reset state.
		if ( result.equals("10") ){ // SIGNAL_HIGH
			signalView.setPositiveStatus(false, null);
			
		}else if ( result.equals("8") ){ // SIGNAL_0
			signalView.setNegativeStatus(R.string.no_signal_tips);
			
		}else if ( result.equals("9") ){ // SIGNAL_LOW
			signalView.setNegativeStatus(R.string.signal_weak_tips);
			
		}
	}
	
	/**
	 * 设备连接数量处理
	 */
	private void deviceConnNumsProcess(String result){
		int connNums = 0;
		// An empty result counts as zero devices and so passes; a non-numeric one throws
		// NumberFormatException.
		if ( !result.equals("") ){
			connNums = Integer.parseInt(result);
		}
		
		// For example "2" shows the more-clients tip, while "1" or "0" passes.
		if ( connNums > 1 ){ //超过一台
			deviceNumsView.setNegativeStatus(R.string.more_client_tips);
		}else{
			deviceNumsView.setPositiveStatus(false, null);
		}
	}
	
	private class DetectionTask extends AsyncTask<Void, ItemInfo, Void> {
		/**
		 * Checked after each blocking fetch so a stopped task publishes nothing further.
		 */
		private boolean stopRequested = false;
		
		public void exitTask(){
			stopRequested = true;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the fetches start, so the rows are reset and shown
			// first.
			diagnoseBtn.setText(getResources().getString(R.string.diagnosing));
			UpdateItemView();
			diagnoseItem.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each fetch blocks on the worker thread; the stop flag is checked only after it
			// returns.
			ItemInfo simInfo = detcetInfo.getSimCardStatus();
			if ( stopRequested ){
				cancel(true);
				return null;
			}else{
				publishProgress(simInfo);
			}
			
			ItemInfo debetsInfo = detcetInfo.getSimFeesStatus();
			if ( stopRequested ){
				cancel(true);
				return null;
			}else{
				publishProgress(debetsInfo);
			}
			
			ItemInfo wifiInfo = detcetInfo.getWifiConnStatus();
			// This result is published before the stop check, so it is still shown even if a stop
			// was requested during this fetch.
			publishProgress(wifiInfo);
			if ( stopRequested ){
				cancel(true);
				return null;
			}
			
			ItemInfo signalInfo = detcetInfo.getSignalLevel();
			if (stopRequested){
				cancel(true);
				return null;
			}else{
				publishProgress(signalInfo);
			}

			ItemInfo deviceInfo = detcetInfo.getWifiNum();
			if (stopRequested){
				cancel(true);
				return null;
			}else{
				publishProgress(deviceInfo);
			}
			
			// The constructor takes connStatus before signalStatus, so wifiInfo goes third and
			// signalInfo fourth.
			ItemStatus itemStatus = new ItemStatus(simInfo.status,
					debetsInfo.status, 
					wifiInfo.status, 
					signalInfo.status, 
					deviceInfo.status);
		    // Posted through the Handler because the speed-test dialog must be built on the main
		    // thread; a task stopped early never reaches this line.
		    sendHandlerMsg(READY_SPEED_TEST, itemStatus);
			return null;
		}

		@Override
		protected void onProgressUpdate(ItemInfo... values) {
			super.onProgressUpdate(values);
			// publishProgress is always called with a single item, so only the first value is
			// read.
			ItemInfo data = values[0];
			Log.d(TAG, "onProgressUpdate"+data.item);
			ProcessPublishProgress(data);
		}
	}
	
	/**
	 * 动画效果
	 */
	private void StartAnimation(){
		final ImageView drawImage = (ImageView) findViewById(R.id.main_image);
		drawImage.setBackgroundResource(R.anim.diagnose_animation1);
    	animation1 = (AnimationDrawable)drawImage.getBackground();
    	animation1.start();
    	
    	// Adds up the frame durations of the first animation; for example 10 frames of 100 ms give
    	// 1000 ms, after which the second animation replaces it.
    	int duration = 0;
		for (int i = 0; i < animation1.getNumberOfFrames(); i++)
		{
			duration += animation1.getDuration(i);
		}
		Handler handler = new Handler();
		Runnable delay = new Runnable(){
			@Override
			public void run(){
				drawImage.setBackgroundResource(R.anim.diagnose_animation2);
		    	animation2 = (AnimationDrawable)drawImage.getBackground();
		    	animation2.start();
			}
		};
		handler.postDelayed(delay,duration);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * 体检交互界面更新
	 */
	private void updateTopLayout(ItemStatus status, boolean isSpeedTest)
	{
		// animation2 is assigned only by the delayed runnable in StartAnimation, so a run that ends
		// before it has none to stop.
		if (animation2 != null)
			animation2.stop();
		// The only place the diagnose button is relabelled and made clickable again.
		diagnoseBtn.setText(getResources().getString(R.string.diagnose_again));
		diagnoseBtn.setClickable(true);
		if (isSpeedTest)
		{
			GlobalVar.speedTestRunning = false;
			// After a speed test, the good image needs all five checks and the speed test to pass.
			if ( status.simStatus 
			        && status.simDebets 
			        && status.connStatus 
			        && status.signalStatus
			        && status.deviceStatus
			        && status.speedTestStatus)
			{
				topImageView.setBackgroundResource(R.drawable.advance);
			} else
			{
				topImageView.setBackgroundResource(R.drawable.baddly);
			}
		} else
		{
			// Without a speed test, only the five check flags decide the image.
			GlobalVar.speedTestRunning = false;
			if ( status.simStatus 
			        && status.simDebets
			        && status.connStatus 
			        && status.signalStatus
			        && status.deviceStatus)
			{
				topImageView.setBackgroundResource(R.drawable.advance);
			} else
			{
				topImageView.setBackgroundResource(R.drawable.baddly);
			}
		}

	}
	
	/**
	 * 发送handler消息
	 */
	private void sendHandlerMsg(int content, Object obj) 
	{
		// obtainMessage takes a Message from the shared pool and binds it to this Handler.
		Message msg = handler.obtainMessage();
		msg.what = content;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
	
	/**
	 * 显示提示对话框
	 */
	private void showSpeedTestTips(String message, final ItemStatus status)
	{
		Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(
				WifiDiagnoseActivity.this);
		builder.setMessage(message);
		builder.setMessageGravity(Gravity.CENTER);
		builder.setTitle(R.string.warning);
		// The dialog cannot be dismissed without a choice, so exactly one branch runs.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.speed_continue,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Set before the thread starts so that Back pressed during the test shows
						// the quit dialog.
						GlobalVar.speedTestRunning = true;
						speedTestThread = new SpeedTest(statusListener, progressListener);
						new Thread(speedTestThread).start();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Declining ends the run here, judged on the five checks only.
						updateTopLayout(status, false);
					}
				});
		builder.create().show();
	}
	
	/**
	 * Forwards download progress to the Handler so the speed row is updated on the main thread.
	 */
	private DownLoadSpeed.SpeedTestProgress progressListener = new DownLoadSpeed.SpeedTestProgress() {
		@Override
		public void publishProgress(int progress) {
			sendHandlerMsg(SPEED_TEST_START, progress);
		}
	};
	
	/**
	 * Each callback only posts a message; all UI work happens in handleMessage.
	 */
	private SpeedTestStatusListener statusListener = new SpeedTestStatusListener() {
		
		@Override
		public void speedTestComplete(String value) {
			sendHandlerMsg(SPEED_TEST_COMPLETE, value);
		}
		
		@Override
		public void connServerTimeout() {
			sendHandlerMsg(SPEED_TEST_TIMEOUT, null);
		}

		@Override
		public void getConfigureComplete() {
			sendHandlerMsg(GET_CONFIGURE_COMPLETE, null);
		}

		@Override
		public void getBestServerComplete() {
			sendHandlerMsg(GET_BEST_SERVER_COMPLETE, null);
		}

	};
	
	/**
	 * Created while the activity is being built, so it is bound to the main thread's looper.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case READY_SPEED_TEST:
				ReadySpeedTest(msg.obj);
				break;
			case SPEED_TEST_START:
				SpeedTestStart(msg.obj);
				break;
			case SPEED_TEST_TIMEOUT:
				ConnServerTimeout();
				break;
			case SPEED_TEST_COMPLETE:
				SpeedTestComplete(msg.obj);
				break;
			case GET_CONFIGURE_COMPLETE:
				getConfigureComplete();
				break;
			case GET_BEST_SERVER_COMPLETE:
				String progress = "已完成：20%";
				setCurrentProgress(progress);
				break;
			default:
				break;
			}
		}
	};


	@Override
	protected void onDestroy() {
		// The task and detector are stopped before the activity is torn down, so no late results
		// reach its views.
		initTask();
		initDetectionInfo();
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		mActivityManager.removeActivity(this);
		Log.d(TAG, "onDestroy Enter");
	}


	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here: during a speed test the quit dialog asks first, else the screen
		// finishes.
		if ( event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode ){
			exitSpeedTestWait();	
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 退出
	 */
	private void showQuitDialog()
	{
		// Confirms leaving while a speed test runs; OK stops the test and closes the screen,
		// Cancel leaves both running.
		Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(
											WifiDiagnoseActivity.this);
		builder.setMessage(getResources().getString(R.string.speed_exit_tips));
		builder.setMessageGravity(Gravity.CENTER);
		builder.setTitle(R.string.warning);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok,
				new android.content.DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						exitSpeedTest();
						GlobalVar.speedTestRunning = false;
						finish();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * 界面UI初始化
	 */
	private void UpdateItemView()
	{
		// Each row is reset before its name is set, so results from an earlier run are cleared.
		simStatusView.recoveryDefault();
		simStatusView.setItemName(getResources().getString(R.string.sim_insert_item));
		
		simDebetsView.recoveryDefault();
		simDebetsView.setItemName(getResources().getString(R.string.sim_debets_item));
		
		connNetView.recoveryDefault();
		connNetView.setItemName(getResources().getString(R.string.register_net_item));
		
		signalView.recoveryDefault();
		signalView.setItemName(getResources().getString(R.string.signal_item));
		
		deviceNumsView.recoveryDefault();
		deviceNumsView.setItemName(getResources().getString(R.string.devicemuns_item));
		
		speedView.recoveryDefault();
		speedView.setItemName(getResources().getString(R.string.speed_item));
	}
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The scroll distance is the content height minus the viewport height; for example
			// 1200 − 800 scrolls 400 to the bottom, while 600 − 800 is clamped to 0.
			int off = chileView.getMeasuredHeight() - scrollView.getHeight();
			if ( off < 0)
				off = 0;
			scrollView.scrollTo(0, off);
		}
	};
	
	/**
	 * Inner class holding one pass flag per check; fields default to false and speedTestStatus is
	 * set only after a speed test ends.
	 */
	public class ItemStatus
	{
		public boolean simStatus;
		public boolean simDebets;
		public boolean signalStatus;
		public boolean connStatus;
		public boolean deviceStatus;
		public boolean speedTestStatus;
		public ItemStatus() {}
		/**
		 * The parameters put connStatus before signalStatus, which is not the field order, so
		 * callers must pass arguments in this order.
		 */
		public ItemStatus(boolean simStatus, boolean simDebets, boolean connStatus, boolean signalStatus, boolean deviceStatus){
			this.simStatus = simStatus;
			this.simDebets = simDebets;
			this.signalStatus = signalStatus;
			this.connStatus = connStatus;
			this.deviceStatus = deviceStatus;
		}
	}
}
