/*
 * Shows recorded SMS messages from ShotMsg in a list, with a tip panel for when there are none.
 * The list loads once in onCreate and is replaced whenever the Action_Get_Sms_Success broadcast
 * arrives. The receiver is registered in onCreate and unregistered in onDestroy, so it lives only
 * as long as the activity. Pull-to-refresh waits three seconds and then ends the refresh without
 * reloading any data.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.ShotMsg;
import com.rallevia.wifihotspot2.util.ImprovedBaseAdapter;
import com.rallevia.wifihotspot2.util.mActivityManager;
import com.rallevia.wifihotspot2.views.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 流量办理记录界面
 *
 */
public class FlowRechargeRecordActivity extends Activity {
	private String TAG = "FlowRechargeRecordActivity";

	private LinearLayout noMsgTipLayout;
	private List<HashMap<String, Object>> listItem;

	private ListView lv_record_list;
	ImprovedBaseAdapter<HashMap<String, Object>> adapter;

	RefreshableView refreshableView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_record);
		noMsgTipLayout = (LinearLayout) findViewById(R.id.msg_noMsgTip);
		lv_record_list = (ListView) findViewById(R.id.msg_listView);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		// showSms must run before the adapter is built, because the adapter is given listItem and
		// binData reads that same field.
		showSms();
		registerBrodercast();

		// 适配器
		adapter = new ImprovedBaseAdapter<HashMap<String, Object>>(this,
				listItem,
				R.layout.record_msg_list,
				new int[] { R.id.msg_time, R.id.msg_from, R.id.msg_content }) {
			// Reads the activity field listItem rather than the adapter's data, so updataSms must
			// replace both. A missing key shows as the text "null", because String.valueOf
			// receives a null Object.
			@Override
			protected void binData(ViewHolder holder, int position) {
				((TextView) holder.getView(R.id.msg_time)).setText(String
						.valueOf(listItem.get(position).get("time")));
				((TextView) holder.getView(R.id.msg_from)).setText(String
						.valueOf(listItem.get(position).get("number")));
				((TextView) holder.getView(R.id.msg_content)).setText(String
						.valueOf(listItem.get(position).get("msg")));
			}
		};
		lv_record_list.setAdapter(adapter);

		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					// Holds the refresh indicator for three seconds before finishing.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				refreshableView.finishRefreshing();
			}
		}, 0);

		mActivityManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBrodercast in onCreate.
		unregisterReceiver(receiver);
		mActivityManager.removeActivity(this);
	}

	/**
	 * 显示短信
	 */
	private void showSms() {
		// Only hides the tip. With an empty record list the tip keeps the visibility the layout
		// gives it.
		listItem = new ArrayList<HashMap<String, Object>>();
		listItem = ShotMsg.getRecordMsgs();
		if (listItem.size() > 0) {
			noMsgTipLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 更新短信
	 */
	private void updataSms() {
		// Replaces the field, then hands the same list to the adapter so the row count and binData
		// agree.
		listItem = ShotMsg.getRecordMsgs();
		Log.i(TAG, "listItem.Size()" + listItem.size());
		if (listItem.size() > 0) {
			noMsgTipLayout.setVisibility(View.INVISIBLE);
		} else {
			noMsgTipLayout.setVisibility(View.VISIBLE);
		}
		adapter.changeDataSourse(listItem);
	}

	/**
	 * 注册广播
	 */
	private void registerBrodercast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GlobalVar.Action_Get_Sms_Success);
		registerReceiver(receiver, intentFilter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only the SMS-success action is registered, so no other action reaches this check.
			if (action.equals(GlobalVar.Action_Get_Sms_Success)) {
				updataSms();
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.msg_back_btn:
			finish();
			break;

		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
}
