/*
 * Shows one photo full screen on a black background. The constructor builds the window, hides the
 * confirm button and starts loading the photo through HttpTask. HttpTask's onImageDownloaded later
 * puts the bitmap into the view on the main thread. showComfirmButton can be called any time after
 * construction to reveal the button.
 */
package com.lorrotor.androidplugin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.lorrotor.androidplugin.network.HttpTask;

/**
 * Full-screen view of one photo, a URL or a local file. With showComfirmButton it also offers a
 * confirm button that hands the photo to the listener and closes.
 */
public class ViewPhotoDialog extends Dialog implements HttpTask.DownloadImageCallback {
	private String photo;
	private ImageView image;
	private Button confirm;

	public interface ComfirmImageListener {
		void onComfirmImage(String photoFile);
	}

	public ViewPhotoDialog(Context context, String photo) {
		super(context);
		this.photo = photo;
		Window window = getWindow();
		// Feature requests must come before setContentView below; Android throws if they come
		// after.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

		View root = Utility.inflateView(context, "view_image");
		setContentView(root);
		// Set after setContentView so the dialog fills the screen instead of wrapping its content.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		image = (ImageView) Utility.getViewByName(root, "cv_imageview");
		confirm = (Button) Utility.getViewByName(root, "bt_confirm");
		confirm.setText(UnityChatPlugin.getLanguage("confirm"));
		confirm.setVisibility(View.GONE);
		// Loading starts at once, even before show(); if it fails, nothing is called back and the
		// image stays empty.
		HttpTask.getInstance().downloadImage(photo, this);
	}

	public void showComfirmButton(final ComfirmImageListener listener) {
		confirm.setVisibility(View.VISIBLE);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes first, then the listener gets the same photo string the dialog
				// was built with, whether a path or a URL.
				dismiss();
				listener.onComfirmImage(photo);
			}
		});
	}

	@Override
	public void onImageDownloaded(String url, Bitmap bitmap) {
		image.setImageBitmap(bitmap);
	}

	/**
	 * Progress is ignored; the view shows nothing until the whole bitmap arrives.
	 */
	@Override
	public void onImageDownloadProgress(String url, float progress) {
	}
}
