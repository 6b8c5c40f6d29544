/*
 * Copies the photo files whose paths arrive in the intent into the app's external images folder on
 * a background task, showing progress and a preview, then records the album and photos in the
 * local database and hands the copies to FileUploader. onCreate reads the Album, the new-album
 * flag and the paths, then starts LocalFileAddTask, which inserts a provisional album when needed
 * and runs copyPhotosToLocal. The copy loop fills localPhotoList and posts progress and preview
 * messages to mHandler on the UI thread. When the copy ends, an album that is new and has a
 * negative id is first created on the server; either way SaveAlbumInfoToDBTask then writes the
 * album and photo rows, starts the upload and finishes with RESULT_OK. Back or cancel stops the
 * copy, deletes the provisional album and clears its LocalCopyStateKeeper entry.
 */
package jp.quatenex.photoalbum.android.myalbum.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.MainTabActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.ActivityUtils;
import jp.quatenex.photoalbum.android.common.util.FileUtils;
import jp.quatenex.photoalbum.android.myalbum.controller.LocalCopyStateKeeper;
import jp.quatenex.photoalbum.android.myalbum.util.MyAlbumUtils;
import jp.quatenex.photoalbum.android.myalbum.util.MyalbumRequestUtils;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.database.dao.MyAlbumDAO;
import jp.quatenex.photoalbum.android.network.database.dao.MyAlbumPhotoDAO;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.network.model.AlbumDetail;
import jp.quatenex.photoalbum.android.network.service.Intenter;
import jp.quatenex.photoalbum.android.network.upload.FileUploader;
import jp.quatenex.photoalbum.android.network.upload.file.LocalFile;
import jp.quatenex.photoalbum.android.network.util.GraphicsUtils;

public class UploadPhotosActivity extends BaseActivity implements AsyncTaskRequestListener {

	private static final String TAG = UploadPhotosActivity.class.getSimpleName();
	/**
	 * Message codes for mHandler: the count message carries the loop index in arg1 and the success
	 * count in arg2, and the image message carries the Bitmap in obj.
	 */
	private static final int WHAT_SET_PHOTO_COUNT = 100;
	private static final int WHAT_SET_PHOTO_IMAGE = 200;
	
	/**
	 * Status values passed to addToList; only COPY_FAIL is ever compared.
	 */
	private static final int COPY_FAIL = -1;
	private static final int COPY_SUCCESS = 1;
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes; a file strictly larger than this is skipped before any
	 * copy and counted as a failure.
	 */
	private static final int MAX_FILE_SIZE = 10 * 1024* 1024;
	
	private SaveAlbumInfoToDBTask saveAlbumInfoToDBTask;
	
	private TextView upLoadProgressText = null;
	private ProgressBar uploadProgress = null;
	private ImageView uploadImagePreview = null;
	
	/**
	 * Kept so onBackPressed can cancel the running copy.
	 */
	private LocalFileAddTask localFileAddtask; 
	
	/** 취소 버튼 */
	private Button btnCancel = null;
	/** 완료 버튼 */
	private Button btnGoToMyAlbum = null;
	
	private MyAlbumDAO albumDao;
	private MyAlbumPhotoDAO photoDao;
	
	private Album album;
	private ArrayList<String> photoPathList;
	private ArrayList<LocalFile> localPhotoList;
	
	/**
	 * Stays -1 until onRequestComplete stores the server-assigned id.
	 */
	private int assignedAlbumId = -1;
	/**
	 * The id the album had on arrival; it does not follow album.setAlbumId, so it remains the key
	 * for LocalCopyStateKeeper and the Intenter broadcasts.
	 */
	private int initialAlbumId;
	/**
	 * Failed entries in the current copy run (oversized, short copy or exception); reset to 0
	 * after a successful run.
	 */
	private int overthreeMECheckCount = 0;
	
	private boolean isFromNewAlbum = false;
	
	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		// Applies the theme only on its first application and ignores later calls.
		if(first) {
			super.onApplyThemeResource(theme, resid, first);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npa_myalbum_upload_photos_activity);
		
		initUI();
		
		// Any exit other than SaveAlbumInfoToDBTask finishing, which sets RESULT_OK, reports a
		// cancel to the caller.
		setResult(RESULT_CANCELED);
		
		albumDao = new MyAlbumDAO(this);
		photoDao = new MyAlbumPhotoDAO(this);
		
		upLoadProgressText = (TextView) findViewById(R.id.textView2);
		uploadProgress = (ProgressBar) findViewById(R.id.albumUploadingProgress);
		uploadImagePreview = (ImageView) findViewById(R.id.uploadImagePreview);
		
		Intent intent = getIntent();
		
		// The Album extra is required; the next line dereferences it.
		album = intent.getParcelableExtra("Album");
		initialAlbumId = album.getAlbumId();
		
		isFromNewAlbum = intent.getBooleanExtra("IsFromNewAlbum", false);
		photoPathList = intent.getStringArrayListExtra("PhotoPaths");
		
		// Sized for one entry per path, or empty when no paths were passed.
		if(photoPathList != null && !photoPathList.isEmpty()) {
			localPhotoList = new ArrayList<LocalFile>(photoPathList.size());
		}else {
			localPhotoList = new ArrayList<LocalFile>(0);
		}
		
		startLocalCopyUpdater();
	}
	
	private void initUI() {
		btnCancel = (Button) findViewById(R.id.cancelButton);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				onCancelClick(v);
			}
		});
		
		btnGoToMyAlbum = (Button) findViewById(R.id.goToAlbumButton);
		btnGoToMyAlbum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				onGoToMyAlbumClick(v);
			}
		});
	}
	
	/**
	 * 로컬 폴더로 복사 작업을 시작
	 */
	private void startLocalCopyUpdater() {
		// execute returns the task itself, hence the cast; doInBackground runs off the UI thread.
		localFileAddtask = (LocalFileAddTask) new LocalFileAddTask().execute();
	}

	/** 로컬 폴더로 사진들을 복사 */
	private void copyPhotosToLocal(int albumId, List<String> photoPathList) throws InterruptedException {
		boolean isSuccess = false;
		int nOfUploadPhotos = 0;
		
		// Each branch below adds exactly one entry to localPhotoList through addToList, so entries
		// line up with the paths processed.
		for (int i=0; i<photoPathList.size(); i++) {
			// A sleeping or interrupted thread throws InterruptedException here, which is how
			// cancel(true) from onBackPressed stops the loop; doInBackground then returns false.
			Thread.sleep(0, 1);
			
			isSuccess = false;
			
			String srcFilePath = photoPathList.get(i);
			File source = new File(srcFilePath);
			
			// Oversized files get a null-path entry and no thumbnail, so no preview is shown for
			// them.
			if (source.length() > MAX_FILE_SIZE) {
				addToList(null, COPY_FAIL, null);
				
				overthreeMECheckCount++;
				continue;
			}
			
			// Falls back to a bundled drawable so a preview can still be shown when no thumbnail
			// is produced.
			Bitmap thumbnail = GraphicsUtils.getThumbnail(srcFilePath, this);
			if(thumbnail == null) {
				thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.npa_empty, null);
			}
			
      FileChannel fcin = null;
      FileChannel fcout = null;
      FileOutputStream output = null;
      FileInputStream input = null;
      
      try {
      	// The destination name comes from LocalFile.convertTempName; FileOutputStream replaces any
      	// existing file with that name.
      	String fileName = LocalFile.convertTempName(source.getName());
      	String dstFilePath = FileUtils.getInstance().getExternalImagesFolderPath(this) + "/" + fileName;
      	input = new FileInputStream(source);
      	output = new FileOutputStream(dstFilePath);
          
          // get channels
          fcin = input.getChannel();
          fcout = output.getChannel();
          long size = fcin.size();
          
          // A single transferTo call; a byte count shorter than the source size is treated as a
          // failure and is not retried.
          long resultSize = fcin.transferTo(0, size, fcout);
          
          if (size == resultSize) {
          	addToList(dstFilePath, COPY_SUCCESS, thumbnail);
          	isSuccess = true;
          }else {
          	addToList(null, COPY_FAIL, thumbnail);
          	overthreeMECheckCount++;
          	isSuccess = false;
          }
      } catch (Exception e) {
          e.printStackTrace();
          addToList(null, COPY_FAIL, thumbnail);
          overthreeMECheckCount++;
      } finally {
      	// Runs on every path, including the exception case.
      	releaseResources(input, output, fcin, fcout);
      }
      
      // Only successes post a count message; arg1 is the loop index, so progress also advances
      // past skipped files.
      if(isSuccess) {
      	nOfUploadPhotos++;
      	
      	Message completeMsg = mHandler.obtainMessage(WHAT_SET_PHOTO_COUNT, i, nOfUploadPhotos);
      	mHandler.sendMessage(completeMsg);
      }
		}
		
		Logger.d(TAG, "copyPhotosToLocal : " + "local copy ended");
		// The last argument counts entries minus failures, e.g. 5 paths with 1 oversized file and
		// 1 short copy gives 5 - 2 = 3. A copy that throws adds a null-path entry and a failure.
		Intenter.onEndedLocalCopy(initialAlbumId, nOfUploadPhotos, this.localPhotoList.size() - overthreeMECheckCount);
	}
	
	/** close all resources */
	private void releaseResources(final FileInputStream input, final FileOutputStream output, final FileChannel fcin, final FileChannel fcout) {
		if (fcout != null) {
      	try {
				fcout.close();
			} catch (IOException e) {}
      }
      if (fcin != null) {
      	try {
				fcin.close();
			} catch (IOException e) {}
      }
      if (output != null) {
      	try {
				output.close();
			} catch (IOException e) {}
      }
      if (input != null) {
      	try {
				input.close();
			} catch (IOException e) {}
      }
	}
	
	@Override
	public void onBackPressed() {
		// Records the cancel event before tearing down.
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("upl", "cancel"));
		// Interrupts the copy loop; a cancelled AsyncTask skips onPostExecute, so nothing is saved
		// or uploaded.
		localFileAddtask.cancel(true);
		
		// Removes the provisional album row that doInBackground inserts for a new album.
		removeLocalAlbumFromDBIfNeeded();
		LocalCopyStateKeeper.getInstance().removeFromMap(initialAlbumId);
		
		super.onBackPressed();
	}
	
	private void onCancelClick(final View v) {
		onBackPressed();
	}
	
	private void onGoToMyAlbumClick(final View v) {
		returnToMyAlbumActivity();
	}
	
	private void returnToMyAlbumActivity() {
		// Records the event, then switches to the album tab; this method cancels nothing itself.
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("upl", "goalbum"));
		ActivityUtils.launchMainTabActivityWithTabId(this, MainTabActivity.MENUID_MYALBUM);
	}
	
	private class LocalFileAddTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Logger.d(TAG, "LocalFileAddTask - preExecute");
			// Uses the layout's text as a format string filled with the album name, 0 and the
			// total count, on the UI thread before the copy begins.
			upLoadProgressText.setText(String.format(upLoadProgressText.getText().toString(), album.getAlbumName(), 0, photoPathList.size()));
			
			Intenter.onStartedLocalCopyBroadCast(initialAlbumId, 0, photoPathList.size());
			// Registers the copy under initialAlbumId with its total; the entry is removed on back
			// or once the save task ends.
			LocalCopyStateKeeper.getInstance().addToMap(initialAlbumId, photoPathList.size());
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// A new album not yet on the server is stored locally under its negative id first, so
			// later updates and the id rewrite can find the row.
			if(initialAlbumId < 0 && isFromNewAlbum) {
				albumDao.insertAlbum(album);
				Logger.d(TAG, "LocalFileAddTask : insertAlbum : \n" + album.toString());
			}
			try {
				copyPhotosToLocal(initialAlbumId, photoPathList);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return false;
			}
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// False means the copy was interrupted, and nothing is saved; failed entries still
			// count toward the size check below.
			if (result) {
				Logger.i(TAG, "LocalFileAddTask - postExecute");
				if(localPhotoList.size() > 0) {
					requestAddAlbumIfNeeded();
				}
				
				// Ready for any later run.
				overthreeMECheckCount = 0;
			}
		}
	}
  
	/**
	 * isSuccess is a status code; previews are posted only for successful copies with a bitmap,
	 * while a null path is still added so the list matches the paths.
	 */
	private void addToList(String filePath, int isSuccess, Bitmap bitmap) {
		if(bitmap != null && isSuccess != COPY_FAIL) {
			Message setImagePreview = mHandler.obtainMessage(WHAT_SET_PHOTO_IMAGE, bitmap);
			mHandler.sendMessage(setImagePreview);
		}
		
		localPhotoList.add(new LocalFile(-1, filePath));
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and the background
	 * loop reaches the views only through it.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case WHAT_SET_PHOTO_COUNT:
				Integer indexCount = msg.arg1; // current copying file's index number
				Integer updateCount = msg.arg2; // # of copied files
				
				// The progress broadcast is sent even while finishing; only the view updates are
				// skipped.
				Intenter.onProgressLocalCopy(initialAlbumId, updateCount, photoPathList.size());
				if (isFinishing()) break;
				
				// For example, index 1 of 4 paths gives (1 + 1) / 4 * 100 = 50.
				uploadProgress.setProgress((int) ((float) (indexCount + 1) / photoPathList.size() * 100));
				
				String albumName = album.getAlbumName();
				// Names longer than nine characters keep the first nine plus "...", so "Summer
				// Trip!" becomes "Summer Tr...".
				if (albumName.length() > 9) {
					albumName = albumName.subSequence(0, 9) + "...";
				}
				upLoadProgressText.setText("["+albumName+"] " + updateCount + "/" + photoPathList.size());
				break;
			case WHAT_SET_PHOTO_IMAGE:
				if (isFinishing()) break;
				
				Bitmap bm = (Bitmap)msg.obj;
				uploadImagePreview.setImageBitmap(bm);				
				break;
			}
		}
	};
	
	private void startUpload() {
		// The list is passed to the uploader and started before it is cleared below.
		FileUploader.getInstance().add(this, album.getAlbumId(), album.getAlbumName(), localPhotoList);
		FileUploader.getInstance().start();
		localPhotoList.clear();
	}
	
	private void requestAddAlbumIfNeeded() {
		// Cancel is disabled while the server request runs; the reply returns through
		// onRequestComplete or onRequestFailed under the task type "saveAlbumWithPhotos".
		if(isFromNewAlbum && initialAlbumId < 0){
			btnCancel.setEnabled(false);
			MyalbumRequestUtils.addAlbum(this, "saveAlbumWithPhotos", album.getAlbumName(), album.getMemo(), album.getOpenType(), album.getShareUserList(), null);
		}else {
			startSavingAlbumInfoToDBTask(album);
		}
	}
	
	private class SaveAlbumInfoToDBTask extends AsyncTask<Album, Void, Boolean> {
		@Override
		protected Boolean doInBackground(final Album... params) {
			Album album = params[0];
			
			// Returns false only when the list is empty; a list holding just failed entries still
			// proceeds.
			if(localPhotoList == null || localPhotoList.size() == 0) {
				return false;
			}
			
			// The album row is updated before photo rows are inserted under album.getAlbumId(),
			// which is the server id once onRequestComplete has run.
			updateAlbumDB(album); 
			insertToPhotoDB(album);
			
			return true;
		}
		
		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			
			// Runs whatever doInBackground returned, so the state is cleared and the upload starts
			// even on false.
			LocalCopyStateKeeper.getInstance().removeFromMap(initialAlbumId);
			LocalCopyStateKeeper.getInstance().notifyCompleteSavingToDB(initialAlbumId);
			
			startUpload();
			
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onRequestComplete(final PhotoAlbumApiPayload payload) {
		// Other task types are ignored.
		if(payload.getTaskType().equals("saveAlbumWithPhotos")) {
			Album albumObj = (Album) payload.getParsedResultData();
			Logger.d(TAG, "onRequestComplete : localId=" + initialAlbumId + ", realId=" + albumObj.getAlbumId());
			assignedAlbumId = albumObj.getAlbumId();
			// Rewrites the local row's negative id to the server id before saving, so photo rows
			// use the real id.
			updateAlbumWithRealAlbumId(initialAlbumId, assignedAlbumId);
			album.setAlbumId(assignedAlbumId);
			startSavingAlbumInfoToDBTask(album);
		}
	}
	
	@Override
	public void onRequestFailed(final PhotoAlbumApiPayload payload) {
		// On failure the album keeps its local id and the photos are saved under it.
		startSavingAlbumInfoToDBTask(album);
	}
	
	private void startSavingAlbumInfoToDBTask(Album album) {
		saveAlbumInfoToDBTask = new SaveAlbumInfoToDBTask();
		saveAlbumInfoToDBTask.execute(album);
	}
	
	/**
	 * 사진 복사 완료 후 album DB update(이미지 path,  사진 개수)
	 * @param album
	 */
	private void updateAlbumDB(Album album) {
		// Photo count grows by successful copies only: 10 existing plus 5 entries with 2 null
		// paths gives 13.
		if(localPhotoList != null && localPhotoList.size() > 0) {
			String imagePath = null;
			int copiedCount = 0;
			for (LocalFile photo : localPhotoList) {
				if (!TextUtils.isEmpty(photo.getAbsolutePath())) {
					imagePath = photo.getAbsolutePath();
					copiedCount++;
				}
			}
			Logger.d(TAG, "album ImagePath="+imagePath);
			// The album image is taken from the last copied entry in the list.
			if (imagePath != null) {
				album.setImagePath(imagePath);
			}
			album.setPhotoCount(album.getPhotoCount() + copiedCount);
		}
		
		try {
			// Errors are printed, not rethrown, so insertToPhotoDB still runs.
			albumDao.updateAlbum(album);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * myAlbum_photo DB에 insert
	 * @param album
	 */
	private void insertToPhotoDB(Album album) {
		List<AlbumDetail.Photo> listAlbumDetailPhoto;
		ArrayList<String> listPhotoPath = new ArrayList<String>();
		
		for (LocalFile photo: localPhotoList) {
			String photoPath = photo.getAbsolutePath();
			// Skips the null-path entries left by failed copies.
			if(TextUtils.isEmpty(photoPath)) {
				continue;
			}
			listPhotoPath.add(photoPath);
		}
		
		listAlbumDetailPhoto = MyAlbumUtils.createPhotoListFromPathArray(listPhotoPath);
		
		for (AlbumDetail.Photo photo : listAlbumDetailPhoto) {
			Logger.d(TAG, "saveToDB : albumId=" + album.getAlbumId() + ", photoPath=" + photo.getImagePath());
			photoDao.insertPhoto(album.getAlbumId(), photo);
		}
	}
	
	/**
	 * 새 앨범 add의 경우, 생성된 myAlbum 객체를 DB에 update
	 * @param localId
	 * @param realId
	 */
	private void updateAlbumWithRealAlbumId(int localId, int realId) {
		albumDao.updateAlbumIdWithRealId(localId, realId);
	}
	
	private void removeLocalAlbumFromDBIfNeeded() {
		// Only the provisional row inserted for a new album is deleted; existing albums are left
		// alone.
		if (initialAlbumId < 0 && isFromNewAlbum) {
			albumDao.deleteAlbum(initialAlbumId);
		}
	}
}
