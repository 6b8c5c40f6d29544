/*
 * Shows the friends tab as one sectioned list with three sections: new people who started sharing,
 * my friends, and people sharing with me. Loading runs as a handler message chain. It pages new
 * friended users from the API, then pages friend details changed since the latest stored relation
 * time, writes them to the local database on a worker thread, swaps in two fresh cursors, and
 * finally asks for profile updates for the visible rows. API replies come back through
 * onRequestComplete and onRequestFailed, which route by task type, and a failed load step still
 * moves the chain on. Delete and share actions change the stored relation type on a worker thread
 * and post the new cursors back to the main thread.
 */
package jp.quatenex.photoalbum.android.friends.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.BackgroundImageDownloader;
import jp.quatenex.android.common.image.MemoryCacheHandler;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.helper.ImageCacheHelper;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils;
import jp.quatenex.photoalbum.android.friends.adapter.FriendArrayAdapter;
import jp.quatenex.photoalbum.android.friends.adapter.FriendCursorAdapter;
import jp.quatenex.photoalbum.android.friends.adapter.FriendListAdapter;
import jp.quatenex.photoalbum.android.friends.data.FriendTabData;
import jp.quatenex.photoalbum.android.friends.data.PersistentFriendInfo;
import jp.quatenex.photoalbum.android.friends.util.FriendsConstFields;
import jp.quatenex.photoalbum.android.friends.util.FriendsRequestUtils;
import jp.quatenex.photoalbum.android.friends.util.FriendsUtil;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.database.dao.NpaDAO;
import jp.quatenex.photoalbum.android.network.exception.DAOException;
import jp.quatenex.photoalbum.android.network.model.Friend;
import jp.quatenex.photoalbum.android.network.model.User;
import jp.quatenex.photoalbum.android.network.model.UserList;
import jp.quatenex.photoalbum.android.network.util.DateUtils;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

/**
 * Acts as the listener for its own API requests, uses scroll events to decide which rows get
 * profile refreshes, and observes FriendTabData so it can reload when this tab is signalled.
 */
public class FriendListActivity extends BaseFriendActivity implements AsyncTaskRequestListener,
		AbsListView.OnScrollListener, Observer {

	private static final String TAG = FriendListActivity.class.getSimpleName();

	private ListView list;
	private LinearLayout emptyLayout;
	private RelativeLayout progressLayout;
	/**
	 * Rows of my friends and of people sharing with me. Both are null until a database query
	 * succeeds, are replaced only in refreshAdapter(Cursor[]), and are closed in onDestroy.
	 */
	private Cursor friendCursor;
	private Cursor friendedCursor;

	private FriendListAdapter friendListAdapter;
	private FriendArrayAdapter<Friend> newFriendAdapter;
	private FriendCursorAdapter friendsAdapter;
	private FriendCursorAdapter sharingAdapter;

	private ProgressDialog progressDialog;

	// list position -> user hash of profiles requested for image path updates
	private HashMap<Integer, String> requestedUser;
	/**
	 * Collects every page of friend details from getFriendListDetail. It is recreated at the start
	 * of each getFriends run and written to the database in saveFriendedListIntoDB.
	 */
	private ArrayList<Friend> updateFriends;

	private BackgroundImageDownloader backgroundImageDownloader;

	/**
	 * friendedListDttm is the stored latest relation time read when a load starts.
	 * friendListDetailDttm is the latest relation time already in the database, sent so only newer
	 * details come back.
	 */
	private String friendedListDttm;
	private String friendListDetailDttm;

	/**
	 * These hold the target of a pending delete or share between the request and its reply. A null
	 * hash, or a relation type of -1, means nothing is pending.
	 */
	private String deletedUserHash;
	private int deletedRelationType;
	private String addedUserHash;
	/**
	 * Read by the delayed release in onPause, so that resuming before the delay ends keeps the
	 * bitmaps.
	 */
	private boolean paused = false;

	/**
	 * Filled by adapters through addImageViewSet; these are the views whose bitmaps releaseBitmap
	 * frees.
	 */
	public HashSet<ImageView> imageViewSet = new HashSet<ImageView>();
	private final Context currentContext = this;

	/**
	 * The visible window reported by onScroll and reset in MSG_FINISH.
	 * requestFriendImagePathUpdate only looks at positions inside it.
	 */
	private int firstVisibleItem = 0;
	private int visibleItemCount = 0;
	/**
	 * Set by startLoad and cleared only by MSG_FINISH, so at most one load chain runs at a time.
	 */
	private boolean isNowDataInitializing = false;

	private static final int MSG_GET_NEW_FRIEND = 100;
	private static final int MSG_GET_FRIEND = 101;
	private static final int MSG_UPDATE_FRIEND_DB = 102;
	private static final int MSG_FINISH = 103;

	// loading runs as a chain: new friends -> friend details -> DB update -> finish
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_NEW_FRIEND:
				getNewFriends();
				break;
			case MSG_GET_FRIEND:
				// On a first load with no stored time, the friended users just collected are
				// dropped, so none of them appear as new. Their latest time has already been saved
				// for the next load.
				if (!StringUtils.isNotNull(friendedListDttm)) {
					newFriendAdapter.clearData();
				}
				getFriends();
				break;
			case MSG_UPDATE_FRIEND_DB:
				saveFriendedListIntoDB();
				break;
			case MSG_FINISH:
				firstVisibleItem = 0;
				isNowDataInitializing = false;
				hideProgress();
				// Caps the window at the first 6 rows. With 2 new, 3 friend and 4 sharing rows the
				// total is 9, so 6 is used; with 1+1+0 rows it is 2.
				visibleItemCount = newFriendAdapter.getCount() + friendCursor.getCount() + friendedCursor.getCount() > 6 ? 6
						: newFriendAdapter.getCount() + friendCursor.getCount() + friendedCursor.getCount();
				requestFriendImagePathUpdate();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.npa_friends_list_activity);

		// initUI must run first because initData attaches the sectioned adapter to the list that
		// initUI looks up.
		initUI();
		initData();
		initImageDownloader();
		FriendTabData.getInstance().addObserver(this);
		list.setOnScrollListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clearing paused cancels a release still waiting from onPause. Every resume also starts a
		// reload, which startLoad ignores if one is already running.
		paused = false;
		restoreBitmap();
		startLoad();
	}

	private void startLoad() {
		// A second call during a load is dropped rather than queued, so resumes and observer
		// updates that overlap a load do not restart it.
		if (isNowDataInitializing) {
			Logger.d(TAG, "now initializing!!");
			return;
		}
		isNowDataInitializing = true;
		newFriendAdapter.clearData();
		showProgress();
		handler.sendEmptyMessage(MSG_GET_NEW_FRIEND);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The runnable checks paused when it actually runs, so a pause followed by a quick resume
		// releases nothing.
		ImageCacheHelper.releaseBitmapWithDelay(new Runnable() {

			@Override
			public void run() {
				if (!paused) {
					Logger.d(TAG, "pause canceled!!");
					return;
				}
				releaseBitmap();
			}
		});
		paused = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Either cursor may still be null if no database query ever succeeded.
		if (friendCursor != null) {
			friendCursor.close();
		}
		if (friendedCursor != null) {
			friendedCursor.close();
		}
		FriendTabData.getInstance().deleteObserver(this);
	}

	private void initUI() {
		list = (ListView) findViewById(R.id.npa_friends_list);
		emptyLayout = (LinearLayout) findViewById(R.id.npa_friends_no_friend_layout);
		progressLayout = (RelativeLayout) findViewById(R.id.npa_friends_loading_layout);
	}

	private void initData() {
		requestedUser = new HashMap<Integer, String>();
		friendListAdapter = new FriendListAdapter(this);
		newFriendAdapter = new FriendArrayAdapter<Friend>(this, R.layout.npa_friends_list_item, R.id.npa_friends_id_text,
				-1, true, FriendsConstFields.TabType.FriendsList.ordinal());
		friendsAdapter = new FriendCursorAdapter(this, friendCursor, true, R.string.my_friends,
				FriendsConstFields.TabType.FriendsList.ordinal());
		sharingAdapter = new FriendCursorAdapter(this, friendedCursor, true, R.string.people_sharing_with_me,
				FriendsConstFields.TabType.FriendsList.ordinal());

		// Sections are added in this order, so list positions run through new friends first, then
		// my friends, then people sharing with me. The position checks in
		// requestFriendImagePathUpdate rely on this order.
		friendListAdapter.addSection("new", newFriendAdapter);
		friendListAdapter.addSection("myfriend", friendsAdapter);
		friendListAdapter.addSection("sharingwithme", sharingAdapter);
		list.setAdapter(friendListAdapter);
	}

	private void initImageDownloader() {
		BeanContainer container = BeanContainerImpl.instance();
		MemoryCacheHandler memoryCacheHandler = container.getBean(MemoryCacheHandler.class);
		// The memory cache is emptied each time the activity is created, before the downloader is
		// fetched from the container.
		memoryCacheHandler.clearCache();

		backgroundImageDownloader = container.getBean(BackgroundImageDownloader.class);

		ImageDownloaderListenerImpl impl = container.getBean(ImageDownloaderListenerImpl.class);
		impl.setCurrentContext(this);
	}

	private void releaseBitmap() {
		if (friendListAdapter != null) {
			ImageCacheHelper.releaseBitmapInHashSet(imageViewSet);
		}
	}

	private void restoreBitmap() {
		if (friendListAdapter != null) {
			friendListAdapter.notifyDataSetChanged();
		}
	}

	private void preloadImages(List<Friend> friends) {
		for (Friend friend : friends) {
			// Each friend's image path becomes a 95x95 crop proxy URL that is queued for download
			// ahead of the rows binding.
			String url = ImageProxyURLUtils.makeURL(friend.getImagePath(), ImageProxyURLUtils.ThumbnalType.Crop._95x95);
			backgroundImageDownloader.reserveDownload(url);
		}
	}

	private void showProgress() {
		emptyLayout.setVisibility(View.GONE);
		// The full-screen loading layout is shown only when the list has no rows; otherwise the
		// old rows stay visible during a reload.
		if (list.getCount() <= 0) {
			progressLayout.setVisibility(View.VISIBLE);
		}
	}

	private void hideProgress() {
		// The empty layout appears only when all three sections are empty. Null cursors count as
		// zero.
		if (!isFinishing()) {
			progressLayout.setVisibility(View.GONE);
			int count = 0;
			if (newFriendAdapter != null) {
				count += newFriendAdapter.getCount();
			}
			if (friendCursor != null) {
				count += friendCursor.getCount();
			}
			if (friendedCursor != null) {
				count += friendedCursor.getCount();
			}
			if (count <= 0) {
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected ProgressDialog showProgressDialog(String msg, boolean cancelable,
			DialogInterface.OnCancelListener onCancelListener) {
		if ((progressDialog != null) && (progressDialog.isShowing())) {
			dismissProgressDialog();
		}

		try {
			// The dialog is shown on the parent activity, since this activity runs inside a tab
			// host (see isChildOfMainTabActivity). If showing throws, the returned field is null.
			progressDialog = ProgressDialog.show(getParent(), null, msg, true, cancelable, onCancelListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return progressDialog;
	}

	@Override
	protected void dismissProgressDialog() {
		if ((progressDialog != null) && (progressDialog.isShowing())) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		progressDialog = null;
	}

	public void onFindFriendClick(View view) {
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "findtab"));
		FriendsActivity.selectTab(FriendsConstFields.TabType.FindFriends.ordinal());
	}

	/**
	 * Stores the latest relation time among the new friends for the next getNewFriends call. If
	 * getTimeLong gives 5, 9 and 7 for three entries, the second entry's string is saved.
	 */
	private void saveFriendedListDttm() {
		ArrayList<Friend> data = newFriendAdapter.getData();
		if (data != null) {
			if (data.size() > 0) {
				String latest = data.get(0).getRelationUpdateDttm();
				for (int i = 1; i < data.size(); i++) {
					if (DateUtils.getTimeLong(data.get(i).getRelationUpdateDttm()) > DateUtils.getTimeLong(latest)) {
						latest = data.get(i).getRelationUpdateDttm();
					}
				}
				PersistentFriendInfo.getInstance().setFriendedListLatestUpdateInfo(latest);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling settles, profiles for the visible rows are requested. When scrolling
		// starts, the position map is emptied, so replies that arrive later match no rows.
		synchronized (requestedUser) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				requestFriendImagePathUpdate();
			} else {
				requestedUser.clear();
			}
		}
	}

	@Override
	public void showContextMenu(final String userHash, String userNick, final int relationType) {
		String alternative;
		if (FriendsUtil.isMyFriend(relationType)) {
			alternative = currentContext.getResources().getString(R.string.npa_userpage_delete_friend);
		} else {
			alternative = currentContext.getResources().getString(R.string.npa_userpage_share);
		}
		CharSequence[] items = { userNick, alternative };
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					FriendsUtil.launchUserInfoPage(currentContext, userHash);
					EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "lselectfriend"));
				} else {
					if (FriendsUtil.isMyFriend(relationType)) {
						deleteFriend(userHash, relationType);
						EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "llistdelete"));
					} else {
						addFriend(userHash, 0);
						EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "llistshare"));
					}
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
	}

	@Override
	public void onRequestComplete(PhotoAlbumApiPayload payload) {
		String taskType = payload.getTaskType();
		if (taskType.equals("getFriendedList")) {
			getFriendedListDone(payload);
		} else if (taskType.equals("getFriendListDetail")) {
			getFriendListDetailDone(payload);
		} else if (taskType.equals("getUserProfile")) {
			getFriendImagePathDone(payload);
		} else if (taskType.equals("deleteFriend")) {
			deleteFriendDone();
		} else if (taskType.equals("addFriend")) {
			addFriendDone();
		}
	}

	@Override
	public void onRequestFailed(PhotoAlbumApiPayload payload) {
		String taskType = payload.getTaskType();
		// Every failure dismisses the dialog and shows any error text. A failed load step then
		// moves the chain to the next message, so MSG_FINISH is still reached. A failed delete or
		// share reloads the whole list, and a failed profile request does nothing more.
		String errorMessage = payload.getErrorMessage().getMessage();
		Logger.d(TAG, "onRequestFailed : " + taskType + ", ErrorMessage=" + errorMessage);
		dismissProgressDialog();
		if (!TextUtils.isEmpty(errorMessage)) {
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}
		if (taskType.equals("getFriendedList")) {
			handler.sendEmptyMessage(MSG_GET_FRIEND);
		} else if (taskType.equals("getFriendListDetail")) {
			handler.sendEmptyMessage(MSG_UPDATE_FRIEND_DB);
		} else if (taskType.equals("deleteFriend") || taskType.equals("addFriend")) {
			startLoad();
		}
	}

	@Override
	protected boolean isChildOfMainTabActivity() {
		return true;
	}

	private void getNewFriends() {
		emptyLayout.setVisibility(View.GONE);
		// Reads the time saved by saveFriendedListDttm during the previous load and asks for
		// friended users changed since then.
		friendedListDttm = PersistentFriendInfo.getInstance().getFriendedListLatestUpdateInfo();
		FriendsRequestUtils.getFriendedList(this, friendedListDttm);
	}

	private void getFriendedListDone(PhotoAlbumApiPayload payload) {
		UserList<Friend> friendListObj = (UserList<Friend>) payload.getParsedResultData();
		ArrayList<Friend> list = (ArrayList<Friend>) friendListObj.getResultList();
		// An empty or missing page skips straight to the friend-details step.
		if ((list == null) || (list.size() == 0)) {
			handler.sendEmptyMessage(MSG_GET_FRIEND);
			return;
		}
		preloadImages(list);
		ListIterator<Friend> i = list.listIterator();
		Friend f;
		while (i.hasNext()) {
			f = i.next();
			// An entry whose relation time equals the stored time was the newest one on the last
			// load, so it is not added again.
			if (!f.getRelationUpdateDttm().equals(friendedListDttm)) {
				newFriendAdapter.addData(f);
			}
		}
		if (StringUtils.isNotNull(friendedListDttm)) {
			newFriendAdapter.notifyDataSetChanged();
		}
		// Saved after each page, while friendedListDttm keeps the value from the start of the
		// load, so later pages are still compared against the old time.
		saveFriendedListDttm();

		if (friendListObj.getHasNext()) {
			// The next page is requested using the last user's nickname on this page as its
			// starting point, with the same stored time.
			FriendsRequestUtils.getFriendedList(this, list.get(list.size() - 1).getUserNick(), friendedListDttm, "");
		} else {
			handler.sendEmptyMessage(MSG_GET_FRIEND);
		}
	}

	/**
	 * Takes a worker thread's new friend and friended cursors into the fields, on the main thread,
	 * then refreshes. A query that failed (null) leaves that section's cursor as it was.
	 */
	private void refreshAdapter(Cursor[] cursors) {
		if (cursors[0] != null) {
			friendCursor = cursors[0];
		}
		if (cursors[1] != null) {
			friendedCursor = cursors[1];
		}
		refreshAdapter();
	}

	/**
	 * Swaps in the cursors held in the fields, so it must run on the main thread. Every caller
	 * reaches it through handler.post.
	 */
	public void refreshAdapter() {
		friendsAdapter.changeCursor(friendCursor);
		friendsAdapter.notifyDataSetChanged();
		sharingAdapter.changeCursor(friendedCursor);
		sharingAdapter.notifyDataSetChanged();
		if (StringUtils.isNotNull(friendedListDttm)) {
			newFriendAdapter.notifyDataSetChanged();
		}
		friendListAdapter.notifyDataSetChanged();
	}

	private void getFriends() {
		// Runs on a worker thread because reading the latest time is a database query. If the
		// query fails, the chain jumps to the database step with an empty updateFriends.
		new Thread() {
			public void run() {
				try {
					updateFriends = new ArrayList<Friend>();
					friendListDetailDttm = NpaDAO.getLatestFriendRelationUpdateDttm(currentContext);
					FriendsRequestUtils.getFriendListDetail(currentContext, "", friendListDetailDttm);
				} catch (DAOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_UPDATE_FRIEND_DB);
				}
			}
		}.start();
	}

	private void getFriendListDetailDone(PhotoAlbumApiPayload payload) {
		UserList<Friend> friendListObj = (UserList<Friend>) payload.getParsedResultData();
		List<Friend> list = friendListObj.getResultList();
		// A page is taken when it exists and is either non-empty or part of a first load with no
		// stored time. With a stored time and an empty page, the code goes straight to the
		// database step.
		if (((list != null) && (!StringUtils.isNotNull(friendListDetailDttm) || list.size() > 0))) {
			preloadImages(list);
			updateFriends.addAll(list);
			if (friendListObj.getHasNext()) {
				FriendsRequestUtils.getFriendListDetail(this, list.get(list.size() - 1).getUserNick(),
						friendListDetailDttm);
			} else {
				handler.sendEmptyMessage(MSG_UPDATE_FRIEND_DB);
			}
		} else {
			handler.sendEmptyMessage(MSG_UPDATE_FRIEND_DB);
		}
	}

	/**
	 * Writes the collected details, if any, then queries both sections, passing in the current
	 * new-friend data. A section whose query throws stays null and keeps its old cursor.
	 * MSG_FINISH is sent whether or not the work succeeded.
	 */
	private void saveFriendedListIntoDB() {
		FriendListActivity activity = this;
		new Thread() {
			public void run() {
				final Cursor[] cursors = new Cursor[2];
				try {
					if (updateFriends.size() > 0) {
						NpaDAO.updateFriends(activity, updateFriends);
					}
					cursors[0] = NpaDAO.queryFriendList(currentContext, FriendsUtil.FRIEND_PROJECTION,
							newFriendAdapter.getData());
					cursors[1] = NpaDAO.queryFriendedList(currentContext, FriendsUtil.FRIEND_PROJECTION,
							newFriendAdapter.getData());
				} catch (DAOException e) {
					e.printStackTrace();
				}
				// The post and the message run in queue order: refreshAdapter hands the new cursor
				// fields to the adapters before MSG_FINISH reads them.
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshAdapter(cursors);
					}
				});
				handler.sendEmptyMessage(MSG_FINISH);
			}
		}.start();
	}

	private void requestFriendImagePathUpdate() {
		synchronized (requestedUser) {
			// Walks the visible positions and stops once a position reaches the combined row count
			// of the three sections.
			for (int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++) {
				if ((newFriendAdapter.getCount() + friendCursor.getCount() + friendedCursor.getCount()) <= i) {
					Logger.d(TAG, "adapter.getCount() <= firstVisibleItem");
					break;
				}
				// only rows below the new-friend section are checked
				if (i - newFriendAdapter.getCount() >= 0) {
					// A row with no Friend or no user hash ends the whole walk, not just that row.
					Friend f = (Friend) friendListAdapter.getItem(i);
					if ((f == null) || (!StringUtils.isNotNull(f.getUserHash()))) {
						Logger.d(TAG, "adapter.getitem is null");
						return;
					}
					String userHash = f.getUserHash();
					// Records position to hash, so the profile reply can find every row that shows
					// this user.
					requestedUser.put(i, userHash);
					if (!requestedUser.containsKey(userHash)) {
						FriendsRequestUtils.getUserProfile(this, userHash);
					}
				}
			}
		}
	}

	/**
	 * Matches a profile reply to the recorded positions holding its hash. When
	 * FriendsUtil.isNewImagePath reports a change against the row's path, the database is updated.
	 * A null row at a recorded position ends the scan.
	 */
	private void getFriendImagePathDone(PhotoAlbumApiPayload payload) {
		User user = (User) payload.getParsedResultData();
		String userHash = user.getUserHash();
		if (!StringUtils.isNotNull(userHash)) {
			return;
		}
		synchronized (requestedUser) {
			Set<Integer> keys = requestedUser.keySet();
			Iterator<Integer> iter = keys.iterator();
			while (iter.hasNext()) {
				Integer i = iter.next();
				if (userHash.equals(requestedUser.get(i))) {
					Friend friend = (Friend) friendListAdapter.getItem(i);
					if (friend == null) {
						Logger.d(TAG, "friend is null//????  at" + i);
						return;
					}
					String originalPath = friend.getImagePath();
					String newPath = user.getImagePath();
					if (FriendsUtil.isNewImagePath(originalPath, newPath)) {
						updateFriendImagePath(userHash, user.getImagePath());
					}
				}
			}
		}
	}

	/**
	 * Stores the new path, then re-queries both sections and posts them to the main thread. No
	 * MSG_FINISH follows, so the load flag is untouched.
	 */
	private void updateFriendImagePath(final String friendUserHash, final String updatedImagePath) {
		new Thread() {
			public void run() {
				final Cursor[] cursors = new Cursor[2];
				try {
					NpaDAO.updateFriendImagePath(currentContext, friendUserHash, updatedImagePath);
					cursors[0] = NpaDAO.queryFriendList(currentContext, FriendsUtil.FRIEND_PROJECTION,
							newFriendAdapter.getData());
					cursors[1] = NpaDAO.queryFriendedList(currentContext, FriendsUtil.FRIEND_PROJECTION,
							newFriendAdapter.getData());
				} catch (DAOException e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						refreshAdapter(cursors);
					}
				});

			}
		}.start();
	}

	/**
	 * The target is kept in fields because the reply from deleteFriend carries nothing that
	 * deleteFriendDone reads. The dialog cannot be cancelled.
	 */
	public void deleteFriend(String targetUserHash, int relationType) {
		deletedUserHash = targetUserHash;
		deletedRelationType = relationType;
		showProgressDialog(getResources().getString(R.string.npa_loading_deleting), false, null);
		FriendsRequestUtils.deleteFriend(this, targetUserHash);
	}

	private void deleteFriendDone() {
		new Thread() {
			public void run() {
				// Returns without touching the database when no delete is pending.
				if (!StringUtils.isNotNull(deletedUserHash) || deletedRelationType < 0) {
					return;
				}
				final Cursor[] cursors = new Cursor[2];
				try {
					// A plain friend becomes not-a-friend; any other relation type is set to
					// friended, so that user stays in the sharing-with-me section.
					if (Integer.valueOf(deletedRelationType) == FriendsConstFields.RelationType.friend.idx) {
						NpaDAO.updateFriendRelationType(currentContext, deletedUserHash,
								Integer.toString(FriendsConstFields.RelationType.notFriend.idx));
					} else {
						NpaDAO.updateFriendRelationType(currentContext, deletedUserHash,
								Integer.toString(FriendsConstFields.RelationType.friended.idx));
					}
					cursors[0] = NpaDAO.queryFriendList(currentContext, FriendsUtil.FRIEND_PROJECTION,
							newFriendAdapter.getData());
					cursors[1] = NpaDAO.queryFriendedList(currentContext, FriendsUtil.FRIEND_PROJECTION,
							newFriendAdapter.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread: removes the user from the new section, clears
						// the pending fields, swaps cursors and closes the dialog.
						newFriendAdapter.deleteData(deletedUserHash);
						deletedUserHash = null;
						deletedRelationType = -1;
						refreshAdapter(cursors);
						dismissProgressDialog();
						// The empty check counts all three sections, after the deleted user was
						// removed from the new ones.
						int count = newFriendAdapter.getCount() + friendCursor.getCount() + friendedCursor.getCount();
						if (count <= 0) {
							emptyLayout.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void addFriend(String targetUserHash, int relatinoType) {
		addedUserHash = targetUserHash;
		showProgressDialog(getResources().getString(R.string.npa_loading_sharing), false, null);
		FriendsRequestUtils.addFriend(this, targetUserHash);
	}

	private void addFriendDone() {
		new Thread() {
			public void run() {
				if (!StringUtils.isNotNull(addedUserHash)) {
					return;
				}
				final Cursor[] cursors = new Cursor[2];
				try {
					NpaDAO.updateFriendRelationType(currentContext, addedUserHash,
							Integer.toString(FriendsConstFields.RelationType.bothFriend.idx));
					try {
						// A failure to remove the recommendation is only logged, so the section
						// queries below still run.
						NpaDAO.deleteRecommend(currentContext, addedUserHash);
					} catch (DAOException e) {
						e.printStackTrace();
					}
					cursors[0] = NpaDAO.queryFriendList(currentContext, FriendsUtil.FRIEND_PROJECTION,
							newFriendAdapter.getData());
					cursors[1] = NpaDAO.queryFriendedList(currentContext, FriendsUtil.FRIEND_PROJECTION,
							newFriendAdapter.getData());
				} catch (DAOException e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						newFriendAdapter.deleteData(addedUserHash);
						addedUserHash = null;
						refreshAdapter(cursors);
						dismissProgressDialog();
					}
				});
			}
		}.start();

	}

	@Override
	public void addImageViewSet(ImageView AddImageView) {
		imageViewSet.add(AddImageView);
	}

	public void onSearchTextClick(View view) {
		// Hides the tab bar, switches to the search tab, and records the friends list tab as the
		// one to return to.
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "listsearch"));
		FriendsActivity.hideTabLayout();
		FriendsActivity.selectTab(FriendsConstFields.TabType.SearchUser.ordinal());
		FriendsActivity.setTabIdBeforeSelectSearchTab(FriendsConstFields.TabType.FriendsList.ordinal());
	}

	@Override
	public void update(Observable observable, Object data) {
		int tabType = (Integer) data;
		if (tabType == FriendsConstFields.TabType.FriendsList.ordinal()) {
			Logger.d(TAG, "update()");
			startLoad();
		}
	}

}
