/*
 * Lists the clients currently connected to the hotspot and lets the user blacklist or rename any
 * client except this phone, whose own row is pinned first. The adapter reads mList, a copy of the
 * manager's mCurrentList that is refreshed on every Action_Get_Blacklist_Success broadcast.
 * Blacklisting runs addBlackList on a worker thread, which reports success or failure by
 * broadcast. The receiver, on the main thread, then moves the entry from the manager's current
 * list into its blacklist, announces Action_Add_Blacklist and redraws. Renaming writes the new
 * name through the manager and redraws the list.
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

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.middleControl.NewBlackListManager;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.LoaclMacManager;
import com.rallevia.wifihotspot2.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewBlackListCurrentFragment extends ListFragment {
	private final static String TAG = "NewBlackListCurrentFragment";

	private BLCurrentAdapter adapter;
	private NewBlackListManager mBLManager;
	private List<Map<String, Object>> mList;

	/**
	 * This is reused for each row: getView overwrites it with the formatted flux of the row being
	 * bound.
	 */
	private String dayFluxValue = "";

	public static NewBlackListCurrentFragment newInstance() {
		NewBlackListCurrentFragment fragment = new NewBlackListCurrentFragment();
		return fragment;
	}

	private FragmentActivity fragActivity = null;

	/**
	 * The first call caches getActivity(), and every later call returns that same activity.
	 */
	private FragmentActivity getFragmentActivity() {
		if (null == fragActivity) {
			fragActivity = this.getActivity();
		}
		return fragActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBLManager = NewBlackListManager.get(getFragmentActivity());
		// The copy keeps the adapter off the manager's own list; updateItems reorders mList in
		// place, and the manager's order is left alone.
		mList = new ArrayList<Map<String, Object>>(mBLManager.mCurrentList);
		adapter = new BLCurrentAdapter(mList);
		setListAdapter(adapter);
		// Registered on the host activity here and removed in onDestroy, so updates arrive even
		// while the tab is off screen.
		registerReceiver();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setDivider(null);
		// A cache colour hint of 0 (transparent) stops the list from painting a solid colour
		// behind rows while scrolling.
		getListView().setCacheColorHint(0);
	}

	@Override
	public void onDestroy() {
		getFragmentActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_Get_Blacklist_Success);
		filter.addAction(GlobalVar.Action_Current_Add_Blacklist_Success);
		filter.addAction(GlobalVar.Action_Current_Add_Blacklist_Fail);
		getFragmentActivity().registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "action=" + action);
			// updateList refreshes mList from the manager, and updateItems then moves this phone's
			// entry back to the top.
			if (action.equals(GlobalVar.Action_Get_Blacklist_Success)) {
				updateList();
				adapter.updateItems(mList);
				adapter.notifyDataSetChanged();
			} else if (action
					.equals(GlobalVar.Action_Current_Add_Blacklist_Success)) {
				String addMac = intent.getStringExtra("descMac");
				Log.e("12345", "current receive mac = " + addMac);
				Map<String, Object> addItem = null;
				// Mutations of the manager's two lists are locked on this fragment instance.
				synchronized (NewBlackListCurrentFragment.this) {
					addItem = NewBlackListManager.get(getFragmentActivity())
							.findItem(mBLManager.mCurrentList, addMac);
					// If the MAC is no longer in the current list, for example after a refresh
					// removed it, nothing changes and no toast is shown.
					if (addItem != null) {
						mBLManager.mCurrentList.remove(addItem);
						// isExist keeps the blacklist free of duplicates, and Action_Add_Blacklist
						// is broadcast only when the entry is newly added.
						if (!NewBlackListManager.get(getFragmentActivity())
								.isExist(mBLManager.mBlackList, addItem)) {
							mBLManager.mBlackList.add(addItem);
							getFragmentActivity()
									.sendBroadcast(
											new Intent(
													GlobalVar.Action_Add_Blacklist));
						}
						updateList();
						adapter.updateItems(mList);
						adapter.notifyDataSetChanged();
						NewBlackListManager.get(getFragmentActivity())
								.showToast(R.string.add_success);
					}

				}
			} else if (action
					.equals(GlobalVar.Action_Current_Add_Blacklist_Fail)) {
				NewBlackListManager.get(getFragmentActivity()).showToast(
						R.string.add_fail);
			}
		}
	};

	/**
	 * The list is cleared and refilled so the adapter keeps the same list object and sees the new
	 * contents.
	 */
	private void updateList() {
		mList.clear();
		mList.addAll(mBLManager.mCurrentList);
	}

	private class BLCurrentAdapter extends BaseAdapter {

		private List<Map<String, Object>> items;

		/**
		 * items becomes an alias of the given list, so the reorder also changes the caller's list.
		 * Every item needs a String "mac" value. Example: [A, B, phone] becomes [phone, A, B]. The
		 * loop breaks right after removing and inserting, so the iterator is never advanced on the
		 * modified list.
		 */
		public synchronized void updateItems(
				List<Map<String, Object>> mCurrentList) {
			items = mCurrentList;
			String phoneMac = new LoaclMacManager(getFragmentActivity())
					.getLocalMac();
			// Move this phone's own entry to the top of the list
			for (Map<String, Object> map : items) {
				if (((String) map.get("mac")).equalsIgnoreCase(phoneMac)) {
					Map<String, Object> localInfo = map;
					items.remove(map);
					items.add(0, localInfo);
					break;
				}
			}
		}

		public BLCurrentAdapter(List<Map<String, Object>> mCurrentList) {
			updateItems(mCurrentList);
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
		 * Type 0 is this phone's own row with the "me" layout, and type 1 is every other client.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows themselves do not respond to clicks; the add button and the name area inside
			// each guest row carry the listeners.
			return false;
		}

		@Override
		public synchronized int getItemViewType(int position) {
			// Only position 0 can be type 0, and only if its MAC matches the phone's MAC ignoring
			// case; for example, "aa:bb:…" matches "AA:BB:…".
			if (position == 0) {
				String mac = (String) items.get(0).get("mac");
				String phoneMac = new LoaclMacManager(getFragmentActivity())
						.getLocalMac();
				if (mac != null && mac.equalsIgnoreCase(phoneMac)) {
					return 0;
				}
			}
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> item = null;
			String mac, name, flux = "", logoName;
			// Fields are read from the item under the adapter lock, and the views are bound
			// outside it.
			synchronized (this) {
				item = items.get(position);
				mac = (String) item.get("mac");
				name = mBLManager.getDeviceName(item);
				Object tempflux = item.get("flux");
				if (tempflux != null) {
					flux = tempflux.toString();
				}
				logoName = "logo";
				Log.e("12345", "item[" + position + "]" + "mac=" + mac + "name="
						+ name);
			}
			// MACs longer than 10 characters pick a logo by their first 8 characters, such as
			// "AA:BB:CC" from "AA:BB:CC:DD:EE:FF". Shorter ones keep the "logo" drawable.
			// getIdentifier returns 0 when no drawable has that name.
			if (mac.length() > 10) {
				logoName = mBLManager.getLogoName(mac.substring(0, 8));
			}
			int logoId = getResources().getIdentifier(logoName, "drawable",
					getFragmentActivity().getPackageName());
			ImageView logoIv;
			TextView nameTv, fluxTv;
			ImageButton backBtn;
			RelativeLayout relativeLayout;
			// The flux must be a decimal number for Long.parseLong. A missing or empty value is
			// shown as "0B".
			if (null != flux && !flux.equals("")) {
				dayFluxValue = CommonMethods
						.fluxUnitConvert(Long.parseLong(flux));
			} else
				dayFluxValue = "0B";

			// The own-row layout is inflated fresh on every bind, and convertView is ignored for
			// this type.
			if (getItemViewType(position) == 0) {
				convertView = getFragmentActivity().getLayoutInflater().inflate(
						R.layout.new_blacklist_item_me, null);

				logoIv = (ImageView) convertView.findViewById(R.id.blacklist_logo);
				logoIv.setImageResource(logoId);

				fluxTv = (TextView) convertView.findViewById(R.id.self_flux);
				fluxTv.setText(dayFluxValue);
			} else {
				if (convertView == null) {
					convertView = getFragmentActivity().getLayoutInflater().inflate(
							R.layout.new_blacklist_item_guest, null);
				}

				logoIv = (ImageView) convertView.findViewById(R.id.blacklist_logo);
				logoIv.setImageResource(logoId);

				nameTv = (TextView) convertView.findViewById(R.id.blacklist_name);
				nameTv.setText(name);

				fluxTv = (TextView) convertView.findViewById(R.id.blacklist_flux);
				fluxTv.setText(dayFluxValue);

				backBtn = (ImageButton) convertView
						.findViewById(R.id.add_blacklist_button);
				// New listeners are attached on every bind so a reused row view acts on the item
				// it currently shows.
				backBtn.setOnClickListener(new addOnClickListener(item));

				relativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.blacklist_layout1);
				relativeLayout.setOnClickListener(new renameOnClickListener(
						item));
			}
			return convertView;
		}
	}

	private class addOnClickListener implements View.OnClickListener {
		Map<String, Object> item;
		/**
		 * This field is written by the worker thread on each confirmed click.
		 */
		String mac = "";

		public addOnClickListener(Map<String, Object> item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(
					getFragmentActivity());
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
					// addBlackList runs off the UI thread. Its result comes back as a broadcast,
					// which the fragment's receiver handles on the main thread.
					new Thread() {
						public void run() {
							try {
								Object oItem = item.get("mac");
								if (null != oItem) {
									mac = oItem.toString();
									String phoneMac = new LoaclMacManager(
											getFragmentActivity())
											.getLocalMac();
									Log.e("click", "Local Phone Mac = "
											+ phoneMac + "\nCurrent Mac = "
											+ mac);
									// When the selected MAC is the phone's own, nothing is sent,
									// neither success nor failure.
									if (!phoneMac.equalsIgnoreCase(mac)) {
										boolean isSuccess = NewBlackListManager
												.get(getFragmentActivity())
												.addBlackList(mac);
										if (isSuccess) {
											Intent mIntent = new Intent();
											mIntent.setAction(GlobalVar.Action_Current_Add_Blacklist_Success);
											// The success broadcast carries the MAC as "descMac",
											// and the receiver uses it to find and move the entry.
											mIntent.putExtra("descMac",
													(String) item.get("mac"));
											getFragmentActivity()
													.sendBroadcast(mIntent);
										} else {
											getFragmentActivity()
													.sendBroadcast(
															new Intent(
																	GlobalVar.Action_Current_Add_Blacklist_Fail));
										}
									}
								} else {
									getFragmentActivity().sendBroadcast(
											new Intent(
													GlobalVar.Action_Current_Add_Blacklist_Fail));
								}
							} catch (Exception e) {
								getFragmentActivity().sendBroadcast(
										new Intent(
												GlobalVar.Action_Current_Add_Blacklist_Fail));
								e.printStackTrace();
							}
						}
					}.start();
					// The dialog closes at once, without waiting for the worker thread to finish.
					dialog.dismiss();
				}
			});
			builder.setCancelable(false);
			builder.create().show();
		}
	}

	private class renameOnClickListener implements View.OnClickListener {
		Map<String, Object> item;
		EditText editText;

		public renameOnClickListener(Map<String, Object> map) {
			item = map;
		}

		@Override
		public void onClick(View v) {
			Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(
					getFragmentActivity());
			builder.setTitle(R.string.blacklist_rename_title);
			View view = getFragmentActivity().getLayoutInflater().inflate(
					R.layout.dialog_edit, null);
			editText = (EditText) view.findViewById(R.id.dialog_edit);
			String name = mBLManager.getDeviceName(item);
			editText.setText(name);
			editText.setHint(R.string.blacklist_rename_edit_hint);
			// The cursor is placed at the end of the name but no further than 24 characters; a
			// 30-character name puts it at 24.
			editText.setSelection(name.length() > 24 ? 24 : name.length());
			builder.setContentView(view);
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
					// The name is stored against the item's MAC. notifyDataSetChanged redraws the
					// rows, and getView reads the name back through getDeviceName.
					mBLManager.setDeviceName((String) item.get("mac"), name);
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			});
			builder.setCancelable(false);
			builder.create().show();
		}
	}
}
