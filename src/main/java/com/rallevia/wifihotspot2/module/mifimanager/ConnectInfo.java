/*
 * Turns modem status values stored as preference strings (SIM state, WAN link state, network
 * submode, RSSI, ISP name, PIN and PUK state) into things the UI can show: a localized status
 * text, icon and string resource ids, and small integer codes. Every method is static and reads
 * the preferences again on each call, so results follow whatever was last written to those keys.
 * The numeric helpers chain together: getSignalNum gives a bar count, getOperatorId picks the
 * operator, and getSingalLevel and the drawable helpers use both as array indexes. isTelecom4G and
 * isNetDisconnected work by comparing the text returned by getISPname with specific string
 * resources.
 */
package com.rallevia.wifihotspot2.module.mifimanager;

import android.content.Context;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

public class ConnectInfo {

    /**
     * Mode codes returned by getNetowrkMode; their values 0 to 3 are also the indexes into the
     * string id array in getSignalNetModeStringId, so the order must stay in step with that array.
     */
    public static final int NETWORK_MODE_UNKNOWN = 0;
    public static final int NETWORK_MODE_2G = 1;
    public static final int NETWORK_MODE_3G = 2;
    public static final int NETWORK_MODE_4G = 3;

    /**
     * Level codes returned by getSingalLevel; 0 to 2 index the drawable array in
     * getSignalLevelDrawableId.
     */
    public static final int NETWORK_SIGNAL_NONE = 0;
    public static final int NETWORK_SIGNAL_WEAK = 1;
    public static final int NETWORK_SIGNAL_GOOD = 2;

    /**
     * Builds the status text in three passes, each later pass overriding the earlier one: first
     * SIM and WAN state with submode and ISP name, then the invalid-SIM check on both attempt
     * counters, then the PIN/PUK lock state. For example sim_status "0", wan_link_status
     * "Connected", sys_submode "9" and ISP_name "UNICOM" give unicom_device_success_connect_lte,
     * but the same values with pin_status "1" give device_pin_lock. A sim_status outside "0", "",
     * "1" and "2" leaves the text empty unless a later pass sets it.
     */
    public static String getISPname(Context mContext) {
        String ISP = "";
        String ispName = "";

        FlowRelative flowRelative = new FlowRelative(mContext);

        ispName = SharedPreferencesTool.readStrConfig("ISP_name", mContext);
        String sim_status = SharedPreferencesTool.readStrConfig("sim_status",
                mContext);
        String wan_link_status = SharedPreferencesTool.readStrConfig(
                "wan_link_status", mContext);

        String sysSubmodeStr = SharedPreferencesTool.readStrConfig(
                "sys_submode", mContext);

        String pinStatus = SharedPreferencesTool.readStrConfig("pin_status",
                mContext);
        String pinAttemped = SharedPreferencesTool.readStrConfig(
                "pin_attempts", mContext);
        String pukAttemped = SharedPreferencesTool.readStrConfig(
                "puk_attempts", mContext);

        String flowExcessFlag = SharedPreferencesTool.readStrConfig(
                "excessedisnet", mContext);
        // The auto-disconnect switch state is used only for the rate-excess message below, where
        // it must equal "1".
        FlowAlarmRelative flowAlarmRelative = new FlowAlarmRelative(mContext);
        String switchstatus = flowAlarmRelative.readAutoDisnetStatus();

        // An empty or "FF" submode is mapped to 0 so the integer parse below accepts it; 0 then
        // lands in the default branch of the switch.
        if (sysSubmodeStr.equals("") || sysSubmodeStr.equals("FF")) {
            sysSubmodeStr = "0";
        }

		// The stored over-limit flag is removed once usage is no longer over the limit;
		// flowExcessFlag was read before this, so the current call still uses the value held
		// before the removal.
		if (!flowRelative.isFlowExcess()) {
			SharedPreferencesTool.RemoveStrConfig(
					"excessedisnet", mContext);
		}
		
        int sys_submode = Integer.valueOf(sysSubmodeStr);

        // An empty sim_status is treated like "0", so the link state decides the text.
        if (sim_status.equals("0") || sim_status.equals("")) {
            if (wan_link_status.equals("Disconnected"))
                ISP = mContext.getResources()
                        .getString(R.string.device_no_service);
            else if (wan_link_status.equals("Connected")) {
                // Within each submode group the ISP name picks an operator-specific string, and
                // any name not matched falls back to device_success_connect.
                switch (sys_submode) {
                    case 9://4G
                        if (ispName.equals("CMCC")) {//4G:中国移动
                            ISP = mContext.getResources().getString(
                                    R.string.cmcc_device_success_connect_lte);
                        } else if (ispName.equals("UNICOM")) {//4G：中国联通
                            ISP = mContext.getResources()
                                    .getString(
                                            R.string.unicom_device_success_connect_lte);
                        } else if (ispName.equals("TELECOM")) {//4G：中国电信
                            ISP = mContext.getResources().getString(
                                    R.string.telecom_device_success_connect_lte);
                        } else if (ispName.equals("elisa")) {//4G：elisa
                            ISP = mContext.getResources().getString(
                                    R.string.elisa_device_success_connect_lte);
                        } else if (ispName.equals("China_Mobile")) {//4G：China_Mobile
                            ISP = mContext.getResources().getString(
                                    R.string.oneTwoZeroTwo_device_success_connect_lte);
                        } else
                            ISP = mContext.getResources().getString(
                                    R.string.device_success_connect);
                        break;
                    case 4:// 3G
                    case 5:// 3G
                    case 6:// 3G
                    case 7:// 3G
                    case 8:// 3G
                    case 11:// 3G
                        if (ispName.equals("CMCC")) {// 3G:中国移动
                            ISP = mContext
                                    .getResources()
                                    .getString(
                                            R.string.cmcc_device_success_connect_threeG);
                        } else if (ispName.equals("UNICOM")) {// 3G：中国联通
                            ISP = mContext
                                    .getResources()
                                    .getString(
                                            R.string.unicom_device_success_connect_threeG);
                        } else if (ispName.equals("TELECOM")) {// 3G：中国电信
                            ISP = mContext
                                    .getResources()
                                    .getString(
                                            R.string.telecom_device_success_connect_threeG);
                        } else if (ispName.equals("elisa")) {// 3G：elisa
                            ISP = mContext
                                    .getResources()
                                    .getString(
                                            R.string.elisa_device_success_connect_threeG);
                        } else if (ispName.equals("China_Mobile")) {// 3G：China_Mobile
                            ISP = mContext
                                    .getResources()
                                    .getString(
                                            R.string.oneTwoZeroTwo_device_success_connect_threeG);
                        } else
                            ISP = mContext.getResources().getString(
                                    R.string.device_success_connect);
                        break;
                    case 3:// E
                        if (ispName.equals("CMCC")) {// E:中国移动
                            ISP = mContext.getResources().getString(
                                    R.string.cmcc_device_success_connect_e);
                        } else if (ispName.equals("UNICOM")) {// E：中国联通
                            ISP = mContext.getResources().getString(
                                    R.string.unicom_device_success_connect_e);
                        } else if (ispName.equals("TELECOM")) {// E：中国电信
                            ISP = mContext.getResources().getString(
                                    R.string.telecom_device_success_connect_e);
                        } else if (ispName.equals("elisa")) {// E：elisa
                            ISP = mContext.getResources().getString(
                                    R.string.elisa_device_success_connect_e);
                        } else if (ispName.equals("China_Mobile")) {// E：China_Mobile
                            ISP = mContext.getResources().getString(
                                    R.string.oneTwoZeroTwo_device_success_connect_e);
                        } else
                            ISP = mContext.getResources().getString(
                                    R.string.device_success_connect);
                        break;
                    case 1:// G
                    case 2:
                        if (ispName.equals("CMCC")) {// 2G:中国移动
                            ISP = mContext.getResources().getString(
                                    R.string.cmcc_device_success_connect_g);
                        } else if (ispName.equals("UNICOM")) {// 2G：中国联通
                            ISP = mContext.getResources().getString(
                                    R.string.unicom_device_success_connect_g);
                        } else if (ispName.equals("TELECOM")) {// 2G：中国电信
                            ISP = mContext.getResources().getString(
                                    R.string.telecom_device_success_connect_g);
                        } else if (ispName.equals("elisa")) {// 2G：elisa
                            ISP = mContext.getResources().getString(
                                    R.string.elisa_device_success_connect_g);
                        } else if (ispName.equals("China_Mobile")) {// 2G：China_Mobile
                            ISP = mContext.getResources().getString(
                                    R.string.oneTwoZeroTwo_device_success_connect_g);
                        } else
                            ISP = mContext.getResources().getString(
                                    R.string.device_success_connect);
                        break;
                    // Submode 10 has no fallback: for any name other than "TELECOM" the text stays
                    // empty at this point.
                    case 10:
                        if (ispName.equals("TELECOM")) {// 2G：中国电信
                            ISP = mContext.getResources().getString(
                                    R.string.telecom_device_success_connect_2g);
                        }
                        break;
                    // Submode 0, including the mapped empty or "FF" value, and any other unlisted
                    // code give the generic connected text.
                    default:
                        ISP = mContext.getResources().getString(
                                R.string.device_success_connect);
                        break;
                }
            } else if (wan_link_status.equals("")) {
                // An empty link state gives device_disconnected, a different resource from the
                // disconnected text chosen for other unrecognised states below.
                ISP = mContext.getResources().getString(
                        R.string.device_disconnected);
            } else {
                // Any other link state shows the rate-excess text only when the over-limit flag is
                // "yes" and the switch is "1"; otherwise it shows disconnected.
                if (flowExcessFlag.equals("yes") && switchstatus.equals("1")) {
                    ISP = mContext.getResources().getString(R.string.rateexcess);
                } else {
                    ISP = mContext.getResources().getString(
                            R.string.disconnected);
                }
            }
        } else if (sim_status.equals("1")) {
            ISP = mContext.getResources().getString(R.string.device_no_sim);
        } else if (sim_status.equals("2")) {
            ISP = mContext.getResources().getString(
                    R.string.device_invalide_sim);
        }

        // Both attempt counters at "-1" mark the SIM invalid whatever the link state, replacing
        // any text chosen above.
        if (pinAttemped.equals("-1") && pukAttemped.equals("-1")) {
            // Invalid sim
            ISP = mContext.getResources().getString(R.string.device_invalide_sim);
        }

        // Lock state is checked last, so PIN or PUK lock text wins over every other status.
        if (pinStatus.equals("1")) {
            ISP = mContext.getResources().getString(R.string.device_pin_lock);
        } else if (pinStatus.equals("2")) {
            ISP = mContext.getResources().getString(R.string.device_puk_lock);
        }

        return ISP;
    }

    /**
     * Returns a drawable id for the signal icon, using the submode to pick the RSSI scale and then
     * switching to the sd_ icon set when the ISP name is "TELECOM".
     */
    public static int getRssi(Context mContext) {
        // SignalLevel
        int iconId = R.drawable.s0;
        String rssiStr = "";
        String netModeStr = "";
        int rssi = 0;
        int netMode = 0;

        rssiStr = SharedPreferencesTool.readStrConfig("rssi", mContext);
        if (rssiStr.equals("")) {
            rssiStr = "0";
        }

        netModeStr = SharedPreferencesTool
                .readStrConfig("sys_submode", mContext);
        if (netModeStr.equals("")) {
            netModeStr = "0";
        }

        // Both parses share one try, so if rssi fails to parse, netMode is never parsed and both
        // stay 0, which gives s0.
        try {
            rssi = Integer.valueOf(rssiStr);
            netMode = Integer.valueOf(netModeStr);
        } catch (Exception e) {
        }

        // Submodes 1 to 3 use the small 0 to 31 style scale: for example, rssi 12 gives s2.
        // Submodes 4 and above use the 103+ scale. Negative modes keep s0.
        if (netMode == 0) {
            iconId = R.drawable.s0;
        } else if (netMode < 4 && netMode > 0) {
            if (rssi < 7) {
                iconId = R.drawable.s0;
            } else if (rssi >= 7 && rssi < 10) {
                iconId = R.drawable.s1;
            } else if (rssi >= 10 && rssi < 13) {
                iconId = R.drawable.s2;
            } else if (rssi >= 13 && rssi < 16) {
                iconId = R.drawable.s3;
            } else if (rssi >= 16 && rssi < 20) {
                iconId = R.drawable.s4;
            } else if (rssi >= 20) {
                iconId = R.drawable.s5;
            }
        } else if (netMode >= 4) {
            if (rssi < 103) {
                iconId = R.drawable.s0;
            } else if (rssi >= 103 && rssi < 110) {
                iconId = R.drawable.s1;
            } else if (rssi >= 110 && rssi < 120) {
                iconId = R.drawable.s2;
            } else if (rssi >= 120 && rssi < 130) {
                iconId = R.drawable.s3;
            } else if (rssi >= 130 && rssi < 145) {
                iconId = R.drawable.s4;
            } else if (rssi >= 145) {
                iconId = R.drawable.s5;
            }
        }
        String ispName = "";
        ispName = SharedPreferencesTool
                .readStrConfig("ISP_name", mContext);
        // For "TELECOM" the icon is replaced whatever the submode, on the 103+ scale with five
        // steps ending at sd_4; for example rssi 125 gives sd_3 and rssi 150 gives sd_4, even when
        // the submode is 0.
        if (ispName.equals("TELECOM")) {
            if (rssi < 103) {
                iconId = R.drawable.sd_0;
            } else if (rssi >= 103 && rssi < 110) {
                iconId = R.drawable.sd_1;
            } else if (rssi >= 110 && rssi < 120) {
                iconId = R.drawable.sd_2;
            } else if (rssi >= 120 && rssi < 130) {
                iconId = R.drawable.sd_3;
            } else if (rssi >= 130) {
                iconId = R.drawable.sd_4;
            }
        }
        return iconId;
    }

    /**
     * Returns true only when wan_link_status is exactly "Connected"; empty, "Disconnected" or any
     * other value gives false.
     */
    public static boolean getMiFiLinkType(Context mContext) {
        boolean flag = false;
        String miFiLinkStatus = SharedPreferencesTool.readStrConfig(
                "wan_link_status", mContext);

        if (miFiLinkStatus.equals("")) {
            return flag;
        } else if (miFiLinkStatus.equals("Disconnected"))
            return flag;
        else if (miFiLinkStatus.equals("Connected"))
            flag = true;
        return flag;
    }

    /**
     * Returns the stored ISP name only while sim_status is "0" or empty; any other SIM state, such
     * as no SIM, yields an empty name.
     */
    public static String getOperatorName(Context mContext) {
        String ispName = "";
        ispName = SharedPreferencesTool.readStrConfig("ISP_name", mContext);
        String sim_status = SharedPreferencesTool.readStrConfig("sim_status",
                mContext);
        if (!sim_status.equals("0") && !sim_status.equals("")) {
            ispName = "";
        }
        return ispName;
    }

    /**
     * 0：移动；1：联通；2：电信；-1：其他
     */
    public static int getOperatorId(Context mContext) {
        String operatorName = getOperatorName(mContext);
        int operatorId = 0;
        // Matching ignores case, and both "CMCC" and "China_Mobile" map to 0; an empty name from
        // getOperatorName, as when the SIM state is not usable, falls through to -1.
        if (operatorName.equalsIgnoreCase("CMCC") || operatorName.equalsIgnoreCase("China_Mobile")) {
            operatorId = 0;
        } else if (operatorName.equalsIgnoreCase("UNICOM")) {
            operatorId = 1;
        } else if (operatorName.equalsIgnoreCase("TELECOM")) {
            operatorId = 2;
        } else {
            operatorId = -1;
        }
        return operatorId;
    }

    /**
     * True only when the full status text equals the telecom LTE string, so a PIN lock or
     * invalid-SIM override makes it false even on an LTE link.
     */
    public static boolean isTelecom4G(Context context) {
        String netStateStr = getISPname(context);
        boolean isTelecom4G = false;
        if (netStateStr != null && netStateStr.equals(context.getResources().getString(R.string.telecom_device_success_connect_lte))) {
            isTelecom4G = true;
        }
        return isTelecom4G;
    }

    public static int getNetowrkMode(Context context) {
        int mode = 0;
        String netModeStr = "";
        int netMode = 0;
        netModeStr = SharedPreferencesTool
                .readStrConfig("sys_submode", context);

        // An empty or non-numeric submode such as "FF" makes the parse throw; netMode stays 0,
        // which the default branch maps to NETWORK_MODE_UNKNOWN.
        try {
            netMode = Integer.valueOf(netModeStr);
        } catch (Exception e) {
        }


        // Submodes 3 and 10 count as 2G along with 1 and 2, and 9 is the only code treated as 4G.
        switch (netMode) {
            case 1: //GSM
            case 2: //GPRS
                mode = NETWORK_MODE_2G;
                break;
            case 3: //EDGE
                mode =NETWORK_MODE_2G;
                break;
            case 4: //WCDMA
            case 5: //HSDPA
            case 6: //HSUPA
            case 7: //HSPA
            case 8: //TDSCDMA
            case 11: //HSPA+
                mode = NETWORK_MODE_3G;
                break;
            case 9: //LTE
                mode = NETWORK_MODE_4G;
                break;
            case 10: //CDMA
                mode = NETWORK_MODE_2G;
                break;
            default:
                mode = NETWORK_MODE_UNKNOWN;
                break;
        }

        return mode;
    }

    /**
     * @return 0-5
     */
    public static int getSignalNum(Context context) {
        // The result ranges from 0 to 5 in general but only from 0 to 4 when the ISP name is
        // "TELECOM".
        int signalNum = 0;

        // SignalLevel
        String rssiStr = "";
        String netModeStr = "";
        String ispName = "";

        int rssi = 0;
        int netMode = 0;

        rssiStr = SharedPreferencesTool.readStrConfig("rssi", context);
        netModeStr = SharedPreferencesTool
                .readStrConfig("sys_submode", context);

        ispName = SharedPreferencesTool
                .readStrConfig("ISP_name", context);


        // The two parses are separate, so a bad rssi does not stop the submode from being read;
        // any value that fails to parse stays 0.
        try {
            rssi = Integer.valueOf(rssiStr);
        } catch (Exception e) {
        }
        try {
            netMode = Integer.valueOf(netModeStr);
        } catch (Exception e) {
        }

        // This check compares the raw ISP_name with "TELECOM" exactly, while getOperatorId ignores
        // case and blanks the name for unusable SIM states, so the two can disagree;
        // getSignalNumDrawableId clamps its index for that reason.
        if (ispName.equals("TELECOM")) {
            if (rssi < 103) {
                signalNum = 0;
            } else if (rssi >= 103 && rssi < 110) {
                signalNum = 1;
            } else if (rssi >= 110 && rssi < 120) {
                signalNum = 2;
            } else if (rssi >= 120 && rssi < 130) {
                signalNum = 3;
            } else if (rssi >= 130) {
                signalNum = 4;
            }
        } else {
            // Same thresholds as getRssi: for example submode 9 with rssi 135 gives 4, and submode
            // 2 with rssi 8 gives 1.
            if (netMode == 0) {
                signalNum = 0;
            } else if (netMode < 4 && netMode > 0) {
                if (rssi < 7) {
                    signalNum = 0;
                } else if (rssi >= 7 && rssi < 10) {
                    signalNum = 1;
                } else if (rssi >= 10 && rssi < 13) {
                    signalNum = 2;
                } else if (rssi >= 13 && rssi < 16) {
                    signalNum = 3;
                } else if (rssi >= 16 && rssi < 20) {
                    signalNum = 4;
                } else if (rssi >= 20) {
                    signalNum = 5;
                }
            } else if (netMode >= 4) {
                if (rssi < 103) {
                    signalNum = 0;
                } else if (rssi >= 103 && rssi < 110) {
                    signalNum = 1;
                } else if (rssi >= 110 && rssi < 120) {
                    signalNum = 2;
                } else if (rssi >= 120 && rssi < 130) {
                    signalNum = 3;
                } else if (rssi >= 130 && rssi < 145) {
                    signalNum = 4;
                } else if (rssi >= 145) {
                    signalNum = 5;
                }
            }
        }

        return signalNum;
    }


    /**
     * Collapses the bar count into none, weak or good: for operator id 2 one bar is weak and two
     * or more are good, otherwise one or two bars are weak and three or more are good, so two bars
     * read as good only for id 2.
     */
    public static int getSingalLevel(Context context) {
        int signalLevel = 0;
        int singnalNum = ConnectInfo.getSignalNum(context);

        int operatorId = ConnectInfo.getOperatorId(context);
        if (operatorId == 2) {//0：移动；1：联通；2：电信
            if (singnalNum <= 0) {
                signalLevel = NETWORK_SIGNAL_NONE;
            } else if (singnalNum <= 1) {
                signalLevel = NETWORK_SIGNAL_WEAK;
            } else {
                signalLevel = NETWORK_SIGNAL_GOOD;
            }
        } else {
            if (singnalNum <= 0) {
                signalLevel = NETWORK_SIGNAL_NONE;
            } else if (singnalNum <= 2) {
                signalLevel = NETWORK_SIGNAL_WEAK;
            } else {
                signalLevel = NETWORK_SIGNAL_GOOD;
            }
        }

        return signalLevel;
    }

    public static int getSignalNetModeStringId(Context context) {
        int resId = 0;
        int networkMode = getNetowrkMode(context);
        // Array order must match the NETWORK_MODE_ values, since the mode from getNetowrkMode is
        // used directly as the index.
        int[] netModeResId = new int[]{R.string.device_signal, R.string.signal_2G, R.string.signal_3G, R.string.signal_4G};
        resId = netModeResId[networkMode];
        return resId;
    }

    public static int getSignalLevelDrawableId(Context context) {
        int signalLevelDrawableId = 0;
        int signalLevel = getSingalLevel(context);
        // getSingalLevel returns only 0, 1 or 2, so the index stays within these three entries.
        int[] signalLevelDrawableIds = new int[]{R.drawable.signal_none, R.drawable.signal_weak, R.drawable.signal_good};
        signalLevelDrawableId = signalLevelDrawableIds[signalLevel];
        return signalLevelDrawableId;
    }

    public static int getSignalNumDrawableId(Context context) {
        int[] signalNumDrawableIds = new int[]{R.drawable.signal5_0, R.drawable.signal5_1, R.drawable.signal5_2, R.drawable.signal5_3, R.drawable.signal5_4, R.drawable.signal5_5};
        int[] signalTelecomDrawableIds = new int[]{R.drawable.signal4_0, R.drawable.signal4_1, R.drawable.signal4_2, R.drawable.signal4_3, R.drawable.signal4_4};
        int id = 0;
        int singnalNum = getSignalNum(context);
        int operatorId = getOperatorId(context);
        // The telecom set has five icons, and the count is capped at 4 because getSignalNum can
        // return 5 when the raw name is, for example, "telecom" in lower case, which getOperatorId
        // still maps to 2. With any other id the six-icon set covers 0 to 5, which also covers the
        // 0 to 4 range of the raw "TELECOM" case.
        if (operatorId == 2) {//0：移动；1：联通；2：电信
            if (singnalNum > 4) {
                singnalNum = 4;
            }
            id = signalTelecomDrawableIds[singnalNum];
        } else {
            id = signalNumDrawableIds[singnalNum];
        }
        return id;
    }

    public static int getWifiNum(Context context) {
        int num = 0;
        // The stored string is parsed as a count; an empty or non-numeric value leaves 0.
        String numStr = SharedPreferencesTool.readStrConfig("RGW/device_management/known_devices_list/mac", context);
        try {
            num = Integer.parseInt(numStr);
        } catch (Exception e) {
        }
        return num;
    }

    public static boolean isNetDisconnected(Context context) {
        boolean disconnected = true;
        String netStateStr = getISPname(context);
        // Decides by comparing text: only the no-service and disconnected strings count, so
        // statuses such as rateexcess, device_disconnected or a PIN lock return false as long as
        // their texts differ from those two.
        if (netStateStr.equals(context.getResources().getString(R.string.device_no_service))
                || netStateStr.equals(context.getResources().getString(R.string.disconnected))) {
            disconnected = true;
        } else {
            disconnected = false;
        }
        return disconnected;
    }
}
