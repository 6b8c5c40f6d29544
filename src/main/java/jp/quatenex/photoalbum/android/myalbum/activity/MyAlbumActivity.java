package jp.quatenex.photoalbum.android.myalbum.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.MainTabData;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.helper.ImageCacheHelper;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.friends.util.FriendsConstFields;
import jp.quatenex.photoalbum.android.friends.util.FriendsRequestUtils;
import jp.quatenex.photoalbum.android.myalbum.adapter.AlbumListAdapter;
import jp.quatenex.photoalbum.android.myalbum.adapter.EditAlbumListAdapter;
import jp.quatenex.photoalbum.android.myalbum.controller.LocalCopyStateKeeper;
import jp.quatenex.photoalbum.android.myalbum.parser.AlbumUpdateSortBulkParser;
import jp.quatenex.photoalbum.android.myalbum.prefs.MyAlbumPreferences;
import jp.quatenex.photoalbum.android.myalbum.request.AlbumUpdateSortBulkRequest;
import jp.quatenex.photoalbum.android.myalbum.util.MyAlbumConstFields;
import jp.quatenex.photoalbum.android.myalbum.util.MyAlbumUtils;
import jp.quatenex.photoalbum.android.myalbum.util.MyalbumRequestUtils;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.database.dao.MyAlbumDAO;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.network.model.AlbumList;
import jp.quatenex.photoalbum.android.network.upload.FileUploader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab 0: the signed-in user's albums. The grid always shows the albums stored in Tbl_Album. Each
 * refresh syncs that table with the server (only the albums changed since the last sync), then
 * registers on the server the albums created while the add request could not be sent. In edit mode
 * the albums are reordered by dragging their handle, and the moves are sent in one bulk request.
 */
public class MyAlbumActivity extends BaseActivity implements AsyncTaskRequestListener, Observer,
		LocalCopyStateKeeper.LocalCopyStateChangedListener {

	private static final String TAG = "MyAlbumActivity";

	private static final int TAB_INDEX_MYALBUM = 0;

	private static final String TASK_ADD_LOCAL_ALBUM = "addLocalAlbum";
	private static final String TASK_ALBUM_UPDATE_SORT_BULK = "albumUpdateSortBulk";

	/**
	 * While a handle is dragged within this part of the list's height from its top or bottom, the
	 * list scrolls.
	 */
	private static final float DRAG_SCROLL_ZONE_RATIO = 0.15f;
	private static final int DRAG_SCROLL_STEP = 40;

	/**
	 * Albums are shown by sort number, highest first. An album without one (0) has not been
	 * synced yet, so it is newer than all and comes first.
	 */
	private static final Comparator<Album> ALBUM_ORDER = new Comparator<Album>() {
		@Override
		public int compare(Album lhs, Album rhs) {
			return Integer.compare(sortKey(rhs), sortKey(lhs));
		}

		private int sortKey(Album album) {
			return album.getSortNo() == 0 ? Integer.MAX_VALUE : album.getSortNo();
		}
	};

	private ListView albumListView;
	private ListView editListView;
	private View newAlbumButton;
	private TextView emptyTextView;

	/**
	 * Shared with the adapter, which keeps the list by reference.
	 */
	private List<Album> albumList = new ArrayList<Album>();
	private AlbumListAdapter adapter;
	private EditAlbumListAdapter editAdapter;
	private MyAlbumDAO albumDao;

	/**
	 * True from the album list request until the last local album has been registered, or until a
	 * request of that chain fails.
	 */
	private boolean isSyncing = false;
	/**
	 * The update time sent as "end" by every page of the running sync, and the newest update time
	 * received so far in it.
	 */
	private String albumListEnd;
	private String latestDttm;
	private int addingLocalId;
	/**
	 * True when the stored albums were cleared while a sync was running, so a full reload must
	 * follow it.
	 */
	private boolean reloadAfterSync = false;

	private boolean paused = false;

	private boolean isEditMode = false;
	private JSONArray sortHistory;
	private int dragFrom = ListView.INVALID_POSITION;
	private int dragPosition = ListView.INVALID_POSITION;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyAlbumConstFields.MSG_REQUEST_ALBUM_LIST:
				requestAlbumList(-1);
				break;
			case MyAlbumConstFields.MSG_REQUEST_EXECUTING_TASK_QUEUE:
				requestAddLocalAlbum();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npa_myalbum_activity);
		setTitleBar(R.string.myalbum, -1, R.attr.imgBtnAlbumEdit);

		albumDao = new MyAlbumDAO(this);
		initUI();

		LocalCopyStateKeeper.getInstance().registerDBCompleteListener(this);
		MainTabData.getInstance().addObserver(this);
	}

	private void initUI() {
		albumListView = (ListView) findViewById(R.id.npa_myalbum_albumlist);
		albumListView.setSelector(R.drawable.npa_myalbum_selector_null);
		editListView = (ListView) findViewById(R.id.npa_myalbum_edit_albumlist);
		editListView.setOnTouchListener(dragTouchListener);
		emptyTextView = (TextView) findViewById(R.id.npa_myalbum_no_album_text);

		newAlbumButton = findViewById(R.id.npa_myalbum_new_album_button);
		newAlbumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchNewAlbumActivity();
			}
		});

		adapter = new AlbumListAdapter(this, albumList);
		adapter.setOnCustomGridItemClickListener(new AlbumListAdapter.OnGridItemClickListener() {
			@Override
			public void onItemClick(View view, int position, Album album) {
				launchPhotoListActivity(album);
			}
		});
		albumListView.setAdapter(adapter);
	}

	@Override
	protected boolean isChildOfMainTabActivity() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Thumbnails are dropped only if the tab is still in the background when the delay ends.
		ImageCacheHelper.releaseBitmapWithDelay(new Runnable() {
			@Override
			public void run() {
				if (paused) {
					adapter.clearBitmapCache();
				}
			}
		});
		paused = true;
	}

	@Override
	protected void onDestroy() {
		LocalCopyStateKeeper.getInstance().unregisterDBCompleteListener(this);
		MainTabData.getInstance().deleteObserver(this);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Shows the albums of the DB at once, then starts a sync unless one is running.
	 */
	private void refresh() {
		loadAlbumsFromDB();
		if (!isSyncing) {
			isSyncing = true;
			handler.sendEmptyMessage(MyAlbumConstFields.MSG_REQUEST_ALBUM_LIST);
		}
	}

	private void loadAlbumsFromDB() {
		albumList.clear();
		albumList.addAll(albumDao.getAlbumList());
		Collections.sort(albumList, ALBUM_ORDER);
		adapter.notifyDataSetChanged();
		emptyTextView.setVisibility(!isEditMode && albumList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * start -1 begins a sync: every page of it asks for the albums changed after the update time
	 * stored by the last finished sync (all albums when there is none).
	 */
	private void requestAlbumList(int start) {
		if (start < 0) {
			albumListEnd = MyAlbumPreferences.getAlbumListUpdateDttm(this);
			latestDttm = albumListEnd;
		}
		LoginInfo loginInfo = container.getBean(LoginInfo.class);
		FriendsRequestUtils.getAlbumList(this, loginInfo.getUserHash(), start, albumListEnd);
	}

	private void onAlbumListReceived(AlbumList albumListObj) {
		if (reloadAfterSync) {
			reloadAfterSync = false;
			requestAlbumList(-1);
			return;
		}
		List<Album> received = albumListObj.getAlbumList();
		for (Album album : received) {
			if (album.getDeleteFlag() != 0) {
				albumDao.deleteAlbum(album.getAlbumId());
			} else {
				albumDao.insertOrUpdateAlbum(album);
			}
		}
		latestDttm = MyAlbumUtils.getLatestDttm(latestDttm, received);
		loadAlbumsFromDB();

		if (albumListObj.isHasNext() && received.size() > 0) {
			requestAlbumList(received.get(received.size() - 1).getSortNo());
		} else {
			MyAlbumPreferences.setAlbumListUpdateDttm(this, latestDttm);
			handler.sendEmptyMessage(MyAlbumConstFields.MSG_REQUEST_EXECUTING_TASK_QUEUE);
		}
	}

	/**
	 * Sends the add request of one album that exists only in the DB (negative album id). Each
	 * success sends the next one, until none is left.
	 */
	private void requestAddLocalAlbum() {
		Album localAlbum = albumDao.getLocalAlbum(MyAlbumConstFields.LOCAL_ALBUM_PROJECTION);
		// An album whose photos are still being copied is registered by UploadPhotosActivity.
		if (localAlbum == null || LocalCopyStateKeeper.getInstance().isAlbumLocalCopying(localAlbum.getLocalId())) {
			isSyncing = false;
			if (reloadAfterSync) {
				reloadAfterSync = false;
				refresh();
			}
			return;
		}
		addingLocalId = localAlbum.getLocalId();
		Logger.d(TAG, "requestAddLocalAlbum : localId=" + addingLocalId);
		MyalbumRequestUtils.addAlbum(this, TASK_ADD_LOCAL_ALBUM, localAlbum.getAlbumName(), localAlbum.getMemo(),
				localAlbum.getOpenType(), localAlbum.getShareUserList(), null);
	}

	private void onLocalAlbumAdded(Album addedAlbum) {
		int albumId = addedAlbum.getAlbumId();
		Logger.d(TAG, "onLocalAlbumAdded : localId=" + addingLocalId + ", albumId=" + albumId);
		albumDao.updateAlbumIdWithRealId(addingLocalId, albumId);
		LocalCopyStateKeeper.getInstance().replaceAlbumId(addingLocalId, albumId);
		// The uploader waits for the real id of an album before sending its photos.
		FileUploader.getInstance().start();
		loadAlbumsFromDB();
		handler.sendEmptyMessage(MyAlbumConstFields.MSG_REQUEST_EXECUTING_TASK_QUEUE);
	}

	@Override
	public void onRequestComplete(PhotoAlbumApiPayload payload) {
		String taskType = payload.getTaskType();
		if (FriendsConstFields.TASK_ALBUM_LIST.equals(taskType)) {
			onAlbumListReceived((AlbumList) payload.getParsedResultData());
		} else if (TASK_ADD_LOCAL_ALBUM.equals(taskType)) {
			onLocalAlbumAdded((Album) payload.getParsedResultData());
		} else if (TASK_ALBUM_UPDATE_SORT_BULK.equals(taskType)) {
			onAlbumOrderSaved();
		}
	}

	@Override
	public void onRequestFailed(PhotoAlbumApiPayload payload) {
		String taskType = payload.getTaskType();
		String errorMsg = payload.getErrorMessage().getMessage();
		Logger.d(TAG, "onRequestFailed : " + taskType + ", ErrorMessage=" + errorMsg);

		if (TASK_ALBUM_UPDATE_SORT_BULK.equals(taskType)) {
			dismissProgressDialog();
			exitEditMode();
		} else {
			isSyncing = false;
			reloadAfterSync = false;
			// A local album that could not be registered is tried again on the next refresh.
			if (TASK_ADD_LOCAL_ALBUM.equals(taskType)) {
				return;
			}
		}
		if (!TextUtils.isEmpty(errorMsg)) {
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}

	private void launchPhotoListActivity(Album album) {
		Intent intent = new Intent(this, PhotoListActivity.class);
		intent.putExtra("ex_album_obj", album);
		intent.putExtra("ex_is_myalbum", true);
		startActivity(intent);
	}

	private void launchNewAlbumActivity() {
		Intent intent = new Intent(this, NewAlbumActivity.class);
		intent.putExtra(MyAlbumConstFields.KEY_NEW_ALBUM_TYPE, MyAlbumConstFields.VALUE_NEW_ALBUM_TYPE_ADD);
		startActivity(intent);
	}

	//////////////////////////////////////////
	// Album order edit
	//////////////////////////////////////////

	@Override
	public void onClickRightTitleButton(View view) {
		if (isEditMode) {
			saveAlbumOrder();
		} else {
			enterEditMode();
		}
	}

	/**
	 * Only albums known to the server can be reordered, so local albums are left out.
	 */
	private void enterEditMode() {
		LinkedList<Album> serverAlbums = new LinkedList<Album>();
		for (Album album : albumList) {
			if (!MyAlbumUtils.isLocalAlbum(album)) {
				serverAlbums.add(album);
			}
		}
		if (serverAlbums.isEmpty()) {
			return;
		}
		isEditMode = true;
		sortHistory = new JSONArray();
		editAdapter = new EditAlbumListAdapter(this, serverAlbums);
		editListView.setAdapter(editAdapter);

		editListView.setVisibility(View.VISIBLE);
		albumListView.setVisibility(View.GONE);
		newAlbumButton.setVisibility(View.GONE);
		emptyTextView.setVisibility(View.GONE);
		setTitleBar(R.string.edit, -1, R.attr.imgBtnDone);
	}

	private void exitEditMode() {
		isEditMode = false;
		editListView.setVisibility(View.GONE);
		albumListView.setVisibility(View.VISIBLE);
		newAlbumButton.setVisibility(View.VISIBLE);
		setTitleBar(R.string.myalbum, -1, R.attr.imgBtnAlbumEdit);
		loadAlbumsFromDB();
	}

	private void saveAlbumOrder() {
		if (sortHistory.length() == 0) {
			exitEditMode();
			return;
		}
		AlbumUpdateSortBulkRequest request = new AlbumUpdateSortBulkRequest(sortHistory.toString());
		String end = MyAlbumPreferences.getAlbumListUpdateDttm(this);
		if (!TextUtils.isEmpty(end)) {
			request.setEnd(end);
		}
		showProgressDialog(R.string.npa_loading_processing);
		PhotoAlbumApiClient client = new PhotoAlbumApiClient(this);
		client.setJsonParser(new AlbumUpdateSortBulkParser());
		client.execute(new PhotoAlbumApiPayload(TASK_ALBUM_UPDATE_SORT_BULK, request));
	}

	/**
	 * The grid follows the DB order, and the new order is known only to the server, so every
	 * album but the local ones is loaded again.
	 */
	private void onAlbumOrderSaved() {
		dismissProgressDialog();
		albumDao.cleanDBExceptLocalAlbum();
		MyAlbumPreferences.resetAlbumListUpdateDttm(this);
		exitEditMode();
		reloadAfterSync = isSyncing;
		refresh();
	}

	/**
	 * Records the album at targetPosition with its neighbours in the new order, as
	 * {targetAlbumId, previousAlbumId, nextAlbumId}; a neighbour is left out at either end.
	 */
	private void appendHistoryToBulk(int targetPosition) {
		LinkedList<Album> albums = editAdapter.getData();
		try {
			JSONObject bulkItem = new JSONObject();
			bulkItem.put("targetAlbumId", albums.get(targetPosition).getAlbumId());
			if (targetPosition - 1 >= 0) {
				bulkItem.put("previousAlbumId", albums.get(targetPosition - 1).getAlbumId());
			}
			if (targetPosition + 1 < albums.size()) {
				bulkItem.put("nextAlbumId", albums.get(targetPosition + 1).getAlbumId());
			}
			Logger.d(TAG, "appendHistoryToBulk() bulkItem=" + bulkItem.toString());
			sortHistory.put(bulkItem);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A drag starts on an album's handle. The album moves to the row under the finger as it goes,
	 * and the move is recorded when the finger is lifted.
	 */
	private View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			int position = editListView.pointToPosition((int) ev.getX(), (int) ev.getY());
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				dragFrom = isOnDragger(position, ev) ? position : ListView.INVALID_POSITION;
				dragPosition = dragFrom;
				return dragFrom != ListView.INVALID_POSITION;
			case MotionEvent.ACTION_MOVE:
				if (dragFrom == ListView.INVALID_POSITION) {
					return false;
				}
				if (position != ListView.INVALID_POSITION && position != dragPosition) {
					editAdapter.reorderList(dragPosition, position);
					dragPosition = position;
					editAdapter.notifyDataSetChanged();
				}
				float zone = editListView.getHeight() * DRAG_SCROLL_ZONE_RATIO;
				if (ev.getY() < zone) {
					editListView.smoothScrollBy(-DRAG_SCROLL_STEP, 0);
				} else if (ev.getY() > editListView.getHeight() - zone) {
					editListView.smoothScrollBy(DRAG_SCROLL_STEP, 0);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragFrom == ListView.INVALID_POSITION) {
					return false;
				}
				if (dragPosition != dragFrom) {
					appendHistoryToBulk(dragPosition);
				}
				dragFrom = ListView.INVALID_POSITION;
				return true;
			}
			return false;
		}
	};

	private boolean isOnDragger(int position, MotionEvent ev) {
		if (position == ListView.INVALID_POSITION) {
			return false;
		}
		View row = editListView.getChildAt(position - editListView.getFirstVisiblePosition());
		View dragger = row == null ? null : row.findViewById(R.id.npa_edit_album_list_dragger);
		if (dragger == null) {
			return false;
		}
		int[] location = new int[2];
		dragger.getLocationOnScreen(location);
		return ev.getRawX() >= location[0] && ev.getRawX() <= location[0] + dragger.getWidth();
	}

	@Override
	public void onBackPressed() {
		if (isEditMode) {
			exitEditMode();
		} else {
			super.onBackPressed();
		}
	}

	//////////////////////////////////////////
	// Options menu
	//////////////////////////////////////////

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.npa_myalbum_albumlist_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.npa_myalbum_menu_new_album).setVisible(!isEditMode);
		menu.findItem(R.id.npa_myalbum_menu_edit_order).setVisible(!isEditMode);
		menu.findItem(R.id.npa_myalbum_menu_done).setVisible(isEditMode);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.npa_myalbum_menu_new_album:
			launchNewAlbumActivity();
			return true;
		case R.id.npa_myalbum_menu_edit_order:
			enterEditMode();
			return true;
		case R.id.npa_myalbum_menu_done:
			saveAlbumOrder();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	//////////////////////////////////////////
	// Outside changes
	//////////////////////////////////////////

	/**
	 * Tab switches: showing this tab again refreshes it.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (((Integer) data).intValue() == TAB_INDEX_MYALBUM) {
			refresh();
		}
	}

	/**
	 * Photos copied for upload have been saved to the DB.
	 */
	@Override
	public void onCompleteSavingToDB(int localId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	/**
	 * Called on the main thread when waiting uploads were deleted.
	 */
	@Override
	public void onDeletePhoto(int localId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadAlbumsFromDB();
			}
		});
	}
}
