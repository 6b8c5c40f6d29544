/*
 * Lets the user create an album or edit an existing one, with a title, a memo and one of three
 * sharing tabs, plus a grid of chosen friends for the selective tab. The launching intent's
 * NewAlbumType picks the mode: edit mode receives the album and a friend count, and a saved bundle
 * restores either mode after recreation. Saving a new album either opens the gallery picker with
 * an unsaved local album or sends an add request, while edit mode sends update, delete or
 * share-user-list requests. Requests report back through onRequestComplete or onRequestFailed,
 * which branch on the payload's task-type string, so the string used to start a request must match
 * those branches. A failed add falls back to inserting the album into the local database.
 */
package jp.quatenex.photoalbum.android.myalbum.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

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
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils.ThumbnalType;
import jp.quatenex.photoalbum.android.common.util.UIUtils;
import jp.quatenex.photoalbum.android.friends.util.FriendsConstFields.OpenType;
import jp.quatenex.photoalbum.android.gallery.activity.GalleryPickerActivity;
import jp.quatenex.photoalbum.android.myalbum.adapter.NewAlbumAdapter;
import jp.quatenex.photoalbum.android.myalbum.parser.AlbumDelParser;
import jp.quatenex.photoalbum.android.myalbum.parser.AlbumShareuserListParser;
import jp.quatenex.photoalbum.android.myalbum.parser.AlbumUpdateParser;
import jp.quatenex.photoalbum.android.myalbum.request.AlbumDelRequest;
import jp.quatenex.photoalbum.android.myalbum.request.AlbumShareuserListRequest;
import jp.quatenex.photoalbum.android.myalbum.request.AlbumUpdateRequest;
import jp.quatenex.photoalbum.android.myalbum.util.MyAlbumConstFields;
import jp.quatenex.photoalbum.android.myalbum.util.MyAlbumUtils;
import jp.quatenex.photoalbum.android.myalbum.util.MyalbumRequestUtils;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.database.dao.MyAlbumDAO;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.network.model.AlbumDel;
import jp.quatenex.photoalbum.android.network.model.AlbumShareuserList;
import jp.quatenex.photoalbum.android.network.model.AlbumUpdate;
import jp.quatenex.photoalbum.android.network.model.Friend;
import jp.quatenex.photoalbum.android.network.util.NetworkUtils;

/**
 * <pre>
 *   Create a new album or edit an album screen.
 * </pre>
 * 
 */
public class NewAlbumActivity extends BaseActivity implements AsyncTaskRequestListener, NewAlbumAdapter.OnGridItemClickListener {
	/**
	 * Tag for log lines about editing an existing album; TAG covers the rest.
	 */
	private static final String TAG_EDIT = "EditAlbum";
	private static final String TAG = NewAlbumActivity.class.getSimpleName();
	
	/**
	 * Listener handed to the grid adapter for friend thumbnails, with a default profile drawable
	 * shown in their place.
	 */
	private ImageDownloaderListenerImpl	downloadListener = new ImageDownloaderListenerImpl(R.drawable.npa_default_profile_5,this);
	private EditText                     titleEditText;
	private EditText                     memoEditText;
	private ListView                     selectedFriendsGridView;
	private NewAlbumAdapter              adapter;	

	// share tabs: all friends, selected friends, private
	private TextView[]                   friendShareTabs;	
	private MyAlbumDAO albumDao;
	/**
	 * Set in onPause and cleared in onResume; the delayed bitmap release checks it, so a quick
	 * return to the screen keeps images loaded.
	 */
	private boolean                      paused = false;
	/**
	 * Holds the most recent update, share-list or delete client so cancelProcessing can stop it;
	 * each new request replaces it, and the add request started in saveAlbum is not stored here.
	 */
	private PhotoAlbumApiClient          addAlbumClient;
	private BackgroundImageDownloader backgroundImageDownloader;
	
	public HashMap<String, String> resultParams;
	/**
	 * Ordinal of the selected share tab; the server open type is this plus one, so the tab at
	 * ordinal 0 is sent as 1.
	 */
	private int selectTab = 0;
	private boolean isEditMode = false;
	/**
	 * Set only when a share-user list response arrives, so after a failed request the list is
	 * fetched again the next time the selective tab is chosen.
	 */
	private boolean isShareuserListLoaded = false;
	
	//Add or Remove delete Button dynamically
	private View bottomDeleteButton;
	private View footerLayout;

	/**
	 * Album being edited; set only in edit mode, from the intent or the saved bundle.
	 */
	private Album albumObj;
	/**
	 * Friend count passed in for edit mode; it feeds the delete confirmation text and is kept
	 * across recreation.
	 */
	private int  friendCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npa_myalbum_new_album_activity);
		
		// init must run before loadDataFromBundle, which writes the restored title and memo into
		// the edit texts that init creates.
		init(); 
		
		if (savedInstanceState != null) {
			loadDataFromBundle(savedInstanceState);
		} else {
			// Any NewAlbumType other than "Add" opens edit mode, reading FriendCount (0 if absent)
			// and the album parcel.
			if (getIntent().getStringExtra("NewAlbumType").equals("Add")) {
				isEditMode = false;
			} else {
				friendCount = getIntent().getIntExtra("FriendCount", 0);
				albumObj = (Album) getIntent().getParcelableExtra("EditAlbumObj");
				isEditMode = true;
			}
		}
		if (isEditMode) {
			// Edit mode starts with a cancelled result, so leaving without saving or deleting
			// tells the caller nothing changed.
			setResult(Activity.RESULT_CANCELED);
			setTitleBar(R.string.edit, -1, R.attr.imgBtnSave);
		} else {
			//Always show the keyboard for a new album.
			if(getWindow() != null){
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
			
			setTitleBar(R.string.new_album, -1, R.attr.imgBtnSave);
		}
		
		initImageDownloader();
		
		// Runs after initImageDownloader because selecting the saved tab can start the share-user
		// request, whose response preloads thumbnails through backgroundImageDownloader.
		if (isEditMode) {
			fillDataToWidgets(albumObj);
		}
	}
	
	/**
	 * Restores only what onSaveInstanceState wrote for the mode: the album and friend count when
	 * editing, the typed title and memo when creating. In edit mode the widgets are filled later
	 * from the album by fillDataToWidgets.
	 */
	private void loadDataFromBundle(Bundle from) {
		isEditMode = from.getBoolean("NewAlbumActivity.isEditMode");
		if (isEditMode) {
			albumObj = (Album) from.getParcelable("NewAlbumActivity.albumObj");
			friendCount = from.getInt("NewAlbumActivity.friendCount");
		} else {
			titleEditText.setText(from.getString("NewAlbumActivity.albumName"));
			memoEditText.setText(from.getString("NewAlbumActivity.memo"));
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBoolean("NewAlbumActivity.isEditMode", isEditMode);
		if (isEditMode) {
			outState.putParcelable("NewAlbumActivity.albumObj", albumObj);
			outState.putInt("NewAlbumActivity.friendCount", friendCount);
		} else {
			outState.putString("NewAlbumActivity.albumName", titleEditText.getText().toString());
			outState.putString("NewAlbumActivity.memo", memoEditText.getText().toString());
		}
	}
	
	@Override
	protected void onResume() {
		paused = false;
		restoreBitmap();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Bitmaps are released after a delay rather than at once; if onResume has cleared paused
		// by then, the release is skipped.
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
	
	/**
	 * Redrawing the grid lets its items load their images again after a release.
	 */
	private void restoreBitmap() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Releases the bitmaps of the image views the adapter keeps in imageViewSet.
	 */
	private void releaseBitmap() {
		if (adapter != null) {
			ImageCacheHelper.releaseBitmapInHashSet(adapter.imageViewSet);
		}
	}
	
	private void initImageDownloader() {
		BeanContainer container = BeanContainerImpl.instance();
		
		// The shared memory cache is cleared each time the screen is created; then the downloader
		// and listener beans are taken from the container, and the listener is pointed at this
		// activity.
		container.getBean(MemoryCacheHandler.class).clearCache();
		backgroundImageDownloader = container.getBean(BackgroundImageDownloader.class);
		ImageDownloaderListenerImpl listener = container.getBean(ImageDownloaderListenerImpl.class);
		listener.setCurrentContext(this);
	}
	
	/**
	 * Order matters here: the title edit text must exist before friendTabsSelected hides the
	 * keyboard through its window token. At this point isEditMode is still false, so the initial
	 * tab hides the delete controls, and the null checks there cover bottomDeleteButton, which
	 * initDeleteBtn assigns only afterwards.
	 */
	private void init() {
		initTitleEditText();
		initEemoEditText();
		initGridView();		
		
		// Tabs are stored by OpenType ordinal, so the array length and indexes follow the enum.
		friendShareTabs = new TextView[OpenType.values().length];
		friendShareTabs[OpenType.allFriends.ordinal()] = (TextView) findViewById(R.id.allFriendsImgBtn);		
		friendShareTabs[OpenType.select.ordinal()] = (TextView) findViewById(R.id.selectedImgBtn);
		friendShareTabs[OpenType.noShare.ordinal()] = (TextView) findViewById(R.id.privateImgBtn);
		//apply the initial tab
		friendTabsSelected(OpenType.allFriends.ordinal());
		
		initDeleteBtn();
		albumDao = new MyAlbumDAO(this);
	}

	private void initEemoEditText() {
		memoEditText = (EditText) findViewById(R.id.memoEditText);		
		memoEditText.setOnKeyListener(new View.OnKeyListener() {							
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {		
				// Every key event on the memo is recorded as a click; returning true for Enter
				// consumes it, so the hardware Enter key adds no line break.
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("nab", "memo"));
				return keyCode == KeyEvent.KEYCODE_ENTER;
			}				
		});
		memoEditText.addTextChangedListener(new TextWatcher() {					
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {			
				// Checks the whole text after each change, passing the edit text along, and shows
				// the emoji alert when MyAlbumUtils reports an emoji.
				if (MyAlbumUtils.isContainEmojiChar(s.toString(), true, memoEditText)) {
					UIUtils.showDismissableAlertDialog(NewAlbumActivity.this, R.string.alert_included_emoji);
				}
			}
		});	
	}
	
	private void initTitleEditText() {
		titleEditText = (EditText) findViewById(R.id.titleEditText);		
		titleEditText.setOnKeyListener(new View.OnKeyListener() {				
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("nab", "title"));
				// Returning false lets every key reach the title field after the event is
				// recorded.
				return false;
			}				
		});		
		titleEditText.addTextChangedListener(new TextWatcher() {					
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {			
				if (MyAlbumUtils.isContainEmojiChar(s.toString(), true, titleEditText)) {
					UIUtils.showDismissableAlertDialog(NewAlbumActivity.this, R.string.alert_included_emoji);
				}
			}
		});					
	}

	private void initGridView() {
		selectedFriendsGridView = (ListView) findViewById(R.id.npa_myalbum_selected_friendG_gridView);
		// The footer holds a delete button that is shown inside the list when the friend grid is
		// long.
		View footer = View.inflate(this, R.layout.npa_myalbum_edit_album_friend_grid_footer, null);
		footerLayout = footer.findViewById(R.id.npa_myalbum_edit_delete_btn);
		footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickDeleteButton();
			}
		});                  
		// The footer is added before setAdapter, which older ListView versions require.
		selectedFriendsGridView.addFooterView(footer);
		adapter = new NewAlbumAdapter(this, R.layout.npa_myalbum_selected_friend_grid_item_wrapper, downloadListener);		
		adapter.setOnCustomGridItemClickListener(NewAlbumActivity.this);
		selectedFriendsGridView.setAdapter(adapter);
		selectedFriendsGridView.setSelector(R.drawable.npa_myalbum_selector_null);
	}

	/**
	 * Places the delete control: in edit mode, with the selective tab active and more than two
	 * grid lines, it sits in the grid footer, otherwise at the bottom; a new album shows neither.
	 */
	private void showNeededDeleteButton(){
		if(isEditMode){
			if (friendShareTabs != null && friendShareTabs[OpenType.select.ordinal()].isSelected()
					&& adapter != null && adapter.getLineCount() > 2) {
				showGridFooter();
			} else {
				showBottomButton();
			}
		} else {
			hideAllDeleteBtns();
		}
	}
	
	private void hideAllDeleteBtns(){
		if( footerLayout != null)
			footerLayout.setVisibility(View.GONE);
		if( bottomDeleteButton != null) 
			bottomDeleteButton.setVisibility(View.GONE);;
	}
	
	private void showBottomButton(){
		if( footerLayout != null) {
			footerLayout.setVisibility(View.GONE);
		}
		if( bottomDeleteButton != null) {
			bottomDeleteButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void showGridFooter(){
		if( footerLayout != null) {
			footerLayout.setVisibility(View.VISIBLE);
		}
		if( bottomDeleteButton != null) {
			bottomDeleteButton.setVisibility(View.GONE);
		}
	}
			
	/**
	 * Clicking a friend icon in the grid does nothing.
	 */
	@Override
	public void onItemClick(View v, int position) {	}
	
	/**
	 * If the delete icon in the grid has been clicked, the user will be removed from the grid.
	 */
	@Override
	public void onDeleteIconClick(View v, int position) {
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("nab", "deletefriend"));
		// Removing a friend can shrink the grid to two lines or fewer, so the delete control
		// placement is checked again before redrawing.
		adapter.removeUser(position);
		
		showNeededDeleteButton();
		adapter.notifyDataSetChanged();
	}	
	
	private void preloadImages(ArrayList<Friend> userInfoList) {
		for(Friend info : userInfoList) {
			// Each friend's image path becomes a 120x120 cropped proxy URL, which is queued for a
			// background download into memory.
			String url = ImageProxyURLUtils.makeURL(info.getImagePath(), ThumbnalType.Crop._120x120);
			//load thumbnail image to memory
			backgroundImageDownloader.reserveDownload(url);
		}		
	}

	private void initDeleteBtn() {
		bottomDeleteButton = findViewById(R.id.npa_myalbum_edit_bottom_delete_btn);
		bottomDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d(TAG_EDIT, "onclick delete button");
				onClickDeleteButton();
			}
		});
	}
	
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
	}
	
	/**
	 * 
	 * @param index selected tab index
	 */
	private void friendTabsSelected(int index) {
		// Hides the keyboard, records the tab and marks only that tab as selected.
		hideSoftInput();
		
		selectTab = index;
		
		for (int i = 0; i < friendShareTabs.length; i++) {
			friendShareTabs[i].setSelected(index == i);
		}
		showNeededDeleteButton();
		
		// Only the selective tab shows the friend grid and may fetch the saved share list; the
		// other tabs make the grid INVISIBLE, which keeps its layout space.
		if(index == OpenType.select.ordinal()){
			selectedFriendsGridView.setVisibility(View.VISIBLE);
			EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("nab", "addfriend"));
			requestAlbumShareuserListIfNeeded();
		} else {
			selectedFriendsGridView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Processes the allFriends button operation.
	 * 
	 * @param v
	 */
	public void onAllFriendsTabClick(View v) {
		friendTabsSelected(OpenType.allFriends.ordinal());
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("nab", "all"));
	}

	/**
	 * Processes the some friends button operation.
	 * 
	 * @param v
	 */
	public void onSelectedTabClick(View v) {
		friendTabsSelected(OpenType.select.ordinal());
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("nab", "select"));
	}

	/**
	 * Processes the no friend button operation.
	 * 
	 * @param v
	 */
	public void onPrivateTabClick(View v) {
		friendTabsSelected(OpenType.noShare.ordinal());
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("nab", "private"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Edit mode gets a menu with delete and save; a new album gets its own menu.
		if(isEditMode)
			getMenuInflater().inflate(R.menu.npa_myalbum_edit_album_menu, menu);
		else {
			getMenuInflater().inflate(R.menu.npa_myalbum_new_album_menu, menu);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(isEditMode) {
			switch (item.getItemId()) {
			case R.id.delete:
				onClickDeleteButton();
				break;
			case R.id.save:
				// The same title check as the title bar's save button.
				if (checkAlertCase()) {
					onClickSaveButton();
				}
				break;			
			default:
				break;
			}
		} else {		
			// In new-album mode any menu item validates the title and then offers the
			// add-photos-now or add-later choice.
			if (checkAlertCase()) {
				showContextMenu();
			}
		}
		return true;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 with RESULT_OK carries the picked friends under CheckedUsers; they are
		// added to the grid and the delete control placement is rechecked.
		if (requestCode == 0 && resultCode == RESULT_OK) {	
			ArrayList<Friend> users = data.getParcelableArrayListExtra("CheckedUsers");
			adapter.addCheckedUsers(users);
			adapter.notifyDataSetChanged();
			
			showNeededDeleteButton();
		} else if (requestCode == MyAlbumConstFields.REQ_CODE_GALLERY_PICKER) {
			// The gallery picker finishing with RESULT_OK closes this screen with OK as well; a
			// cancel leaves the user here to choose again.
			if (resultCode == RESULT_OK) {
				Logger.d(TAG, "REQ_CODE_GALLERY_PICKER. result OK");
				setResult(RESULT_OK);
				finish();
			} else {
				Logger.d(TAG, "REQ_CODE_GALLERY_PICKER. result CANCELED");
			}
		}
	}

	/**
	 * Returns true only for a title with non-whitespace content and shows the enter-title alert
	 * otherwise; for example "   " trims to "" and fails, while " a " passes.
	 */
	private boolean checkAlertCase() {
		boolean valid = false;
		Editable title = titleEditText.getText();
		if (title == null) {
			UIUtils.showDismissableAlertDialog(this, R.string.alert_enter_title);			
		}
		else if (title.toString().trim().replaceAll("\\s+$","").replaceAll("^\\s+","").length() <= 0){
			UIUtils.showDismissableAlertDialog(this, R.string.alert_enter_title);
		} else {
			valid = true;
		}
		
		return valid;
	}
	
	@Override
	public void onClickRightTitleButton(View v) {
		if (checkAlertCase()) {
			if (isEditMode) {
				onClickSaveButton();
			} else {			
				showContextMenu();
			}
		}
	}
	
	private void saveAlbum(String tag) {
		// "saveAlbumWithPhotos" passes an unsaved album to the gallery picker; any other tag sends
		// an add request whose task type is that tag, which the result callbacks match against
		// "saveAlbumWithoutPhotos".
		if (tag.equals("saveAlbumWithPhotos")) {
			// A local index is used as the album id until the album is uploaded.
			Intent intent = new Intent(this, GalleryPickerActivity.class);
			Album album = new Album();
			// The next free local index serves as both album id and local id.
			int localIndex = albumDao.getNextAvailableLocalIndex();
			album.setAlbumId(localIndex);
			album.setLocalId(localIndex);
			album.setAlbumName(titleEditText.getText().toString());
			album.setMemo(memoEditText.getText().toString());
			// Open type is the tab ordinal plus one, as in the other save paths.
			album.setOpenType(selectTab + 1);
			album.setShareCount(getShareCountFromAdapter());
			album.setShareUserList(adapter.getCheckedFriendHashList());

			intent.putExtra("Album", album);
			intent.putExtra("IsFromNewAlbum", true);
			startActivityForResult(intent, MyAlbumConstFields.REQ_CODE_GALLERY_PICKER);
		} else {
			showProgressDialog(R.string.npa_loading_processing);
			MyalbumRequestUtils.addAlbum(this, tag, titleEditText.getText().toString(), 
					memoEditText.getText().toString(), selectTab + 1, adapter.getCheckedFriendHashList(), null);
		}
	}
	
	public void cancelProcessing(String taskType) {
		// Cancels only while the client is still running, then drops the reference; taskType is
		// not used.
		if (NetworkUtils.isRunningApiClient(addAlbumClient)) {
			addAlbumClient.cancel(true);
			addAlbumClient = null;
		}
	}
	
	private void onClickDeleteButton() {
		// The confirmation text comes from the album and friendCount; OK shows the deleting dialog
		// and sends the delete request, while Cancel only closes the dialog.
		String msg = MyAlbumUtils.createDeleteAlertMessage(this, albumObj, friendCount);
		new AlertDialog.Builder(this)
		.setMessage(msg)
		.setPositiveButton(R.string.npa_ok_en, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressDialog(R.string.npa_loading_deleting);
				requestAlbumDel(albumObj.getAlbumId());
			}
		})
		.setNegativeButton(R.string.npa_cancel_en, null)
		.show();
	}
	
	private void onClickSaveButton() {
		showProgressDialog(R.string.npa_loading_saving);
		requestAlbumUpdate();
	}
	
	private void fillDataToWidgets(Album albumObj) {
		String name = albumObj.getAlbumName();
		String memo = albumObj.getMemo();
		if (!TextUtils.isEmpty(name)) {
			titleEditText.setText(name);
			titleEditText.setSelection(name.length());
		}
		if (!TextUtils.isEmpty(memo)) {
			memoEditText.setText(memo);
		}
		
		// Reverses the plus-one mapping: open type 2 selects ordinal 1, and a value outside 1 to
		// the number of OpenType values falls back to ordinal 0.
		int friendIndex = albumObj.getOpenType() - 1;
		// validate friendIndex
		if (friendIndex < 0 || friendIndex >= OpenType.values().length) {
			friendIndex = 0;
		}
		friendTabsSelected(friendIndex);
	}
	
	/**
	 * @return the number of shared friends in the adapter, not counting its extra item
	 */
	private int getShareCountFromAdapter() {
		// With four items the count is 3; an empty or missing adapter gives 0.
		return adapter != null && adapter.getItemCount() > 0 ? adapter.getItemCount() - 1 : 0;
	}
	
	private void requestAlbumUpdate() {
		int albumId = albumObj.getAlbumId();
		String albumName = titleEditText.getText().toString();
		String memo = memoEditText.getText().toString();
		int openType = selectTab + 1;
		// shareCount is only logged here; the request carries the id, name, memo, open type and
		// share list.
		int shareCount = getShareCountFromAdapter();
		String shareUserList = adapter.getCheckedFriendHashList();
		
		Logger.d(TAG_EDIT, "shareCount=" + shareCount);
		Logger.d(TAG_EDIT, "shareUserList=" + shareUserList);

		addAlbumClient = new PhotoAlbumApiClient(this);
		addAlbumClient.setJsonParser(new AlbumUpdateParser());
		// The task type "requestAlbumUpdate" selects the matching branch in onRequestComplete and
		// onRequestFailed.
		addAlbumClient.execute(new PhotoAlbumApiPayload("requestAlbumUpdate", 
				new AlbumUpdateRequest(albumId, albumName, memo, openType, shareUserList)));
	}
	
	private void requestAlbumShareuserListIfNeeded() {
		// Fetches only in edit mode, only until one load succeeds, and only when the album reports
		// shared users.
		if (isEditMode && !isShareuserListLoaded && albumObj.getShareCount() > 0) {
			showProgressDialog(R.string.npa_loading_processing);
			requestAlbumShareuserList();
		}
	}

	private void requestAlbumShareuserList() {
		addAlbumClient = new PhotoAlbumApiClient(this);
		addAlbumClient.setJsonParser(new AlbumShareuserListParser());
		addAlbumClient.execute(new PhotoAlbumApiPayload("getAlbumShareuserList", 
				new AlbumShareuserListRequest(albumObj.getAlbumId(), albumObj.getShareCount())));
	}
	
	private void requestAlbumDel(int albumId) {
		AlbumDelRequest request = new AlbumDelRequest(albumId);
		addAlbumClient = new PhotoAlbumApiClient(this);
		addAlbumClient.setJsonParser(new AlbumDelParser());
		
		addAlbumClient.execute(new PhotoAlbumApiPayload("requestAlbumDel", 
				request));
	}
	
	private void finishWithResult(Intent data) {
		setResult(RESULT_OK, data);
		finish();
	}
	
	public void showContextMenu() {
        final CharSequence[] items = { getResources().getString(R.string.add_photo_now), 
	    		getResources().getString(R.string.add_photo_later) };
	    // When this screen is hosted inside a parent activity, the dialog is built on the parent.
	    Activity activity = (getParent() == null) ? this : getParent();
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	hideSoftInput();
	        	
	            // Item 0 adds photos now through the gallery picker; item 1 saves without photos.
	            if (which == 0) {
	            	saveAlbum("saveAlbumWithPhotos");
	            	EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("nab", "now"));
	            } else {
	            	saveAlbum("saveAlbumWithoutPhotos");
	            	EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("nab", "later"));
	            }
	        }
	    });
	    
        AlertDialog dialog = builder.create();
        dialog.show();
    }
	
	@Override
	public void onRequestComplete(PhotoAlbumApiPayload payload) {
		// Branches by the task type the request was started with; each branch dismisses the
		// progress dialog first.
		if (payload.getTaskType().equals("saveAlbumWithoutPhotos")) {
			dismissProgressDialog();
			
			EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("nab", "done"));
			finishWithResult(null);
		} else if (payload.getTaskType().equals("getAlbumShareuserList")) {
			dismissProgressDialog();
			
			AlbumShareuserList obj = (AlbumShareuserList) payload.getParsedResultData();
			List<AlbumShareuserList.User> userList = obj.getUserList();
			
			// Converts the users to Friend objects, queues their thumbnails and adds them to the
			// grid; an empty list still marks the load as done, so it is not fetched again.
			if (userList != null && userList.size() > 0) {
				Iterator<AlbumShareuserList.User> iter = userList.iterator();
				ArrayList<Friend> userInfoList = new ArrayList<Friend>();
				while (iter.hasNext()) {
					AlbumShareuserList.User user = iter.next();
					userInfoList.add(MyAlbumUtils.convertUser2Friend(user));
				}
				preloadImages(userInfoList);
				adapter.addCheckedUsers(userInfoList);
				adapter.notifyDataSetChanged();
				showNeededDeleteButton();
			}
			isShareuserListLoaded = true;
		} else if(payload.getTaskType().equals("requestAlbumDel")) {
			dismissProgressDialog();
			AlbumDel obj = (AlbumDel)payload.getParsedResultData();
			// The counts are only logged; the caller receives "val_album_deleted" and the album
			// under AlbumEditId.
			int updateCount = obj.getUpdateCount();
			String updateDttm = obj.getUpdateDttm();
			
			Logger.d(TAG_EDIT, "REQ_ALBUM_DEL : updateCount=" + updateCount + ", updateDttm=" + updateDttm);
			finishWithResult(new Intent().putExtra("AlbumEditType", "val_album_deleted")
					.putExtra("AlbumEditId", albumObj));
		} else if(payload.getTaskType().equals("requestAlbumUpdate")) {
			dismissProgressDialog();
			AlbumUpdate obj = (AlbumUpdate) payload.getParsedResultData();
			int updateCount = obj.getUpdateCount();
			String updateDttm = obj.getUpdateDttm();
			
			Logger.d(TAG_EDIT, "REQ_ALBUM_UPDATE : updateCount=" + updateCount + ", updateDttm=" + updateDttm);
			// The edited values are copied into albumObj before it is returned, so the caller gets
			// the album as saved rather than as it was passed in.
			albumObj.setAlbumName(titleEditText.getText().toString());
			albumObj.setMemo(memoEditText.getText().toString());
			albumObj.setOpenType(selectTab + 1);
			albumObj.setShareCount(getShareCountFromAdapter());
			finishWithResult(new Intent().putExtra("AlbumEditType", "val_album_updated")
					.putExtra("AlbumEditId", albumObj));
			
		}
	}
	
	@Override
	public void onRequestFailed(PhotoAlbumApiPayload payload) {
		String taskType = payload.getTaskType();
		String errorMsg = payload.getErrorMessage().getMessage();
		
		Logger.d(TAG, "onRequestFailed : "+ taskType + ", ErrorMessage=" + errorMsg);
		
		// A failed add of an album without photos is kept by writing it to the local database
		// instead.
		if (payload.getTaskType().equals("saveAlbumWithoutPhotos")) {
			saveIntoLocalAlbum(taskType);
			dismissProgressDialog();
			
			Logger.d(TAG, errorMsg);
		} else if (payload.getTaskType().equals("getAlbumShareuserList")) {
			// Other failures only dismiss the progress dialog; an update failure also shows its
			// message as a toast when there is one.
			dismissProgressDialog();
		} else if (payload.getTaskType().equals("requestAlbumDel")) {
			dismissProgressDialog();
		} else if (payload.getTaskType().equals("requestAlbumUpdate")) {
			// The saving dialog can't be cancelled: without this the screen stayed blocked.
			dismissProgressDialog();
			if (!TextUtils.isEmpty(errorMsg)) {
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void saveIntoLocalAlbum(final String taskType) {
		// The database work runs on a new thread; an insert error is printed, and the screen still
		// closes with RESULT_OK through finishActivity.
		new Thread() {
			@Override
			public void run() {
				int localIndex = albumDao.getNextAvailableLocalIndex();
				Album album = new Album();
				album.setLocalId(localIndex);
				album.setAlbumId(localIndex);
				album.setAlbumName(titleEditText.getText().toString());
				album.setMemo(memoEditText.getText().toString());
				album.setOpenType(selectTab + 1);
				album.setShareUserList(adapter.getCheckedFriendHashList());
				
				try {
					albumDao.insertAlbum(album);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				finishActivity();
			}
		}.start();
	}
	
	/**
	 * Dismisses the progress dialog, then closes with RESULT_OK and no data.
	 */
	private void finishActivity() {
		dismissProgressDialog();
		NewAlbumActivity.this.setResult(RESULT_OK);
		NewAlbumActivity.this.finish();
	}
}
