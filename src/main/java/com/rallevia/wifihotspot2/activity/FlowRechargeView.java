/*
 * Holds the flow recharge screen's views and its two dialogs, so the activity only calls show,
 * hide and setter methods. The constructor looks views up in the given activity, so it must be
 * built after setContentView. The confirm dialog's positive listener comes from the caller, and
 * its negative button only hides it. close dismisses both dialogs and clears every reference,
 * after which no method may be called.
 */
package com.rallevia.wifihotspot2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;

/**
 * 流量叠加包界面的UI控件持有类
 *
 */
public class FlowRechargeView{
	// 确认框
	private Hojy_CustomDialog dialogCheck;
	// 提示框
	private Hojy_CustomDialog dialogMention;
	//UI
	private View mSetLocationlayout;
	private View mFlowInfosLayout;
	private View mNoInfoslayout;
	private TextView mlocationTextView;
	private ListView mListView;

	
	public FlowRechargeView(Activity ac,android.content.DialogInterface.OnClickListener checkDialogPosListener){
		mSetLocationlayout = ac.findViewById(R.id.layout_set_location);
		mFlowInfosLayout = ac.findViewById(R.id.layout_flow_infos);
		mNoInfoslayout = ac.findViewById(R.id.layout_no_infos);
		mlocationTextView = (TextView) ac.findViewById(R.id.location);
		mListView = (ListView) ac.findViewById(R.id.listView_flow_recharge);
		initDialogs(ac, checkDialogPosListener);
	}
	
	
	private void initDialogs(Context context,android.content.DialogInterface.OnClickListener checkDialogPosListener){
		dialogMention = new Hojy_CustomDialog.Builder(context)
				.setTitle(R.string.warning)
				.setMessage("已发送业务办理请求。若长时间未收到业务办理反馈，则办理失败。一切以运营商短信为准！")
				.setPositiveButton("知道了",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Hides rather than dismisses, so the same dialog can be shown again after
						// the next confirmation.
						dialogMention.hide();
					}
				})
				.create();

		// The message starts empty; setMsgInDialogCheck fills it before each show.
		dialogCheck = new Hojy_CustomDialog.Builder(context)
				.setTitle("确认信息")
				.setMessage("")
				.setPositiveButton("确认",checkDialogPosListener)
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogCheck.hide();
					}
				}).create();
	}
	
	/**
	 * INVISIBLE keeps the panel's space in the layout, unlike GONE; the same holds for the two
	 * methods below.
	 */
	public void showLayoutSetLocation(Boolean isShow){
		if(isShow){
			mSetLocationlayout.setVisibility(View.VISIBLE);
		}else{
			mSetLocationlayout.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showFlowInfosLayout(Boolean isShow){
		if(isShow){
			mFlowInfosLayout.setVisibility(View.VISIBLE);
		}else{
			mFlowInfosLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showNoInfosLayout(Boolean isShow){
		if(isShow){
			mNoInfoslayout.setVisibility(View.VISIBLE);
		}else{
			mNoInfoslayout.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showDialogCheck(Boolean isShow){
		if(isShow){
			dialogCheck.show();
		}else{
			dialogCheck.hide();
		}
	}
	
	/**
	 * This bundle is read back by the positive listener through the dialog's getData.
	 */
	public void setDataInDialogCheck(Bundle data){
		this.dialogCheck.setData(data);
	}
	
	public void setMsgInDialogCheck(String msg){
		dialogCheck.setMessage(msg);
	}
	
	public void showDialogMetion(Boolean isShow){
		if(isShow){
			dialogMention.show();
		}else{
			dialogMention.hide();
		}
	}
	
	public ListView getInfosListView(){
		return mListView;
	}
	
	public void setLocation(String text){
		// The given text is appended to a fixed prefix stating the SIM's current home location.
		mlocationTextView.setText("您的SIM卡当前归属地为"+text);
	}

	public void close(){
		mListView = null;
		mFlowInfosLayout = null;
		mNoInfoslayout = null;
		mSetLocationlayout = null;
		mlocationTextView = null;
		// Dismiss rather than hide, so the dialog windows are released along with the activity.
		dialogCheck.dismiss();
		dialogMention.dismiss();
		dialogCheck = null;
		dialogMention = null;
	}
	
}
