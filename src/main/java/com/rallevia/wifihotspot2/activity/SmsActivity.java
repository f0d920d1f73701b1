/*
 * Shows the SMS inbox returned by ShotMsg.getMsgs as a list, with a detail pane for the selected
 * message. onCreate loads listItem, shows its first entry in the pane and wires the row click,
 * context menu and back button. listItem is shared with MyAdapter, which reads it on every
 * getCount and getView, so each replacement or change is followed by notifyDataSetChanged. Marking
 * as read and deleting change listItem locally first, then pass the message index to SmsManager. A
 * receiver registered in onCreate and unregistered in onDestroy reloads the list when SmsManager
 * results or a page-switch command arrive.
 */
package com.rallevia.wifihotspot2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.ShotMsg;
import com.rallevia.wifihotspot2.data.SqliteHelper;
import com.rallevia.wifihotspot2.middleControl.SmsManager;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.actionlog.ActionLog;
import com.rallevia.wifihotspot2.util.mActivityManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmsActivity extends Activity {

	private ListView list;
	private TextView select_sms_from, select_sms_time, select_sms_content;
	private String TAG = "SmsActivity";
	/**
	 * Built during construction, before onCreate runs.
	 */
	SmsManager smsManager = new SmsManager(this);
	private MyAdapter myAdapter;
	private RelativeLayout back;
	/**
	 * Each entry maps "index", "number", "time", "msg", "status" and "img_read" (a drawable id).
	 * In the checks below, status "0" means unread.
	 */
	private List<HashMap<String, Object>> listItem;
	private LinearLayout noSmsTipLayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		back = (RelativeLayout) findViewById(R.id.back_btn);
		select_sms_from = (TextView) findViewById(R.id.select_sms_from);
		select_sms_time = (TextView) findViewById(R.id.select_sms_time);
		select_sms_content = (TextView) findViewById(R.id.select_sms_content);
		this.noSmsTipLayout = (LinearLayout) findViewById(R.id.noSmsTip);
		select_sms_content.setMovementMethod(ScrollingMovementMethod
				.getInstance());

		mActivityManager.addActivity(this);
		
		// The receiver is registered on the main thread, so onReceive cannot run until onCreate
		// returns and myAdapter exists.
		registerBrodercast();
		
		list = (ListView) findViewById(R.id.smsListView);
		// If loading throws, showSms falls back to an empty list, so the size check below does not
		// fail on a null list.
		showSms();
		// Row 0 is the adapter's default highlighted row, so the pane and the highlight start on
		// the same message.
		if (listItem.size() > 0) {
			updateSelectedSms(listItem.get(0));
		}
		myAdapter = new MyAdapter(this);
		list = (ListView) findViewById(R.id.smsListView);
		list.setAdapter(myAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setTitle("点击第" + position + "个项目");
				Log.d("dongxl", "点击第" + position + "个项目");
				// The adapter's getItem returns the map held in listItem, so the puts below change
				// that entry directly.
				HashMap<String, Object> smsInfo = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				updateSelectedSms(smsInfo);
				String status;
				// String.valueOf turns a missing status into "null", which does not equal "0", so
				// such a message counts as read.
				status = String.valueOf(smsInfo.get("status"));
				String unreadStatus = "0";
				// The selection is set before either notifyDataSetChanged call, so the highlight
				// moves even when the message was already read.
				myAdapter.setSelectItem(position);

				if (status != null && status.equals(unreadStatus)) {

					smsInfo.put("img_read", R.drawable.sms_read);
					smsInfo.put("status", "1");
					Log.d("messageNumber", "smsInfo = " + smsInfo);
					listItem.set(position, smsInfo);
					Log.d("messageNumber",
							"listItem = " + String.valueOf(listItem));
					myAdapter.notifyDataSetChanged();
					// A later Action_Check_Sms_Success broadcast makes the receiver reload the
					// list.
					smsManager.checkSms(String.valueOf(smsInfo.get("index")));
				} else {
					myAdapter.notifyDataSetChanged();
				}

			}

		});
		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				Log.d("dong", "menuInfo = " + menuInfo);
				// Item ids 0 and 1 pick the cases in onContextItemSelected.
				menu.setHeaderTitle("删除短信");
				menu.add(0, 0, 0, "删除本条短信");
				menu.add(0, 1, 0, "删除所有短信");
			}

		});
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SmsActivity.this.finish();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Unlike updataSms, this catches load failures and leaves an empty list.
	 */
	private void showSms() {
		try {
			listItem = ShotMsg.getMsgs();
			Log.d(TAG, "listItem:" + listItem);
		} catch (Exception ex) {
			listItem = new ArrayList<HashMap<String, Object>>();
			ex.printStackTrace();
		}
		Log.d("dongxl", "sms:" + listItem);
	}

	/**
	 * This replaces listItem with a new list. The adapter reads the field directly and sees it,
	 * but selectItem keeps its old position.
	 */
	private void updataSms() {
		listItem = ShotMsg.getMsgs();
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Prefers the stored record found by the map's "index" and falls back to the map's own fields.
	 * With no SqliteHelper it returns early, skipping the scroll reset and the hiding of the
	 * no-SMS tip.
	 */
	private void updateSelectedSms(HashMap<String, Object> smsInfo) {
		Log.d("smsInfo", "smsInfo = " + smsInfo);
		
		SqliteHelper manager = SqliteHelper.getDefaultManager();
		
		if(manager == null){
			select_sms_from.setText(String.valueOf(smsInfo.get("number")));
			select_sms_time.setText(String.valueOf(smsInfo.get("time")));
			select_sms_content.setText(String.valueOf(smsInfo.get("msg")));
			
			select_sms_from.setBackgroundResource(R.color.white);
			select_sms_time.setBackgroundResource(R.color.white);
			select_sms_content.setBackgroundResource(R.color.white);
			return;
		}
		List<ShotMsg> sms = manager.findMsgByIndex(String.valueOf(smsInfo.get("index")));
		if(sms != null && sms.size()>0){
			select_sms_from.setText(String.valueOf(sms.get(0).fromNumber));
			select_sms_time.setText(String.valueOf(sms.get(0).dateTime));
			select_sms_content.setText(String.valueOf(sms.get(0).content));
			
		}
		else
		{
			select_sms_from.setText(String.valueOf(smsInfo.get("number")));
			select_sms_time.setText(String.valueOf(smsInfo.get("time")));
			select_sms_content.setText(String.valueOf(smsInfo.get("msg")));
		}
		
		// The content view scrolls, so the position left from the previous message is reset.
		select_sms_content.scrollTo(0, 0);
		select_sms_from.setBackgroundResource(R.color.white);
		select_sms_time.setBackgroundResource(R.color.white);
		select_sms_content.setBackgroundResource(R.color.white);
		noSmsTipLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Used when the list is empty: it blanks the pane, gives it the content background colour and
	 * shows the no-SMS tip.
	 */
	@SuppressLint("ResourceAsColor")
	private void cleanSelectedSms() {
		select_sms_from.setText("");
		select_sms_time.setText("");
		select_sms_content.setText("");
		select_sms_from.setBackgroundResource(R.color.activity_content_color);
		select_sms_time.setBackgroundResource(R.color.activity_content_color);
		select_sms_content
				.setBackgroundResource(R.color.activity_content_color);
		noSmsTipLayout.setVisibility(View.VISIBLE);
	}

	private void registerBrodercast() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(GlobalVar.Action_Delete_Sms_Fail);
			filter.addAction(GlobalVar.Action_Delete_Sms_Success);
			filter.addAction(GlobalVar.Action_Check_Sms_Success);
			filter.addAction(GlobalVar.Action_Check_Sms_Fail);
			filter.addAction(GlobalVar.Action_Get_Sms_Success);
			filter.addAction(GlobalVar.ViewPageAction);
			SmsActivity.this.registerReceiver(this.receiver, filter);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(GlobalVar.Action_Delete_Sms_Fail)) {
				Toast.makeText(getBaseContext(), "短信删除失败！",
						Toast.LENGTH_LONG).show();
			} else if (action.equals(GlobalVar.Action_Check_Sms_Fail)) {

			} else if(action.equals(GlobalVar.ViewPageAction)){
				// The default of 99 matches no case, so a missing command does nothing. Only
				// command 2 is handled.
				int Index = intent.getIntExtra(GlobalVar.ViewPageCommand, 99);
				switch(Index){
				
				case 2:
					MobclickAgent.onEvent(context, "check_sms");
					ActionLog.log(context, 11);
					updataSms();
					if (listItem.size() > 0) {
						updateSelectedSms(listItem.get(0));
						// The first message is shown and marked read at position 0.
						markSMSread(listItem.get(0),0);
					} else {
						cleanSelectedSms();
					}
					break;
					}
			}
			else if (action.equals(GlobalVar.Action_Get_Sms_Success)
					|| action.equals(GlobalVar.Action_Delete_Sms_Success)) {
				updataSms();
				if (listItem.size() > 0) {
					updateSelectedSms(listItem.get(0));
				} else {
					cleanSelectedSms();
				}
			} else if (action.equals(GlobalVar.Action_Check_Sms_Success)) {
				updataSms();
			}

		}

	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case 0:
			// The entry is captured before removal so its index can still be sent to SmsManager
			// afterwards.
			HashMap<String, Object> smsInfo = listItem.get(info.position);
			Log.d("dongxl", "info.position = " + info.position);
            Log.d("dongxl", "myAdapter.selectItem = " + myAdapter.selectItem);
            Log.d("dongxl", "myAdapter.getCount = " +myAdapter.getCount());
			// Both comparisons use the count before removal. Example with 5 rows and selectItem 3:
			// deleting row 1 gives 2, the same message. With selectItem 4, deleting row 4 gives 3,
			// the new last row. Deleting row 3 keeps 3, which now shows the former row 4.
			if(info.position < myAdapter.selectItem){
				myAdapter.selectItem--;
			}else if(myAdapter.selectItem == myAdapter.getCount()-1 && myAdapter.selectItem > 0){
				myAdapter.selectItem--;
			}
            Log.d("dongxl", "after --, myAdapter.selectItem = " + myAdapter.selectItem);
			listItem.remove(info.position);
			myAdapter.notifyDataSetChanged();
			if (listItem.size() > 0) {
				updateSelectedSms(listItem.get(myAdapter.selectItem));
			} else {
				cleanSelectedSms();
			}
			String[] indexs = {""};
			indexs[0] = String.valueOf(smsInfo.get("index"));
			smsManager.deleteSms(indexs);
			break;
		case 1:
			if (listItem.size() <= 0) {
				return false;
			}
			// Every "index" value must be a String, or the cast throws ClassCastException. Indexes
			// are collected before the list is cleared.
			String[] allIndexs = new String[listItem.size()];
			for (int i = 0; i < listItem.size(); i++) {
				allIndexs[i] = (String) listItem.get(i).get("index");
			}
			smsManager.deleteSms(allIndexs);
			// Removing the list from itself empties it.
			listItem.removeAll(listItem);
			myAdapter.notifyDataSetChanged();
			cleanSelectedSms();
			break;
		}
		// Handled items still go through the superclass, and its result is returned.
		return super.onContextItemSelected(item);
	}

	/**
	 * MobclickAgent and JPushInterface get paired resume and pause calls.
	 */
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
	 * Reads the outer listItem on every call and keeps no copy of its own.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * The highlighted row position. The click handler and single delete update it, but a
		 * reload does not.
		 */
		private int selectItem = 0;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listItem.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listItem.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {

				holder = new ViewHolder();
				// A new row is inflated only when no recycled view is offered. The holder stored
				// as its tag saves repeated findViewById calls.
				convertView = mInflater.inflate(R.layout.sms_list, null);
				holder.smsStates = (ImageView) convertView
						.findViewById(R.id.sms_img);
				holder.smsFrom = (TextView) convertView
						.findViewById(R.id.sms_from);
				holder.smsTime = (TextView) convertView
						.findViewById(R.id.sms_time);
				holder.smsContent = (TextView) convertView
						.findViewById(R.id.sms_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The drawable id is boxed, so equals compares its value. A missing "img_read" throws
			// NullPointerException.
			if (listItem.get(position).get("img_read").equals(R.drawable.sms_read)) {
				holder.smsStates.setBackgroundResource(R.drawable.sms_read);
			} else {
				holder.smsStates.setBackgroundResource(R.drawable.sms_unread);
			}

			holder.smsFrom.setText(String.valueOf(listItem.get(position).get("number")));
			holder.smsTime.setText(String.valueOf(listItem.get(position).get("time")));
			holder.smsContent.setText(String.valueOf(listItem.get(position).get("msg")));
			
			// Both branches set the colour because recycled views may carry an earlier highlight.
			if (position == selectItem) {
				convertView.setBackgroundColor(Color
						.argb(70, 255, 255, 255));
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}
	}

	static class ViewHolder {
		ImageView smsStates;
		TextView smsFrom;
		TextView smsTime;
		TextView smsContent;
	}
	
	/**
	 * Same as the click path, but the caller gives the position. A null map or non-"0" status
	 * leaves everything unchanged.
	 */
	private void markSMSread(HashMap<String, Object> smsInfo,int position){
		if(smsInfo != null){
			String status = String.valueOf(smsInfo.get("status"));
			String unreadStatus = "0";
			if (status != null && status.equals(unreadStatus)) {

				smsInfo.put("img_read", R.drawable.sms_read);
				smsInfo.put("status", "1");
				listItem.set(position, smsInfo);
				myAdapter.notifyDataSetChanged();
				smsManager.checkSms(String.valueOf(smsInfo.get("index")));
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate. removeActivity pairs with addActivity there.
		unregisterReceiver(receiver);
		mActivityManager.removeActivity(this);
	};
}
