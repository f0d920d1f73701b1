/*
 * Stores flow-alarm and auto-disconnect settings in shared preferences, converts between a flow
 * amount and a percentage of the monthly package, and pushes alarm and disconnect settings to the
 * device through the SDK singleton. Device calls in the setters run on a new thread and return at
 * once. Most of them report their outcome only through broadcasts whose actions come from
 * GlobalVar, so callers must listen for those rather than use a return value. Preference keys such
 * as "flowAlarmValue" and "flowUserControlValue" hold the local copy that the read methods return.
 */
package com.rallevia.wifihotspot2.module.mifimanager;

import android.content.Context;
import android.content.Intent;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.math.BigDecimal;

/**
 * <p>
 * Title: FlowAlarmRelative
 * Description: 流量相关的自动断网、设置报警值的相关操作
 */

public class FlowAlarmRelative {

    /**
     * Singleton shared by every device call in this class.
     */
    private ExIHuayuMiFiSDK mifiSdk;

    private Context mContext;
    /**
     * Supplies the monthly package size used by both progress conversions.
     */
    private FlowRelative flowRelative;

    public FlowAlarmRelative(Context context) {
        this.mContext = context;
        flowRelative = new FlowRelative(context);
        mifiSdk = ExIHuayuMiFiSDK.GetInstance();
    }

    /**
     * Identifier sent with the switch calls: the stored registration id followed by ",android".
     */
    private String getId() {
        return getJpushRegsiterId() + ",android";
    }

    /**
     * Input is in MB. From 1024 upward it is shown in GB, rounded to two decimals by adding 0.5
     * and truncating. For example, 1100 gives 1.0742 * 100 + 0.5 = 107.92, truncated to 107, which
     * is shown as "1.07 GB".
     */
    public String getRelativeFlow(long flow) {
        String temp = "0 MB";
        if (flow <= 0) {
            return temp;
        }
        if (flow < 1024) {
            temp = (flow) + " MB";
        } else {
            double tmpRelative = flow / 1024.0;
            tmpRelative = (int) (tmpRelative * 100 + 0.5) / 100.0;
            temp = String.valueOf(tmpRelative) + " GB";
        }
        return temp;
    }

    /**
     * An empty id is not written, so a previously stored id is kept.
     */
    public void saveJpushRegisterId(String registerId) {
        if (!registerId.equals("")) {
            SharedPreferencesTool.writeStrConfig("jpushRegisterID", registerId, mContext);
        }
    }

    public String getJpushRegsiterId() {
        return SharedPreferencesTool.readStrConfig("jpushRegisterID", mContext);
    }

    /**
     * True only when "payment_package" parses to a positive number. A missing or unparsable value
     * counts as unset.
     */
    public boolean isPackageFlowSet() {
        long payment_package = 0;
        String flowStr = SharedPreferencesTool
                .readStrConfig("payment_package", mContext);
        if (flowStr != null && flowStr.length() > 0) {
            try {
                payment_package = Long.parseLong(flowStr);
            } catch (Exception e) {
            }
            if (payment_package == 0) {
                payment_package = 0;
            }
        }
        long paymentAll = payment_package * 1024 * 1024;
        if (paymentAll > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Zero and negative amounts are both stored as "0".
     */
    public void saveAlarmFlow(long flow) {
        String flow_value;
        if (flow <= 0) {
            flow_value = "0";
        } else {
            flow_value = Long.toString(flow);
        }
        SharedPreferencesTool.writeStrConfig("flowAlarmValue", flow_value,
                mContext);
    }

    /**
     * Percentage of the monthly package, truncated by integer division. For example, 512 of 2048
     * gives 25. A zero package or a zero value returns 100 rather than dividing.
     */
    public int flowConvertProgress(long value) {
        int progress;
        long packageFlow = flowRelative.getMonthPackage();
        if (packageFlow == 0 || value == 0)
            return 100;
        progress = (int) (100 * value / packageFlow);
        return progress;
    }

    /**
     * Inverse of flowConvertProgress: 50 with a 2048 package gives 1024. The endpoints 0 and 100
     * return exactly 0 and the full package.
     */
    public long progressConvertFlow(int p) {
        long currentFlow;
        long packageFlow = flowRelative.getMonthPackage();
        if (p == 0) {
            currentFlow = 0;
        } else if (p == 100) {
            currentFlow = packageFlow;
        } else {
            currentFlow = p * packageFlow / 100;
        }
        return currentFlow;
    }

    public void saveAlarmProgress(int progress) {
        String p;
        if (progress != 0) {
            p = Integer.toString(progress);
        } else {
            p = "0";
        }
        SharedPreferencesTool.writeStrConfig("flowAlarmProgress", p, mContext);
    }

    /**
     * Returns 255 when nothing is stored or "0" is stored. Otherwise the stored text must parse as
     * an int.
     */
    public int readAlarmProgress() {
        String tmpro = SharedPreferencesTool.readStrConfig("flowAlarmProgress",
                mContext);
        int progress;
        if (tmpro.equals("") || tmpro.equals("0")) {
            progress = 255;
        } else {
            progress = Integer.parseInt(tmpro);
        }
        return progress;
    }

    /**
     * Returns 255 when the key is empty or missing.
     */
    public long readAlarmFlow() {
        long value = 255;
        String tmpValue = SharedPreferencesTool.readStrConfig("flowAlarmValue",
                mContext);
        if (tmpValue != null && !tmpValue.equals("")) {
            value = Long.parseLong(tmpValue);
        }
        return value;
    }

    /**
     * Any non-zero state is stored as "1".
     */
    public void saveCurrentAlarmStatus(int state) {
        String sta;
        if (state == 0) {
            sta = "0";
        } else {
            sta = "1";
        }
        SharedPreferencesTool.writeStrConfig("flowAlarmStatus", sta, mContext);
    }

    /**
     * Returns the stored text, or "" when nothing is stored or the read throws.
     */
    public String readCurrentAlarmStatus() {
        String sta = "";
        try {
            String status = SharedPreferencesTool.readStrConfig(
                    "flowAlarmStatus", mContext);
            if (!status.equals("")) {
                sta = status;
            } else {
                sta = "";
            }
        } catch (Exception e) {
            sta = "";
        }
        return sta;
    }

    public void saveAutoDisnetStatus(int state) {
        String sta;
        if (state == 0) {
            sta = "0";
        } else {
            sta = "1";
        }
        SharedPreferencesTool.writeStrConfig("disnetStatus", sta, mContext);
    }

    /**
     * Unlike readCurrentAlarmStatus, this returns the stored value as is. Only an exception maps
     * it to "".
     */
    public String readAutoDisnetStatus() {
        String sta = "";
        try {
            String status = SharedPreferencesTool.readStrConfig("disnetStatus",
                    mContext);
            sta = status;
        } catch (Exception e) {
            sta = "";
        }
        return sta;
    }

    /**
     * Returns before the device answers. Receivers get a success or fail broadcast, each carrying
     * the requested state under "status".
     */
    public void setAlarmSwitchState(final int enable_state) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (mifiSdk.exSetTrafficThresholdAlarmState(enable_state,
                        getId())) {
                    Log.e("jpush", "jpushId =" + getId());
                    mContext.sendBroadcast(new Intent()
                            .setAction(
                                    GlobalVar.Action_Flow_Alarm_Status_Set_Success)
                            .putExtra("status", enable_state));
                } else {
                    mContext.sendBroadcast(new Intent()
                            .setAction(
                                    GlobalVar.Action_Flow_Alarm_Status_Set_Fail)
                            .putExtra("status", enable_state));
                }

            }
        }).start();
    }

    /**
     * Same pattern as setAlarmSwitchState, using the disconnect actions.
     */
    public void setDisConnectNetSwitch(final int enable_state) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean ret = mifiSdk.exSetTrafficExcessDisconnectNet(
                        enable_state, getId());
                if (ret) {
                    Log.e("jpush", "jpushId =" + getId());
                    mContext.sendBroadcast(new Intent()
                            .setAction(
                                    GlobalVar.Action_Auto_Disconnect_Network_Success)
                            .putExtra("status", enable_state));
                } else {
                    mContext.sendBroadcast(new Intent()
                            .setAction(
                                    GlobalVar.Action_Auto_Disconnect_Network_Fail)
                            .putExtra("status", enable_state));
                }

            }
        }).start();
    }

    /**
     * Only the success broadcast carries the value, under "alarm_value". The fail broadcast has no
     * extra.
     */
    public void setFlowAlarmValue(final long value) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean isOk = mifiSdk
                        .exSetTrafficThresholdAlarmValue(value);
                if (isOk) {
                    mContext.sendBroadcast(new Intent()
                            .setAction(
                                    GlobalVar.Action_Flow_Alarm_Value_Set_Success)
                            .putExtra("alarm_value", value));
                } else {
                    mContext.sendBroadcast(new Intent()
                            .setAction(
                                    GlobalVar.Action_Flow_Alarm_Value_Set_Fail));
                }
            }
        }).start();
    }

    public Boolean setFlowDangerousValue(BigDecimal value) {
        // Any fractional part of the BigDecimal is dropped here.
        final long data = value.longValue();
        try {
            SharedPreferencesTool.writeStrConfig("flowUserControlValue",
                    String.valueOf(data), mContext);
        } catch (Exception e) {
            // False only when the local write throws. In that case the device is not contacted.
            return false;
        }
        // The device result is ignored. True is returned before the device call has run.
        new Thread(new Runnable() {

            @Override
            public void run() {
                mifiSdk.exSetTrafficExcessDisnetValue(data);
            }
        }).start();
        return true;
    }

    public BigDecimal getFlowDangerousValue() {
        BigDecimal databd = BigDecimal.ZERO;
        String value;
        try {
            value = SharedPreferencesTool.readStrConfig("flowUserControlValue",
                    mContext);
            // Unlike the setters, this queries the device on the calling thread.
            long tmp = mifiSdk.exGetTrafficExcessDisnetValue();
            // The device value wins. When it differs from the stored one, it is written back to
            // preferences, including when nothing is stored yet. An unparsable stored value
            // throws, which lands in the catch and yields zero even if the device returned a value.
            if (value.equals("") || Long.parseLong(value) != tmp) {
                SharedPreferencesTool.writeStrConfig("flowUserControlValue",
                        String.valueOf(tmp), mContext);
                value = String.valueOf(tmp);
            }
            databd = new BigDecimal(value);
        } catch (Exception e) {
            databd = BigDecimal.ZERO;
        }
        return databd;
    }

}
