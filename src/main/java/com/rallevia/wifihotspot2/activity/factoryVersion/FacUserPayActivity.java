/*
 * Loads the server purchase page into a JavaScript-enabled WebView, using the device IMEI and user
 * name read from preferences, and keeps a wait dialog open until a page finishes. The nested
 * client keeps link navigation inside the WebView and closes that dialog. The back key walks the
 * WebView history and stops at the first page with a toast instead of leaving. The on-screen back
 * button is the way out: it opens FactoryPayInfoActivity with guideflag set, removes this activity
 * from mActivityManager and finishes.
 */
package com.rallevia.wifihotspot2.activity.factoryVersion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.util.CheckPhoneNet;
import com.rallevia.wifihotspot2.util.CustomWaitDialog;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.mActivityManager;

/**
 * Shows the flow purchase page in a WebView.
 */
public class FacUserPayActivity extends Activity {
	 WebView webview;
	 RelativeLayout ym_error;
	 RelativeLayout back_btn;
     /**
      * Shown in onCreate and closed by the client's onPageFinished.
      */
     private CustomWaitDialog waitDialog;
     long waitTime=2000;
     long touchTime=0;
	 @SuppressLint("SetJavaScriptEnabled") protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.fac_userpay);
	        // Paired with the removeActivity call in the back button handler.
	        mActivityManager.addActivity(this);
	        webview=(WebView)findViewById(R.id.paywebview);
	        ym_error=(RelativeLayout)findViewById(R.id.ym_error);
	        back_btn=(RelativeLayout)findViewById(R.id.back_btn);
	        waitDialog=new CustomWaitDialog(this);
			waitDialog.setContent("页面正在加载……");
			waitDialog.show();
	        webview.getSettings().setJavaScriptEnabled(true);
	        
	         String imei=SharedPreferencesTool.readStrConfig("mifi_imei", FacUserPayActivity.this);
	         String username=SharedPreferencesTool.readStrConfig("userName", FacUserPayActivity.this);
	         webview.loadUrl(GlobalVar.SERVER_URI + "/wifihotspot/servlet/buyflow.jsp?mifiImei="+imei+"&userName="+username);
	         Log.i("zx", "webview.loadUrl=="+GlobalVar.SERVER_URI + "/wifihotspot/servlet/buyflow.jsp?mifiImei="+imei+"&userName="+username);
	         webview.setWebViewClient(new HojyWebViewClient());
	        back_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("guideflag", true);
					intent.setClass(FacUserPayActivity.this, FactoryPayInfoActivity.class);
					startActivity(intent);
					mActivityManager.removeActivity(FacUserPayActivity.this);
					finish();
				}
			});
		    // This check only makes the error layout visible; the page load above has already been
		    // requested either way.
		    if (!CheckPhoneNet.isNetworkConnected(FacUserPayActivity.this)) {
                ym_error.setVisibility(View.VISIBLE);
		    }
	 }
	    
	    @Override
		public boolean onKeyDown(int keyCoder, KeyEvent event) {
			// Back with history goes one page back. Back on the first page is consumed with a
			// toast, so the key never closes the activity. Other keys return false and get default
			// handling.
			if (webview.canGoBack() && keyCoder == KeyEvent.KEYCODE_BACK) {
				webview.goBack();
				return true;
			} else if (!webview.canGoBack() && keyCoder == KeyEvent.KEYCODE_BACK){
				Toast.makeText(FacUserPayActivity.this, "当前为第一页", Toast.LENGTH_SHORT).show();
				return true;
			}
			
			return false;
		}
	    
	    private class HojyWebViewClient extends WebViewClient {  
	    	  
		    @Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		    	// Loading the URL in this same view and returning true keeps every followed link
		    	// inside the WebView rather than handing it to another app.
		    	view.loadUrl(url);
		        return true;  
		    } 
		    
		    @Override  
			public void onPageFinished(WebView view, String url) {  
				super.onPageFinished(view, url);  
				// This fires for every finished page, including pages reached through links, not
				// just the first load.
				if (waitDialog != null) {
					waitDialog.close();
				}
			}
			
			@Override  
			public void onPageStarted(WebView view, String url, Bitmap favicon) {             
				super.onPageStarted(view, url, favicon);  
			} 
	  
		}  
	 
}
