/*
 * Static helpers for the album screens. They cancel and check AsyncTask and API client state,
 * convert between album, photo and user models, and find albums in lists. Others pick the latest
 * update time, compose delete alerts and mail intents, and read upload and local-copy state from
 * their singletons. The rest strip emoji-range characters from an EditText, pack visitor info into
 * a JSON string and back, and serialize photo lists to files. The only state is a per-thread date
 * formatter shared by parseDttm and both getLatestDttm methods.
 */
package jp.quatenex.photoalbum.android.myalbum.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.myalbum.controller.LocalCopyStateKeeper;
import jp.quatenex.photoalbum.android.myalbum.draganddrop.OrderingPhoto;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.network.model.AlbumDetail;
import jp.quatenex.photoalbum.android.network.model.AlbumShareuserList;
import jp.quatenex.photoalbum.android.network.model.Friend;
import jp.quatenex.photoalbum.android.network.upload.FileUploader;
import jp.quatenex.photoalbum.android.network.upload.UploadInfo;

import org.json.JSONArray;

public final class MyAlbumUtils {
	/**
	 * The trailing Z parses a numeric zone offset such as +0900.
	 */
	private static final String FORMAT_DTTM = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * SimpleDateFormat is not thread-safe, so each thread lazily gets its own instance through
     * initialValue instead of sharing one.
     */
    private static ThreadLocal<SimpleDateFormat> threadLocalSimpleDateFormat 
    	= new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(FORMAT_DTTM);
        }
    };	
	
	/**
	 * Private, so the utility class cannot be instantiated.
	 */
	private MyAlbumUtils() {
		; // Do nothing
	}
	
	/**
	 * Cancels any non-null task with interruption, whatever its status. A null task is ignored, so
	 * callers can pass fields that were never assigned.
	 */
	public static void cancelAsyncTaskIfRunning(AsyncTask<?, ?, ?> task) {
		if(task != null) {
			task.cancel(true);
		}
	}

	public static void cancelAsyncTasksIfRunning(AsyncTask<?, ?, ?>... tasks) {
		for(AsyncTask<?, ?, ?> task : tasks) {
			cancelAsyncTaskIfRunning(task);
		}
	}

	/**
	 * True only in RUNNING, so a PENDING task that has not started counts as not running.
	 */
	public static boolean isAsyncTaskRunning(AsyncTask<?, ?, ?> task) {
		return (task != null && task.getStatus() == AsyncTask.Status.RUNNING);
	}
	
	/**
	 * Unlike isAsyncTaskRunning, a PENDING client also counts as running, so
	 * cancelApiClientIfRunning cancels clients that have not begun yet. A null or FINISHED client
	 * gives false.
	 */
	public static boolean isApiClientRunning(PhotoAlbumApiClient client) {
		return (client != null && client.getStatus() != AsyncTask.Status.FINISHED);
	}
	
	public static void cancelApiClientIfRunning(PhotoAlbumApiClient client) {
		if(isApiClientRunning(client)) {
			client.cancel(true);
		}
	}
	
	/**
	 * Picks the text from photo count and open type. Zero photos or an unknown type use the
	 * no-image text, and type 3 fills the private text with the photo count. Types 1 and 2 fill
	 * the sharing text with a sharer count, then the photo count. Type 1 takes that count from
	 * openFriendsCount and type 2 from the album's share count. For example, type 2 with 4 shares
	 * and 10 photos formats the sharing text with 4 and 10.
	 */
	public static String createDeleteAlertMessage(Context context, Album album, int openFriendsCount) {
		String message = "";
		int openType = album.getOpenType();
		int photoCount = album.getPhotoCount();
		if(photoCount == 0) {
			message = context.getText(R.string.npa_myalbum_edit_delete_alert_noimage).toString();
		} else {
			String formatString;
			int openCount;
			switch(openType) {
			case 3:
				formatString = context.getText(R.string.npa_myalbum_edit_delete_alert_private).toString();
				message = String.format(formatString, photoCount);
				break;
			case 1:
				openCount = openFriendsCount;
				formatString = context.getText(R.string.npa_myalbum_edit_delete_alert_sharing).toString();
				message = String.format(formatString, openCount, photoCount);
				break;
			case 2:
				openCount = album.getShareCount();
				formatString = context.getText(R.string.npa_myalbum_edit_delete_alert_sharing).toString();
				message = String.format(formatString, openCount, photoCount);
				break;
			default:
				message = context.getText(R.string.npa_myalbum_edit_delete_alert_noimage).toString();
				break;
			}
		}
		return message;
	}

	public static Friend convertUser2Friend(AlbumShareuserList.User user) {
		Friend friend = new Friend();
		friend.setUserHash(user.getUserHash());
		friend.setUserNick(user.getUserNick());
		friend.setImagePath(user.getImagePath());
		return friend;
	}

	/**
	 * Builds a new Album with the listed fields of the given one. Fields not set here, such as
	 * localId, keep the values a new Album starts with.
	 */
	public static Album convertAlbumDetail2AlbumListAlbum(Album albumDetail) {
		Album album = new Album();
		album.setAlbumId(albumDetail.getAlbumId());
		album.setAlbumName(albumDetail.getAlbumName());
		album.setCommentCount(albumDetail.getCommentCount());
		album.setCreateDttm(albumDetail.getCreateDttm());
		album.setDeleteFlag(albumDetail.getDeleteFlag());
		album.setImagePath(albumDetail.getImagePath());
		album.setLikeCount(albumDetail.getLikeCount());
		album.setMemo(albumDetail.getMemo());
		album.setOpenType(albumDetail.getOpenType());
		album.setPhotoCount(albumDetail.getPhotoCount());
		album.setShareCount(albumDetail.getShareCount());
		album.setSortNo(albumDetail.getSortNo());
		album.setUpdateDttm(albumDetail.getUpdateDttm());
		album.setVisitCount(albumDetail.getVisitCount());
		return album;
	}

	/**
	 * Keeps only each photo's id and image path, in list order.
	 */
	public static ArrayList<OrderingPhoto> convertAlbumDetailPhoto2OrderingPhoto(List<AlbumDetail.Photo> srcDetailPhotoList) {
		ArrayList<OrderingPhoto> orderingList = new ArrayList<OrderingPhoto>();
		for (AlbumDetail.Photo srcDetailPhoto : srcDetailPhotoList) {
			orderingList.add(new OrderingPhoto(srcDetailPhoto.getPhotoId(), srcDetailPhoto.getImagePath()));
		}
		return orderingList;
	}
	
	/**
	 * Linear scan returning the index of the first album with the id, or -1 when none matches or
	 * the list is empty. For example, ids [5, 7, 7] and 7 give 1.
	 */
	public static int findPositionByAlbumId(int albumId, List<Album> albumList) {
		int position = -1;
		for(int index = 0; index < albumList.size(); index++) {
			Album album = albumList.get(index);
			if(album.getAlbumId() == albumId) {
				position = index;
				break;
			}
		}
		return position;
	}
	
	/**
	 * Same scan as findPositionByAlbumId, but it matches localId.
	 */
	public static int findPositionByLocalId(int localId, List<Album> albumList) {
		int position = -1;
		for(int index = 0; index < albumList.size(); index++) {
			Album album = albumList.get(index);
			if(album.getLocalId() == localId) {
				position = index;
				break;
			}
		}
		return position;
	}
	
	/**
	 * Starting from an empty string makes the result empty when no album's update time parses.
	 */
	public static String getLatestDttm(List<Album> albumList) {
		return getLatestDttm("", albumList);
	}

	private static SimpleDateFormat getDttmFormatter() {
		return threadLocalSimpleDateFormat.get();
	}

	public static Date parseDttm(String dttm) throws ParseException {
		return getDttmFormatter().parse(dttm);
	}
	
	/**
	 * Returns the original string of the newest time among latestDttmSoFar and each album's
	 * updateDttm, compared as epoch milliseconds. An empty or unparsable starting value counts as
	 * 0, unparsable album times are skipped, and on a tie the earlier value stays. For example, a
	 * start parsing to 1000 ms and albums parsing to 500 and 2000 return the second album's
	 * string.
	 */
	public static String getLatestDttm(String latestDttmSoFar, List<Album> albumList) {
		Iterator<Album> iter = albumList.iterator();
		long latestMillis;
		String latestDttm = latestDttmSoFar;
		if(TextUtils.isEmpty(latestDttmSoFar)) {
			latestMillis = 0;
		} else {
			try {
				latestMillis = getDttmFormatter().parse(latestDttm).getTime();
			} catch (ParseException e) {
				latestMillis = 0;
				e.printStackTrace();
			}
		}
		while (iter.hasNext()) {
			try {
				String curDttm = iter.next().getUpdateDttm();
				long curMillis = getDttmFormatter().parse(curDttm).getTime();
				if (latestMillis < curMillis) {
					latestMillis = curMillis;
					latestDttm = curDttm;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return latestDttm;
	}

	/**
	 * Shares the files as a multi-item stream of file URIs. The activity starts only when
	 * getBestMatchesOfGmail finds a handler, and the return value tells whether it was started.
	 */
	public static boolean sendEmailWithPhotos(Context context, List<String> imagePathList) {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE); 
		intent.setType("text/plain");
		ArrayList<Uri> imageUriList = new ArrayList<Uri>(); 
		for(String path : imagePathList) {
			File file = new File(path); 
			Uri uri = Uri.fromFile(file);
			imageUriList.add(uri);
		}
		
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriList);
		ResolveInfo pack = getBestMatchesOfGmail(context, intent);
		boolean sent = false;
		if(pack != null) {
			intent.setClassName(pack.activityInfo.packageName, pack.activityInfo.name);
			context.startActivity(intent);
			sent = true;
		}
		return sent;
	}
	
	/**
	 * Among activities resolving the intent, keeps the last one whose package name ends with .gm
	 * or whose class name contains gmail, ignoring case. Returns null when none matches.
	 */
	private static ResolveInfo getBestMatchesOfGmail(Context context, Intent intent) {
		List<ResolveInfo> pkgAppsList = context.getPackageManager().queryIntentActivities(intent, 0);
		ResolveInfo bestMatch = null;
		for(ResolveInfo info : pkgAppsList) {
			if(info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
				bestMatch = info;
			}
		}
		return bestMatch;
	}
	
	/**
	 * Logs the detail, then every user, then every photo, each at debug level under the given tag.
	 */
	public static void logAlbumDetail(String logTag, AlbumDetail albumDetailObj) {
		Logger.d(logTag, albumDetailObj.toString());
		List<AlbumDetail.User> users = albumDetailObj.getUserList();
		for(AlbumDetail.User user : users) {
			Logger.d(logTag, user.toString());
		}
		
		List<AlbumDetail.Photo> photos = albumDetailObj.getPhotoList();
		for(AlbumDetail.Photo photo : photos) {
			Logger.d(logTag, photo.toString());
		}
	}

	/**
	 * Gives zero when the uploader has no total upload info.
	 */
	public static int getTotalUploadingCount() {
		int totalUploadingCount = 0;
		UploadInfo totalUploadInfo = FileUploader.getInstance().getTotalUploadInfo();
		if(totalUploadInfo != null) {
			totalUploadingCount = totalUploadInfo.getTotalItemCount();
		}
		return totalUploadingCount;
	}
	
	public static int getTotalLocalCopyingCount() {
		return LocalCopyStateKeeper.getInstance().getLocalCopyingTotalCount();
	}
	
	/**
	 * Negative album ids mark local albums; createLocalAlbum sets albumId and localId to the same
	 * value.
	 */
	public static boolean isLocalAlbum(Album album) {
		int albumId = album.getAlbumId();
		return (albumId < 0);
	}
	
	/**
	 * Local copying is checked first, and the upload lookup runs only when no copy is in progress.
	 */
	public static boolean isAlbumSyncing(int albumId) {
		return isAlbumLocalCopying(albumId) || isAlbumUploading(albumId);
	}
	
	public static boolean isAlbumLocalCopying(int albumId) {
		return LocalCopyStateKeeper.getInstance().isAlbumLocalCopying(albumId);
	}
	
	/**
	 * READY, UPLOADING and FAIL all count as uploading, so an album with a failed upload stays
	 * marked busy. Any other status, or no info for the album, gives false.
	 */
	public static boolean isAlbumUploading(int albumId) {
		UploadInfo uploadInfo = FileUploader.getInstance().getAlbumUploadInfo(albumId);
		boolean isUploading = false;
		if(uploadInfo != null) {
			switch(uploadInfo.getStatus()) {
			case READY:
			case UPLOADING:
			case FAIL:
				isUploading = true;
				break;
			}
		}
		return isUploading;
	}
	
	/**
	 * Builds placeholder photos for paths still uploading. Each path fills all three image paths,
	 * the id is -1, counts and sort number are 0, dates and memo are empty, and the photo is
	 * flagged local.
	 */
	public static List<AlbumDetail.Photo> createPhotoListFromPathArray(List<String> uploadingPathList) {
		ArrayList<AlbumDetail.Photo> photoList = new ArrayList<AlbumDetail.Photo>();
		for(String uploadingPath : uploadingPathList) {
			AlbumDetail.Photo photo = new AlbumDetail.Photo();
			photo.setAlreadyLiked(false);
			photo.setCreateDttm("");
			photo.setDeleteFlag(false);
			photo.setFeedbackCount(0);
			photo.setImagePath(uploadingPath);
			photo.setImagePathResize(uploadingPath);
			photo.setImagePathSaved(uploadingPath);
			photo.setMemo("");
			photo.setPhotoId(-1);
			photo.setSortNo(0);
			photo.setUpdateDttm("");
			photo.setLocal(true);
			photoList.add(photo);
		}
		return photoList;
	}
	
	public static Album createLocalAlbum(int albumId, String albumName, String memo, int openType, int syncingFileCount) {
		Album syncingAlbum = new Album();
		syncingAlbum.setAlbumName(albumName);
		syncingAlbum.setAlbumId(albumId);
		syncingAlbum.setLocalId(albumId);
		syncingAlbum.setMemo(memo);
		syncingAlbum.setOpenType(openType);
		syncingAlbum.setPhotoCount(syncingFileCount);
		return syncingAlbum;
	}
	
	/**
	 * Stricter than isApiClientRunning, because a PENDING client gives false here.
	 */
	public static boolean isRunningClient(PhotoAlbumApiClient client) {
		return (client != null && client.getStatus() == AsyncTask.Status.RUNNING);
	}

	/**
	 * Looks for UTF-16 code units from 0xD800 to 0xEFFF, which covers the surrogate halves of
	 * supplementary characters and part of the private use area. Returns whether any were found.
	 * contentText is used only when doDelete is set and a match was found.
	 */
	public static boolean isContainEmojiChar(String content, boolean doDelete, EditText contentText) {
	    boolean isContain = false;
	    int deletingCount = 0;
	    String newContent = content;
	    for(int i=0; i<newContent.length(); i++)
	    {
	    	char temp = newContent.charAt(i);
	    	if(temp >= 0xd800 && temp <= 0xefff) {
	    		isContain = true;
	    		if(doDelete) {
	    			String tempString2 = newContent.substring(0, i);
	    			String tempString3 = newContent.substring(i+1);
	    			newContent = tempString2.concat(tempString3);
	    			// Steps back so the unit that slid into index i is checked too. A surrogate
	    			// pair therefore loses both halves and adds 2 to deletingCount.
	    			i--;
	    			deletingCount++;
	    		}
	    	}
	    }
	    if(isContain && doDelete) {
			// Moves the cursor back by the number of deleted units; for example, a cursor at 5
			// after one two-unit emoji becomes 3. A negative result skips setSelection.
			int temp = contentText.getSelectionStart() - deletingCount;
	    	contentText.setText(newContent);
	    	if(temp>=0)
	    		contentText.setSelection(temp);
	    }
    	return isContain;
	}
	
	/**
	 * Packs each visited user as hash|imagePath into a JSON array of strings; for example, two
	 * visited users give ["h1|p1","h2|p2"]. Unvisited users are skipped and do not count toward
	 * the limit.
	 */
	public static String zipVisitorInfo(List<AlbumDetail.User> userList) {
		JSONArray jsonArray = new JSONArray();
		int addedCount = 0;
		
		String format = "%1$s|%2$s";
		// only the first five visited users are kept
		for(int listIndex = 0; (listIndex < userList.size()) && (addedCount < 5); listIndex++) {
			AlbumDetail.User user = userList.get(listIndex);
			if(user.isAlreadyVisited()) {
				jsonArray.put(String.format(format, user.getUserHash(), user.getImagePath()));
				addedCount++;
			}
		}
		Logger.d("MyAlbumUtils", "zippedUserInfo : " + jsonArray.toString());
		return jsonArray.toString();
	}
	
	/**
	 * Reverses zipVisitorInfo by splitting each string on a literal bar. Two parts set image path
	 * and hash, one part sets only the hash, and any other count drops the entry, as with a path
	 * containing a bar. Because split drops trailing empty parts, "h1|" keeps only the hash. Empty
	 * or null data gives an empty list, and a JSON error stops parsing but keeps the users read so
	 * far.
	 */
	public static List<AlbumDetail.User> unzipVisitorInfo(String data) {
		List<AlbumDetail.User> userList = new ArrayList<AlbumDetail.User>();
		if(!TextUtils.isEmpty(data)) {
			try {
				JSONArray jsonArray = new JSONArray(data);
				for(int index = 0; index < jsonArray.length(); index = index + 1) {
					AlbumDetail.User user = new AlbumDetail.User();
					user.setAlreadyVisited(true);
					String[] userHashImagePath = jsonArray.getString(index).split("\\|");
					switch(userHashImagePath.length) {
					case 2:
						// Falls through, so the hash is set in both cases.
						user.setImagePath(userHashImagePath[1]);
					case 1:
						user.setUserHash(userHashImagePath[0]);
						userList.add(user);
						break;
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}				
		}
		return userList;
	}
	
	/**
	 * Writes the list with Java serialization. Failures are printed, not thrown, so callers cannot
	 * tell whether the file was written.
	 */
	public static void writePhotoListToFile(List<OrderingPhoto> photo, String filePath) {
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(photo);
			oos.flush();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the object stream also closes the file stream beneath it. The file stream is
			// closed on its own only when the object stream was never created.
			if(oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns null on any failure, including a missing file or a stored object that is not a List.
	 * The cast is unchecked, so element types are not verified here.
	 */
	public static List<OrderingPhoto> readPhotoListFromFile(String filePath) {
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		List<OrderingPhoto> photoList = null;
		try {
			fis = new FileInputStream(filePath);
			ois = new ObjectInputStream(fis);
			photoList = (List<OrderingPhoto>) ois.readObject();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return photoList;
	}
	
}
