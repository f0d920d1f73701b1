/*
 * Shows the purchase records of the user whose name was saved under "userName", fetching them from
 * the server each time the screen opens and each time the refresh panel is tapped. Each fetch
 * shows a wait dialog and runs HttpGetUserPayInfo on a worker thread, which posts either the
 * response body or a failure code to mHandler. On the main thread the handler closes the dialog,
 * parses the JSON into the shared list field through getPayInfo and getpayInfo, and then binds a
 * FacPayAdapter or shows the no-data panel. When the no-data panel is shown and the "guideflag"
 * extra was not set, a full-screen image overlay is also shown until it is touched.
 */
package com.rallevia.wifihotspot2.activity.factoryVersion;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.util.CustomWaitDialog;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactoryPayInfoActivity extends Activity{
	private ListView payInfoListView;
	/**
	 * One list instance is kept for the activity's life: getPayInfo clears and refills it on every
	 * response, and each new adapter is handed this same object.
	 */
	private List<FacPayInfo> list=new ArrayList<FacPayInfo>();
	private LinearLayout fac_no_data,fac_refresh;
	private CustomWaitDialog waitDialog;//等待提示窗口
	private ImageView flowCalibratePromptImage = null;
	/**
	 * Read from the "guideflag" extra and false when absent; when true, the no-data overlay is
	 * never shown.
	 */
	private boolean guideFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fac_pay_info);
		payInfoListView=(ListView) findViewById(R.id.fac_pay_list);
		fac_no_data=(LinearLayout) findViewById(R.id.fac_no_data);
		fac_refresh=(LinearLayout) findViewById(R.id.fac_refresh);
		guideFlag=getIntent().getBooleanExtra("guideflag", false);
		
		waitDialog=new CustomWaitDialog(FactoryPayInfoActivity.this);
		waitDialog.setContent("正在获取最新数据……");
		waitDialog.show();
		getWebNewData();

		fac_refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The field is replaced on every tap, so the handler always closes the most
				// recently shown dialog.
				waitDialog=new CustomWaitDialog(FactoryPayInfoActivity.this);
				waitDialog.setContent("正在获取最新数据……");
				waitDialog.show();
				getWebNewData();
			}
		});
		
	}
	
	/**
	 * The request runs on a worker thread because Android forbids network calls on the main
	 * thread; results reach the UI only through mHandler, which keeps all view and list changes on
	 * the main thread.
	 */
	private void getWebNewData(){
		new Thread(new Runnable() {
			public void run() {
				// Uses the same preference key that MiFiLoginPageActivity writes after a
				// successful login.
				String imei =SharedPreferencesTool.readStrConfig("userName",FactoryPayInfoActivity.this);
				String result = HttpGetUserPayInfo(imei);
				Message msg = mHandler.obtainMessage();
				// "-1" is the sentinel that HttpGetUserPayInfo returns for every failure, so a
				// server body that is exactly "-1" is also treated as a failure.
				if(result.equals("-1"))
				{
					msg.what=1;
				}else{
					msg.obj=result;
					msg.what=0;
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	private void tset(){
		FacPayInfo facPayInfo1=new FacPayInfo();
		facPayInfo1.setTimeInfo("200014123");
		facPayInfo1.setPackageInfo("1G上网流量宝1");
		facPayInfo1.setUseState("1");
		facPayInfo1.setSequence("3904976923");
		list.add(facPayInfo1);
		
		FacPayInfo facPayInfo2=new FacPayInfo();
		facPayInfo2.setTimeInfo("200014123");
		facPayInfo2.setPackageInfo("1G上网流量宝2");
		facPayInfo2.setUseState("0");
		facPayInfo2.setSequence("4971983767");
		list.add(facPayInfo2);
		
		FacPayInfo facPayInfo3=new FacPayInfo();
		facPayInfo3.setTimeInfo("200014123");
		facPayInfo3.setPackageInfo("1G上网流量宝3");
		facPayInfo3.setUseState("1");
		facPayInfo3.setSequence("6109424026");
		list.add(facPayInfo3);
		
		FacPayInfo facPayInfo4=new FacPayInfo();
		facPayInfo4.setTimeInfo("200014123");
		facPayInfo4.setPackageInfo("1G上网流量宝4");
		facPayInfo4.setUseState("0");
		facPayInfo4.setSequence("5233739052");
		list.add(facPayInfo4);
		
		
		FacPayInfo facPayInfo5=new FacPayInfo();
		facPayInfo5.setTimeInfo("200014123");
		facPayInfo5.setPackageInfo("1G上网流量宝5");
		facPayInfo5.setUseState("1");
		facPayInfo5.setSequence("3233333183");
		list.add(facPayInfo5);
		
		FacPayInfo facPayInfo6=new FacPayInfo();
		facPayInfo6.setTimeInfo("200014123");
		facPayInfo6.setPackageInfo("1G上网流量宝6");
		facPayInfo6.setUseState("0");
		facPayInfo6.setSequence("7279848612");
		list.add(facPayInfo6);
	}
	
	/**
	 * Created without an explicit Looper, so it is bound to the thread that constructs the
	 * activity, which is the main thread; what 0 carries the response body and what 1 signals a
	 * failure.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what==0){
				if(FactoryPayInfoActivity.this.waitDialog != null){
					FactoryPayInfoActivity.this.waitDialog.close();
				}
				// The refresh panel is hidden as soon as any response arrives, even one that
				// parses to no records.
				fac_refresh.setVisibility(View.GONE);
				
				boolean bool = getPayInfo(msg.obj.toString());
				if(bool){
					payInfoListView.setAdapter(null);
					payInfoListView.setAdapter(new FacPayAdapter(FactoryPayInfoActivity.this, list));
					fac_no_data.setVisibility(View.GONE);
				}else{
					// With no records the list is unbound and the no-data panel is shown, and the
					// overlay is added as well unless the screen was opened with guideflag set.
					if (!guideFlag)
						displayFlowCalibratePrompt();
					payInfoListView.setAdapter(null);
					fac_no_data.setVisibility(View.VISIBLE);
				}
			}else if(msg.what==1){
				if(FactoryPayInfoActivity.this.waitDialog != null){
					FactoryPayInfoActivity.this.waitDialog.close();
				}
				// On failure the previous list contents stay as they were, and only the refresh
				// panel is made visible for a retry.
				fac_refresh.setVisibility(View.VISIBLE);
			}
		}
	};
			
	public void onClicked(View v) {
		switch (v.getId())
		{
			case R.id.back_btn://返回按钮
			{
				this.finish();
				break;
			}
			case R.id.fac_payweb:
			{
				// The current screen is finished after launching the payment screen, so it does
				// not stay under it in the back stack.
				Hojy_Intent.startIntent(FactoryPayInfoActivity.this, FacUserPayActivity.class);
				this.finish();
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Appends the user name to the query string as is, allows 10 s to connect and 2 s per read,
	 * and returns the UTF-8 body only for status 200; any other status or any exception yields
	 * "-1".
	 */
	public static String HttpGetUserPayInfo(String MifiIMEI)
	{
		String result = "";
		String httpUrl = GlobalVar.SERVER_URI + "/wifihotspot/servlet/buyflow.jsp?method=getRecords&userName=" 
									+ MifiIMEI;
		Log.i("zx", httpUrl);
		HttpGet httpRequest = new HttpGet(httpUrl);
		try
		{
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 2000);
			//取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);

			//若状态码为200 ok
			if(httpResponse.getStatusLine().getStatusCode() == 200)
			{
				//取出回应字串
				result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			}else
			{
				result = "-1";
			}
		}catch(ClientProtocolException e){
			result = "-1";
			e.printStackTrace();
		}catch(IOException e){
			result = "-1";
			e.printStackTrace();
		}catch(Exception e){
			result = "-1";
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Clears the list first, so stale rows are dropped even when this returns false. It returns
	 * true only when "result" equals "0" and "details" is non-empty; for example
	 * {"result":"0","details":[]} gives false and an empty list. A parse error part-way through
	 * the loop also gives false, but the rows added before the error stay in the list.
	 */
	private Boolean getPayInfo(String result) {
		Boolean b=false;
		try {
			if(list.size()!=0){
				list.clear();
			}
			JSONObject dataJson = new JSONObject(result); 
			if(dataJson.getString("result").equals("0")){
				JSONArray tmpArray = dataJson.getJSONArray("details"); 
				if(tmpArray.length()>0){
					for (int i = 0; i < tmpArray.length(); i++) {
						JSONObject payObject=tmpArray.getJSONObject(i);
						FacPayInfo fpi=getpayInfo(payObject);
						list.add(fpi);
					}
					b=true;
				}else{
					list.clear();
					b=false;
				}
			}else{
				b=false;
			}
		} catch (Exception e) {
			b=false;
		}
		return b;
	}

	/**
	 * 得到流量信息
	 */
	private FacPayInfo getpayInfo(JSONObject payObject) {
		// A missing key throws JSONException, which is caught here, so the returned object keeps
		// only the fields set before that key; an empty "sequence" is stored as "0".
		FacPayInfo fac=new FacPayInfo();
		try {
			fac.setTimeInfo(payObject.getString("timeInfo"));
			fac.setPackageInfo(payObject.getString("packageInfo"));
			fac.setUseState(payObject.getString("useState"));
			fac.setFlowInfo(payObject.getString("flowInfo"));
			if(payObject.getString("sequence").equals("")){
				fac.setSequence("0");
			}else{
				fac.setSequence(payObject.getString("sequence"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fac;
	}
	
	private void displayFlowCalibratePrompt(){
		// Once shown, the overlay is removed by the first touch, and the listener returns true so
		// the touch does not reach the views beneath it.
		getFlowCalibratePromptImageViewId().setVisibility(View.VISIBLE);

		getFlowCalibratePromptImageViewId().setFocusable(true);
		getFlowCalibratePromptImageViewId().setOnTouchListener(
		new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				getFlowCalibratePromptImageViewId().setFocusable(false);
				getFlowCalibratePromptImageViewId().setVisibility(View.GONE);
				return true;
			}
		});
	}
	
	private ImageView getFlowCalibratePromptImageViewId(){
		// The image is built and added on top of the content view only once at full size; later
		// calls reuse it, which keeps repeated prompts from stacking extra views.
		if(flowCalibratePromptImage == null){
			RelativeLayout.LayoutParams m_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			flowCalibratePromptImage = new ImageView(this);
			flowCalibratePromptImage.setBackgroundResource(R.drawable.fac_nobuydata_image);
			addContentView(flowCalibratePromptImage, m_LayoutParams);
		}
		return this.flowCalibratePromptImage;
	}
}
