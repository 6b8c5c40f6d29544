/*
 * Drives a status bar inside the given LinearLayout that shows the upload state of one album,
 * switching among a progress bar, a status icon and formatted text. The constructor finds the
 * child views, draws the current state from FileUploader's per-album UploadInfo and registers a
 * broadcast receiver for local-copy and upload actions, which release() unregisters. Each
 * broadcast is kept only if its "albumId" extra equals the current albumId. It then goes either to
 * local-copy handling, which consults LocalCopyStateKeeper, or to upload handling, which re-reads
 * UploadInfo. The sync-complete listener fires only for a completion seen in a broadcast, never
 * when the state is merely redrawn.
 */
package jp.quatenex.photoalbum.android.myalbum.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.upload.FileUploader;
import jp.quatenex.photoalbum.android.network.upload.UploadInfo;
import jp.quatenex.photoalbum.android.network.upload.UploadStatus;

/**
 * 서버와 동기화되는 업로드 상황을 바로 표시해주는 Controller
 *  
 */
public class AlbumViewStatusBarController
{
	private Context context;
	private LinearLayout barLayout;
	private TextView statusText;
	private Button optionButton;
	private ImageView statusIcon;
	private ProgressBar progressBar;
	private OnSyncCompleteListener onSyncCompleteListener;
	private int albumId;
	private static final String TAG = "AlbumViewStatusBarController";
	
	/**
	 * These getters throw a NullPointerException naming the field instead of returning null, so a
	 * view missing from barLayout fails where it is first used rather than in initUI.
	 */
	private Context getContext() {
		if ( context != null ) {
			return context;
		} else {
			throw new NullPointerException("context is null.");
		}
	}
	
	private LinearLayout getMainLayout() {
		if ( barLayout != null ) {
			return barLayout;
		} else {
			throw new NullPointerException("barLayout is null.");
		}
	}
	
	private TextView getStatusText() {
		if ( statusText != null ) {
			return statusText;
		} else {
			throw new NullPointerException("statusText is null.");
		}
	}
	
	private ImageView getStatusIcon() {
		if ( statusIcon != null ) {
			return statusIcon;
		} else {
			throw new NullPointerException("statusIcon is null.");
		}
	}
	
	
	private ProgressBar getProgressBar() {
		if ( progressBar != null ) {
			return progressBar;
		} else {
			throw new NullPointerException("progressBar is null.");
		}
	}
	
	public void setOnSyncCompleteListener(OnSyncCompleteListener listener) {
		onSyncCompleteListener = listener;
	}
	
	/**
	 * Order matters: views must be found before showStatusIfNeeded draws into them, and the
	 * receiver is registered only after the first draw.
	 */
	public AlbumViewStatusBarController(Context context, LinearLayout barLayout, int albumId) {
		this.context = context;
		this.barLayout = barLayout;
		this.albumId = albumId;

		initUI();
		showStatusIfNeeded();
		registerReceiver();
	}
	
	/**
	 * Changes only the id used for broadcast filtering and UploadInfo lookups and draws nothing;
	 * refreshStatus repaints for the new id.
	 */
	public void updateAlbumId(int albumId) {
		this.albumId = albumId;
	}
	
	public void refreshStatus() {
		showStatusIfNeeded();
	}
	
	public void release() {
		unregisterReceiver();
	}
	
	private void initUI() {
		progressBar = (ProgressBar)getMainLayout().findViewById(R.id.npa_albumview_status_progressbar);
		statusIcon = (ImageView)getMainLayout().findViewById(R.id.npa_albumview_status_upload_status_icon);
		statusText = (TextView)getMainLayout().findViewById(R.id.npa_albumview_status_text);
		// optionButton has no throwing getter; its two public setters silently do nothing when the
		// button was not found.
		optionButton = (Button)getMainLayout().findViewById(R.id.npa_albumview_option_button);
	}
	
	public void setOptionButtonEnabled(boolean enable) {
		if ( optionButton != null ) {
			optionButton.setEnabled(enable);
		}
	}
	
	public void setOnOptionButtonClickListener(View.OnClickListener listener) {
		if ( optionButton != null ) {
			optionButton.setOnClickListener(listener);
		}
	}
	
	/**
	 * The text becomes INVISIBLE rather than GONE, so it keeps its place in the layout while the
	 * progress bar and icon collapse.
	 */
	public void clearStatus() {
		getProgressBar().setVisibility(View.GONE);
		getStatusIcon().setVisibility(View.GONE);
		getStatusText().setVisibility(View.INVISIBLE);
	}
	
	/**
	 * isLocalCopying true shows the spinning progress bar in place of the upload icon; in both
	 * cases the format resource is filled with total as its only argument, e.g. total=5 supplies
	 * 5.
	 */
	public void readyToUpload(int total, boolean isLocalCopying) {
		Logger.d(TAG, "readyToUpload : total=" + total);
		if ( isLocalCopying == true ) {
			getProgressBar().setVisibility(View.VISIBLE);
			getStatusIcon().setVisibility(View.GONE);
		} else {
			getProgressBar().setVisibility(View.GONE);
			getStatusIcon().setVisibility(View.VISIBLE);
			getStatusIcon().setImageResource(R.drawable.npa_icon_upload1);
		}
		getStatusText().setVisibility(View.VISIBLE);
		final String format = getContext().getText(R.string.npa_albumview_status_ready_to_upload).toString();
		getStatusText().setText(String.format(format, total));
	}
	
	/**
	 * isCancelled true is drawn as a failure with the error icon and the failed-format string;
	 * both branches pass cur then total, e.g. cur=2, total=5.
	 */
	public void updateProgress(int cur, int total, boolean isCancelled) {
		Logger.d(TAG, "updateProgress : cur=" + cur + ", total=" + total + ", isCancelled=" + isCancelled);
		if ( isCancelled ) {
			getProgressBar().setVisibility(View.GONE);
			getStatusIcon().setVisibility(View.VISIBLE);
			getStatusText().setVisibility(View.VISIBLE);
			
			getStatusIcon().setImageResource(R.drawable.npa_icon_error);
			final String format = getContext().getText(R.string.npa_albumview_status_upload_failed).toString();
			getStatusText().setText(String.format(format, cur, total));
		} else {
			getProgressBar().setVisibility(View.VISIBLE);
			getStatusIcon().setVisibility(View.GONE);
			getStatusText().setVisibility(View.VISIBLE);
			
			final String format = getContext().getText(R.string.npa_albumview_status_now_uploading).toString();
			getStatusText().setText(String.format(format, cur, total));
		}
	}

	/**
	 * notify is false when merely redrawing stored state and true when a broadcast reports
	 * completion, so the listener is not called again on refresh.
	 */
	public void completeUploading(boolean notify) {
		Logger.d(TAG, "completeUploading");
		getProgressBar().setVisibility(View.GONE);
		getStatusIcon().setVisibility(View.VISIBLE);
		getStatusText().setVisibility(View.VISIBLE);
		getStatusIcon().setImageResource(R.drawable.npa_icon_upload2);
		getStatusText().setText(R.string.npa_albumview_status_upload_complete);
		if ( notify == true && onSyncCompleteListener != null ) {
			onSyncCompleteListener.onSyncComplete();
		}
	}
	
	/**
	 * No UploadInfo or a total of zero clears the bar; otherwise the stored status picks the view,
	 * and a status outside these four cases leaves the views as they were.
	 */
	private void showStatusIfNeeded() {
		UploadInfo info = FileUploader.getInstance().getAlbumUploadInfo(albumId);
		if ( info != null && info.getTotalItemCount() > 0 ) {
			int cur = info.getCompletedItemCount();
			int total = info.getTotalItemCount();
			switch (info.getStatus()) {
			case READY:
				readyToUpload(total, false);
				break;
			case UPLOADING:
				updateProgress(cur, total, false);
				break;
			case COMPLETE:
				completeUploading(false);
				break;
			case FAIL:
				updateProgress(cur, total, true);
				break;
			}
		} else {
			clearStatus();
		}
	}
	
	/**
	 * On API 33 and later the receiver is registered as not exported, so broadcasts sent by other
	 * apps do not reach it.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// for local copy intents
		filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_LOCAL_COPY_STARTED");
		filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_LOCAL_COPY_PROGRESS");
		filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_LOCAL_COPY_ENDED");
		// for uploading intents
		filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_STARTED");
		filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_STARTED");
		filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_COMPLETED");
		filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_FAILED");
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
			getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getContext().registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Exceptions are swallowed so that release() on a receiver that is not registered, or a second
	 * release(), does not throw.
	 */
	private void unregisterReceiver() {
		try {
			getContext().unregisterReceiver(receiver);
		} catch (Exception e) {}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ( intent != null && !TextUtils.isEmpty(intent.getAction()) ) { 
				final String action = intent.getAction();
				// A missing extra gives -1, which matches only if the current albumId is itself
				// -1.
				int albumIdFromIntent = intent.getIntExtra("albumId", -1);
				
				Logger.d(TAG, "action=" + action + ", albumIdFromIntent=" + albumIdFromIntent + ", currentAlbumId=" + albumId);
				
				if ( albumIdFromIntent == albumId ) {
					// Every other action in the filter is an upload action and goes to the upload
					// handler.
					if ( "jp.quatenex.photoalbum.android.action.ACTION_LOCAL_COPY_STARTED".equals(action) ||
						 "jp.quatenex.photoalbum.android.action.ACTION_LOCAL_COPY_PROGRESS".equals(action) ||
						 "jp.quatenex.photoalbum.android.action.ACTION_LOCAL_COPY_ENDED".equals(action) ) {
						handleLocalIntent(action, intent);
					} else {
						handleUploadingFileIntent(action, intent);
					}
				}
			} else {
				Logger.d(TAG, "intent or action is null");
			}
		}
	};
	
	// 로컬카피 intent를 처리한다.
	private void handleLocalIntent(String action, Intent intent) {
		// A missing totalCount extra yields 0. ENDED always shows the ready state with the icon;
		// STARTED and PROGRESS show the spinner only while LocalCopyStateKeeper still tracks this
		// album, otherwise nothing changes.
		int total = intent.getIntExtra("totalCount", 0);

		if ( "jp.quatenex.photoalbum.android.action.ACTION_LOCAL_COPY_ENDED".equals(action) ) {
			readyToUpload(total, false);
		} else {
			if ( LocalCopyStateKeeper.getInstance().isAlbumLocalCopying(albumId) == true ) {
				readyToUpload(total, true);
			}
		}
	}
	
	// 실제 서버로 업로드하는 중인 intent 를 처리한다.
	private void handleUploadingFileIntent(String action, Intent intent) {
		// 일단 uploadInfo를 가져와본다.
		UploadInfo info = FileUploader.getInstance().getAlbumUploadInfo(albumId);
		
		// A null UploadInfo is only logged and leaves the display unchanged.
		if ( info == null ) {
			Logger.d(TAG, "UploadInfo is NULL");
		} else {
			Logger.d(TAG, "UploadInfo : " + info.toString());
			
			int cur = info.getCompletedItemCount();
			int total = info.getTotalItemCount();
			UploadStatus status = info.getStatus();
			
			// The stored status is checked before the action, so COMPLETE or READY decides the
			// display whatever broadcast arrived.
			if ( status == UploadStatus.COMPLETE ) { // completed
				completeUploading(true);
			} else if ( status == UploadStatus.READY ) { // ready
				readyToUpload(total, false);
			} else if ( "jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_STARTED".equals(action) ) { // uploading start
				updateProgress(cur, total, false);
			} else if ( "jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_STARTED".equals(action) ) { // uploading start
				updateProgress(cur, total, false);
			} else if ( "jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_COMPLETED".equals(action) ) { // uploading complete
				// After a file finishes, e.g. cur=3, total=5 shows progress, while cur=5, total=5
				// completes and notifies the listener.
				if ( cur < total ) {
					updateProgress(cur, total, false);
				} else {
					completeUploading(true);
				}
			} else if ( "jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_FAILED".equals(action) ) { // upload failed
				updateProgress(cur, total, true);
			}
		} 
	}
	
	/**
	 * 동기화 완료 후, 받을 Listener를 등록할 수 있다. 
	 *  
	 */
	public interface OnSyncCompleteListener {
		/**
		 * Called only from completeUploading, when its notify flag is true and a listener is set.
		 */
		public void onSyncComplete();
	}
}
