/*
 * Declares an empty public class with no fields or methods.
 */
package com.rallevia.wifihotspot2.exinterface;

public class ExIHuaweiMiFi {
	
}
