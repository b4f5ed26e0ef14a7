package com.lorrotor.androidplugin;

import ChatMessage.nano.Chatmessage;
import Msg.nano.Common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One chat message of a session: the message as Unity sent it, plus the state the windows show
 * (translation, and for own messages whether the server's copy has come back).
 */
public class ChatMessage {
	private static final String TAG = "ChatMessage";
	private static long lastClientId;

	public interface MessageTranslateCallback {
		void onMessageTranslated(ChatMessage message);
	}

	public Chatmessage.message_content message;
	protected int channelType;
	protected int sessionId;
	private boolean asyncMessageProcessFinish = true;
	private boolean showTranslate;
	private boolean translateFinished;
	private String translateText;
	private String translateSourceLanguage;
	private MessageTranslateCallback translateCallback;

	public ChatMessage(int channelType, int sessionId, Chatmessage.message_content content) {
		this.channelType = channelType;
		this.sessionId = sessionId;
		this.message = content;
		if (message.Sender == null) {
			// System messages come without a sender.
			message.Sender = new Common.user_summary();
		}
	}

	public long getMessageId() {
		return message.MessageId;
	}

	public long getClientId() {
		return message.ClientId;
	}

	public int getMessageType() {
		return message.Type;
	}

	public int getMessageSenderType() {
		return message.SenderType;
	}

	/** Seconds, as the sender's BlockTime. */
	public long getTime() {
		return message.Time;
	}

	public String getText() {
		return message.Text;
	}

	public int getSenderId() {
		return message.Sender.UserId;
	}

	public int getSenderServerId() {
		return message.Sender.ServerId;
	}

	public String getName() {
		return message.Sender.Name;
	}

	public boolean hasGuild() {
		return message.Sender.GuildId > 0;
	}

	public String getGuildName() {
		return message.Sender.GuildBaseName;
	}

	public int getVipLevel() {
		return message.Sender.VipLevel;
	}

	public String getAvatarUrl() {
		return message.Sender.AvatarUrl;
	}

	public boolean isMyMessage() {
		return message.Sender.UserId == UnityChatPlugin.myself.UserId;
	}

	/** The suffix of the bubble's styles and drawables: "" for the plain bubble, else "_" + Bubble. */
	public String bubbleName() {
		return message.Bubble.isEmpty() ? "" : "_" + message.Bubble;
	}

	/** False for an own message until the server's copy comes back. */
	public boolean isAsyncMessageProcessFinish() {
		return asyncMessageProcessFinish;
	}

	/**
	 * Shows the message as own and in its session, then sends it; it stays unfinished until Unity
	 * hands back the server's copy with its client id.
	 */
	public void sendMessage() {
		message.Sender = UnityChatPlugin.myself;
		message.Time = System.currentTimeMillis() / 1000;
		asyncMessageProcessFinish = false;
		ChatMessageManager.getInstance().addChatMessage(this);
		doSendMessage();
	}

	/** Gives the message its client id; subclasses then hand it to Unity. */
	protected void doSendMessage() {
		synchronized (ChatMessage.class) {
			lastClientId = Math.max(lastClientId + 1, System.currentTimeMillis());
			message.ClientId = lastClientId;
		}
	}

	/** The server's copy of this own message has come back: it replaces the sent one. */
	void onServerCopy(Chatmessage.message_content serverCopy) {
		message = serverCopy;
		asyncMessageProcessFinish = true;
		if (translateCallback != null) {
			translateCallback.onMessageTranslated(this);
		}
	}

	public boolean isTranslateable() {
		return true;
	}

	public boolean isShowTranslate() {
		return showTranslate;
	}

	public void setShowTranslate(boolean showTranslate) {
		this.showTranslate = showTranslate;
	}

	public boolean isTranslateFinished() {
		return translateFinished;
	}

	public String getTranslateText() {
		return translateText;
	}

	/** The language the translation found, else the one the message came with. */
	public String getSourceLanguage() {
		return translateSourceLanguage != null ? translateSourceLanguage : message.Language;
	}

	public void setTranslateCallback(MessageTranslateCallback callback) {
		translateCallback = callback;
	}

	/**
	 * Translates the text into the user's language: from TranslateCacheDatabaseHelper when it has
	 * the message, else from the translation server, whose answer is then cached. The callback runs
	 * on the main thread, also when the translation failed (it is then not finished).
	 */
	public void translate() {
		final Context context = UnityPlayer.currentActivity;
		final String target = UnityChatPlugin.getUserLanguageForGoogle();
		final String text = getText();
		new AsyncTask<Void, Void, Pair<String, String>>() {
			@Override
			protected Pair<String, String> doInBackground(Void... params) {
				TranslateCacheDatabaseHelper cache = new TranslateCacheDatabaseHelper(context);
				try {
					Pair<String, String> result = cache.getTranslateText(getMessageId(), target);
					if (result == null) {
						result = requestTranslation(text, target);
						cache.insertTranslateText(getMessageId(), target, result.first, result.second);
					}
					return result;
				} catch (Exception e) {
					Log.e(TAG, "translate " + getMessageId(), e);
					return null;
				} finally {
					cache.close();
				}
			}

			@Override
			protected void onPostExecute(Pair<String, String> result) {
				if (result != null) {
					translateText = result.first;
					translateSourceLanguage = result.second;
					translateFinished = true;
				}
				if (translateCallback != null) {
					translateCallback.onMessageTranslated(ChatMessage.this);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * POSTs q and target to the translation URL from setUserInfo; the answer is
	 * {"data":{"translations":[{"translatedText":..,"detectedSourceLanguage":..}]}}.
	 */
	private static Pair<String, String> requestTranslation(String text, String target) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(UnityChatPlugin.translateUrl).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(("q=" + URLEncoder.encode(text, "UTF-8") + "&target=" + URLEncoder.encode(target, "UTF-8")).getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			JSONObject translation = new JSONObject(body.toString("UTF-8")).getJSONObject("data")
					.getJSONArray("translations").getJSONObject(0);
			return new Pair<String, String>(translation.getString("translatedText"), translation.getString("detectedSourceLanguage"));
		} finally {
			connection.disconnect();
		}
	}
}
