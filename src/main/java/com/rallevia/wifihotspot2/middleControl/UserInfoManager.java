/*
 * Sends account requests (modify, register, login) to SERVER_8080_URI plus
 * "/hsworkweb/servlet/user.jsp". Each method builds a query-style parameter string, encrypts it
 * with Rsa.encryptByPublic, removes CR and LF from the result, and posts it as "path" together
 * with an "action" value. A response of "-1" returns -1, a JSON "success" of "true" returns 0, and
 * any other response returns the JSON "result" integer. Login also stores the user id, nickname
 * and sex in shared preferences.
 */
package com.rallevia.wifihotspot2.middleControl;

import android.content.Context;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.util.HttpUtil;
import com.rallevia.wifihotspot2.util.Log;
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

	/**
	 * 
	 * @param userid
	 * @param modifyInfo
	 * @param modifyName
	 * @return
	 * @throws Exception
	 * @function modify username info
	 */
	public Integer modifyUserInfoWithPostMethod(String userid, String modifyInfo, String modifyName)
			throws Exception {
		// For example, userid "12", modifyName "nickname" and modifyInfo "Tom" give
		// "id=12&nickname=Tom"; the values are inserted as given.
		String param = "id=" + userid + "&"+modifyName+"=" + modifyInfo;
		// Removes any line breaks in the encrypted text so it goes as a single form value.
		param = Rsa.encryptByPublic(param).replace("\r", "").replace("\n", "");
		String xmlPath = GlobalVar.SERVER_8080_URI
				+ "/hsworkweb/servlet/user.jsp";
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "modify");
		map.put("path", param);
		String usersJsonStr = HttpUtil.postRequest(xmlPath, map);
		if (usersJsonStr.equals("-1")) {
			return -1;
		} else {
			JSONObject loginObject = new JSONObject(usersJsonStr);
			// getString throws JSONException if "success" is missing, and the exception propagates
			// through the declared throws.
			Log.d("登陆结果", loginObject.getString("success"));
			if (loginObject.getString("success").equals("true")) {
				return 0;
			} else {
				// A failure reply must carry an integer "result"; otherwise getInt throws.
				int result = loginObject.getInt("result");
				return result;
			}
		}
	}

	/**
	 * 
	 * @param username
	 * @param password
	 * @return
	 * @throws Exception
	 * @function register username info
	 */
	public Integer registerUserInfoWithPostMethod(String username,
			String password) throws Exception {
		// Same parameter form as login; only the "regedit" action differs.
		String param = "phone=" + username + "&" + "password=" + password;
		param = Rsa.encryptByPublic(param).replace("\r", "").replace("\n", "");
		String xmlPath = GlobalVar.SERVER_8080_URI
				+ "/hsworkweb/servlet/user.jsp";
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "regedit");
		map.put("path", param);
		String usersJsonStr = HttpUtil.postRequest(xmlPath, map);
		if (usersJsonStr.equals("-1")) {
			return -1;
		} else {
			JSONObject loginObject = new JSONObject(usersJsonStr);
			Log.d("登陆结果", loginObject.getString("success"));
			if (loginObject.getString("success").equals("true")) {
				return 0;
			} else {
				int result = loginObject.getInt("result");
				return result;
			}
		}

	}

	/**
	 * 
	 * @param username
	 * @param password
	 * @return
	 * @throws Exception
	 * @function for username login
	 */
	public Integer loginUserInfoWithPostMethod(String username, String password)
			throws Exception {
		String param = "phone=" + username + "&" + "password=" + password;
		param = Rsa.encryptByPublic(param).replace("\r", "").replace("\n", "");
		String xmlPath = GlobalVar.SERVER_8080_URI
				+ "/hsworkweb/servlet/user.jsp";
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "login");
		map.put("path", param);
		String usersJsonStr = HttpUtil.postRequest(xmlPath, map);
		if (usersJsonStr.equals("-1")) {
			return -1;
		} else {
			JSONObject loginObject = new JSONObject(usersJsonStr);
			Log.d("登陆结果", loginObject.getString("success"));
			if (loginObject.getString("success").equals("true")) {
				JSONObject listJson = loginObject.getJSONObject("fansInfo");
				String userid = listJson.getString("fansId");
				String nickname = listJson.getString("nickname");
				// Turns the text back into ISO-8859-1 bytes and decodes them as UTF-8, so UTF-8
				// bytes that were read as Latin-1 become the right characters.
				nickname = new String(nickname.getBytes("ISO-8859-1"), "UTF-8");
				// A literal "null" or an empty value is replaced by the placeholder "未设置".
				if (nickname.equals("null") || nickname.length() == 0) {
					nickname = "未设置";
				}
				
				String sex = listJson.getString("sex");
				if (sex.equals("null") || sex.length() == 0) {
					sex = "未设置";
				}
				// All three fields are read before any write, so a missing field throws before
				// preferences change.
				SharedPreferencesTool.writeStrConfig("userID", userid, mContext);
				SharedPreferencesTool
						.writeStrConfig("nickName", nickname, mContext);
				SharedPreferencesTool.writeStrConfig("sex", sex, mContext);
				return 0;
			} else {
				int result = loginObject.getInt("result");
				return result;
			}
		}

	}
}
