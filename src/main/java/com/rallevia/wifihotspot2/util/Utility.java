package com.rallevia.wifihotspot2.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 按行高设置列表的高度(列表放在可滚动的页面中时用)
 */
public class Utility {

	/** 列表的高度为所有行的高度之和 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		setListViewHeight(listView, Integer.MAX_VALUE);
	}

	/**
	 * Sizes the list to show up to showitem_num rows, adding half a row when more items exist.
	 * For example, 8 items of 40 px each with 5 shown gives 5*40 + 20 + 4 dividers. With 3
	 * items, the count drops to 3, giving 120 + 2 dividers. An empty adapter returns 0 and
	 * leaves the height alone.
	 */
	public static int setListViewHeight(ListView listView, int showitem_num) {
		int totalHeight = 0;
		int cnt_data = listView.getAdapter().getCount();
		if (cnt_data == 0)
			return 0;
		else {
			showitem_num = showitem_num > cnt_data ? cnt_data : showitem_num;

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			View listItem = null;
			for (int i = 0; i < showitem_num; i++) {
				listItem = listView.getAdapter().getView(i, null, listView);
				// measure(0, 0) is an UNSPECIFIED measure, so each row reports its natural
				// height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			if (cnt_data > showitem_num) {
				// Uses the last measured row as the height for the extra half row, which
				// assumes the rows have equal height.
				totalHeight = totalHeight + listItem.getMeasuredHeight() / 2;
				// 条数超过显示条数时，再多加半项的高度
			}

			params.height = totalHeight
					+ listView.getDividerHeight() * (showitem_num - 1);
			listView.setLayoutParams(params);
			return showitem_num;
		}
	}
}
