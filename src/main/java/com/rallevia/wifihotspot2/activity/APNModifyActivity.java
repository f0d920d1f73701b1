/*
 * Creates or edits one APN profile on the hotspot device through ExIHuayuMiFiSDK. An intent action
 * of "modify.apn" loads the profile from extras; any other action starts a blank profile. Six list
 * rows show the fields. Tapping a row opens either a text dialog or a radio-list dialog, and their
 * callbacks write into apnInfo and refresh the adapter. Saving runs on a background thread, which
 * checks for duplicate names, adds or modifies the profile, activates it by name and posts the
 * outcome to the handler. The handler then toasts and finishes on the main thread. Profiles with
 * is_default == 1 are shown read-only.
 */
package com.rallevia.wifihotspot2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.JDataProfile;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.ImprovedBaseAdapter;
import com.rallevia.wifihotspot2.util.InputFilterFactory;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.mActivityManager;

import java.util.Arrays;
import java.util.List;

public class APNModifyActivity extends Activity implements DialogInterface.OnClickListener{
	final String TAG = "APNModifyActivity";
	
	String action;
	Hojy_CustomDialog editDialog, selectDialog;
	
	EditText editText;
	
	/**
	 * The single working copy of the profile: dialog callbacks change it on the UI thread and the
	 * save thread reads it.
	 */
	JDataProfile apnInfo;
	/**
	 * 用于标识是否当前正则保存apn信息
	 * false:未在保存
	 * true:正在保存
	 */
	boolean isSaving = false;
	/**
	 * 保存apn信息时用作一个锁
	 */
	final Object saveDataLock = new Object();

	ListView listView;
	
	ImprovedBaseAdapter<String> mAdapter;
	List<String> settingTiles;
	
	/**
	 * Each constant is both a position in titles and a list row index, so the click, binding and
	 * dialog-callback switches all depend on this order.
	 */
	final int NAME_INDEX = 0, APN_INDEX = 1, USR_INDEX = 2, PWD_INDEX = 3, AUTH_TYPE_INDEX = 4, IP_VERSION_INDEX = 5;
	final String feildTAG = "field";
	
	/**
	 * Each pair is {label shown, value stored in the profile}. For example, choosing "IPV4/IPV6"
	 * stores "IPV4V6", and the first auth type stores an empty string.
	 */
	final String[][] ipVersions = new String[][]{{"IPV4", "IPV4"}, {"IPV6", "IPV6"}, {"IPV4/IPV6", "IPV4V6"}},
			authTypes = new String[][]{{"无", ""}, {"PAP", "PAP"}, {"CHAP", "CHAP"}, {"PAP或CHAP", "PAP|CHAP"}};
	
	final String[] titles = new String[]{"名称", "APN", "用户名","密码","身份验证类型","IP协议版本"};
	
	/**
	 * These codes serve both as Handler message types and, for SAVE_SUCCESS and SAVE_UNSAVE, as
	 * the activity result passed to setResult.
	 */
	final int SAVE_UNSAVE = -1, SAVE_SUCCESS = 1, SAVE_FAILD = 0, SAME_NAME = -2;
	
	View ipVersionListView, authTypeListView;
	
	/**
	 * 本控制器的消息发送、接收处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so the save thread can post here and the toasts and
			// finish() calls happen on the UI thread.
			switch (msg.what) {
			case SAVE_SUCCESS:
				Toast.makeText(APNModifyActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				setResult(SAVE_SUCCESS);
				finish();
				break;
				
			case SAVE_FAILD:
				Toast.makeText(APNModifyActivity.this, "保存失败，请稍候再试", Toast.LENGTH_SHORT).show();
				break;
				
			case SAME_NAME:
				// A duplicate name leaves the activity open so the user can rename and save again.
				initMetionDialog("名称不能相同");
				break;
				
			case SAVE_UNSAVE:
				setResult(SAVE_UNSAVE);
				Toast.makeText(APNModifyActivity.this, "未保存", Toast.LENGTH_SHORT).show();
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	final String ACTION_MODIFY = "modify.apn";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apn_modify);

		Intent intent = getIntent();

		action = intent.getAction();
		// A missing action is treated as an empty one, which selects new-profile mode.
		action = action == null ? "" : action;
		apnInfo = new JDataProfile();
		Log.i(TAG, "action:"+action);
		if (action.equals(ACTION_MODIFY)) {
			apnInfo.name = intent.getExtras().getString("name");// 名字
			apnInfo.apn = intent.getExtras().getString("apn");
			apnInfo.user = intent.getExtras().getString("usr");// 用户名
			apnInfo.password = intent.getExtras().getString("pwd");// 密码
			apnInfo.ip_version = intent.getExtras().getString("ipVer");// ip协议版本
			apnInfo.auth_type = intent.getExtras().getString("authType");// 身份验证类型
			apnInfo.is_selected = intent.getExtras().getInt("is_selected");
			apnInfo.is_default = intent.getExtras().getInt("is_default");
			
			((TextView)findViewById(R.id.activity_title)).setText("修改APN");
		}else{
			((TextView)findViewById(R.id.activity_title)).setText("新建APN");
			apnInfo.name = "";// 名字
			apnInfo.apn = "";
			apnInfo.user = "";// 用户名
			apnInfo.password = "";// 密码
			// A new profile starts as IPV4 with an empty auth type, which maps to the first
			// authTypes entry.
			apnInfo.ip_version = ipVersions[0][1];// ip协议版本
			apnInfo.auth_type = "";// 身份验证类型
			apnInfo.is_default = 0;
			apnInfo.is_selected = 0;
		}
		// Default profiles are read-only: the save button is hidden, initOnItemClick installs no
		// listener and binData hides every arrow.
		if(apnInfo.is_default == 1){
			findViewById(R.id.btn_save).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.activity_title)).setText("APN(只读)");
		}
		// initData must run before initAdapter because the adapter is built over settingTiles.
		// initDialog builds the radio views that the row clicks show later.
		initData();
		initAdapter();
		initOnItemClick();
		initDialog();

		mActivityManager.addActivity(this);
	}

	/**
	 * Returns the row whose stored value matches, or 0 when nothing matches or value is null. For
	 * example, "PAP|CHAP" in authTypes gives 3, while an unknown value such as "X" gives 0 and is
	 * shown as the first label.
	 */
	int indexInArray(String value, String[][] data) {
		for (int i = 0; i < data.length; i++) {
			if (data[i][1].equals(value)) {
				return i;
			}
		}
		return 0;
	}

	void initOnItemClick() {
		if(apnInfo.is_default!= 1){
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The bundle records which row was tapped, so the shared dialog callbacks know
					// which field to write.
					Bundle bundle = new Bundle(3);
					bundle.putInt(feildTAG, position);
					String title = settingTiles.get(position);
					switch (position) {
					case NAME_INDEX:
						// In modify mode the name cannot be edited, and binData hides its arrow to
						// match.
						if (!action.equals(ACTION_MODIFY)) {
							showEditDialog(title, apnInfo.name, bundle);
						}
						break;
						
					case APN_INDEX:
						showEditDialog(title, apnInfo.apn, bundle);
						break;
						
					case USR_INDEX:
						showEditDialog(title, apnInfo.user, bundle);
						break;
						
					case PWD_INDEX:
						showEditDialog(title, apnInfo.password, bundle);
						break;
						
					case AUTH_TYPE_INDEX:
						showRadioListDialog(title, authTypeListView, indexInArray(apnInfo.auth_type, authTypes), bundle, selectListener,false);
						break;
						
					case IP_VERSION_INDEX:
						showRadioListDialog(title, ipVersionListView, indexInArray(apnInfo.ip_version, ipVersions), bundle, selectListener,false);
						break;
					}
				}
			});
		}
	}

	protected void showRadioListDialog(String title, View listvView, int selectIndex, Bundle bundle, AdapterView.OnItemClickListener selectListener, boolean isAutoCheck) {
		// The same radio view is reused by every dialog, so it is detached from its previous
		// parent first. Without this step, adding it to a new dialog would fail.
		if (listvView.getParent() != null) {
			((ViewGroup) listvView.getParent()).removeAllViews();
		}

		selectDialog = new Hojy_CustomDialog.Builder(APNModifyActivity.this).setTitle(title).setContentView(listvView, 4)
				.setNegativeButton(R.string.cancel, this).create();

		selectDialog.setOnItemClickListener(selectListener, true);
		selectDialog.setSelectedRadio(selectIndex);
		selectDialog.setData(bundle);
		selectDialog.show();
	}

	private void showEditDialog(String title, String deafult, Bundle bundle) {
		View contenview = Hojy_CustomDialog.EditFactory(this, "", null);
		editText = (EditText) contenview.findViewById(R.id.dialog_edit);
		// Caps input at 32 characters and applies InputFilterFactory.digitsFilter with the listed
		// character string.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32), InputFilterFactory.digitsFilter("0123456789~`!@#$%^&*()_-+={[}]|\\<,>.?/:;\"'abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ") });
		editText.setText(deafult);
		editDialog = new Hojy_CustomDialog.Builder(APNModifyActivity.this).setTitle(title).setContentView(contenview, 2)
				.setPositiveButton(R.string.ok, this).setNegativeButton(R.string.cancel, this).create();

		editDialog.setData(bundle);
		editDialog.show();
	}

	AdapterView.OnItemClickListener selectListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The field comes from the bundle of the last selectDialog. position indexes the
			// matching pair array, which works because initDialog builds the radio rows from the
			// same arrays in the same order.
			Bundle bundle = selectDialog.getData();
			int feild = bundle.getInt(feildTAG);
			switch (feild) {

				case AUTH_TYPE_INDEX:
					apnInfo.auth_type = authTypes[position][1];
					break;
					
				case IP_VERSION_INDEX:
					apnInfo.ip_version = ipVersions[position][1];
					break;
			}

			Log.i(TAG, "ipVer:"+apnInfo.ip_version +", autyType:"+apnInfo.auth_type);
			
			// Rebinding the rows shows the newly chosen label.
			mAdapter.notifyDataSetChanged();
		}
	};

	
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:	
			// Back always means leaving without saving: SAVE_UNSAVE sets the result and finishes,
			// and returning true skips the default handling.
			handler.obtainMessage(SAVE_UNSAVE).sendToTarget();
			handled = true;
			break;
		}

		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	private void initDialog() {
		List<String[]> ipVerList = Arrays.asList(ipVersions);

		List<String[]> authTypeList = Arrays.asList(authTypes);

		// Rows show column 0 of each pair. The initial selection of 0 is replaced by
		// setSelectedRadio each time a dialog opens.
		ipVersionListView = new Hojy_CustomDialog.RadioListFactory<String[]>(this, ipVerList, 0, new Hojy_CustomDialog.RadioListFactory.OnBinData() {
			@Override
			public String getText(Object object) {
				return ((String[]) object)[0];
			}
		}).creat();

		authTypeListView = new Hojy_CustomDialog.RadioListFactory<String[]>(this, authTypeList, 0, new Hojy_CustomDialog.RadioListFactory.OnBinData() {
			@Override
			public String getText(Object object) {
				return ((String[]) object)[0];
			}
		}).creat();
	}

	/**
	 * Maps an empty name or APN to "未设置" and an empty user or password to a longer hint. Any other
	 * index returns "".
	 */
	String getValue(String apnFiled, int index) {
		String retString = "";

		switch (index) {
		case NAME_INDEX:
		case APN_INDEX:
			if (apnFiled.equals("")) {
				retString = "未设置";
			} else {
				retString = apnFiled;
			}
			break;

		case USR_INDEX:
		case PWD_INDEX:
			if (apnFiled.equals("")) {
				retString = "未设置(一般情况下可不填)";
			} else {
				retString = apnFiled;
			}
			break;

		}
		
		return retString;
	}
	
	private void initData() {
		settingTiles = Arrays.asList(titles);
	}

	private void initAdapter() {
		mAdapter = new ImprovedBaseAdapter<String>(this, settingTiles, R.layout.item_add_apn, new int[] { R.id.name, R.id.val, R.id.arrow }) {

			@Override
			protected void binData(ViewHolder holder, int position) {
				holder.getTextView(R.id.name).setText(mData.get(position));
				holder.getImageView(R.id.arrow).setVisibility(View.VISIBLE);
				
				String val = "";
				if(apnInfo.is_default == 1){
					holder.getImageView(R.id.arrow).setVisibility(View.INVISIBLE);
				}
				Log.e("czqapn", String.valueOf(position));
				switch (position) {
				case NAME_INDEX:
					val = getValue(apnInfo.name, NAME_INDEX);
					if(action.equals(ACTION_MODIFY)){
						holder.getImageView(R.id.arrow).setVisibility(View.INVISIBLE);
					}
					break;

				case APN_INDEX:
					val = getValue(apnInfo.apn, APN_INDEX);
					break;

				case USR_INDEX:
					// The user row passes PWD_INDEX, which shares a branch with USR_INDEX, so it
					// gets the same hint either way.
					val = getValue(apnInfo.user, PWD_INDEX);
					break;

				case PWD_INDEX:
					val = getValue(apnInfo.password, PWD_INDEX);
					break;

				case AUTH_TYPE_INDEX:
					// Shows the label for the stored value. A value with no match is shown as the
					// first label, here "无".
					val = authTypes[indexInArray(apnInfo.auth_type, authTypes)][0];
					val += "(一般情况下请保持默认值)";
					break;

				case IP_VERSION_INDEX:
					val = ipVersions[indexInArray(apnInfo.ip_version, ipVersions)][0];
					val += "(一般情况下请保持默认值)";
					break;
				}
				holder.getTextView(R.id.val).setText(val);
			}
		};

		listView = (ListView) findViewById(R.id.listview_apn_modify_list);
		listView.setAdapter(mAdapter);
	}

	/**
	 * Shows a warning with only a cancel button, which just dismisses it.
	 */
	void initMetionDialog(String menstion) {
		Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(this);

		builder.setTitle("警告").setMessage(menstion).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.title_back:// 返回按钮
			// The title back button behaves like the back key: nothing is saved.
			handler.obtainMessage(SAVE_UNSAVE).sendToTarget();
			break;

		case R.id.btn_save:
			saveAPN();
			break;

		}
	}

	private void saveAPN() {
		// This check on the UI thread is repeated inside the lock, because two quick taps can both
		// pass here before the thread sets the flag.
		if (isSaving) {
			return;
		}

		// An empty name is rejected before any device call is made.
		if (apnInfo.name.equals("")) {
			initMetionDialog("名称不能为空");
			return;
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (saveDataLock) {
					if (isSaving) {
						return;
					}
					isSaving = true;
					// If the device returns null, the duplicate check is skipped and the save
					// still goes ahead.
					ExIHuayuMiFiSDK.DataProfile[] dataProfilesList = ExIHuayuMiFiSDK.GetInstance().exGetDataProfile();

					if (dataProfilesList != null) {
						boolean exist = false;

						// Duplicate names are only checked when adding; modify mode cannot change
						// the name.
						if (!action.equals(ACTION_MODIFY)) {
							for (ExIHuayuMiFiSDK.DataProfile data : dataProfilesList) {
								if (apnInfo.name.equals(data.name)) {
									exist = true;
									break;
								}
							}
						}
						// isSaving must be cleared before returning, otherwise every later save
						// would be ignored.
						if (exist) {
							isSaving = false;
							handler.obtainMessage(SAME_NAME).sendToTarget();
							return;
						}
					}

					// The password is logged as "***".
					Log.i(TAG, "apn:"+apnInfo.name +","
							+ apnInfo.apn +","
							+ apnInfo.user +","
							+ "***" +","
							+ apnInfo.auth_type +","
							+ apnInfo.ip_version +","
							+ apnInfo.is_selected +","
							+ apnInfo.is_default);
					boolean result = false;
					if (action.equals(ACTION_MODIFY)) {
						result = ExIHuayuMiFiSDK.GetInstance().exModifyDataProfile(apnInfo);
						Log.i(TAG, "modify result:"+result);
					} else {
						result = ExIHuayuMiFiSDK.GetInstance().exAddDataProfile(apnInfo);
						Log.i(TAG, "add result:"+result);
					}
					
					// The profile is activated by name only after the add or modify succeeds. A
					// failure in either step reports SAVE_FAILD.
					if(result){
						result = ExIHuayuMiFiSDK.GetInstance().exActiveDataProfile(apnInfo.name);
						Log.i(TAG, "set result:"+result);
					}
					
					// The flag is cleared before posting, so a retry after a failure is accepted.
					isSaving = false;
					if (result) {
						handler.obtainMessage(SAVE_SUCCESS).sendToTarget();
						
					} else {
						handler.obtainMessage(SAVE_FAILD).sendToTarget();
					}
				}
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending save result, so no toast or finish() reaches an activity that has been
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		mActivityManager.removeActivity(this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. Radio dialogs
		// register this listener only for cancel, so they only reach the dismiss branch.
		if(-1 == which){
			String value = ((Hojy_CustomDialog)dialog).getEditContent();
			int feild = ((Hojy_CustomDialog)dialog).getData().getInt(feildTAG);
			
			switch (feild) {
			case NAME_INDEX:
				apnInfo.name = value;
				break;
			case APN_INDEX:
				apnInfo.apn = value;
				break;

			case USR_INDEX:
				apnInfo.user = value;
				break;

			case PWD_INDEX:
				apnInfo.password = value;
				break;
			}
			
			// Only the text fields 0 to 3 are handled here; radio choices are written by
			// selectListener instead.
			mAdapter.notifyDataSetChanged();
			((Hojy_CustomDialog)dialog).dismiss();
		}else if(-2 == which){
			((Hojy_CustomDialog)dialog).dismiss();
		}
	}
}
