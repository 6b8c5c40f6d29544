/*
 * Downloads one image with an HTTP GET on an AsyncTask and hands the decoded Bitmap to a listener
 * on the main thread; the ImageView overload wraps that listener to swap a placeholder and a
 * progress bar. fetch builds a new DefaultHttpClient for every call, runs the request and shuts
 * that client down in finally, so downloads share no connection state. The singleton has no
 * fields, so getInstance only gives callers one shared access point.
 */
package jp.quatenex.photoalbum.android.network.api.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import jp.quatenex.photoalbum.android.common.log.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Fetches one image in the background and hands the bitmap over on the main thread. No cookies
 * are sent and nothing is cached.
 */
public class RemoteImageDownloader {
	private static final String TAG = RemoteImageDownloader.class.getSimpleName();
	/**
	 * 20 s to open the connection and 30 s of socket silence before a read fails; both are applied
	 * to each per-call client in fetch.
	 */
	private static final int TIMEOUT_CONNECTION = 20 * 1000;
	private static final int TIMEOUT_SOCKET = 30 * 1000;

	/**
	 * Created eagerly; it holds no state, so sharing it across threads needs no locking.
	 */
	private static final RemoteImageDownloader instance = new RemoteImageDownloader();

	/**
	 * Called on the main thread; bitmap is null when the download or the decoding failed.
	 */
	public interface OnDownloadCompleteListener {
		void onComplete(Bitmap bitmap);
	}

	private RemoteImageDownloader() {
	}

	public static RemoteImageDownloader getInstance() {
		return instance;
	}

	public void download(String url, final OnDownloadCompleteListener listener) {
		// Each call starts its own AsyncTask, and AsyncTask requires execute to be called from the
		// main thread.
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				return fetch(params[0]);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// onPostExecute runs on the main thread, so the listener may touch views directly.
				listener.onComplete(bitmap);
			}
		}.execute(url);
	}

	/**
	 * Shows placeholder and the progress bar while loading, then the image. On failure the
	 * placeholder stays.
	 */
	public void download(String url, final ImageView imageView, final ProgressBar progress, Drawable placeholder) {
		imageView.setImageDrawable(placeholder);
		progress.setVisibility(View.VISIBLE);
		download(url, new OnDownloadCompleteListener() {
			@Override
			public void onComplete(Bitmap bitmap) {
				// The progress bar is hidden on success and on failure alike.
				progress.setVisibility(View.GONE);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	private static Bitmap fetch(String url) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);
		DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			HttpEntity entity = response.getEntity();
			// A status other than 200 or a response without a body both count as failure; consume
			// drains whatever body there is before returning null.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
				Logger.w(TAG, "download failed : " + response.getStatusLine() + ", " + url);
				EntityUtils.consume(entity);
				return null;
			}
			byte[] data = EntityUtils.toByteArray(entity);
			// decodeByteArray gives null for bytes that are not a decodable image, which reaches
			// the listener as a failure.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			Logger.w(TAG, "download failed : " + e + ", " + url);
			return null;
		} finally {
			// Runs on every path, the early null return included, so each per-call client releases
			// its connections.
			client.getConnectionManager().shutdown();
		}
	}
}
