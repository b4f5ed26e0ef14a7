package com.lorrotor.androidplugin;

import ChatMessage.nano.Chatmessage;

/**
 * A text message (type 0), and the system message (type 2) that shows the same way.
 */
public class ChatMessageText extends ChatMessage {

	public ChatMessageText(int channelType, int sessionId, Chatmessage.message_content content) {
		super(channelType, sessionId, content);
	}
}
