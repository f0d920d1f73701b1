/*
 * Lists the data add-on packages for the SIM's home location and buys one by sending an SMS.
 * FlowRechargeView owns the layouts and both dialogs, the model supplies the location, package
 * list and last purchase time, and ButtonAdapter draws one row per package. A row's button opens
 * the confirm dialog with the row position stored in its bundle. Confirming sends the SMS on a
 * worker thread, disables every row's button and restores them later through a delayed Runnable on
 * mHandler. updateInfos runs on create and again on every resume, so coming back from the settings
 * screen re-reads the location.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.middleControl.FlowRechargeIntface;
import com.rallevia.wifihotspot2.middleControl.FlowRechargeIntface.FlowRechargeInfo;
import com.rallevia.wifihotspot2.middleControl.FlowRechargeModel;
import com.rallevia.wifihotspot2.middleControl.SmsManager;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.ImprovedBaseAdapter;
import com.rallevia.wifihotspot2.util.mActivityManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 流量叠加包 界面
 *
 */
public class FlowRechargeActivity extends Activity{
	
	/**
	 * Two minutes. A tap within this window after the last confirmed purchase gets the
	 * repeat-purchase warning text instead of the plain confirm text.
	 */
	final long HANDLE_PERIOD = 2*60*1000;
	/**
	 * Sixty seconds that all buttons stay disabled after a confirmation before recoverButton
	 * enables them again.
	 */
	final int TIME_REJECT = 60*1000;
	
	// 工具
	FlowRechargeIntface modelFlowRecharge;
	SmsManager modelSmsManager;
	// UI
	FlowRechargeView viewOut;
	/**
	 * Built in initAdapter, which must run before the list view gets its adapter and before
	 * updateInfos calls notifyDataSetChanged.
	 */
	ButtonAdapter<FlowRechargeInfo> mAdapter;
	/**
	 * Set by updateInfos and also used as the first part of both analytics keys.
	 */
	String mLocation;
	// 异步操作
	Handler mHandler = new Handler();
	/**
	 * Puts every row back to the normal background and makes it clickable. It also clears the
	 * excepted row, because setButton passes -1.
	 */
	Runnable recoverButton = new Runnable() {
		@Override
		public void run() {
			mAdapter.setButton(R.drawable.btn_flowrecharge_banli, true);
		}
	};
	
	/**
	 * Positive button of the confirm dialog. It reads the row position that the row's click
	 * handler put into the dialog's bundle, so setDataInDialogCheck must have run before this
	 * dialog is shown.
	 */
	android.content.DialogInterface.OnClickListener checkDialogPosListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Written first so that the next tap within HANDLE_PERIOD shows the repeat-purchase
			// warning.
			modelFlowRecharge.writeLastTimeHandle(System.currentTimeMillis());
			int position = ((Hojy_CustomDialog)dialog).getData().getInt("position");
			FlowRechargeInfo info = modelFlowRecharge.getFlowRechargeInfo(position);
			sendSmsQuery(info.number, info.code);
			logActionConfirm(mLocation, info.title, info.detail);
			// Grays and disables every row except the chosen one. getView leaves that row's
			// background alone, so the row keeps whatever is drawn on it, which is set just below.
			mAdapter.setButtonExcept(position, R.drawable.btn_flowrecharge_banli_gray, false);
			// ListView 的子视图只对应可见的条目
			View child = viewOut.getInfosListView().getChildAt(position - viewOut.getInfosListView().getFirstVisiblePosition());
			// Example: position 7 with first visible position 5 gives child 2. If the row is
			// scrolled out of view the child is null and only the adapter state changes.
			if(child != null){
				child.findViewById(R.id.btn_flowrecharge_banli).setBackgroundResource(R.drawable.btn_flowrecharge_shaodeng);
			}
			// Removing any pending restore first means the sixty seconds count from the latest
			// confirmation, not an earlier one.
			mHandler.removeCallbacks(recoverButton);
			mHandler.postDelayed(recoverButton, TIME_REJECT);
			viewOut.showDialogMetion(true);
			viewOut.showDialogCheck(false);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_recharge);
		
		viewOut = new FlowRechargeView(this, checkDialogPosListener);
		modelFlowRecharge = new FlowRechargeModel(this);
		modelSmsManager = new SmsManager(this);
		initAdapter();
		viewOut.getInfosListView().setAdapter(mAdapter);
		updateInfos();
		mActivityManager.addActivity(this);
		
		MobclickAgent.onEvent(this, "flow_recharge");
	}

	
	/**
	 * Chooses which of three panels is visible. The set-location prompt shows when the model
	 * returns the not-set marker. Otherwise the package list shows, or the empty panel when the
	 * model reports zero packages.
	 */
	private void updateInfos(){
		mLocation = modelFlowRecharge.getLocation();
		if(mLocation.equals("未设置")){
			viewOut.showNoInfosLayout(false);
			viewOut.showFlowInfosLayout(false);
			viewOut.showLayoutSetLocation(true);
		}else{
			viewOut.showLayoutSetLocation(false);
			viewOut.showFlowInfosLayout(true);
			viewOut.setLocation(mLocation);
			// Refreshes the model before notifyDataSetChanged so rows are redrawn from new data
			// and the size check below sees it.
			modelFlowRecharge.updateFlowRechargeInfos();
			mAdapter.notifyDataSetChanged();
			if(modelFlowRecharge.getSizeOfInfos()==0){
				viewOut.showNoInfosLayout(true);
				viewOut.showFlowInfosLayout(false);
			}else{
				viewOut.showNoInfosLayout(false);
				viewOut.showFlowInfosLayout(true);
			}
		}
	}
	
	/**
	 * 在新线程中发送短信
	 */
	private void sendSmsQuery(final String number,final String code){
		// The synchronous send runs off the UI thread. The operator index is read inside the
		// thread, at the time it runs.
		new Thread(){
			public void run(){
				modelSmsManager.sendSmsSync(modelFlowRecharge.getOpratorIndex(), number, code);
			}
		}.start();
	}
	
	/**
	 * 初始化Lisview的Adpater
	 */
	private void initAdapter(){
		// Item views are the title, detail, purchase button, row layout and recommend badge. The
		// button id and its normal background are what ButtonAdapter resets on each getView.
		mAdapter = new ButtonAdapter<FlowRechargeInfo>(this, 
				modelFlowRecharge.getFlowRechargeInfos(),
				R.layout.item_flow_recharge, 
				new int[] { R.id.title,R.id.detail,R.id.btn_flowrecharge_banli,R.id.layout,R.id.layout_recommand }, 
				R.id.btn_flowrecharge_banli,
				R.drawable.btn_flowrecharge_banli) {
			@Override
			protected void binData(ViewHolder holder, final int position) {
				final FlowRechargeInfo info = (FlowRechargeInfo)getItem(position);
				((TextView)holder.getView(R.id.title)).setText(info.title);
				((TextView)holder.getView(R.id.detail)).setText(info.detail);
				// Both branches set a background, so a row view reused for another package does
				// not keep a stale badge.
				if(info.isRecommand){
					holder.getView(R.id.layout_recommand).setBackgroundResource(R.drawable.tuijian);
				}else{
					holder.getView(R.id.layout_recommand).setBackgroundColor(getResources().getColor(R.color.transparent));
				}
				holder.getView(R.id.btn_flowrecharge_banli).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Compares against the time written when a purchase was last confirmed.
						// For example, 90 000 ms ago is under 120 000, so the warning text is
						// chosen.
						Long lastTime = modelFlowRecharge.readLastTimeHandle();
						String message;
						if(System.currentTimeMillis()-lastTime<HANDLE_PERIOD){
							message = "您最近已经办理过流量叠加包业务，确定要再次办理吗？";
						}else{
							message = "您确定要购买此流量叠加包吗？";
						}
						// Re-reads the package by the captured position at click time, for the
						// analytics call.
						FlowRechargeInfo info = modelFlowRecharge.getFlowRechargeInfo(position);
						Bundle bundle = new Bundle();
				    	// The position reaches checkDialogPosListener through the dialog's bundle
				    	// under the key "position".
				    	bundle.putInt("position", position);
						viewOut.setDataInDialogCheck(bundle);
						viewOut.setMsgInDialogCheck(message);
						viewOut.showDialogCheck(true);
						logActionQuery(mLocation, info.title, info.detail);
					}
				});
			}
		};
	}
	
	/**
	 * Logged when the confirm dialog opens. The three values are joined with commas under the
	 * attribute "type"; location A, title B and detail C give "A,B,C".
	 */
	private void logActionQuery(String location,String title,String detail){
		HashMap<String, String> map = new HashMap<String, String>();
		String mapKey = location+","+title+","+detail;
		map.put("type", mapKey);
		MobclickAgent.onEvent(this, "flow_recharge_query",map);
	}
	
	/**
	 * Same key format as logActionQuery, but sent as the confirm event once the user accepts the
	 * dialog.
	 */
	private void logActionConfirm(String location,String title,String detail){
		HashMap<String, String> map = new HashMap<String, String>();
		String mapKey = location+","+title+","+detail;
		map.put("type", mapKey);
		MobclickAgent.onEvent(this, "flow_recharge_confirm",map);
	}
	
	/**
	 * Drops a fractional part made only of zeros: 3.0f becomes "3", while 3.5f stays "3.5".
	 */
	public static String FloatToString(Float f){
		String ss=String.valueOf(f);
		// The whole string must match, so only a dot followed by nothing but zeros to the end
		// triggers the cut at the dot.
		if(ss.matches(".*\\.0*")){
			ss=ss.substring(0,ss.indexOf("."));  
		}
		return ss;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		// Re-reads the location and packages each time the screen returns to the foreground.
		updateInfos();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses both dialogs and clears the view references, so nothing may call into viewOut
		// after this.
		viewOut.close();
		viewOut = null;
		modelFlowRecharge = null;
		mActivityManager.removeActivity(this);
	}

	/**
	 * Dispatches by view id. Back finishes the screen, the record button opens the purchase record
	 * list, and the location button opens the settings screen; any other id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flowrecharge_back:
			finish();
			break;

		case R.id.btn_flowrecharge_record:
			Hojy_Intent.startIntent(this, FlowRechargeRecordActivity.class);
			break;
			
		case R.id.btn_flowrecharge_set_location:
			Hojy_Intent.startIntent(this, NewSettingActivity.class);
			break;

		default:
			break;
		}
	}
	
	private void showToast(String text){
		Toast.makeText(FlowRechargeActivity.this, text, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 可设置是否能点击的按钮列表适配器
	 */
	static abstract class ButtonAdapter<T> extends ImprovedBaseAdapter<T>{
		// 需要恢复的按钮的ID
		int mButtonId;
		// 需要恢复的按钮恢复的背景ID
		int mButtonBgId;
		// 按钮是否可以按
		Boolean isButtonClickable = true;
		
		/**
		 * Row whose button background getView leaves untouched. With -1 no row matches, so every
		 * row is restyled.
		 */
		int exceptPosition = -1;
		
		public ButtonAdapter(Context context, List<T> data, int layoutID, int[] viewIds,
				int buttonId,int buttonBgId) {
			super(context, data, layoutID, viewIds);
			mButtonId = buttonId;
			mButtonBgId = buttonBgId;
		}
		
		/**
		 * Same as the first constructor, but also sets the starting clickability, which otherwise
		 * defaults to true.
		 */
		public ButtonAdapter(Context context, List<T> data, int layoutID, int[] viewIds,
				int buttonId,int buttonBgId,Boolean buttonEnable) {
			super(context, data, layoutID, viewIds);
			mButtonId = buttonId;
			mButtonBgId = buttonBgId;
			isButtonClickable = buttonEnable;
		}

		public void setButton(int bgId, Boolean clickable) {
			setButtonExcept(-1, bgId, clickable);
		}
		
		/**
		 * Stores the new style and the row to skip. notifyDataSetChanged then makes the list rerun
		 * getView, so visible rows pick them up.
		 */
		public void setButtonExcept(int except,int bgId, Boolean clickable) {
			mButtonBgId = bgId;
			isButtonClickable = clickable;
			exceptPosition = except;
			this.notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View view = super.getView(position, convertView, parent);
			
			// The cast relies on the base adapter keeping the row's ViewHolder as the view tag.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (position!= exceptPosition) {
				holder.getView(mButtonId).setBackgroundResource(mButtonBgId);
			}
			// Clickability applies to every row, the excepted one included, so after a
			// confirmation all buttons are disabled until the restore.
			holder.getView(mButtonId).setClickable(isButtonClickable);
			
			return view;
		};
	}

}
