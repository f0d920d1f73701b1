package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Umeng feedback's conversation (an outside service that can't be had here): the
 * user's replies are kept on the phone in the stand-in's own preferences; a sync hands back the
 * replies not yet synced and no developer replies, since no feedback server answers.
 */
public class Conversation {

	public interface SyncListener {
		void onReceiveDevReply(List replies);

		void onSendUserReply(List replies);
	}

	private final SharedPreferences prefs;

	public Conversation(Context context) {
		prefs = context.getSharedPreferences("umeng_fb_standin", Context.MODE_PRIVATE);
	}

	/** The user's replies so far, oldest first. */
	public List<String> getReplies() {
		List<String> replies = new ArrayList<String>();
		try {
			JSONArray kept = new JSONArray(prefs.getString("replies", "[]"));
			for (int i = 0; i < kept.length(); i++) {
				replies.add(kept.getString(i));
			}
		} catch (JSONException e) {
		}
		return replies;
	}

	public void addUserReply(String text) {
		List<String> replies = getReplies();
		replies.add(text);
		prefs.edit().putString("replies", new JSONArray(replies).toString()).commit();
	}

	public void sync(SyncListener listener) {
		List<String> replies = getReplies();
		List<String> sent = new ArrayList<String>(replies.subList(prefs.getInt("synced", 0), replies.size()));
		prefs.edit().putInt("synced", replies.size()).commit();
		if (listener != null) {
			listener.onSendUserReply(sent);
			listener.onReceiveDevReply(new ArrayList<Object>());
		}
	}
}
