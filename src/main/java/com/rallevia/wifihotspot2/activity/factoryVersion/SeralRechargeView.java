/*
 * Holds one info dialog, one notice dialog and one wait dialog, all built once from the context
 * and then reused. Each show call overwrites the message, button text and listener on the same
 * instance. Both result dialogs are non-cancelable, so only their buttons close them.
 */
package com.rallevia.wifihotspot2.activity.factoryVersion;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.rallevia.wifihotspot2.util.CustomWaitDialog;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;

public class SeralRechargeView 
{
	Hojy_CustomDialog dialog_info;
	Hojy_CustomDialog dialog_notice;
	CustomWaitDialog waitDialog;
	public SeralRechargeView(Context context)
	{
		initDialog(context);
	}
	
	void initDialog(Context context)
	{
		// The default positive action hides the dialog. The two-argument showDialogInfo leaves in
		// place whatever listener an earlier three-argument call set.
		dialog_info = new Hojy_CustomDialog.Builder(context).setNoTitle().setMessage("恭喜您购买成功")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				((Hojy_CustomDialog) dialog).hide();
			}
		}).setCancelable(false).create();
		
		dialog_notice = new Hojy_CustomDialog.Builder(context).setNoTitle().setMessage("信息提交超时，购买失败！")
		.setPositiveButton("再试一次", null).setNegativeButton("不充了", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				((Hojy_CustomDialog) dialog).hide();
			}
		}).setCancelable(false).create();
		
		waitDialog = new CustomWaitDialog(context);
	}
	
	public void showDialogInfo(String msg,String buttonText)
	{
		dialog_info.setMessage(msg);
		dialog_info.setButtonText(Dialog.BUTTON_POSITIVE, buttonText);
		dialog_info.show();
	}
	
	public void showDialogInfo(String msg,String buttonText,DialogInterface.OnClickListener positiveButtonClickListener)
	{
		dialog_info.setMessage(msg);
		dialog_info.setButtonText(Dialog.BUTTON_POSITIVE, buttonText);
		dialog_info.setButtonListener(Dialog.BUTTON_POSITIVE, positiveButtonClickListener);
		dialog_info.show();
	}
	
	public void showDialogNotice(String msg,String posButtonText, String negaButtonText, 
			DialogInterface.OnClickListener positiveButtonClickListener)
	{
		dialog_notice.setMessage(msg);
		dialog_notice.setButtonText(Dialog.BUTTON_POSITIVE, posButtonText);
		dialog_notice.setButtonText(Dialog.BUTTON_NEGATIVE, negaButtonText);
		dialog_notice.setButtonListener(Dialog.BUTTON_POSITIVE, positiveButtonClickListener);
		dialog_notice.show();
	}
	
	public void showWaitDialogDelayed(String msg,int timeout,CustomWaitDialog.TimeoutListener cb)
	{
		waitDialog.setContent(msg);
		waitDialog.show(timeout, cb);
	}
	
	public void showWaitDialog(String msg)
	{
		waitDialog.setContent(msg);
		waitDialog.show();
	}
	
	public void closeWaitDialog()
	{
		waitDialog.close();
	}
	
	/**
	 * Closes or dismisses all three dialogs. PayTask calls this before starting a retry.
	 */
	public void close()
	{
		waitDialog.close();
		dialog_notice.dismiss();
		dialog_info.dismiss();
	}
}
