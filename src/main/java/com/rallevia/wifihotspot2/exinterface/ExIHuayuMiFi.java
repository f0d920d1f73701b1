/*
 * Wraps the requests the app sends to the hotspot device as static calls on HttpSocket or
 * HttpSocketWithTimeout, each naming a device endpoint such as "status1", "message" or
 * "uapxb_wlan_security_settings". Reads are plain GETs. Writes post an XML body, built either
 * through the shared xmlParser's createXml(path, value) or by concatenating tags by hand.
 * Asynchronous variants hand the result to an HttpRequestListener. Synchronous variants post with
 * 10 as the last argument and report success as a non-null HttpResponse. The static parser is the
 * only state the methods share, so calls need no particular order.
 */
package com.rallevia.wifihotspot2.exinterface;

import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.util.Log;
import com.rallevia.wifihotspot2.util.PduHelper;
import com.rallevia.wifihotspot2.util.http.HttpRequestListener;
import com.rallevia.wifihotspot2.util.http.HttpSocket;
import com.rallevia.wifihotspot2.util.http.HttpSocketWithTimeout;
import com.rallevia.wifihotspot2.util.xml.XmlFactory;
import com.rallevia.wifihotspot2.util.xml.XmlParser;

import java.util.List;

import org.apache.http.HttpResponse;

public class ExIHuayuMiFi {
	/**
	 * Among these codes, only OPERATOR_TELECOM is ever compared, in the two SMS send methods; any
	 * other value, including OPERATOR_UNKNOWN, takes the PDU path.
	 */
	public final static int OPERATOR_CMCC = 0;
	public final static int OPERATOR_UNICOM = 1;
	public final static int OPERATOR_TELECOM = 2;
	public final static int OPERATOR_UNKNOWN = -1;

	/**
	 * Obtained once when the class loads and reused by every createXml call below.
	 */
	private static XmlParser xmlParser = XmlFactory.getDefaultParser();

	public static String escapeXml(String s) {
		if (s == null) {
			return s;
		}
		// Replacing & first keeps the &amp; added here from touching the entities made by the
		// later replacements. For example, "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they
		// are, and null comes back as null.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// 获取设备信息
	public static void sendStatus1Request(HttpRequestListener l) {
		// Passes 0 as the receive timeout; the overload below lets the caller pick it.
		HttpSocket.httpGet("status1", l, 0);
	}

	public static void sendStatus1Request(HttpRequestListener l, long receiveTimeout) {
		HttpSocket.httpGet("status1", l, receiveTimeout);
	}

	// 判断是否有新版本
	public static void sendUpgradeInfoRequest(HttpRequestListener l) {
		HttpSocket.httpGet("upgrade_info", l, 0);
	}

	// 获取电池信息
	public static void sendBatteryRequest(HttpRequestListener l) {
		HttpSocket.httpGet("battery_charge", l, 0);
	}

	public static void sendBatteryRequest(HttpRequestListener l, long receiveTimeout) {
		HttpSocket.httpGet("battery_charge", l, receiveTimeout);
	}

	// 发送短信
	public static void sendSmsRequest(HttpRequestListener l, String pdu, long receiveTimeout) {
		HttpSocket.httpPost("message", pdu, l, receiveTimeout);
	}

	// 同步请求短信
	public static HttpResponse syncGetSmsRequest(String pdu) {
		// Blocks the calling thread and returns the raw response; the other sync methods here
		// treat a null response as failure.
		return HttpSocket.syncHttpPost("message", pdu, 10);
	}

	/**
	 * Same as sendSmsRequest, except the caller chooses the endpoint name.
	 */
	public static void sendSmsSetRequest(String name, HttpRequestListener l, String pdu, long receiveTimeout) {
		HttpSocket.httpPost(name, pdu, l, receiveTimeout);
	}

	// 连接/断开移动网络
	public static void setMiFiconnect(HttpRequestListener l, boolean checked) {
		// A true value posts "cellular" to connect_disconnect and a false value posts "disabled";
		// both branches pass the same extra argument 20 to httpPost.
		if (checked) {
			String pdu = xmlParser.createXml("RGW/wan/connect_disconnect", "cellular");
			HttpSocket.httpPost("wan", pdu, l, 0, 20);
		} else {
			String pdu = xmlParser.createXml("RGW/wan/connect_disconnect", "disabled");
			HttpSocket.httpPost("wan", pdu, l, 0, 20);
		}
	}

	public static void ActivateMifiRequest(HttpRequestListener l) {
		// Unlike the other GETs, this one uses a fixed receive timeout of 2000 instead of 0.
		HttpSocket.httpGet("activate_mifi", l, 2000);
	}

	// 关机
	public static void sendPoweroffRequest(HttpRequestListener l) {
		HttpSocket.httpGet("poweroff", l, 0);
	}

	public static void sendPoweroffRequest(HttpRequestListener l, long receiveTimeout) {
		HttpSocket.httpGet("poweroff", l, receiveTimeout);
	}

	// 重启
	public static void sendResetRequest(HttpRequestListener l) {
		HttpSocket.httpGet("reset", l, 0);
	}

	public static void sendResetRequest(HttpRequestListener l, long receiveTimeout) {
		HttpSocket.httpGet("reset", l, receiveTimeout);
	}

	// 重置恢复默认
	public static void sendRecoveryRequest(HttpRequestListener l) {
		HttpSocket.httpGet("restore_defaults", l, 0);
	}

	public static void sendRecoveryRequest(HttpRequestListener l, long receiveTimeout) {
		HttpSocket.httpGet("restore_defaults", l, receiveTimeout);
	}

	// mifi隐藏名称和密码
	public static void sendMIFI_SSID_PasswordRequest(HttpRequestListener l, boolean checked) {
		// The value is inverted: checked writes "0" and unchecked writes "1".
		String pdu = xmlParser.createXml("RGW/hiddenpasswd/status", checked ? "0" : "1");

		HttpSocket.httpPost("hidden_ssid_passwd", pdu, l, 0);
	}

	// 获取mifi的ssid和password
	public static void sendMIFI_SSID_PasswordRequest(HttpRequestListener l) {
		HttpSocket.httpGet("hidden_ssid_passwd", l, 0);
	}

	// 获取ssid 密码
	public static void sendSSID_PasswordRequest(HttpRequestListener l) {
		HttpSocket.httpGet("uapxb_wlan_security_settings", l, 0);
	}

	public static void sendSSID_PasswordRequest(HttpRequestListener l, long receiveTimeout) {
		HttpSocket.httpGet("uapxb_wlan_security_settings", l, receiveTimeout);
	}

	// 更新ssid
	public static void sendUpdateSSIDRequest(HttpRequestListener l, String updatestr) {
		// 创建xml
		String pdu = xmlParser.createXml("RGW/wlan_security/ssid", updatestr);

		HttpSocket.httpPost("uapxb_wlan_security_settings", pdu, l, 0);
	}

	// 更新密码
	public static void sendUpdatePasswordRequest(HttpRequestListener l, String updatestr, String securitytoype) {
		String pdu = null;
		// The security type becomes a path segment. "None" leaves pdu null, so a null body is
		// posted. "WEP" writes key1, and any other type, such as WPAPSK, writes key. A null
		// securitytoype throws NullPointerException here.
		if (securitytoype.equals("None")) {
			pdu = null;
		} else if (securitytoype.equals("WEP")) {
			// RGW/wlan_security/WEP/key1
			pdu = xmlParser.createXml("RGW/wlan_security/" + securitytoype + "/key1", updatestr);
		} else {
			// RGW/wlan_security/WPAPSK/key
			pdu = xmlParser.createXml("RGW/wlan_security/" + securitytoype + "/key", updatestr);
		}
		HttpSocket.httpPost("uapxb_wlan_security_settings", pdu, l, 0);
	}

	// 同时更新ssid和密码
	public static void sendUpdateSSID_PasswordRequest(HttpRequestListener l, String ssid, String password,
			String securitytoype) {
		// The SSID is escaped here, as the key is escaped by createXml.
		String ssidpdu = "<ssid>" + escapeXml(ssid) + "</ssid>";
		// The key XML is built first; the escaped ssid fragment is spliced into it below, so both
		// values go out in a single post.
		String pdu = null;
		if (securitytoype.equals("None")) {
			pdu = null;
		} else if (securitytoype.equals("WEP")) {
			// RGW/wlan_security/WEP/key1
			pdu = xmlParser.createXml("RGW/wlan_security/" + securitytoype + "/key1", password);
		} else {
			// RGW/wlan_security/WPAPSK/key
			pdu = xmlParser.createXml("RGW/wlan_security/" + securitytoype + "/key", password);
		}
		// 无密码时只更新ssid
		if (pdu == null) {
			// With no key, the ssid alone is sent through createXml, unescaped, rather than as the
			// hand-built ssidpdu fragment.
			pdu = xmlParser.createXml("RGW/wlan_security/ssid", ssid);
			HttpSocket.httpPost("uapxb_wlan_security_settings", pdu, l, 0);
			return;
		}
		// 需要插入的文件的位置
		StringBuilder sb = new StringBuilder();
		sb.append(pdu);
		// Finds the first "security>" in the createXml output and adds 9, its length, so the ssid
		// element lands just after the opening wlan_security tag. For output starting
		// "<RGW><wlan_security>", the match is at 11 and the insert at 20. If there is no match,
		// indexOf gives -1 and the insert goes at 8.
		int inser = sb.indexOf("security>") + 9;
		sb.insert(inser, ssidpdu);
		Log.d("sb", sb + "");
		HttpSocket.httpPost("uapxb_wlan_security_settings", sb.toString(), l, 0);
	}

	// 流控的rule
	public static void setFlowControllerRule(HttpRequestListener l, int number, List<String[]> data, long returnTime) {
		StringBuilder sb = new StringBuilder();
		// Each array must hold at least four entries: IP, begin port, end port and protocol. They
		// are concatenated without escaping. An empty list leaves filter_list empty, and number is
		// sent as given rather than taken from data.size().
		for (int i = 0; i < data.size(); i++) {
			String[] dat = data.get(i);
			String tmp = "<item>" + "<ip_addr>" + dat[0] + "</ip_addr>" + "<begin_port>" + (dat[1]) + "</begin_port>"
					+ "<end_port>" + dat[2] + "</end_port>" + "<proto>" + dat[3] + "</proto>" + "</item>";
			sb.append(tmp);
		}
		// 需要插入的文件的位置
		String tmp1 = "<?xml version=\"1.0\" encoding=\"US-ASCII\"?><RGW>" + "<control_sum>" + "<number>" + (number)
				+ "</number>" + "</control_sum>" + "<filter_list>" + "</filter_list>" + "</RGW>";
		StringBuilder sb02 = new StringBuilder();
		sb02.append(tmp1);
		// The first "ter_list>" is the end of the opening filter_list tag, so adding 9 puts the
		// items between the opening and closing tags.
		int inser = sb02.indexOf("ter_list>") + 9;
		sb02.insert(inser, "" + sb.toString());
		// returnTime serves as the receive timeout for this post.
		HttpSocket.httpPost("flow_control_rule_filter", sb02.toString(), l, returnTime);
	}

	/** * 获取流量控制设置状态 */
	public static void searchFlowControllerStatus(HttpRequestListener l) {
		HttpSocket.httpGet("flow_control_status", l, 0);
	}

	public static void searchFlowControllerStatus(HttpRequestListener l, long receiveTimeout) {
		HttpSocket.httpGet("flow_control_status", l, receiveTimeout);
	}

	/** * 设置流控规则列表 * * 注意!! :<number>设成 0 清空列表,但需确保<filter_list></filter_list>内为空 */
	public static void setFlowControllerRuleUserdomain(HttpRequestListener l, int number, String data) {
		// Same template as setFlowControllerRule, but data is inserted verbatim, so the caller
		// must supply ready-made item markup.
		String tmp1 = "<?xml version=\"1.0\" encoding=\"US-ASCII\"?><RGW>" + "<control_sum>" + "<number>" + (number)
				+ "</number>" + "</control_sum>" + "<filter_list>" + "</filter_list>" + "</RGW>";
		StringBuilder sb02 = new StringBuilder();
		sb02.append(tmp1);
		int inser = sb02.indexOf("ter_list>") + 9;
		sb02.insert(inser, "" + data);
		// Posts with the same extra argument 20 as the wan connect request.
		HttpSocket.httpPost("flow_control_rule_filter", sb02.toString(), l, 0, 20);
	}

	/** * 更新已使用流量(字节) */
	public static void setUsedFlowRequest(HttpRequestListener l, long bytes, long receiveTimeout) {
		// The byte count is written as a decimal string under a path that ends with a slash.
		String pdu = xmlParser.createXml("RGW/statistics/WanStatistics/rx_used_byte/", "" + bytes);
		HttpSocket.httpPost("statistics", pdu, l, receiveTimeout);
	}

	public static boolean syncSetUsedFlowRequest(long bytes) {
		String pdu = xmlParser.createXml("RGW/statistics/WanStatistics/rx_used_byte/", "" + bytes);
		HttpResponse result = HttpSocket.syncHttpPost("statistics", pdu, 10);
		// Only a null response counts as failure; the response status is not checked.
		return result == null ? false : true;
	}

	/** * <RGW> * <payment> * <payment_package>1</payment_package> */
	/** * 更新总流量 */
	public static void setFlowPackageRequest(HttpRequestListener l, long gb, long receiveTimeout) {
		String pdu = xmlParser.createXml("RGW/payment/payment_package/", "" + gb);
		// The package size is posted to the "status1" endpoint, not to "statistics".
		HttpSocket.httpPost("status1", pdu, l, receiveTimeout);
	}

	public static boolean syncSetFlowPackageRequest(long gb) {
		String pdu = xmlParser.createXml("RGW/payment/payment_package/", "" + gb);
		HttpResponse result = HttpSocket.syncHttpPost("status1", pdu, 10);
		return result == null ? false : true;
	}

	/** * <RGW> * <payment> * <payment_day>1</payment_day> */
	/** * 设置计费日: 1号 = 1 */
	public static void setFlowPaydayRequest(HttpRequestListener l, int day, long receiveTimeout) {
		// The day goes out as a decimal string to the "status1" endpoint.
		String pdu = xmlParser.createXml("RGW/payment/payment_day", "" + day);
		HttpSocket.httpPost("status1", pdu, l, receiveTimeout);
	}

	/** * 清流量 */
	public static void cleanFlowRequest(HttpRequestListener l, long receiveTimeout) {
		// Writes 1 to the reset node to clear the WAN statistics.
		String pdu = xmlParser.createXml("RGW/statistics/WanStatistics/reset", "1");
		HttpSocket.httpPost("statistics", pdu, l, receiveTimeout);
	}

	public static boolean syncCleanFlowRequest() {
		String pdu = xmlParser.createXml("RGW/statistics/WanStatistics/reset", "1");
		HttpResponse result = HttpSocket.syncHttpPost("statistics", pdu, 10);
		return result == null ? false : true;
	}

	/** * 发送短信 */
	public static void sendSmsRequest(HttpRequestListener l, int operation, String number, String msg,
			long receiveTimeout) {
		// Telecom devices take a plain-text send_message form on their own endpoint. Mailbox flag
		// -1 and message id -1 mark a new message, and action 1 means a normal send. The addressee
		// list is comma-terminated, number goes in unescaped and msg is escaped.
		if (operation == OPERATOR_TELECOM) {
			/** * <?xml version="1.0" encoding="US-ASCII"?> * <RGW> * <send_message> * <mailbox_flag>0</mailbox_flag> * <message_id>0</message_id> * <action>1</action> * <addressee>10086,</addressee> * <message_content>CGHFHFHFH</message_content> * </send_message> * <send_message_result/> * </RGW> * <send_message> * <mailbox_flag>-1<mailbox_flag> // 这个沒什麼用,對全部的短信都寫 -1 * <message_id>-1<message_id> // 發空短信,要寫-1 * <action>1</action> // 發一般短信,要寫 1 * <addressee>10086,</addressee> // 規則是 號碼與號碼之間以逗號分隔 * <message_content>我不缺钱</message_content> // 簡訊內容 * </send_message> */
			String pdu = "<RGW><send_message><mailbox_flag>-1</mailbox_flag><message_id>-1</message_id><action>1</action>"
					+ "<addressee>" + number + ",</addressee>" + "<message_content>" + escapeXml(msg)
					+ "</message_content></send_message></RGW>";

			// Telecom sends go to "send_message" with the extra argument 15.
			HttpSocket.httpPost("send_message", pdu, l, receiveTimeout, 15);
		} else {
			// Other operators get the number and text encoded by PduHelper, with an empty first
			// argument, and the result is wrapped in a pdu element.
			String pduStr = PduHelper.getPduCode("", number, msg);

			/** * <RGW> * <message> * <send_message> * <send_flag>1</send_flag> * <pdu>...</pdu> 说明:第九个字节表示,目的号码位数之后偏移位,这里是 5;第 10 个字节,表示目的号码的位数 格式化,当 11 位号码: 0B 81 格式化,当 12 位号码: 0C 81 格式化,当 13 位号码: 0D 81 */
			pduStr = "<RGW><message><send_message><send_flag>1</send_flag><pdu>" + pduStr
					+ "</pdu></send_message></message></RGW>";
			HttpSocket.httpPost("message", pduStr, l, receiveTimeout, 15);
		}
	}

	/** * 发送短信 */
	public static boolean syncSendSmsRequest(int operation, String number, String msg) {
		// Both branches overwrite this default, so the result always reflects the request that was
		// sent.
		boolean ret = true;
		if (operation == OPERATOR_TELECOM) {
			String pdu = "<RGW><send_message><mailbox_flag>-1</mailbox_flag><message_id>-1</message_id><action>1</action>"
					+ "<addressee>" + number + ",</addressee>" + "<message_content>" + escapeXml(msg)
					+ "</message_content></send_message></RGW>";
			// Same hand-built telecom body as the async sendSmsRequest, posted synchronously.
			HttpResponse httpResponse = HttpSocket.syncHttpPost("send_message", pdu, 10);
			ret = httpResponse == null ? false : true;
		} else {
			String pduStr = PduHelper.getPduCode("", number, msg);

			/** * <RGW> * <message> * <send_message> * <send_flag>1</send_flag> * <pdu>...</pdu> 说明:第九个字节表示,目的号码位数之后偏移位,这里是 5;第 10 个字节,表示目的号码的位数 格式化,当 11 位号码: 0B 81 格式化,当 12 位号码: 0C 81 格式化,当 13 位号码: 0D 81 */
			pduStr = "<RGW><message><send_message><send_flag>1</send_flag><pdu>" + pduStr
					+ "</pdu></send_message></message></RGW>";
			// The same PDU wrapper as the async path, posted to "message".
			HttpResponse result = HttpSocket.syncHttpPost("message", pduStr, 10);
			ret = result == null ? false : true;
		}
		return ret;
	}

	/**
	 * 删除短信，index为短信索引
	 */
	public static boolean syncDelSms(int[] index) {
		boolean result = false;
		// A null or empty array returns false without sending anything.
		if (index == null || index.length == 0) {
			return result;
		}
		String indexStr = "";
		// Joins the indexes with commas and no trailing comma; for example, {3, 7, 9} gives
		// "3,7,9".
		for (int i = 0; i < index.length; i++) {
			indexStr += index[i];
			// 该短信是最后一个，不需要添加由逗号分割的字符
			if (i != index.length - 1) {
				indexStr += ",";
			}
		}
		// Built by hand with a UTF-8 declaration, whereas the flow-control bodies declare
		// US-ASCII.
		String pdu = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + "<RGW>\n"
				+ "<message><delete_message_table>" + indexStr + "</delete_message_table></message>\n" + "</RGW>";

		HttpResponse response = HttpSocket.syncHttpPost("message", pdu, 10);
		result = response == null ? false : true;
		return result;
	}

	/**
	 * 设置短信为已读状态,id为短信索引
	 */
	public static boolean syncSetSmsRead(int id) {
		// Only a null response makes this return false.
		boolean result = false;
		String pdu = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + "<RGW>\n"
				+ "<message><read_message_table>" + id + "</read_message_table></message>\n" + "</RGW>";

		HttpResponse response = HttpSocket.syncHttpPost("message", pdu, 10);
		result = response == null ? false : true;
		return result;
	}

	/**
	 * 设置多条短信为已读状态,id为短信索引数组
	 */
	public static boolean syncSetSmsRead(int[] id) {
		if (id == null || id.length == 0) {
			return false;
		} else {
			// Sends one synchronous request per id, in order, and ignores each result. True
			// therefore only means the array was non-empty.
			for (int i = 0; i < id.length; i++) {
				syncSetSmsRead(id[i]);
			}
		}
		return true;
	}

	// GlobalVar.HTTPUri + defaults/app_fun_support_list.xml
	public static void sendIsHojyMiFiCheck(HttpRequestListener l) {
		// Unlike the bare endpoint names elsewhere, this passes a full URL built from
		// GlobalVar.HTTPUri, along with a name and the listener, packed in an Object array.
		HttpSocketWithTimeout.httpGetWithTimeout(new Object[] { GlobalVar.HTTPUri + "defaults/app_fun_support_list.xml", "app_fun_support_list", l  }, 0, 3*1000, 5);
	}

	// 升级
	public static void sendCheckUpgrade(HttpRequestListener l, String type) {
		// The upgrade actions differ only in the Action value: "1" checks, "10" downloads, "11"
		// cancels and "20" applies.
		postUpgardeSet(l, type, "1");
	}

	/** * 下载所有 */
	public static void sendDownloadcmd(HttpRequestListener l, String type) {
		postUpgardeSet(l, type, "10");
	}

	/** * 取消下载 */
	public static void onUpgradeCancel(HttpRequestListener l, String type) {
		Log.d("onUpgradeCancel", "do onUpgradeCancel");
		postUpgardeSet(l, type, "11");
	}

	public static void onUpgradeApply(HttpRequestListener l, String type) {
		Log.d("onUpgradeApply", "do onUpgradeApply");
		postUpgardeSet(l, type, "20");
	}

	private static void postUpgardeSet(HttpRequestListener l, String type, String val) {
		String pdu = xmlParser.createXml("RGW/upgrade_info/Action", val);
		// The type string is passed to httpPostWithName as an extra name alongside the endpoint.
		HttpSocket.httpPostWithName("upgrade_info", type, pdu, l, 0);
	}

	public static void getDownloadInfo(HttpRequestListener l, long receiveTimeout) {
		// Reads the same upgrade_info endpoint that the upgrade actions post to.
		HttpSocket.httpGet("upgrade_info", l, receiveTimeout);
	}

	public static void sendFluxCtrolRequest(HttpRequestListener l) {
		Log.i("xuh", "已经调用到最底层的接口");
		HttpSocket.httpGet("flow_control_status", l, 0);
	}

	public static void sendStatus1RequestWithTimeout(HttpRequestListener l, long receiveTimeout) {
		// Goes through HttpSocketWithTimeout with the added arguments 1000 and 10, unlike the
		// plain sendStatus1Request.
		HttpSocketWithTimeout.httpGetWithTimeout("status1", l, receiveTimeout, 1000, 10);
	}

	/** * APP版本检查 */
	public static void sendAppCheckRequest(String phoneMac, HttpRequestListener l) {
		// The concatenated literals form the single path
		// "RGW/Wifi_hotspot_software_notice/mac_addr/".
		String pdu = xmlParser.createXml("RGW/Wifi_hotspot_soft" + "ware_notice/mac_addr/", phoneMac);
		HttpSocket.httpPost("wifi_hotspot_software_notice", pdu, l, 0);
	}

	public static void getBlackList(HttpRequestListener l) {
		HttpSocket.httpGet("black_list_function", l, 0);
	}

	public static void addToBlackList(HttpRequestListener l, String tag, String dropMac) {
		// Adding posts to the endpoint name through httpPostWithName, with the tag as the extra
		// name.
		String xml = xmlParser.createXml("RGW/black_list_managem" + "ent/black_list/mac", dropMac);
		HttpSocket.httpPostWithName("black_list_function", tag, xml, l, 0);
	}

	public static void deleteFromBlackList(HttpRequestListener l, String tag, String removeMac) {
		String xml = xmlParser.createXml("RGW/black_list_managem" + "ent/black_list/mac", removeMac);
		// Deleting builds the same mac XML but posts to a full xml_action.cgi URL with method=del
		// in the query, passing the tag as httpPost's second argument.
		HttpSocket.httpPost(GlobalVar.HTTPUri + "xml_action.cgi?" + "method=del&module=duster&file=black_list" + "_function", tag, xml, l, 0);
	}

	public static void getWifiMaxClients(HttpRequestListener l, long receiveTimeout) {
		HttpSocket.httpGet("uapxb_wlan_basic_settings", l, receiveTimeout);
	}

	public static void setWifiMaxClients(int maxNumber, HttpRequestListener l, long receiveTimeout) {
		// The limit goes out as a decimal string to the same endpoint that getWifiMaxClients
		// reads.
		String pdu = xmlParser.createXml("RGW/wlan_settings/max_clients", "" + maxNumber);
		HttpSocket.httpPost("uapxb_wlan_basic_settings", pdu, l, receiveTimeout);
	}
}
