/*
 * Fixed settings for mailing user feedback: mail host, sender address, sender name and password,
 * recipient, subject lines, a header text and the text/plain content type. All are final constants
 * except Email_Body, which any code can reassign.
 */
package com.rallevia.wifihotspot2.support.email;

public class EmailProperties {
	public static final String Email_Subject 		= "意见反馈-WiFi热点馆";
	public static final String Email_Subject2		= "意见反馈";
	public static final String Email_Header 		= "get user ideas.";
	public static final String Email_Host 			= "mail.mailhost.example";
	public static final String FROM 				= "sender@mailhost.example";
	public static final String FROM_NAME 			= "sender";
	public static final String PSWD 				= "PASSWORD_PLACEHOLDER";
	public static final String TO 					= "receiver@mailhost.example";
	public static final String MAIL_NAME 			= "产品反馈";
	public static final String Email_Content 		= "text/plain";
	public static final boolean validate 			= true;
	public static String Email_Body 				= "<a href=\"http://www.baidu.com\">This Is Email Body</a>" ;
}
