/*
 * Static readers for the stored flow model status and flag strings. The preference keys are read
 * here but never written by this class.
 */
package com.rallevia.wifihotspot2.module.mifimanager;

import android.content.Context;

import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

public class FlowModelInfo {

    public static String getFlowModel_Status(Context mContext) {
        return SharedPreferencesTool.readStrConfig("flow_model_status",
                mContext);
    }

    public static String getFlowModel_Flag(Context mContext) {
        return SharedPreferencesTool.readStrConfig("flow_model_flag",
                mContext);
    }
}
