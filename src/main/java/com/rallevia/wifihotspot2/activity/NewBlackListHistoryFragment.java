/*
 * Shows NewBlackListManager's history list, which receives devices removed from the blacklist,
 * with logo, name, traffic and connection time on each row, and lets the user rename an entry or
 * put it back on the blacklist. Re-adding asks for confirmation, runs addBlackList on a worker
 * thread, skips the phone's own MAC and reports the outcome by broadcast. The receiver then moves
 * the entry from the history list into the blacklist and sends Action_Add_Blacklist so the
 * blacklist screen refreshes. The adapter reads a local copy, mList; Action_Remove_Blacklist
 * triggers a refill from the manager, while Action_History_Clear empties both the manager's list
 * and the copy.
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
import android.util.Log;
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
import com.rallevia.wifihotspot2.middleControl.NewBlackListManager;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.LoaclMacManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewBlackListHistoryFragment extends ListFragment {
	private NewBlackListManager mBLManager;
	/**
	 * Local copy of mBLManager.mHistoryList shared by reference with the adapter; it reflects the
	 * manager only after updateList and notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mList;

	private BLHistoryAdapter adapter;
	/**
	 * Scratch values written during each getView call and read back in the same call; they carry
	 * no state between rows.
	 */
	private String dayFluxValue = "";
	private String connTime = "";

	private FragmentActivity fragActivity = null;

	public static NewBlackListHistoryFragment newInstance() {
		NewBlackListHistoryFragment result = new NewBlackListHistoryFragment();
		return result;
	}

	/**
	 * Caches the first non-null getActivity() result and retries on later calls while it is still
	 * null.
	 */
	private FragmentActivity getFragmentActivity() {
		if (fragActivity == null) {
			fragActivity = getActivity();
		}
		return fragActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBLManager = NewBlackListManager.get(getFragmentActivity());
		// The copy is taken once here, so later changes to the manager's history list show only
		// when a broadcast leads to updateList.
		mList = new ArrayList<Map<String, Object>>(mBLManager.mHistoryList);
		adapter = new BLHistoryAdapter(mList);
		setListAdapter(adapter);
		// Register Receiver
		registerReceiver();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setDivider(null);
		getListView().setCacheColorHint(0);
	}

	/**
	 * Unregisters the receiver registered in onCreate, pairing the two over the fragment's
	 * create/destroy lifetime.
	 */
	@Override
	public void onDestroy() {
		// Unregister Receiver
		getFragmentActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Covers a fresh load, both outcomes of the re-add worker thread, a removal made on the
	 * blacklist screen and a request to clear the history.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_Get_Blacklist_Success);
		filter.addAction(GlobalVar.Action_History_Add_Blacklist_Success);
		filter.addAction(GlobalVar.Action_History_Add_Blacklist_Fail);
		filter.addAction(GlobalVar.Action_Remove_Blacklist); // 此消息由黑名单列表发出
		filter.addAction(GlobalVar.Action_History_Clear);
		getFragmentActivity().registerReceiver(receiver, filter);
	}

	/**
	 * Refills the existing list in place because the adapter keeps a reference to this object.
	 */
	private void updateList() {
		mList.clear();
		mList.addAll(mBLManager.mHistoryList);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			String action = mIntent.getAction();
			if (action.equals(GlobalVar.Action_Get_Blacklist_Success)) {
				updateList();
				adapter.notifyDataSetChanged();
			} else if (action
					.equals(GlobalVar.Action_History_Add_Blacklist_Success)) {
				// The worker thread puts the re-added device's MAC under "descMac"; it selects the
				// entry to move out of the history list.
				String descMac = mIntent.getStringExtra("descMac");
				Log.e("12345", "history mac = " + descMac);
				synchronized (NewBlackListHistoryFragment.this) {
					Map<String, Object> mapTmp = NewBlackListManager.get(
							getFragmentActivity()).findItem(
							mBLManager.mHistoryList, descMac);
					// When the MAC is no longer in the history list, as with a repeated success
					// broadcast, nothing changes and no toast appears.
					if (mapTmp != null) {
						mBLManager.mHistoryList.remove(mapTmp);
						// The entry joins the blacklist only if it is not already there, and only
						// then is the blacklist screen told to refresh.
						if (!NewBlackListManager.get(getFragmentActivity())
								.isExist(mBLManager.mBlackList, mapTmp)) {
							mBLManager.mBlackList.add(mapTmp);
							getFragmentActivity().sendBroadcast(
									new Intent(GlobalVar.Action_Add_Blacklist));
						}
						updateList();
						adapter.notifyDataSetChanged();
						NewBlackListManager.get(getFragmentActivity())
								.showToast(R.string.add_success);
					}
				}
			} else if (action
					.equals(GlobalVar.Action_History_Add_Blacklist_Fail)) {
				NewBlackListManager.get(getFragmentActivity()).showToast(
						R.string.add_fail);
			} else if (action.equals(GlobalVar.Action_Remove_Blacklist)) {
				// The blacklist screen has already added the entry to the manager's history list,
				// so only a refill and redisplay are needed.
				updateList();
				adapter.notifyDataSetChanged();
			} else if (action.equals(GlobalVar.Action_History_Clear)) {
				// Both lists are emptied directly here, with no call to updateList.
				mBLManager.mHistoryList.clear();
				mList.clear();
				adapter.notifyDataSetChanged();
			}
		}
	};

	private class BLHistoryAdapter extends BaseAdapter {

		private List<Map<String, Object>> items;

		public BLHistoryAdapter(List<Map<String, Object>> mList) {
			this.items = mList;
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
			// Uses the row position as the id, so ids shift when entries move.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and every view and listener on it is rebound below.
			if (convertView == null) {
				convertView = getFragmentActivity().getLayoutInflater()
						.inflate(R.layout.new_blacklist_item_history, null);
			}

			try {
				String strFlux = "";
				Map<String, Object> map = items.get(position);
				// "flux" may be absent; it then stays an empty string and is shown as "0B" below.
				Object objFlux = map.get("flux");
				if (objFlux != null) {
					strFlux = objFlux.toString();
				}

				// 取名称
				String name = mBLManager.getDeviceName(map);
				// 取Logo
				String mac = (String) map.get("mac");

				String time = (String) map.get("time");

				String logoUrl = "logo";
				// Falls back to the "logo" drawable; longer addresses use their first 8
				// characters, e.g. "AA:BB:CC:DD:EE:FF" gives "AA:BB:CC", to find a vendor logo
				// name.
				if (mac.length() > 10) {
					logoUrl = mBLManager.getLogoName(mac.substring(0, 8));
				}
				// getIdentifier gives 0 when no drawable carries that name.
				int imId = getResources().getIdentifier(logoUrl, "drawable",
						getFragmentActivity().getPackageName());

				// A non-empty flux string is parsed as a byte count and formatted by
				// fluxUnitConvert; a value that does not parse throws, and the catch below ends
				// binding for that row.
				if (strFlux != null && !strFlux.equals("")) {
					dayFluxValue = CommonMethods.fluxUnitConvert(Long
							.parseLong(strFlux));
				} else {
					dayFluxValue = "0B";
				}
				// The time value is parsed as a whole number of seconds and formatted by
				// secToTime; a missing or empty value shows a fixed zero duration instead.
				if (time != null && !time.equals("")) {
					int conn_time = Integer.parseInt(time);
					connTime = CommonMethods.secToTime(conn_time);
				} else {
					connTime = "00时00分00秒";
				}

				ImageView macLogo = (ImageView) convertView
						.findViewById(R.id.blacklist_logo);
				macLogo.setImageResource(imId);

				TextView macTextView = (TextView) convertView
						.findViewById(R.id.blacklist_name);
				macTextView.setText(name);

				TextView historyFlux = (TextView) convertView
						.findViewById(R.id.blacklist_flux);
				historyFlux.setText(dayFluxValue);

				TextView connectTime = (TextView) convertView
						.findViewById(R.id.time);
				connectTime.setText(connTime);

				ImageButton addButton = (ImageButton) convertView
						.findViewById(R.id.add_history_blacklist_button);
				// Listeners are rebuilt on every bind so a recycled row acts on the entry it
				// currently shows.
				addButton.setOnClickListener(new addOnClickListener(map));

				RelativeLayout logoLayout = (RelativeLayout) convertView
						.findViewById(R.id.blacklist_layout1);
				logoLayout.setOnClickListener(new renameOnClickListener(map));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	private class addOnClickListener implements View.OnClickListener {
		/**
		 * Written on the worker thread with the entry's MAC before it is compared with the phone's
		 * own address.
		 */
		String mac = "";
		Map<String, Object> item;

		public addOnClickListener(Map<String, Object> map) {
			this.item = map;
		}

		@Override
		public void onClick(View v) {

			Hojy_CustomDialog.Builder dialogBuilder = new Hojy_CustomDialog.Builder(
					getFragmentActivity());
			dialogBuilder.setTitle(R.string.title_alert);
			dialogBuilder.setMessage(R.string.blacklist_confirm);
			dialogBuilder.setNegativeButton(R.string.cancel,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			dialogBuilder.setPositiveButton(R.string.ok,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// addBlackList runs off the UI thread; the thread changes no list and
							// leaves that to the receiver through the outcome broadcasts.
							new Thread() {
								@Override
								public void run() {
									try {
										Object oItem = item.get("mac");
										// A missing MAC is reported as a failed add so the user
										// still sees a toast.
										if (oItem != null) {
											mac = oItem.toString();
											// 获取手机本身的MAC地址
											String macStr = new LoaclMacManager(
													getFragmentActivity())
													.getLocalMac();
											// The comparison ignores case, so "aa:bb:.." and
											// "AA:BB:.." count as the same device.
											Log.e("click", "Local Phone Mac = "
													+ macStr
													+ "\nCurrent Mac = " + mac);
											// The phone itself is never blacklisted; no broadcast
											// is sent for it.
											if (!macStr.equalsIgnoreCase(mac)) {
												boolean isSuccess = NewBlackListManager
														.get(getFragmentActivity())
														.addBlackList(mac);
												if (isSuccess) {
													Intent mIntent = new Intent();
													mIntent.setAction(GlobalVar.Action_History_Add_Blacklist_Success);
													mIntent.putExtra(
															"descMac",
															(String) item
																	.get("mac"));
													getFragmentActivity()
															.sendBroadcast(
																	mIntent);
												} else {
													getFragmentActivity()
															.sendBroadcast(
																	new Intent(
																			GlobalVar.Action_History_Add_Blacklist_Fail));
												}
											}
										} else
											getFragmentActivity().sendBroadcast(
													new Intent(
															GlobalVar.Action_History_Add_Blacklist_Fail));
									} catch (Exception e) {
										getFragmentActivity().sendBroadcast(
												new Intent(
														GlobalVar.Action_History_Add_Blacklist_Fail));
										e.printStackTrace();
									}
								}
							}.start();
							dialog.dismiss();
						}
					});
			// Not cancelable, so only the two buttons close the dialog.
			dialogBuilder.setCancelable(false);
			dialogBuilder.create().show();
		}
	}

	private class renameOnClickListener implements View.OnClickListener {
		Map<String, Object> item;

		public renameOnClickListener(Map<String, Object> map) {
			this.item = map;
		}

		EditText editText;

		@Override
		public void onClick(View v) {
			Hojy_CustomDialog.Builder dialogBuilder = new Hojy_CustomDialog.Builder(
					getFragmentActivity());
			dialogBuilder.setTitle(R.string.blacklist_rename_title);

			View layout = getFragmentActivity().getLayoutInflater().inflate(
					R.layout.dialog_edit, null);

			editText = (EditText) layout.findViewById(R.id.dialog_edit);
			String name = mBLManager.getDeviceName(item);
			editText.setText(name);
			editText.setHint(R.string.blacklist_rename_edit_hint);
			// Puts the cursor at the end of the name but no further than 24, e.g. 30 characters
			// give 24 and 5 give 5.
			editText.setSelection(name.length() > 24 ? 24 : name.length());
			dialogBuilder.setContentView(layout);

			dialogBuilder.setNegativeButton(R.string.cancel,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			dialogBuilder.setPositiveButton(R.string.ok,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String name = editText.getText().toString();
							// Stores the new name against the entry's MAC; the redisplay shows it
							// because getView reads names through getDeviceName.
							mBLManager.setDeviceName(
									(String) item.get("mac"), name);
							adapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					});
			dialogBuilder.setCancelable(false);
			dialogBuilder.create().show();
		}
	}
}
