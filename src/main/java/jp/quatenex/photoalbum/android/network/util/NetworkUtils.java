/*
 * Network I/O helpers: checks whether an API client task is running, downloads a URL into a fully
 * buffered input stream, and writes a stream to a file path. A typical flow is
 * getInputStreamFromUrl followed by saveInputStreamToPath. The download throws on any failure,
 * while the save step reports failure as false instead of throwing.
 */
package jp.quatenex.photoalbum.android.network.util;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.CommonUtils;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkUtils{
	private static final int TIMEOUT_CONNECTION = 5000;
	private static final int TIMEOUT_SOCKET = 30000;

	private static final int RETRY_CNT = 5;


	/**
	 * True only while the AsyncTask is RUNNING and not cancelled; PENDING, FINISHED, cancelled or
	 * null all give false.
	 */
	public static boolean isRunningApiClient(PhotoAlbumApiClient apiClient) {
		if (apiClient != null && apiClient.getStatus() == AsyncTask.Status.RUNNING && !apiClient.isCancelled()) {
			return true;
		}
		return false;
	}

	public static InputStream getInputStreamFromUrl(final String url) throws Exception {
		final HttpGet methodGet = new HttpGet(url);
		final HttpParams httpParams = new BasicHttpParams();
		// The connection must open within 5 s, and each socket read may wait up to 30 s.
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
		final HttpClient httpClient = new DefaultHttpClient(httpParams);
		try {
			final HttpResponse response = httpClient.execute(methodGet);

			final int responseCode = response.getStatusLine().getStatusCode();
			// Any status other than 200, redirects included, is logged and thrown as a plain
			// Exception.
			if (responseCode != HttpStatus.SC_OK) {
				final String responsePhrase = response.getStatusLine().getReasonPhrase();
				Logger.d("NetworkUtils", String.format("download fail code(%d, %s), url(%s)", responseCode, responsePhrase, url));
				CommonUtils.logHttpClient("NetworkUtils", methodGet);
				throw new Exception();
			}

			Header[] header = response.getHeaders("content-length");
			if (header.length > 0) {
				Logger.d("NetworkUtils", String.format("Download File : %s, FileSize(%s,%s)", url, header[0].getName(), header[0].getValue()));
			}

			// download
			final BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(response.getEntity());

			final InputStream in = bufHttpEntity.getContent();
			if (in == null) {
				throw new Exception();
			}
			return in;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public static boolean saveInputStreamToPath(final InputStream inputStream, final String destPath, boolean force) {
		if (inputStream != null) {
			File destFile = new File(destPath);
			// An existing file is kept unless force is set; only a copy of more than zero bytes
			// counts as success, so an empty stream returns false.
			if (force || !destFile.exists()) {
				return saveInputStreamToFile(inputStream, destFile) > 0;
			}
		}
		return false;
	}

	private static long saveInputStreamToFile(final InputStream inputStream, final File file) {
		OutputStream fos = null;
		long totalSize = 0;

		try {
			// retry creating the file
			int duration = 0;
			// createNewFile is tried up to 5 times until the file exists; if it still does not,
			// the FileOutputStream below may create it or throw.
			while (duration < RETRY_CNT && !file.exists()) {
				file.createNewFile();
				duration++;
			}
			// Append is false, so an existing file is truncated before writing.
			fos = new FileOutputStream(file, false);

			byte buffer[] = new byte[1024];
			int size;
			// Copies in 1024-byte chunks until read returns -1. The input stream is left open
			// here; closing it is up to the caller.
			while ((size = inputStream.read(buffer)) >= 0) {
				totalSize += size;
				fos.write(buffer, 0, size);
			}
			return totalSize;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
