/*
 * Mutable request holder with public fields for a URL, a string parameter, a key-value map and
 * integer and string tags, plus a listener whose three callbacks do nothing, so callers may leave
 * it unset.
 */
package com.rallevia.wifihotspot2.util.http;

import java.util.HashMap;

public class HttpParameter {
	public int what;
	public String tag;
	public Object arg3;
	public int arg1;
	public String arg2;
	public String url;
	public String param1 = null;
	public HashMap<String, String> param2 = new HashMap<String, String>();
	public Http.NetActionListener listener = new Http.NetActionListener() {
		
		@Override
		public void onNetProgressChanged(float progress, HttpParameter para) {
			
		}
		
		@Override
		public void onNetFinished(String retStr, HttpParameter para) {
			
		}
		
		@Override
		public void onNetError(String errErr, HttpParameter para) {
			
		}
	};
}
