package com.rallevia.wifihotspot2.util;

/**
 * 一个流量值及其单位: unit 为字面量 "B"、"K"、"M"、"G"(调用方以 == 比较)。
 */
public class FlowData {
	public float value;
	public double valueDouble;
	public String unit;
}
