/*
 * Answers serial-number flow queries by passing the message to the shared SDK singleton and
 * returning its Long result.
 */
package com.rallevia.wifihotspot2.middleControl;

import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK;

public class SerialRechargeModel implements SerialRechargeIntface {

	private ExIHuayuMiFiSDK mMiFISDK = ExIHuayuMiFiSDK.GetInstance();
	@Override
	public Long requestSerialsFlow(String msg) {
		return mMiFISDK.exQuerySerialNumber(msg);
	}

}
