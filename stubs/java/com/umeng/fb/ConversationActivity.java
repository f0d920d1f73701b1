package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.fb.model.Conversation;

/**
 * Stand-in for Umeng feedback's conversation screen (part of the outside SDK, which can't be had
 * here), built in code: the user's replies so far, a text field and a send button.
 */
public class ConversationActivity extends Activity implements View.OnClickListener {

	private Conversation conversation;
	private ArrayAdapter<String> replies;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		conversation = new FeedbackAgent(this).getDefaultConversation();
		replies = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, conversation.getReplies());
		ListView list = new ListView(this);
		list.setAdapter(replies);
		input = new EditText(this);
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(this);
		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		screen.addView(input);
		screen.addView(send);
		setContentView(screen);
	}

	@Override
	public void onClick(View v) {
		String text = input.getText().toString();
		if (text.length() == 0) {
			return;
		}
		conversation.addUserReply(text);
		conversation.sync(null);
		replies.add(text);
		input.setText("");
	}
}
