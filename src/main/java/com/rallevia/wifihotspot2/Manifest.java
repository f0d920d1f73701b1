/*
 * Holds the app's custom JPush permission name as a compile-time constant.
 */
package com.rallevia.wifihotspot2;

public final class Manifest {
    public static final class permission {
        /**自定义的JPush权限*/
        public static final String JPUSH_MESSAGE = "com.rallevia.wifihotspot2.permission.JPUSH_MESSAGE";
    }
}
