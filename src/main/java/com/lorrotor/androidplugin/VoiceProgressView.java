package com.lorrotor.androidplugin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The progress bar of a voice message while it plays (max and progress in milliseconds).
 */
public class VoiceProgressView extends SeekBar {

	public VoiceProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
