package com.lorrotor.androidplugin;

import ChatMessage.nano.Chatmessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The chat sessions and their messages, as Unity hands them over. Used on the main thread.
 */
public class ChatMessageManager {

	/** A session: a channel type (2 = a friend, whose UserId is the session id) and its id. */
	public static class SessionKey {
		public final int type;
		public final int sessionId;

		public SessionKey(int type, int sessionId) {
			this.type = type;
			this.sessionId = sessionId;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof SessionKey && ((SessionKey) o).type == type && ((SessionKey) o).sessionId == sessionId;
		}

		@Override
		public int hashCode() {
			return type * 31 + sessionId;
		}
	}

	/** Told, on the main thread, whenever a session or its messages change. */
	public interface ChatMessageChangeListener {
		void onChatMessageChanged(int type, int sessionId);
	}

	private static ChatMessageManager instance;

	/** Newest first: a session moves to the front with each message. */
	private ArrayList<SessionKey> sessionList = new ArrayList<SessionKey>();
	private HashMap<SessionKey, ArrayList<ChatMessage>> messageMap = new HashMap<SessionKey, ArrayList<ChatMessage>>();
	private HashSet<SessionKey> unreadSessions = new HashSet<SessionKey>();
	private ArrayList<ChatMessageChangeListener> listeners = new ArrayList<ChatMessageChangeListener>();

	public static ChatMessageManager getInstance() {
		if (instance == null) {
			instance = new ChatMessageManager();
		}
		return instance;
	}

	private ChatMessageManager() {
	}

	/** The message class for the content's Type; unknown types show as text. */
	public static ChatMessage createChatMessage(int channelType, int sessionId, Chatmessage.message_content content) {
		switch (content.Type) {
		case 1:
			return new ChatMessageVoice(channelType, sessionId, content);
		case 3:
			return new ChatMessagePhoto(channelType, sessionId, content);
		case 4:
			return new ChatMessageMail(channelType, sessionId, content);
		case 5:
			return new ChatMessageCoord(channelType, sessionId, content);
		case 6:
			return new ChatMessageEquip(channelType, sessionId, content);
		default:
			return new ChatMessageText(channelType, sessionId, content);
		}
	}

	public ArrayList<SessionKey> getChatSessionList() {
		return sessionList;
	}

	/** The session's messages in the order they came; empty for an unknown session. */
	public ArrayList<ChatMessage> getChatMessageList(int type, int sessionId) {
		ArrayList<ChatMessage> list = messageMap.get(new SessionKey(type, sessionId));
		return list != null ? list : new ArrayList<ChatMessage>();
	}

	public boolean hasUnreadMessage(int type, int sessionId) {
		return unreadSessions.contains(new SessionKey(type, sessionId));
	}

	/** For the message window when it shows the session. */
	public void clearUnreadMessage(int type, int sessionId) {
		if (unreadSessions.remove(new SessionKey(type, sessionId))) {
			notifyChange(type, sessionId);
		}
	}

	public void removeChatSession(int type, int sessionId) {
		SessionKey key = new SessionKey(type, sessionId);
		sessionList.remove(key);
		messageMap.remove(key);
		unreadSessions.remove(key);
		notifyChange(type, sessionId);
	}

	/**
	 * A message from Unity. The server's copy of an own message that is waiting (same ClientId)
	 * finishes that message instead of being added again.
	 */
	public void onReceiveChatMessage(int channelType, int sessionId, Chatmessage.message_content content) {
		if (content.ClientId != 0) {
			for (ChatMessage message : getChatMessageList(channelType, sessionId)) {
				if (message.isMyMessage() && !message.isAsyncMessageProcessFinish() && message.getClientId() == content.ClientId) {
					message.onServerCopy(content);
					notifyChange(channelType, sessionId);
					return;
				}
			}
		}
		ChatMessage message = createChatMessage(channelType, sessionId, content);
		if (!message.isMyMessage()) {
			unreadSessions.add(new SessionKey(channelType, sessionId));
		}
		addChatMessage(message);
	}

	/** Adds a message at the end of its session and moves the session to the front. */
	void addChatMessage(ChatMessage message) {
		SessionKey key = new SessionKey(message.channelType, message.sessionId);
		ArrayList<ChatMessage> list = messageMap.get(key);
		if (list == null) {
			list = new ArrayList<ChatMessage>();
			messageMap.put(key, list);
		}
		list.add(message);
		sessionList.remove(key);
		sessionList.add(0, key);
		notifyChange(key.type, key.sessionId);
	}

	/** Sends a picked photo (a local file of the given size) to the session. */
	public void sendPhotoChatMessage(int channelType, int sessionId, String photoFile, int width, int height) {
		Chatmessage.message_content content = new Chatmessage.message_content();
		content.Type = 3;
		content.Photo = new Chatmessage.photo_content();
		content.Photo.Width = width;
		content.Photo.Height = height;
		new ChatMessagePhoto(channelType, sessionId, content, photoFile).sendMessage();
	}

	public void addChangeListener(ChatMessageChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(ChatMessageChangeListener listener) {
		listeners.remove(listener);
	}

	private void notifyChange(int type, int sessionId) {
		for (ChatMessageChangeListener listener : new ArrayList<ChatMessageChangeListener>(listeners)) {
			listener.onChatMessageChanged(type, sessionId);
		}
	}
}
