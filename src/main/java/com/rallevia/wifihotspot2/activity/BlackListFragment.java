package com.rallevia.wifihotspot2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 黑名单界面：列出设备的黑名单，每一项可以移出黑名单或重命名
 */
public class BlackListFragment extends ListFragment {

	private List<Map<String, Object>> mList;
	private BLAdapter adapter;
	private BlackListManager mBLManager;

	public static BlackListFragment newInstance() {
		return new BlackListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBLManager = BlackListManager.get(getActivity());
		// 显示的是管理器黑名单的副本，mBlackList 改变后要 updateList() 再刷新
		mList = new ArrayList<Map<String, Object>>(mBLManager.mBlackList);
		adapter = new BLAdapter(mList);
		setListAdapter(adapter);
		registerReceiver();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setDivider(null);
		getListView().setCacheColorHint(0);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void updateList() {
		mList.clear();
		mList.addAll(mBLManager.mBlackList);
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_Get_Blacklist_Success);
		filter.addAction(GlobalVar.Action_Add_Blacklist);// 其他界面加入了黑名单
		filter.addAction(GlobalVar.Action_Del_Blacklist_Success);
		filter.addAction(GlobalVar.Action_Del_Blacklist_Fail);
		getActivity().registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(GlobalVar.Action_Get_Blacklist_Success)
					|| action.equals(GlobalVar.Action_Add_Blacklist)) {
				updateList();
				adapter.notifyDataSetChanged();
			} else if (action.equals(GlobalVar.Action_Del_Blacklist_Success)) {
				Toast.makeText(context, R.string.remove_success, Toast.LENGTH_SHORT).show();
				// 重新查询设备，三个列表都按设备的结果刷新
				mBLManager.getBlackList();
			} else if (action.equals(GlobalVar.Action_Del_Blacklist_Fail)) {
				Toast.makeText(context, R.string.remove_fail, Toast.LENGTH_SHORT).show();
				mBLManager.getBlackList();
			}
		}
	};

	private class BLAdapter extends BaseAdapter {

		private List<Map<String, Object>> items;

		public BLAdapter(List<Map<String, Object>> list) {
			items = list;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> item = items.get(position);
			String name = mBLManager.getDeviceName(item);
			String mac = (String) item.get("mac");
			String logoName = "logo";
			if (mac.length() > 10) {
				logoName = mBLManager.getLogoName(mac.substring(0, 8));
			}
			int logoId = getResources().getIdentifier(logoName, "drawable", getActivity().getPackageName());

			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.blacklist_item, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.blacklist_logo);
			imageView.setImageResource(logoId);

			TextView nameTextView = (TextView) convertView.findViewById(R.id.blacklist_name);
			nameTextView.setText(name);

			//将设备移出黑名单
			ImageButton btn = (ImageButton) convertView.findViewById(R.id.del_blacklist_button);
			btn.setOnClickListener(new delOnClickListener(item));

			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.blacklist_layout1);
			layout.setOnClickListener(new renameOnClickListener(item));

			return convertView;
		}
	}

	private class delOnClickListener implements View.OnClickListener {

		Map<String, Object> item;

		public delOnClickListener(Map<String, Object> item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(getActivity());
			builder.setTitle(R.string.title_alert);
			builder.setMessage(R.string.blacklist_remove);
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 结果由管理器广播；先在本地移出黑名单, 历史连接(带连接时间)由随后的刷新从设备读回
					mBLManager.deleteBlackList((String) item.get("mac"));
					mBLManager.mBlackList.remove(item);
					updateList();
					adapter.notifyDataSetChanged();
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

		public renameOnClickListener(Map<String, Object> item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(getActivity());
			builder.setTitle(R.string.blacklist_rename_title);
			View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit, null);
			editText = (EditText) layout.findViewById(R.id.dialog_edit);
			String name = mBLManager.getDeviceName(item);
			editText.setText(name);
			editText.setHint(R.string.blacklist_rename_edit_hint);
			editText.setSelection((name.length() > 24) ? 24 : name.length());
			builder.setContentView(layout);
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mBLManager.setDeviceName((String) item.get("mac"), editText.getText().toString());
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			});
			builder.setCancelable(false);
			builder.create().show();
		}
	}
}
