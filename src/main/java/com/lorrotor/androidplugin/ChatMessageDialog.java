package com.lorrotor.androidplugin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

/**
 * The messages of one session, over the whole game. It is redrawn while shown whenever the
 * session's messages or the blacklist change, and scrolls to the last message when it opens and
 * when the keyboard comes up. The messages it shows are read.
 */
public class ChatMessageDialog extends Dialog implements ChatMessageManager.ChatMessageChangeListener,
		FriendsManager.BlackListChangeListener, KeyboardNotifyLayout.KeyboardShowingListener {
	private int channelType;
	private int sessionId;
	private ChatMessageAdapter adapter = new ChatMessageAdapter();
	private ListView list;

	public ChatMessageDialog(Context context, int channelType, int sessionId) {
		super(context);
		this.channelType = channelType;
		this.sessionId = sessionId;
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

		KeyboardNotifyLayout root = (KeyboardNotifyLayout) Utility.inflateView(context, "chat_message_list");
		root.setListener(this);
		setContentView(root);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		list = (ListView) Utility.getViewByName(root, "lv_content");
		list.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		ChatMessageManager.getInstance().addChangeListener(this);
		FriendsManager.getInstance().addBlackListener(this);
		refresh();
		list.setSelection(adapter.getCount() - 1);
	}

	@Override
	protected void onStop() {
		ChatMessageManager.getInstance().removeChangeListener(this);
		FriendsManager.getInstance().removeBlackListener(this);
	}

	/** Shows the session's messages, which are then read. */
	private void refresh() {
		ChatMessageManager.getInstance().clearUnreadMessage(channelType, sessionId);
		adapter.setData(channelType, sessionId, ChatMessageManager.getInstance().getChatMessageList(channelType, sessionId));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onChatMessageChanged(int channelType, int sessionId) {
		if (channelType == this.channelType && sessionId == this.sessionId) {
			refresh();
		}
	}

	@Override
	public void OnBlackListChanged() {
		refresh();
	}

	@Override
	public void onKeyboardChanged(boolean isShowing, int keyboardHeight) {
		if (isShowing) {
			// Posted: the layout of the shrunk window keeps the list's first row.
			list.post(new Runnable() {
				@Override
				public void run() {
					list.setSelection(adapter.getCount() - 1);
				}
			});
		}
	}
}
