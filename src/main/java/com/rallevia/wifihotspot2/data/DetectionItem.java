/*
 * Numeric codes 1 to 8, each distinct, naming the device checks: SIM state and debts, network
 * registration, signal, connected devices, battery, remaining data and speed.
 */
package com.rallevia.wifihotspot2.data;

/**
 * 检测项列表
 */
public class DetectionItem {
    public static final int SIM_INSERT_STATUS = 1;
    public static final int SIM_DEBETS_STATUS = 2;
    public static final int NET_REGISTER_STATUS = 3;
    public static final int NET_SIGNAL_STATUS = 4;
    public static final int DEVICE_CONN_NUMS = 5;
    public static final int REST_BATTERY_STATUS = 6;
    public static final int REST_FLOW_STATUS = 7;
    public static final int NETWORK_SPEED = 8;
}
