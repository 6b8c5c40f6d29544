/*
 * Downloads one URL into a file cacher for the background downloader. The request follows 301 and
 * 302 Location headers by recursion and streams the body through CancelableFlushedInputStream into
 * a randomly named temporary file in the cacher's directory. That file is renamed to the cacher's
 * path for the key URL only if the owner was not cancelled, and its size is then recorded. The key
 * comes from getKeyUrlFromUrl applied to the first URL, so every redirect in a chain shares one
 * cache entry.
 */
package jp.quatenex.android.common.image;

import android.net.http.AndroidHttpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Random;

import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.android.commons.lang.LogObject;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public abstract class ImageDownloaderHelper 
{
    private static final String LOG_TAG = "ImageDownloader";
    
    static final LogObject LOG = new LogObject(LOG_TAG);
    
    /** Redirects followed for one download at most, so a chain that loops back fails. */
    static final int MAX_REDIRECTS = 20;
    
    
    
    /**
     * Rewrites only the first match of the pattern, so hosts that differ only by the single digit
     * matched by \d map to one key; other URLs are returned unchanged.
     */
    public static String getKeyUrlFromUrl(String url)
    {
        return url.replaceFirst("http://tc\\d.search.quatenex.jp", "http://tc.search.quatenex.jp");
    }
    
	/**
	 * Starts a chain with no redirects followed yet, so both URL arguments are the same.
	 */
	public static boolean download(String url, 
			DirectDownloadSupportFileCacher fileCacher, CancelableTask owner)
			throws FileNotFoundException 
	{
		return redirectDownload(url, url, fileCacher, owner, 0);
	}
	
	/**
	 * Redirects recurse with the same originalUrl, so the file is always cached under the first
	 * URL's key. redirectCount is the number of redirects that led to realOrRedirectUrl. Returns
	 * true only when a new file was committed. It returns false when the file is already cached,
	 * on an error, on cancellation, or after MAX_REDIRECTS redirects.
	 */
	public static boolean redirectDownload(String originalUrl, String realOrRedirectUrl, 
			DirectDownloadSupportFileCacher fileCacher, CancelableTask owner, int redirectCount) throws FileNotFoundException 
	{
		// Without a cacher there is nowhere to store the file, so nothing is fetched.
		if (fileCacher == null) {
			return false;
		}
		
		AssertException.assertNotNull(owner);

		final String keyUrl = getKeyUrlFromUrl(originalUrl);
		
		// 이미 다운로드 받은 이미지가 있으면 skip
		if (fileCacher.existsAsFile(keyUrl)) {
			return false;
		}

		ImageLogger.debug(String.format("ImageDownloaderHelper.download(%s, %s, %s, %s) BEGIN", 
				owner.toString(), fileCacher.toString(), originalUrl, realOrRedirectUrl));

		HttpGet getRequest = null;
		try {
			// HttpGet rejects a malformed URL, such as one taken from a Location header, with
			// IllegalArgumentException; that is logged and treated as a failure.
			getRequest = new HttpGet(realOrRedirectUrl);
		} 
		catch (IllegalArgumentException e) {
			ImageLogger.warn("IllegalArgumentException from " + realOrRedirectUrl, e);
			return false;
		}

		BufferedInputStream in = null;
		InputStream inputStream = null;
		File file = null;

		File dir = new File(fileCacher.getCacheDir());

		// Random long names keep apart the temporary files of concurrent workers that share one
		// cache directory.
		Random random = new SecureRandom();
		
		// A new client is created per call and closed in the finally below; a redirect's recursive
		// call runs inside this try, so this client stays open until the nested download returns.
		HttpClient httpClient = AndroidHttpClient.newInstance("Android");
		try {
			HttpResponse response = httpClient.execute(getRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			switch (statusCode) {
			case HttpStatus.SC_OK:
				break;
			
			case HttpStatus.SC_MOVED_PERMANENTLY:
			case HttpStatus.SC_MOVED_TEMPORARILY:
				Header[] locationHeaderList = response.getHeaders("Location");
				// Only the first Location header is used. With redirectCount 19, one more redirect
				// is followed as 20, and a redirect reached at 20 is reported as an error.
				if(locationHeaderList.length > 0 && redirectCount < MAX_REDIRECTS) {
					ImageLogger.debug("status SC_MOVED_PERMANENTLY. retry download:" + locationHeaderList[0].getValue());
					// Location 으로 다시 시도한다.
					return redirectDownload(originalUrl, locationHeaderList[0].getValue(), fileCacher, owner, redirectCount + 1);
				}
			// A redirect with no Location header, or one past MAX_REDIRECTS, falls through to this
			// error path.
			default:
				ImageLogger.warn("Error " + statusCode + " while retrieving bitmap from " + realOrRedirectUrl);
				return false;
			}

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				try {
					inputStream = entity.getContent();
					in = new BufferedInputStream(new CancelableFlushedInputStream(inputStream, owner));

					FileOutputStream fos = null;
					try {
						// Gets a file handler to the buffer file.
						file = new File(dir, String.format("reserved_%d.tmp", Math.abs(random.nextLong())));
						file.deleteOnExit();

						// The body goes to this temporary file, not to the cacher's path, so a
						// download that is cut short or fails never appears under the key's path.
						fos = new FileOutputStream(file);

						byte[] buf = new byte[8192];
						int nbytesRead;
						// Stops at the real end of the stream, and also when the owner is
						// cancelled, because the wrapper then returns -1 too.
						while ((nbytesRead = in.read(buf, 0, buf.length)) != -1) {
							fos.write(buf, 0, nbytesRead);
						}

					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								LOG.warn(e);
							}
						}
					}

				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							LOG.warn(e);
						}
					}
					if (inputStream != null) {
						// An IOException from this close or from consumeContent reaches the
						// general catch below, which deletes the temporary file and returns false.
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} 
		catch (FileNotFoundException e) {
			// A FileNotFoundException, such as one raised when the temporary file cannot be
			// created in the cache directory, is rethrown to the caller after the request is
			// aborted, rather than turned into false.
			getRequest.abort();
			ImageLogger.warn("file not found exception " + realOrRedirectUrl, e);
			throw e;
		}
		catch (Exception e) {
			getRequest.abort();
			ImageLogger.warn("Error while retrieving bitmap from " + realOrRedirectUrl, e);
			if (file != null) {
				file.delete();
			}
			return false;
		} 
		finally {
			if (httpClient instanceof AndroidHttpClient) {
				((AndroidHttpClient) httpClient).close();
			}
		}

		AssertException.assertNotNull(file);

		// Cancellation ends the copy like a normal end of stream, so the partial file must be
		// discarded here; a held background worker then queues the URL again.
		if (owner.cancelled()) {
			ImageLogger.debug(String.format("ImageDownloaderHelper.download(%s, %s, %s, %s) cancelled", 
					owner.toString(), fileCacher.toString(), originalUrl, realOrRedirectUrl));
			file.delete();
			return false;
		}

		File commitFile = new File(fileCacher.getFilePathFromUrl(keyUrl));
		// If the finished file cannot be moved into place, the temporary file is removed and
		// nothing is recorded.
		if (!file.renameTo(commitFile)) {
			ImageLogger.warn("Error while committing cache file for " + realOrRedirectUrl);
			file.delete();
			return false;
		}
		// Records the committed file's size under the key URL, not under the redirect target.
		fileCacher.addCachedFileMap(keyUrl, commitFile.length());

		ImageLogger.debug(String.format("ImageDownloaderHelper.download(%s, %s, %s, %s) END", 
				owner.toString(), fileCacher.toString(), originalUrl, realOrRedirectUrl));
		return true;
	}

}
