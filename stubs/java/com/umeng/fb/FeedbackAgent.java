package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

/**
 * Stand-in for Umeng's feedback SDK (an outside service that can't be had here): the
 * conversation and the user's contact info are kept on the phone, nothing is sent.
 */
public class FeedbackAgent {

	private static UserInfo userInfo;
	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public Conversation getDefaultConversation() {
		return Conversation.getDefault();
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo info) {
		userInfo = info;
	}

	/** The vendor's feedback screen is part of the outside SDK: here it only opens the conversation. */
	public void startFeedbackActivity() {
		getDefaultConversation();
	}
}
