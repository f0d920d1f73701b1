/*
 * Lists the devices currently connected, taken from BlackListManager.mCurrentList, with the local
 * phone moved to the top row in its own layout that has no buttons. Every other row offers an
 * add-to-blacklist button and a tap-to-rename area. The fragment keeps its own copy, mList, which
 * updateList refills from the manager. The adapter's updateItems then moves the phone back to the
 * top. A receiver registered on the host activity refreshes the list on
 * Action_Get_Blacklist_Success; on add success or failure it shows a toast and calls getBlackList
 * again.
 */
package com.rallevia.wifihotspot2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.middleControl.BlackListManager;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.LoaclMacManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlackListCurrentFragment extends ListFragment {
	
	private FragmentActivity fragActivity = null;
	/**
	 * The adapter holds this same list object, so clearing and refilling it in place updates what
	 * the adapter sees.
	 */
	private List<Map<String,Object>> mList;
	private BLCurrentAdapter adapter;
	private BlackListManager mBLManager;
	
	public static BlackListCurrentFragment newInstance(){
		BlackListCurrentFragment fragment = new BlackListCurrentFragment();
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mBLManager= BlackListManager.get(getActivity());
		// A copy, so later changes to mCurrentList reach the screen only through updateList.
		mList = new ArrayList<Map<String, Object>>(mBLManager.mCurrentList);	
		
		// The constructor calls updateItems, which reorders mList itself to put the local phone
		// first.
		adapter = new BLCurrentAdapter(mList);
		this.setListAdapter(adapter);
		
		registerReceiver();
	}
	
	/**
	 * Caches the host activity on first use for building LoaclMacManager.
	 */
	private FragmentActivity getFragmentActivity() {
		if(fragActivity == null){
			fragActivity = getActivity() ;
		}
		return fragActivity ;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Removes row dividers; a cache color hint of 0 makes the scrolling background
		// transparent.
		getListView().setDivider(null);
		getListView().setCacheColorHint(0);
	}
	
	@Override
	public void onDestroy() {
		// The receiver was registered on the activity, so it must be unregistered from the same
		// activity.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_Get_Blacklist_Success);
		// 加入黑名单的结果（在线设备和历史连接两页都会加入）
		filter.addAction(GlobalVar.Action_Add_Blacklist_Success);
		filter.addAction(GlobalVar.Action_Add_Blacklist_Fail);
		// Uses the receiver field, which is initialized at construction and therefore exists
		// before onCreate calls this.
		getActivity().registerReceiver(receiver, filter);
	}
	
	/**
	 * 接收黑名单、在线设备信息更新完成广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only three actions are registered, so the else branch covers the add-success and
			// add-fail results.
			if (action.equals(GlobalVar.Action_Get_Blacklist_Success)) {
				updateList();
				adapter.updateItems(mList);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(context, action.equals(GlobalVar.Action_Add_Blacklist_Success)
						? R.string.add_success : R.string.add_fail, Toast.LENGTH_SHORT).show();
				// 重新查询设备，三个列表都按设备的结果刷新
				mBLManager.getBlackList();
			}
		}
	};
	
	/**
	 * Clears and refills in place instead of reassigning, keeping the object the adapter holds.
	 */
	private void updateList(){
		mList.clear();
		mList.addAll(mBLManager.mCurrentList);
	}
	
	private class BLCurrentAdapter extends BaseAdapter {
		private List<Map<String,Object>> items;

		/**
		 * Finds the first entry whose mac matches the local MAC regardless of case, removes it and
		 * reinserts it at index 0. The break is required because the loop would otherwise continue
		 * iterating a list it just modified, which makes the for-each iterator throw
		 * ConcurrentModificationException.
		 */
		public void updateItems(List<Map<String,Object>> list){
			this.items = list ;

			// 本机排在列表首位
			String phoneMac = new LoaclMacManager(getFragmentActivity()).getLocalMac() ;
			for (Map<String,Object> map : items) {
				String mac = (String) map.get("mac") ;
				if(mac.equalsIgnoreCase(phoneMac)){
					Map<String,Object> localInfo = map;
					items.remove(map) ;
					items.add(0,localInfo) ;
					break ;
				}
			}

		}
		public BLCurrentAdapter(List<Map<String,Object>> list) {
			updateItems(list);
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
		
		/**
		 * Two layouts: the local phone row (type 0) and guest rows (type 1).
		 */
		@Override
		public int getViewTypeCount() {
			return 2 ;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Rows are not clickable as list items; clicks reach the button and layout listeners
			// set in getView.
			return false ;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Type 0 only when row 0 is the local phone; if the phone is not connected, every row
			// is type 1.
			if(position ==0){
				String mac = (String) items.get(0).get("mac") ;
				String phoneMac = new LoaclMacManager(getFragmentActivity()).getLocalMac() ;
				if(null != mac && mac.equalsIgnoreCase(phoneMac)){
					return 0 ;
				}
			}

			return 1 ;
		}
		
		 @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View view = null ;
	            Map<String,Object> listitem = items.get(position);
	            String macStr = (String) listitem.get("mac") ;
	            String name = mBLManager.getDeviceName(listitem) ;
	            String imgname = "logo";
	            // The logo is looked up from the first eight characters of the MAC, for example
	            // "aa:bb:cc" from "aa:bb:cc:dd:ee:ff"; shorter strings keep the "logo" drawable
	            // name.
	            if(macStr.length()>10){
	            	imgname = mBLManager.getLogoName(macStr.substring(0,8));
	            }
	            // getIdentifier returns 0 when no drawable has that name.
	            int uid = getResources().getIdentifier(imgname, "drawable", getActivity().getPackageName());

				if(getItemViewType(position) ==0 ){
					   // The local row is inflated fresh on every call and ignores convertView.
					   view = getActivity().getLayoutInflater().inflate(R.layout.blacklist_item_me, null) ;
					   ImageView logo = (ImageView) view.findViewById(R.id.blacklist_logo);
	                   logo.setImageResource(uid);
				}else{
					
					if (convertView == null) {
						convertView = getActivity().getLayoutInflater().inflate(R.layout.blacklist_item_guest, null);
	                }
	                ImageView logo = (ImageView) convertView.findViewById(R.id.blacklist_logo);
	                logo.setImageResource(uid);
	                TextView nameText= (TextView) convertView.findViewById(R.id.blacklist_name);
	                nameText.setText(name);
	                ImageButton addBtn = (ImageButton) convertView.findViewById(R.id.add_blacklist_button);
	                // Listeners are recreated on each bind, so a recycled row acts on the item now
	                // shown rather than on an earlier one.
	                addBtn.setOnClickListener(new addOnClickListener(listitem));
	                
	                RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.blacklist_layout1);
	                layout.setOnClickListener(new renameOnClickListener(listitem));
	                
	                view = convertView ;
				}
				
	            return view;
	        }		
	}
	
	/**
	 * 黑名单点击中 ImageButton 的监听器
	 */
	private class addOnClickListener implements View.OnClickListener {

		Map<String, Object> item;
        public addOnClickListener(Map<String, Object> item) {
            this.item = item;
        }
		@Override
		public void onClick(View v) {
			Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(getActivity());
			builder.setTitle(R.string.title_alert);
			builder.setMessage(R.string.blacklist_confirm);
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {		
					//添加到黑名单中 去
					BlackListManager.get(getActivity()).addBlackList((String) item.get("mac"));
					
					// 发送广播
					getActivity().sendBroadcast(new Intent(GlobalVar.Action_Add_Blacklist));
					
					// Moves the entry between the manager's lists locally so the row disappears at
					// once, before the query result arrives.
					mBLManager.mCurrentList.remove(item);
					mBLManager.mBlackList.add(item);
					// updateItems moves the local phone back to the first row after updateList.
					updateList();
					adapter.updateItems(mList);
					adapter.notifyDataSetChanged();
					
					dialog.dismiss();
				}
			});
			builder.setCancelable(false);
			builder.create().show();
		}
	}
	
	/**
	 * 在线设备点击中 RelativeLayout 的监听器
	 */
	private class renameOnClickListener implements View.OnClickListener {
	    Map<String, Object> item;
	    /**
	     * Reassigned on each click, so the OK handler reads the field of the dialog just opened.
	     */
	    EditText editText;
	    public renameOnClickListener(Map<String, Object> item) {
	        this.item = item;
	    }
	    @Override
	    public void onClick(View v) {
	    	    //　设备重命名
	    		Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(getActivity());
	    		builder.setTitle(R.string.blacklist_rename_title);
	    		// 设置编辑框
	    		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit,null) ;
	    		editText = (EditText) view.findViewById(R.id.dialog_edit) ;
	    		String name = mBLManager.getDeviceName(item) ;
	    		editText.setText(name);
	    		editText.setHint(R.string.blacklist_rename_edit_hint);
	    		// Puts the cursor at the end of the name but no further than position 24.
	    		editText.setSelection(name.length() >24?24 : name.length() );
	    		builder.setContentView(view) ;
	    				
	    		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    		    @Override
	    		    public void onClick(DialogInterface dialog, int which) {
	    		        dialog.dismiss();
	    		    }
	    		});
	    		
	    		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				// 修改设备名称
	    				String name = editText.getText().toString() ;
	    				mBLManager.setDeviceName((String) item.get("mac"), name) ;
	    				// Redraws the rows so that getDeviceName is called again for each one.
	    				adapter.notifyDataSetChanged() ;
	    				dialog.dismiss() ;
					}
				});
	    		builder.setCancelable(false);
	    		builder.create().show();
	    }
	}
}
