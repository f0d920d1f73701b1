package com.rallevia.wifihotspot2.util;

public class Tcp6 
{
	public   String   remoteIP;
	public   String   remotePORT;
	public   String   uid;

	public   boolean   equals(Object   obj)   
	{  
  		// Any object that is not a Tcp6 throws ClassCastException, and null throws
  		// NullPointerException; equality uses remoteIP and uid.
  		Tcp6   other   =   (Tcp6)   obj;  
  		return   (this.remoteIP.equals(other.remoteIP) && String.valueOf(this.uid).equals(other.uid));  
 	}  

	public   int   hashCode()   
	{  
  		// Consistent with equals: port does not separate entries in a set.
  		return   this.remoteIP.hashCode() * 31 + String.valueOf(this.uid).hashCode();  
	}  
}
