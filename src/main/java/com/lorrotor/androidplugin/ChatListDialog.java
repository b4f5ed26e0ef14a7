package com.lorrotor.androidplugin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

/**
 * The chat session list, full screen over the game, with a note while there is no session. It is
 * redrawn while shown whenever the sessions change.
 */
public class ChatListDialog extends Dialog implements ChatMessageManager.ChatMessageChangeListener {
	private ChatListAdapter adapter = new ChatListAdapter();

	public ChatListDialog(Context context) {
		super(context);
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

		View root = Utility.inflateView(context, "chat_list");
		setContentView(root);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ListView list = (ListView) Utility.getViewByName(root, "lv_chatlist");
		list.setEmptyView(Utility.getViewByName(root, "tv_chatlist_empty"));
		list.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		ChatMessageManager.getInstance().addChangeListener(this);
		adapter.onChatSessionListChange();
	}

	@Override
	protected void onStop() {
		ChatMessageManager.getInstance().removeChangeListener(this);
	}

	@Override
	public void onChatMessageChanged(int type, int sessionId) {
		adapter.onChatSessionListChange();
	}
}
