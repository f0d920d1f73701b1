/*
 * Plain holder for a file URL with a list of integer results, or for a total alone; each
 * constructor leaves the other fields at their defaults.
 */
package com.rallevia.wifihotspot2.data;

import java.util.List;

public class FlieInfo {
	public String file_url;
	public List<Integer> result;
	public long total_result;
	public FlieInfo() {
	}
	public FlieInfo(String url, List<Integer> resultList) {
		file_url = url;
		result = resultList;
	}
	public FlieInfo(long total){
		total_result = total;
	} 
}
