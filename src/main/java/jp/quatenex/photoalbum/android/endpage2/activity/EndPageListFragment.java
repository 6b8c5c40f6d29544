/*
 * Shows one photo full size with its comment and like feed in a list, and sends the user's
 * comments, deletions, likes and unlikes to the server. newInstance packs the album id, index and
 * photo into arguments, onCreate reads them back and looks up a shared image downloader, and
 * onActivityCreated wires up the adapter, pull-to-refresh and tap detection, then loads the image
 * and the first page of feedback. Each server call builds a request, runs it through
 * PhotoAlbumApiClient with a matching parser and an inner listener, and that listener updates the
 * adapter, the photo's liked flag and the parent activity. A new comment appears at once under a
 * temporary id, which is swapped for the server id on success or removed on failure. Like, unlike
 * and delete calls cover the screen with a dialog until their listener answers.
 */
package jp.quatenex.photoalbum.android.endpage2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.android.common.image.SafeBitmap;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.nstate.NstateKeys;
import jp.quatenex.photoalbum.android.common.util.ImageUtils;
import jp.quatenex.photoalbum.android.common.util.UIUtils;
import jp.quatenex.photoalbum.android.common.widget.RefreshableListView;
import jp.quatenex.photoalbum.android.common.widget.ZoomImageView;
import jp.quatenex.photoalbum.android.endpage2.adapter.CommentAdapter;
import jp.quatenex.photoalbum.android.endpage2.listener.DefaultAlertRequestListener;
import jp.quatenex.photoalbum.android.endpage2.parser.FeedBackListParser;
import jp.quatenex.photoalbum.android.endpage2.parser.PhotoCommentAddParser;
import jp.quatenex.photoalbum.android.endpage2.parser.PhotoCommentDelParser;
import jp.quatenex.photoalbum.android.endpage2.parser.PhotoLikeAddParser;
import jp.quatenex.photoalbum.android.endpage2.parser.PhotoLikeDelParser;
import jp.quatenex.photoalbum.android.endpage2.request.FeedBackListRequest;
import jp.quatenex.photoalbum.android.endpage2.request.PhotoCommentAddRequest;
import jp.quatenex.photoalbum.android.endpage2.request.PhotoCommentDelRequest;
import jp.quatenex.photoalbum.android.endpage2.request.PhotoLikeAddRequest;
import jp.quatenex.photoalbum.android.endpage2.request.PhotoLikeDelRequest;
import jp.quatenex.photoalbum.android.endpage2.util.EndPageDateUtil;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.model.FeedBack;
import jp.quatenex.photoalbum.android.network.model.FeedBackList;
import jp.quatenex.photoalbum.android.network.model.PhotoList;

public class EndPageListFragment extends ListFragment implements ChildCommand,
		NstateKeys {

	private static final String TAG = "EndPageListFragment";

	/**
	 * Each request id below tags the PhotoAlbumApiPayload of one kind of server call.
	 */
	private final static String REQUEST_REMOVE_LIKE_ID = "removeLike";

	private final static String REQUEST_ADD_LIKE_ID = "addLike";

	private final static String REQUEST_ADD_COMMENT_ID = "addComment";

	private final static String REQUEST_REMOVE_COMMENT_ID = "removeComment";

	private final static String REQUEST_FEED_BACK_LIST_ID = "feedBackList";

	/**
	 * Pixel budget handed to ImageUtils.getBitmap when decoding a local file: 640 * 480 = 307200
	 * pixels.
	 */
	private static final long LOCAL_FILE_IMAGE_MAX_PIXEL = 640 * 480;

	/**
	 * Maximum number of feedback entries asked for by one list request.
	 */
	private static final int REQUEST_FEEDBACK_LIST_SIZE_AT_ONCE = 20;

	private ZoomImageView imageView;

	private RefreshableListView listView;

	private CommentAdapter commentAdapter;

	private int albumId;

	private int index;

	private PhotoList.Photo photo;

	private ProgressBar progressBar;

	/**
	 * Shared bean lookup, used here only to fetch the downloader named "bigImageDownloader".
	 */
	private BeanContainer container = BeanContainerImpl.instance();

	private ImageDownloader bigImageDownloader;

	/**
	 * Built lazily by showProgressBarDialog and then reused; covers the screen while a like or
	 * unlike request is pending.
	 */
	private Dialog progressBarDialog;

	/**
	 * Set when a header refresh starts a list request and cleared by OnFeedBackListListener, so a
	 * second pull does not start an overlapping request.
	 */
	private boolean isDuringRefreshCommentList = false;

	/**
	 * Placeholder id for the next optimistic comment. It starts at -1 and goes down by one per
	 * comment (-1, -2, ...), so each pending comment can be removed by its own id if its request
	 * fails.
	 */
	private int lastAddedCommentTempID = -1;

	/**
	 * Shown when a comment's delete button is pressed and dismissed by OnRemoveCommentListener on
	 * either outcome.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Arguments go in a Bundle so the framework can recreate the fragment with the same values;
	 * the keys must match those read in onCreate.
	 */
	public static EndPageListFragment newInstance(int albumId, int index,
			PhotoList.Photo photo) {
		EndPageListFragment fragment = new EndPageListFragment();

		Bundle args = new Bundle();
		args.putInt("albumId", albumId);
		args.putInt("index", index);
		args.putParcelable("photo", photo);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the ids stay 0 and photo stays null, which later turns off image and
		// comment loading.
		if (getArguments() != null) {
			albumId = getArguments().getInt("albumId");
			index = getArguments().getInt("index");
			photo = getArguments().getParcelable("photo");
		}
		// Fetched here, before any view exists, because requestPhotoImage and onDestroyView both
		// rely on the downloader.
		initImageDownloader();
		Logger.d(TAG, "onCreate() " + index);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView() " + index);
		View v = inflater.inflate(R.layout.end_page_fragment, container, false);
		imageView = (ZoomImageView) v.findViewById(R.id.imageView);
		// Taps on the image go to imageViewDetector, which asks the parent activity to toggle its
		// mode.
		imageView.setGestureDetector(imageViewDetector);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.d(TAG,
				"onActivityCreated() " + index + " photo: "
						+ (photo == null ? "null" : "not null"));

		// The cast requires the layout's list view to be a RefreshableListView.
		listView = (RefreshableListView) this.getListView();

		commentAdapter = new CommentAdapter(this.getActivity(),
				getLoginUserHash());
		commentAdapter
				.setOnDeleteButtonClickListener(new CommentAdapter.OnCommentDeleteButtonClickListener() {

					@Override
					public void onClick(FeedBack feedBack) {
						EventCollector.click(NstatFactory.getSession(),
								NstatFactory.newEvent("end",
										"deletecomment"));
						// Kept in a field so OnRemoveCommentListener can dismiss it when the
						// delete answers.
						progressDialog = ProgressDialog.show(
								EndPageListFragment.this.getActivity(), null,
								EndPageListFragment.this
										.getText(R.string.npa_loading_deleting));
						// The id goes out as a string; OnRemoveCommentListener parses it back to
						// an int to remove the row.
						requestRemoveComment(String.valueOf(feedBack
								.getFeedbackId()));
					}
				});
		listView.setAdapter(commentAdapter);
		listView.setSpecalText();

		listView.setOnHeaderRefreshListener(new RefreshableListView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				EventCollector.click(NstatFactory.getSession(),
						NstatFactory.newEvent("end",
								"reload"));
				// Skips the request when one started by an earlier pull has not yet answered.
				if (isDuringRefreshCommentList == false) {
					isDuringRefreshCommentList = true;
					updateCommentList();
				}
			}
		});

		// List touches are fed to listViewDetector, and its return value tells the list whether
		// the event was consumed.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return listViewDetector.onTouchEvent(event);
			}
		});

		// The image is always requested, but comments load only for a photo with a positive id,
		// and that first load scrolls to the last item when it arrives.
		requestPhotoImage();
		if (photo != null) {
			if (photo.getPhotoId() > 0) {
				updateCommentList(true);
			}
		}
	}

	@Override
	public void onResume() {
		Logger.d(TAG, "onResume()");
		super.onResume();
	}

	@Override
	public void onPause() {
		Logger.d(TAG, "onPause()");
		super.onPause();
		// A like or unlike dialog still showing is dismissed when the fragment pauses.
		hideProgressBarDialog();
	}

	@Override
	public void onDestroyView() {
		Logger.d(TAG, "onDestroyView() " + index);
		// A pending download is cancelled so it does not write into a view that is being torn
		// down.
		bigImageDownloader.cancelDownload(imageView);
		// Pending feedback-list callbacks check for null here and skip their UI updates once the
		// view is gone.
		listView = null;
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				// The drawable is detached before the bitmap is recycled so the view will not draw
				// a recycled bitmap.
				imageView.setImageDrawable(null);
				if (bitmap != null) {
					bitmap.recycle();
					Logger.d(TAG, "onDestroyView() " + index
							+ " bitmap.recycle()");
					Logger.d(TAG,
							"onDestroyView() "
									+ index
									+ " native allocated: "
									+ Debug.getNativeHeapAllocatedSize()
									/ 1024
									+ "KB, free: "
									+ Debug.getNativeHeapFreeSize()
									/ 1024
									+ "KB, size: "
									+ android.os.Debug.getNativeHeapSize()
									/ 1024 + "KB");
				}
			}
		}
		super.onDestroyView();
	}

	private void requestPhotoImage() {
		if (photo != null) {
			String imagePathResize = photo.getImagePathResize();
			// With no path nothing is loaded and the progress bar stays visible.
			if (StringUtils.isEmpty(imagePathResize)) {
				return;
			}

			// http and https paths are downloaded; any other path is decoded as a local file.
			if (imagePathResize.startsWith("http://") || imagePathResize.startsWith("https://")) {
				// Template placeholders are filled as quality 90, width 480, height 900; for
				// example ".../{twidth}x{theight}?q={qlt}" becomes ".../480x900?q=90".
				String finalImagePath = photo.getImagePathResize().replace(
						"{qlt}", "90");
				finalImagePath = finalImagePath.replace("{twidth}", "480");
				finalImagePath = finalImagePath.replace("{theight}", "900");
				bigImageDownloader.download(finalImagePath, imageView,
						bigImageDownloaderListener);

				Logger.d(TAG, "requestPhotoImage() " + index);
			} else {
				// Decodes with up to 5 retries, 200 ms apart, if memory runs out.
				Bitmap bitmap = getBitmapWithRetry(imagePathResize, 5, 200);

				// Null means decoding failed even after every retry; a toast is shown instead of
				// an image.
				if (bitmap == null) {
					Toast.makeText(
							getActivity(),
							getActivity()
									.getText(
											R.string.npa_delete_local_file_because_upload_completion),
							Toast.LENGTH_SHORT).show();
				} else {
					imageView.setImageBitmap(bitmap);
				}

				// The bar is hidden here because the local decode already finished; for downloads,
				// bigImageDownloaderListener hides it.
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Starts the attempt count at 1.
	 */
	private Bitmap getBitmapWithRetry(String path, int retryMaxCount,
			int delayTime) {
		return getBitmapWithRetry(path, retryMaxCount, delayTime, 1);
	}

	/**
	 * Only OutOfMemoryError triggers a retry; other errors propagate. With retryMaxCount 5 the
	 * attempts run as numbers 1 to 6, and number 6 fails the check 6 > 5 and returns null, so
	 * there are six decodes and five sleeps (up to 1000 ms at 200 ms each) on the calling thread.
	 */
	private Bitmap getBitmapWithRetry(String path, int retryMaxCount,
			int delayTime, int currentRetryNumber) {
		try {
			return ImageUtils.getBitmap(path, LOCAL_FILE_IMAGE_MAX_PIXEL);
		} catch (OutOfMemoryError e) {
			Logger.e(TAG, "OutOfMemoryError occured. " + index);
			if (currentRetryNumber > retryMaxCount) {
				Logger.e(TAG, "don't retry anymore but skip. " + index);
				return null;
			} else {
				Logger.e(TAG, "retry after " + delayTime + "ms. " + index);
				try {
					// An interrupted sleep is only printed, and the retry still goes ahead.
					Thread.sleep(delayTime);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return getBitmapWithRetry(path, retryMaxCount, delayTime,
						currentRetryNumber + 1);
			}
		}
	}

	private void updateCommentList() {
		updateCommentList(false);
	}

	/**
	 * The adapter's last feedback id is sent as the start, and OnFeedBackListListener appends
	 * whatever comes back to the end of the adapter.
	 */
	private void updateCommentList(boolean doseMoveToLastItem) {
		if (photo != null) {
			FeedBackListRequest feedBackListRequest = new FeedBackListRequest(
					this.getActivity(), "" + albumId, "" + photo.getPhotoId(),
					REQUEST_FEEDBACK_LIST_SIZE_AT_ONCE);
			feedBackListRequest.setStart(commentAdapter.getLastFeedBackId());
			PhotoAlbumApiClient client = new PhotoAlbumApiClient(
					new OnFeedBackListListener(doseMoveToLastItem),
					this.getActivity());
			client.setJsonParser(new FeedBackListParser());
			client.execute(new PhotoAlbumApiPayload(
					REQUEST_FEED_BACK_LIST_ID, feedBackListRequest));
		}
	}

	/**
	 * The creation time goes to the listener so it can find the placeholder inserted by
	 * sendComment.
	 */
	private void requestAddComment(String comment, Date createTime) {
		PhotoCommentAddRequest photoCommentAddRequest = new PhotoCommentAddRequest(
				this.getActivity(), "" + albumId, "" + photo.getPhotoId(),
				comment, null);
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(
				new OnAddCommentListener(this.getActivity(), createTime,
						lastAddedCommentTempID--), this.getActivity());
		client.setJsonParser(new PhotoCommentAddParser());
		client.execute(new PhotoAlbumApiPayload(REQUEST_ADD_COMMENT_ID,
				photoCommentAddRequest));
	}

	private void requestRemoveComment(String feedBackId) {
		PhotoCommentDelRequest PhotoCommentDelRequest = new PhotoCommentDelRequest(
				this.getActivity(), String.valueOf(this.albumId),
				String.valueOf(photo.getPhotoId()), feedBackId, null);
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(
				new OnRemoveCommentListener(this.getActivity(), feedBackId),
				this.getActivity());
		client.setJsonParser(new PhotoCommentDelParser());
		client.execute(new PhotoAlbumApiPayload(REQUEST_REMOVE_COMMENT_ID,
				PhotoCommentDelRequest));
	}

	/**
	 * Unlike the other requests, this one takes the album and photo ids as ints rather than
	 * strings.
	 */
	private void requestAddLike() {
		PhotoLikeAddRequest like = new PhotoLikeAddRequest(this.getActivity(),
				this.albumId, photo.getPhotoId(), null);
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(
				new OnAddLikeRequestListener(), this.getActivity());
		client.setJsonParser(new PhotoLikeAddParser());
		client.execute(new PhotoAlbumApiPayload(REQUEST_ADD_LIKE_ID, like));
	}

	private void requestRemoveLike() {
		PhotoLikeDelRequest photoLikeDelRequest = new PhotoLikeDelRequest(
				this.getActivity(), String.valueOf(albumId),
				String.valueOf(photo.getPhotoId()), null);
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(
				new OnRemoveLikeRequestListener(), this.getActivity());
		client.setJsonParser(new PhotoLikeDelParser());
		client.execute(new PhotoAlbumApiPayload(REQUEST_REMOVE_LIKE_ID,
				photoLikeDelRequest));
	}

	@Override
	public void setZoomModeOfPhoto(boolean isZoomable) {

		// In zoom mode the comment list is hidden so the image has the whole area.
		imageView.setEnableZoom(isZoomable);

		if (isZoomable) {
			getListView().setVisibility(View.GONE);
		} else {
			getListView().setVisibility(View.VISIBLE);
		}

	}

	/**
	 * An empty owner hash gives false. If the user owns the photo, the answer is whether the
	 * adapter has any comment-type entries; otherwise it is whether the user has at least one
	 * comment. Example: owner "A", user "B", three comments, none by "B", gives false.
	 */
	@Override
	public boolean isAbleCommentDelete(String userHashOfPhotoOwner) {
		if (StringUtils.isEmpty(userHashOfPhotoOwner)) {
			return false;
		}

		String myUserHash = getLoginUserHash();
		// getLoginUserHash never returns null, so equals can be called on it directly.
		if (myUserHash.equals(userHashOfPhotoOwner)) {
			if (commentAdapter.getCommentTypeCount() > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			if (commentAdapter.getUserCommentCount(myUserHash) > 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Inserts the comment at once as a placeholder with the temporary id and the current time as
	 * both create and update time; OnAddCommentListener later finds it by that create time.
	 */
	@Override
	public void sendComment(String comment) {
		Activity activity = getActivity();
		// When the fragment is detached, nothing is shown or sent.
		if (activity != null) {
			Date currTime = new Date();
			FeedBack feedBack = new FeedBack();
			feedBack.setFeedbackId(lastAddedCommentTempID);
			feedBack.setAlbumId(albumId);
			feedBack.setComment(comment);
			feedBack.setCreateDttm(currTime);
			feedBack.setUpdateDttm(currTime);
			feedBack.setFeedbackType(FeedBack.Type.COMMENT);
			feedBack.setUserHash(getLoginUserHash());
			commentAdapter.addToFirstFeedBack(feedBack);
			moveToLastItemInListView();
			EventCollector.click(NstatFactory.getSession(),
					NstatFactory.newEvent("end",
							"send"));
			requestAddComment(comment, currTime);
		}
	}

	/**
	 * The dialog is shown before the request and hidden by OnAddLikeRequestListener on either
	 * outcome.
	 */
	@Override
	public void sendLike() {
		showProgressBarDialog();
		requestAddLike();
		EventCollector.click(
				NstatFactory.getSession(),
				NstatFactory.newEvent("end",
						"like"));
	}

	@Override
	public void sendUnlike() {
		showProgressBarDialog();
		requestRemoveLike();
		EventCollector.click(
				NstatFactory.getSession(),
				NstatFactory.newEvent("end",
						"unlike"));
	}

	@Override
	public boolean isLiked() {
		// Without a photo this always reports not liked.
		return photo != null && photo.isAlreadyLiked();
	}

	/**
	 * A null owner or delete mode off gives DEFAULT. Delete mode on the user's own photo gives
	 * MY_PHOTO_DELETE_COMMENT and logs an event, and delete mode on someone else's photo gives
	 * OTHERS_PHOTO_DELETE_COMMENT.
	 */
	@Override
	public void setCommentDeleteMode(String photoOwnerHash,
			boolean isDeleteMode) {
		if (photoOwnerHash == null) {
			commentAdapter.changeMode(CommentAdapter.Mode.DEFAULT);
		} else if (isDeleteMode && photoOwnerHash.equals(getLoginUserHash())) {
			EventCollector.click(NstatFactory.getSession(),
					NstatFactory.newEvent("end",
							"deletemode"));
			commentAdapter.changeMode(CommentAdapter.Mode.MY_PHOTO_DELETE_COMMENT);
		} else if (isDeleteMode) {
			commentAdapter
					.changeMode(CommentAdapter.Mode.OTHERS_PHOTO_DELETE_COMMENT);
		} else {
			commentAdapter.changeMode(CommentAdapter.Mode.DEFAULT);
		}
	}

	/**
	 * Reads LoginInfo from the shared container on every call and turns a null hash into "", so
	 * callers can compare without null checks.
	 */
	private String getLoginUserHash() {
		String userHash = BeanContainerImpl.instance()
				.getBean(LoginInfo.class).getUserHash();
		if (userHash == null) {
			userHash = "";
		}
		return userHash;
	}

	/**
	 * On first use, builds a full-screen translucent dialog with a centered spinner over a
	 * half-transparent dark background. It cannot be cancelled, so the user waits for the
	 * response.
	 */
	private void showProgressBarDialog() {
		if (progressBarDialog == null) {
			Context context = getActivity();
			progressBarDialog = new Dialog(context,
					android.R.style.Theme_Translucent_NoTitleBar);

			progressBarDialog.setTitle(null);

			ProgressBar progress = new ProgressBar(context);

			LinearLayout container = new LinearLayout(context);
			container.setBackgroundColor(0x80030303);
			container.addView(progress);
			container.setGravity(Gravity.CENTER);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			progressBarDialog.setContentView(container, params);
			progressBarDialog.setCancelable(false);
			progressBarDialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}

		// Skips show() if the dialog is already up, so repeated taps do not stack it.
		if (!progressBarDialog.isShowing()) {
			progressBarDialog.show();
		}
	}

	private void hideProgressBarDialog() {
		// Does nothing if the dialog was never built or is already hidden.
		if (progressBarDialog == null || !progressBarDialog.isShowing()) {
			return;
		}
		progressBarDialog.dismiss();
	}

	private void initImageDownloader() {
		bigImageDownloader = container.getBean("bigImageDownloader",
				ImageDownloader.class);
	}

	/**
	 * Both callbacks end the refresh state and the header spinner. On success the returned entries
	 * are appended and the list can scroll to the end. Both callbacks do nothing once
	 * onDestroyView has cleared listView.
	 */
	private class OnFeedBackListListener implements AsyncTaskRequestListener {

		boolean doseMoveToLastItem;

		/**
		 * With this constructor, no scroll happens after the load.
		 */
		public OnFeedBackListListener() {
		}

		public OnFeedBackListListener(boolean doseMoveToLastItem) {
			this.doseMoveToLastItem = doseMoveToLastItem;
		}

		@Override
		public void onRequestComplete(
				PhotoAlbumApiPayload apiResponse) {
			if (listView != null) {
				isDuringRefreshCommentList = false;
				listView.onHeaderRefreshComplete();

				FeedBackList feedBackList = (FeedBackList) apiResponse
						.getParsedResultData();
				// When nothing was parsed, nothing is appended, but the refresh state above is
				// still cleared.
				if (feedBackList != null) {
					commentAdapter.addToLastFeedBackList(feedBackList
							.getFeedBackList());
				}

				if (doseMoveToLastItem) {
					moveToLastItemInListView();
				}
			}
		}

		@Override
		public void onRequestFailed(
				PhotoAlbumApiPayload apiResponse) {
			if (listView != null) {
				isDuringRefreshCommentList = false;
				listView.onHeaderRefreshComplete();
			}
		}
	}

	@Override
	public void moveToLastItemInListView() {
		selectLastItemInListView();
	}

	/**
	 * Selection is deferred by the given milliseconds by posting to the list view held at the time
	 * of the call.
	 */
	@Override
	public void moveToLastItemInListView(long millis) {
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				selectLastItemInListView();
			}
		}, millis);
	}

	private void selectLastItemInListView() {
		// The last position is count - 1, so an empty adapter gives -1.
		int lastItemPosition = commentAdapter.getCount() - 1;
		listView.setSelection(lastItemPosition);
	}

	@Override
	public void initZoomOfImageView() {
		imageView.setImageOriginalSize();
	}

	/**
	 * On success, removes the user's like entry from the adapter, clears the photo's liked flag
	 * and tells the parent activity, which must implement ParentCommand. On failure, shows the
	 * server's message. The dialog is hidden either way.
	 */
	public class OnRemoveLikeRequestListener implements AsyncTaskRequestListener {

		@Override
		public void onRequestComplete(
				PhotoAlbumApiPayload apiResponse) {
			commentAdapter.removeLike(getLoginUserHash());
			photo.setAlreadyLiked(false);
			((ParentCommand) EndPageListFragment.this.getActivity())
					.setLike(false);
			hideProgressBarDialog();
		}

		@Override
		public void onRequestFailed(
				PhotoAlbumApiPayload apiResponse) {
			Toast.makeText(EndPageListFragment.this.getActivity(),
					apiResponse.getErrorMessage().getMessage(),
					Toast.LENGTH_SHORT).show();
			hideProgressBarDialog();
		}

	}

	public class OnAddLikeRequestListener implements AsyncTaskRequestListener {

		@Override
		public void onRequestComplete(
				PhotoAlbumApiPayload apiResponse) {
			ConcurrentHashMap<String, String> result = apiResponse
					.getParsedResultParams();
			FeedBack feedBack = new FeedBack();
			String s = result.get("feedbackId");
			Date updateTime;
			// A missing or non-numeric feedbackId, or an unparsable time, hides the dialog and
			// returns without marking the photo liked.
			try {
				feedBack.setFeedbackId(Integer.parseInt(s));
				updateTime = EndPageDateUtil
						.parseByServerConvention(result.get("updateDttm"));
			} catch (Exception e) {
				e.printStackTrace();
				hideProgressBarDialog();
				return;
			}
			feedBack.setUpdateDttm(updateTime);

			feedBack.setUserHash(EndPageListFragment.this.getLoginUserHash());
			feedBack.setFeedbackType(FeedBack.Type.LIKE);
			feedBack.setAlbumId(albumId);

			// The like entry is built locally from the server's id and time, then added to the
			// adapter, the photo and the parent activity.
			commentAdapter.addToFirstFeedBack(feedBack);
			photo.setAlreadyLiked(true);
			((ParentCommand) EndPageListFragment.this.getActivity())
					.setLike(true);
			hideProgressBarDialog();
			moveToLastItemInListView();
		}

		@Override
		public void onRequestFailed(
				PhotoAlbumApiPayload apiResponse) {
			Toast.makeText(EndPageListFragment.this.getActivity(),
					apiResponse.getErrorMessage().getMessage(),
					Toast.LENGTH_SHORT).show();
			hideProgressBarDialog();
		}

	}

	/**
	 * Carries the placeholder's create time and temporary id from requestAddComment into the
	 * callbacks.
	 */
	public class OnAddCommentListener implements AsyncTaskRequestListener {
		private Date createTime;

		private int tempFeedBackId;

		public OnAddCommentListener(Context context, Date createTime,
				int tempFeedBackId) {
			this.createTime = createTime;
			this.tempFeedBackId = tempFeedBackId;
		}

		@Override
		public void onRequestComplete(
				PhotoAlbumApiPayload apiResponse) {
			ConcurrentHashMap<String, String> result = apiResponse
					.getParsedResultParams();
			String feedBackId = result.get("feedbackId");
			Date updateTime;
			try {
				updateTime = EndPageDateUtil.parseByServerConvention(result
						.get("updateDttm"));
				// Without a server id the placeholder keeps its temporary id. A parse failure is
				// only printed and leaves the placeholder as it is.
				if (feedBackId != null) {
					FeedBack target = commentAdapter
							.getFeedBackByUpdateTime(createTime);
					if (target != null) {
						// The placeholder found by create time takes the server id and time, and
						// the adapter is then told to redraw.
						target.setFeedbackId(Integer.parseInt(feedBackId));
						target.setUpdateDttm(updateTime);
						commentAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onRequestFailed(
				PhotoAlbumApiPayload apiResponse) {
			if (apiResponse.getErrorMessage() != null) {
				String msg = apiResponse.getErrorMessage().getMessage();
				// Error code 2003 shows an alert and finishes the activity when the alert is
				// dismissed; any other non-empty message is shown as a toast.
				if ("2003".equals(apiResponse.getErrorMessage().getErrorCode())) {
					AlertDialog dialog = UIUtils.showAlertDialogSafe(
							EndPageListFragment.this.getActivity(), msg);

					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							getActivity().finish();
						}
					});
				} else if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(EndPageListFragment.this.getActivity(),
							apiResponse.getErrorMessage().getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
			// The placeholder is removed by its temporary id on every failure, with or without an
			// error message.
			commentAdapter.removeFeedBack(tempFeedBackId);
		}
	}

	/**
	 * Removes the deleted comment from the adapter on success, and dismisses the deleting dialog
	 * whether the request succeeds or fails.
	 */
	public class OnRemoveCommentListener extends DefaultAlertRequestListener {

		private String feedBackId;

		public OnRemoveCommentListener(Context context, String feedBackId) {
			super(context);
			this.feedBackId = feedBackId;
		}

		@Override
		public void onRequestComplete(
				PhotoAlbumApiPayload apiResponse) {
			try {
				// A non-numeric id is only printed, and the row stays in the list.
				commentAdapter.removeFeedBack(Integer.parseInt(feedBackId));
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onRequestFailed(
				PhotoAlbumApiPayload apiResponse) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Toast.makeText(EndPageListFragment.this.getActivity(),
					apiResponse.getErrorMessage().getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Hides the progress bar when a download finishes, whether it succeeded or not, and logs
	 * native heap use.
	 */
	private ImageDownloader.OnLoadListener bigImageDownloaderListener = new ImageDownloader.OnLoadListener() {

		@Override
		public void onPreReserved(ImageView iv, String urlString) {
		}

		@Override
		public void onLoadCompleted(ImageView iv, boolean success,
				SafeBitmap safeBitmap) {
			Logger.d(TAG, "onLoadCompleted() " + index + " native allocated: "
					+ Debug.getNativeHeapAllocatedSize() / 1024 + "KB, free: "
					+ Debug.getNativeHeapFreeSize() / 1024 + "KB, size: "
					+ android.os.Debug.getNativeHeapSize() / 1024 + "KB");
			progressBar.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Built when the fragment object is created. A confirmed single tap, meaning one not followed
	 * by a second tap, asks the parent activity to toggle its mode.
	 */
	GestureDetector imageViewDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			((ParentCommand)getActivity()).toggleMode();
			return true;
		}
	});
	
	/**
	 * Same single-tap handling as imageViewDetector, applied to touches on the comment list.
	 */
	GestureDetector listViewDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			((ParentCommand)getActivity()).toggleMode();
			return true;
		}
	});

}
