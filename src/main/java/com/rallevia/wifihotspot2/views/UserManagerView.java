/*
 * Wraps the user_manager layout in a LinearLayout. The constructor inflates it, finds the edit row
 * and attaches a click handler that opens UserInfoActivity through Hojy_Intent.startIntent with
 * the constructor's context.
 */
package com.rallevia.wifihotspot2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.activity.factoryVersion.UserInfoActivity;
import com.rallevia.wifihotspot2.util.Hojy_Intent;

public class UserManagerView extends LinearLayout{

	private Context mContext;
	private View view;
	private RelativeLayout layout_user_edit;//编辑个人信息
	
	public UserManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The root is null, so the true attach flag has no effect and the view is added by hand
		// afterwards.
		view = LayoutInflater.from(mContext).inflate(R.layout.user_manager, null, true);
		findview();
		initListener();
		addView(view);
	}
	
	private void findview()
	{
		layout_user_edit = (RelativeLayout) view.findViewById(R.id.layout_user_edit);
		
	}
	
	private void initListener()
	{
		//编辑个人信息
		layout_user_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Hojy_Intent.startIntent(mContext, UserInfoActivity.class);
			}
		});
	}

	
	/**
	 * The body is empty, so any action passed in is ignored.
	 */
	public void checkToDO(String action)
	{

	}
}
