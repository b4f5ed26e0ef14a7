package com.lorrotor.androidplugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots beside a chat message while it is being sent or translated; one dot after the other
 * is lit.
 */
public class ChatMessage3PointProgress extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ChatMessage3PointProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth() / 6f, getHeight() / 2f);
		int lit = (int) (SystemClock.uptimeMillis() / 300 % 3);
		for (int i = 0; i < 3; i++) {
			paint.setColor(i == lit ? Color.DKGRAY : Color.LTGRAY);
			canvas.drawCircle(getWidth() * (2 * i + 1) / 6f, getHeight() / 2f, r * 0.7f, paint);
		}
		if (getVisibility() == VISIBLE) {
			postInvalidateDelayed(300);
		}
	}
}
