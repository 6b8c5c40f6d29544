/*
 * Lets the user choose friends from a paged friend list, starts with the friends passed in under
 * "CheckedUsers", and returns the chosen friends under that same key. onCreate sets up the image
 * downloader, the list and the search filter, then requests the first page. onRequestComplete adds
 * each page to the list, queues its thumbnails, and requests the next page, starting after the
 * last friend's nick, while the server reports more. A loading footer stays attached while pages
 * are still coming. onPause schedules a delayed bitmap release, and the release is skipped if
 * onResume has cleared the paused flag in the meantime.
 */
package jp.quatenex.photoalbum.android.myalbum.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.BackgroundImageDownloader;
import jp.quatenex.android.common.image.MemoryCacheHandler;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.helper.ImageCacheHelper;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils;
import jp.quatenex.photoalbum.android.friends.util.FriendsRequestUtils;
import jp.quatenex.photoalbum.android.myalbum.adapter.SelectFriendsAdapter;
import jp.quatenex.photoalbum.android.myalbum.util.MyAlbumConstFields;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.model.Friend;
import jp.quatenex.photoalbum.android.network.model.UserList;
import jp.quatenex.photoalbum.android.network.util.NetworkUtils;

public class SelectFriendsActivity extends BaseActivity  implements AsyncTaskRequestListener {
	private ListView selectFriendsListView;
	private SelectFriendsAdapter adapter;
	private EditText searchEditText;
	private ArrayList<Friend> friends;
	private View footerLayout;
	private LayoutInflater inflater;
	private ProgressBar progressBar;

	private PhotoAlbumApiClient albumClient;
	public ConcurrentHashMap<String, String> resultParams;


	private ImageDownloaderListenerImpl downloadListener = new ImageDownloaderListenerImpl(R.drawable.npa_default_profile_4, this);
	/**
	 * onPause sets this to true and onResume sets it to false; the delayed release task reads it
	 * when it runs, so a quick pause then resume keeps the bitmaps.
	 */
	private boolean paused = false;
	/**
	 * Becomes true after the first non-empty page. An empty response before that closes the
	 * screen; an empty response after that only ends paging.
	 */
	private boolean pageLoaded = false;

	private BackgroundImageDownloader backgroundImageDownloader; // preLoadImg
	/**
	 * Captured in onPrepareOptionsMenu. showSelectAllMenu dereferences it, so selectAll only works
	 * after the menu has been prepared.
	 */
	private Menu optionsMenu;
	
	private static final String TAG = SelectFriendsActivity.class.getSimpleName();
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npa_myalbum_select_friends_activity);

		inflater = LayoutInflater.from(this);
		setTitleBar(R.string.select_friend, -1, R.attr.imgBtnSave);
		searchEditText = (EditText) findViewById(R.id.npa_friends_find_friend_edit_text);
		progressBar = (ProgressBar) findViewById(R.id.npa_myalbum_select_friends_progress);
		// Must run before init and loadFriendsList, because preloadImages uses
		// backgroundImageDownloader.
		initImageDownloader();
		init();
		// A null start user requests the first page of friends.
		loadFriendsList(null);
	}

	@Override
	protected void onResume() {
		paused = false;
		
		// Rebinding the rows makes the adapter reload images that releaseBitmap may have dropped.
		restoreBitmap();
		super.onResume();
	}

	@Override
	protected void onPause() {

		// The release is delayed, and the Runnable checks paused when it runs, so bitmaps are
		// freed only if the activity is still paused by then.
		ImageCacheHelper.releaseBitmapWithDelay(new Runnable() {

			@Override
			public void run() {
				if (!paused) {
					Logger.d(TAG, "pause canceled!!");
				} else {
					releaseBitmap();
				}
			}
		});

		paused = true;
		super.onPause();
	}
	
	private void restoreBitmap() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void releaseBitmap() {
		if (adapter != null) {
			ImageCacheHelper.releaseBitmapInHashSet(adapter.imageViewSet);
		}
	}

	private void initImageDownloader() {
		BeanContainer container = BeanContainerImpl.instance();

		// Empties the shared memory cache before this screen loads any images.
		container.getBean(MemoryCacheHandler.class).clearCache();
		
		backgroundImageDownloader = container.getBean(BackgroundImageDownloader.class);
		// Points the shared listener bean at this activity.
		container.getBean(ImageDownloaderListenerImpl.class).setCurrentContext(this);
		
		
	}

	private void init() {
		friends = new ArrayList<Friend>();
		// The caller must pass a non-empty list here, because get(0) is read without a size check.
		ArrayList<Friend> prevCheckdFriends = getIntent().getParcelableArrayListExtra("CheckedUsers");
		if (prevCheckdFriends.get(0).getUserHash() == null) // drop the leading entry that has no user hash
			prevCheckdFriends.remove(0);
		friends.addAll(prevCheckdFriends);
		adapter = new SelectFriendsAdapter(this, R.layout.npa_myalbum_select_friends_list_item, R.id.npa_myalbum_profile_text,
				friends, downloadListener);

		selectFriendsListView = (ListView) findViewById(R.id.npa_myalbum_select_friends_listview);
		inflater = LayoutInflater.from(this);
		footerLayout = inflater.inflate(R.layout.npa_friends_loading_footer, null);
		View dummyFooter = inflater.inflate(R.layout.npa_friends_search_list_dummy_footer, null);

		// The dummy footer is always attached. A footer count of 1 therefore means no loading
		// footer, and more than 1 means the loading footer is showing.
		selectFriendsListView.addFooterView(dummyFooter);
		selectFriendsListView.setFooterDividersEnabled(false);
		selectFriendsListView.setAdapter(adapter);

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit filters the adapter using the whole current text, not only the changed
				// characters.
				adapter.getFilter().filter(s);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		searchEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true for Enter consumes both its down and up events, so the field
				// takes no action on Enter.
				return keyCode == KeyEvent.KEYCODE_ENTER;
			}
		});
	}

	private void preloadImages(ArrayList<Friend> friends) {
		String url;
		for (Friend friend : friends) {
			// Queues a 95x95 cropped proxy thumbnail for each friend on the page, so the images
			// download before their rows are bound.
			url = ImageProxyURLUtils.makeURL(friend.getImagePath(), ImageProxyURLUtils.ThumbnalType.Crop._95x95);
			backgroundImageDownloader.reserveDownload(url);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.npa_myalbum_select_friend_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		optionsMenu = menu;
		// Shows Cancel instead of Select All when every row is selected. For example, 5 selected
		// out of 5 rows hides Select All; 3 out of 5 shows it.
		if (adapter.getSelectedFriendList().size() == adapter.getCount()) {
			showSelectAllMenu(false);
		} else {
			showSelectAllMenu(true);
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.save:
				save();
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("nab", "hfriendsave"));
				break;
			case R.id.select_all:
				selectAll(true);
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("nab", "hallselectfriend"));
				break;
			// The cancel item and any other unmatched item id fall here and deselect everyone.
			default:
				selectAll(false);
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("nab", "hallcancel"));
				break;
		}
		return true;
	}

	private void save() {
		// With nothing selected, an alert appears and the screen stays open.
		if(adapter.getSelectedFriendList().size() <= 0){
			showAlertDialog(R.string.alert_no_friend_selected, false);
		}else{
			hideSoftInput();
			ArrayList<Friend> checkedFriends = adapter.getSelectedFriendList();
			Intent intent = new Intent();
			// Uses the same extra key as the input, so the caller reads the result the same way it
			// wrote the input.
			intent.putParcelableArrayListExtra("CheckedUsers", checkedFriends);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	@Override
	public void onClickRightTitleButton(View v) {
		save();
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("nab", "friendsave"));
	}

	public void selectAll(boolean isSelectAll) {
		// When the row count is over the limit, the alert is shown and neither the selection nor
		// the menu changes.
		if(checkAlertCase()){	
			adapter.selectAll(isSelectAll);
			// After selecting all, Cancel is shown; after deselecting all, Select All is shown.
			showSelectAllMenu(!isSelectAll);
		}
	}
	
	public void showSelectAllMenu(boolean value) {
		optionsMenu.findItem(R.id.select_all).setVisible(value);
		optionsMenu.findItem(R.id.cancel).setVisible(!value);
	}

	public void showAlertDialog(int resID, final boolean shouldFinish) {
		// Skips the dialog while finishing. Any exception thrown while building or showing it is
		// printed and swallowed.
		if (!isFinishing()) {
			try {
				new AlertDialog.Builder(this).setMessage(getText(resID))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (shouldFinish) {
									finishActivity();
								}
							}
						}).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void finishActivity() {
		finish();
	}

	private boolean checkAlertCase() {
		boolean result = false;
		// Compares the adapter's row count with MAX_SHARED_FRIEND_COUNT, not the number of
		// selected friends.
		if (adapter.getCount() > MyAlbumConstFields.MAX_SHARED_FRIEND_COUNT) {
			showAlertDialog(R.string.alert_over_max_share, false);
		} else {
			result = true;
		}
		return result;
	}
	
	private void loadFriendsList(String startUser) {

		progressBar.setVisibility(View.VISIBLE);
		// Keeps the client so that cancelProcessing can stop the request later.
		albumClient = FriendsRequestUtils.getFriendList(this, startUser, "");
	}
	
	public void cancelProcessing(String taskType) {
		// Cancels only a client that is still running, then clears the reference so it is not
		// cancelled twice.
		if(albumClient != null && NetworkUtils.isRunningApiClient(albumClient)){
			albumClient.cancel(true);
			albumClient = null;
		}
	}
	
	@Override
	public void onRequestComplete(PhotoAlbumApiPayload payload) {
		UserList<Friend> friendListObj = (UserList<Friend>) payload.getParsedResultData();
		ArrayList<Friend> friends = (ArrayList<Friend>) friendListObj.getResultList();

		progressBar.setVisibility(View.GONE);
		if (friends == null || friends.size() == 0) {
			// An empty first page shows this alert and closes the screen; a later empty page
			// only ends paging.
			if (!pageLoaded) {
				showAlertDialog(R.string.alert_no_friend, true);
			} else if (selectFriendsListView.getFooterViewsCount() > 1) {
				selectFriendsListView.removeFooterView(footerLayout);
			}
		} else {
			pageLoaded = true;
			preloadImages(friends);
			adapter.addFriends(friends);
			adapter.notifyDataSetChanged();
			// While more pages exist, the loading footer is attached once, without being
			// selectable. The next request starts from the nick of the last friend on this page;
			// for a page of 20, that is the 20th friend's nick.
			if (friendListObj.getHasNext()) {
				if (selectFriendsListView.getFooterViewsCount() <= 1) {
					selectFriendsListView.addFooterView(footerLayout, null, false);
				}
				albumClient = FriendsRequestUtils.getFriendList(this, friends.get(friends.size()-1).getUserNick(),"");
			} else {
				// On the last page, the loading footer is removed if it is showing.
				if (selectFriendsListView.getFooterViewsCount() > 1) {
					selectFriendsListView.removeFooterView(footerLayout);
				}
			}
		}
	}

	@Override
	public void onRequestFailed(PhotoAlbumApiPayload payload) {
		// The message is read first; an empty one gives no toast, but the progress bar and footer
		// are reset either way.
		String errorMsg = payload.getErrorMessage().getMessage();
		progressBar.setVisibility(View.GONE);
		if (selectFriendsListView.getFooterViewsCount() > 1) {
			selectFriendsListView.removeFooterView(footerLayout);
		}
		dismissProgressDialog();
		if (!TextUtils.isEmpty(errorMsg)) {
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onBackPressed() {
		// Records the cancel event. The default back handling then finishes without calling
		// setResult, so the caller gets RESULT_CANCELED.
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("nab", "hfriendcancel"));
		super.onBackPressed();
	}
}
