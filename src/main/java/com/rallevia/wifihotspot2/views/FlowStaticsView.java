/*
 * LinearLayout with the same touch rule: each down event stops ancestors from intercepting that
 * gesture, and later events go through normal interception.
 */
package com.rallevia.wifihotspot2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class FlowStaticsView extends LinearLayout {

	public FlowStaticsView(Context context) {
		super(context);
	}

	public FlowStaticsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction()== MotionEvent.ACTION_DOWN){
			this.getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		}else{
			return super.onInterceptTouchEvent(ev);
		}
	}
	
	
}
