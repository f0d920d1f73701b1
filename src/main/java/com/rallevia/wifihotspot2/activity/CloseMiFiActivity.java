/*
 * Lets the user pick one "home" Wi-Fi network from the list returned by
 * WiFiManager.getConfigcationwifi. The choice is stored in WiFiAutoSwitchDb under "home_wifi". On
 * open, the first stored home SSID is matched against that list. A match preselects its row and
 * sets the close-MiFi switch to 1. If nothing matches, the stored entry is deleted. Tapping a row
 * replaces the stored entry. curRadioPosition, shared by the activity, adapter and click listener,
 * decides which row is drawn checked. Every onDestroy broadcasts Action_no_home_wifi.
 */
package com.rallevia.wifihotspot2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.WiFiAutoSwitchDb;
import com.rallevia.wifihotspot2.data.WiFiAutoSwitchItem;
import com.rallevia.wifihotspot2.module.mifimanager.closeMiFiRelative;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.WiFiManager;
import com.rallevia.wifihotspot2.util.mActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class CloseMiFiActivity extends Activity 
{
	private static final String TAG = "closeMiFiActivity";

	private WiFiAutoSwitchDb  wifiautoswitchDb;
	private ListView          wifiListView = null;
	private WiFiManager       wifiHandler  = null;
	private RelativeLayout layout;
	
	private MyAdapter         adapter;

	/**
	 * Marker for "no row selected"; it never matches a real list position.
	 */
	public final static int CHECKBOX_NO_SELECTED = -1;
	/**
	 * Written by the MyAdapter constructor and by row clicks, and read by getView.
	 */
	private int curRadioPosition = CHECKBOX_NO_SELECTED;
	private int defaultCheckBoxIndex = CHECKBOX_NO_SELECTED;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		setContentView(R.layout.close_mifi);

		initview();
		wifiHandler = new WiFiManager(CloseMiFiActivity.this);
		wifiautoswitchDb=WiFiAutoSwitchDb.openWiFiAutoSiwtchDb();
		wifiListView=(ListView)findViewById(R.id.wifi_listView);

		initWiFiList();
		mActivityManager.addActivity(this);

	}
	private void initview() {
		layout=(RelativeLayout)findViewById(R.id.layout1);
		// The guide layout is only visible for models starting with "mi", ignoring case.
		String mobileModel = Build.MODEL.length() < 2 ? Build.MODEL : Build.MODEL.substring(0, 2);
		if (mobileModel != null && mobileModel.equalsIgnoreCase("mi")){
		layout.setVisibility(View.VISIBLE);
		}else{
			layout.setVisibility(View.INVISIBLE);	
		}
	}


	private void initWiFiList() 
	{
		if(wifiHandler==null)
		{
			wifiHandler=new WiFiManager(this);
		}

		// A scan is only requested while Wi-Fi is on. startScan is asynchronous, so the lists read
		// just below may still hold earlier results.
		if (wifiHandler.getWifiStatus()) 
		{
			wifiHandler.startScan();
		}
		String mifiSsid = SharedPreferencesTool.readStrConfig("mifissid", this);
		List<HashMap<String, Object>> ableConWifiMap = wifiHandler.getConfigcationwifi(wifiHandler.getWifiConfigList(), wifiHandler.getWifiList(),mifiSsid);
		List<WiFiAutoSwitchItem> home_wifi_Db = wifiautoswitchDb.getData("home_wifi");

		if ( home_wifi_Db!=null && home_wifi_Db.size()!=0 ) 
		{
			// Logging only; the stored rows do not affect anything else here.
			for (int i=0; i<home_wifi_Db.size(); i++) {
				Log.e(TAG, "homeWiFiDb[" + i + "]=" + home_wifi_Db.get(i).ssid);
			}
		}

							
		List<dataItem> dataList = new ArrayList<dataItem>();

		if( ableConWifiMap==null || ableConWifiMap.size()==0 )
		{
			Log.e(TAG, "ableConWifiMap is NULL");
		}
		else
		{
			try{	
				// Builds one row per network and flags any whose SSID equals the first stored home
				// SSID. With duplicate SSIDs, e.g. matches at 1 and 3, defaultCheckBoxIndex ends
				// at 3.
				if ((home_wifi_Db != null) && (home_wifi_Db.size()!=0)) 
				{
					for (int i=0; i<ableConWifiMap.size(); i++ ) 
					{
						dataItem dataItemTemp = new dataItem();
						dataItemTemp.ssid = ableConWifiMap.get(i).get("ssid").toString();
						if (ableConWifiMap.get(i).get("ssid").equals(home_wifi_Db.get(0).ssid)) 
						{
							dataItemTemp.isHome = true;
							defaultCheckBoxIndex = i;
						}
						else
						{
							dataItemTemp.isHome = false;	
						}
						dataList.add(dataItemTemp);
					}
					 // isexitFlag ends true exactly when at least one row matched in the loop
					 // above.
					 boolean isexitFlag = false;
					 for (int j = 0; j < ableConWifiMap.size();j++) 
					 {
						if( ableConWifiMap.get(j).get("ssid").equals(home_wifi_Db.get(0).ssid))
						{
							isexitFlag = true;
							break;
						}
					 }
					if (isexitFlag) {
						// Home network found, so the close-MiFi switch is saved as on (1).
						closeMiFiRelative.saveCloseMiFiSwitchOnOff(1, CloseMiFiActivity.this);
					}else {
						// Stored home network is not in the list: forget it and preselect nothing.
						// Every row's isHome is already false in this case.
						wifiautoswitchDb.delAllData ("home_wifi");
						defaultCheckBoxIndex = CHECKBOX_NO_SELECTED;
					}
				}
                else
                {
					for(int k=0; k<ableConWifiMap.size(); k++ ) 
					{
						dataItem dataItemTemp = new dataItem();
						dataItemTemp.ssid = ableConWifiMap.get(k).get("ssid").toString();
						dataItemTemp.isHome = false;	
						dataList.add(dataItemTemp);
					}
                }

				// The adapter constructor copies defaultCheckBoxIndex into curRadioPosition.
				adapter = new MyAdapter(this,dataList,defaultCheckBoxIndex);
				wifiListView.setAdapter(adapter);
				wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public synchronized void onItemClick(AdapterView<?> parent, View view,
							int position, long id) 
					{
						// Replacing all home_wifi rows keeps at most one home network.
						curRadioPosition = position;
						// Delete before add, so a click ends with one home_wifi row holding the
						// tapped SSID.
						wifiautoswitchDb.delAllData("home_wifi");
						wifiautoswitchDb.addData("home_wifi", new WiFiAutoSwitchItem(((dataItem) adapter.getItem(position)).ssid));
						// Redraws the rows so only curRadioPosition is shown checked.
						adapter.notifyDataSetChanged();
					}
				});
			}
			catch (Exception e) 
			{
				// setAdapter comes after the building steps, so an exception there leaves the list
				// view with no adapter.
				e.printStackTrace();
				Log.e(TAG,"Compare with DB ERROR");
			}	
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivityManager.removeActivity(this);
		Intent mIntent = new Intent();
		mIntent.setAction(GlobalVar.Action_no_home_wifi);
		// Sent on every destroy, whether or not a home network was chosen.
		sendBroadcast(mIntent);
	}
	
	public void onClicked(View v){
		switch(v.getId()){
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.guide_btn:
			Hojy_Intent.startIntent(this, MiFiCloseGuideActivity.class);
			break;
		default:
			break;
		}
	}
	
	public class MyAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;
		private List<dataItem> list;
		private Context mContext;
		public MyAdapter(Context context,List<dataItem> mList,int defaultCheckBoxIndex)
		{
			super();
			this.mContext = context;
			this.list = mList;
			// Sets the activity's field, not a copy inside the adapter.
			curRadioPosition = defaultCheckBoxIndex;
			this.inflater = LayoutInflater.from(context);

		}

		
		@Override
		public int getCount() {
			return list.size();
		}

		
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		
		@Override
		public long getItemId(int position) {
			return position;
		}

	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			  Holder mHolder = null;
			  // Holder pattern: the row's child views are looked up once and kept in the view's
			  // tag.
			  if (convertView == null) 
			  {
				  convertView = inflater.inflate(R.layout.close_mifi_item, null);
				  mHolder = new Holder(convertView);
				  convertView.setTag(mHolder);
			} else 
			{
				mHolder = (Holder) convertView.getTag();
			}
			
			try {
				mHolder.ssidText.setText(list.get(position).ssid);
				// The checkbox state set from isHome is overwritten just below; the final checked
				// state comes only from curRadioPosition.
				mHolder.checkBox.setChecked(list.get(position).isHome);
				
				if(curRadioPosition==position)
				{
				    mHolder.checkBox.setChecked(true);	
				}
				else {
					mHolder.checkBox.setChecked(false);	
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "getView ERROR!");
			}
			return convertView;
		}
		
		protected class Holder {
			
			TextView ssidText;
	        CheckBox checkBox;
	        public Holder(View view)
	        {
	        	ssidText = (TextView) view.findViewById(R.id.ssid_text);
	        	checkBox = (CheckBox) view.findViewById(R.id.wifi_checkbox);
	        }
	}

	}
	/**
	 * One list row: the network's SSID and whether it matched the stored home network when the
	 * list was built.
	 */
	private class dataItem
	{
		public String ssid;
		public boolean isHome;
	}
}
