package com.lorrotor.androidplugin;

import ChatMessage.nano.Chatmessage;

import com.lorrotor.androidplugin.network.HttpTask;

/**
 * A photo message. An own photo keeps its local file and is uploaded before it goes to Unity.
 */
public class ChatMessagePhoto extends ChatMessage implements HttpTask.UploadFileCallback {

	public interface PhotoMessageSendCallback {
		void onUploadProgress(ChatMessagePhoto message, float progress);

		void onPhotoUploadFinish(ChatMessagePhoto message);
	}

	private String photoFile;
	private PhotoMessageSendCallback uploadCallback;

	public ChatMessagePhoto(int channelType, int sessionId, Chatmessage.message_content content) {
		super(channelType, sessionId, content);
	}

	public ChatMessagePhoto(int channelType, int sessionId, Chatmessage.message_content content, String photoFile) {
		super(channelType, sessionId, content);
		this.photoFile = photoFile;
	}

	/** The local file of an own photo, else null. */
	public String getPhotoFile() {
		return photoFile;
	}

	public String getPhotoUrl() {
		return message.Photo.Url;
	}

	public int getWidth() {
		return message.Photo.Width;
	}

	public int getHeight() {
		return message.Photo.Height;
	}

	@Override
	public boolean isTranslateable() {
		return false;
	}

	public void setUploadCallback(PhotoMessageSendCallback callback) {
		uploadCallback = callback;
	}

	/**
	 * Uploads the photo first; only an uploaded photo gets its client id and goes to Unity.
	 */
	@Override
	protected void doSendMessage() {
		HttpTask.getInstance().uploadFile(UnityChatPlugin.uploadUrl, photoFile, this);
	}

	@Override
	public void onUploadProgress(String file, float progress) {
		if (uploadCallback != null) {
			uploadCallback.onUploadProgress(this, progress);
		}
	}

	@Override
	public void onFileUploaded(String file, String url) {
		if (url == null) {
			return;
		}
		message.Photo.Url = url;
		super.doSendMessage();
		UnityChatPlugin.sendPhotoChatMessage(channelType, sessionId, getClientId(), url, getWidth(), getHeight());
		if (uploadCallback != null) {
			uploadCallback.onPhotoUploadFinish(this);
		}
	}
}
