/*
 * Stores a feedback response count as a string preference and reads it back as an int, with 0 as
 * the default.
 */
package com.rallevia.wifihotspot2.module.mifimanager;

import android.content.Context;

import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

public class Feedback {

	public static void saveResponseNum(int reponse, Context context) {
		SharedPreferencesTool.writeStrConfig("feedback_response_num", String.valueOf(reponse), context);
	}

	public static int getResponseNum(Context context) {
		int responseNum = 0;
		String str = SharedPreferencesTool.readStrConfig("feedback_response_num", context);
        // A null, empty or non-numeric stored value yields 0.
        if (str != null && str.length() > 0) {
            try {
                responseNum = Integer.parseInt(str);
            } catch (Exception e) {
            }
        }
		
		return responseNum;
	}

}
