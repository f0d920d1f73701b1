package com.rallevia.wifihotspot2.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: Hojy_WaitDialog 
 * @Description: 自定义等待条
 * 
 */
public class Hojy_WaitDialog {
	private Context context;
    ProgressDialog showDlg = null;
	public Hojy_WaitDialog(Context context){
		this.context = context;
	}
	 private Timer mTimer = null;
     private TimerTask mTimerTask = null;
     private TimeoutListener timeoutListerner = null;
     public static interface TimeoutListener{        
     	public void timeoutCallback(); 
     }
     /**
      * Clears the listener first, so a cancelled timeout can no longer call back.
      */
     private void closeTimer(){
     	timeoutListerner = null;      	
     	if(mTimer != null){
     		mTimer.cancel();
     		mTimer = null;
     	}
     	if(mTimerTask != null){
     		mTimerTask.cancel();
     		mTimerTask = null;
     	}     
     }
     /**
      * Safe to call repeatedly; any exception from dismissing is ignored.
      */
     public void closeDialog(){
    	 try{
    		 closeTimer();
    		 if(showDlg!=null){
    			 showDlg.dismiss();
    			 showDlg = null;
	          }
    	 }catch(Exception e)
    	 {}          
     }     
	 public void showDialog(int resid){
		 try{
	          closeDialog();
	          
	          showDlg = new ProgressDialog(context);
	          showDlg.setMessage(context.getResources().getString(resid)); 
	          // The user cannot cancel the dialog with back; only closeDialog or a timeout removes
	          // it.
	          showDlg.setCancelable(false);      
	          showDlg.show();  
	     }catch(Exception e){ 
	            e.printStackTrace();
	            Log.i("e.printStackTrace()", e.toString());
	     }
	 }
     public void showDialog(int resid , int timeout){
           try{
              closeDialog();
              
	          showDlg = new ProgressDialog(context);
	          showDlg.setMessage(context.getResources().getString(resid));
	          showDlg.setCancelable(false);
	          // A timeout of 0 or less means no timer, so the dialog stays until closeDialog is
	          // called.
	          if(timeout > 0) {
	        	  mTimer=new Timer();
	              mTimerTask=new TimerTaskCustomer();
	              // The Timer fires on its own background thread, not the UI thread.
	              mTimer.schedule(mTimerTask, timeout);
	          }        
	          showDlg.show();  
		      }
	        	       
              catch(Exception e){
                   e.printStackTrace();
                   Log.i("e.printStackTrace()", e.toString());
              }
     }
     
     public void showDialog(int resid, int timeout, TimeoutListener listener){
         try{
            closeDialog();
            
     	    showDlg = new ProgressDialog(context);
     	    showDlg.setMessage(context.getResources().getString(resid));
     	    showDlg.setCancelable(false);
     	    if(timeout > 0) {
     	    	// The listener is stored only when a timer is started, so with no timeout it is
     	    	// never called.
     	    	timeoutListerner = listener;
     	    	mTimer=new Timer();
     	        mTimerTask=new TimerTaskCustomer();
     	        mTimer.schedule(mTimerTask, timeout);
     	    }        
     	    showDlg.show();  
	      }	        	       
         catch(Exception e){
              e.printStackTrace();
              Log.i("e.printStackTrace()", e.toString());
         }
     }
     
     /**
      * Unlike the other overloads, this has no try/catch, so an exception while showing reaches
      * the caller.
      */
     public void showDialog(String message){
         closeDialog();
         
     	 showDlg = new ProgressDialog(context);
     	 showDlg.setMessage(message);
     	 showDlg.setCancelable(false);     	        
     	 showDlg.show();        	       
     }
     
     
     private class TimerTaskCustomer extends TimerTask{
 		@Override
 		public void run() {
 	        try{	           
 	           if(timeoutListerner !=null){
		        	timeoutListerner.timeoutCallback();
		       } 
 	           if(showDlg!=null){
		        	showDlg.dismiss();
		        	showDlg = null;
		       }
		   }     
 	       catch(Exception e){
 	            e.printStackTrace();
 	       }
 		}    	
 	}
}
