package com.lorrotor.androidplugin;

import ChatMessage.nano.Chatmessage;

/**
 * A voice message: the file's URL and length from message.Voice, its text (the dictation) from
 * message.Text, and the playing state of the window.
 */
public class ChatMessageVoice extends ChatMessage {

	public interface VoiceMessageSendCallback {
		void onDictationFinish(ChatMessageVoice message);

		void onVoiceUploadFinish(ChatMessageVoice message);

		void onUploadProgress(ChatMessageVoice message, float progress);
	}

	private String amrWbFile;
	private boolean playing;
	private long playStartTime;
	private VoiceMessageSendCallback voiceSendCallback;

	public ChatMessageVoice(int channelType, int sessionId, Chatmessage.message_content content) {
		super(channelType, sessionId, content);
	}

	public String getVoiceUrl() {
		return message.Voice.Url;
	}

	/** Seconds. */
	public float getDurationTime() {
		return message.Voice.Duration;
	}

	/** The downloaded voice file, null until then. */
	public String getAmrWbFile() {
		return amrWbFile;
	}

	public void setAmrWbFile(String amrWbFile) {
		this.amrWbFile = amrWbFile;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public long getPlayStartTime() {
		return playStartTime;
	}

	public void setPlayStartTime(long playStartTime) {
		this.playStartTime = playStartTime;
	}

	/** The voice is recorded, uploaded and dictated by Unity: both are done with the server's copy. */
	public boolean isDictationed() {
		return isAsyncMessageProcessFinish();
	}

	public boolean isUploaded() {
		return isAsyncMessageProcessFinish();
	}

	public void setVoiceSendCallback(VoiceMessageSendCallback callback) {
		voiceSendCallback = callback;
	}

	@Override
	void onServerCopy(Chatmessage.message_content serverCopy) {
		super.onServerCopy(serverCopy);
		if (voiceSendCallback != null) {
			voiceSendCallback.onVoiceUploadFinish(this);
			voiceSendCallback.onDictationFinish(this);
		}
	}
}
