/*
 * Launches another activity from the current one and then finishes the current one. A constructor
 * builds the explicit Intent and stores the caller's class name under the "backActivity" extra.
 * Call putExtraData and setAnimation before startActivity. startActivity starts the Intent,
 * applies the chosen enter/exit animation pair through overridePendingTransition and calls finish
 * on the source activity.
 */
package com.rallevia.wifihotspot2.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.rallevia.wifihotspot2.R;

public final class ActivityCutoverHelper {

	/**
	 * Defaults to the left-right slide; the static presets are initialized when the class loads,
	 * so referring to one declared further down is valid.
	 */
	private AnimateParameter animateParameter = ActivityCutoverHelper.TRANS_LEFT_RIGHT;
	
	private Activity context = null;
	
	private Intent intent = null;
	
	private String fromActivityString = null;
	
	private String toActivityString = null;
	
	private ActivityCutoverHelper(Activity context, Intent intent){
		this.intent = intent;
		this.context = context;
		this.intent.putExtra("backActivity", fromActivityString);
	}
	
	public ActivityCutoverHelper(Activity fromActivity, Class<?> toActivity){		
		this.intent = new Intent(fromActivity, toActivity);
		this.fromActivityString = fromActivity.getClass().getName();
		this.toActivityString = toActivity.getName();
		this.intent.putExtra("backActivity", fromActivityString);
		this.context = fromActivity;
	}
	
	/**
	 * If Class.forName fails, the exception is only printed and intent and context stay null:
	 * startActivity then launches nothing, and putExtraData throws NullPointerException.
	 */
	public ActivityCutoverHelper(Activity fromActivity,String className){		
		try {
			this.fromActivityString = fromActivity.getClass().getName();
			this.toActivityString = className;			
	        Class<?> toActivity = Class.forName(className);
	    	this.intent = new Intent(fromActivity, toActivity );
	    	this.intent.putExtra("backActivity", fromActivityString);
	    	this.context = fromActivity;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
		
	public void putExtraData(String key, String data){
		intent.putExtra(key, data);
	}

	public void setAnimation(AnimateParameter animation){
		this.animateParameter = animation;
	}
	
	/**
	 * With a null context, the thrown-and-caught exception only prints a stack trace; nothing is
	 * started.
	 */
	public void startActivity(){
		if(context == null){
			try {
				throw new Exception("startActivity context must not null.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			context.startActivity(intent);
			// A null passed to setAnimation falls back to TRANS_NO_NO, whose zero ids mean no
			// animation.
			if(this.animateParameter == null){
				this.animateParameter = ActivityCutoverHelper.TRANS_NO_NO;
			}
			int sdkVer = android.os.Build.VERSION.SDK_INT;
			android.util.Log.d("ActivityCutoverHelper.class", "System.os.Version.SDK_INT="+sdkVer);
			// overridePendingTransition has to follow startActivity to affect this transition; the
			// enter id animates the new activity, the exit id the old one.
			context.overridePendingTransition(this.animateParameter.enterAnimation, this.animateParameter.exitAnimation);
			
			// Finishing removes the source from the back stack, so the target only knows its
			// origin through the backActivity extra.
			context.finish();			
		}
	}
	
	public static final  AnimateParameter TRANS_NO_NO 			= new AnimateParameter(0,0);
	public static final  AnimateParameter TRANS_NO_UP 			= new AnimateParameter(R.anim.trans_come_to_down, R.anim.fade_no);
	public static final  AnimateParameter TRANS_NO_DOWN 		= new AnimateParameter(R.anim.trans_come_to_up, R.anim.fade_no);
	public static final  AnimateParameter TRANS_NO_LEFT 		= new AnimateParameter(R.anim.trans_come_to_right, android.R.anim.fade_out);
	public static final  AnimateParameter TRANS_NO_RIGHT 		= new AnimateParameter(R.anim.trans_come_to_left, R.anim.fade_no);
	public static final  AnimateParameter FADE_IN_OUT 			= new AnimateParameter(android.R.anim.fade_out, android.R.anim.fade_in);
	public static final  AnimateParameter TRANS_LEFT_RIGHT		= new AnimateParameter(R.anim.trans_come_to_left, R.anim.trans_hide_to_left);
	public static final  AnimateParameter TRANS_RIGHT_LEFT		= new AnimateParameter(R.anim.trans_come_to_right, R.anim.trans_hide_to_right);
	public static final  AnimateParameter TRANS_UP_DOWN 		= new AnimateParameter(R.anim.trans_come_to_up, R.anim.trans_hide_to_up);
	public static final  AnimateParameter TRANS_DOWN_UP 		= new AnimateParameter(R.anim.trans_come_to_down, R.anim.trans_hide_to_down);
	public static final  AnimateParameter ZOOM_IN_OUT 			= new AnimateParameter(R.anim.scale_zoom_out, R.anim.scale_zoom_in);	
	public static final  AnimateParameter TRANS_LEFT_NO 		= new AnimateParameter(android.R.anim.fade_in, android.R.anim.slide_out_right);
}
