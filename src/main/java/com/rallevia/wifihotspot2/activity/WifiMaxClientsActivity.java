/*
 * Shows and changes the hotspot's maximum number of connected clients. On start it shows the value
 * stored under "wifi_max_clients", or 10 if none is stored. It then asks NetworkSetting for the
 * current value. Replies arrive as broadcasts, and each handled reply re-reads the stored value
 * into the button. The button toggles a dropdown of values 1 to 10. Picking a new value, if the
 * GlobalVar connection flags allow, sends a set request and disables the button until a success or
 * failure broadcast arrives.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.middleControl.NetworkSetting;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

public class WifiMaxClientsActivity extends Activity {

	private static final String TAG = "WifiMaxClientsActivity";
	/**
	 * Default button text; it is also the largest value the dropdown offers.
	 */
	private static final String DEFAULT_WIFI_MAX_CLIENT = "10";

	private Button spinnerBtn = null;
	private LinearLayout spinnerListLineLayout = null;
	private ListView spinerListView = null;
	/**
	 * True while the dropdown is visible; every place that shows or hides the list updates this
	 * flag with it.
	 */
	private boolean spinnerWinShow = false;

	private NetworkSetting networkSet = null;
	/**
	 * A single Toast is kept so that a new message replaces the text of the one on screen instead
	 * of queueing behind it.
	 */
	private Toast toast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_max_clients);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 把该界面设置成竖屏

		init();
	}

	// 初始化控件
	private void init() {
		spinnerBtn = (Button) findViewById(R.id.max_clients_spinner);

		networkSet = new NetworkSetting(this);
		// The receiver is registered before the request goes out, so a quick reply broadcast is
		// not missed.
		registerBroadcast();// 注册广播
		// Shows the stored value at once, before any reply arrives.
		displayMaxClients();
		networkSet.getWifiMaxClients();// 发请求
		// The dropdown views stay null until this runs, so it must come before any click or back
		// key can reach them.
		initSpinnerWin();
	}

	// 显示最大连接客户端数
	private void displayMaxClients() {
		String maxClient = SharedPreferencesTool.readStrConfig(
				"wifi_max_clients", this);
		if (maxClient.equals("")) { // 还没保存值，说明没获取到最大值，默认设置成10个
			spinnerBtn.setText(DEFAULT_WIFI_MAX_CLIENT);
		} else {
			spinnerBtn.setText(maxClient);
		}
	}

	// 注册广播
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_get_wifi_max_clients_success);
		filter.addAction(GlobalVar.Action_get_wifi_max_clients_fail);
		filter.addAction(GlobalVar.Action_set_wifi_max_clients_fail);
		filter.addAction(GlobalVar.Action_set_wifi_max_clients_success);
		registerReceiver(broadcastReceiver, filter);
	}

	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.max_clients_spinner:
			if (spinnerWinShow) {
				spinnerWinShow = false;
				spinnerListLineLayout.setVisibility(View.GONE);
			} else {
				spinnerWinShow = true;
				// The list is made as wide as the button and placed below max_clients_set, aligned
				// right, with margins of 5 dp top, 10 dp right and 30 dp bottom converted to
				// pixels.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						spinnerBtn.getWidth(),
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.BELOW, R.id.max_clients_set);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.setMargins(0, CommonMethods.dip2px(this, 5), CommonMethods
						.dip2px(this, 10), CommonMethods.dip2px(this, 30));
				spinnerListLineLayout.setLayoutParams(lp);
				// Each time the list opens it scrolls back to the first entry.
				spinerListView.setSelection(0);
				spinnerListLineLayout.setVisibility(View.VISIBLE);
			}
			break;
		}

	}

	// 初始化下拉框
	private void initSpinnerWin() {
		LayoutInflater li = LayoutInflater.from(this);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.wifi_max_clients_relative);

		View view = li.inflate(R.layout.spinner_list, null);
		spinnerListLineLayout = (LinearLayout) view
				.findViewById(R.id.spinner_list_layout);
		spinerListView = (ListView) spinnerListLineLayout
				.findViewById(R.id.spinner_list_view);
		// Entry i holds i+1, so str[0] is "1" and str[9] is "10".
		String[] str = new String[10];
		for (int i = 0; i < str.length; i++) {
			str[i] = Integer.toString(i + 1);
		}
		spinerListView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.spinner_list_item, str));
		spinerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				spinnerListLineLayout.setVisibility(View.GONE);
				spinnerWinShow = false;

				TextView tv = (TextView)view.findViewById(R.id.item_text);
				String newStr = tv.getText().toString();
				// Picking the value already shown only closes the list and sends nothing.
				if(!spinnerBtn.getText().equals(newStr)) {
					if(GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
						// The text changes at once; the receiver later replaces it with the stored
						// value, whether the set succeeds or fails.
						spinnerBtn.setText(newStr);	
						toastDisplay(R.string.waiting_request);
						// Blocks further picks until the receiver re-enables the button on a set
						// success or failure.
						spinnerBtn.setClickable(false);
						networkSet.setWifiMaxClients(Integer.parseInt(newStr));
					} else {
						toastDisplay(R.string.not_connect_wifi);
					}
				}
			}
		});

		// The list starts hidden and becomes a child of the page's relative layout, so it can be
		// shown over the other views.
		spinnerListLineLayout.setVisibility(View.GONE);
		layout.addView(spinnerListLineLayout);
	}
	
	//Toast提示
    private void toastDisplay(int id) {
    	if(toast == null) {
			// Only the first call creates the Toast; later calls just swap its text.
			toast = Toast.makeText(this, this.getResources().getString(id), Toast.LENGTH_SHORT);
		} else {
			toast.setText(this.getResources().getString(id));
		}
    	toast.show();
    }

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		int action = event.getAction();// 监听按键
		if (action == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (spinnerWinShow) {
					spinnerListLineLayout.setVisibility(View.GONE);
					spinnerWinShow = false;
					flag = true;
				}
				break;
			}

		}

		// Returns true when Back only closed the dropdown, so the activity stays open; otherwise
		// default handling applies, which finishes it.
		return flag ? flag : super.onKeyDown(keyCode, event);
	}

	// 销毁activity
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration done in init, so the receiver does not outlive the activity.
		unregisterReceiver(broadcastReceiver);
	}

	// 监听广播
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v("TAG", "onReceive action=" + action);
			// Each handled outcome reads the stored value again rather than trusting the
			// selection, so the button shows what is stored.
			if (action.equals(GlobalVar.Action_get_wifi_max_clients_success)) {
				displayMaxClients();
			} else if (action
					.equals(GlobalVar.Action_set_wifi_max_clients_fail)) {
				displayMaxClients();
				toastDisplay(R.string.set_fail);
				spinnerBtn.setClickable(true);
			} else if (action
					.equals(GlobalVar.Action_set_wifi_max_clients_success)) {
				displayMaxClients();
				toastDisplay(R.string.wifi_set_success);
				spinnerBtn.setClickable(true);
			} else if (action.equals(GlobalVar.Action_get_wifi_max_clients_fail)) {
				// 获取失败时不做处理
			}
		}
	};
}
