/*
 * Screen for choosing which saved Wi-Fi networks join the automatic-switch list, shown only while
 * a persisted on/off flag read through WiFiAutoSwitchRelative is non-zero. When the flag is on,
 * setListAdapter pulls the saved configurations and the scan results from WiFiManager and splits
 * the combined entries into two lists: networks whose SSID has an "auto_switch" record in
 * WiFiAutoSwitchDb, and all the rest. Each list has its own adapter with a plain mode and a
 * checkbox mode. The two action buttons enter checkbox mode on the first press and write the
 * selection to the database on the second, then rebuild both lists. The back key leaves checkbox
 * mode before it leaves the screen.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.WiFiAutoSwitchDb;
import com.rallevia.wifihotspot2.data.WiFiAutoSwitchItem;
import com.rallevia.wifihotspot2.module.mifimanager.WiFiAutoSwitchRelative;
import com.rallevia.wifihotspot2.util.WiFiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class WiFiSmartSwitchActivity extends Activity{

private final static String TAG = "WiFiSmartSwitchActivity";

/**
 * The off layout and the on layout are always shown one at a time, chosen by the persisted flag.
 */
private LinearLayout switchOffLayout = null,switchOnLayout = null;
private Button switchBtn = null;
private ListView autoSwitchListView = null,ableConnectListView = null;
private Button autoConBtn = null, ableConBtn = null;

/**
 * Each setListAdapter call replaces both adapters, so code must read these fields after that call
 * and not keep an older reference.
 */
private wifiListAdapter autoSwitchAdapter = null, ableConnectAdapter = null;

/**
 * Indexed by signal level minus one; the open set is used when encryption is "none" and the
 * encrypted set otherwise.
 */
private int signalOpenIcon[] = {
	R.drawable.wifi_signal_open_0,
	R.drawable.wifi_signal_open_1,
	R.drawable.wifi_signal_open_2,
	R.drawable.wifi_signal_open_3
};
private int signalEncryptIcon[] = {
	R.drawable.wifi_singal_encrypt_0,
	R.drawable.wifi_singal_encrypt_1,
	R.drawable.wifi_singal_encrypt_2,
	R.drawable.wifi_singal_encrypt_3
};

/**
 * Holds the "auto_switch" records that fill the upper list and the "never_remind" records that
 * adding a network removes.
 */
private WiFiAutoSwitchDb wifiAutoSwitchDb;

@Override
protected void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	setContentView(R.layout.wifi_auto_switch);
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
	// Must run before displayCurPage, which needs the views, wifiHandler and the database that
	// getViewId sets up.
	getViewId();
	
	displayCurPage();
}

private void getViewId(){
	switchOffLayout = (LinearLayout)findViewById(R.id.auto_switch_off);
	switchOnLayout = (LinearLayout)findViewById(R.id.auto_switch_on);

	switchBtn = (Button)findViewById(R.id.switch_button);

	autoSwitchListView = (ListView)findViewById(R.id.auto_connect_listView);
	ableConnectListView =  (ListView)findViewById(R.id.able_connect_listView);
	autoSwitchListView.setOnItemClickListener(autoSwitchItemListener);
	ableConnectListView.setOnItemClickListener(ableConnectItemListener);
	autoConBtn = (Button)findViewById(R.id.auto_connect_btn);
	ableConBtn = (Button)findViewById(R.id.able_connect_btn);

	// Created here so setListAdapter can use it on the first call from displayCurPage.
	wifiHandler = new WiFiManager(this);

	wifiAutoSwitchDb = WiFiAutoSwitchDb.openWiFiAutoSiwtchDb();
}

private void displayCurPage(){
	// Only 0 means off; any other value shows the list layout and loads the lists.
	int switchFlag =  WiFiAutoSwitchRelative.getAutoSwitchOnOff(this);
	if(switchFlag == 0){
		switchOffLayout.setVisibility(View.VISIBLE);
		switchOnLayout.setVisibility(View.GONE);
		switchBtn.setText(R.string.switch_on);
	}else{
		switchOffLayout.setVisibility(View.GONE);
		switchOnLayout.setVisibility(View.VISIBLE);
		switchBtn.setText(R.string.switch_off);
		
		setListAdapter();
	}
}

private void setListAdapter(){
	// With Wi-Fi off, both lists are set empty and a toast is shown, so the adapters are never
	// null once the on layout is visible.
	if(wifiHandler.getWifiStatus() == true){
		
		wifiHandler.startScan();
		// Each map carries "ssid", "encryption", "singnal" (parsed as the RSSI int) and "bssid";
		// the rest of this method reads only those keys.
		List<HashMap<String, Object>> ableConWifiMap = wifiHandler.checkConfigcationwifi(wifiHandler.getWifiConfigList(), wifiHandler.getWifiList());
		List<WiFiAutoSwitchItem> autoConWifiDb = wifiAutoSwitchDb.getData("auto_switch");
		List<wifiItemInfo> autoConWifi = new ArrayList<wifiItemInfo>();
		List<wifiItemInfo> ableConWifi = new ArrayList<wifiItemInfo>();
		
		try{
			// Reset after each outer pass, so a network goes to the lower list only when no
			// "auto_switch" record has the same SSID.
			boolean findFlag = false;
			for(int i = 0; i < ableConWifiMap.size(); i++){
				wifiItemInfo data = new wifiItemInfo();
				data.ssid = ableConWifiMap.get(i).get("ssid").toString();
				data.encryption = ableConWifiMap.get(i).get("encryption").toString();
				data.rssi = Integer.parseInt(ableConWifiMap.get(i).get("singnal").toString());
				data.bssid = ableConWifiMap.get(i).get("bssid").toString();

				// The lookup compares the stored SSID with the map value by equals, so matching is
				// exact and case-sensitive.
				for(int j = 0; j < autoConWifiDb.size(); j++){
					if(autoConWifiDb.get(j).ssid.equals(ableConWifiMap.get(i).get("ssid"))){
						findFlag = true;
						break;
					}
				}
				if(findFlag){
					findFlag = false;
				}else{
					ableConWifi.add(data);
				}
			}

			// The lower list is sorted on its own; the upper list keeps database order until its
			// sort further down.
			Collections.sort(ableConWifi,comparator);

			findFlag = false;
			
			// Walks the database records and takes the first scanned entry with a matching SSID. A
			// record whose SSID is seen twice therefore appears once in the upper list, while the
			// first loop keeps every copy out of the lower list.
			for(int i = 0; i < autoConWifiDb.size(); i++){
				for(int j = 0; j < ableConWifiMap.size(); j++){
					if(autoConWifiDb.get(i).ssid.equals(ableConWifiMap.get(j).get("ssid"))){
						wifiItemInfo data = new wifiItemInfo();
						data.ssid = ableConWifiMap.get(j).get("ssid").toString();
						data.encryption = ableConWifiMap.get(j).get("encryption").toString();
						data.rssi = Integer.parseInt(ableConWifiMap.get(j).get("singnal").toString());
						data.bssid = ableConWifiMap.get(j).get("bssid").toString();
					
						autoConWifi.add(data);
						findFlag = true;
						break;
					}
				}
				// saved networks that are not currently available are dropped from the list; their
				// "auto_switch" entries stay, so they come back once in range
				if(findFlag){
					findFlag = false;
				}
			}
			
			Collections.sort(autoConWifi,comparator);
		}catch(Exception e){
			// Any exception, such as a missing key or an RSSI that does not parse, stops both
			// loops here; the entries added so far are still handed to the adapters below.
			Log.v(TAG,"setListAdapter  error");
		}

		// Both adapters start in plain mode, with every checkbox entry false.
		autoSwitchAdapter = new wifiListAdapter(this,autoConWifi,false);
		autoSwitchListView.setAdapter(autoSwitchAdapter);

		ableConnectAdapter = new wifiListAdapter(this,ableConWifi,false);
		ableConnectListView.setAdapter(ableConnectAdapter);

		autoConBtn.setText(R.string.edit);
		ableConBtn.setText(R.string.add_to_auto_connect);
			
	}else{
		List<wifiItemInfo> autoConWifi = new ArrayList<wifiItemInfo>();
		List<wifiItemInfo> ableConWifi = new ArrayList<wifiItemInfo>();

		autoSwitchAdapter = new wifiListAdapter(this,autoConWifi,false);
		autoSwitchListView.setAdapter(autoSwitchAdapter);

		ableConnectAdapter = new wifiListAdapter(this,ableConWifi,false);
		ableConnectListView.setAdapter(ableConnectAdapter);

		autoConBtn.setText(R.string.edit);
		ableConBtn.setText(R.string.add_to_auto_connect);

		Toast.makeText(this,getResources().getString(R.string.no_start_wifi), Toast.LENGTH_SHORT).show();
	}
}

public void onClicked(View v) {
	switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		case R.id.auto_connect_btn:
			// With an empty list the button does nothing and stays in its current mode.
			if(autoSwitchAdapter.getItemList().size()!= 0){
				// Second press: delete the checked rows. First press (else branch): clear old
				// selections and switch the rows to checkbox mode.
				if(autoSwitchAdapter.getHasCheckbox() == true){
				
				
					try{
						int i, delCounter = 0;
						Map<Integer, Boolean> selectBox = autoSwitchAdapter.getCheckboxSelected();
						List<wifiItemInfo> itemList = autoSwitchAdapter.getItemList();
						
						// Map keys run from 0 to size minus 1, the same positions as itemList, so
						// index i names the same row in both.
						for(i = 0; i < selectBox.size(); i++){
							if(selectBox.get(i) == true){
								wifiAutoSwitchDb.delDataBySsid("auto_switch", itemList.get(i).ssid);
								delCounter++;
							}
						}

						if(delCounter != 0){
							// This builds new adapters, so the lines after the try act on the new
							// upper adapter, which is already in plain mode.
							setListAdapter();
						}
						
					}catch(Exception e){
						Log.v(TAG,"auto_connect_btn  error");
					}

					// Runs even when nothing was checked, so a second press with no selection just
					// leaves checkbox mode.
					autoSwitchAdapter.setHasCheckbox(false);
					autoSwitchAdapter.notifyDataSetChanged();

					autoConBtn.setText(R.string.edit);
				}else{
					autoSwitchAdapter.cleanAllCheckboxSelected();
					autoSwitchAdapter.setHasCheckbox(true);
					autoSwitchAdapter.notifyDataSetChanged();

					autoConBtn.setText(R.string.delete);
				}
			}
			break;
		
		case R.id.able_connect_btn:
			if(ableConnectAdapter.getItemList().size()!= 0){
				if(ableConnectAdapter.getHasCheckbox() == true){
					
					
					try{
						int i, addCounter = 0;
						Map<Integer, Boolean> selectBox = ableConnectAdapter.getCheckboxSelected();
						List<wifiItemInfo> itemList = ableConnectAdapter.getItemList();
						
						// Each checked network gets an "auto_switch" record built from its SSID,
						// encryption and BSSID.
						for(i = 0; i < selectBox.size(); i++){
							if(selectBox.get(i) == true){
								wifiAutoSwitchDb.addData("auto_switch", 
											new WiFiAutoSwitchItem(itemList.get(i).ssid,itemList.get(i).encryption,itemList.get(i).bssid));
								// The SSID's "never_remind" record is removed as well, so the two
								// named lists do not both hold it.
								wifiAutoSwitchDb.delDataBySsid("never_remind", itemList.get(i).ssid);
								addCounter++;
							}
						}

						if(addCounter != 0){
							// A refresh moves the added networks from the lower list into the
							// upper one.
							setListAdapter();
						}
						
					}catch(Exception e){
						Log.v(TAG,"able_connect_btn  error");
					}

					ableConnectAdapter.setHasCheckbox(false);
					ableConnectAdapter.notifyDataSetChanged();

					ableConBtn.setText(R.string.add_to_auto_connect);
				}else{
					ableConnectAdapter.cleanAllCheckboxSelected();
					ableConnectAdapter.setHasCheckbox(true);
					ableConnectAdapter.notifyDataSetChanged();

					ableConBtn.setText(R.string.add);
				}
			}
			break;
			
		case R.id.switch_button:
			// Turning on saves 1 and loads the lists; turning off saves 0 and only hides the on
			// layout, leaving the adapters as they were.
			if(WiFiAutoSwitchRelative.getAutoSwitchOnOff(this) == 0){
				switchOffLayout.setVisibility(View.GONE);
				switchOnLayout.setVisibility(View.VISIBLE);
				WiFiAutoSwitchRelative.saveAutoSwitchOnOff(1,this);
				
				switchBtn.setText(R.string.switch_off);
				autoConBtn.setText(R.string.edit);
				ableConBtn.setText(R.string.add_to_auto_connect);
				setListAdapter();
			}else{
				switchOffLayout.setVisibility(View.VISIBLE);
				switchOnLayout.setVisibility(View.GONE);
				WiFiAutoSwitchRelative.saveAutoSwitchOnOff(0,this);

				switchBtn.setText(R.string.switch_on);
			}
			break;
	}
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event)
{
      final int action = event.getAction();

	  if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){

		// Back is handled here only when the flag is exactly 1 and at least one list is in
		// checkbox mode; every other case goes to the default handling.
		if(WiFiAutoSwitchRelative.getAutoSwitchOnOff(this) == 1){
			// Both lists leave checkbox mode on one back press, and the pending selections are not
			// written.
			if((autoSwitchAdapter.getHasCheckbox() == true) || (ableConnectAdapter.getHasCheckbox() == true)){
				if(autoSwitchAdapter.getHasCheckbox() == true){
					autoSwitchAdapter.setHasCheckbox(false);
					autoSwitchAdapter.notifyDataSetChanged();

					autoConBtn.setText(R.string.edit);
				}

				if(ableConnectAdapter.getHasCheckbox() == true){
					ableConnectAdapter.setHasCheckbox(false);
					ableConnectAdapter.notifyDataSetChanged();

					ableConBtn.setText(R.string.add_to_auto_connect);
				}
			}else{
				return super.onKeyDown(keyCode, event);
			}
		}else{ 
			return super.onKeyDown(keyCode, event);
		}
      	
	  }else{ 
		return super.onKeyDown(keyCode, event);
      }
	  // Consumes the back press so the screen stays open after checkbox mode ends.
	  return true;
}

/**
 * Row data comes from getItemList and the selection from getCheckboxSelected, both keyed by list
 * position; hasCheckbox switches getView between the two row layouts.
 */
private class wifiListAdapter extends BaseAdapter{
	private List<wifiItemInfo> dataList = null;
	private boolean hasCheckbox = false;
	private Map<Integer,Boolean> checkboxMap = null;
	private LayoutInflater inflater;

	public wifiListAdapter(Context context,List<wifiItemInfo> list,boolean checkbox){
		inflater = LayoutInflater.from(context);
		dataList = list;
		this.hasCheckbox = checkbox;

		init();
	}

	/**
	 * One false entry per row, keyed by position 0 to size minus 1; the map size therefore matches
	 * the list size for the adapter's whole life.
	 */
	private void init(){
		checkboxMap = new HashMap<Integer,Boolean>();
		for(int i = 0; i < dataList.size(); i++){
			checkboxMap.put(i,false);
		}
	}
	
	@Override
	public int getCount() {
		if(dataList != null)
			return dataList.size();
		else
			return 0;
	}

	/**
	 * Callers reach rows through getItemList, so these position lookups return no item and id 0.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setHasCheckbox(boolean flag){
		hasCheckbox = flag;
	}

	public boolean getHasCheckbox(){
		return hasCheckbox;
	}

	/**
	 * Called on a row click; outside checkbox mode it does nothing. It flips both the shown
	 * CheckBox and the map entry, so a later getView shows the same state.
	 */
	public void setCheckboxState(View v,int position){
		if(hasCheckbox == true){
			WifiListView holder = (WifiListView)v.getTag();

			if(holder.selectedBox.isChecked() == true){
				holder.selectedBox.setChecked(false);
				checkboxMap.put(position,false);
			}else{
				holder.selectedBox.setChecked(true);;
				checkboxMap.put(position,true);
			}
		}
	}

	/**
	 * Resets values only and keeps the keys, so the map still covers every row.
	 */
	public void cleanAllCheckboxSelected(){
		for(int i = 0; i < checkboxMap.size(); i++){
			checkboxMap.put(i,false);
		}
	}

	/**
	 * Returns the adapter's own map, which the button handlers read to find the checked positions.
	 */
	public Map<Integer,Boolean> getCheckboxSelected(){
		return checkboxMap;
	}

	public List<wifiItemInfo> getItemList(){
		return dataList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WifiListView holder;
		
		// Recycled rows keep their WifiListView in the tag, so findViewById runs once per inflated
		// row.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.wifi_list_item, null);

			holder = new WifiListView(convertView);

			convertView.setTag(holder);
		}
		else{
			holder = (WifiListView)convertView.getTag();
		}

		try{
			holder.ssidText.setText(dataList.get(position).ssid);

			// Level 0 shows the out-of-range text and hides the icon; levels 1 to 4 pick icon
			// index 0 to 3.
			int singalLevel = WiFiAutoSwitchRelative.getSingalLevel(dataList.get(position).rssi);
			if(singalLevel == 0){
				holder.infoText.setText(R.string.about_no_range);
			}else{
				if(dataList.get(position).encryption.equals("none")){
					holder.infoText.setText("");
				}else{
					holder.infoText.setText(dataList.get(position).encryption);
				}
			}
			
			if(hasCheckbox == true){
				holder.layout.setVisibility(View.GONE);
				holder.layoutCheckbox.setVisibility(View.VISIBLE);

				if(singalLevel == 0){
					holder.signalImage2.setVisibility(View.INVISIBLE);
				}else{
					if(dataList.get(position).encryption.equals("none")){
						// For example, level 3 on an open network shows signalOpenIcon[2].
						holder.signalImage2.setImageResource(signalOpenIcon[singalLevel - 1]);
					}else{
						holder.signalImage2.setImageResource(signalEncryptIcon[singalLevel - 1]);
					}
					holder.signalImage2.setVisibility(View.VISIBLE);
				}

				// Restores the saved choice, because a recycled row may still show another row's
				// check.
				holder.selectedBox.setChecked(checkboxMap.get(position));
			}else{
				holder.layout.setVisibility(View.VISIBLE);
				holder.layoutCheckbox.setVisibility(View.GONE);

				if(singalLevel == 0){
					holder.signalImage1.setVisibility(View.INVISIBLE);
				}else{
					if(dataList.get(position).encryption.equals("none")){
						holder.signalImage1.setImageResource(signalOpenIcon[singalLevel- 1]);
					}else{
						holder.signalImage1.setImageResource(signalEncryptIcon[singalLevel- 1]);
					}
					holder.signalImage1.setVisibility(View.VISIBLE);
				}
			}
			
		}catch(Exception ex){
			// An exception is logged and the row is returned as far as it was filled.
			ex.printStackTrace();
			Log.e(TAG,"getView error" + ex.toString());
		}
		return convertView;
	}

	
}

/**
 * One row's values, copied from a combined-list map in setListAdapter.
 */
private class wifiItemInfo{
	public String ssid;
	public String encryption;
	public int rssi;
	public String bssid;
}

/**
 * Holds both row layouts; signalImage1 belongs to the plain layout and signalImage2 to the
 * checkbox layout.
 */
private class WifiListView{
	TextView ssidText,infoText;
	RelativeLayout layoutCheckbox,layout;
	ImageView signalImage1,signalImage2;
	CheckBox selectedBox;

	public WifiListView(View v){
		this.ssidText = (TextView)v.findViewById(R.id.ssid_text);
		this.infoText = (TextView)v.findViewById(R.id.info_text);
		this.layout = (RelativeLayout)v.findViewById(R.id.layout_no_checkbox);
		this.layoutCheckbox = (RelativeLayout)v.findViewById(R.id.layout_checkbox);
		this.signalImage1= (ImageView)v.findViewById(R.id.wifi_signal_1);
		this.signalImage2 = (ImageView)v.findViewById(R.id.wifi_signal_2);
		this.selectedBox = (CheckBox)v.findViewById(R.id.wifi_checkbox);
	}
}

/**
 * Item clicks only toggle selection in checkbox mode; in plain mode setCheckboxState ignores them.
 */
AdapterView.OnItemClickListener autoSwitchItemListener = new AdapterView.OnItemClickListener() {
	public void onItemClick(AdapterView<?> list, View v, int position,
			long id) {
		autoSwitchAdapter.setCheckboxState(v,position);
	}          
 };

AdapterView.OnItemClickListener ableConnectItemListener = new AdapterView.OnItemClickListener() {
	public void onItemClick(AdapterView<?> list, View v, int position,
			long id) {
		ableConnectAdapter.setCheckboxState(v,position);
	}
  };

private WiFiManager wifiHandler;

// strongest signal first
private Comparator<wifiItemInfo> comparator = new Comparator<wifiItemInfo>(){  
    // Comparison is used instead of subtraction: RSSI -45 against -80 returns -1, so -45 sorts
    // first, and equal values keep the order given by the stable sort.
    public int compare(wifiItemInfo arg0, wifiItemInfo arg1) {  
        return arg0.rssi > arg1.rssi ? -1 : arg0.rssi < arg1.rssi ? 1:0;  
    }
};

}
