/*
 * Panel with two buttons that ask the connected device to restore settings or reboot. A click
 * checks two GlobalVar flags and shows a confirm dialog. Confirming logs the click to analytics
 * and ActionLog, opens a shared wait dialog and sends the request through WiFiHotManager. The wait
 * dialog stays up until outside code passes a result action to checkToDO, which closes it and
 * shows a toast. When either flag is false, a toast asks for a connection instead.
 */
package com.rallevia.wifihotspot2.views;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.GlobalVar;
import com.rallevia.wifihotspot2.middleControl.WiFiHotManager;
import com.rallevia.wifihotspot2.util.CustomWaitDialog;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;
import com.rallevia.wifihotspot2.util.actionlog.ActionLog;
import com.umeng.analytics.MobclickAgent;

public class MiFiDeviceManagerView extends LinearLayout{

	private Button recovery_btn, restart_btn;
	private WiFiHotManager mWifiHotManager;

	/**
	 * Created on first use and then reused, so a new message replaces the text of one toast
	 * instead of queuing another.
	 */
	private Toast toast=null;

	private Context mContext;
	private View view;
	/**
	 * One dialog serves both requests, so checkToDO closes it whichever request is pending.
	 */
	private CustomWaitDialog waitDialog;

	public MiFiDeviceManagerView(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext=context;

		// With a null root the attachToRoot flag has no effect; the inflated layout is attached by
		// addView at the end of the constructor.
		view = LayoutInflater.from(context).inflate(R.layout.mifi_manager, null, true);
		waitDialog = new CustomWaitDialog(context);
		mWifiHotManager = new WiFiHotManager(mContext);

		// Must run before initListener, which sets listeners on the buttons found here.
		findview();

		initListener();

		addView(view);
	}

	private void findview() {
		recovery_btn = (Button) view.findViewById(R.id.recovery_btn);
		restart_btn = (Button) view.findViewById(R.id.restart_btn);
	}

	private void initListener() {
		recovery_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The flags are read at click time, so the check reflects the state when the
				// button is pressed.
				if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
					Hojy_CustomDialog.Builder recovery_builder=new Hojy_CustomDialog.Builder(mContext);
			        recovery_builder.setMessage(R.string.device_manager_dialog_content);
			        recovery_builder.setTitle(R.string.device_manager_reset);
                    recovery_builder.setButtonInverse();
			        recovery_builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int which) {
			            dialog.dismiss();
			          }
			        });
			        recovery_builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int which) {
			        	  //umeng添加按钮统计ID
				    	  MobclickAgent.onEvent(mContext, "resume_device");
				    	  //添加按键统计LOG
				          ActionLog.log(mContext, 18);

			        	  // Dismissing the confirm dialog before showing the wait dialog keeps
			        	  // only one dialog on screen.
			        	  dialog.dismiss();

			        	  waitDialog.setContent(R.string.device_manager_reset);
			        	  waitDialog.show();
			        	  // The reply is not handled here; the wait dialog stays open until
			        	  // checkToDO receives a result.
			        	  mWifiHotManager.SendRecoveryRequest();
			          }
			        });
			        recovery_builder.create().show();
				} else {
					toastDisplay(R.string.not_connect_wifi);
				}
			}
		});
		restart_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same gate as the restore button.
				if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
					Hojy_CustomDialog.Builder reboot_builder = new Hojy_CustomDialog.Builder(mContext);
					reboot_builder.setTitle(R.string.device_manager_reboot);
					reboot_builder.setMessage(R.string.device_manager_reboot_content);
                    reboot_builder.setButtonInverse();
			        reboot_builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			          public void onClick(DialogInterface dialog, int which) {

			            dialog.dismiss();

			          }

			        });

			        reboot_builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			          public void onClick(DialogInterface dialog, int which) {
			        	  //umeng添加按钮统计ID
				    	  MobclickAgent.onEvent(mContext, "restart_device");
				    	  //添加按键统计LOG
				          ActionLog.log(mContext, 17);

			        	  dialog.dismiss();

			        	  // The wait text here differs from the dialog title, whereas the restore
			        	  // flow reuses its title string.
			        	  waitDialog.setContent(R.string.device_manager_dialog_reboot);
			        	  waitDialog.show();
			        	  // This button sends SendResetRequest, while the restore button sends
			        	  // SendRecoveryRequest.
			        	  mWifiHotManager.SendResetRequest();
			          }
			        });
			        reboot_builder.create().show();
				} else {
					toastDisplay(R.string.not_connect_wifi);
				}
			}
		});
	}

	/**
	 * id is a string resource, shown for the short toast duration.
	 */
	private void toastDisplay(int id) {
		if (null == toast) {
			toast = Toast.makeText(mContext, getResources().getString(id),
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(getResources().getString(id));
		}
		toast.show();
	}

	/**
	 * Handles a restore or reboot result by closing the wait dialog; other actions leave it open,
	 * and a null action throws.
	 */
	public void checkToDO(String action) {
		// Success constants share one toast text and failure constants share another, so the toast
		// does not tell which request finished.
		if (action.equals(GlobalVar.Action_SetSuccess)) {
			waitDialog.close();
			toastDisplay(R.string.device_manager_sendrequest_success);
		} else if (action.equals(GlobalVar.Action_SetFail)) {
			waitDialog.close();
			toastDisplay(R.string.device_manager_sendrequest_fail);
		} else if (action.equals(GlobalVar.Action_SetResetSuccess)) {
			waitDialog.close();
			toastDisplay(R.string.device_manager_sendrequest_success);
		} else if (action.equals(GlobalVar.Action_SetResetFail)) {
			waitDialog.close();
			toastDisplay(R.string.device_manager_sendrequest_fail);
		}
	}
}
