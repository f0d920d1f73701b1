/*
 * Shows the device history kept by BlackListManager as a list, one row per device map. Each row
 * has a logo looked up from the MAC prefix, the device name and a time. Tapping a row's add button
 * asks for confirmation. It then blacklists the MAC, broadcasts the change and moves the map from
 * the manager's history list to its blacklist. Tapping the row body opens a rename dialog. The
 * adapter reads mList, a copy of the manager's history list. updateList refills mList after an add
 * and whenever the receiver gets Action_Get_Blacklist_Success. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.rallevia.wifihotspot2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.middleControl.BlackListManager;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlackListHistoryFragment extends ListFragment{

	/**
	 * Backing list shared by reference with the adapter, so it must be refilled in place (see
	 * updateList); assigning a new list here would leave the adapter showing the old one.
	 */
	private List<Map<String ,Object>> mList;
	private BLHistoryAdapter adapter;
	private BlackListManager mBLManager;

	public static BlackListHistoryFragment newInstance(){
		return new BlackListHistoryFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBLManager = BlackListManager.get(getActivity());

		// A copy of the manager's list, so changes to mHistoryList only appear after updateList
		// copies them again.
		mList = new ArrayList(mBLManager.mHistoryList);
		adapter = new BLHistoryAdapter(mList);
		setListAdapter(adapter);

		// Registered on the activity in onCreate so that onDestroy can unregister the same
		// receiver from the same activity.
		registerReceiver();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setDivider(null);
		getListView().setCacheColorHint(0x00000000); 
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	private class BLHistoryAdapter extends BaseAdapter{

		private List<Map<String ,Object>> items;
		public BLHistoryAdapter(List<Map<String ,Object>> list){
			super();
			items = list;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String ,Object> item = items.get(position);
			String time = (String)item.get("time");
			String name = mBLManager.getDeviceName(item);
			
			String mac = (String)item.get("mac");
			String logoName = "logo";
			// Only MACs longer than 10 characters get a vendor logo, keyed by their first 8
			// characters: for "AA:BB:CC:DD:EE:FF" the key is "AA:BB:CC". Shorter values keep the
			// "logo" drawable.
			if(mac.length() > 10){
				logoName = mBLManager.getLogoName(mac.substring(0, 8));
			}
			// getIdentifier returns 0 when no drawable has that name.
			int logoId = getResources().getIdentifier(logoName, "drawable", getActivity().getPackageName());

			// Rows are recycled, so every view and both listeners are set again on each call to
			// match the current item.
			if(convertView == null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.blacklist_item_history, null);
			}
			ImageView imageView  = (ImageView)convertView.findViewById(R.id.blacklist_logo);
			imageView.setImageResource(logoId);

			TextView nameTextView = (TextView)convertView.findViewById(R.id.blacklist_name);
			nameTextView.setText(name);

			TextView timeTextView = (TextView)convertView.findViewById(R.id.blacklist_time);
			// A time of "0" shows the no-time string instead of the raw value.
			if(time.equals("0")){
				timeTextView.setText(R.string.blacklist_no_time);
			}else{
				timeTextView.setText(time);
			}

			//将设备加入黑名单
			ImageButton btn = (ImageButton)convertView.findViewById(R.id.add_history_blacklist_button);
			btn.setOnClickListener(new addOnClickListener(item));
			
			RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.blacklist_layout1);
			layout.setOnClickListener(new renameOnClickListener(item));

			return convertView;
		}

	}

	private class addOnClickListener implements View.OnClickListener{

		Map<String ,Object> item;
		public addOnClickListener(Map<String ,Object> item){
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(getActivity());
			builder.setTitle(R.string.title_alert);
			builder.setMessage(R.string.blacklist_confirm);
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,int which) {
					// Order matters here: persist the MAC, notify other screens, then move the
					// same map in the manager's lists so updateList no longer finds it in history.
					String mac = (String)item.get("mac");
					BlackListManager.get(getActivity()).addBlackList(mac);
					getActivity().sendBroadcast(new Intent(GlobalVar.Action_Add_Blacklist));
					
					// List.remove(Object) compares maps with equals and removes only the first
					// match.
					mBLManager.mHistoryList.remove(item);
					mBLManager.mBlackList.add(item);
					
					updateList();
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			});
			// The dialog can only be left through its two buttons.
			builder.setCancelable(false);
			builder.create().show();
		}

	}

	private class renameOnClickListener implements View.OnClickListener{

		Map<String ,Object> item;
		/**
		 * Holds the EditText of the dialog that is currently open, so the positive-button listener
		 * can read it. It is replaced on every click.
		 */
		EditText editText;
		
		public renameOnClickListener(Map<String ,Object> item){
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(getActivity());
			builder.setTitle(R.string.blacklist_rename_title);

			LayoutInflater inflater = getActivity().getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_edit, null);
			editText = (EditText)layout.findViewById(R.id.dialog_edit);
			String name = mBLManager.getDeviceName(item);
			editText.setText(name);
			editText.setHint(R.string.blacklist_rename_edit_hint);
			// Puts the cursor at the end of the name but never past index 24; a 30-character name
			// puts it at 24.
			editText.setSelection((name.length()>24)?24:name.length());

			builder.setContentView(layout);
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String name = editText.getText().toString();
					// The new name is stored by MAC in the manager, not in the item. Refreshing is
					// enough because getView reads the name again through getDeviceName.
					mBLManager.setDeviceName((String)item.get("mac"), name);
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			});
			builder.setCancelable(false);
			builder.create().show();
		}

	}
	
	/**
	 * Clears and refills rather than replacing mList, because the adapter keeps this same list
	 * instance.
	 */
	private void updateList(){
		mList.clear();
		mList.addAll(mBLManager.mHistoryList);
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GlobalVar.Action_Get_Blacklist_Success);
		getActivity().registerReceiver(receiver, intentFilter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// This is the only action the filter registers.
			if (action.equals(GlobalVar.Action_Get_Blacklist_Success)) {
				updateList();
				adapter.notifyDataSetChanged();
			}
		}

	};

}
