/*
 * Sends power-off, reboot, factory-reset and data-connection commands to a MiFi device and reports
 * each outcome as a broadcast through Hojy_Intent. Each command method reads the "supportSdk"
 * preference. The value "2" runs the ExIHuayuMiFiSDK call on a new thread and broadcasts its
 * boolean result directly. Any other value sends an HTTP request through ExIHuayuMiFi with the
 * shared listener. The listener turns the request's userAgent into a message code, and the handler
 * either retries a failed reset, power-off or recovery, or broadcasts the final result; FailTime
 * is shared by all requests and bounds those retries.
 */
package com.rallevia.wifihotspot2.middleControl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFi;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.http.HttpRequestListener;
import com.rallevia.wifihotspot2.util.xml.XmlFactory;
import com.rallevia.wifihotspot2.util.xml.XmlParser;

import org.apache.http.HttpResponse;

public class WiFiHotManager {
	private Context mContext;
	/**
	 * Counts consecutive HTTP failures across every request kind; any success sets it back to 0,
	 * and the handler also sets it to 0 when it gives up.
	 */
	private int FailTime = 0;
	private XmlParser xmlParser = XmlFactory.getDefaultParser();
	private boolean mifiConnectFlag; // MiFI连接的标志
	private int i = 0;
	private String supportSdk = "";
	/**
	 * Fetched again inside each worker thread right before use.
	 */
	private ExIHuayuMiFiSDK mifiSdk;
	
	/**
	 * Message codes the listener posts to the handler; codes 1 to 3 drive retries, the rest only
	 * map to broadcasts.
	 */
	private final int SEND_RESET_REQ_FAILED = 1;
	private final int SEND_POWEROFF_REQ_FAILED = 2;
	private final int SEND_RECOVERY_REQ_FAILED = 3;
	private final int SEND_RESET_REQ_SUCCESS = 4;
	private final int SEND_POWEROFF_REQ_SUCCESS = 5;
	private final int SEND_RECOVERY_REQ_SUCCESS = 6;
    private final int SET_MIFI_CONNECT_SUCCESS = 7;
    private final int SET_MIFI_CONNECT_FAILED = 8;
	
	public WiFiHotManager(Context context) {
		mContext = context;
	}
	
	/**
	 * Built with no Looper argument, so it is bound to the Looper of the thread that creates this
	 * manager, and every HTTP-path retry and result broadcast runs there.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
            
                case SEND_RESET_REQ_FAILED:
                	// The listener counts before posting, so this passes after failures 1 to 3 and
                	// a command is sent at most four times: on the fourth failure FailTime is 4
                	// and the fail broadcast goes out instead.
                	if(FailTime < 4){
                		SendResetRequest();
                	}else{
                		FailTime = 0 ;
                		Hojy_Intent.sendBroadcast(mContext, "set_reset_fail");
                	}

                	break;
                	
                case SEND_POWEROFF_REQ_FAILED:
                	if(FailTime < 4){
                		SendPoweroffRequest();
					}else {
						FailTime = 0 ;
						Hojy_Intent.sendBroadcast(mContext, "set_poweroff_fail");
					}

                	break;
                    
                case SEND_RECOVERY_REQ_FAILED:
                	if(FailTime < 4){
                		SendRecoveryRequest(); 
                	}else{
                		FailTime = 0 ;
                		Hojy_Intent.sendBroadcast(mContext, "set_fail");
                	}

                	break;
                    
                case SEND_RESET_REQ_SUCCESS:
                	Hojy_Intent.sendBroadcast(mContext, "set_reset_success");
                    
                    break ;
                case SEND_POWEROFF_REQ_SUCCESS:
                	Hojy_Intent.sendBroadcast(mContext, "set_poweroff_success");
                    
                    break ;
                    
                case SEND_RECOVERY_REQ_SUCCESS:
					Hojy_Intent.sendBroadcast(mContext, "set_success");
					break ;

				// Connection results get no retry; a failure here only bumps FailTime.
				case SET_MIFI_CONNECT_SUCCESS:
                    Hojy_Intent.sendBroadcast(mContext, "wan_success");
                    break;

                case SET_MIFI_CONNECT_FAILED:
                    Hojy_Intent.sendBroadcast(mContext, "wan_failed");
                    break;

			}
		}
		
	};
	
	/**
	 * Posts a message carrying only the code, which hands the listener's callbacks over to the
	 * handler's thread.
	 */
	public void createMsg(int what) {
		Message setMsg = handler.obtainMessage();
		setMsg.what = what;
		setMsg.sendToTarget();         
	}
	
	HttpRequestListener listener = new HttpRequestListener() {
		
		@Override
		public void requestFailed(HttpResponse response, String userAgent) {
			// Incremented before the message is posted, so the handler's check includes this
			// failure.
			FailTime = FailTime + 1;
			Log.e("alen", "请求失败，返回userAgent:" + userAgent);
			// userAgent names the request kind; a value matching no branch only changes FailTime.
			if(userAgent.equals("reset")){
				createMsg(SEND_RESET_REQ_FAILED);
			} else if(userAgent.equals("poweroff")){
				createMsg(SEND_POWEROFF_REQ_FAILED);
			} else if(userAgent.equals("restore_defaults")){
				createMsg(SEND_RECOVERY_REQ_FAILED);
			} else if(userAgent.equals("wan")){
				createMsg(SET_MIFI_CONNECT_FAILED);
			} else if(userAgent.equals("wifi_hotspot_software_notice")){
                Log.e("alen", "fail...");
            }
		}
		
		@Override
		public void requestFinished(HttpResponse response, String userAgent) {
			// Reset on any success so the next failure starts a fresh retry budget.
			FailTime = 0;
			Log.e("alen", "请求chengong，返回userAgent:" + userAgent);
			if (userAgent.equals("reset")) {
				createMsg(SEND_RESET_REQ_SUCCESS);
			} else if (userAgent.equals("poweroff")) {
				createMsg(SEND_POWEROFF_REQ_SUCCESS);
			} else if (userAgent.equals("restore_defaults")) {
				createMsg(SEND_RECOVERY_REQ_SUCCESS);
			} else if (userAgent.equals("wan")) {
				createMsg(SET_MIFI_CONNECT_SUCCESS);
			} else if(userAgent.equals("wifi_hotspot_software_notice")){
                Log.e("alen", "success");
            }
		}
	};

	//关机
	public void SendPoweroffRequest(){
		supportSdk = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
		// Value "2" selects the SDK path: one blocking call off the calling thread, a direct
		// broadcast, no retry and no FailTime change.
		if(supportSdk.equals("2")){
			new Thread(){
				public void run() {
					mifiSdk = ExIHuayuMiFiSDK.GetInstance();
					boolean boolResult = mifiSdk.exShutdownDevice();
					if (boolResult) {
						Hojy_Intent.sendBroadcast(mContext, "set_poweroff_success");
					} else {
						Hojy_Intent.sendBroadcast(mContext, "set_poweroff_fail");
					}
				}
			}.start();
		}else{
			ExIHuayuMiFi.sendPoweroffRequest(listener);
		}
	}

	//延时关机
	public void SendPoweroffRequestDelay(long time){
		// Always uses the HTTP path whatever supportSdk holds, passing the delay through to
		// ExIHuayuMiFi.
		ExIHuayuMiFi.sendPoweroffRequest(listener, time);
	}

	//重启
	public void SendResetRequest(){
		supportSdk = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
		if(supportSdk.equals("2")){
			new Thread(){
				public void run() {
					mifiSdk = ExIHuayuMiFiSDK.GetInstance();
					boolean boolResult = mifiSdk.exRebootDevice();
					if (boolResult) {
						Hojy_Intent.sendBroadcast(mContext, "set_reset_success");
					} else {
						Hojy_Intent.sendBroadcast(mContext,
								"set_reset_fail");
					}
				}
			}.start();
		}else{
			// A failure here comes back as "reset" and re-enters this method from the handler.
			ExIHuayuMiFi.sendResetRequest(listener);
		}
	}

	//延时重启
	public void SendResetRequestDelay(long time){
		ExIHuayuMiFi.sendResetRequest(listener, time);
	}

	//还原出厂设置
	public void SendRecoveryRequest(){
		supportSdk = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
		if(supportSdk.equals("2")){
			new Thread(){
				public void run() {
					mifiSdk = ExIHuayuMiFiSDK.GetInstance();
					boolean boolResult = mifiSdk.exRestoryFactorySettings();
					if (boolResult) {
						Hojy_Intent.sendBroadcast(mContext, "set_success");
					} else {
						Hojy_Intent.sendBroadcast(mContext, "set_fail");
					}
				}
			}.start();
		}else{
			ExIHuayuMiFi.sendRecoveryRequest(listener);
		}
	}

	//延时还原出厂设置
	public void SendRecoveryRequestDelay(long time){
		// Like the other delayed variants, skips the supportSdk check.
		ExIHuayuMiFi.sendRecoveryRequest(listener, time);
	}

	//连接或断开MiFI连接
	public void SetMiFiconnect(boolean IsConnect){
		// Kept in a field because the worker thread below reads mifiConnectFlag, not the
		// parameter.
		mifiConnectFlag = IsConnect;
		supportSdk = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
		if(supportSdk.equals("2")){
			new Thread(){
				public void run() {
					mifiSdk = ExIHuayuMiFiSDK.GetInstance();
					boolean boolResult;
					// true activates the data connection and false deactivates it; both report
					// through the same wan_success or wan_failed broadcasts.
					if (mifiConnectFlag) {
						boolResult = mifiSdk.exActiveDataConnect();
					} else {
						boolResult = mifiSdk.exDeactiveDataConnect();
					}
					if (boolResult) {
						Hojy_Intent.sendBroadcast(mContext, "wan_success");
					} else {
						Hojy_Intent.sendBroadcast(mContext, "wan_failed");
					}
				}
			}.start();
		}else{
			// On this path the outcome reaches the listener as the "wan" request.
			ExIHuayuMiFi.setMiFiconnect(listener,IsConnect);
		}


	}

	//流量控制请求
	public void SendFluxCtrolRequest(){
		Log.i("xuh","已经调用到中间层的发送请求接口");
		// Uses the shared listener, so its result also resets or increments FailTime.
		ExIHuayuMiFi.sendFluxCtrolRequest(listener);
	}

	//APP检测请求
	public void SendAppCheckRequest(String mac){
		// The mac string is passed unchanged along with the shared listener.
		ExIHuayuMiFi.sendAppCheckRequest(mac,listener);
	}



	
}
