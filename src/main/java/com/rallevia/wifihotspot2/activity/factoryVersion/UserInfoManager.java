/*
 * Sends user modify, register and login requests as form POSTs to user.jsp. Each builds a
 * query-style string, encrypts it with Rsa.encryptByPublic and sends it as "path" together with an
 * "action" value. A "-1" reply from HttpUtil returns -1, a JSON "success" of "true" returns 0, and
 * otherwise the server's "result" integer is returned. Encryption and JSON errors propagate to the
 * caller as exceptions, and login also stores userID, nickName and sex in shared preferences.
 */
package com.rallevia.wifihotspot2.activity.factoryVersion;

import android.content.Context;
import android.util.Log;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.util.HttpUtil;
import com.rallevia.wifihotspot2.util.Rsa;
import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoManager {
	private Context mContext;
	public UserInfoManager(Context context) {
		mContext = context;
	}

	public Integer modifyUserInfoWithPostMethod(String userid,
			String modifyInfo, String modifyName) throws Exception {
		String data = "id=" + userid + "&" + modifyName + "=" + modifyInfo;

		// CR and LF are removed so the encrypted value travels as a single line.
		String path = Rsa.encryptByPublic(data).replace("\r", "")
				.replace("\n", "");

		String requestUrl = GlobalVar.SERVER_URI + "/wifihotspot/servlet/user.jsp";

		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "modify");
		map.put("path", path);

		String result = HttpUtil.postRequest(requestUrl, map);
		// Only HttpUtil's "-1" string is treated as a failure, and any other non-JSON body throws
		// at the JSONObject constructor.
		if (result.equals("-1")) {
			return -1;
		}

		JSONObject dataJson = new JSONObject(result);
		Integer integer;
		if (dataJson.getString("success").equals("true")) {
			integer = 0;
		} else {
			integer = dataJson.getInt("result");
		}
		return integer;
	}


	public Integer registerUserInfoWithPostMethod(String username,
			String password) throws Exception {
		String data = "phone=" + username + "&password=" + password;

		String path = Rsa.encryptByPublic(data).replace("\r", "")
				.replace("\n", "");

		String requestUrl = GlobalVar.SERVER_URI + "/wifihotspot/servlet/user.jsp";

		Log.d("zx", "requestUrl = " + requestUrl);

		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "regedit");
		map.put("path", path);

		String result = HttpUtil.postRequest(requestUrl, map);
		if (result.equals("-1")) {
			return -1;
		}

		Log.d("zx", "---------" + result);

		JSONObject dataJson = new JSONObject(result);
		Integer integer;
		Log.d("zx", dataJson.getString("success"));
		if (dataJson.getString("success").equals("true")) {
			integer = 0;
		} else {
			integer = dataJson.getInt("result");
		}
		return integer;
	}
	
	public Integer loginUserInfoWithPostMethod(String username,
			String password) throws Exception {
		String data = "phone=" + username + "&password=" + password;

		String path = Rsa.encryptByPublic(data).replace("\r", "")
				.replace("\n", "");

		String requestUrl = GlobalVar.SERVER_URI + "/wifihotspot/servlet/user.jsp";

		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "login");
		map.put("path", path);

		String result = HttpUtil.postRequest(requestUrl, map);
		if (result.equals("-1")) {
			return -1;
		}

		JSONObject dataJson = new JSONObject(result);
		Integer integer;
		if (dataJson.getString("success").equals("true")) {
			JSONObject listJson = dataJson.getJSONObject("fansInfo");
			
			String userid = listJson.getString("fansId");

			//nickname和sex为空时设为默认值
			String nickname ;
			nickname = listJson.getString("nickname");
			// Re-reads the nickname's ISO-8859-1 bytes as UTF-8, which repairs UTF-8 text that
			// arrived decoded as Latin-1.
			nickname = new String(nickname.getBytes("ISO-8859-1"), "UTF-8");
			
			// A JSON null read as a string or an empty value is stored as "".
			if(nickname.equals("null") || nickname.length() == 0){
				nickname = "";
			}
			String sex = listJson.getString("sex");
			// An empty or null sex is stored as "未设置", which UserInfoActivity shows as blank.
			if(sex.equals("null") || sex.length() == 0){
				sex = "未设置";
			}

			SharedPreferencesTool.writeStrConfig("userID", userid, mContext);
			SharedPreferencesTool.writeStrConfig("nickName", nickname, mContext);
			SharedPreferencesTool.writeStrConfig("sex", sex, mContext);
			integer = 0;
		} else {
			integer = dataJson.getInt("result");
		}
		return integer;
	}
}
