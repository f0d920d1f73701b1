/*
 * Shows the devices in NewBlackListManager's blacklist as a list, with a logo and display name on
 * each row, and lets the user rename an entry or remove it. Removal asks for confirmation, calls
 * deleteBlackList on a worker thread and reports the outcome by broadcast. The receiver registered
 * in onCreate then moves the entry from the manager's blacklist into its history list and sends
 * Action_Remove_Blacklist so the history screen refreshes. The adapter reads a fragment-local
 * copy, mList, which updateList refills from the manager before each notifyDataSetChanged.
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
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewBlackListFragment extends ListFragment {
	private NewBlackListManager mBLManager;
	/**
	 * Separate list from mBLManager.mBlackList; the adapter holds this same reference, so rows
	 * change only after updateList copies the manager's list in and notifyDataSetChanged runs.
	 */
	private List<Map<String, Object>> mList;

	private BLAdapter adapter;

	private FragmentActivity fragActivity = null;

	public static NewBlackListFragment newInstance() {
		NewBlackListFragment result = new NewBlackListFragment();
		return result;
	}

	/**
	 * Caches the first non-null getActivity() result; while the fragment is detached the call
	 * returns null and the lookup is retried on the next call.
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
		// Copying the list at creation means later changes to the manager's list stay invisible
		// until a broadcast triggers updateList.
		mList = new ArrayList<Map<String, Object>>(mBLManager.mBlackList);
		adapter = new BLAdapter(mList);
		setListAdapter(adapter);
		// Register Receiver
		registerReceiver();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Removes dividers and the cache colour hint so only the row layout draws the separation
		// and background.
		getListView().setDivider(null);
		getListView().setCacheColorHint(0);
	}

	/**
	 * Unregisters the receiver registered in onCreate, keeping the pair tied to the fragment's
	 * create/destroy lifetime.
	 */
	@Override
	public void onDestroy() {
		// Unregister Receiver
		getFragmentActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Listens for a fresh load, an entry re-added from history, and the two outcomes of a delete
	 * sent by the worker thread below.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_Get_Blacklist_Success);
		filter.addAction(GlobalVar.Action_Add_Blacklist);// 添加黑名单
		filter.addAction(GlobalVar.Action_Del_Blacklist_Fail);// 删除黑名单用户失败
		filter.addAction(GlobalVar.Action_Del_Blacklist_Success);// 删除黑名单用户成功
		getFragmentActivity().registerReceiver(receiver, filter);
	}

	/**
	 * Clears and refills in place rather than replacing mList, because the adapter keeps a
	 * reference to this exact list object.
	 */
	private void updateList() {
		mList.clear();
		mList.addAll(mBLManager.mBlackList);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			String action = mIntent.getAction();
			// A completed load and an entry added from history both only need a redisplay of the
			// manager's current list.
			if (action.equals(GlobalVar.Action_Get_Blacklist_Success)) {
				updateList();
				adapter.notifyDataSetChanged();
			} else if (action.equals(GlobalVar.Action_Add_Blacklist)) {
				updateList();
				adapter.notifyDataSetChanged();
			} else if (action.equals(GlobalVar.Action_Del_Blacklist_Success)) {
				// The worker thread puts the deleted device's MAC under "descMac"; it is used to
				// find the matching entry in the manager's blacklist.
				String descMac = mIntent.getStringExtra("descMac");
				Log.e("12345", "blacklist mac = " + descMac);
				synchronized (NewBlackListFragment.this) {
					Map<String, Object> mapTmp = NewBlackListManager.get(
							getFragmentActivity()).findItem(
							mBLManager.mBlackList, descMac);
					// Nothing is changed or shown when the MAC is no longer in the blacklist, for
					// example when a second success broadcast arrives for the same device.
					if (mapTmp != null) {
						mBLManager.mBlackList.remove(mapTmp);
						// The entry moves to the history list only if it is not already there, and
						// only then is the history screen told to refresh.
						if (!NewBlackListManager.get(getFragmentActivity())
								.isExist(mBLManager.mHistoryList, mapTmp)) {
							mBLManager.mHistoryList.add(mapTmp);
							getFragmentActivity().sendBroadcast(
									new Intent(
											GlobalVar.Action_Remove_Blacklist));
						}
						updateList();
						adapter.notifyDataSetChanged();
						NewBlackListManager.get(getFragmentActivity())
								.showToast(R.string.remove_success);
					}

				}
			} else if (action.equals(GlobalVar.Action_Del_Blacklist_Fail)) {
				// A failure leaves both lists untouched and only shows a toast.
				NewBlackListManager.get(getFragmentActivity()).showToast(
						R.string.remove_fail);
			}
		}
	};

	private class BLAdapter extends BaseAdapter {

		private List<Map<String, Object>> items;

		public BLAdapter(List<Map<String, Object>> mList) {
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
			// The row position serves as the id, so ids are not stable across list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates only when no recycled row is offered; a reused row has its views and
			// listeners overwritten below.
			if (convertView == null) {
				convertView = getFragmentActivity().getLayoutInflater()
						.inflate(R.layout.new_blacklist_item, null);
			}
			try {
				Map<String, Object> map = items.get(position);
				// 取名称
				String name = mBLManager.getDeviceName(map);
				// 取Logo
				String mac = (String) map.get("mac");
				// Falls back to the drawable named "logo"; longer addresses use their first 8
				// characters, e.g. "AA:BB:CC:DD:EE:FF" gives "AA:BB:CC", to look up a vendor logo
				// name.
				String logoUrl = "logo";
				if (mac.length() > 10) {
					logoUrl = mBLManager.getLogoName(mac.substring(0, 8));
				}
				// Resolves the logo name to a drawable id at run time; getIdentifier returns 0
				// when no drawable has that name.
				int imId = getResources().getIdentifier(logoUrl, "drawable",
						getFragmentActivity().getPackageName());

				ImageView macLogo = (ImageView) convertView
						.findViewById(R.id.blacklist_logo);
				macLogo.setImageResource(imId);

				TextView macTextView = (TextView) convertView
						.findViewById(R.id.blacklist_name);
				macTextView.setText(name);

				ImageButton delButton = (ImageButton) convertView
						.findViewById(R.id.del_blacklist_button);
				// Listeners are rebuilt for every bind so a recycled row acts on the entry it
				// currently shows.
				delButton.setOnClickListener(new delOnClickListener(map));

				RelativeLayout logoLayout = (RelativeLayout) convertView
						.findViewById(R.id.blacklist_layout1);
				logoLayout.setOnClickListener(new renameOnClickListener(map));

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return convertView;
		}
	}

	private class delOnClickListener implements View.OnClickListener {
		Map<String, Object> item;
		/**
		 * Set on the worker thread from the entry's "mac" value just before the delete request.
		 */
		String mac = "";

		public delOnClickListener(Map<String, Object> map) {
			this.item = map;
		}

		@Override
		public void onClick(View v) {
			Hojy_CustomDialog.Builder dialogBuilder = new Hojy_CustomDialog.Builder(
					getFragmentActivity());
			dialogBuilder.setTitle(R.string.title_alert);
			dialogBuilder.setMessage(R.string.blacklist_remove);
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
							// deleteBlackList runs off the UI thread; the thread changes no list
							// itself and leaves that to the receiver through the success or
							// failure broadcast.
							new Thread() {
								@Override
								public void run() {
									try {
										Object oItem = item.get("mac");
										// A missing MAC is reported as a failed delete so the user
										// still gets a toast.
										if (oItem != null) {
											mac = oItem.toString();
											boolean isSuccess = NewBlackListManager
													.get(getFragmentActivity())
													.deleteBlackList(mac);
											if (isSuccess) {
												Intent mIntent = new Intent();
												mIntent.setAction(GlobalVar.Action_Del_Blacklist_Success);
												mIntent.putExtra("descMac",
														(String) item.get("mac"));
												getFragmentActivity()
														.sendBroadcast(mIntent);
											} else {
												getFragmentActivity()
														.sendBroadcast(
																new Intent(
																		GlobalVar.Action_Del_Blacklist_Fail));
											}
										} else
											getFragmentActivity().sendBroadcast(
													new Intent(
															GlobalVar.Action_Del_Blacklist_Fail));
									} catch (Exception e) {
										getFragmentActivity().sendBroadcast(
												new Intent(
														GlobalVar.Action_Del_Blacklist_Fail));
										e.printStackTrace();
									}
								}
							}.start();
							dialog.dismiss();
						}
					});
			// Not cancelable, so the dialog closes only through one of its two buttons.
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
			// Places the cursor at the end of the name but no further than 24, e.g. a 30-character
			// name gets the cursor at 24 and a 5-character name at 5.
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
							// The new name is stored against the entry's MAC; the redisplay then
							// shows it because getView reads names through getDeviceName.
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
