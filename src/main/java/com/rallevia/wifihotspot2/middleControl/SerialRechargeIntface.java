/*
 * Declares one call returning a Long flow value for a phone number.
 */
package com.rallevia.wifihotspot2.middleControl;

public interface SerialRechargeIntface {
	/*
	 * 主动查询流量请求
	 */
	public Long requestSerialsFlow(String phone);
}
