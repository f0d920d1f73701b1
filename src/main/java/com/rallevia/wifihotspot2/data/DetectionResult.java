/*
 * Result codes for the checks, held as numeric strings from "0" for the initial state to "10", in
 * groups for SIM, registration and signal outcomes.
 */
package com.rallevia.wifihotspot2.data;

/**
 * 数值检测结果
 */
public class DetectionResult {
    public static final String INIT_STATUS = "0";
    public static final String SIM_NO = "1";
    public static final String SIM_INVALID = "2";
    public static final String SIM_OK = "3";
    public static final String SIM_DEBTS = "4";
    public static final String SIM_NARMAL = "5";
    public static final String REGISTERED = "6";
    public static final String UNREGISTERED = "7";
    public static final String SIGNAL_NONE = "8";
    public static final String SIGNAL_WEAK = "9";
    public static final String SIGNAL_GOOD = "10";
}
