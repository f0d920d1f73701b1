package com.rallevia.wifihotspot2.util;

import com.rallevia.wifihotspot2.data.GlobalVar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 手机号码归属地: 向厂商服务器的归属地查询(GlobalVar.UPDATE_SERVER_URI 的 flowset.jsp, AutoSetSimInfo
 * 用短信中心号码查询的同一页面)送出号码, 取应答中的省份。
 */
public class AddressUtils {
	private static final String TAG = "AddressUtils";

	private static final String GET_LOCATION_URI = GlobalVar.UPDATE_SERVER_URI + "/wifihotspot/servlet/flowset.jsp";

	/**
	 * @param phoneNum 手机号码
	 * @param charset 表单的编码, 应答未注明编码时也按它读
	 * @return 归属地省份(如"湖北"), 查询失败时为 null
	 */
	public static String getAddrFromPhn(String phoneNum, String charset) throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("path", "{\"version\":\"v1.0\",\"smsc\":\"\",\"phonenumber\":"
				+ JSONObject.quote(phoneNum) + "}"));
		HttpPost httpRequest = new HttpPost(GET_LOCATION_URI);
		httpRequest.setEntity(new UrlEncodedFormEntity(params, charset));
		try {
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10 * 1000);
			httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10 * 1000);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JSONObject resp = new JSONObject(EntityUtils.toString(httpResponse.getEntity(), charset));
				if (resp.getString("result").equals("0")) {
					return resp.getString("location");
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "getAddrFromPhn ex=" + e.toString());
		}
		return null;
	}
}
