/*
 * Runs a recharge by serial number in the background, in three server and device steps, and
 * reports each step on a wait dialog. doInBackground checks the user name and serial pair through
 * SerialRechargeModel, marks the serial used with an HTTP GET, then writes a new traffic package
 * to the device SDK. Progress goes to mHandler as what 1 to 3, and the result code 101 to 104 is
 * turned into a dialog by onPostExecute through SeralRechargeView. serialNum, strRecharge and
 * oneRecharge are set in doInBackground and reused later by the retry paths: 106 runs a fresh
 * task, while 104 and 105 come from a retry thread.
 */
package com.rallevia.wifihotspot2.activity.factoryVersion;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.middleControl.SerialRechargeIntface;
import com.rallevia.wifihotspot2.middleControl.SerialRechargeModel;
import com.rallevia.wifihotspot2.module.mifimanager.FlowRelative;
import com.rallevia.wifihotspot2.util.CustomWaitDialog;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/*
 * 充值步骤:
 * 1.获取订单号,充值金额信息
 * 2.检测充值订单,调用充值接口
 * 3.充值成功后,修改订单状态
 * 4.更新流量套餐
 * */
public class PayTask extends AsyncTask<String,Integer,Integer>
{
	private Context mContext;
	private String serialNum, strRecharge;
	private ExIHuayuMiFiSDK mifiSdk;			//sdk调用接口类
	private CustomWaitDialog waitDialog;	//等待对话框
	/**
	 * Whole part of the parsed recharge amount, added to the scaled package value in updateFlow.
	 */
	private long oneRecharge;				//本次已充金额
	/**
	 * Stored package value multiplied by 1024*1024, recomputed on each updateFlow call.
	 */
	private long paymentAll;				//所有累计金额
	private SeralRechargeView mRechargeView;
	/**
	 * Keeps its last parsed value when the preference is null or empty, and starts at 0.
	 */
	private long payment_package;			//当前流量套餐值
	public PayTask(Context context)
	{
		mContext = context;
		mRechargeView = new SeralRechargeView(mContext);
	}
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		waitDialog = new CustomWaitDialog(mContext);
		waitDialog.setContent("正在初始化……");
		waitDialog.show();
	}

	@Override
	protected Integer doInBackground(String... arg0) {
		// The caller must pass at least two strings, the serial number first and then the amount,
		// or indexing throws.
		serialNum = arg0[0];
		strRecharge = arg0[1];

		int code;
		String userName = SharedPreferencesTool.readStrConfig("userName", mContext);
		//设置本次流盘额
		try{
			// Fractions are dropped, so "2048.9" gives 2048. Any parse failure falls back to
			// 1024*1024*1024 = 1073741824, which still fits in an int before the widening.
			oneRecharge = ((long)Float.valueOf(strRecharge).floatValue());
		}catch(Exception e){
			e.printStackTrace();
			oneRecharge = 1024*1024*1024;
		}
		//延迟一下
		SystemClock.sleep(500);
		
		//1、发送请求，检测序列号
		SerialRechargeIntface srm = new SerialRechargeModel();
		// Messages are posted from the worker thread to mHandler, which updates the dialog on the
		// thread whose looper it was bound to.
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		mHandler.sendMessage(msg);
		// The key sent is userName + "#" + serialNum. A result of -1 gets exactly one retry after
		// 500 ms, and any nonzero result after that ends the task with 101.
		long rst = srm.requestSerialsFlow(userName +"#"+ serialNum);
		if(rst == -1){
			SystemClock.sleep(500);
			rst = srm.requestSerialsFlow(userName +"#"+ serialNum);
		}
		if(rst != 0){
			return 101;
		}
		//延迟一下
		SystemClock.sleep(500);

		//2.成功后，修改查询订单状态
		msg = mHandler.obtainMessage();
		msg.what = 2;
		mHandler.sendMessage(msg);

		// On any failure this returns "-1". That is not a JSON object, so parsing throws and
		// fac_state becomes "-1", which ends with 103.
		String fac_result = HttpSetSequenceState(userName, serialNum);
		Log.i("zx", "fac_result:"+fac_result);
		String fac_state;
		try{
			fac_state = new JSONObject(fac_result).getString("result");
		}catch(Exception e){
			fac_state = "-1";
		}
		// Only a "result" field equal to "0" lets the flow continue to the package update.
		if(!fac_state.equals("0")){
			return 103;
		}
		//延迟一下
		SystemClock.sleep(1000);
		
		msg = mHandler.obtainMessage();
		msg.what = 3;
		mHandler.sendMessage(msg);
		boolean boolIsSucee_trape = updateFlow();
		if(!boolIsSucee_trape)
			return 104;
		else
			code = 102;
		//延迟一下
		SystemClock.sleep(1000);
		
		// Reached only after all three steps succeed. The 1 s sleep above delays the success
		// dialog.
		return code;//101校验序列号失败 102成功 103修改订单状态失败 104更新流量包失败
	}
	
	/* 充值步骤
	 * 1.查询序列号信息
	 * 2.修改订单状态
	 * 3.调用充值接口
	 * */
	private Handler mHandler = new Handler(){
		// what 1 to 3 only change the dialog text. 106 restarts the whole flow, and 104 and 105
		// report the outcome of a retry thread.
		public void handleMessage(Message msg) 
		{
			if(msg.what == 1)
			{
				waitDialog.setContentShow("正在检测序列号");
			}else if(msg.what == 2){
				waitDialog.setContentShow("正在使用序列号");
			}else if(msg.what == 3){
				waitDialog.setContentShow("正在更新流量套餐");
			}else if(msg.what == 106){
				// A new instance is needed because an AsyncTask can execute only once. It reuses
				// this task's serialNum and strRecharge.
				PayTask ppt = new PayTask(mContext);
				ppt.execute(serialNum,strRecharge);
			}else if(msg.what == 104){
				mRechargeView.closeWaitDialog();
				mRechargeView.showDialogNotice("更新套餐信息失败！", "再试一次", "取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mRechargeView.close();
						// Replaces the waitDialog field so that the 105 branch closes this new
						// dialog. updateFlow then runs off the main thread, and the loop repeats
						// while it keeps failing.
						waitDialog = new CustomWaitDialog(mContext);
						waitDialog.setContent("正在更新套餐");
						waitDialog.show();
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								Message msg = mHandler.obtainMessage();
								boolean boolIsSucee_trape = updateFlow();
								if(!boolIsSucee_trape)
									msg.what = 104;
								else
									msg.what = 105;
								mHandler.sendMessage(msg);
							}
						}).start();
					}
				});
			}else if(msg.what == 105){
				mRechargeView.closeWaitDialog();
				// waitDialog can be null only if onPreExecute never ran.
				if(waitDialog != null)
					waitDialog.close();
				mRechargeView.showDialogInfo("恭喜您充值成功", "确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Hojy_Intent.startIntent(mContext, FactoryViewPagerActivity.class);
					}
				});
			}
		}
	};
	
	/*充值完成后的处理*/
	@Override
	protected void onPostExecute(Integer result) 
	{
		super.onPostExecute(result);
		// The progress dialog is closed first so the result dialog is not shown beneath it.
		if(waitDialog != null)
			waitDialog.close();
		
		switch (result) 
		{
		case 101://购买失败
			mRechargeView.closeWaitDialog();
			mRechargeView.showDialogInfo("对不起，校验订单失败！", "确定");
			break;
		case 102://购买成功
			mRechargeView.closeWaitDialog();
			mRechargeView.showDialogInfo("恭喜您充值成功", "确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Hojy_Intent.startIntent(mContext, FactoryViewPagerActivity.class);
				}
			});
			break;
		case 103://更新订单信息失败/超时
			mRechargeView.closeWaitDialog();
			mRechargeView.showDialogNotice("信息提交超时，充值失败！", "再试一次", "取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mRechargeView.close();
					// The flow is re-run by posting 106 rather than by running this instance
					// again.
					PayTask.this.cancel(true);
					Message msg = mHandler.obtainMessage();
					msg.what = 106;
					mHandler.sendMessage(msg);
				}
			});
			break;
		case 104://更新流量套餐信息失败
			mRechargeView.closeWaitDialog();
			mRechargeView.showDialogNotice("更新套餐信息失败！", "再试一次", "取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mRechargeView.close();
					waitDialog = new CustomWaitDialog(mContext);
					waitDialog.setContent("正在更新套餐");
					waitDialog.show();
					// updateFlow makes blocking SDK calls, so it runs on a plain thread. It
					// reports 104 to show the retry dialog again, or 105 for success.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							boolean boolIsSucee_trape = updateFlow();
							Message msg = mHandler.obtainMessage();
							if(!boolIsSucee_trape)
								msg.what = 104;
							else
								msg.what = 105;
							mHandler.sendMessage(msg);
						}
					}).start();
				}
			});
			break;
		}
	}
	
	/*4.更新流量包*/
	private boolean updateFlow()
	{
		
		// Example: a stored value of "500" gives 500*1024*1024 = 524288000. Adding oneRecharge
		// 1073741824 gives 1598029824, the value passed to the SDK.
		String payment = SharedPreferencesTool.readStrConfig(
				"payment_package", mContext);
		if(payment !=null && payment.length() >0){
			try{
				payment_package = Long.parseLong(payment);
			}catch(Exception e){
				payment_package = 0;
			}
		}
		paymentAll = payment_package * 1024 * 1024;//M
		long setFlow = paymentAll + oneRecharge;
		boolean boolSucess = this.setFlowPackageSdk(setFlow);
		return boolSucess;
	}
	
	
	/// <summary>
    /// 设置流量包
    /// </summary>
	public boolean setFlowPackageSdk(long value)
	{
		mifiSdk = ExIHuayuMiFiSDK.GetInstance();
		boolean boolSucess = false;
		boolean looperSet = true;
		int setnum = 0;
		// Each failure increments setnum, and the loop stops once it exceeds 3. That makes at most
		// four back-to-back calls with no delay, and the pay day is read again on every call.
		while(looperSet){
			boolSucess = mifiSdk.exSetTrafficPackage(value,new FlowRelative(mContext).getPayday());
			if(boolSucess){
				looperSet = false;
			}else{
				if(++setnum > 3) looperSet = false;
			}
		}
		return boolSucess;
	}
	
	/*2.修改序列号使用状态*/
	public String HttpSetSequenceState(String MifiIMEI, String sequence) {
		String resultData = "-1";
		
		// The user name is sent as the userName query parameter, and sequence carries the serial
		// number.
		String addr_url2 = GlobalVar.SERVER_URI + "/wifihotspot/servlet/buyflow.jsp?method=setUsed&sequence="+sequence+"&userName="+MifiIMEI;
		Log.i("zx", addr_url2);
		
				HttpGet httpRequest = new HttpGet(addr_url2);
				try {
					HttpClient httpclient = new DefaultHttpClient();
					//请求超时 10秒
					httpclient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT,
							10000);
					//读取超时 2秒
					httpclient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT,
							2000);				
					// The connect timeout is 10 s and the read timeout is 2 s. Only a 200 response
					// returns its body, and every other outcome leaves "-1".
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					// 判断是否请求成功
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// 获得返回的字符串
						resultData = EntityUtils.toString(httpResponse
								.getEntity(), HTTP.UTF_8);
					} else {
						// 如果不是200，表示请求失败
						resultData = "-1";
					}
				} catch (ClientProtocolException e) {
					resultData = "-1";
					e.printStackTrace();
				} catch (IOException e) {
					resultData = "-1";//连接超时处理
					e.printStackTrace();
				} catch (Exception e) {
					resultData = "-1";
					e.printStackTrace();
				}

		return resultData;
	}
}
