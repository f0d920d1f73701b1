/*
 * Plain field holder for one APN data profile, with integer selected and default flags.
 */
package com.rallevia.wifihotspot2.data;

public class JDataProfile {
	public String name;
	public String apn;
	public String user;
	public String password;
	public String auth_type;
	public String ip_version;
	public int is_selected;
	public int is_default;
}
