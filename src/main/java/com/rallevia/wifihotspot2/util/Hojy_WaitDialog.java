/*
 * Shows one modal, non-cancelable wait dialog at a time and can dismiss it after a timeout. Every
 * showDialog overload calls closeDialog first, so a new dialog replaces the old one and cancels
 * its pending timeout and listener. A timeout posts a TimerTaskCustomer on a main-looper Handler.
 * The task dismisses the dialog and then calls the listener, if one was given. showDlg, mTimer,
 * mTimerTask and timeoutListerner are the state shared by these calls.
 */
package com.rallevia.wifihotspot2.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;

/**
 * @ClassName: Hojy_WaitDialog 
 * @Description: 自定义等待条
 * 
 */
public class Hojy_WaitDialog {
	private Context context;
    /**
     * Holds the dialog currently on screen; null when none is showing.
     */
    WaitDlg showDlg = null;
	public Hojy_WaitDialog(Context context){
		this.context = context;
	}
	 /**
	  * Non-null from the moment a timeout is scheduled until closeTimer runs.
	  */
	 private Handler mTimer = null;
     private TimerTaskCustomer mTimerTask = null;
     private TimeoutListener timeoutListerner = null;
     public static interface TimeoutListener{        
     	public void timeoutCallback(); 
     }
     private void closeTimer(){
     	// The listener is cleared together with the posted task, so a cancelled timeout cannot
     	// call back.
     	timeoutListerner = null;      	
     	if(mTimer != null){
     		mTimer.removeCallbacks(mTimerTask);
     		mTimer = null;
     	}
     	if(mTimerTask != null){
     		mTimerTask = null;
     	}     
     }
     public void closeDialog(){
    	 // An exception from dismiss is swallowed, and showDlg then stays set.
    	 try{
    		 closeTimer();
    		 if(showDlg!=null){
    			 showDlg.dismiss();
    			 showDlg = null;
	          }
    	 }catch(Exception e)
    	 {}          
     }     
	 /**
	  * No timeout: the dialog stays until closeDialog or the next showDialog.
	  */
	 public void showDialog(int resid){
		 try{
	          closeDialog();
	          
	          showDlg = new WaitDlg(context);
	          showDlg.setMessage(context.getResources().getString(resid)); 
	          showDlg.setCancelable(false);      
	          showDlg.show();  
	     }catch(Exception e){ 
	            e.printStackTrace();
	            Log.i("e.printStackTrace()", e.toString());
	     }
	 }
     /**
      * The timeout is in milliseconds; zero or less schedules nothing. For example, showDialog(id,
      * 3000) dismisses the dialog after about three seconds. No listener is attached, because
      * closeDialog has already cleared it.
      */
     public void showDialog(int resid , int timeout){
           try{
              closeDialog();
              
	          showDlg = new WaitDlg(context);
	          showDlg.setMessage(context.getResources().getString(resid));
	          showDlg.setCancelable(false);
	          if(timeout > 0) {
	        	  mTimer=new Handler(Looper.getMainLooper());
	              mTimerTask=new TimerTaskCustomer();
	              // The timeout runs on the main thread, so its listener may touch the views.
	              mTimer.postDelayed(mTimerTask, timeout);
	          }        
	          showDlg.show();  
		      }
	        	       
              catch(Exception e){
                   e.printStackTrace();
                   Log.i("e.printStackTrace()", e.toString());
              }
     }
     
     public void showDialog(int resid, int timeout, TimeoutListener listener){
         showDialog(context.getResources().getString(resid), timeout, listener);
     }
     
     public void showDialog(String message, int timeout, TimeoutListener listener){
         try{
            closeDialog();
            
     	    showDlg = new WaitDlg(context);
     	    showDlg.setMessage(message);
     	    showDlg.setCancelable(false);
     	    if(timeout > 0) {
     	    	// The listener is kept only when a timeout is scheduled. With timeout 0 it is
     	    	// dropped and never called.
     	    	timeoutListerner = listener;
     	    	mTimer=new Handler(Looper.getMainLooper());
     	        mTimerTask=new TimerTaskCustomer();
     	        mTimer.postDelayed(mTimerTask, timeout);
     	    }        
     	    showDlg.show();  
	      }	        	       
         catch(Exception e){
              e.printStackTrace();
              Log.i("e.printStackTrace()", e.toString());
         }
     }
     
     /**
      * Unlike the other overloads, this one has no try, so any exception from building or showing
      * the dialog reaches the caller.
      */
     public void showDialog(String message){
         closeDialog();
         
     	 showDlg = new WaitDlg(context);
     	 showDlg.setMessage(message);
     	 showDlg.setCancelable(false);     	        
     	 showDlg.show();        	       
     }
     
     
     private class TimerTaskCustomer implements Runnable{
 		@Override
 		public void run() {
 	        try{	           
 	           // The timed-out dialog goes first, so a dialog that the listener shows stays.
 	           if(showDlg!=null){
		        	showDlg.dismiss();
		        	showDlg = null;
		       }
 	           if(timeoutListerner !=null){
		        	// After the callback, the listener and mTimer stay set until the next
		        	// closeDialog clears them.
		        	timeoutListerner.timeoutCallback();
		       } 
		   }     
 	       catch(Exception e){
 	            e.printStackTrace();
 	       }
 		}    	
 	}
     
     /**
      * 等待条的样子: R.layout.wait_dialog, progress_dialog 风格
      */
     static class WaitDlg extends Dialog{
    	 WaitDlg(Context context){
    		 super(context, R.style.progress_dialog);
    		 setContentView(R.layout.wait_dialog);
    	 }
    	 /**
    	  * Relies on the constructor's setContentView having already installed the layout that
    	  * holds id_tv_loadingmsg.
    	  */
    	 void setMessage(CharSequence message){
    		 ((TextView)findViewById(R.id.id_tv_loadingmsg)).setText(message);
    	 }
     }
}
