package com.lorrotor.androidplugin.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads of chat images and voice files, and the upload of chat photos. Work runs off the main
 * thread; every callback runs on the main thread. Downloads are kept in the cache dir, named by the
 * MD5 of their URL, so a second request for a URL reads the file.
 */
public class HttpTask {
	private static final String TAG = "HttpTask";
	private static HttpTask instance;

	public interface DownloadImageCallback {
		void onImageDownloaded(String url, Bitmap bitmap);

		void onImageDownloadProgress(String url, float progress);
	}

	public interface DownloadVoiceCallback {
		void onVoiceDownloaded(String fileUrl, String localFile);

		void onVoiceDownloadProgress(String fileUrl, float progress);
	}

	public interface UploadFileCallback {
		void onUploadProgress(String file, float progress);

		/** url is null when the upload failed. */
		void onFileUploaded(String file, String url);
	}

	private interface Progress {
		void publish(float progress);
	}

	public static HttpTask getInstance() {
		if (instance == null) {
			instance = new HttpTask();
		}
		return instance;
	}

	/**
	 * Loads a bitmap from a local file path, or else from the URL (downloaded once). Nothing is
	 * called back when it fails.
	 */
	public void downloadImage(final String url, final DownloadImageCallback callback) {
		new AsyncTask<Void, Float, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				File file = new File(url);
				if (!file.exists()) {
					file = download(url, new Progress() {
						public void publish(float progress) {
							publishProgress(progress);
						}
					});
				}
				return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
			}

			@Override
			protected void onProgressUpdate(Float... values) {
				callback.onImageDownloadProgress(url, values[0]);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					callback.onImageDownloaded(url, bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Downloads a voice file once and hands on its local path. Nothing is called back when it fails.
	 */
	public void downloadVoiceFile(final String url, final DownloadVoiceCallback callback) {
		new AsyncTask<Void, Float, File>() {
			@Override
			protected File doInBackground(Void... params) {
				return download(url, new Progress() {
					public void publish(float progress) {
						publishProgress(progress);
					}
				});
			}

			@Override
			protected void onProgressUpdate(Float... values) {
				callback.onVoiceDownloadProgress(url, values[0]);
			}

			@Override
			protected void onPostExecute(File file) {
				if (file != null) {
					callback.onVoiceDownloaded(url, file.getAbsolutePath());
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * POSTs the file's bytes to uploadUrl, which answers {"url": where the file can be downloaded}.
	 */
	public void uploadFile(final String uploadUrl, final String file, final UploadFileCallback callback) {
		new AsyncTask<Void, Float, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HttpURLConnection connection = null;
				try {
					File source = new File(file);
					long total = source.length();
					connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/octet-stream");
					connection.setFixedLengthStreamingMode(total);
					InputStream in = new FileInputStream(source);
					OutputStream out = connection.getOutputStream();
					byte[] buffer = new byte[8192];
					long sent = 0;
					for (int n; (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
						sent += n;
						publishProgress((float) sent / total);
					}
					in.close();
					out.close();
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return null;
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(connection.getInputStream(), body, -1, null);
					return new JSONObject(body.toString("UTF-8")).getString("url");
				} catch (Exception e) {
					Log.e(TAG, "upload " + file, e);
					return null;
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}

			@Override
			protected void onProgressUpdate(Float... values) {
				callback.onUploadProgress(file, values[0]);
			}

			@Override
			protected void onPostExecute(String url) {
				callback.onFileUploaded(file, url);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** The cached file of the URL, downloaded first when missing; null when that fails. */
	private static File download(String url, Progress progress) {
		File dir = new File(UnityPlayer.currentActivity.getCacheDir(), "chat_files");
		dir.mkdirs();
		File file = new File(dir, MD5.compute(url));
		if (file.length() > 0) {
			return file;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			OutputStream out = new FileOutputStream(file);
			copy(connection.getInputStream(), out, connection.getContentLength(), progress);
			out.close();
			return file;
		} catch (Exception e) {
			Log.e(TAG, "download " + url, e);
			file.delete();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out, int total, Progress progress) throws java.io.IOException {
		byte[] buffer = new byte[8192];
		int done = 0;
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
			done += n;
			if (progress != null && total > 0) {
				progress.publish((float) done / total);
			}
		}
		in.close();
	}
}
