/*
 * Callback pair that receives the raw HTTP response and the request's label when a request
 * succeeds or fails.
 */
package com.rallevia.wifihotspot2.util.http;

import org.apache.http.HttpResponse;

public interface HttpRequestListener {
	public void requestFinished(final HttpResponse response, String scheduleName);
	public void requestFailed(final HttpResponse response, String scheduleName);
}
