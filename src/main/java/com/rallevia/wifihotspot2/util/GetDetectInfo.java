/*
 * Runs single checks for a network diagnosis and packs each as an ItemInfo of item id, result code
 * text and pass flag. Most checks read values stored through SharedPreferencesTool; the signal and
 * flow checks use ConnectInfo and FlowRelative instead. Most getters sleep one second through
 * CommonMethods.sleep, so they block their thread. isConnect pings GlobalVar.PING_HOST and can be
 * cut short by exitDetect, which sets a flag nothing here clears.
 */
package com.rallevia.wifihotspot2.util;

import android.content.Context;

import com.rallevia.wifihotspot2.data.DetectionItem;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.module.mifimanager.ConnectInfo;
import com.rallevia.wifihotspot2.module.mifimanager.FlowRelative;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetDetectInfo
{

    static final String TAG = "WifiDiagnoseActivity";
    private Context mContext;
    /**
     * Set by exitDetect and read by the isConnect read loop; as nothing resets it, after
     * exitDetect a later isConnect leaves the loop on its first line, appends nothing and returns
     * false.
     */
    private boolean stopRequested = false;

    public GetDetectInfo(Context ctx)
    {
        mContext = ctx;
    }

    /**
     * Passes only when "wan_link_status" is exactly "Connected", giving code "6"; any other value
     * gives "7" and a failed item.
     */
    public ItemInfo getWifiConnStatus()
    {
    	boolean state;
    	String ret = "";
        if (SharedPreferencesTool.readStrConfig("wan_link_status", mContext).equals("Connected"))
        {
            ret = "6";
            state = true;
        }
        else
        {
            ret = "7";
            state = false;
        }
        Log.d(TAG, "getWifiConnStatus=" + state);
        CommonMethods.sleep(1000);

        ItemInfo itemInfo = new ItemInfo(DetectionItem.NET_REGISTER_STATUS, ret, state);

        return itemInfo;
    }

    /**
     * Stored sim_status "1" gives code "1", anything else "3"; the item passes only for "3", so
     * sim_status "1" counts as a failure.
     */
    public ItemInfo getSimCardStatus()
    {
    	boolean state = false;
    	String ret = "";
        if (SharedPreferencesTool.readStrConfig("sim_status", mContext).equals("1"))
        {
            ret = "1";
        }
        else
        {
            ret = "3";
        }

        // The == comparison holds because ret always holds one of the two string literals, which
        // Java interns.
        if (ret == "3")
        {
            state = true;
        }
        Log.d(TAG, "getSimCardStatus=" + state);

        ItemInfo itemInfo = new ItemInfo(DetectionItem.SIM_INSERT_STATUS, ret, state);
        return itemInfo;
    }

    /**
     * Maps the bar count to code "8" at 0 or below, "9" in the middle band and "10" above it; only
     * "10" passes.
     */
    public ItemInfo getSignalLevel()
    {
    	boolean state = false;
    	String ret = "";
        int signalNum = ConnectInfo.getSignalNum(mContext);
        // Operator id 2 (Telecom, four bars) uses a lower threshold: signal 2 already counts as level
        // "10", while other operators need 3 or more.
        boolean isTelecom = (ConnectInfo.getOperatorId(mContext) == 2);

        if (isTelecom)
        {
            if (signalNum <= 0)
            {
                ret = "8";
            }
            else if (signalNum <= 1)
            {
                ret = "9";
            }
            else
            {
                ret = "10";
            }
        }
        else
        {
            if (signalNum <= 0)
            {
                ret = "8";
            }
            else if (signalNum <= 2)
            {
                ret = "9";
            }
            else
            {
                ret = "10";
            }
        }

        // Same interned-literal comparison as in getSimCardStatus.
        if (ret == "10")
        {
            state = true;
        }
        
        Log.d(TAG, "getSignalLevel=" + state);
        CommonMethods.sleep(1000);

        ItemInfo itemInfo = new ItemInfo(DetectionItem.NET_SIGNAL_STATUS, ret, state);

        return itemInfo;
    }

    /**
     * Passes only when the stored known-devices value is exactly "1"; the raw stored string is the
     * reported result.
     */
    public ItemInfo getWifiNum()
    {
        String num = SharedPreferencesTool.readStrConfig("RGW/device_management/known_devices_list/mac", mContext);
        boolean state = false;
        if (num.equals("1"))
        {
            state = true;
        }

        Log.d(TAG, "getWifiNum=" + state);
        CommonMethods.sleep(1000);

        ItemInfo itemInfo = new ItemInfo(DetectionItem.DEVICE_CONN_NUMS, num, state);

        return itemInfo;
    }
    
    /**
     * A missing or empty value counts as charging, as does any non-zero number; only "0" means not
     * charging, and non-numeric text throws NumberFormatException.
     */
    public boolean isCharge(){
        String str = SharedPreferencesTool.readStrConfig("charge/status", mContext);
        return (str == null || str.equals("") || Integer.parseInt(str) != 0);
    }
    
    /**
     * A missing or unparsable capacity leaves battery at 0, so the item then passes only while
     * isCharge is true. For example "21" passes, while "20" passes only when charging.
     */
    public ItemInfo getCurrentBattery()
    {
        String str = SharedPreferencesTool.readStrConfig("capacity", mContext);
        boolean state = false;
        int battery = 0;
        if (!str.equals(""))
        {
            try
            {
                battery = Integer.parseInt(str);
            }
            catch (Exception e)
            {
            }
        }
        CommonMethods.sleep(1000);
        
        if (battery > 20 || isCharge())
        {
            state = true;
        }

        Log.d(TAG, "getCurrentBattery=" + state);
        ItemInfo itemInfo = new ItemInfo(DetectionItem.REST_BATTERY_STATUS, battery + "", state);

        return itemInfo;
    }
    
    /**
     * Appends the unit to the number's text after CommonMethods.delEndZeroAndDot has processed it.
     */
    private String flowConvert(FlowData factor){
       String value = CommonMethods.delEndZeroAndDot(factor.valueDouble + "");
       return value + factor.unit;
    }

    /**
     * The monthly package is scaled by 1024*1024 and the remainder must exceed 5% of it; for a
     * package of 100 that is 104857600, so a remainder of 5242880 or less is insufficient. A
     * package of 0 makes only a non-positive remainder insufficient.
     */
    private boolean isInsufficient(long remainFlow){
        FlowRelative relative = new FlowRelative(mContext);
        long monthPackage = relative.getMonthPackage() * 1024L * 1024L;
        return !(remainFlow > monthPackage * 0.05);
    }
    
    /**
     * Passes unless isInsufficient; the result text is the remainder formatted by
     * FlowRelative.getFlowData and flowConvert.
     */
    public ItemInfo getCurrentFlow()
    {
        boolean state = true;
        FlowRelative relative = new FlowRelative(mContext);
        long remain = relative.getRemainFlow();
        if(isInsufficient(remain)){
            state = false;
        }
        String str = flowConvert(relative.getFlowData(remain, false));
        
        Log.d(TAG, "getCurrentFlow=" + state);
        CommonMethods.sleep(1000);
        ItemInfo itemInfo = new ItemInfo(DetectionItem.REST_FLOW_STATUS, str, state);

        return itemInfo;
    }
    
    /**
     * Same test as getWifiConnStatus, without its delay.
     */
    private boolean isRegisterWfi(){
        return SharedPreferencesTool.readStrConfig("wan_link_status", mContext).equals("Connected");
    }

    /**
     * Only sim_status "0" goes on to the WAN check: a connected link passes as "5", otherwise the
     * item fails as "4"; any other sim_status fails as "0".
     */
    public ItemInfo getSimFeesStatus()
    {
        boolean state = false;
        String status="";
        if(SharedPreferencesTool.readStrConfig("sim_status", mContext).equals("0"))
        {
            if(isRegisterWfi()){
                state = true;
                status="5";
            }else{
                state = false;
                status="4";
            }
        }
        else
        {
            state = false;
            status="0";
        }
        ItemInfo itemInfo = new ItemInfo(DetectionItem.SIM_DEBETS_STATUS,status, state);
        Log.d(TAG, "getSimFeesStatus=" + state);
        CommonMethods.sleep(1000);
        return itemInfo;
    }
    
    public void exitDetect(){
        stopRequested = true;
    }
    
    /**
     * Any exception is printed and yields false. Lines are joined without separators, and "ttl"
     * must appear after the first character, since indexOf has to exceed 0.
     */
    public boolean isConnect()
    {
        boolean isConnect = false;
        Runtime runtime = Runtime.getRuntime();
        try
        {
            // The loop reads at most five lines, one per second, and ends early once exitDetect
            // is called. Reachability is judged by whether the output contains "ttl".
            Process process = runtime.exec("ping " + GlobalVar.PING_HOST);
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            String line = null;
            int count = 0;
            StringBuffer buffer = new StringBuffer();
            while ((line = br.readLine()) != null && (stopRequested == false))
            {
                buffer.append(line);
                CommonMethods.sleep(1000);
                count++;
                Log.d(TAG, "返回值为:" + line);
                if (count == 5)
                    break;
            }

            is.close();
            isr.close();
            br.close();

            if (buffer != null && !buffer.toString().equals("") && buffer.toString().indexOf("ttl") > 0)
            {
                isConnect = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return isConnect;
    }
    public String getCurrentTime()
    {
        // hh is the 12-hour field with no AM/PM marker, so 14:05:00 formats as 02:05:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String strDate = sdf.format(new Date());
        return strDate;
    }

    /**
     * An inner, non-static class, so instances need a GetDetectInfo; item is a DetectionItem id,
     * result the code or value text, status whether the check passed.
     */
    public class ItemInfo
    {
        public int item;
        public String result;
        public boolean status;

        public ItemInfo(int item, String result, boolean status)
        {
            this.item = item;
            this.result = result;
            this.status = status;
        }
    }
}
