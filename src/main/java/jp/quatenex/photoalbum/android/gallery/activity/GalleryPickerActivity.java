/*
 * Lists image folders to pick from and chains GalleryActivity and UploadPhotosActivity. onStart
 * creates a fresh adapter, registers a receiver for mount and scanner broadcasts and an observer
 * on external images, and starts a worker thread; onStop undoes all of these. The worker builds
 * the fixed camera and all-images lists, then one item per other bucket, then thumbnails, then
 * checks free space, posting each result through handler so that only the UI thread touches the
 * adapter. rebake restarts the worker when mount or scan state changes. A folder opens
 * GalleryActivity, and its OK result is forwarded to UploadPhotosActivity, whose result code
 * becomes this activity's result.
 */
package jp.quatenex.photoalbum.android.gallery.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.camera.BitmapManager;
import com.android.camera.ImageManager;
import com.android.camera.gallery.IImage;
import com.android.camera.gallery.IImageList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.myalbum.activity.UploadPhotosActivity;
import jp.quatenex.photoalbum.android.myalbum.util.MyAlbumConstFields;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

/**
 * Activity to pick an image bucket folder from which the photos can be selected from.
 * 미디어 폴더를 선정
 */
public class GalleryPickerActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes; free space below this raises a toast.
	 */
	private static final long LOW_STORAGE_THRESHOLD = 2 * 1024 * 1024;
	private static final int THUMB_SIZE = 142;
	private static final String TAG = "GalleryPicker";

	/**
	 * checkImageList processes these entries in order and drops the second one when its image
	 * count equals the first's.
	 */
	private static final ImageListData[] IMAGE_LIST_DATA = {
	    new ImageListData(2, 1, ImageManager.CAMERA_IMAGE_BUCKET_ID, R.string.npa_gallery_folder_camera),
	    new ImageListData(0, 1, null, R.string.npa_gallery_folder_all)
	};
	
	private static final String CAMERA_BUCKET = ImageManager.CAMERA_IMAGE_BUCKET_ID;
	
	/**
	 * Created on the main thread; the worker posts Runnables here, and the content observer
	 * delivers its callbacks here.
	 */
	Handler handler = new Handler();

	private ListView folderListView;

	GalleryPickerAdapter adapter;
	boolean unmounted;
	boolean scanning;
	Thread workerThread;
	ContentObserver dbObserver;
	BroadcastReceiver receiver;
	Dialog mMediaScanningDialog;
	private AlertDialog noImageDialog;
	Drawable mFrameGalleryMask;
	Drawable mCellOutline;
	private Album album;
	private boolean isFromNewAlbum = false;
	
	/**
	 * One fixed folder entry: mType and mBucketId are copied into the Item, and mInclude is the
	 * include mask passed to createImageList.
	 */
	private static final class ImageListData {
	    int mType;
	    int mInclude;
	    String mBucketId;
	    int mStringId;

	    ImageListData(int type, int include, String bucketId, int stringId) {
			mType = type;
			mInclude = include;
			mBucketId = bucketId;
			mStringId = stringId;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(Activity.RESULT_CANCELED);
		setContentView(R.layout.npa_myalbum_select_photo_folder_activity);

		final Intent intent = getIntent();
		album = intent.getParcelableExtra("Album");
		isFromNewAlbum = intent.getBooleanExtra("IsFromNewAlbum", false);

		// A saved album takes precedence over the one in the intent.
		if(savedInstanceState != null) {
			album = (Album)savedInstanceState.getParcelable("Album");
		}
		
		folderListView = (ListView) findViewById(R.id.folderListView);
		folderListView.setOnItemClickListener(this);
		receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						onReceiveMediaBroadcast(intent);
					}
				};

		// On any change it passes unmounted=false and the live scanner state, so rebake restarts
		// the worker only if that pair differs from the stored flags.
		dbObserver = new ContentObserver(handler) {
					@Override
					public void onChange(boolean selfChange) {
						rebake(false, ImageManager.isMediaScannerScanning(getContentResolver()));
					}
				};

		ImageManager.ensureOSXCompatibleFolder();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("Album", album);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		launchGallery(position);
	}

	/**
	 * position indexes adapter.mItems; a bucket item with id b produces the internal images uri
	 * with ?bucketId=b, which GalleryActivity reads back with getQueryParameter.
	 */
	public void launchGallery(int position) {
		Uri uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		Item item = adapter.mItems.get(position);
		
		if (item.needsBucketId()) {
			uri = uri.buildUpon().appendQueryParameter("bucketId", item.mBucketId).build();
		}

		Intent intent = new Intent();
        intent.setClass(this, GalleryActivity.class);
        intent.putExtra("Album", album);
		intent.putExtra("uri", uri);
		intent.putExtra("windowTitle", item.mName);
		intent.putExtra("mediaTypes", item.getIncludeMediaTypes());
		
        startActivityForResult(intent, MyAlbumConstFields.REQ_CODE_GALLERY);
	}

	/**
	 * If a dialog is showing, it is cancelled unless show is true and there are still no items. If
	 * no dialog is showing, one is opened only when show is true and the list is empty. The dialog
	 * therefore only appears while no folder has been found.
	 */
	public void updateScanningDialog(boolean show) {
		boolean prevScanning = mMediaScanningDialog != null;
		if (prevScanning == show && adapter.mItems.size() == 0) return;
		if (prevScanning) {
			mMediaScanningDialog.cancel();
			mMediaScanningDialog = null;
		} else if (show && adapter.mItems.size() == 0) {
			mMediaScanningDialog = ProgressDialog.show(this, null, getResources().getString(R.string.npa_loading_progress_wait), true, true);
		}
	}

	private void finishActivity() {
		finish();
	}

	private void showNoImagesView() {
		// Prevents stacking dialogs; this one cannot be cancelled, and its OK button closes the
		// activity.
		if (noImageDialog != null && noImageDialog.isShowing()) return;

		noImageDialog = new AlertDialog.Builder(this)
			.setTitle(getText(R.string.alert_no_photo_title))
			.setCancelable(false)
			.setMessage(getText(R.string.alert_no_photo_message))
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finishActivity();
					}
			}).show();
	}

	private void hideNoImagesView() {

	}

	/**
	 * Does nothing unless a flag changes. abortWorker clears the adapter and closes every list
	 * first, and the flags are set before startWorker because makeImageList reads them on the
	 * worker.
	 */
	private void rebake(boolean unmounted, boolean scanning) {
		if (unmounted != this.unmounted || scanning != this.scanning) {
			abortWorker();

			this.unmounted = unmounted;
			this.scanning = scanning;

			updateScanningDialog(this.scanning);

			if (this.unmounted) {
				showNoImagesView();
			} else {
				hideNoImagesView();
				startWorker();
			}
		}
	}

	/**
	 * Unmount and eject map to (true,false), scanner start to (false,true) and scanner finish to
	 * (false,false); mounted and null actions change nothing.
	 */
	private void onReceiveMediaBroadcast(Intent intent) {
		String action = intent.getAction();
		if ( ! StringUtils.isNotNull(action)) {
			return;
		}
	
		if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			// nothing to do here
		} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			rebake(true, false);
		} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
			rebake(false, true);
		} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
			rebake(false, false);
		} else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
			rebake(true, false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// abortWorker runs before the adapter is dropped, because it calls adapter.clear().
		abortWorker();
		unregisterReceiver(receiver);
		getContentResolver().unregisterContentObserver(dbObserver);
		adapter = null;
		folderListView.setAdapter(null);
		unloadDrawable();
	}

	@Override
	public void onStart() {
		super.onStart();
		adapter = new GalleryPickerAdapter(getLayoutInflater());
		folderListView.setAdapter(adapter);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addDataScheme("file");
		registerReceiver(receiver, filter);

		getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, dbObserver);

		// The flags are reset without querying the media state, so the first run assumes storage
		// is mounted and idle.
		unmounted = false;
		scanning = false;
		startWorker();
	}

	/**
	 * Volatile because the UI thread sets it and the worker polls it between stages and inside
	 * loops.
	 */
	volatile boolean mAbort = false;

	private void startWorker() {
		// Must be reset before the new thread starts, or a flag left by the last abort would stop
		// the new thread at once.
		mAbort = false;
	    workerThread = new Thread("GalleryPicker Worker") {
	    	@Override
	    	public void run() {
	    		workerRun();
	    	}
	    };

	    // Allow the worker thread to decode bitmaps.
	    BitmapManager.instance().allowThreadDecoding(workerThread);

	    workerThread.start();
	}

	/**
	 * Blocks the UI thread in join until workerRun returns; stopping decoding and thumbnail
	 * requests first is what lets a pending call inside the worker finish sooner.
	 */
	private void abortWorker() {
	    if (workerThread != null) {
			// Ensure that workerThread is no longer allowed to decode.
			BitmapManager.instance().cancelThreadDecoding(workerThread);

			// Cancel all tasks
			MediaStore.Images.Thumbnails.cancelThumbnailRequest(getContentResolver(), -1);

			// Abort the worker and wait for it to finish
		    mAbort = true;
			try {
				workerThread.join();
			} catch (InterruptedException ex) {
				Log.e(TAG, "join interrupted");
			}

			workerThread = null;
			handler.removeMessages(0);
			adapter.clear();
			adapter.updateDisplay();
			clearImageLists();
		}
	}

	/**
	 * Each stage runs only if no abort was requested after the one before it.
	 */
	private void workerRun() {
		ArrayList<Item> allItems = new ArrayList<Item>();
		checkScanning();
		if (!mAbort) {
			checkImageList(allItems);
			if (!mAbort) {
				checkBucketIds(allItems);
				if (!mAbort) {
					checkThumbBitmap(allItems);
					if (!mAbort) {
						checkLowStorage();
					}
				}
			}
		}
	}

	/**
	 * The scanner state is read on the worker, and the dialog update is posted to the UI thread.
	 */
	private void checkScanning() {
		final ContentResolver cr = getContentResolver();
		final boolean scanning = ImageManager.isMediaScannerScanning(cr);
		handler.post(new Runnable() {
			public void run() {
				checkScanningFinished(scanning);
			}
		});
	}

	private void checkScanningFinished(boolean scanning) {
		updateScanningDialog(scanning);
	}

	private void checkImageList(ArrayList<Item> allItems) {
		int n = IMAGE_LIST_DATA.length;
		IImageList lists[] = new IImageList[n];
		for (int i = 0; i < n; ++i) {
			ImageListData bri = IMAGE_LIST_DATA[i];
			final IImageList list = lists[i] = createImageList(bri.mInclude, bri.mBucketId, getContentResolver());
			if (mAbort) {
				return;
			}
			// For example, with 10 camera images and 10 in all, the all entry is skipped as a
			// duplicate; with 15 in all it is added. With an empty camera list, any non-empty all
			// list is added.
			if (!list.isEmpty() && (i < 1 || list.getCount() != lists[i - 1].getCount())) {
				final Item item = new Item(bri.mType, bri.mBucketId, getResources().getString(bri.mStringId), list);
				allItems.add(item);
				handler.post(new Runnable() {
					public void run() {
						updateItem(item);
					}
				});
			}
		}
	}

	/**
	 * Always runs on the UI thread through a posted Runnable.
	 */
	private void updateItem(Item item) {
		if (adapter.getCount() == 0) {
			hideNoImagesView();
		}
		adapter.addItem(item);
		adapter.updateDisplay();
	}

	private void checkBucketIds(ArrayList<Item> allItems) {
		// This list is not recorded in mAllLists, so it is closed here on every path.
		IImageList allImages = makeImageList();
		
		if (mAbort) {
			allImages.close();
			return;
		}
		
		HashMap<String, String> bucketIds = allImages.getBucketIds();
		allImages.close();
		if (mAbort) {
			return;
		}
		
		for (Map.Entry<String, String> e : bucketIds.entrySet()) {
			// The camera bucket is skipped because the fixed camera entry already covers it, and
			// null keys are skipped as well.
			if (null != e.getKey() && !e.getKey().equals(CAMERA_BUCKET)) {
				final IImageList list = createImageList(5, e.getKey(), getContentResolver());
				if (mAbort) {
					return;
				}
				// Type-3 items use include mask 5; their lists go through createImageList, so
				// abortWorker closes them.
				final Item item = new Item(3, e.getKey(), e.getValue(), list);
				allItems.add(item);
				handler.post(new Runnable() {
					public void run() {
						updateItem(item);
					}
				});
			}
		}
		
		// Posted after every updateItem for this run, so when it executes, the handler's in-order
		// queue has already added those items.
		handler.post(new Runnable() {
			public void run() {
				checkBucketIdsFinished();
			}
		});
	}
	
	private IImageList makeImageList() {
		IImageList allImages;
		// Both flags are written on the UI thread and read here on the worker; in either state no
		// buckets are found.
		if (scanning || unmounted) {
			allImages = ImageManager.makeEmptyImageList();
		} else {
			allImages = ImageManager.makeImageList(getContentResolver(),
					ImageManager.DataLocation.ALL,
					5,
					2,
					null);
		}
		return allImages;
	}
	
	private void checkBucketIdsFinished() {
		// The no-images dialog is shown only once scanning has ended and no folder was added.
		if (!scanning) {
			int numItems = adapter.mItems.size();
			if (numItems == 0) {
				showNoImagesView();
			}
		}
	}

	private void checkThumbBitmap(ArrayList<Item> allItems) {
		for (Item item: allItems) {
			// Each folder's thumbnail comes from the first image of its list.
			final Bitmap b = makeMiniThumbBitmap(THUMB_SIZE, THUMB_SIZE, item.mImageList);
			if (mAbort) {
				// After an abort the bitmap is never delivered, so it is recycled here.
				if (b != null) {
					b.recycle();
				}
				break;
			}
			handler.post(new Runnable() {
				public void run() {
					updateThumbBitmap(item, b);
				}
			});
		}
	}

	private void updateThumbBitmap(final Item item, final Bitmap b) {
		item.setThumbBitmap(b);
		adapter.updateDisplay();
	}

	private void checkLowStorage() {
		if (ImageManager.hasStorage()) {
			String storageDirectory = Environment.getExternalStorageDirectory().toString();
			StatFs stat = new StatFs(storageDirectory);
			// The block count is cast to long before multiplying, so large volumes cannot overflow
			// int; for example, 500 blocks × 4096 = 2,048,000, which is below the threshold and
			// shows the toast.
			long remaining = ((long)stat.getAvailableBlocks()) * stat.getBlockSize();
			if (remaining < LOW_STORAGE_THRESHOLD) {
				handler.post(new Runnable() {
					public void run() {
						checkLowStorageFinished();
					}
				});
			}
		}
	}

	private void checkLowStorageFinished() {
		Toast.makeText(this, R.string.npa_gallery_not_enough_storage, 5000)
				.show();
	}

	private void unloadDrawable() {
		mFrameGalleryMask = null;
		mCellOutline = null;
	}

	private Bitmap makeMiniThumbBitmap(int targetWidthed, int targetHeight, IImageList list) {
		IImage image = list.getImageAt(0);
		// Null when the list has no first image.
		Bitmap miniThumbBitmap = (image == null ? null : image.miniThumbBitmap());
		return miniThumbBitmap;
	}

	/**
	 * Records every list made by createImageList so clearImageLists can close it; the worker adds
	 * to it, and the UI thread clears it only after join.
	 */
	ArrayList<IImageList> mAllLists = new ArrayList<IImageList>();

	private IImageList createImageList(int include, String bucketId, ContentResolver cr) {
		IImageList list = ImageManager.makeImageList(cr, ImageManager.DataLocation.ALL, include,
				2, bucketId);
		mAllLists.add(list);
		return list;
	}

	private void clearImageLists() {
		for (IImageList list : mAllLists) {
			list.close();
		}
		mAllLists.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK from GalleryActivity opens the upload screen, and a cancel from it leaves the
		// picker open. Any result from UploadPhotosActivity is passed through, and the picker then
		// closes.
		switch (requestCode) {
			case MyAlbumConstFields.REQ_CODE_ADD_PHOTOS: {
				if(resultCode == RESULT_OK) Logger.d("NewAlbumActivity", "gallery : result from UploadPhotosActivity OK");
				else Logger.d("NewAlbumActivity", "gallery : result from UploadPhotosActivity CANCELLED");
				
				setResult(resultCode);
				finish();
				break;
			}
			case MyAlbumConstFields.REQ_CODE_GALLERY:	
		    	if (Activity.RESULT_OK == resultCode) {
				    launchUploadPhotosActivity(data);
		    	}
				break;
			default: {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void launchUploadPhotosActivity(Intent data) {
		// Forwards the album, the new-album flag and the paths chosen in GalleryActivity to
		// UploadPhotosActivity.
		final ArrayList<String> selectedList = data.getStringArrayListExtra(GalleryActivity.RESULT_PHOTO_PATH_LIST);
		final Intent intent = new Intent(GalleryPickerActivity.this, UploadPhotosActivity.class);
		//UploadPhotosActivity로 넘어가기전에 사용자가 선택한 항목과 함께 넘어가야 한다.
		intent.putExtra("Album", album);
		intent.putExtra("IsFromNewAlbum", isFromNewAlbum);
		intent.putStringArrayListExtra("PhotoPaths", selectedList);
        startActivityForResult(intent, MyAlbumConstFields.REQ_CODE_ADD_PHOTOS);
	}
}
