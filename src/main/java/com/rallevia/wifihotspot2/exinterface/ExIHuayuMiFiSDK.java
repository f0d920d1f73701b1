/*
 * Exposes a native device library to Java through one lazily created singleton. Loading the class
 * loads the native library, the first GetInstance call builds the object and runs the native Init,
 * and finalize runs Destory and drops the instance. Almost every public ex-prefixed method
 * forwards straight to a private native method of the matching name and returns its result
 * unchanged. Setters for Wi-Fi, traffic packages, data profiles and SMS first copy their arguments
 * into a public field object held by the instance, then pass that shared object to native code.
 * Observers registered on the instance receive events through the static notify method, which
 * reaches them via the singleton.
 */
package com.rallevia.wifihotspot2.exinterface;

import com.rallevia.wifihotspot2.data.JDataProfile;

import java.util.ArrayList;
import java.util.List;

public class ExIHuayuMiFiSDK {
    /**
     * Public event codes, one per kind of change, numbered in sequence from 0 to 17. They are the
     * kind of int that notify forwards as its event argument, so observers can switch on them.
     */
    public static final int MIFI_SDK_EVENT_LOCAL_NETWORK_CHANGED = 0;
    public static final int MIFI_SDK_EVENT_RADIO_STATE_CHANGED = 1;
    public static final int MIFI_SDK_EVENT_SIGNAL_STRENGTH_UPDATE = 2;
    public static final int MIFI_SDK_EVENT_REGISTERED_STATE_CHANGED = 3;
    public static final int MIFI_SDK_EVENT_SIM_STATE_CHANGED = 4;
    public static final int MIFI_SDK_EVENT_DATA_CONNECTED_STATE_CHANGED = 5;
    public static final int MIFI_SDK_EVENT_SMS_NOTIFY = 6;
    public static final int MIFI_SDK_EVENT_WIFI_STATE_CHANGED = 7;
    public static final int MIFI_SDK_EVENT_WIFI_STA_CHANGED = 8;
    public static final int MIFI_SDK_EVENT_USB_STATE_CHANGED = 9;
    public static final int MIFI_SDK_EVENT_CHARGE_STATE_CHANGED = 10;
    public static final int MIFI_SDK_EVENT_UPGRADE_QUERY_STATE_CHANGED = 11;
    public static final int MIFI_SDK_EVENT_UPGRADE_DOWNLOAD_STATE_CHANGED = 12;
    public static final int MIFI_SDK_EVENT_UPGRADE_APPLY_STATE_CHANGED = 13;
    public static final int MIFI_SDK_EVENT_NEW_SMS_NOTIFY = 14;
    public static final int MIFI_SDK_EVENT_MODIFY_SMS_NOTIFY = 15;
    public static final int MIFI_SDK_EVENT_DELETE_SMS_NOTIFY = 16;
    public static final int MIFI_SDK_EVENT_WIFI_STA_IP_STATE_NOTIFY = 17;

    /**
     * Box selectors passed as the which argument of GetSmsCapacity and GetSmsCount, and as the
     * type argument of ReadSmsByIndex. Each public SMS wrapper below fixes one of them, so callers
     * never pass a raw box number.
     */
    private static final int IN_BOX     = 0;    //收件箱
    private static final int OUT_BOX 	= 1;    //已发箱
    private static final int DRAFT_BOX 	= 2;    //草稿箱
    private static final int RUBBISH_BOX= 3;    //垃圾箱（未启用）
    /**
     * Status strings for SetSmsState. Of these, the wrappers shown send only SMS_READED_STATUS,
     * through exSetSmsReadedState.
     */
    private static final String SMS_UNREAD_STATUS 		= "unread";
    private static final String SMS_READED_STATUS 		= "read";
    private static final String SMS_SENDED_STATUS 		= "send";
    private static final String SMS_UNSEND_STATUS 		= "unsend";

    static {
        // Runs once, when the class is initialized and before any native method can be reached. If
        // the library cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the
        // class fails to initialize.
        System.loadLibrary("mifi-sdk");
    }

    /**
     * Init and Destory are called in pairs, by the constructor and by finalize. Both discard the
     * boolean result, so a failed Init does not stop GetInstance from returning the object.
     */
    private native boolean Init();
    private native boolean Destory();
    public native String TestJNI();

    /**
     * This is an inner, non-static class, so creating one from Java needs an enclosing instance,
     * as in sdk.new DataProfile(). Its fields mirror the JDataProfile fields that covDataProfile
     * copies one by one.
     */
    public class DataProfile {
        public String name;
        public String apn;
        public String user;
        public String password;
        public String auth_type;
        public String ip_version;
        public int is_default;
        public int is_selected;
        /**
         * Leaves every String field null and both int flags at 0 until they are assigned.
         */
        public DataProfile() {
        }
        public DataProfile(String name, String apn, String user, String password,
                           String auth_type, String ip_version,
                           int is_default, int is_selected) {
            this.name = name;
            this.apn = apn;
            this.user = user;
            this.password = password;
            this.auth_type = auth_type;
            this.ip_version = ip_version;
            this.is_default = is_default;
            this.is_selected = is_selected;
        }
    }

    /**
     * A shared scratch object that exAddDataProfile and exModifyDataProfile overwrite before each
     * native call. Afterwards it holds the last profile sent by either method.
     */
    public DataProfile dataProfile = new DataProfile();

    /**
     * Returns whatever array the native side produces; the Java wrapper adds no copying or checks.
     */
    private native DataProfile[] GetDataProfile();
    private native boolean AddDataProfile(DataProfile dp);
    private native boolean DeleteDataProfile(String name);
    private native boolean ModifyDataProfile(DataProfile dp);
    private native boolean ActiveDataProfile(String name);
    private native boolean DeactiveDataProfile(String name);
    private native boolean SetCommand(String cmd);
    /**
     * A long limit, separate from the int on/off state that SetTrafficExcessDisconnectNet sets
     * further down.
     */
    private native boolean SetTrafficExcessDisnetValue(long value);
    private native long GetTrafficExcessDisnetValue();
    private native String GetAppRelatedIpAddress(String name);

    /**
     * The callback receives the raw event code and an int state, exactly as they were passed to
     * notify.
     */
    public interface IMiFiSDKObserver {
        void OnDataChanged(int event, int state);
    }

    /**
     * Public and unguarded, but the two methods below lock the instance while they change the
     * list.
     */
    public List<IMiFiSDKObserver> listObserver = new ArrayList<IMiFiSDKObserver>();

    public synchronized void registered(IMiFiSDKObserver obervser) {
        // ArrayList accepts duplicates, so an observer registered twice is called twice per event.
        // It stays registered until unregistered once for each time it was added.
        listObserver.add(obervser);
    }

    public synchronized void unregistered(IMiFiSDKObserver obervser) {
        // Removes only the first matching entry, compared with equals. Removing an observer that
        // was never added is a no-op.
        listObserver.remove(obervser);
    }

    /**
     * This static synchronized method locks the class object, while registered and unregistered
     * lock the instance. If no instance exists yet, the event is silently dropped. The try block
     * surrounds the whole loop, so an exception from one observer is printed and stops delivery of
     * that event to the observers after it.
     */
    public static synchronized void notify(int event, int state) {
        try {
            if(mInstance != null) {
                // a copy: an observer may unregister itself when it is called
                for (IMiFiSDKObserver observer : new ArrayList<IMiFiSDKObserver>(mInstance.listObserver)) {
                    observer.OnDataChanged(event, state);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The single instance, set by GetInstance and cleared by finalize. notify reads it to find the
     * observer list.
     */
    private static ExIHuayuMiFiSDK mInstance;

    /**
     * Private, so GetInstance is the only way to obtain an object.
     */
    private ExIHuayuMiFiSDK() {
        Init();
    }

    @Override
    public void finalize() {
        // Destory runs before the reference is cleared, so the next GetInstance builds a fresh
        // object and calls Init again.
        Destory();
        mInstance = null;
    }

    /**
     * Creates the instance on the first call and returns the same object on later calls, until
     * finalize clears the field.
     */
    public static ExIHuayuMiFiSDK GetInstance(){
        if(mInstance == null)
            mInstance = new ExIHuayuMiFiSDK();
        return mInstance;
    }

    public DataProfile[] exGetDataProfile() {
        return GetDataProfile();
    }

    /**
     * Converts the Java-side profile into the shared dataProfile and hands that object to the
     * native add. A null argument throws NullPointerException during conversion, before any native
     * call.
     */
    public boolean exAddDataProfile(JDataProfile dprofile) {
        dataProfile = covDataProfile(dprofile);
        return AddDataProfile(dataProfile);
    }

    /**
     * Copies all eight fields into the existing dataProfile object and returns that same object,
     * not a new one. The assignment in each caller therefore leaves the field pointing where it
     * already did.
     */
    private DataProfile covDataProfile(JDataProfile dprofile) {
        dataProfile.name = dprofile.name;
        dataProfile.apn = dprofile.apn;
        dataProfile.user = dprofile.user;
        dataProfile.password = dprofile.password;
        dataProfile.auth_type = dprofile.auth_type;
        dataProfile.ip_version = dprofile.ip_version;
        dataProfile.is_default = dprofile.is_default;
        dataProfile.is_selected = dprofile.is_selected;
        return dataProfile;
    }
    public boolean exDeleteDataProfile(String name) {
        return DeleteDataProfile(name);
    }
    /**
     * Uses the same conversion as exAddDataProfile, so the shared dataProfile ends up holding the
     * modified values.
     */
    public boolean exModifyDataProfile(JDataProfile dprofile) {
        dataProfile = covDataProfile(dprofile);
        return ModifyDataProfile(dataProfile);
    }
    public boolean exActiveDataProfile(String name) {
        return ActiveDataProfile(name);
    }
    public boolean exDeactiveDataProfile(String name) {
        return DeactiveDataProfile(name);
    }
    /**
     * Passes the command string to native code unchanged.
     */
    public boolean exSetCommand(String cmd) { return SetCommand(cmd); }
    public boolean exSetTrafficExcessDisnetValue(long value) {
        return SetTrafficExcessDisnetValue(value);
    }
    public long exGetTrafficExcessDisnetValue() { return GetTrafficExcessDisnetValue(); }
    public String exGetAppRelatedIpAddress(String pkg_name) {
        return GetAppRelatedIpAddress(pkg_name);
    }

    /**
     * A result holder returned by exGetDeviceInfos. No Java code shown fills its fields.
     */
    public class DeviceInfos {
        public String hardwareVersion;
        public String softwareVersion;
        public String deviceModel;
        public String deviceName;
        public String compileTime;
    }
    private native int GetLocalConnectState();
    private native String GetDeviceIdentity();
    private native DeviceInfos GetDeviceInfos();
    private native int GetRunTime();

    public int exGetLocalConnectState() {
        return GetLocalConnectState();
    }
    public String exGetDeviceIdentity() {
        return GetDeviceIdentity();
    }
    public DeviceInfos exGetDeviceInfos() { return GetDeviceInfos(); }
    public int exGetRunTime() { return GetRunTime(); }


    /**
     * Filled and returned by GetBatteryInfos; the capacity and state comments describe its fields.
     */
    public class BatteryInfos {
        public int power;
        public int capacity;		//电池容量
        public int state;		    //充电状态
    }
    private native BatteryInfos GetBatteryInfos();
    public BatteryInfos exGetBatteryInfos() { return GetBatteryInfos(); }

    /**
     * Holds power-link state and power type, returned by exGetChargeInfos.
     */
    public class ChargeInfos {
        public int state;		//电源链接状态
        public int type;		//电源类型
    }
    private native ChargeInfos GetChargeInfos();
    public ChargeInfos exGetChargeInfos() { return GetChargeInfos(); }


    /**
     * Holds USB link state and working mode, returned by exGetUsbInfos.
     */
    public class UsbInfos {
        public int state;		//USB链接状态
        public int mode;		//USB工作模式
    }
    private native UsbInfos GetUsbInfos();
    public UsbInfos exGetUsbInfos() { return GetUsbInfos(); }

    private native boolean RebootDevice();
    private native boolean ShutdownDevice();
    private native boolean RestoryFactorySettings();

    /**
     * Each of these three returns the native boolean unchanged; the Java side adds no confirmation
     * step.
     */
    public boolean exRebootDevice() { return RebootDevice();}
    public boolean exShutdownDevice() { return ShutdownDevice();}
    public boolean exRestoryFactorySettings() { return RestoryFactorySettings();}

    private native String GetWifiMacAddr();
    private native int GetWifiState();
    private native boolean EnableWifi(boolean enable);

    public String exGetWifiMacAddr() {
        return GetWifiMacAddr();
    }
    public int exGetWifiState() {
        return GetWifiState();
    }
    /**
     * A single native call serves both directions: true enables, false disables.
     */
    public boolean exEnableWifi(boolean enable) {
        return EnableWifi(enable);
    }

    public class WifiConfig {
        public String ssid;
        public String password;
        public String authMode;
    }

    /**
     * A shared object overwritten by every exSetWifiConfig call. It keeps the last SSID, password
     * and mode sent.
     */
    public WifiConfig wifiConfig = new WifiConfig();

    private native WifiConfig GetWifiConfig();
    private native boolean SetWifiConfig(WifiConfig config);

    public WifiConfig exGetWifiConfig() {
        return GetWifiConfig();
    }

    /**
     * All three fields are replaced on each call, so no value from an earlier call carries over.
     * The mode string becomes authMode unchanged.
     */
    public boolean exSetWifiConfig(String ssid, String password, String mode) {
        wifiConfig.ssid = ssid;
        wifiConfig.password = password;
        wifiConfig.authMode = mode;
        return SetWifiConfig(wifiConfig);
    }

    /**
     * Describes one connected station; exGetSTAInfos returns an array of these, and every field is
     * a String.
     */
    public class STAInfo {
        public String staName;
        public String connectType;
        public String ipAddr;
        public String macAddr;
        public String connectTime;
    }

    private native int GetSTACount();
    private native STAInfo[] GetSTAInfos();
    /**
     * Its boolean result is returned unchanged by exClearAllHistoryClientInfo.
     */
    private native boolean ClearAllHistoryClientInfo();

    public int exGetSTACount() {
        return GetSTACount();
    }
    public STAInfo[] exGetSTAInfos() {
        return GetSTAInfos();
    }
    public boolean exClearAllHistoryClientInfo() {
        return ClearAllHistoryClientInfo();
    }

    private native int GetModemState();
    private native int GetSignalStrength();
    private native int GetRoamingState();
    private native int GetSimState();
    private native String GetNetworkOperator();
    private native String GetNetworkOperatorName();
    private native int GetNetworkMode();
    private native String GetModemIdentity();
    private native String GetModemVersion();
    private native String GetSimSerialNumber();

    /**
     * These modem and SIM getters return the native ints and strings as they are, with no mapping
     * to constants.
     */
    public int exGetModemState() {
        return GetModemState();
    }
    public int exGetSignalStrength() {
        return GetSignalStrength();
    }
    public int exGetRoamingState() {
        return GetRoamingState();
    }
    public int exGetSimState() {
        return GetSimState();
    }
    public  String exGetNetworkOperator() {
        return GetNetworkOperator();
    }
    public  String exGetNetworkOperatorName() {
        return GetNetworkOperatorName();
    }
    public int exGetNetworkMode() {
        return GetNetworkMode();
    }
    public String exGetModemIdentity() {
        return GetModemIdentity();
    }
    public String exGetModemVersion() {
        return GetModemVersion();
    }
    public String exGetSimSerialNumber() {
        return GetSimSerialNumber();
    }

    private native boolean ActiveDataConnect();
    private native boolean DeactiveDataConnect();

    public boolean exActiveDataConnect() {
        return ActiveDataConnect();
    }
    public boolean exDeactiveDataConnect() {
        return DeactiveDataConnect();
    }

    /**
     * Address fields are kept as strings. exGetPDPContext returns an array of these, one element
     * per context the native side reports.
     */
    public class PDPContext {
        public String ipAddress;
        public String gatewayAddress;
        public String primaryDns;
        public String secondDns;
        public String ipType;
    }
    private native PDPContext[] GetPDPContext();

    public PDPContext[] exGetPDPContext() {
        return GetPDPContext();
    }

    /**
     * Byte counts are longs, so totals above 2,147,483,647 bytes (about 2 GiB) do not overflow.
     * connectTime stays an int.
     */
    public class TrafficInfo {
        public long recvBytes;
        public long sendBytes;
        public int connectTime;
    }
    private native TrafficInfo GetCurrentTraffic();
    private native TrafficInfo GetTotalTraffic();

    public  TrafficInfo exGetCurrentTraffic() {
        return GetCurrentTraffic();
    }
    public TrafficInfo exGetTotalTraffic() {
        return GetTotalTraffic();
    }


    public class TrafficPackage {
        public long packageTraffic;
        public int paymentDay;
    }

    private native boolean SetTrafficPackage(TrafficPackage info);
    private native TrafficPackage GetTrafficPackage();
    private native boolean SetUsedTraffic(long totalBytes);
    private native boolean ResetUsedTraffic();

    /**
     * A shared object overwritten by exSetTrafficPackage before each native call.
     */
    public TrafficPackage trafficPackage = new TrafficPackage();

    /**
     * Sets both fields on every call, so the package size and payment day always travel together.
     */
    public boolean exSetTrafficPackage(long packageTraffic, int paymentDay) {
        trafficPackage.packageTraffic = packageTraffic;
        trafficPackage.paymentDay = paymentDay;
        return SetTrafficPackage(trafficPackage);
    }
    public TrafficPackage exGetTrafficPackage() {
        return GetTrafficPackage();
    }
    /**
     * The byte total is passed as a long, matching the TrafficInfo counters.
     */
    public boolean exSetUsedTraffic(long totalBytes) {
        return SetUsedTraffic(totalBytes);
    }
    public boolean exResetUsedTraffic() {
        return ResetUsedTraffic();
    }

    public class APConfig {
        public String ssid;
        public String bssid;
        public String password;
        public String capabilities;
    }

    /**
     * A public APConfig instance. exAddAPConfig and exRemoveAPConfig take the caller's object, not
     * this field.
     */
    public APConfig apConfig = new APConfig();

    /**
     * Frequency and signal come back as strings, not numbers; flag is the only int field.
     */
    public class ScanResult {
        public String ssid;
        public String bssid;
        public String capabilities;
        public String frequency;
        public String signal;
        public int flag;
    }

    /**
     * Auto-switch state is read as an int, while enabling and disabling use two separate native
     * calls.
     */
    private native int GetAutoSwitchState();
    private native boolean EnableAutoSwitch();
    private native boolean DisableAutoSwitch();
    private native ScanResult[]  GetScanResult();
    private native boolean AddAPConfig(APConfig config);
    private native boolean RemoveAPConfig(APConfig config);

    public int exGetAutoSwitchState() {
        return GetAutoSwitchState();
    }

    public boolean exEnableAutoSwitch() {
        return EnableAutoSwitch();
    }

    public boolean exDisableAutoSwitch() {
        return DisableAutoSwitch();
    }

    public ScanResult[] exGetScanResult() {
        return GetScanResult();
    }

    public boolean exAddAPConfig(APConfig config) {
        return AddAPConfig(config);
    }

    public boolean exRemoveAPConfig(APConfig config) {
        return RemoveAPConfig(config);
    }

    /**
     * The upgrade calls return int codes. Query, download and apply each have a matching result
     * getter further down.
     */
    private native int QueryUpgradePackage();
    private native int DownloadUpgradePackage();
    private native int CancelDownloadUpgradePackage();
    private native int ApplyUpgradePackage();
    /**
     * Takes a local package path together with the expected version and md5 string.
     */
    private native int ApplyLocalUpgradePackage(String path, String version, String md5);
    private native int GetUpgradeServiceState();
    private native int GetQueryUpgradePackageResult();

    /**
     * The size is a string, like every other field of this class.
     */
    public class UpgradePackageInfo {
        public String downloadAddress;
        public String version;
        public String enDescription;
        public String chDescription;
        public String md5;
        public String size;
    }

    private native UpgradePackageInfo GetQueryUpgradePackageInfo();

    /**
     * Download status and progress are returned together by exGetDownloadPackageResult.
     */
    public class UpgradeDownloadInfo {
        public int status;		//下载状态
        public int progress;	//下载进度
    }

    private native UpgradeDownloadInfo GetDownloadPackageResult();

    private native int GetApplyPackageResult();
    private native String GetUpgradeBaseVersion();

    public int exQueryUpgradePackage() {
        return QueryUpgradePackage();
    }

    public int exDownloadUpgradePackage() {
        return DownloadUpgradePackage();
    }

    public int exCancelDownloadUpgradePackage() {
        return CancelDownloadUpgradePackage();
    }

    public int exApplyUpgradePackage() {
        return ApplyUpgradePackage();
    }
    /**
     * targetVersion is passed as the native version argument.
     */
    public int exApplyLocalUpgradePackage(String path, String targetVersion, String md5) {
        return ApplyLocalUpgradePackage(path, targetVersion, md5);
    }
    public int exGetUpgradeServiceState() { return GetUpgradeServiceState(); }

    public int exGetQueryUpgradePackageResult() {
        return GetQueryUpgradePackageResult();
    }

    public UpgradePackageInfo exGetQueryUpgradePackageInfo() {
        return GetQueryUpgradePackageInfo();
    }

    public UpgradeDownloadInfo exGetDownloadPackageResult() {
        return GetDownloadPackageResult();
    }
    public int exGetApplyPackageResult() {
        return GetApplyPackageResult();
    }
    public String exGetUpgradeBaseVersion() { return GetUpgradeBaseVersion();}

    /**
     * The SMS native calls take either a box selector plus an index, or a message id, depending on
     * the method.
     */
    private native boolean SetSmscAddress(String scsc);
    private native String GetSmscAddress();
    private native int GetSmsCapacity(int which);
    private native int GetSmsCount(int which);
    private native SmsMessage ReadSms(int index);
    private native SmsMessage ReadSmsByIndex(int type, int index);
    private native boolean SetSmsState(int id, String status);
    private native int SendSms(SmsMessage info);
    private native int WriteSms(SmsMessage info);
    private native boolean DeleteSms(int id);

    /**
     * smsId is the id used by ReadSms, SetSmsState and DeleteSms. smsState holds one of the status
     * strings.
     */
    public class SmsMessage {
        public String smsState;
        public String smsTime;
        public String smsNumber;
        public String smsContent;
        public int smsId;
    }

    public boolean exSetSmscAddress(String scsc) { return SetSmscAddress(scsc); }
    public String exGetSmscAddress() { return GetSmscAddress(); }
    /**
     * Each capacity and count pair fixes a box. For example, exGetDraftSmsCount calls
     * GetSmsCount(2), because DRAFT_BOX is 2.
     */
    public int exGetReceiveSmsCapacity() { return GetSmsCapacity(IN_BOX); }
    public int exGetReceiveSmsCount() { return GetSmsCount(IN_BOX); }
    public int exGetSendSmsCapacity() { return GetSmsCapacity(OUT_BOX); }
    public int exGetSendSmsCount() { return GetSmsCount(OUT_BOX); }
    public int exGetDraftSmsCapacity() { return GetSmsCapacity(DRAFT_BOX); }
    public int exGetDraftSmsCount() { return GetSmsCount(DRAFT_BOX); }
    /**
     * These read by position within one box, while exReadSms below reads by message id.
     */
    public SmsMessage exReadReceiveSmsByIndex(int index) { return ReadSmsByIndex(IN_BOX, index); }
    public SmsMessage exReadSendSmsByIndex(int index) { return ReadSmsByIndex(OUT_BOX, index); }
    public SmsMessage exReadDraftSmsByIndex(int index) { return ReadSmsByIndex(DRAFT_BOX, index); }
    public SmsMessage exReadSms(int id) { return ReadSms(id); }
    /**
     * Always sends the read status string, so no wrapper can mark a message unread.
     */
    public boolean exSetSmsReadedState(int id) { return SetSmsState(id, SMS_READED_STATUS); }

    /**
     * A shared object used by both exSendSms and exWriteSms. Only the number and content are set
     * there.
     */
    public SmsMessage smsMessage = new SmsMessage();

    /**
     * Overwrites number and content only, so smsState, smsTime and smsId keep whatever values they
     * already held when SendSms receives the object.
     */
    public int exSendSms(String sms_number, String sms_content) {
        smsMessage.smsContent = sms_content;
        smsMessage.smsNumber = sms_number;
        return SendSms(smsMessage);
    }

    /**
     * Fills the same shared smsMessage as exSendSms but hands it to WriteSms instead.
     */
    public int exWriteSms(String sms_number, String sms_content) {
        smsMessage.smsContent = sms_content;
        smsMessage.smsNumber = sms_number;
        return WriteSms(smsMessage);
    }

    public boolean exDeleteSms(int id) { return DeleteSms(id); }

    private native int GetShowSsidConfig();
    private native boolean SetShowSsidConfig(int state);
    /**
     * Takes a client IP address plus an int state.
     */
    private native boolean SetFlowControlConfig(String ipAddr, int state);
    private native int GetOnlineClientNum();
    private native int GetBlackClientNum();
    private native int GetHistoryClientNum();

    public int exGetShowSsidConfig() {
        return GetShowSsidConfig();
    }
    public boolean exSetShowSsidConfig(int state) {
        return  SetShowSsidConfig(state);
    }
    public boolean exSetFlowControlConfig(String ipAddr, int state) {
        return SetFlowControlConfig(ipAddr, state);
    }
    public int exGetOnlineClientNum() {
        return GetOnlineClientNum();
    }
    public int exGetBlackClientNum() {
        return GetBlackClientNum();
    }
    public int exGetHistoryClientNum() {
        return GetHistoryClientNum();
    }

    /**
     * One record type serves the online, blacklisted and history client lookups below.
     */
    public class  BlackListInfo {
        public String conn_type;
        public String name;
        public String ip_addr;
        public String mac_addr;
        public String conn_time;
        public String start_time;
        public long day_flow;
        public int conn_state;
        public int filter_flag;
    }

    public BlackListInfo blackListInfo = new BlackListInfo();

    /**
     * Each lookup takes an int index into its own client list.
     */
    private native BlackListInfo GetOnlineClientInfo(int index);
    private native BlackListInfo GetBlackClientInfo(int index);
    private native BlackListInfo GetHistoryClientInfo(int index);
    /**
     * The client is identified by MAC address, with an int state.
     */
    private native boolean SetBlackClient(String mac, int state);
    private native long GetClientCurrentFlowByMac(String mac_addr);

    public BlackListInfo exGetOnlineClientInfo(int index) {
        return GetOnlineClientInfo(index);
    }
    public BlackListInfo exGetBlackClientInfo(int index) {
        return GetBlackClientInfo(index);
    }
    public BlackListInfo exGetHistoryClientInfo(int index) {
        return GetHistoryClientInfo(index);
    }
    public boolean exSetBlackClient(String mac, int state) {
        return SetBlackClient(mac, state);
    }
    public long exGetClientCurrentFlowByMac(String mac) {
        return GetClientCurrentFlowByMac(mac);
    }

    private native int AuthSerial(String serial);

    /**
     * The native int result is widened to long, so every value it returns fits unchanged.
     */
    public long exQuerySerialNumber(String serial_num) {
        return AuthSerial(serial_num);
    }

    /**
     * Alarm state and disconnect state are each set with an int state plus a MAC address. The
     * threshold is a plain long.
     */
    private native boolean SetTrafficThresholdAlarmState(int state, String mac_addr);
    private native boolean SetTrafficThresholdAlarmValue(long threshold);
    private native boolean SetTrafficExcessDisconnectNet(int state, String mac);
    private native int GetTrafficThresholdAlarmState();
    private native long GetTrafficThresholdAlarmValue();
    private native int GetTrafficExcessDisconnectNet();

    /**
     * The mac argument is passed through as given.
     */
    public boolean exSetTrafficThresholdAlarmState(int state, String mac) {
        return SetTrafficThresholdAlarmState(state, mac);
    }
    public boolean exSetTrafficThresholdAlarmValue(long size) {
        return SetTrafficThresholdAlarmValue(size);
    }
    public boolean exSetTrafficExcessDisconnectNet(int state, String mac) {
        return SetTrafficExcessDisconnectNet(state, mac);
    }
    public int exGetTrafficThresholdAlarmState() {
        return GetTrafficThresholdAlarmState();
    }
    public long exGetTrafficThresholdAlarmValue() {
        return GetTrafficThresholdAlarmValue();
    }
    public int exGetTrafficExcessDisconnectNet() {
        return GetTrafficExcessDisconnectNet();
    }

    /**
     * App rules travel as single strings in both directions; the Java side does not parse them.
     */
    private native boolean AddAppRuleConfig(String app_info);
    private native boolean DeleteAppRuleConfig(String app_info);
    private native String GetAppRuleConfig();

    public boolean exAddAppRuleConfig(String info) {
        return AddAppRuleConfig(info);
    }
    public boolean exDeleteAppRuleConfig(String info) {
        return DeleteAppRuleConfig(info);
    }
    public String exGetAppRuleConfig() {
        return GetAppRuleConfig();
    }


}
