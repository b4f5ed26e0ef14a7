/*
 * Shows a full-screen grid of the device's JPEG and PNG images, newest first. When the user
 * confirms one in a ViewPhotoDialog, the image is shrunk to a cached JPEG and its path and size go
 * to ChatMessageManager for the channel and session given at construction. Grid thumbnails load
 * through downloadImage, which merges concurrent requests for the same path into one AsyncTask and
 * keeps finished bitmaps behind weak references. Both maps used there are touched only from
 * getView's setData and from AsyncTask callbacks on the main thread.
 */
package com.lorrotor.androidplugin;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorrotor.androidplugin.network.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class PickImageDialog extends Dialog implements AdapterView.OnItemClickListener, ViewPhotoDialog.ComfirmImageListener {
	protected static final String LOGTAG = "PickImageDialog";
	private ArrayList<String> photoList = new ArrayList<String>();
	/**
	 * The constructor overwrites these with one third of the screen width, so a 1080-pixel-wide
	 * screen gives 360 by 360 thumbnail limits.
	 */
	private int maxWidth = 1000;
	private int maxHeight = 1000;
	/**
	 * Maps each path whose thumbnail decode is in flight to the callbacks waiting on it. An entry
	 * exists from the start of a load until that load's onPostExecute removes it.
	 */
	private HashMap<String, ArrayList<LoadImageCallback>> loadingImageFile = new HashMap<String, ArrayList<LoadImageCallback>>();
	/**
	 * Weak references let decoded thumbnails be reclaimed under memory pressure. A cleared entry
	 * is removed and the image is loaded again on the next request.
	 */
	private HashMap<String, WeakReference<Bitmap>> imageCache = new HashMap<String, WeakReference<Bitmap>>();
	private ImageAdapter adapter;
	private int channelType;
	private int sessionId;
	public PickImageDialog(final Context context, int channelType, int sessionId) {
		super(context);
		this.channelType = channelType;
		this.sessionId = sessionId;
		
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		maxWidth = (int) (displayMetrics.widthPixels / 3f);
		maxHeight = maxWidth;
		Window window = getWindow();
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestFeature has to be called before setContentView, which is why it comes ahead of
		// the layout inflation below.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		
		View fragment = Utility.inflateView(context, "gallery_album_layout");
		setContentView(fragment);
		
		View ivBack = Utility.getViewByName(fragment, "iv_action_back");
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		GridView gv = (GridView) Utility.getViewByName(fragment, "gv_gallery_album");
		adapter = new ImageAdapter();
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setWindowAnimations(0);
		
		// Queries MediaStore off the main thread. The list and the adapter change only in
		// onPostExecute, on the main thread.
		new AsyncTask<Void, Void, ArrayList<String>>(){

			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				ArrayList<String> result = new ArrayList<String>();
				ContentResolver contentResolver = context.getContentResolver();
				// The selection accepts either MIME type, and the DATE_MODIFIED descending order
				// puts the newest image first in the grid.
				Cursor cursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI,
						new String[] { ImageColumns._ID, ImageColumns.DATA },
						"(" + ImageColumns.MIME_TYPE + "=? or " + ImageColumns.MIME_TYPE + "=?)",
						new String[] { "image/jpeg", "image/png" }, ImageColumns.DATE_MODIFIED + " desc");
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							// The DATA column holds a file path, which later steps open directly
							// with File and FileInputStream.
							String path = cursor.getString(cursor.getColumnIndex(ImageColumns.DATA));
							result.add(path);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
				return result;
			}

			protected void onPostExecute(ArrayList<String> result) {
				photoList.clear();
				photoList.addAll(result);
				adapter.notifyDataSetChanged();
			};
		}.execute();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes photoList directly because the adapter's count is photoList's size.
		final String photo = photoList.get(position);
		final ViewPhotoDialog dialog = new ViewPhotoDialog(getContext(), photo);
		dialog.showComfirmButton(this);
		dialog.show();
		
	}
	@Override
	public void onComfirmImage(final String photoFile) {
		dismiss();
	    new AsyncTask<Void, Void, String>(){
	    	// These are set in doInBackground and read in onPostExecute, and AsyncTask runs the
	    	// two in that order.
	    	int dstWidth;
	    	int dstHeight;
			@Override
			protected String doInBackground(Void... params) {
				// The cache file is named by the MD5 of the source path, so confirming the same
				// photo again reuses the stored JPEG and only reads its bounds.
				String fileName = MD5.compute(photoFile);
				String chatImageCachePath = UnityApplication.getImageCachePath();
				File outFile = new File(chatImageCachePath, fileName);
				if (outFile.exists() && outFile.length() > 0) {
					Options stored = new Options();
					stored.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(outFile.getAbsolutePath(), stored);
					dstWidth = stored.outWidth;
					dstHeight = stored.outHeight;
					return outFile.getAbsolutePath();
				}
				InputStream inputStream = null, sampledStream = null;
				try {
					inputStream = new FileInputStream(photoFile);
					Options options = new Options();
					options.inJustDecodeBounds = true;
					Bitmap bitmap = null;
					// This bounds-only decode fills outWidth and outHeight without allocating
					// pixels. A second stream is opened below for the real decode.
					BitmapFactory.decodeStream(inputStream, null, options);
					// 判断图像原始大小,
					// 如果小于原始不压缩
					int origShortSide = options.outWidth < options.outHeight ? options.outWidth : options.outHeight;
					int origLongSide = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
					int bigN = 1;

					// Doubles bigN while both half-sides divided by it stay above 960 and 640. A
					// 4000x3000 photo gives gapy 2000 and gapx 1500. Values 1 and 2 pass (1000 >
					// 960 and 750 > 640), and 4 fails, so the image decodes at sample size 4,
					// about 1000x750.
					if (origLongSide > 960 || origShortSide > 640) {
						int gapy = origLongSide / 2;
						int gapx = origShortSide / 2;
						while (true) {
							if ((gapy / bigN) > 960 && (gapx / bigN) > 640) {
								bigN *= 2; // 那么就继续扩大
							} else {
								break;
							}
						}
					}
					sampledStream = new FileInputStream(photoFile);
					options.inSampleSize = bigN;
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeStream(sampledStream, null, options);
					// The sampled bitmap is rescaled to exactly these dimensions, and the same
					// numbers go out with the chat message.
					int[] dms = Utility.scaleWidthAndHeight(options.outWidth, options.outHeight, 640, 960);
					dstWidth = dms[0];
					dstHeight = dms[1];
					bitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
					// An existing zero-length file left by an earlier attempt is overwritten,
					// because FileOutputStream truncates it.
					outFile.createNewFile();
					OutputStream out = new FileOutputStream(outFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
					out.close();
					return outFile.getAbsolutePath();
				} catch (Throwable e) {
					Log.e("tttt", "", e);
					// Deleting the partial output keeps the length check above from treating it as
					// a finished image later. Returning null means no message is sent.
					outFile.delete();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e1) {
						}
					}
					if (sampledStream != null) {
						try {
							sampledStream.close();
						} catch (IOException e1) {
						}
					}
				}
				return null;
			}
			protected void onPostExecute(String result) {
				if (result != null) {
					ChatMessageManager.getInstance().sendPhotoChatMessage(channelType, sessionId, result, dstWidth, dstHeight);
				}
			};
		}.execute();

		
	}
	/**
	 * Only getCount and getView carry data. The click handler reads photoList by position rather
	 * than calling getItem.
	 */
	private class ImageAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder h = null;
			// Recycled cells keep their Holder in the view tag, so setData can compare against the
			// photo the cell last showed.
			if (convertView == null) {
				convertView = Utility.inflateView(parent.getContext(), "gallery_album_item");
				h = new Holder();
				h.iv = (ImageView) Utility.getViewByName(convertView, "iv_image_item");
				convertView.setTag(h);
			} else {
				h = (Holder) convertView.getTag();
			}
			h.setData(photoList.get(position));
			return convertView;
		}
	}
	private class Holder{
		private String currentPhoto;
		public ImageView iv;
		
		public void setData(String photoFile){

			// Skipping an unchanged path avoids blanking the image and restarting a load when the
			// grid rebinds the same cell.
			if(photoFile.equals(currentPhoto)){
				return;
			}
			// Clearing the image first keeps a recycled cell from showing the previous photo while
			// the new one loads.
			iv.setImageBitmap(null);
			currentPhoto = photoFile;
			downloadImage(photoFile, new LoadImageCallback() {
				
				@Override
				public void onImageDownloadProgress(String fileName, float progress) {
				}
				
				@Override
				public void onImageDownloaded(String fileName, Bitmap bitmap) {
					// A recycled cell may have moved on to another photo before this load
					// finished. The check stops a late result from landing in the wrong cell.
					if (fileName.equals(currentPhoto)) {
						iv.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
	public static interface LoadImageCallback {
		public void onImageDownloadProgress(String fileName, float progress);

		public void onImageDownloaded(String fileName, Bitmap bitmap);
	}
	/**
	 * If a load for the path is already running, this callback is added to its waiting list unless
	 * that same callback is already there. If a live cached bitmap exists, the callback receives
	 * it synchronously. Otherwise a new task starts with this callback as its only waiter.
	 */
	public void downloadImage(final String url,
			LoadImageCallback loadImageCallback) {
		if (loadingImageFile.containsKey(url)) {
			ArrayList<LoadImageCallback> list = loadingImageFile.get(url);
			if (!list.contains(loadImageCallback)) {
				list.add(loadImageCallback);
			}
			return;
		} else if (imageCache.containsKey(url)) {
			WeakReference<Bitmap> reference = imageCache.get(url);
			if (reference != null) {
				Bitmap b = reference.get();
				if (b != null) {
					loadImageCallback.onImageDownloaded(url, b);
					return;
				} else {
					imageCache.remove(url);
				}
			}
		}
		ArrayList<LoadImageCallback> list = new ArrayList<LoadImageCallback>();
		list.add(loadImageCallback);
		loadingImageFile.put(url, list);
		AsyncTask<Void, Float, Bitmap> task = new AsyncTask<Void, Float, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				File p = new File(url);
				if (p.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					options.inDensity = DisplayMetrics.DENSITY_DEFAULT * 2;
					options.inScreenDensity = DisplayMetrics.DENSITY_DEFAULT;
					Bitmap image = BitmapFactory.decodeFile(p.getAbsolutePath(),
							options);
					int originalHeight = options.outHeight;
					int originalWidth = options.outWidth;
					// if over the limit
					int inSampleSize = 1;
					// Uses the same doubling rule as photo compression, but against maxWidth and
					// maxHeight. With 360 limits, a 3000x2000 image gives halves of 1500 and 1000.
					// Sample sizes 1 and 2 pass, 4 fails since 250 is not above 360, so it decodes
					// at 750x500.
					if (originalHeight > maxHeight
							|| originalWidth > maxWidth) {

						int halfHeight = originalHeight / 2;
						int halfWidth = originalWidth / 2;
						while ((halfHeight / inSampleSize) > maxHeight
								&& (halfWidth / inSampleSize) > maxWidth) {
							inSampleSize *= 2;
						}
					}
					options.inJustDecodeBounds = false;
					options.inSampleSize = inSampleSize;
					image = BitmapFactory.decodeFile(p.getAbsolutePath(),
							options);

					if (image != null) {
						return image;
					}
				}
				// Null means the file is missing or could not be decoded.
				return null;
			}

			protected void onProgressUpdate(Float... values) {
				float progress = values[0];
				ArrayList<LoadImageCallback> callbacks = loadingImageFile
						.get(url);
				for (LoadImageCallback callback : callbacks) {
					if (callback != null) {
						callback.onImageDownloadProgress(url, progress);
					}
				}
			};

			@Override
			protected void onPostExecute(Bitmap result) {
				// Removing the entry before delivery lets a callback that asks for the same path
				// again start fresh or hit the cache. When the result is null, the waiting
				// callbacks are dropped without being called, and the next request starts a new
				// load.
				ArrayList<LoadImageCallback> callbacks = loadingImageFile
						.remove(url);
				if (result != null) {
					WeakReference<Bitmap> reference = new WeakReference<Bitmap>(
							result);
					imageCache.put(url, reference);
					for (LoadImageCallback callback : callbacks) {
						if (callback != null) {
							callback.onImageDownloaded(url, result);
						}
					}
				}
			};
		};
		task.execute();
	}

}
