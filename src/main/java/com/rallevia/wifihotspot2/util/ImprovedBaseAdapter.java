package com.rallevia.wifihotspot2.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 列表适配器: 每行由布局 layoutId 生成, 行内 viewIds 的控件存在 ViewHolder 中, 子类在 binData 中填入数据。
 */
public abstract class ImprovedBaseAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mData;
	private int mLayoutId;
	private int[] mViewIds;

	public ImprovedBaseAdapter(Context context, List<T> data, int layoutId, int[] viewIds) {
		mContext = context;
		mData = data;
		mLayoutId = layoutId;
		mViewIds = viewIds;
	}

	/** 换一组数据并刷新 */
	public void changeDataSourse(List<T> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
			convertView.setTag(new ViewHolder(convertView, mViewIds));
		}
		binData((ViewHolder) convertView.getTag(), position);
		return convertView;
	}

	/** 把第 position 项的数据填入该行 */
	protected abstract void binData(ViewHolder holder, int position);

	public static class ViewHolder {
		private SparseArray<View> mViews = new SparseArray<View>();

		public ViewHolder(View root, int[] viewIds) {
			for (int id : viewIds) {
				mViews.put(id, root.findViewById(id));
			}
		}

		public View getView(int id) {
			return mViews.get(id);
		}

		public TextView getTextView(int id) {
			return (TextView) mViews.get(id);
		}

		public ImageView getImageView(int id) {
			return (ImageView) mViews.get(id);
		}

		public Button getButton(int id) {
			return (Button) mViews.get(id);
		}
	}
}
