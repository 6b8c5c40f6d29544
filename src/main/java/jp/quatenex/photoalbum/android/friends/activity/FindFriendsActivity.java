/*
 * Shows the Find Friends tab: a list of recommended users, built first from the local recommend
 * table and then merged with pages fetched from the server, under header rows that start contact,
 * Twitter and Facebook invite flows. A load runs as a chain. startLoad clears the list and a
 * background thread reads the stored rows. The handler then asks the server for the first page,
 * and each page reply arriving through onRequestComplete merges its rows and asks for the next
 * page. When no page is left, the fetched rows are saved to the database and finishLoad sets the
 * footers. The static isNowDataInitializing flag stops a second load from starting mid-chain, and
 * scrolling records the visible adapter indexes in requestedUser so profile replies can refresh
 * changed image paths.
 */
package jp.quatenex.photoalbum.android.friends.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.BackgroundImageDownloader;
import jp.quatenex.android.common.image.MemoryCacheHandler;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.helper.ImageCacheHelper;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.CommonUtils;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils;
import jp.quatenex.photoalbum.android.friends.adapter.RecommendArrayAdapter;
import jp.quatenex.photoalbum.android.friends.data.FriendTabData;
import jp.quatenex.photoalbum.android.friends.util.FriendsConstFields;
import jp.quatenex.photoalbum.android.friends.util.FriendsRequestUtils;
import jp.quatenex.photoalbum.android.friends.util.FriendsUtil;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.database.dao.NpaDAO;
import jp.quatenex.photoalbum.android.network.exception.DAOException;
import jp.quatenex.photoalbum.android.network.model.Connection;
import jp.quatenex.photoalbum.android.network.model.Recommend;
import jp.quatenex.photoalbum.android.network.model.User;
import jp.quatenex.photoalbum.android.network.model.UserList;
import jp.quatenex.photoalbum.android.network.util.NetworkInfoUtils;
import jp.quatenex.photoalbum.android.network.util.NetworkUtils;
import jp.quatenex.photoalbum.android.network.util.StringUtils;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;
import jp.quatenex.photoalbum.android.social.util.SocialConstFields;
import jp.quatenex.photoalbum.android.social.util.SocialRequestUtils;
import jp.quatenex.photoalbum.android.social.util.SocialUtils;

/**
 * Receives API replies, list scroll events and FriendTabData notifications, and dispatches each of
 * them back into the load chain or the invite flow.
 */
public class FindFriendsActivity extends BaseFriendActivity implements AsyncTaskRequestListener, AbsListView.OnScrollListener, Observer {
	
	private static final String TAG = FindFriendsActivity.class.getSimpleName();
	
	/**
	 * Handler steps of the load chain: code 3 follows the database read and starts the server
	 * fetch, code 1 follows the last server page and starts the save, and code 2 follows the save
	 * and runs finishLoad.
	 */
	private static final int MSG_GET_NEW_RECOMMEND_FINISH = 1;
	private static final int MSG_FINISH = 2;
	private static final int MSG_GET_RECOMMNED_FROM_DB_FINISH = 3;
	
	/**
	 * Set in onPause after the delayed bitmap release is scheduled and cleared in onResume, so a
	 * release that is still pending is skipped if the screen comes back first.
	 */
	private boolean paused = false;
	private PhotoAlbumApiClient socialApiClient;
	private BackgroundImageDownloader backgroundImageDownloader;
	
	/**
	 * Filled through addImageViewSet; releaseBitmap frees the bitmaps held by these views.
	 */
	public HashSet<ImageView> imageViewSet = new HashSet<ImageView>();
	private final Context currentContext = this;
	private ListView list;
	private RelativeLayout progressFooterLayout;
	/**
	 * Collects every row of every server page in the current load, including rows with a nonzero
	 * delete flag, because they are added before updateRecommendList drops them;
	 * saveRecommendIntoDB writes this list.
	 */
	private ArrayList<Recommend> newRecommends = new ArrayList<Recommend>();
	/**
	 * Written on background threads from the stored maximum sequence and passed as the last
	 * argument of every page request.
	 */
	private long maxRecommendSeq = 0;
	private RecommendArrayAdapter adapter;
	private LayoutInflater inflater;
	private LinearLayout contactLayout;
	private LinearLayout twitterLayout;
	private LinearLayout facebookLayout;
	private View loadMoreFooterView;
	private boolean isLoadMoreFooterAdded = false;
	private RelativeLayout emptyRecommendLayout;
	/**
	 * Maps an adapter index to the user hash whose profile was requested for that row; every
	 * access synchronizes on this map.
	 */
	private HashMap<Integer, String> requestedUser;
	/**
	 * Static hash of the user last shared or ignored; after the request succeeds,
	 * deleteRecommendFromDB removes that row from the table and the adapter.
	 */
	private static String deletedUserHash;
	/**
	 * Adapter index where the next server page is inserted; it grows by the number of rows each
	 * page adds, so pages keep their order ahead of stored rows that were not replaced.
	 */
	private int positionForAdd = 0;
	private View headerLayout;
	/**
	 * Visible window in adapter indexes, with headers taken out, as computed by onScroll.
	 */
	private int firstVisibleItem = 0;
	private int visibleItemCount = 0;
	/**
	 * Static, so the guard and the isNowDataInitializing getter see the same state across
	 * instances.
	 */
	private static boolean isNowDataInitializing = false;
	/**
	 * A value of -1 means no threshold; finishLoad sets it and onPause resets it.
	 */
	private static long minRecommendSeqForColoredBg = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npa_find_friends_activity);
		// The observer is removed again in onDestroy.
		FriendTabData.getInstance().addObserver(this);
		initImageDownloader();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// Rebinding the rows lets views whose bitmaps were released in onPause draw again.
		restoreBitmap();
		setInviteClickable(true);
		startLoad();
	}
	
	private void startLoad() {
		if (!isNowDataInitializing) {
			isNowDataInitializing = true;
			positionForAdd = 0;
			// The "no recommendations" footer is taken away so it doesn't show while the list
			// reloads.
			list.removeFooterView(emptyRecommendLayout);
			showProgress();
			newRecommends.clear();
			adapter.clearData();
			loadRecommendFromDB();
		}
	}
	
	private void loadRecommendFromDB() {
		new Thread() {
			public void run() {
				try {
					maxRecommendSeq = NpaDAO.getLMaxRecommendSequence(currentContext);
					final ArrayList<Recommend> recommendList = NpaDAO.queryRecommendList(currentContext, FriendsUtil.RECOMMEND_PROJECTION);
					// The post goes onto the handler's queue before the finish message, so the
					// stored rows are already in the adapter when the server fetch starts.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (CommonUtils.isNotNull(recommendList)) {
								adapter.addData(recommendList);
							}
							refreshAdapter();
						}
						
					});
				} catch (DAOException e) {
					e.printStackTrace();
				}
				// Sent even after a DAOException, so a failed database read still goes on to the
				// server fetch.
				handler.sendEmptyMessage(MSG_GET_RECOMMNED_FROM_DB_FINISH);
			}
		}.start();
	}

	private void restoreBitmap() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the tab clears the recommend count and the coloured-background threshold.
		PhotoAlbumApplication.setRecommendCount(0);
		minRecommendSeqForColoredBg = -1;
		
		// The release runs after a delay and checks paused at that time, not at scheduling time.
		ImageCacheHelper.releaseBitmapWithDelay(new Runnable() {
			public void run() {
				if (paused == false) {
					Logger.d(TAG, "pause canceled!!");
				} else {
					releaseBitmap();
				}
			}
		});
		
		paused = true;
		
		if (socialApiClient != null) {
			// Cancels any running Twitter or Facebook connection request.
			socialApiClient.cancel(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FriendTabData.getInstance().deleteObserver(this);
	}
	
	private void finishLoad() {
		newRecommends.clear();
		firstVisibleItem = 0;
		isNowDataInitializing = false;
		// The empty footer is shown only when the load ended with no rows at all.
		if (adapter.getCount() > 0) {
			list.removeFooterView(emptyRecommendLayout);
		} else {
			list.addFooterView(emptyRecommendLayout, null, false);
		}
		// Restarts the visible window at the top with at most five rows, e.g. 12 rows gives 5 and
		// 3 rows gives 3, so the profile check covers the first screen.
		visibleItemCount = (adapter.getCount() <= 5) ? adapter.getCount()
				: 5;
		requestFriendImagePathUpdate();
		dismissProgressDialog();
		removeLoadMoreFooter();
		
		int recCount = PhotoAlbumApplication.getRecommendCount();
		
		// With a recommend count of 3 and 10 rows, the threshold becomes the sequence of the third
		// row, adapter index 2.
		if (adapter.getCount() >= recCount && recCount > 0) {
			minRecommendSeqForColoredBg = adapter.getItem(PhotoAlbumApplication.getRecommendCount() - 1).getUserRecommendSeq();
		}
	}

	private void showProgress() {
		// The spinner footer is shown only for an empty list; removing it first keeps it from
		// being added twice.
		if (adapter.getCount() <= 0) {
			list.removeFooterView(progressFooterLayout);
			list.addFooterView(progressFooterLayout, null, false);
		}
	}
	
	private void hideProgress() {
		list.removeFooterView(progressFooterLayout);
	}

	private void initImageDownloader() {
		BeanContainer container = BeanContainerImpl.instance();
		// Clears the shared memory cache before the downloader is used for this screen.
		container.getBean(MemoryCacheHandler.class).clearCache();
		backgroundImageDownloader = container.getBean(BackgroundImageDownloader.class);
		container.getBean(ImageDownloaderListenerImpl.class).setCurrentContext(FindFriendsActivity.this);
	}

	@SuppressWarnings("deprecation")
	private void releaseBitmap() {
		if (adapter != null) {
	        ImageCacheHelper.releaseBitmapInHashSet(imageViewSet);
		}
	}
	
	private void preloadImages(List<Recommend> recommendList) {
		for (Recommend recommend : recommendList) {
			// Each row's image is queued as a 95x95 cropped thumbnail through the image proxy.
			String url = ImageProxyURLUtils.makeURL(recommend.getImagePath(), ImageProxyURLUtils.ThumbnalType.Crop._95x95);
			backgroundImageDownloader.reserveDownload(url);
		}
	}
	
	private void init() {
		inflater = LayoutInflater.from(this);
		list = (ListView) findViewById(R.id.npa_find_friends_list);
		
		progressFooterLayout = (RelativeLayout) inflater.inflate(R.layout.npa_find_friends_progress_layout, null);
		loadMoreFooterView = inflater.inflate(R.layout.npa_friends_loading_footer, null);
		emptyRecommendLayout = (RelativeLayout) inflater.inflate(R.layout.npa_find_friends_no_recommend_layout, null);
		
		View dummyFooter = inflater.inflate(R.layout.npa_friends_search_list_dummy_footer, null);
        list.addFooterView(dummyFooter);
		list.setFooterDividersEnabled(false);									
		
		newRecommends = new ArrayList<Recommend>();
		adapter = new RecommendArrayAdapter(this, R.layout.npa_friends_list_item, R.id.npa_friends_id_text, -1, false, FriendsConstFields.TabType.FindFriends.ordinal());
		
		headerLayout = inflater.inflate(R.layout.npa_find_friends_list_header, null);
		contactLayout = (LinearLayout) headerLayout.findViewById(R.id.npa_friends_contact_layout);
		twitterLayout = (LinearLayout) headerLayout.findViewById(R.id.npa_friends_twitter_layout);
		facebookLayout = (LinearLayout) headerLayout.findViewById(R.id.npa_friends_facebook_layout);
		
		// The header is added before setAdapter, as older ListView versions require.
		list.addHeaderView(headerLayout);
		list.setAdapter(adapter);
		requestedUser = new HashMap<Integer, String>();
		list.setOnScrollListener(this);
	}
	
	private void saveRecommendIntoDB() {
		new Thread() {
			public void run() {
				try {
					// An empty batch skips the write, but MSG_FINISH is still sent so finishLoad
					// runs.
					if (newRecommends.size() > 0) {
						NpaDAO.updateRecommends(currentContext, newRecommends);
					}
				} catch (DAOException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(MSG_FINISH);
			}
		}.start();
	}
	
	private void deleteRecommendFromDB() {
		new Thread() {
			public void run() {
				// Does nothing unless a hash was set by a share or ignore action; only this path
				// removes the row and dismisses the progress dialog.
				if (StringUtils.isNotNull(deletedUserHash)) {
					try {
						NpaDAO.deleteRecommend(currentContext, deletedUserHash);
					} catch (DAOException e) {
						e.printStackTrace();
					}
					handler.post(new Runnable() {
						public void run() {
							adapter.deleteData(deletedUserHash);
							refreshAdapter();
							dismissProgressDialog();
						}
					});
				}
			}
		}.start();
	}
	
	private void loadNewRecommendFromServer() {
		new Thread() {
			public void run() {
				try {
					maxRecommendSeq = NpaDAO.getLMaxRecommendSequence(currentContext);
					// The first page is asked for from sequence 0; the reply arrives in
					// setRecommendList.
					FriendsRequestUtils.getRecommendList(currentContext, ConfigUtil.getDeviceToken(currentContext),
							0, (int) maxRecommendSeq);
				} catch (DAOException e) {
					e.printStackTrace();
					// No page is asked for, so the load ends here, spinner first.
					handler.post(new Runnable() {
						public void run() {
							hideProgress();
						}
					});
					handler.sendEmptyMessage(MSG_GET_NEW_RECOMMEND_FINISH);
				}
			}
		}.start();
	}
	
	public void onContactClick(View v) {
		FriendsUtil.launchContactInvitePage(this);
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "contact"));
	}
	
	public void onTwitterClick(View v) {
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "twitter"));
		if (!NetworkInfoUtils.isNetworkAvaliable()) {
			Toast.makeText(this, R.string.npa_network_error, Toast.LENGTH_SHORT).show();
		} else if (!NetworkUtils.isRunningApiClient(socialApiClient)) {
			socialApiClient = SocialRequestUtils.getSocialConnections(this, this, SocialConstFields.ServiceType.twitter.idx);
			setInviteClickable(false);
		}
	}
	
	public void onFacebookClick(View v) {
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "fb"));
		if (!NetworkInfoUtils.isNetworkAvaliable()) {
			Toast.makeText(this, R.string.npa_network_error, Toast.LENGTH_SHORT).show();
		} else if (!NetworkUtils.isRunningApiClient(socialApiClient)) {
			socialApiClient = SocialRequestUtils.getSocialConnections(this, this, SocialConstFields.ServiceType.facebook.idx);
			setInviteClickable(false);
		}
	}
	
	private void setInviteClickable(boolean clickable) {
		contactLayout.setClickable(clickable);
		twitterLayout.setClickable(clickable);
		facebookLayout.setClickable(clickable);
	}
	
	@Override
	public void onRequestComplete(PhotoAlbumApiPayload payload) {
		String taskType = payload.getTaskType();
		// Dispatches on the task type string that the request helpers set.
		if (taskType.equals("getRecommendList")) {
			setRecommendList(payload);
		} else if (taskType.equals("addFriend") || taskType.equals("recommendIgnore")) {
			// A successful share or ignore removes that user's recommendation.
			deleteRecommendFromDB();
		} else if (taskType.equals("getUserProfile")) {
			setUserProfile(payload);
		} else if (taskType.equals("getTwitterConnections")) {
			setTwitterConnections(payload);
		} else if (taskType.equals("getFacebookConnections")) {
			setFacebookConnection(payload);
		}
	}
	
	private void setUserProfile(PhotoAlbumApiPayload payload) {
		User user = (User) payload.getParsedResultData();
		String userHash = user.getUserHash();
		if (StringUtils.isNotNull(userHash)) {
			synchronized (requestedUser) {
				Set<Integer> positions = requestedUser.keySet();
				Iterator<Integer> iter = positions.iterator();
				while (iter.hasNext()) {
					Integer pos = iter.next();
					if (userHash.equals(requestedUser.get(pos))) {
						// Stored positions can point past the end after a reload, so they are
						// bounds-checked before the row is read.
						if (adapter.getCount() > pos.intValue()) {
							Recommend recommend = adapter.getItem(pos);
							if (recommend == null) {
								return;
							}
							String originalPath = recommend.getImagePath();
							String newPath = user.getImagePath();
							// The table is updated only when FriendsUtil.isNewImagePath reports a
							// change; refreshAdapter runs after the database write.
							if (FriendsUtil.isNewImagePath(originalPath, newPath)) {
								Logger.d(TAG, "lets update " + user.getUserNick() + "  " + originalPath + "->" + newPath);
								updateRecommendImagePath(userHash, user.getImagePath());
							}
						}
					}
				}
			}
		}
	}
	
	private void setFacebookConnection(PhotoAlbumApiPayload payload) {
		@SuppressWarnings("unchecked")
		ArrayList<Connection> connectionList = (ArrayList<Connection>) payload.getParsedResultData();
		// With no connection, Facebook linking starts from the tab host activity and the invite
		// rows are enabled again.
		if (CommonUtils.isNull(connectionList)) {
			SocialRequestUtils.connectFacebook(getParent());
			setInviteClickable(true);
		} else {
			SocialUtils.launchSocialInvitePage(this, SocialConstFields.ServiceType.facebook.idx, null);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void setTwitterConnections(PhotoAlbumApiPayload payload) {
		ArrayList<Connection> connectionList = (ArrayList<Connection>) payload.getParsedResultData();
		if (CommonUtils.isNull(connectionList)) {
			SocialRequestUtils.connectTwitter(getParent());
			setInviteClickable(true);
		} else {
			// The first connection's service id is passed to the Twitter invite page.
			String twitterId = connectionList.get(0).getServiceId();
			SocialUtils.launchSocialInvitePage(this, SocialConstFields.ServiceType.twitter.idx, twitterId);
		}
	}

	@SuppressWarnings("unchecked")
	private void setRecommendList(PhotoAlbumApiPayload payload) {
		UserList<Recommend> recommendListObj = (UserList<Recommend>) payload.getParsedResultData();
		List<Recommend> recommendList = recommendListObj.getResultList();
		
		int startSeq;
		if (CommonUtils.isNotNull(recommendList)) {
			// The next page starts at the sequence of this page's last row, e.g. a page ending
			// with sequence 57 gives startSeq 57.
			startSeq = (int) recommendList.get(recommendList.size() - 1).getUserRecommendSeq();
		} else {
			startSeq = 0;
		}
		
		setRemoveRecommendBadge();
		hideProgress();
		
		// An empty last page goes straight to the save step.
		if (CommonUtils.isNull(recommendList) && !recommendListObj.getHasNext()) {
			handler.sendEmptyMessage(MSG_GET_NEW_RECOMMEND_FINISH);
		} else {
			if (CommonUtils.isNotNull(recommendList)) {
				preloadImages(recommendList);
				newRecommends.addAll(recommendList);
				// Returns how many rows were actually inserted, which moves the insert position
				// for the next page.
				int updatedSize = updateRecommendList(recommendList);
				
				positionForAdd = positionForAdd + updatedSize;
			}
			// More pages are requested one after another; only the last one sends the finish
			// message.
			if (recommendListObj.getHasNext()) {
				FriendsRequestUtils.getRecommendList(this, ConfigUtil.getDeviceToken(this),
						startSeq, (int) maxRecommendSeq);
				addLoaderMoreFooter();
			} else {
				handler.sendEmptyMessage(MSG_GET_NEW_RECOMMEND_FINISH);
			}
		}
	}
	
	private int updateRecommendList(List<Recommend> recommendList) {
		int upatedSize = recommendList.size();
		// Walking backward keeps remove() from shifting rows that have not been visited yet.
		for (int i = recommendList.size() - 1; i >= 0; i--) {
			Recommend r = recommendList.get(i);
			// A server row replaces any adapter row with the same hash, so stored copies are not
			// shown twice.
			if (adapter.containData(r.getUserHash())) {
				adapter.deleteData(r.getUserHash());
			}
			// Rows flagged as deleted are dropped from the insert, e.g. a page of 3 with one
			// flagged row adds 2.
			if (r.getDeleteFlag() != 0) {
				recommendList.remove(r);
				upatedSize--;
			}
		}
		adapter.addData(positionForAdd, (ArrayList<Recommend>) recommendList);
		adapter.notifyDataSetChanged();
		
		return upatedSize;
	}
	
	private void removeLoadMoreFooter() {
		// The flag keeps the load-more footer from being added twice or removed when it is absent.
		if (isLoadMoreFooterAdded == true) {
			list.removeFooterView(loadMoreFooterView);
			isLoadMoreFooterAdded = false;
		}
	}
	
	private void addLoaderMoreFooter() {
		if (isLoadMoreFooterAdded == false) {
			list.addFooterView(loadMoreFooterView);
			isLoadMoreFooterAdded = true;
		}
	}
	
	@Override
	public void onRequestFailed(PhotoAlbumApiPayload payload) {
		hideProgress();
		String taskType = payload.getTaskType();
		String errorMsg = payload.getErrorMessage().getMessage();
		dismissProgressDialog();
		if (!TextUtils.isEmpty(errorMsg)) {
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}
		// A failed page still ends the chain through the save step, so pages fetched so far are
		// stored.
		if (taskType.equals("getRecommendList")) {
			handler.sendEmptyMessage(MSG_GET_NEW_RECOMMEND_FINISH);
		} else if (taskType.equals("addFriend") || taskType.equals("recommendIgnore")) {
			// A failed share or ignore reloads the whole list; startLoad does nothing if a load is
			// already running.
			startLoad();
		} else if (taskType.equals("getTwitterConnections") || taskType.equals("getFacebookConnections")) {
			setInviteClickable(true);
		}
	}
	
	private void updateRecommendImagePath(final String recommendUserHash, final String updatedImagePath) {
		new Thread() {
			public void run() {
				try {
					NpaDAO.updateRecommendImagePath(currentContext, recommendUserHash, updatedImagePath);
				} catch (DAOException e) {
					e.printStackTrace();
				}
				// The list is refreshed whether or not the database write succeeded.
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshAdapter();
					}
				});
			}
		}.start();
	}
	
	/**
	 * Runs on the thread that created the activity, which moves each background step back onto the
	 * UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_NEW_RECOMMEND_FINISH:
				saveRecommendIntoDB();
				break;
			case MSG_FINISH:
				finishLoad();
				break;
			case MSG_GET_RECOMMNED_FROM_DB_FINISH:
				loadNewRecommendFromServer();
				break;
			}
		}
	};
	
	@Override
	protected boolean isChildOfMainTabActivity() {
		return true;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		synchronized (requestedUser) {
			// State 0 is AbsListView.SCROLL_STATE_IDLE: visible rows are queried once the list
			// stops moving.
			if (scrollState == 0) {
				requestFriendImagePathUpdate();
			} else { // 스크롤 시작시에 request 큐를 클리어 한다
				requestedUser.clear();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With one header and list position 0 showing 6 items, adapterFirst is -1, so the window
		// starts at 0 and holds 5 rows.
		int adapterFirst = firstVisibleItem - list.getHeaderViewsCount();
		this.firstVisibleItem = Math.max(adapterFirst, 0);
		this.visibleItemCount = visibleItemCount + Math.min(adapterFirst, 0);
	}
	
	// 화면에 보이는 항목의 프로필을 요청해 이미지 패스 변경사항을 확인한다
	private void requestFriendImagePathUpdate() {
		synchronized (requestedUser) {
			// Keys are adapter indexes and values are user hashes. setUserProfile looks a reply up
			// by hash to find the positions it belongs to. The loop stops at the end of the
			// adapter or at the first row with no hash.
			for (int i = firstVisibleItem;  i < firstVisibleItem + visibleItemCount; i++) {
				// Footer views count as visible items, so the window can run past the adapter's
				// end.
				if (adapter.getCount() <= i) {
					Logger.d(TAG, "adapter.getCount() <= firstVisibleItem");
					break;
				}	
				Recommend r = adapter.getItem(i);
				// A row without a hash ends the pass.
				if (r == null || !StringUtils.isNotNull(r.getUserHash())) {
					break;
				}
				String userHash = r.getUserHash();
				requestedUser.put(Integer.valueOf(i), userHash);
				if (!requestedUser.containsKey(userHash)) {
					FriendsRequestUtils.getUserProfile(FindFriendsActivity.this, userHash);
				}
			}
		}
	}
	
	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void addFriend(String userHash, int relationType) {
		// The hash is stored so a successful reply removes this recommendation.
		showProgressDialog(getResources().getString(R.string.npa_loading_sharing), false, null);
		FriendsRequestUtils.addFriend(this, userHash);
		deletedUserHash = userHash;
	}

	@Override
	public void addImageViewSet(ImageView imageView) {
		imageViewSet.add(imageView);
	}

	@Override
	public void showContextMenu(final String userHash, final String userNick, int relationType) {
		CharSequence[] items = { userNick, 
				getResources().getString(R.string.npa_friends_share), 
				getResources().getString(R.string.npa_friends_ignore)
				};
		
		// Inside the tab host, the dialog is built on the parent activity.
		Activity activity = (getParent() == null) ? this : getParent(); 
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// Choice 0 opens the profile, 1 shares through addFriend and 2 ignores the user;
		    	// choices 1 and 2 remove the row when the request succeeds.
		    	if (which == 0) {
		    		FriendsUtil.launchUserInfoPage(FindFriendsActivity.this, userHash);
		    		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "lsuggest"));
		    	} else if (which == 1) {
		    		FindFriendsActivity.this.showProgressDialog(getResources().getString(R.string.npa_loading_sharing), false, null);
		    		deletedUserHash = userHash;
		    		FriendsRequestUtils.addFriend(FindFriendsActivity.this, userHash);
		    		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "lsuggestshare"));
		    	} else {
		    		FindFriendsActivity.this.showProgressDialog(getResources().getString(R.string.npa_loading_processing), false, null);
		    		deletedUserHash = userHash;
		    		FriendsRequestUtils.blockRecommendIgnore(FindFriendsActivity.this, userHash);
		    		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "lsuggestignore"));
		    	}
		    }
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public void onSearchTextClick(View v) {
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "findsearch"));
		FriendsActivity.hideTabLayout();
		FriendsActivity.selectTab(FriendsConstFields.TabType.SearchUser.ordinal());
		// Records Find Friends as the tab that was showing before the search tab was selected.
		FriendsActivity.setTabIdBeforeSelectSearchTab(FriendsConstFields.TabType.FindFriends.ordinal());
	}
	
	private void setRemoveRecommendBadge() {
		PhotoAlbumApplication.setRecommendCountTabBadge(0);
		PhotoAlbumApplication.setRecommendCountMenuBadge(0);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// FriendTabData passes the selected tab index; only this tab's index reloads the list.
		int tabIndex = ((Integer) data).intValue();

		if (tabIndex == FriendsConstFields.TabType.FindFriends.ordinal()) {
			Logger.d(TAG, "update()");
			startLoad();
			setInviteClickable(true);
		}
	}

	/**
	 * Reports whether a load chain is running.
	 */
	public static boolean isNowDataInitializing() {
		return isNowDataInitializing;
	}
	
	/**
	 * Returns -1 when no threshold is set.
	 */
	public static long getMinRecommendSeqForColoredBg() {
		return minRecommendSeqForColoredBg;
	}
	
}
