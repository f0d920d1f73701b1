/*
 * Lists Wi-Fi networks from WiFiManager and lets the user tick which ones belong in the
 * auto_switch table of WiFiAutoSwitchDb. setListAdapter builds displayWifiList once in onCreate.
 * It marks each entry whose ssid is already stored, and the adapter, the item click listener and
 * selectAll all read and change that same list. selectNum counts ticked entries and must stay in
 * step with the autoSwitch flags, since the select button's text and its toggle choice both
 * compare it with the list size. Each tick or untick is written to the table at once.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.WiFiAutoSwitchDb;
import com.rallevia.wifihotspot2.data.WiFiAutoSwitchItem;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.WiFiManager;
import com.rallevia.wifihotspot2.util.mActivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class WiFiSmartSwitchActivity2 extends Activity {
	private static final String TAG = "WiFiSmartSwitchActivity2";
	private WiFiManager wifiHandler = null;// 手机wifi状态管理器
	private ListView wifiListView = null;
	private Button selectBtn = null;
	private wifiListAdapter wifiListAdapter = null;
	private WiFiAutoSwitchDb wifiAutoSwitchDb = null;
	/**
	 * Count of entries in displayWifiList whose autoSwitch is true; reset in setListAdapter, then
	 * kept in step by the click listener and selectAll.
	 */
	int selectNum;
	private List<WifiItemInfo> displayWifiList = null;
	private Toast toast = null;
	/**
	 * One list row: autoSwitch mirrors whether the ssid is stored in the auto_switch table.
	 */
	private class WifiItemInfo {
		public String ssid;
		public String encryption;
		public boolean autoSwitch;
		public int rssi;
		public String bssid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_auto_switch2);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		wifiHandler = new WiFiManager(this);
		wifiAutoSwitchDb = WiFiAutoSwitchDb.openWiFiAutoSiwtchDb();
		wifiListView = (ListView) this.findViewById(R.id.wifi_listView);
		selectBtn = (Button) this.findViewById(R.id.select_btn);
		mActivityManager.addActivity(this);
		setListAdapter();
	}

	private void setListAdapter() {
		// With WiFi off, displayWifiList stays null and no adapter is set, so selectAll and
		// getCount treat the list as empty.
		if (wifiHandler.getWifiStatus()) {
			wifiHandler.startScan();
			String mifiSsid = SharedPreferencesTool.readStrConfig("mifissid",
					this);
			// The saved mifissid value is passed along with the configured and scanned lists to
			// build the maps shown here.
			List<HashMap<String, Object>> ableConWifiMap = wifiHandler
					.getConfigcationwifi(wifiHandler.getWifiConfigList(),
							wifiHandler.getWifiList(), mifiSsid);
			List<WiFiAutoSwitchItem> autoConWifiDb = wifiAutoSwitchDb
					.getData("auto_switch");
			displayWifiList = new ArrayList<WifiItemInfo>();
			Log.e("alen","autoConWifiDb size = "+autoConWifiDb.size());
			for(int i =0 ;i < ableConWifiMap.size();i++){
				
				Log.e("alen","ableConWifiMap["+i+"]="+ableConWifiMap.get(i).get("ssid"));
			}
			for(int i =0 ; i < autoConWifiDb.size();i++ ){
				Log.e("alen","autoConWifiDb["+i+"]="+ autoConWifiDb.get(i).ssid);
			}
			// The flag is cleared only after a match, so it is false again at the start of each
			// outer pass.
			boolean existFlag = false;
			try {
				selectNum = 0;
				for (int i = 0; i < ableConWifiMap.size(); i++) {
					WifiItemInfo data = new WifiItemInfo();
					data.ssid = ableConWifiMap.get(i).get("ssid").toString();
					data.encryption =ableConWifiMap.get(i).get("encryption").toString();
					// A singnal value that is not an integer throws here; the catch below only
					// logs it, so the list stays part-built and no adapter or click listener is
					// set.
					data.rssi = Integer.parseInt(ableConWifiMap.get(i).get("singnal").toString());
					if(ableConWifiMap.get(i).get("bssid")!=null){
						data.bssid = ableConWifiMap.get(i).get("bssid").toString();
					}else{
						data.bssid = "";
					}
					// Matching is by ssid only, so two rows sharing a stored ssid are both ticked
					// and both counted.
					for (int j = 0; j < autoConWifiDb.size(); j++) {
						if (autoConWifiDb.get(j).ssid.equals(ableConWifiMap.get(i).get("ssid"))) {
							existFlag = true;
							break;
						}
					}
					if (existFlag) {
						data.autoSwitch = true;
						selectNum++;	
						existFlag = false;
					} else {
						data.autoSwitch = false;
					}
					displayWifiList.add(data);
				}
				
				// With nothing stored yet, ticked rows cannot exist, so the list is ordered by
				// signal strength instead.
				if(autoConWifiDb.size()!=0){
					
					// Collections.sort is stable, so ticked networks move to the top while each
					// group keeps the order the maps came in.
					Collections.sort(displayWifiList,new myComparator());
				}else{
					Collections.sort(displayWifiList, comparator);

				}
				
				// The map count equals the list size here; an empty list gives 0 == 0, so the
				// button reads unselect all.
				if (selectNum == ableConWifiMap.size()) {
					selectBtn.setText(R.string.unselect_all);
				} else {
					selectBtn.setText(R.string.select_all);
				}
				wifiListAdapter = new wifiListAdapter(this);
				wifiListView.setAdapter(wifiListAdapter);
				wifiListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public synchronized void onItemClick(
									AdapterView<?> parent, View view, int position,
									long id) {
								// The holder was stored in the row's tag by getView, so its
								// checkbox shows the row's current state.
								WifiListView viewHolder = (WifiListView) view
										.getTag();
								// The checkbox state picks the direction: a ticked row is removed
								// from the table by ssid, an unticked one is added with its ssid,
								// encryption and bssid.
								if (viewHolder.checkBox.isChecked()) {
									selectNum--;
									displayWifiList.get(position).autoSwitch = false;
									viewHolder.checkBox.setChecked(false);
									selectBtn.setText(R.string.select_all);
									wifiAutoSwitchDb.delDataBySsid(
											"auto_switch",
											displayWifiList.get(position).ssid);
									Toast.makeText(
											WiFiSmartSwitchActivity2.this,
											"去除"
													+ displayWifiList.get(position).ssid
													+ "后，将取消你从MiFi网络自动切换到该网络的功能",
											Toast.LENGTH_LONG).show();
								} else {
									selectNum++;
									displayWifiList.get(position).autoSwitch = true;
									// The button switches to unselect all only when this tick
									// makes every row ticked.
									if (selectNum == displayWifiList.size()) {
										selectBtn
												.setText(R.string.unselect_all);
									}
									wifiAutoSwitchDb.addData("auto_switch",
											new WiFiAutoSwitchItem(
													displayWifiList.get(position).ssid,
													displayWifiList.get(position).encryption,
													displayWifiList.get(position).bssid));
									viewHolder.checkBox.setChecked(true);
								}
								
							}
						});
			} catch (Exception e) {
				Log.v(TAG,"setListAdapter  error");
			}
		} else {
			toastDisplay(R.string.no_start_wifi);
		}
	}
	/**
	 * One Toast is reused, so a new message replaces the shown one instead of queuing behind it.
	 */
	private void toastDisplay(int id){
		if(null==toast){
			toast = Toast.makeText(this, this.getResources().getString(id),Toast.LENGTH_SHORT);
		}else{
			toast.setText(this.getResources().getString(id));
		}
		toast.show();
	}
	private class WifiListView {
		TextView ssidText;
		CheckBox checkBox;

		public WifiListView(View view) {
			ssidText = (TextView) view.findViewById(R.id.ssid_text);
			checkBox = (CheckBox) view.findViewById(R.id.wifi_checkbox);
		}
	}

	private class wifiListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public wifiListAdapter(Context mContext) {
			inflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			int count = 0;
			if (displayWifiList != null) {
				count = displayWifiList.size();
			}
			return count;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			WifiListView viewHolder = null;
			if (convertView == null) {
				// A row is inflated only when none is given to recycle; its holder goes into the
				// tag so later calls and the click listener skip the view lookups.
				convertView = inflater.inflate(R.layout.wifi_list_item2, null);
				viewHolder = new WifiListView(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (WifiListView) convertView.getTag();
			}
			try {
				viewHolder.ssidText
						.setText(displayWifiList.get(position).ssid);
				viewHolder.checkBox
						.setChecked(displayWifiList.get(position).autoSwitch);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "getView error"+ e.toString());
			}

			return convertView;
		}
	}

	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.select_btn:
			// Selects all unless every listed network is already ticked.
			if (displayWifiList != null && selectNum != displayWifiList.size()) {
				selectAll(true);
				selectBtn.setText(R.string.unselect_all);
			} else {
				selectAll(false);
				selectBtn.setText(R.string.select_all);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Writes only rows whose state actually changes, then sets every flag and selectNum to match
	 * and redraws the list.
	 */
	private synchronized void selectAll(boolean select) {
		if (displayWifiList != null) {
			for (int i = 0; i < displayWifiList.size(); i++) {
				if (select) {
					// Rows already ticked are skipped so the table gets no second entry for them.
					if (!displayWifiList.get(i).autoSwitch) {
						wifiAutoSwitchDb.addData("auto_switch",
								new WiFiAutoSwitchItem(displayWifiList.get(i).ssid,
										displayWifiList.get(i).encryption,displayWifiList.get(i).bssid));
					}
				} else {
					// Only ticked rows are deleted, matching the stored rows by ssid.
					if (displayWifiList.get(i).autoSwitch) {
						wifiAutoSwitchDb.delDataBySsid("auto_switch",
								displayWifiList.get(i).ssid);
					}
				}
				displayWifiList.get(i).autoSwitch = select;
			}
			if (select) {
				selectNum = displayWifiList.size();
			} else {
				selectNum = 0;
			}
			if (null != wifiListAdapter) {
				wifiListAdapter.notifyDataSetChanged();
			}
		}
	}
	 public class myComparator implements Comparator<WifiItemInfo>  
	    {  
	        /**
	         * Ticked rows sort before unticked ones and rows with equal flags compare as equal;
	         * for example, true against false gives -1.
	         */
	        public int compare(WifiItemInfo lhs, WifiItemInfo rhs)  
	        {  
	            int ret = 0;  
	            if (lhs.autoSwitch == rhs.autoSwitch)  
	            {  
	                ret = 0;  
	            }  
	            else if ((lhs.autoSwitch == true) && (rhs.autoSwitch==false))  
	            {  
	                ret = -1;  
	            }  
	            else  
	            {  
	                ret = 1;  
	            }  
	            return ret;  
	        }  
	    }  
	 /**
	  * Orders by rssi descending, so a network at -45 comes before one at -70.
	  */
	 private Comparator<WifiItemInfo> comparator = new Comparator<WifiItemInfo>(){
			@Override
			public int compare(WifiItemInfo ap1, WifiItemInfo ap2) {
				int flag = 0;
				if (ap1.rssi > ap2.rssi) {
					flag = -1;
				} else if (ap1.rssi < ap2.rssi) {
					flag = 1;
				} else {
					flag = 0;
				}
				return flag;
			}			
		};

	@Override
	protected void onDestroy() {
		// Unregisters this activity from mActivityManager, undoing the addActivity call in
		// onCreate.
		mActivityManager.removeActivity(this);
		super.onDestroy();
	}

}
