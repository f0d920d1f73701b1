package com.rallevia.wifihotspot2.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppIpDataInfo {

	/**
	 * This is static, so every instance shares the last seen length.
	 */
	private static int FILE_SIZE = 0;
	
	public List<Tcp6> getAppIpInfo() {
		List<Tcp6> list = null;

		String ipDataStr = getTCP6data();
		if((ipDataStr == null) || ipDataStr.equals("")
				|| ipDataStr.equals("-1")) {	
			Log.d("appControl", "getTCP6data fail");
			
			return null;
		}
			
		// The first call records the length and still parses the data.
		if(FILE_SIZE == 0) {
			FILE_SIZE = ipDataStr.length();
		} else {
			// Equal length is treated as unchanged, so a rewrite of the same length is skipped and
			// null is returned.
			if(FILE_SIZE == ipDataStr.length()) {
				Log.d("appControl", "file Size isn't change");
				return null;
			} else {
				FILE_SIZE = ipDataStr.length();
				Log.d("appControl", "file Size changed");
			}
		}
		
		try {
			list = ipDataProcess(ipDataStr);
		}
		catch(Exception ex) {
			Log.d("appControl", "exception:" + ex.toString());
		}
		
		return list;	
	}
	
	private List<Tcp6> ipDataProcess(String tcpdata) {		
		// Input shorter than 150 characters gives an empty list rather than null.
		if((tcpdata != null) && (tcpdata.length() < 150)) {
			return new ArrayList<Tcp6>();
		}
		String headerStr = tcpdata.substring(0, 149);
		String bodyStr = tcpdata.substring(150, tcpdata.length() - 1);
		
		String[] bobyitem = bodyStr.split(":");
		List<Tcp6> list = new ArrayList<Tcp6>();
		Tcp6 tcp;
		String[] body3;
		// Splitting on ":" yields five pieces per row. i+1 holds the remote address after the
		// local port, i+2 the remote port, and i+4 the group containing the uid.
		for(int i = 1; i < bobyitem.length; i += 5) {
			tcp = new Tcp6();
			
			tcp.remoteIP = bobyitem[i + 1].split(" ")[1].trim();
			if(tcp.remoteIP.equals("00000000000000000000000000000000")) {
				continue;
			}
			
			body3 = bobyitem[i + 2].split(" ");
			tcp.remotePORT = body3[0].trim();
			if(tcp.remotePORT.equals("0000")) {
				continue;
			}
			
			tcp.uid = bobyitem[i + 4].split(" ")[2].trim();
			// Rows whose uid is shorter than five characters are dropped.
			if(tcp.uid.equals("") 
					|| tcp.uid.equals(" ")
					|| (tcp.uid.length() < 5)) {
				continue;
			}
			tcp.remoteIP = ipConvert(tcp.remoteIP);
			
			list.add(tcp);
		}
		
		// Duplicates are removed as Tcp6's equals/hashCode define them. Row order is not kept.
		Set<Tcp6> ts = new HashSet<Tcp6>();   
		ts.addAll(list);   
		list.clear();   
		list.addAll(ts);
	
		return list;
	}
	
	private String getTCP6data() {
		Process p_process;
		String s = "";
		BufferedReader in = null;
		try {
			// The system property "wifihotspot.tcp6" can replace the default /proc/net/tcp6 path.
			p_process = Runtime.getRuntime().exec("cat " + System.getProperty("wifihotspot.tcp6", "/proc/net/tcp6"));
			in = new BufferedReader
				(new InputStreamReader(p_process.getInputStream()));
			String line = null;
			while((line = in.readLine()) != null){
				s += line + "\n";
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("appControl", "runtime exception" + e.toString());
			// On an I/O error this returns "-1", which getAppIpInfo checks for.
			return "-1";
		}
		
		return s;
	}
	
	private String ipConvert(String str) {
		// Uses the last 8 hex digits and reverses byte order. For example, "0100007F" gives
		// 127.0.0.1.
		String ip64 = str.substring(str.length() - 8, str.length());
		
		int one = Integer.parseInt(ip64.substring(6, ip64.length()), 16);
		int two = Integer.parseInt(ip64.substring(4, 6), 16);
		int three = Integer.parseInt(ip64.substring(2, 4), 16);
		int four = Integer.parseInt(ip64.substring(0, 2), 16);
		
		return (one + "." + two + "." + three + "." + four);
	}
}
