/*
 * Runs one data-flow calibration per start. It asks the carrier for the month's usage by SMS, or
 * by an HTTP query when the boss-system option applies. For the SMS paths it posts the reply text
 * to REQ_URI, and it writes the returned used and remaining figures into the MiFi device, the
 * calibration database and the saved result. onStartCommand stores the extras in fields that every
 * later step reads, and startInit picks one of three routes: getFromBossSystem; oldSdkInit, which
 * polls the device's first SMS page over HTTP and compares it with a snapshot taken before
 * sending; or newSdkInit, which waits for an SDK new-SMS event relayed through handler. Each route
 * ends in one result step that calls stopSelf and reports through a stored result and broadcasts
 * chosen by manual mode and the factory macro. Work runs on plain threads and Timer threads, and
 * oldSmsList and newSmsList are static, so they are shared across instances.
 */
package com.rallevia.wifihotspot2.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.FlowCalibrateDb;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.data.Macro_Support;
import com.rallevia.wifihotspot2.data.ShotMsg;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFi;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.module.mifimanager.FlowRelative;
import com.rallevia.wifihotspot2.util.AddressUtils;
import com.rallevia.wifihotspot2.util.CommonMethods;
import com.rallevia.wifihotspot2.util.Hojy_Intent;
import com.rallevia.wifihotspot2.util.Hojy_Notify;
import com.rallevia.wifihotspot2.util.HttpUtil;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;
import com.rallevia.wifihotspot2.util.SmsFlowCalibrate;
import com.rallevia.wifihotspot2.util.xml.ShotMsgParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: AutoSetFlowService
 * @Description: 自动设置流量服务
 */
public class AutoSetFlowService extends Service {

	private static final String TAG = "AutoSetFlowService";

	/**
	 * The what code handler receives when the SDK observer reports a new SMS; arg1 carries that
	 * SMS's id.
	 */
	private static final int MSG_RECEIVE_NEW_SMS = 0;

	/**
	 * Endpoint for both SMS routes; the reply text goes in form field path as the JSON built by
	 * getPostJson.
	 */
	private static final String REQ_URI = GlobalVar.SERVER_URI + "/wifihotspot/servlet/flows.jsp";

	/**
	 * oldSmsList holds the first inbox page captured before the query SMS is sent; newSmsList is
	 * refilled on each poll, and its leading needSendSmsNum entries are the replies to forward.
	 */
	private static List<ShotMsg> oldSmsList = new ArrayList<ShotMsg>();
	private static List<ShotMsg> newSmsList = new ArrayList<ShotMsg>();

	private int operatorId;
	private String province;
	private String smsContent;
	/**
	 * Set per start from manual_query. Manual runs store failures as well as successes; automatic
	 * runs get the auto-calibrate broadcast and, on success, a flux notification.
	 */
	private boolean isManualQuery;
	private Context mContext;

	/**
	 * timer is the one-shot 60-second timeout; mTimer with mTimerTask is the old-SDK inbox poller.
	 * closeTimeoutTimer and closeTimer cancel and null them, so each can be armed again.
	 */
	private Timer timer = null;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * Raw body of the last boss-system GET, which getFromBossSystem also returns.
	 */
	private String resultForSystem;

	/**
	 * Set only by newSdkInit or, when supportSdk is 2, by getFromBossSystem; the HTTP polling
	 * route never sets it, which is why onDestroy checks it for null.
	 */
	private ExIHuayuMiFiSDK mifiSDKHandler = null;
	private ExIHuayuMiFiSDK.IMiFiSDKObserver sdkObserver = null;

	private SmsFlowCalibrate flowCalibrate = null;

	public FlowRelative flowRelative = null;

	private int oldTotalNum = -1;
	private int newTotalNum = -1;

	/**
	 * Count of new replies at the head of newSmsList, set by isReceiveNewSms before
	 * oldSdkCalibrateFlow uses it to size the id array and join the text.
	 */
	private int needSendSmsNum = 0;
	/**
	 * Lets isReceiveNewSms hold back, once per instance, a poll that finds exactly one new
	 * message.
	 */
	private boolean isFirstTime = true;

	/**
	 * Request body for page 1 of the device's SMS list; the snapshot and every poll both use it,
	 * so comparisons are always between first pages.
	 */
	private String smsPage1 = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + "<RGW>\n"
			+ "<message><page_number>1</page_number>\n" + "</message>\n" + "</RGW>";

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate enter");
		super.onCreate();
		// The service itself serves as the context for preferences, broadcasts and resources on
		// the worker threads.
		mContext = this;
		flowCalibrate = new SmsFlowCalibrate(mContext);
		flowRelative = new FlowRelative(this);
		isFirstTime = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// Missing extras give operator 0 and automatic mode. operatorId also indexes the
		// operator_query_phonenumber array, so it must lie within that array.
		operatorId = intent.getIntExtra("operatorId", 0);
		province = intent.getStringExtra("province");
		smsContent = intent.getStringExtra("sms_content");
		isManualQuery = intent.getBooleanExtra("manual_query", false);

		Log.d(TAG, "operator=" + operatorId + " province=" + province + " smsContent=" + smsContent + " isManualQuery="
				+ isManualQuery);

		// Stored before any route starts, so the saved mode matches this run.
		flowCalibrate.saveCalibrateMode(isManualQuery);

		startInit();

		// START_NOT_STICKY: if the process dies mid-run, the service is not recreated with a null
		// intent, and the unfinished calibration simply ends.
		return START_NOT_STICKY;
	}

	private void startInit() {
		// 如果需要从老板系统获取流量
		final String supportSdk = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
		final String simNumber = SharedPreferencesTool.readStrConfig("sim_num", mContext);
		// The boss-system route needs the macro, a true CommonMethods.isBossSystem and a stored
		// SIM number. It runs on a new thread because it does network I/O.
		if (Macro_Support.Macro_BossSystem_Control && CommonMethods.isBossSystem(mContext) && simNumber != null
				&& !simNumber.equals("")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// On a pass, only the HTTP query runs, and getFromBossSystem reports its own
					// result and stops the service.
					if (isRightOwershipAndPhonenum(simNumber)) {
						getFromBossSystem(simNumber);
					} else {
						// CALIBRATE_BOSSSYSTEM_SET_FAIL: the number failed the ownership check.
						// Calibration then goes on through the SMS path for the configured SDK.
						saveCalibrateResult(SmsFlowCalibrate.CALIBRATE_BOSSSYSTEM_SET_FAIL);
						Hojy_Intent.sendBroadcast(mContext, "flow_calibrate_notify");
						// A supportSdk of 2 selects the SDK event route and any other value the
						// HTTP polling route, here and in the branches below.
						if (supportSdk.equals("2")) {
							Log.d(TAG, "new sdk");
							newSdkInit();
						} else {
							Log.d(TAG, "old sdk");
							oldSdkInit();
						}
					}
				}
			}).start();
		} else if (supportSdk.equals("2")) {
			Log.d(TAG, "new sdk");
			newSdkInit();
		} else {
			Log.d(TAG, "old sdk");
			oldSdkInit();
		}
	}

	private void oldSdkInit() {
		new Thread() {
			public void run() {
				// Stays false unless all three steps succeed and both timers are armed; any
				// earlier failure reaches the shared failure report below.
				boolean result = false;

				// 1. 获取第一页短信内容
				HttpResponse httpResp = ExIHuayuMiFi.syncGetSmsRequest(smsPage1);
				if (httpResp == null) {
					Log.d(TAG, "get SMS fail at firth time");
				} else {
					// An empty string comes back both for an empty body and for a read error, so
					// both count as invalid.
					String xmlContent = getSmsXmlContent(httpResp);
					if (xmlContent == null || xmlContent.equals("")) {
						Log.d(TAG, "xmlContent is invalid");
					} else {
						// 2. 保存第一页短信
						boolean ret = saveOldSms(xmlContent);
						// The snapshot must exist before the query SMS goes out, because
						// isReceiveNewSms treats messages above its first entry as replies.
						if (!ret) {
							Log.d(TAG, "save SMS fail at firth time");
						} else {
							// 3. 发送短信到运营商处查询流量
							ret = ExIHuayuMiFi.syncSendSmsRequest(operatorId,
									getResources().getStringArray(R.array.operator_query_phonenumber)[operatorId],
									smsContent);
							if (!ret) {
								Log.d(TAG, "send SMS fail at firth time");
							} else {
								// Set only after a successful send; onDestroy and the non-factory
								// result steps clear it.
								GlobalVar.isWaitingReceiveSms = true;
								// 4. 设置超时未获取到短信的处理
								initTimeoutTimer();
								// 5. 设置获取短信定时器
								initTimerSms();
								// Polling starts 8 s after the send and repeats every 10 s. With
								// the 60 s timeout, that allows polls at 8, 18, 28, 38, 48 and 58
								// s. initTimerSms must run first, since it creates mTimerTask.
								mTimer.schedule(mTimerTask, 8000, 10000);

								result = true;
							}
						}
					}
				}
				if (result == false) {
					// CALIBRATE_RESULT_SMS_SEND_FAIL here means the inbox read, snapshot or query
					// SMS failed, so no reply can be expected.
					saveCalibrateResult(SmsFlowCalibrate.CALIBRATE_RESULT_SMS_SEND_FAIL);
					stopSelf();
					if (isManualQuery) {
						Hojy_Intent.sendBroadcast(mContext, "flow_calibrate_notify");
					} else {
						flowCalibrate.sendBroadcastAboutAutoCalibrate(false);
					}
				}
			};
		}.start();
	}

	/**
	 * Accepts only a page 1 reply. It records total_number and replaces oldSmsList with the parsed
	 * messages in their list order; isReceiveNewSms treats element 0 as the newest. Any other page
	 * returns false and takes no snapshot.
	 */
	private boolean saveOldSms(String xmlString) {
		Log.d(TAG, "xmlString=" + xmlString);
		ShotMsgParser xmlParser = new ShotMsgParser();
		String pageNum = xmlParser.getString(xmlString, "page_number");
		if (pageNum == null || !pageNum.equals("1")) {
			Log.d(TAG, "pageNum is null or not first page");
			return false;
		}
		String totalNum = xmlParser.getString(xmlString, "total_number");
		if (totalNum == null || totalNum == "") {
			oldTotalNum = -1;
		} else {
			try {
				oldTotalNum = Integer.parseInt(totalNum);
			} catch (Exception ex) {
				oldTotalNum = -1;
			}
		}
		// 将原有短信保存
		oldSmsList.clear();
		List<ShotMsg> msgs = xmlParser.getMsgsFromXml(xmlString);
		oldSmsList.addAll(msgs);
		return true;
	}
	/**
	 * Reads the whole response body as UTF-8 lines. Any exception is logged and yields an empty
	 * string, never null, because messageXml is assigned only after the loop completes.
	 */
	private String getSmsXmlContent(HttpResponse httpResponse) {
		String messageXml = "";
		try {
			StringBuffer sb = new StringBuffer();
			HttpEntity entity = httpResponse.getEntity();

			InputStream is = entity.getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
			String data;
			while ((data = br.readLine()) != null) {
				sb.append(data);
				// Line ends are put back because readLine strips them.
				sb.append('\n');
			}
			messageXml = sb.toString();
		} catch (Exception e) {
			Log.d(TAG, "e=" + e.toString());
		}
		return messageXml;
	}
	/**
	 * Registers the observer before sending the query, so a quick reply still produces an event.
	 * Only the timeout is armed afterwards, because replies arrive by event rather than by
	 * polling.
	 */
	private void newSdkInit() {
		new Thread() {
			public void run() {
				mifiSDKHandler = ExIHuayuMiFiSDK.GetInstance();
				initSDKObserver();
				mifiSDKHandler.registered(sdkObserver);

				// 1. 发送短语到运营商查流量
				int ret = mifiSDKHandler.exSendSms(getResources().getStringArray(R.array.operator_query_phonenumber)[operatorId],
						smsContent);
				Log.d(TAG, "send sms ret=" + ret);
				// A negative return from exSendSms counts as a failed send; zero or more counts as
				// sent.
				if (ret < 0) {
					saveCalibrateResult(SmsFlowCalibrate.CALIBRATE_RESULT_SMS_SEND_FAIL);
					stopSelf();
					if (isManualQuery) {
						Hojy_Intent.sendBroadcast(mContext, "flow_calibrate_notify");
					} else {
						flowCalibrate.sendBroadcastAboutAutoCalibrate(false);
					}
				} else {
					GlobalVar.isWaitingReceiveSms = true;
					// 2. 设置超时未获取到短信的处理
					initTimeoutTimer();
				}
			};
		}.start();
	}

	/**
	 * Builds the observer once per instance and reuses it after that, so registered and
	 * unregistered always receive the same object.
	 */
	private void initSDKObserver() {
		if (sdkObserver == null) {
			sdkObserver = new ExIHuayuMiFiSDK.IMiFiSDKObserver() {

				@Override
				public void OnDataChanged(int which, int state) {
					Log.d(TAG, "OnDataChanged which=" + which + " state=" + state);
					switch (which) {
					// The new SMS event carries the id of the new SMS in state. The observer
					// unregisters after the first such event, so only one reply is processed.
					case ExIHuayuMiFiSDK.MIFI_SDK_EVENT_NEW_SMS_NOTIFY:
						sendHandlerMessage(MSG_RECEIVE_NEW_SMS, state);
						mifiSDKHandler.unregistered(sdkObserver);
						break;
					}
				}
			};
		}
	}

	private void sendHandlerMessage(int id, int param1) {
		// obtainMessage binds the message to handler, so sendToTarget delivers it on handler's
		// looper, the thread that built the service.
		Message msg = handler.obtainMessage();
		msg.what = id;
		msg.arg1 = param1;
		msg.sendToTarget();
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Copied into a final local so the anonymous thread can read it after msg has been
			// recycled.
			final int param1 = msg.arg1;
			switch (msg.what) {
			case MSG_RECEIVE_NEW_SMS:
				new Thread() {
					public void run() {
						sendSmsToServerCalibrate(param1);
					};
				}.start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Result step for the SDK route. It reads the reply by id, marks it read (or deletes it in
	 * factory builds) and posts its text to REQ_URI. On a result of 0 it parses the flux, writes
	 * it to the device through setCalibrateFlowInfoToMifi, adds it to FlowCalibrateDb and saves it
	 * as current. Any exception in the HTTP or JSON part leaves result false.
	 */
	private void sendSmsToServerCalibrate(int smsId) {
		boolean result = false;

		// Cancelled first so the timeout cannot report a second outcome while this one runs.
		closeTimeoutTimer();

		Log.d(TAG, "smsId=" + smsId);
		ExIHuayuMiFiSDK.SmsMessage smsInfo = mifiSDKHandler.exReadSms(smsId);
		// An SMS id of 0 or an empty text is treated as a failed read.
		if (smsInfo == null || smsInfo.smsId == 0 || smsInfo.smsContent == null || smsInfo.smsContent.equals("")) {
			Log.d(TAG, "sms error");
		} else {
			// Factory builds delete the reply and leave isWaitingReceiveSms set until onDestroy
			// clears it; other builds mark it read and clear the flag at once.
			if (Macro_Support.Macro_factoryVersion) {
				mifiSDKHandler.exDeleteSms(smsId);
			} else {
				// 1. 将短信设为已读或删除
				mifiSDKHandler.exSetSmsReadedState(smsId);
				GlobalVar.isWaitingReceiveSms = false;
			}
			// 2. 发送短信给平台进行处理
			mifiSDKHandler.exGetSmscAddress();

			String curSmsOperaName = getOperatorName(operatorId);

			// An sdk value of 1 marks the SDK route in the posted JSON.
			String json = getPostJson("1", province, curSmsOperaName, smsInfo.smsContent);

			Log.e(TAG, "smsJson=" + json);

			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("path", json);
				String retInfo = HttpUtil.postRequest(REQ_URI, map);

				// Factory builds count any non-empty reply other than -1 as success without
				// parsing it, so nothing is written to the device or the database.
				if (Macro_Support.Macro_factoryVersion) {
					if (retInfo == null || retInfo.equals("") || retInfo.equals("-1")) {
						Log.e(TAG, "factory version retInfo error");
					} else {
						result = true;
					}
				} else {
					if (retInfo == null || retInfo.equals("") || retInfo.equals("-1")) {
						Log.e(TAG, "retInfo error");
					} else {
						JSONObject dataJson = new JSONObject(retInfo);
						Log.d(TAG, "dataJson=" + dataJson.toString());
						// getString throws when result is missing; the catch below takes that, and
						// the run fails.
						String reqResult = dataJson.getString("result");
						if (reqResult != null && reqResult.equals("0")) {
							Log.d(TAG, "req sucess");
							FlowCalibrateDb.FlowCalibrateInfo info = parseFlowData(dataJson);
							// When both fluxes are -1, the device is left untouched, but the
							// record is still saved and the run counts as success. Otherwise a
							// failed device write fails the run.
							if (info == null) {
								Log.e(TAG, "info is error");
							} else {
								// 1. 将运营商返回的数据设置到SDK
								if ((info.restFlux != -1 || info.usedFlux != -1) && !setCalibrateFlowInfoToMifi(info)) {
									Log.e(TAG, "set info to mifi error");
								} else {
									// 2. 保存数据到校准信息数据库
									FlowCalibrateDb flowCalibrateDbMge = FlowCalibrateDb.getFlowCalibrateDbManager();
									// Ties the record to the reply SMS by its id and time.
									info.smsIndex = smsInfo.smsId;
									info.smsTime = smsInfo.smsTime;
									info.isManual = isManualQuery ? 1 : 0;
									flowCalibrateDbMge.addData(info);

									// 3. 保存本次的校准信息
									flowCalibrate.saveCurrentCalibrateInfo(info);

									result = true;

									if (!isManualQuery) {
										flowNotify(info);
									}
								}
							}
						} else {
							Log.d(TAG, "req fail");
						}
					}
				}
			} catch (Exception ex) {
				Log.d(TAG, "ex=" + ex.toString());
			}
		}

		Log.d(TAG, "result=" + result);

		// Every outcome ends the service before it is told, so a retry that the result starts does
		// not find this run still going. onDestroy then clears the waiting flag and the timers.
		stopSelf();
		// Factory builds skip saveCalibrateResult and report only through the auto-calibrate
		// broadcast, even for manual queries.
		if (result) {
			if (Macro_Support.Macro_factoryVersion) {
				flowCalibrate.saveAutoQueryFlowResult(true);
				flowCalibrate.sendBroadcastAboutAutoCalibrate(true);
			} else {
				saveCalibrateResult(SmsFlowCalibrate.CALIBRATE_RESULT_SUCCESS);
				if (!isManualQuery) {
					flowCalibrate.saveAutoQueryFlowResult(true);
					flowCalibrate.sendBroadcastAboutAutoCalibrate(true);
				}
				Hojy_Intent.sendBroadcast(mContext, "flow_calibrate_notify");
			}
		} else {
			if (isManualQuery) {
				// CALIBRATE_RESULT_FAIL is stored only for manual queries. Automatic failures are
				// reported only by broadcast.
				saveCalibrateResult(SmsFlowCalibrate.CALIBRATE_RESULT_FAIL);
				Hojy_Intent.sendBroadcast(mContext, "flow_calibrate_notify");
			} else {
				flowCalibrate.sendBroadcastAboutAutoCalibrate(false);
			}
		}
	}

	/**
	 * Writes calibrated flux through the SDK in one of three cases. With both values, it sets used
	 * traffic and then the month package. With only used flux, it sets that value. With only
	 * remaining flux, it derives used bytes from the stored month package. Returns false for null
	 * info or when a checked setter fails.
	 */
	private boolean setCalibrateFlowInfoToMifi(FlowCalibrateDb.FlowCalibrateInfo info) {
		if (info == null) {
			return false;
		}

		if (info.usedFlux != -1 && info.restFlux != -1) {
			if (!mifiSDKHandler.exSetUsedTraffic(info.usedFlux)) {
				return false;
			} else {
				long monthPackageSDK = mifiSDKHandler.exGetTrafficPackage().packageTraffic;
				long monthPackageDB = flowRelative.getMonthPackage();
				long newMonthPackage = monthPackageSDK;

				// 月套餐无效时使用运营商返回的总流量
				if (monthPackageSDK <= 0 || monthPackageDB <= 0) {
					// The SDK package is kept unless it or the stored package is not positive.
					// Example: used 300 plus rest 700 gives totalFlux 1000, which replaces an SDK
					// package of 0. The payday stays as FlowRelative holds it.
					newMonthPackage = info.totalFlux;
				}
				int payday = flowRelative.getPayday();
				if (!mifiSDKHandler.exSetTrafficPackage(newMonthPackage, payday)) {
					return false;
				}
			}
			return true;
		} else if (info.usedFlux != -1) {
			// 如果只是用流量数据
			if (!mifiSDKHandler.exSetUsedTraffic(info.usedFlux)) {
				return false;
			}
		} else {
			// 如果只有剩余流量数据
			long totalFlow = flowRelative.getMonthPackage();
			// The month package is scaled by 1024 × 1024 to match restFlux. Example: 1024 with
			// 268435456 left gives 1073741824 − 268435456 = 805306368 used. A negative result
			// writes nothing and still returns true, and so does an ignored setter failure.
			long usedFlow = (totalFlow * 1024) * 1024 - info.restFlux;
			if (usedFlow >= 0) {
				mifiSDKHandler.exSetUsedTraffic(usedFlow);
			}
		}
		return true;
	}

	/**
	 * Reads usedFlow, surplusFlow, details and phoneNumber, taking each as empty when missing. It
	 * returns null whenever details is absent, whatever the flux fields hold. Otherwise an absent
	 * flux becomes -1, and totalFlux is the sum only when both are present. A non-numeric flux
	 * string throws NumberFormatException to the caller.
	 */
	private FlowCalibrateDb.FlowCalibrateInfo parseFlowData(JSONObject dataJson) throws Exception {
		double dTotalFlow = -1;
		double dUsedFlow = -1;
		double dRestFlow = -1;

		FlowCalibrateDb.FlowCalibrateInfo info = new FlowCalibrateDb.FlowCalibrateInfo();

		String usedFlow = "";
		try {
			usedFlow = dataJson.getString("usedFlow");
		} catch (Exception ex) {
			
		}
		String restFlow = "";
		try {
			restFlow = dataJson.getString("surplusFlow");
		} catch (Exception e) {
			
		}
		String details = "";
		try {
			details = dataJson.getString("details");
		} catch (Exception e) {
			
		}
		String phoneNum = "";
		try {
			phoneNum = dataJson.getString("phoneNumber");
		} catch (Exception e) {

		}
		// Saving a returned number as sim_num meets the SIM-number condition in startInit on later
		// starts, and isFristUse is set to 1 alongside it.
		if (!isFieldNull(phoneNum)) {
			SharedPreferencesTool.writeStrConfig("sim_num", phoneNum, mContext);
			SharedPreferencesTool.writeStrConfig("isFristUse", "1", mContext);
		}
		if (isFieldNull(usedFlow) && isFieldNull(restFlow)) {
			Log.i("tester", "parseData: can not use");
		}

		if (isFieldNull(details)) {
			info = null;
		} else {
			if (!isFieldNull(usedFlow)) {
				dUsedFlow = Double.parseDouble(usedFlow);
			}
			if (!isFieldNull(restFlow)) {
				dRestFlow = Double.parseDouble(restFlow);
			}
			// Example: usedFlow 300.7 and surplusFlow 699.5 give a total of 1000.2. The long casts
			// below truncate these to 1000, 699 and 300.
			if (dUsedFlow != -1 && dRestFlow != -1) {
				dTotalFlow = dUsedFlow + dRestFlow;
			}

			info.totalFlux = (long) dTotalFlow;
			info.restFlux = (long) dRestFlow;
			info.usedFlux = (long) dUsedFlow;
			info.details = details;
		}

		return info;
	}

	/**
	 * Treats null, empty and the literal text null as absent, since org.json's getString can
	 * return null as text.
	 */
	private boolean isFieldNull(String field) {
		if (field == null || field.equals("") || field.equals("null")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shows a notification only when at least one flux is known. With both, the title carries the
	 * remaining flux and the message the total. With one, the title carries that value and the
	 * message stays empty.
	 */
	private void flowNotify(FlowCalibrateDb.FlowCalibrateInfo info) {
		String notifyTitle = "";
		String notifyMsg = "";

		if (info.restFlux != -1 || info.usedFlux != -1) {
			if (info.restFlux != -1 && info.usedFlux != -1) {
				notifyTitle = this.getResources().getString(R.string.month_rest_flow);
				notifyTitle += " " + CommonMethods.fluxUnitConvert(info.restFlux);

				notifyMsg = this.getResources().getString(R.string.total_flow);
				notifyMsg += " " + CommonMethods.fluxUnitConvert(info.totalFlux);
			} else if (info.usedFlux != -1) {
				notifyTitle = this.getResources().getString(R.string.month_used_flow);
				notifyTitle += " " + CommonMethods.fluxUnitConvert(info.usedFlux);
			} else {
				notifyTitle = this.getResources().getString(R.string.month_rest_flow);
				notifyTitle += " " + CommonMethods.fluxUnitConvert(info.restFlux);
			}
			// substring(11, 16) takes five characters, so the phone time string must be at least
			// 16 characters long.
			String notifyTime = CommonMethods.getPhoneTime().substring(11, 16);
			Hojy_Notify.showCustomNotify(notifyTitle, notifyMsg, notifyTime, 1);
		}
	}
	
	/**
	 * phoneLatestTime is always set to now, and phoneTime only on success, so phoneTime is null
	 * for every other code.
	 */
	private void saveCalibrateResult(int result) {
		SmsFlowCalibrate.CalibrateResult resultInfo = new SmsFlowCalibrate.CalibrateResult();
		resultInfo.result = result;
		if (result == SmsFlowCalibrate.CALIBRATE_RESULT_SUCCESS) {
			resultInfo.phoneTime = CommonMethods.getPhoneTime();
		} else {
			resultInfo.phoneTime = null;
		}
		resultInfo.phoneLatestTime = CommonMethods.getPhoneTime();
		resultInfo.isManual = (isManualQuery ? 1 : 0);
		flowCalibrate.saveCurrentCalibrateResult(resultInfo);
	}
	
	/**
	 * Builds the JSON with JSONObject, so quotes and line breaks in the SMS text are escaped. sdk
	 * is "1" for the new SDK and "0" for the old one.
	 */
	private String getPostJson(String isSdk,String province,String smsOperateName,String smsContent){
		String imei = SharedPreferencesTool.readStrConfig("mifi_imei", mContext);
		JSONObject json = new JSONObject();
		try {
			json.put("version", "V4.0").put("sdk", isSdk).put("province", province).put("mifiImei", imei)
					.put("uid", Macro_Support.HREMOTE_CUSTOMER_CODE).put("smsp", "").put("operator", smsOperateName)
					.put("smsContent", smsContent);
		} catch (JSONException e) {
			Log.d(TAG, "getPostJson ex=" + e.toString());
		}
		// On a JSONException, the fields put so far remain, and that partial object is still
		// returned.
		return json.toString();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy enter");
		// Clears the waiting flag on every exit, including the factory paths that left it set.
		GlobalVar.isWaitingReceiveSms = false;
		closeTimeoutTimer();
		closeTimer();
		if (mifiSDKHandler != null) {
			// Unregistered here as well as after the first event, which covers timeouts and send
			// failures.
			mifiSDKHandler.unregistered(sdkObserver);
		}
		super.onDestroy();
	}

	/**
	 * Replaces any earlier timeout with a one-shot task 60 s out. The task runs on the Timer's own
	 * thread, stores CALIBRATE_RESULT_TIMEOUT, stops the service and broadcasts according to the
	 * mode.
	 */
	private void initTimeoutTimer() {
		closeTimeoutTimer();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.d(TAG, "timeout coming");
				saveCalibrateResult(SmsFlowCalibrate.CALIBRATE_RESULT_TIMEOUT);
				stopSelf();
				if (isManualQuery) {
					Hojy_Intent.sendBroadcast(mContext, "flow_calibrate_notify");
				} else {
					flowCalibrate.sendBroadcastAboutAutoCalibrate(false);
				}
			};
		}, 60 * 1000);
	}

	/**
	 * Only builds the polling task; oldSdkInit schedules it. Each poll fetches page 1 and calls
	 * oldSdkCalibrateFlow once isReceiveNewSms reports new messages. The poller keeps running
	 * until closeTimer runs in onDestroy.
	 */
	private void initTimerSms() {
		closeTimer();
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			public void run() {
				// 1. 获取第一页短信内容
				HttpResponse httpResp = ExIHuayuMiFi.syncGetSmsRequest(smsPage1);
				if (httpResp == null) {
					Log.d(TAG, "the firth page sms get fail");
				} else {
					String xmlContent = getSmsXmlContent(httpResp);
					if (xmlContent != null && !xmlContent.equals("")) {
						// 2. 判断是否有新增的短信
						boolean ret = isReceiveNewSms(xmlContent);
						if (ret) {
							oldSdkCalibrateFlow();
						}
					}
				}
			};
		};
	}

	/**
	 * Maps operatorId to the operator code posted in the JSON; any id other than 1 or 2 gets the
	 * same code as 0.
	 */
	private String getOperatorName(int id) {
		String operateName = "";

		if (id == 0) {
			operateName = "CMCC";
		} else if (id == 1) {
			operateName = "CUCC";
		} else if (id == 2) {
			operateName = "CTCC";
		} else {
			operateName = "CMCC";
		}

		return operateName;
	}

	/**
	 * Result step for the polling route, run on the poll timer's thread. It joins the new
	 * messages' text with ## in list order and collects their indexes for one batch mark-read (or
	 * delete in factory builds). Example: replies A and B give the text A##B and an array of their
	 * two indexes. The database record takes its index and time from newSmsList element 0.
	 */
	private void oldSdkCalibrateFlow() {
		boolean result = false;

		closeTimeoutTimer();

		String contentString = "";
		// isReceiveNewSms never sets needSendSmsNum above newSmsList.size(), so the loop stays in
		// range.
		int[] smsIdArray = new int[needSendSmsNum];
		for (int i = 0; i < needSendSmsNum; i++) {
			smsIdArray[i] = Integer.parseInt(newSmsList.get(i).index);
			contentString += newSmsList.get(i).content;
			if (i != needSendSmsNum - 1) {
				contentString += "##";
			}
		}
		if (Macro_Support.Macro_factoryVersion) {
			ExIHuayuMiFi.syncDelSms(smsIdArray);
		} else {
			ExIHuayuMiFi.syncSetSmsRead(smsIdArray);
			GlobalVar.isWaitingReceiveSms = false;
		}
		// 2. 发送短信给平台进行处理
		String curSmsOperaName = getOperatorName(operatorId);

		// An sdk value of 0 marks the polling route in the posted JSON.
		String smsJson = getPostJson("0", province, curSmsOperaName, contentString);
		
		Log.d(TAG, "smsJson =" + smsJson);

		// 3. 发送给服务器进行数据校准
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("path", smsJson);
			String retInfo = HttpUtil.postRequest(REQ_URI, map);

			if (Macro_Support.Macro_factoryVersion) {
				if (retInfo == null || retInfo.equals("") || retInfo.equals("-1")) {
					Log.e(TAG, "factory version retInfo error");
				} else {
					result = true;
				}
			} else {
				if (retInfo == null || retInfo.equals("") || retInfo.equals("-1")) {
					Log.e(TAG, "oldSdkCalibrateFlow retInfo error");
				} else {
					JSONObject dataJson = new JSONObject(retInfo);
					Log.d(TAG, "oldSdkCalibrateFlow dataJson=" + dataJson.toString());
					String reqResult = dataJson.getString("result");
					if (reqResult != null && reqResult.equals("0")) {
						Log.d(TAG, "oldSdkCalibrateFlow req sucess");
						FlowCalibrateDb.FlowCalibrateInfo info = parseFlowData(dataJson);
						if (info == null) {
							Log.e(TAG, "oldSdkCalibrateFlow info is error");
						} else {
							// 1. 将运营商返回的数据设置到SDK
							if ((info.restFlux != -1 || info.usedFlux != -1) && !oldSdkSetCalibrateFlowInfoToMifi(info)) {
								Log.e(TAG, "oldSdkCalibrateFlow set info to mifi error");
							} else {
								// 2. 保存数据到校准信息数据库
								FlowCalibrateDb flowCalibrateDbMge = FlowCalibrateDb.getFlowCalibrateDbManager();
								info.smsIndex = Integer.parseInt(newSmsList.get(0).index);
								info.smsTime = newSmsList.get(0).dateTime;
								info.isManual = (isManualQuery ? 1 : 0);
								flowCalibrateDbMge.addData(info);

								// 3. 保存本次的校准信息
								flowCalibrate.saveCurrentCalibrateInfo(info);

								result = true;

								if (!isManualQuery) {
									flowNotify(info);
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.d(TAG, "oldSdkCalibrateFlow ex=" + ex.toString());
		}

		Log.d(TAG, "result=" + result);

		// Every outcome ends the service before it is told, so a retry that the result starts does
		// not find this run still going. onDestroy then clears the waiting flag and the timers.
		stopSelf();
		if (result) {
			if (Macro_Support.Macro_factoryVersion) {
				flowCalibrate.saveAutoQueryFlowResult(true);
				flowCalibrate.sendBroadcastAboutAutoCalibrate(true);
			} else {
				saveCalibrateResult(SmsFlowCalibrate.CALIBRATE_RESULT_SUCCESS);
				if (!isManualQuery) {
					flowCalibrate.saveAutoQueryFlowResult(true);
					flowCalibrate.sendBroadcastAboutAutoCalibrate(true);
				}
				Hojy_Intent.sendBroadcast(mContext, "flow_calibrate_notify");
			}
		} else {
			if (isManualQuery) {
				saveCalibrateResult(SmsFlowCalibrate.CALIBRATE_RESULT_FAIL);
				Hojy_Intent.sendBroadcast(mContext, "flow_calibrate_notify");
			} else {
				flowCalibrate.sendBroadcastAboutAutoCalibrate(false);
			}
		}
	}

	/**
	 * Covers the same three cases as setCalibrateFlowInfoToMifi over the HTTP calls. Used bytes go
	 * through oldSdkSetUsedFlow, and the package is set from the total by integer division by 1024
	 * × 1024; for example, 1610612736 becomes 1536. The remaining-only case ignores whether the
	 * write worked and returns true.
	 */
	private boolean oldSdkSetCalibrateFlowInfoToMifi(FlowCalibrateDb.FlowCalibrateInfo info) {
		if (info == null) {
			return false;
		}

		if (info.usedFlux != -1 && info.restFlux != -1) {
			if (!oldSdkSetUsedFlow(info.usedFlux)) {
				return false;
			} else if (!ExIHuayuMiFi.syncSetFlowPackageRequest(info.totalFlux / (1024 * 1024))) {
				return false;
			}
		} else if (info.usedFlux != -1) {
			// 如果只是用流量数据
			if (!oldSdkSetUsedFlow(info.usedFlux)) {
				return false;
			}
		} else {
			// 如果只有剩余流量数据
			long totalFlow = flowRelative.getMonthPackage();
			long usedFlow = totalFlow * 1024 * 1024 - info.restFlux;
			if (usedFlow >= 0) {
				oldSdkSetUsedFlow(usedFlow);
			}
		}
		return true;
	}

	/**
	 * The device takes the sent value as its received bytes, beside the sent bytes it counted. When
	 * its sent counter alone is above the target, the counters are cleared first and the target is
	 * then set whole. Otherwise the target less the sent bytes is passed on.
	 */
	private boolean oldSdkSetUsedFlow(long usedFlow) {
		// Example: a target of 500 with a sent count of 120 sends 380. With a sent count of 600,
		// the counters are cleared and 500 is sent.
		long txUsedFlow = flowRelative.getTxAll();
		long setUsedFlow = usedFlow - txUsedFlow;
		Log.d(TAG, "setUsedFlow=" + setUsedFlow);
		if (setUsedFlow < 0) {
			if (!ExIHuayuMiFi.syncCleanFlowRequest()) {
				return false;
			} else {
				setUsedFlow = usedFlow;
			}
		}
		if (!ExIHuayuMiFi.syncSetUsedFlowRequest(setUsedFlow)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Compares a fresh page 1 with the snapshot by searching for the snapshot's first message,
	 * matched on index, sender, time and text. Its position equals the count of messages ahead of
	 * it, which becomes needSendSmsNum. If it is missing or still first, nothing new is reported.
	 * An empty snapshot makes every message on the page new, and another page or an empty list
	 * returns false.
	 */
	private boolean isReceiveNewSms(String xmlString) {
		Log.d(TAG, "isReceiveNewSms xmlString=" + xmlString);
		// 1. 获取短信并解析
		ShotMsgParser xmlParser = new ShotMsgParser();
		String pageNum = xmlParser.getString(xmlString, "page_number");
		if (pageNum == null || !pageNum.equals("1")) {
			Log.d(TAG, "isReceiveNewSms pageNum is null or not first page");
			return false;
		}
		String totalNum = xmlParser.getString(xmlString, "total_number");
		if (totalNum == null || totalNum == "") {
			newTotalNum = -1;
		} else {
			try {
				newTotalNum = Integer.parseInt(totalNum);
			} catch (Exception ex) {
				newTotalNum = -1;
			}
		}
		newSmsList.clear();
		List<ShotMsg> msgs = xmlParser.getMsgsFromXml(xmlString);
		newSmsList.addAll(msgs);

		if (newSmsList.size() == 0) {
			return false;
		}

		// 2. 原来没有短信时,新短信全部需要发送
		Log.d(TAG, " oldTotalNum=" + oldTotalNum + " newTotalNum=" + newTotalNum);
		int oldSmsListSize = oldSmsList.size();
		int newSmsListSize = newSmsList.size();
		Log.d(TAG, " oldSmsListSize=" + oldSmsListSize + " newSmsListSize=" + newSmsListSize);
		if (oldSmsListSize == 0) {
			needSendSmsNum = newSmsListSize;
			Log.d(TAG, "needSendSmsNum=" + needSendSmsNum);
			return true;
		}

		// 3. 获取原始的短信中最新的一条短信
		int i = 0;
		// Example: with snapshot head X, a page [R, X, …] gives i = 1 and [R2, R1, X] gives i = 2.
		// A page without X ends with i equal to its size and returns false.
		ShotMsg oldLatestSms = oldSmsList.get(0);
		Log.d(TAG, "oldLatestSms index=" + oldLatestSms.index + " fromNumber=" + oldLatestSms.fromNumber + " dateTime="
				+ oldLatestSms.dateTime + " content=" + oldLatestSms.content);

		// 4. 从新的短信中逐个比较
		for (i = 0; i < newSmsListSize; i++) {
			// 5.比较是否相同: index,from,time,content
			ShotMsg newSms = newSmsList.get(i);
			Log.d(TAG, "newSmsList " + i + " index=" + newSms.index + " fromNumber=" + newSms.fromNumber + " dateTime="
					+ newSms.dateTime + " content=" + newSms.content);

			if (newSms.index.equals(oldLatestSms.index) && newSms.fromNumber.equals(oldLatestSms.fromNumber)
					&& newSms.dateTime.equals(oldLatestSms.dateTime) && newSms.content.equals(oldLatestSms.content)) {
				// 6. 找到相同的短信直接跳出
				break;
			} else {
				continue;
			}
		}
		Log.d(TAG, "same SMS location " + i);

		// 7.如果有不同的
		if (i < newSmsListSize && i != 0) {
			// The first time this instance sees exactly one new message, that poll reports
			// nothing, and a later poll that still finds it reports it. Two or more new messages
			// go through at once.
			if (i < 2 && isFirstTime) {
				isFirstTime = false;
				return false;
			}
			needSendSmsNum = i;
		} else {
			return false;
		}

		Log.d(TAG, "needSendSmsNum=" + needSendSmsNum);
		return true;
	}

	/**
	 * Cancels the poller and its task, then nulls both so initTimerSms can rebuild them. Does
	 * nothing when neither exists.
	 */
	private void closeTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	private void closeTimeoutTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Looks up the SIM number's region with AddressUtils using GBK and accepts only an exact match
	 * with the one fixed region name. An encoding error or any other region returns false.
	 */
	private boolean isRightOwershipAndPhonenum(String simNumber) {
		String address = null;
		if (!simNumber.equals("")) {
			try {
				address = AddressUtils.getAddrFromPhn(simNumber, "gbk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if ("湖北".equals(address)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Result step for the boss-system route, on the startInit thread. It fetches the account with
	 * requestByGet, sums surplusFlow and usedFlow over every details element, writes the sums into
	 * the top-level object and parses that like a server reply. The write uses the SDK or HTTP
	 * device path according to supportSdk. Any exception leaves result false, and the reporting
	 * afterwards matches the SMS routes.
	 */
	private String getFromBossSystem(String phoneNum) {
		String urlString = GlobalVar.FLOW_HOST_URI + "/flowBuying/bushiHandle?mark=0&type=0&phoneNumber=" + phoneNum;
		
		boolean result = false;
		try {
			resultForSystem = HttpUtil.requestByGet(urlString, 5000);
			Log.d(TAG, "" + resultForSystem);
			if (resultForSystem != null && !resultForSystem.equals("")) {
				JSONObject dataJson = new JSONObject(resultForSystem);
				Log.d(TAG, "dataJson=" + dataJson.toString());
				String reqResult = dataJson.getString("result");
				
				// 对多个有效流量进行累加
				int detailLength = dataJson.getJSONArray("details").length();
				long surlusFlow = 0;
				long usedFlow = 0;
				for (int i = 0; i < detailLength; i++) {
					String tempSurplusFlow = dataJson.getJSONArray("details").getString(i);
					JSONObject tempJson = new JSONObject(tempSurplusFlow);
					String tempSurlusFlowData = tempJson.getString("surplusFlow");
					String tempUsedFlow = tempJson.getString("usedFlow");
					surlusFlow += Long.parseLong(tempSurlusFlowData);
					usedFlow += Long.parseLong(tempUsedFlow);
				}
				// put stores longs here; parseFlowData reads them back as text through getString.
				dataJson.put("surplusFlow", surlusFlow);
				dataJson.put("usedFlow", usedFlow);
				
				if (reqResult != null && reqResult.equals("0")) {
					Log.d(TAG, "req sucess");
					FlowCalibrateDb.FlowCalibrateInfo info = parseFlowData(dataJson);
					if (info == null) {
						Log.e(TAG, "info is error");
					} else {
						String supportSdk = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
						if (supportSdk.equals("2")) {
							// only the SMS path's newSdkInit had set the handler
							mifiSDKHandler = ExIHuayuMiFiSDK.GetInstance();
							if (!setCalibrateFlowInfoToMifi(info)) {
								Log.e(TAG, "set info to mifi error");
							} else {
								// 2. 保存数据到校准信息数据库
								FlowCalibrateDb flowCalibrateDbMge = FlowCalibrateDb.getFlowCalibrateDbManager();
								flowCalibrateDbMge.addData(info);

								// 3. 保存本次的校准信息
								flowCalibrate.saveCurrentCalibrateInfo(info);

								result = true;

								if (!isManualQuery) {
									flowNotify(info);
								}
							}
						} else {
							if (!oldSdkSetCalibrateFlowInfoToMifi(info)) {
								Log.e(TAG, "oldSdkCalibrateFlow set info to mifi error");
							} else {
								// 2. 保存数据到校准信息数据库
								FlowCalibrateDb flowCalibrateDbMge = FlowCalibrateDb.getFlowCalibrateDbManager();
								flowCalibrateDbMge.addData(info);

								// 3. 保存本次的校准信息
								flowCalibrate.saveCurrentCalibrateInfo(info);

								result = true;

								if (!isManualQuery) {
									flowNotify(info);
								}
							}
						}
					}
				} else {
					Log.d(TAG, "req fail");
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,"dev" +e.toString());
		}
		stopSelf();
		if (result) {
			if (Macro_Support.Macro_factoryVersion) {
				flowCalibrate.saveAutoQueryFlowResult(true);
				flowCalibrate.sendBroadcastAboutAutoCalibrate(true);
			} else {
				saveCalibrateResult(SmsFlowCalibrate.CALIBRATE_RESULT_SUCCESS);
				if (!isManualQuery) {
					flowCalibrate.saveAutoQueryFlowResult(true);
					flowCalibrate.sendBroadcastAboutAutoCalibrate(true);
				}
				Hojy_Intent.sendBroadcast(mContext, "flow_calibrate_notify");
			}
		} else {
			if (isManualQuery) {
				saveCalibrateResult(SmsFlowCalibrate.CALIBRATE_RESULT_FAIL);
				Hojy_Intent.sendBroadcast(mContext, "flow_calibrate_notify");
			} else {
				flowCalibrate.sendBroadcastAboutAutoCalibrate(false);
			}
		}
		// Returns the raw body, which startInit does not use.
		return resultForSystem;
	}

}
