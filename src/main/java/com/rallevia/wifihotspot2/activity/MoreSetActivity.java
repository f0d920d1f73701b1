/*
 * Drives the "more settings" screen. onCreate hooks a click listener onto each settings row and
 * the user label, registers a receiver for the home and view-page actions, sets up feedback and
 * starts the version checks. The feedback red point comes from the stored count of developer
 * replies and is raised again by later syncs; opening feedback clears it. The receiver re-syncs
 * feedback on the home action and refreshes the user label on view-page command 3. onDestroy
 * unbinds the version service and unregisters the receiver that onCreate set up.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.ComponentName;
import android.os.IBinder;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.module.mifimanager.Feedback;
import com.rallevia.wifihotspot2.service.CheckAppVersionService;
import com.rallevia.wifihotspot2.util.FirmVersionUpdate;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.actionlog.ActionLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreSetActivity extends Activity implements View.OnClickListener {

	private RelativeLayout logout;
	private Button logout_btn;
	private TextView userNameLab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreset);
		userNameLab = (TextView) findViewById(R.id.userNameLab);
		logout = (RelativeLayout) findViewById(R.id.logout);
		intMoreinfoItemListener();
		registerBrodercast();
		feedbackInit();
		checkNewVersions();

	}

	// 检查软件与固件新版本: 结果记在GlobalVar, 关于页据此显示红点
	private final ServiceConnection versionConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	};

	private void checkNewVersions() {
		bindService(new Intent(this, CheckAppVersionService.class), versionConn, BIND_AUTO_CREATE);
		// The firmware query only runs when the stored "supportSdk" value is "2".
		if (SharedPreferencesTool.readStrConfig("supportSdk", this).equals("2")) {
			new FirmVersionUpdate(this).queryFirmVersionOfSdk(new FirmVersionUpdate.QueryListener() {
				public void queryCallback(int result) {
					// Any result other than QUERY_EXIST_VERSION sets the flag to false, so a
					// failed query also clears an earlier "new version" mark.
					GlobalVar.mifiHasNewVersion = result == FirmVersionUpdate.QUERY_EXIST_VERSION;
				}
			}, 40000);
		}
	}

	@Override
	protected void onDestroy() {
		// This pairs with bindService in checkNewVersions, and the unregister pairs with
		// registerBrodercast.
		unbindService(versionConn);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private FeedbackAgent agent = null;
	/**
	 * Holds the unread developer-reply count as this screen knows it. A value above 0 means the
	 * red point is shown.
	 */
	private int feebackRespNum = 0;
	private ImageView feedbackRedPoint = null;

	private void feedbackInit() {
		feedbackRedPoint = (ImageView) findViewById(R.id.image_red_point);
		feebackRespNum = Feedback.getResponseNum(this);
		if (feebackRespNum > 0) {
			feedbackRedPoint.setVisibility(View.VISIBLE);
			// The "show_red_point" broadcast lets other screens show the same mark.
			Hojy_Intent.sendBroadcast(this, "show_red_point");
		}
		agent = new FeedbackAgent(this);
		setFeedbackUserInfo();
		// The results of this sync, and of later syncs from the home action, arrive in
		// feedbackListener.
		agent.getDefaultConversation().sync(feedbackListener);

	}

	private void setFeedbackUserInfo() {
		WifiManager wifiMng = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfor = wifiMng.getConnectionInfo();

		UserInfo info = agent.getUserInfo();
		// User info is filled in only when the agent has none yet; existing info is left
		// unchanged.
		if (info == null) {
			info = new UserInfo();
			Map<String, String> contact = info.getContact();
			if (contact == null)
				contact = new HashMap<String, String>();
			// The contact map holds a single entry, the Wi-Fi MAC address under the key "plain".
			contact.put("plain", wifiInfor.getMacAddress());
			info.setContact(contact);
			agent.setUserInfo(info);
		}

	}

	private Conversation.SyncListener feedbackListener = new Conversation.SyncListener() {
		@Override
		public void onSendUserReply(List arg0) {
		}
		@Override
		public void onReceiveDevReply(List arg0) {

			if (arg0 == null) {
				Log.i("MoreSetActivity", "receive response arg0 null");
			} else {

				// New replies are added to the stored count: with 2 stored and 3 arriving, 5 is
				// saved.
				if (arg0.size() > 0) {
					int num = Feedback.getResponseNum(MoreSetActivity.this)
							+ arg0.size();
					Feedback.saveResponseNum(num, MoreSetActivity.this);
					// The field and the red point change only when nothing was pending: from 0 the
					// field becomes 5 and the point shows. From 4 the store still becomes 7, but
					// the field stays 4.
					if (feebackRespNum <= 0) {
						feebackRespNum = num;
						feedbackRedPoint.setVisibility(View.VISIBLE);
						Hojy_Intent.sendBroadcast(MoreSetActivity.this,
								"show_red_point");
					}

				}
			}

		}

	};

	private void registerBrodercast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_Home);
		filter.addAction(GlobalVar.ViewPageAction);
		this.registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(GlobalVar.Action_Home)) {
				// agent is created in feedbackInit; the null test covers a home broadcast that
				// arrives before then.
				if (agent != null) {
					agent.getDefaultConversation().sync(feedbackListener);
				}
			} else if (action.equals(GlobalVar.ViewPageAction)) {

				// A missing extra defaults to 99, which falls to default; only command 3 refreshes
				// the user label.
				int Index = intent.getIntExtra(GlobalVar.ViewPageCommand, 99);
				switch (Index) {
				case 3:
					String userName = SharedPreferencesTool.readStrConfig(
							"userName", MoreSetActivity.this);
					SharedPreferencesTool.readStrConfig(
							"password", MoreSetActivity.this);
					// A null or empty stored user name shows "未登录" and hides the logout row; any
					// other name is shown with the logout row visible.
					if (null == userName || userName.length() == 0) {
						userNameLab.setText("未登录");
						logout.setVisibility(View.GONE);
					} else {
						userNameLab.setText(userName);
						logout.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;

				}

			}
		}
	};

	public void intMoreinfoItemListener() {

		RelativeLayout devicemanagement = (RelativeLayout) findViewById(R.id.More_devicemanagement);
		devicemanagement.setOnClickListener(this);

		RelativeLayout networkpassword = (RelativeLayout) findViewById(R.id.More_networkpassword);
		networkpassword.setOnClickListener(this);

		RelativeLayout setWifiMaxClients = (RelativeLayout) findViewById(R.id.More_wifimaxclients);
		setWifiMaxClients.setOnClickListener(this);

		RelativeLayout wifismartswitch = (RelativeLayout) findViewById(R.id.More_wifismartswitch);
		wifismartswitch.setOnClickListener(this);

		RelativeLayout systemupdate = (RelativeLayout) findViewById(R.id.More_systemupdate);
		systemupdate.setOnClickListener(this);

		RelativeLayout feedback = (RelativeLayout) findViewById(R.id.More_feedback);
		feedback.setOnClickListener(this);

		RelativeLayout weixin = (RelativeLayout) findViewById(R.id.More_weixin);
		weixin.setOnClickListener(this);

		// 用户一栏: 未登录时登录, 已登录时看用户信息
		userNameLab.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.More_devicemanagement:
			Hojy_Intent.startIntent(this, DeviceManagerActivity.class);
			break;
		case R.id.More_networkpassword:
			MobclickAgent.onEvent(MoreSetActivity.this, "set_ssid_password");
			ActionLog.log(this, 7);
			Hojy_Intent.startIntent(this, SsidAndPasswordActivity.class);
			break;
		case R.id.More_wifimaxclients:
			Hojy_Intent.startIntent(this, WifiMaxClientsActivity.class);
			break;
		case R.id.More_wifismartswitch:
			Hojy_Intent.startIntent(this, WiFiSmartSwitchActivity2.class);
			break;
		case R.id.More_systemupdate:

			MobclickAgent.onEvent(MoreSetActivity.this, "check_update");
			ActionLog.log(this, 14);

			Hojy_Intent.startIntent(this, SystemUpdateActivity.class);
			break;
		case R.id.More_feedback:
			// Opening feedback resets the count in the field and the store, hides the point and
			// broadcasts "hide_red_point", but only if replies were pending.
			agent.startFeedbackActivity();
			if (feebackRespNum > 0) {
				feebackRespNum = 0;
				Feedback.saveResponseNum(0, MoreSetActivity.this);
				feedbackRedPoint.setVisibility(View.INVISIBLE);
				Hojy_Intent.sendBroadcast(this, "hide_red_point");

			}
			break;
		case R.id.userNameLab:
			// An empty stored user name leads to the login page; any other name opens the user
			// info screen.
			if (SharedPreferencesTool.readStrConfig("userName", this).length() == 0) {
				Hojy_Intent.startIntent(this, MiFiLoginPageActivity.class);
			} else {
				Hojy_Intent.startIntent(this, UserInfoActivity.class);
			}
			break;
		case R.id.More_weixin:
			Log.i("008", "weixin");
			Toast.makeText(MoreSetActivity.this, "微信关注", Toast.LENGTH_SHORT)
					.show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and onPause below bracket each visible session of the screen
		// for analytics.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
