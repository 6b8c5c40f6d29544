/*
 * Shows the user's activity feed in a pull-to-refresh list, fed from a local database cache and
 * from asynchronous server requests. Each resume, or a tab notification, reads the device token;
 * without one it waits for a login broadcast, and with one it picks a load path. Server replies
 * come back through onRequestComplete or onRequestFailed and are routed by task-type string to
 * merge logic that edits the adapter. Newest-feed loads end by saving the top rows to the database
 * on a worker thread. The handler then clears the loading flags and shows or hides the empty view.
 */
package jp.quatenex.photoalbum.android.feed.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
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
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.MainTabData;
import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.helper.ImageCacheHelper;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.CommonUtils;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils.ThumbnalType;
import jp.quatenex.photoalbum.android.common.widget.RefreshableListView;
import jp.quatenex.photoalbum.android.common.widget.RefreshableListView.OnFooterRefreshListener;
import jp.quatenex.photoalbum.android.common.widget.RefreshableListView.OnHeaderRefreshListener;
import jp.quatenex.photoalbum.android.feed.adapter.FeedAdapter;
import jp.quatenex.photoalbum.android.feed.data.PersistentFeedInfo;
import jp.quatenex.photoalbum.android.feed.util.FeedConstFields;
import jp.quatenex.photoalbum.android.feed.util.FeedConstFields.ActivityType;
import jp.quatenex.photoalbum.android.feed.util.FeedRequestUtils;
import jp.quatenex.photoalbum.android.feed.util.FeedUtils;
import jp.quatenex.photoalbum.android.friends.util.FriendsRequestUtils;
import jp.quatenex.photoalbum.android.friends.util.FriendsUtil;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.database.dao.NpaDAO;
import jp.quatenex.photoalbum.android.network.exception.DAOException;
import jp.quatenex.photoalbum.android.network.model.FeedList;
import jp.quatenex.photoalbum.android.network.model.FeedList.Feed;
import jp.quatenex.photoalbum.android.network.model.FeedList.FeedData;
import jp.quatenex.photoalbum.android.network.model.FeedList.Photo;
import jp.quatenex.photoalbum.android.network.model.User;
import jp.quatenex.photoalbum.android.network.util.StringUtils;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;

public class FeedActivity extends BaseActivity
						  implements AsyncTaskRequestListener
						           , OnScrollListener
						           , Observer
{
	private static final String TAG = FeedActivity.class.getSimpleName();

	/**
	 * Message codes for the handler; each one ends one kind of load on the UI thread.
	 */
	private static final int MSG_LOAD_FEED_FROM_DB_FINISH             = 0;
	private static final int MSG_LOAD_NEW_FEED_FROM_SERVER_FINISH     = 1;
	private static final int MSG_LOAD_OLD_FEED_FROM_SERVER_FINISH     = 2;

	/**
	 * Only the first rows of the adapter are cached. For example, 35 rows are cut to rows 0 to 19
	 * before the write.
	 */
	private static final int MAX_FEED_SIZE_FOR_SAVING = 20;
	/**
	 * Static, so it is shared by every instance of this activity. startLoading reloads it from
	 * config each time, and the login receiver fills it only while it is still empty.
	 */
	private static String deviceToken;

	private FeedAdapter adapter;
	private RefreshableListView listView;
	/**
	 * Read by the delayed runnable posted in onPause, so bitmaps are released only if the activity
	 * has not resumed in the meantime.
	 */
	private boolean paused = false;
	/**
	 * Last scroll position reported by onScroll, used when scrolling stops to pick which rows need
	 * user profiles.
	 */
	private int firstVisibleItem = 0;
	private int visibleItemCount = 0;
	private PhotoAlbumApiClient feedListApiClient;
	private Context currentContext = this;
	/**
	 * Maps adapter positions of visible rows to their user hash. Profile replies update only the
	 * rows still listed here. Access is guarded by synchronizing on the map.
	 */
	private HashMap<Integer, String> requestedUser;
	/**
	 * Header and footer flags stop a second pull from starting a request while one is running.
	 * nowInitializing does the same for the startup load.
	 */
	private boolean nowHeaderLoading = false;
	private boolean nowFooterLoading = false;
	private boolean nowInitializing = false;
	/**
	 * Newest update time in the database, re-read before each unlimited-count request. It is the
	 * lower bound of that request, the fallback page cursor, and the value isRedundantFeedData
	 * compares against.
	 */
	public String maxFeedDttm = null;
	/**
	 * Collects every page of an unlimited-count refresh until the server reports no next page. It
	 * is cleared at the start of each refresh.
	 */
	public ArrayList<Feed> newFeedList;
	private BackgroundImageDownloader backgroundImageDownloader;
	private LinearLayout emptyLayout;

	/**
	 * Runs on the thread that created the activity, so background threads post here to touch the
	 * adapter and views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
            	case MSG_LOAD_FEED_FROM_DB_FINISH:
            	    // A null result from the database leaves the adapter as it was. The count
            	    // check below then sends an empty cache to the limited-count request.
            	    ArrayList<Feed> savedList = (ArrayList<Feed>) msg.obj;
            	    if(CommonUtils.isNotNull(savedList)){
            	        adapter.setFeedList(savedList);
            	        adapter.notifyDataSetChanged();
            	    }
            	    // With no cached rows there is no newest date to fetch from, so the first page
            	    // is fetched with the limited count. Otherwise only feeds newer than the
            	    // stored maximum are fetched.
            	    if (adapter.getCount() <= 0) {
            	        newFeedList.clear();
                        loadNewFeedListFromServer(null, true);
            	    } else {
                        loadNewFeedListFromServer(null, false);
            	    }
                    break;
        		case MSG_LOAD_NEW_FEED_FROM_SERVER_FINISH:
        			// Header loads, including the database path, end here, which also clears
        			// nowInitializing so a later start can run.
        			finishLoadingFeedList(true);
        			listView.onHeaderRefreshComplete();
        			break;

        		case MSG_LOAD_OLD_FEED_FROM_SERVER_FINISH:
        			finishLoadingFeedList(false);
        			listView.onFooterRefreshComplete();
        			break;
        	}
        }

	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		    // Broadcasts without an action are ignored before the action is compared.
		    if(intent == null || TextUtils.isEmpty(intent.getAction())) {
                Logger.d(TAG, "intent or action is null");
		        return;
		    }

			String action = intent.getAction();
			if ("jp.quatenex.photoalbum.android.action.login_complete".equals(action)) {
				Logger.d(TAG, "ACTION_LOGIN_COMPLETE");
				// Only the first token is accepted. If startLoading already found a token, the
				// broadcast starts nothing.
				if(!StringUtils.isNotNull(deviceToken)){
					deviceToken = intent.getStringExtra("param_device_token");
					startLoadingWithCompletedLogin();
				}
			} else if (FeedConstFields.ACTION_LOGIN_FAIL.equals(action)) {
				Logger.d(TAG, "ACTION_LOGIN_FAIL");
				// Closes the progress dialog and, with an empty adapter, shows the empty view
				// instead of waiting forever.
				finishLoadingFeedList(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npa_feed);
		setTitleBar(R.string.npa_feed, -1, -1);
		// Registered here and removed in onDestroy. update reloads the feed when the tab data
		// reports 1.
		MainTabData.getInstance().addObserver(this);

		// initData needs the list view found by initUI, so this order must hold.
		initImageDownloader();
		initUI();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		restoreBitmap();
		// Runs on every resume, so returning to the tab always checks for newer feeds.
		startLoading();
	}

	@Override
	protected void onDestroy() {
		MainTabData.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
    protected ProgressDialog showProgressDialog(int msgResId) {
	    // Turns the resource into text and passes it to the String overload.
	    String msg = getText(msgResId).toString();
        return showProgressDialog(msg);
    }

    private void startLoadingWithCompletedLogin(){
		// Pages left over from an earlier refresh must not be merged into this one.
		newFeedList.clear();

		// Set here and cleared only by finishLoadingFeedList(true), so overlapping calls from
		// onResume, update and the login broadcast start just one load.
		if(nowInitializing){
			Logger.d(TAG, "now initializing!");
		} else {
		    nowInitializing = true;
		    // After a locale change the cached rows are dropped from the screen and the database,
		    // and a fresh first page is fetched. The new locale name is then stored so the next
		    // start takes the normal path.
		    if(FeedUtils.isLocaleChanged()){
                showProgressDialog(R.string.npa_friends_loading);
                adapter.clearFeedList();
                NpaDAO.deleteFeedList(this);
                loadNewFeedListFromServer(null, true);
                PersistentFeedInfo.getInstance().setFeedLocale(getResources().getConfiguration().locale.getDisplayName());
		    } else {
                if(adapter.getCount() <= 0){
                    showProgressDialog(R.string.npa_friends_loading);
                    // A visible empty view means an earlier load already found nothing, so the
                    // database read is skipped.
                    if(emptyLayout.isShown()){
                        loadNewFeedListFromServer(null, true);
                    } else {
                        loadFeedListFromDB();
                    }
                } else {
                    // Rows already on screen only need feeds newer than the stored maximum; no
                    // dialog is shown for this refresh.
                    loadNewFeedListFromServer(null, false);
                }
            }
		}
	}

	/**
	 * Redrawing makes rows reload images that onPause may have released.
	 */
	private void restoreBitmap(){
	    if(adapter != null){
	        adapter.notifyDataSetChanged();
	    }
	}

	@Override
	protected void onPause() {
	    super.onPause();
		// The release is delayed and re-checks paused, so a quick pause and resume keeps the
		// images in memory.
		ImageCacheHelper.releaseBitmapWithDelay(
		        new Runnable(){
                        @Override
                        public void run() {
                            if(paused){
        	                    releaseBitmap();
                            }
                        }
		            });
		paused = true;

		// The receiver is registered only when no token was found, so unregistering can throw. The
		// try block below absorbs that case.
		unregisterReceiver();
	}

	private void releaseBitmap(){
	    if(adapter != null){
	        ImageCacheHelper.releaseBitmapInHashSet(adapter.imageViewSet);
	    }
	}

	private void initImageDownloader(){
	    BeanContainer container = BeanContainerImpl.instance();
        MemoryCacheHandler cacheHandler = container.getBean(MemoryCacheHandler.class);
        // Each new activity starts with an empty image memory cache.
        cacheHandler.clearCache();

        this.backgroundImageDownloader = container.getBean(BackgroundImageDownloader.class);
        ImageDownloaderListenerImpl imageDownloaderListenerImpl = container.getBean(ImageDownloaderListenerImpl.class);
        // Ties the shared download listener to this activity, so finished downloads refer to it.
        imageDownloaderListenerImpl.setCurrentContext(this);
	}

	private void initUI(){
	    this.emptyLayout = (LinearLayout)findViewById(R.id.npa_feed_no_feed_layout);
	    emptyLayout.setVisibility(View.GONE);

        listView = (RefreshableListView) findViewById(R.id.refreshable_list);
        // Both loading rows show until the first load reports whether there is more.
        listView.showLoadingHeaderView();
        listView.showLoadingFooterView();
        listView.setDivider(null);

        // Add header listener
        listView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh() {
                // Ignores pulls while a header refresh is running. The flag is reset in
                // finishLoadingFeedList(true).
                if (!nowHeaderLoading) {
                    nowHeaderLoading = true;

                    newFeedList.clear();
                    loadNewFeedListFromServer(null, false);
                }
            }
        });

        //	Add footer  listener
        listView.setOnFooterRefreshListener(new OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh() {
                // Ignores pulls while an older-page load is running. The flag is reset in
                // finishLoadingFeedList(false).
                if (!nowFooterLoading) {
                    nowFooterLoading = true;
                    loadOldFeedListFromServer();
                }
            }
        });
	}


	private void initData(){
	    requestedUser = new HashMap<Integer, String>();

	    newFeedList = new ArrayList<Feed>();

	    adapter = new FeedAdapter(this, R.layout.npa_feed_list_item, R.id.npa_feed_message_text);
        listView.setAdapter(adapter);

        // Scroll events drive the profile requests made in onScrollStateChanged.
        listView.setOnScrollListener(this);
	}

	/**
	 * Reads the cache on a worker thread. The handler then starts the server request that fits
	 * what was found.
	 */
	private void loadFeedListFromDB(){
	    new Thread(){
	            @Override
	            public void run() {
	                // The list goes to the adapter on the UI thread: a ListView whose adapter changes
	                // from another thread, or without a notification, throws on its next layout.
	                ArrayList<Feed> savedList = NpaDAO.queryFeedList(currentContext);
	                handler.obtainMessage(MSG_LOAD_FEED_FROM_DB_FINISH, savedList).sendToTarget();
	            }
	    }.start();
	}

	/**
	 * start is the page cursor, or null for the first page. The task-type string set here routes
	 * the reply in setFeedData and onRequestFailed.
	 */
	private void loadNewFeedListFromServer(String start, boolean isLimitedCount){
	    if(isLimitedCount){
	        feedListApiClient = FeedRequestUtils.getFeedList(this,
	                                                         start,
	                                                         null,
	                                                         deviceToken,
	                                                         "getNewFeedListWithLimitedCount");
	    } else {
    		// The unlimited variant reads the newest stored update time on the calling thread and
    		// sends it, so only changes after it are returned.
    		this.maxFeedDttm = NpaDAO.getMaxFeedUpdateDttm(this);
    	    feedListApiClient = FeedRequestUtils.getFeedList(this,
                                                             start,
                                                             maxFeedDttm,
                                                             deviceToken,
                                                             "getNewFeedListWithUnLimitedCount");
	    }
	}

	private void loadOldFeedListFromServer(){
		// With no rows there is no cursor for older pages, so the footer is finished at once.
		if (adapter.getCount() <= 0) {
			handler.sendEmptyMessage(MSG_LOAD_OLD_FEED_FROM_SERVER_FINISH);
			return;
		}

		// The last row's sequence is the cursor for fetching older feeds.
		String minFeedSeq = adapter.getItem(adapter.getCount() - 1).getFeedSeq();
		feedListApiClient = FeedRequestUtils.getFeedList(this,
                                                         minFeedSeq,
                                                         null,
                                                         deviceToken,
                                                         "getOldFeedList");
	}

	private void finishLoadingFeedList(boolean isHeader){
	    // Shared by both ends of the list, so any open dialog is closed whichever load finished.
	    dismissProgressDialog();
	    if(isHeader){
			nowHeaderLoading = false;
			nowInitializing = false;
        } else {
            nowFooterLoading = false;
        }
        // The empty view shows only when the adapter has no rows after a load.
        if(adapter!= null && adapter.getCount() > 0){
            emptyLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
	}


	/**
	 * Runs on a worker thread and ends every successful newest-feed load. The finish message is
	 * sent even when the write fails, so the header never stays in its loading state.
	 */
	private void saveFeedListIntoDB(){
		new Thread() {
			@Override
			public void run() {
				try {
					// A copy is cut to size, so the adapter's own list is left whole.
					ArrayList<Feed> feeds = new ArrayList<Feed>(adapter.getFeedList());
					if(feeds.size() > MAX_FEED_SIZE_FOR_SAVING){
					    feeds.subList(MAX_FEED_SIZE_FOR_SAVING, feeds.size()).clear();
					}
					NpaDAO.updateFeedList(currentContext, feeds);

				} catch (DAOException e) {
					e.printStackTrace();
				}
			    handler.sendEmptyMessage(MSG_LOAD_NEW_FEED_FROM_SERVER_FINISH);
			}
		}.start();
	}

	/*
	 * Loads images in advance
	 */
	private void preloadImages(List<Feed> list){
	    // Feeds with no feed data or no photos are skipped. Every photo of the rest is queued as a
	    // 120x120 crop so thumbnails are ready before rows draw.
	    for(Feed f : list) {
            if (f.getFeedData() == null || CommonUtils.isNull(f.getFeedData().getPhotoList())) {
                continue;
            }

            List<Photo> photoList = f.getFeedData().getPhotoList();
            for(int i = 0; i < photoList.size(); i++){
                String url = ImageProxyURLUtils.makeURL(f.getFeedData().getPhotoList().get(i).getImagePath(), ThumbnalType.Crop._120x120);
                backgroundImageDownloader.reserveDownload(url);
            }
        }
	}

	@Override
	public void onRequestComplete(PhotoAlbumApiPayload payload) {
		// Profile replies fill row thumbnails; every other task type carries a feed list.
		String taskType = payload.getTaskType();
		if (taskType.equals("getUserProfile")) {
			setUserProfile(payload);
		} else {
			FeedList feedListObj = (FeedList) payload.getParsedResultData();
			setFeedData(taskType, feedListObj);
		}

	}

	/*
	 * Sets user profile image
	 */
	private void setUserProfile(PhotoAlbumApiPayload payload){
		// When scrolling has cleared the pending rows, a late profile reply changes nothing.
		if (requestedUser == null || requestedUser.size() <= 0) {
			return;
		}

		// Set user thumbnail
		User user = (User) payload.getParsedResultData();
		String userHash = user.getUserHash();

		// Every pending row by this user gets the new image. If rows 2 and 5 both map to the same
		// hash, both are updated.
		synchronized (requestedUser) {
			Set<Integer> positions = requestedUser.keySet();
			Iterator<Integer> iter = positions.iterator();

			while (iter.hasNext()) {
				Integer pos = iter.next();
				if (userHash.equals(requestedUser.get(pos))) {
					adapter.getItem(pos).getFeedData().getUserList().get(0).setImagePath(user.getImagePath());
				}
			}
		}
		adapter.notifyDataSetChanged();
	}


	/*
	 * Drops feeds that are older than the oldest feed already in the adapter
	 */
	private ArrayList<Feed> getValidData(ArrayList<Feed> list){
	    // Sequences are compared as strings. For example, with an oldest row of "0100", an
	    // incoming "0099" is dropped. The loop runs from the end so removals do not shift rows
	    // still to be checked.
	    if (!CommonUtils.isNull(list) && adapter.getCount() > 0) {
            String oldestFeedSeq = adapter.getItem(adapter.getCount() - 1).getFeedSeq();

            for(int i = list.size() - 1; i >= 0; i--){
                Feed f = list.get(i);
                if(oldestFeedSeq.compareTo(f.getFeedSeq()) > 0){
                    list.remove(f);
                }
            }
        }
	    return list;
	}

	private void setFeedData(String taskType, FeedList feedListObj){
        // Any feed reply resets the menu badge count to zero.
        PhotoAlbumApplication.setFeedCountMenuBadge(0);

		// Task types not named here are ignored.
		if (taskType.equals("getOldFeedList")) {
			setOldFeedData(feedListObj);

		} else if (taskType.equals("getNewFeedListWithLimitedCount")) {
		    setNewFeedDataWithLimitedCount(feedListObj);

		}
		else if (taskType.equals("getNewFeedListWithUnLimitedCount")) {
		    setNewFeedDataWithUnlimitedCount(feedListObj);
		}
	}


	private void setOldFeedData(FeedList feedListObj){
	    ArrayList<Feed> list = (ArrayList<Feed>) feedListObj.getFeed();
        if (CommonUtils.isNotNull(list)) {
            preloadImages(list);

            // The footer's loading row stays only while the server reports older pages.
            if (feedListObj.isHasNext()) {
                listView.showLoadingFooterView();
            } else {
                listView.hideLoadingFooterView();
            }

            adapter.addFeedList(list);
            adapter.notifyDataSetChanged();
        } else {
            listView.hideLoadingFooterView();
        }

        // Sent whether or not rows came back, so the footer flag is always cleared.
        handler.sendEmptyMessage(MSG_LOAD_OLD_FEED_FROM_SERVER_FINISH);
	}

	/**
	 * The first page of an empty feed is appended as is and saved; the save sends the finish
	 * message. An empty reply finishes the header directly.
	 */
	private void setNewFeedDataWithLimitedCount(FeedList feedListObj){
	    ArrayList<Feed> list = (ArrayList<Feed>) feedListObj.getFeed();
	    if (CommonUtils.isNotNull(list)) {
	        preloadImages(list);
	        adapter.addFeedList(list);
	        adapter.notifyDataSetChanged();
	        saveFeedListIntoDB();
	    } else {
	        handler.sendEmptyMessage(MSG_LOAD_NEW_FEED_FROM_SERVER_FINISH);
	    }
	}

	/**
	 * Collects pages of newer feeds until the server has no more, then merges them all at once.
	 * Each path ends in a finish message, sent directly or from the save.
	 */
	private void setNewFeedDataWithUnlimitedCount(FeedList feedListObj){
	    ArrayList<Feed> list = (ArrayList<Feed>) feedListObj.getFeed();
		list = getValidData(list);

		// Continues if this page or an earlier page had rows; otherwise the refresh ends with no
		// change.
		if (!CommonUtils.isNull(list) || !CommonUtils.isNull(newFeedList)) {
			if (feedListObj.isHasNext()) {
				loadMoreFeedListFromServer(list);

			} else {
			    if(CommonUtils.isNotNull(list)){
	                preloadImages(list);
	                newFeedList.addAll(list);
			    }

				// A lone feed whose update time equals the stored maximum is the row already
				// saved. For example, a reply holding just that feed changes nothing and is not
				// written again.
				if (newFeedList.size() > 0 && !isRedundantFeedData(newFeedList)) {
					updateFeedList(newFeedList);
					adapter.notifyDataSetChanged();
					saveFeedListIntoDB();
				} else {
				    handler.sendEmptyMessage(MSG_LOAD_NEW_FEED_FROM_SERVER_FINISH);
				}
			}
		} else {
			handler.sendEmptyMessage(MSG_LOAD_NEW_FEED_FROM_SERVER_FINISH);
		}
	}

	private void loadMoreFeedListFromServer(ArrayList<Feed> list){
	    // The next page starts after this page's last feed. An empty page falls back to the stored
	    // newest time.
	    String startSeq = maxFeedDttm;
        if (CommonUtils.isNotNull(list)) {
            startSeq = list.get(list.size() - 1).getFeedSeq();
            newFeedList.addAll(list);
        }
        loadNewFeedListFromServer(startSeq, false);
	}

	/*
	 * Checks if return data is already there
	 */
    private boolean isRedundantFeedData(ArrayList<Feed> list) {
        return (list.size() == 1
                && maxFeedDttm != null
                && list.get(0).getUpdateDttm().equals(maxFeedDttm));
    }

	/**
	 * Walks the new feeds from last to first and inserts each at the top, so the batch keeps its
	 * order. For example, A, B, C end up as A, B, C above the old rows. A match is found by the
	 * adapter: if flagged deleted it is removed; if it has the same sequence it is replaced in
	 * place; otherwise it is moved to the top. Unknown feeds are added only when not flagged
	 * deleted.
	 */
	private void updateFeedList(List<Feed> list) {
		for (int i = list.size() - 1; i >= 0; i--) {

			Feed newFeed = list.get(i);

			if (adapter.containsFeed(newFeed)) {
				Logger.d(TAG, "contanis feed");
				if (newFeed.getDeleteFlag() != 0) {
					adapter.remove(newFeed);
				}
				else {
					int location = adapter.getPosition(newFeed);
					Feed originalFeed = adapter.getItem(location);
					if (originalFeed.getFeedSeq().equals(newFeed.getFeedSeq())) {
						adapter.remove(newFeed);
						adapter.insert(newFeed, location);
					}
					else {
						adapter.remove(newFeed);
						adapter.insert(newFeed, 0);
					}
				}
			} else if (newFeed.getDeleteFlag() == 0){
				adapter.insert(newFeed, 0);
			}
		}
	}

	@Override
	public void onRequestFailed(PhotoAlbumApiPayload payload) {
		// Both newest-feed variants end the header. Every other task type, including profile
		// requests, ends the footer.
		if ( payload.getTaskType().equals("getNewFeedListWithLimitedCount")
		        || payload.getTaskType().equals("getNewFeedListWithUnLimitedCount")) {
			listView.onHeaderRefreshComplete();
			finishLoadingFeedList(true);
		} else {
			listView.onFooterRefreshComplete();
			finishLoadingFeedList(false);
		}

		// The message from the error payload is shown only when it has text.
		String errorMsg = payload.getErrorMessage().getMessage();
		dismissProgressDialog();
		if (!TextUtils.isEmpty(errorMsg)) {
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a dialog whose first item opens the feed author's page. A second item, shown when
	 * getContextMenuValue returns a value, opens either the photo for like or comment activities
	 * or the album otherwise. Each choice logs a click event.
	 */
	public void showContextMenu(final Feed feed) {
		final FeedList.FeedData feedData = feed.getFeedData();
		final int albumId = FeedUtils.getAlbumId(feedData);
		final int photoId = FeedUtils.getPhotoId(feedData);
		final String userHash = feedData.getUserList().get(0).getUserHash();
		final int activityType = feed.getActivityType();

		final String contextMenuValue = getContextMenuValue(feed);
		// A feed with no album (a friend added) has only its user to open.
		CharSequence[] items = contextMenuValue == null ? new CharSequence[] {feedData.getUserList().get(0).getUserNick()}
				: new CharSequence[] {feedData.getUserList().get(0).getUserNick(), contextMenuValue};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// Item 0 is always the author's nickname.
		    	if (which == 0) {
					FriendsUtil.launchUserInfoPage(currentContext, userHash);
					EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fee", "lusername"));

				} else if (activityType == ActivityType.photoLiked.ordinal() || activityType == ActivityType.photoCommented.ordinal()) {
					 FeedUtils.launchEndPage(currentContext, albumId, photoId, feedData.getPhotoList().get(0).getPhotoUserHash());
					 EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fee", "lphototext"));

				} else {
					EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fee", "lalbumtitle"));
					FeedUtils.launchAlbumDetail(currentContext, albumId, contextMenuValue, userHash);
				}
		    }
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/*
	 * 1) if the event type is photo's like/commented -> "your photo"/"photo"
	 * 2) album context menu shows album name
	 */
	private String getContextMenuValue(final Feed feed){
        int activityType = feed.getActivityType();
        FeedData feedData = feed.getFeedData();
        String photoUserHash = FeedUtils.getPhotoUserHash(feedData);
        String value;
        if (activityType == ActivityType.photoLiked.ordinal() || activityType == ActivityType.photoCommented.ordinal()) {

            if(activityType == ActivityType.photoLiked.ordinal()){
                EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fee", "like"));

            } else {
                EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fee", "comment"));
            }

            if (feed.getReceiveUserHash().equals(photoUserHash)) {
                value = getResources().getString(R.string.npa_feed_your_photo);
            } else {
                value = getResources().getString(R.string.npa_feed_photo);
            }
        } else {
            value = FeedUtils.getAlbumName(feedData);
        }

        return value;
	}


	/**
	 * Listens for both login results. It is registered only while a token is missing.
	 */
	private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.quatenex.photoalbum.android.action.login_complete");
        filter.addAction(FeedConstFields.ACTION_LOGIN_FAIL);

        registerReceiver(receiver, filter);
	}

	/**
	 * Called on every pause, including when nothing was registered.
	 */
	private void unregisterReceiver(){
	    try {
    	    unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	@Override
	protected boolean isChildOfMainTabActivity() {
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Profile requests are skipped while a header refresh may be rebuilding the rows.
		if (this.nowHeaderLoading) {
			return;
		}
		// Locks the map that setUserProfile also locks while reading it.
		synchronized (requestedUser) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

				// firstVisibleItem is a list position, which counts the header row; the adapter's rows
				// start after it.
				int headers = listView.getHeaderViewsCount();
				// For example, firstVisibleItem 3, visibleItemCount 4 and one header gives adapter
				// rows 2 to 5.
				for (int i = Math.max(0, firstVisibleItem - headers); i < firstVisibleItem+visibleItemCount - headers; i++ ) {

					// The visible range can run past the adapter's rows, such as onto the footer
					// row, so the loop stops there.
					if (adapter.getCount() <= i) {
						Logger.d(TAG, "feedList.size() <= firstVisibleItem");
						 break;
					}
					String userHash = adapter.getItem(i).getFeedData().getUserList().get(0).getUserHash();
					requestedUser.put(i, userHash);
					if (!requestedUser.containsKey(userHash)) {
				        FriendsRequestUtils.getUserProfile(this, userHash);
				    }
				}

			} else {
				// Scrolling drops all pending rows, since positions read after the move would no
				// longer match.
				requestedUser.clear();
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only stored here; the work waits until scrolling stops.
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
	}

	@Override
	public void update(Observable observable, Object data) {
		// The observable must pass an Integer; only the value 1 starts a reload.
		if (((Integer) data).intValue() == 1) {
			Logger.d(TAG, "update()");
			startLoading();
		}
	}

	private void startLoading(){
		// Re-read each time, since login may have stored a token since the last call.
		deviceToken = ConfigUtil.getDeviceToken(this);
		if (!StringUtils.isNotNull(deviceToken)) {
			registerReceiver();
			// No token yet: the dialog stays up until the login broadcast starts the load or
			// reports failure.
			showProgressDialog(R.string.npa_friends_loading, true, null);
		} else {
			startLoadingWithCompletedLogin();
		}
	}
}
