/*
 * RelativeLayout that, on the down event of each touch, asks its ancestors not to intercept the
 * rest of the gesture, while returning false so its children still receive the touch.
 */
package com.rallevia.wifihotspot2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class FlowInfoListView extends RelativeLayout {

	public FlowInfoListView(Context context) {
		super(context);
	}

	public FlowInfoListView(Context context, AttributeSet attrs) {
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
