/*
 * Helpers for an end page that mail an image, download an image to a file, and trim text typed
 * into an EditText to a byte budget. Both mail launchers write the bitmap as a JPEG into one
 * shared temp file at the external-storage root. They register it with MediaStore and start a send
 * activity for the returned content URI. deleteTempBitmapFile removes that same file.
 * downloadAndSave chains downloadUrl, which buffers the whole HTTP body, into
 * saveInputStreamToFile. The two check methods drop typed characters that would push the text past
 * maxByte.
 */
package jp.quatenex.photoalbum.android.endpage2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.CommonUtils;
import jp.quatenex.photoalbum.android.network.api.client.RemoteImageDownloader;
import jp.quatenex.photoalbum.android.network.util.StringUtils;
import jp.quatenex.photoalbum.android.push.PushUtils;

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

public class EndPageHelper {

	private static final String TAG = EndPageHelper.class.getSimpleName();
	private static final String TEMP_FILE_NAME = "download.jpg";
	/**
	 * Number of createNewFile attempts made before the target is opened for writing.
	 */
	private static final int RETRY_CNT 			= 5;
	/**
	 * Connection and socket timeouts for downloadUrl, in milliseconds.
	 */
	private static final int TIMEOUT_CONNECTION 		= 5000;
	private static final int TIMEOUT_SOCKET 			= 30000;
		
	public interface OnLaunchCompleteListener {
		void onComplete(Bitmap bitmap);
	}
	
	public static ListView generatedListView(int eventType) {
		return null;
	}
	
	/**
	 * Asynchronous variant: the listener is called from the downloader's callback and gets the
	 * bitmap only when a mail activity was actually started.
	 */
	public static void launchSendEmailActivity(final OnLaunchCompleteListener listener, final Activity activity, final int requestCode, final String url) {
		final RemoteImageDownloader imageDownloader = RemoteImageDownloader.getInstance();
		imageDownloader.download(url, new RemoteImageDownloader.OnDownloadCompleteListener() {
			
			@Override
			public void onComplete(Bitmap bitmap) {
				// A failed download saves nothing: the listener alone hears of it (bitmap.compress below threw here).
				if (bitmap == null) {
					if (listener != null) {
						listener.onComplete(null);
					}
					return;
				}
				// The same TEMP_FILE_NAME is used by every call, so each call overwrites the
				// previous image.
				String root = Environment.getExternalStorageDirectory().toString();
				OutputStream out = null;
				boolean launched = false;
				File imageFile = new File(root, TEMP_FILE_NAME);
				
				try {
					out = new FileOutputStream(imageFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.flush();
					
					// insertImage copies the file into the media store and returns a content URI
					// string, or null when the insert fails; then no activity is launched.
					String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), imageFile.getAbsolutePath(), imageFile.getName(), imageFile.getName());
					if(uri != null && !"".equals(uri)) {
						launched = launchSendEmailActivity(activity, requestCode, uri);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							//ignore
						}
					}
				}
				
				// No mail account or mail app: the listener is given null, as for a failed download.
				if(listener != null) {
					listener.onComplete(launched ? bitmap : null);
				}
			}
		});
	}
	
	/**
	 * Synchronous variant of the method above for an already decoded bitmap; returns true only if
	 * a mail activity was started.
	 */
	public static boolean launchSendEmailActivity(FragmentActivity activity, int requestCode, final Bitmap bitmap) {
		boolean isSuccess = false;

		// bitmap must be non-null here: unlike the download path there is no null guard before
		// compress.
		Logger.d(TAG, "bitmap"+bitmap);
		
		String root = Environment.getExternalStorageDirectory().toString();
		OutputStream out = null;
		File imageFile = new File(root, TEMP_FILE_NAME);
		
		try {
			out = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			
			String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), imageFile.getAbsolutePath(), imageFile.getName(), imageFile.getName());
			if(uri != null && !"".equals(uri)) {
				isSuccess = launchSendEmailActivity(activity, requestCode, uri);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					//ignore
				}
			}
		}
		
		return isSuccess;
	}	
	
	/**
	 * Returns false, launching nothing, unless PushUtils.hasGoogleAccount is true and a matching
	 * mail activity is found.
	 */
	private static boolean launchSendEmailActivity(Activity activity, int requestCode, String newUri) {
		boolean isSuccess = false;
		// The single URI still goes in a list because ACTION_SEND_MULTIPLE reads EXTRA_STREAM as a
		// list of Uris.
		Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("text/plain");
		
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(Uri.parse(newUri));
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				
		if (PushUtils.hasGoogleAccount(activity)) {
			ResolveInfo bestmatches = getBestMatchesOfGmail(activity, emailIntent);
			if (bestmatches != null) {
				// Naming the component makes the intent explicit, so it goes straight to the
				// matched activity.
				emailIntent.setClassName(bestmatches.activityInfo.packageName, bestmatches.activityInfo.name);		
				// RESULT_OK is set on the calling activity before the mail activity starts.
				activity.setResult(Activity.RESULT_OK);
				activity.startActivityForResult(emailIntent, requestCode);
				isSuccess = true;
			}
		}
		
		return isSuccess;
	}	
	
		
	/**
	 * Picks, among activities that can handle the intent, one whose package ends in ".gm" or whose
	 * class name contains "gmail" in any case. When several match, the last one in the list wins;
	 * no match gives null.
	 */
	private static ResolveInfo getBestMatchesOfGmail(Context context, Intent emailIntent) {
		ResolveInfo bestmatches = null;
		List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(emailIntent, 0);
		for (ResolveInfo info : resolveInfos) {
			boolean endsWithGm = info.activityInfo.packageName.endsWith(".gm");
			boolean containsGmail = info.activityInfo.name.toLowerCase().contains("gmail");
			if(endsWithGm || containsGmail) {
				bestmatches = info;
			}
		}
		
		return bestmatches;
	}
	
	/**
	 * Names the file after the current time in milliseconds, so repeated calls get distinct files.
	 * The File is returned even if the download or save failed, in which case it may be missing or
	 * empty.
	 */
	public static File downloadAndSave(String endPageDir, String url) {
		InputStream is = null;
		File outputFile = null;
    	try{
    		outputFile = new File(endPageDir, "/"+System.currentTimeMillis()+"_endpage_download.jpg");
    		is = downloadUrl(url);
    		saveInputStreamToFile(is, outputFile);
    	}catch(FileNotFoundException e) {
    		e.printStackTrace();
    	}catch(IOException e) {
    		e.printStackTrace();
    	}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// saveInputStreamToFile does not close the stream, so it is closed here.
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}    	
    	
    	return outputFile;
	}
	
	/**
	 * Throws for any status other than 200 and when the entity gives no content. The caller owns
	 * and must close the returned stream.
	 */
	public static InputStream downloadUrl(String urlString) throws Exception {
		HttpGet get = new HttpGet(urlString);
		
		// set timeout
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
		HttpClient client = new DefaultHttpClient(httpParams);
		
		HttpResponse httpResponse = client.execute(get);
		int resCode    = httpResponse.getStatusLine().getStatusCode();  
		if(resCode != HttpStatus.SC_OK){
			String resReason    = httpResponse.getStatusLine().getReasonPhrase();
			Logger.d(TAG, String.format("download fail code(%d, %s), url(%s)", resCode, resReason, urlString));
			//download error : log the request
			CommonUtils.logHttpClient(TAG, get);
			client.getConnectionManager().shutdown();
			throw new Exception();
		}
	    
		//search content-length, but don't return null, because redirection page has not content-length
	    Header[] header = httpResponse.getHeaders("content-length");
	    if (header != null && header.length > 0) {
	    	Logger.d(TAG, String.format("Download File : %s, FileSize(%s,%s)", urlString, header[0].getName(), header[0].getValue()) );
	    }
	     
	    InputStream in = null;
        // BufferedHttpEntity reads the whole body into memory first, so the stream stays readable
        // after the connection manager is shut down on the next line.
        BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(httpResponse.getEntity());
        client.getConnectionManager().shutdown();
        in = bufHttpEntity.getContent();
    	if(in == null){
    		throw new Exception();
    	}
    	
		return in;
	}
	
	/**
	 * Returns the number of bytes copied, or 0 if anything throws, even when part of the data was
	 * already written.
	 */
	public static long saveInputStreamToFile(InputStream is, File target) {
		byte[] buffer = new byte[1024];
		
		OutputStream out = null;
		long total = 0;
		try {
			// Stops as soon as the file exists, so at most RETRY_CNT createNewFile calls are made.
			for (int i = 0; i < RETRY_CNT; i++) {
				if (target.exists()) {
					break;
				} else {
					target.createNewFile();
				}
			}

			// false truncates any previous content instead of appending.
			out = new FileOutputStream(target, false);
			int length = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = is.read(buffer)) >= 0) {
				total += length;
				out.write(buffer, 0, length);
			}

		} catch (Exception e) {
			e.printStackTrace();
			total = 0;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return total;
	}
	
	/**
	 * Arguments follow a text-change callback: count characters were just inserted at start in s,
	 * which must match the EditText's current text. Nothing happens unless the text is over
	 * maxByte and something was inserted.
	 */
	public static void commentByteCheck(Context context, EditText editText, CharSequence s, int start, int before, int count, int maxByte) {		
		if (!TextUtils.isEmpty(s)) {
			int byteLength = StringUtils.getByteSize(s.toString(), 0);
			if (byteLength > maxByte && count > 0) {
				// The inserted run is removed, then re-added one character at a time while it
				// still fits.
				String subSequence = (String) s.toString().subSequence(start, start + count);
				editText.getText().delete(start, start + count);
				int usedByteLength = StringUtils.getByteSize(editText.getText().toString(), 0);
				int cnt = subSequence.length();

				StringBuffer addWord = new StringBuffer();
				for (int i = 0; i < cnt; i++) {
					int len = 0;
					// Characters above 127 count as 2 bytes, the rest as 1.
					if (subSequence.charAt(i) > 127) {
						len += 2;
					} else {
						len++;
					}
					// The total grows even for dropped characters, so after the first one that
					// overflows, all later ones are dropped. Example: maxByte 10, 8 bytes left
					// after removal, inserted "aあb": 'a' makes 9 and is kept; 'あ' makes 11 and is
					// dropped; 'b' makes 12 and is dropped.
					usedByteLength += len;
					if (usedByteLength <= maxByte) {
						addWord.append(subSequence.charAt(i));
					}
				}

				if (addWord != null) {
					// Kept characters go back at start.
					editText.getText().insert(start, addWord);
				}
				
				// A budget of 500 selects the end-page comment message; any other budget shows the
				// status-message one.
				if(maxByte == 500) {
					Toast.makeText(context, context.getString(R.string.npa_end_page_max_comment), Toast.LENGTH_SHORT).show();
				}else{
					//npa.add_status_message.max.comment
					Toast.makeText(context, context.getString(R.string.npa_add_status_message_max_comment), Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	}
	
	/**
	 * Same trimming as commentByteCheck, but each character counts as one byte whatever its code,
	 * and no toast is shown.
	 */
	public static void messageProfileCheck(Context context, EditText editText, CharSequence s, int start, int before, int count, int maxByte) {		
		if (!TextUtils.isEmpty(s)) {
			int byteLength = StringUtils.getByteSize(s.toString(), 0);
			if (byteLength > maxByte && count > 0) {
				String subSequence = (String) s.toString().subSequence(start, start + count);
				editText.getText().delete(start, start + count);
				int usedByteLength = StringUtils.getByteSize(editText.getText().toString(), 0);
				int cnt = subSequence.length();

				StringBuffer addWord = new StringBuffer();
				for (int i = 0; i < cnt; i++) {
					int len = 0;
					if (subSequence.charAt(i) > 127) {
						len++;
					} else {
						len++;
					}
					usedByteLength += len;
					if (usedByteLength <= maxByte) {
						addWord.append(subSequence.charAt(i));
					}
				}

				if (addWord != null) {
					editText.getText().insert(start, addWord);
				}
				
			}
		}
	}
	
	/**
	 * Removes the temp JPEG written by the launchSendEmailActivity methods; nothing happens if it
	 * is absent.
	 */
	public static void deleteTempBitmapFile() {
		File file = new File(Environment.getExternalStorageDirectory().toString(), TEMP_FILE_NAME);
		file.delete();
	}
}
