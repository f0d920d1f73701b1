package cn.jpush.android.api;

import java.util.Set;

/** Stand-in for JPush's alias/tags callback (an outside push service that can't be had here). */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
