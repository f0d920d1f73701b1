package com.rallevia.wifihotspot2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 在线设备界面的Tab栏：PagerSlidingTabStrip库的Tab栏，选中Tab的标题另用一种颜色
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

	private ViewPager pager;
	private int selectedTextColor;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectedTextColor = getTextColor();
	}

	@Override
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		super.setViewPager(pager);
	}

	/**
	 * 设置选中的Tab的字体颜色
	 */
	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 库的每个setter都把标题恢复成普通颜色，所以在标题绘制之前给选中的Tab上色
		LinearLayout tabs = (LinearLayout) getChildAt(0);
		for (int i = 0; pager != null && i < tabs.getChildCount(); i++) {
			View tab = tabs.getChildAt(i);
			if (tab instanceof TextView) {
				((TextView) tab).setTextColor(i == pager.getCurrentItem() ? selectedTextColor : getTextColor());
			}
		}
		super.onDraw(canvas);
	}
}
