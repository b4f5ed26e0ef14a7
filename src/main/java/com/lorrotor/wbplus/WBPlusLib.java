package com.lorrotor.wbplus;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

/**
 * Plays a voice message file. When playback ends by itself (or fails), the state handler gets a
 * message with what = 1; stopPlay() sends nothing.
 */
public class WBPlusLib {
	private static final String TAG = "WBPlusLib";
	public static final int STATE_PLAY_END = 1;
	private Handler stateHandler;
	private MediaPlayer player;

	public void setStateHandler(Handler handler) {
		stateHandler = handler;
	}

	/** Stops what plays and plays file on the audio stream given (3 = AudioManager.STREAM_MUSIC). */
	@SuppressWarnings("deprecation")
	public void play(String file, int stream) {
		stopPlay();
		player = new MediaPlayer();
		MediaPlayer.OnCompletionListener end = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp == player) {
					stopPlay();
					if (stateHandler != null) {
						stateHandler.sendEmptyMessage(STATE_PLAY_END);
					}
				}
			}
		};
		player.setOnCompletionListener(end);
		try {
			player.setAudioStreamType(stream);
			player.setDataSource(file);
			player.prepare();
			player.start();
		} catch (Exception e) {
			Log.e(TAG, "play " + file, e);
			end.onCompletion(player);
		}
	}

	public void stopPlay() {
		if (player != null) {
			MediaPlayer p = player;
			player = null;
			try {
				p.stop();
			} catch (IllegalStateException e) {
			}
			p.release();
		}
	}
}
