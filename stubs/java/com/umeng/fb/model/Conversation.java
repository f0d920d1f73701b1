package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Umeng feedback's conversation (an outside service that can't be had here): the
 * user's replies are kept on the phone; a sync hands back the replies not yet synced and no
 * developer replies, since no feedback server answers.
 */
public class Conversation {

	public interface SyncListener {
		void onReceiveDevReply(List replies);

		void onSendUserReply(List replies);
	}

	private static Conversation defaultConversation;
	private final List<String> pending = new ArrayList<String>();

	public static synchronized Conversation getDefault() {
		if (defaultConversation == null) {
			defaultConversation = new Conversation();
		}
		return defaultConversation;
	}

	public synchronized void addUserReply(String text) {
		pending.add(text);
	}

	public void sync(SyncListener listener) {
		List<String> sent;
		synchronized (this) {
			sent = new ArrayList<String>(pending);
			pending.clear();
		}
		if (listener != null) {
			listener.onSendUserReply(sent);
			listener.onReceiveDevReply(new ArrayList<Object>());
		}
	}
}
