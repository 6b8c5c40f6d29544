/*
 * Shows an album's details screen: its title, memo and sharing text, plus a list of the users it
 * is shared with. onCreate reads the album and flags from the launching Intent, builds the list
 * header and adapter, then fills them from the album object. Unless the album is private, it
 * fetches share users from the API one page at a time, collecting them in accUserList and
 * redrawing only after the last page. An edit result either leaves for the My Album tab or reloads
 * the screen from the returned album, and pausing frees list thumbnails after a delay unless the
 * screen resumes first.
 */
package jp.quatenex.photoalbum.android.myalbum.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.MainTabActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.helper.ImageCacheHelper;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.ActivityUtils;
import jp.quatenex.photoalbum.android.friends.activity.UserPageActivity;
import jp.quatenex.photoalbum.android.friends.util.FriendsConstFields;
import jp.quatenex.photoalbum.android.myalbum.adapter.AlbumInfoUserAdapter;
import jp.quatenex.photoalbum.android.myalbum.parser.AlbumShareuserListParser;
import jp.quatenex.photoalbum.android.myalbum.request.AlbumShareuserListRequest;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.network.model.AlbumShareuserList;
import jp.quatenex.photoalbum.android.network.model.AlbumShareuserList.User;

public class AlbumInfoActivity extends BaseActivity implements AsyncTaskRequestListener {

	private static final String TAG = "AlbumInfoActivity";

	public static final String EX_FRIEND_COUNT = "ex_album_friend_count";
	public static final String EX_ALBUM_IS_MINE = "ex_album_is_mine";
	public static final String EX_ALBUM_DETAIL_USER_LIST = "ex_album_detail_user_list";
	public static final String EX_ALBUM_DETAIL_ALBUM_OBJ = "ex_album_detail_album_obj";

	private static final int REQ_CODE_EDIT_ALBUM = 0;

	/** 친구 리스트를 한번에 요청할 때 요청되는 데이터 사이즈 */
	private static final int USER_REQUEST_AT_ONCE = 20;

	private boolean isMyAlbum = false;

	/**
	 * Read by the delayed release task scheduled in onPause; onResume clears it so a quick return
	 * keeps the thumbnails.
	 */
	private boolean isPaused = false;

	private int friendCount;

	private Album albumObj;
	private ListView userGridView;
	private AlbumInfoUserAdapter userAdapter;

	/** 공유 친구 리스트. */
	private List<User> accUserList;

	private FriendsConstFields.OpenType openType;

	// GridView의 HeaderView Layout
	private TextView sharingTextView;
	private TextView memoTextView;
	private LinearLayout headerView;

	private LinearLayout privateLayout;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npa_album_info_layout);

		initDataFromIntent(getIntent());
		initUI();
		updateUI();

		// Private albums have no share users, so no request or progress dialog is started for
		// them.
		if (openType != FriendsConstFields.OpenType.noShare)
			requestAlbumShareuserList();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The task runs later, so it checks isPaused when it fires: if onResume has run in the
		// meantime, the bitmaps are kept.
		ImageCacheHelper.releaseBitmapWithDelay(new Runnable() {

			@Override
			public void run() {
				if (!isPaused) {
					Logger.d(TAG, "pause canceled!!");
				} else {
					releaseBitmap();
				}
			}

		});

		isPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		isPaused = false;
		// Rebinding every visible row makes the adapter reload the thumbnails that releaseBitmap
		// may have freed.
		restoreBitmap();
	}

	private void restoreBitmap() {
		if (userAdapter != null) {
			userAdapter.notifyDataSetChanged();
		}
	}

	private void releaseBitmap() {
		if (userAdapter != null) {
			ImageCacheHelper.releaseBitmapInHashSet(userAdapter.imageViewSet);
		}
	}

	/**
	 * 헤더 뷰를 inflate 하여 리스트의 가장 상단에 추가한다.
	 */
	private void initGridView() {
		userGridView = (ListView) findViewById(R.id.npa_albuminfo_user_gridview);
		userGridView.setSelector(R.drawable.npa_myalbum_selector_null);

		// The header is inflated with no parent and added before initAdapter calls setAdapter,
		// because older ListView versions reject headers added after an adapter is set.
		headerView = (LinearLayout) View.inflate(this, R.layout.npa_albuminfo_grid_header, null);
		privateLayout = (LinearLayout) headerView.findViewById(R.id.npa_albuminfo_private_layout);
		sharingTextView = (TextView) headerView.findViewById(R.id.npa_albuminfo_sharing_with);
		memoTextView = (TextView) headerView.findViewById(R.id.npa_albuminfo_memo);

		userGridView.addHeaderView(headerView);
	}

	private void initAdapter() {
		if (userAdapter != null) {
			userAdapter.clear();
		}

		// Each call builds a new adapter over an empty list; rows arrive later through addData in
		// updateUI.
		userAdapter = new AlbumInfoUserAdapter(this, new ArrayList<User>());
		userAdapter.setOnCustomGridItemClickListener(new AlbumInfoUserAdapter.OnGridItemClickListener() {

			public void onItemClick(final View v, final int position, final User userObj) {
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("alp", "infouserthum"));

				String userHash = userObj.getUserHash();
				launchUserPageActivity(userHash);
			}

		});
		userGridView.setAdapter(userAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(0, 0, 0, R.string.npa_albuminfo_edit_album).setIcon(R.drawable.npa_icon_albumedit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		if (!isMyAlbum) {
			// Item 0 is the single edit item added in onCreateOptionsMenu, so only the album owner
			// sees it.
			menu.getItem(0).setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// The menu holds only the edit item, so any selection opens the editor.
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("alp", "hinfoedit"));

		launchEditAlbumActivity(albumObj);
		return super.onOptionsItemSelected(item);
	}

	private void initDataFromIntent(final Intent data) {
		albumObj = data.<Album> getParcelableExtra(EX_ALBUM_DETAIL_ALBUM_OBJ);

		accUserList = new ArrayList<User>();

		isMyAlbum = data.getBooleanExtra(EX_ALBUM_IS_MINE, false);
		friendCount = data.getIntExtra(EX_FRIEND_COUNT, 0);

		for (AlbumShareuserList.User user : accUserList) {
			Logger.d(TAG, user.toString());
		}

		openType = extractOpenType(albumObj);
	}

	private FriendsConstFields.OpenType extractOpenType(final Album albumObj) {
		int openTypeId = albumObj.getOpenType();
		// Open type ids start at 1 while enum ordinals start at 0, so id 2 maps to values()[1]; an
		// id of 0 or above the constant count throws ArrayIndexOutOfBoundsException.
		return FriendsConstFields.OpenType.values()[openTypeId - 1];
	}

	private void initUI() {
		initGridView();
		initAdapter();

		setTitleText(albumObj.getAlbumName());
		if (isMyAlbum) {
			setTitleRightButton(R.attr.imgBtnAlbumEdit);
		}
	}

	/**
	 * openType, memo등 앨범 정보를 UI에 반영한다. accUserList가 있는 경우 여기에 추가로 반영한다.
	 */
	private void updateUI() {
		setTitleText(albumObj.getAlbumName());

		String memo = albumObj.getMemo();
		showMemoLayoutIfNeeded(memo);

		showSharingText(openType);

		// Only showPrivateLayout makes privateLayout visible again, so hiding it first keeps it
		// from lingering after an edit changes a private album to shared.
		hideAllOpenTypes();

		switch (openType) {
		case noShare:
			showPrivateLayout();
			break;
		case select:
			showSelectLayout();
			break;
		case allFriends:
			showAllFriendsLayout();
			break;
		default:
			break;
		}
	}

	private void showSharingText(final FriendsConstFields.OpenType openType) {
		String sharingStr = "";

		switch (openType) {
		case noShare:
			sharingStr = getText(R.string.npa_albumview_info_private).toString();
			break;
		case select:
			sharingStr = getText(R.string.npa_albuminfo_sharing_with_x_friends).toString();
			int memCnt = albumObj.getShareCount();
			// The share count fills the format placeholder; when the count is above 1 and the
			// result ends in "Friend", an "s" is appended, so a count of 3 yields a plural ending
			// while a count of 1 keeps the singular.
			sharingStr = String.format(sharingStr, memCnt);

			if (memCnt > 1) {
				if (sharingStr.endsWith("Friend")) {
					sharingStr += "s";
				}
			}
			break;
		case allFriends:
			sharingStr = getText(R.string.npa_albuminfo_sharing_with_all_friends).toString();
			break;
		default:
			break;
		}
		sharingTextView.setText(sharingStr);
	}

	private void hideAllOpenTypes() {
		privateLayout.setVisibility(View.GONE);
	}

	private void showMemoLayoutIfNeeded(final String memo) {
		if (TextUtils.isEmpty(memo)) {
			memoTextView.setVisibility(View.GONE);
		} else {
			memoTextView.setText(memo);
			memoTextView.setVisibility(View.VISIBLE);
		}
	}

	/** 각 OpenType별 레이아웃 표시 */
	private void showPrivateLayout() {
		sharingTextView.setText(R.string.npa_albumview_info_private);
		privateLayout.setVisibility(View.VISIBLE);
		// Private albums show no users, so any rows from an earlier shared state are removed.
		userAdapter.clear();
	}

	private void showSelectLayout() {
		String sharingStr = getText(R.string.npa_albuminfo_sharing_with_x_friends).toString();
		int memCnt = albumObj.getShareCount();
		sharingStr = String.format(sharingStr, memCnt);
		if (memCnt > 1) {
			if (sharingStr.endsWith("Friend")) {
				sharingStr += "s";
			}
		}
		sharingTextView.setText(sharingStr);

		// showSharingText has already set this text; here it is set again before the collected
		// users are appended.
		userAdapter.addData(accUserList);
	}

	private void showAllFriendsLayout() {
		sharingTextView.setText(R.string.npa_albuminfo_sharing_with_all_friends);

		// For albums shared with all friends, only users marked as already visited are listed.
		userAdapter.addData(getVisited(accUserList));
	}

	private void requestAlbumShareuserList() {
		// The dialog is cancelable, but onRequestComplete dismisses it after the first page even
		// when more pages are still loading.
		showProgressDialog(R.string.npa_loading_processing).setCancelable(true);

		if (userAdapter != null) {
			userAdapter.clear();
		}
		// Emptying the list before the first page means a reload after an edit does not append
		// users on top of the old ones.
		accUserList.clear();
		// A start of -1 leaves the request's start unset, so the server returns the first page.
		requestAlbumShareuserList(-1);
	}

	private void requestAlbumShareuserList(final int start) {
		AlbumShareuserListRequest request = new AlbumShareuserListRequest(albumObj.getAlbumId(), USER_REQUEST_AT_ONCE);
		request.setOrderType(2);
		// Later pages pass the number of users gathered so far as the start, e.g. 20 after one
		// full page of USER_REQUEST_AT_ONCE users, then 40.
		if (0 <= start) {
			request.setStart(start);
		}

		// Each page uses a new client with this activity as listener; the field keeps only the
		// latest one.
		shareUserListClient = new PhotoAlbumApiClient(AlbumInfoActivity.this);
		shareUserListClient.setJsonParser(new AlbumShareuserListParser());
		shareUserListClient.execute(new PhotoAlbumApiPayload("getAlbumShareuserList", request));
	}

	@Override
	public void onClickRightTitleButton(final View v) {
		super.onClickRightTitleButton(v);

		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("alp", "infoedit"));

		if (isMyAlbum) {
			launchEditAlbumActivity(albumObj);
		}
	}

	private void launchEditAlbumActivity(final Album albumObj) {
		Intent intent = new Intent();
		intent.putExtra("NewAlbumType", "Edit");
		intent.putExtra("EditAlbumObj", albumObj);
		intent.putExtra("FriendCount", friendCount);
		intent.setClass(AlbumInfoActivity.this, NewAlbumActivity.class);

		startActivityForResult(intent, REQ_CODE_EDIT_ALBUM);
	}

	private void launchUserPageActivity(final String userHash) {
		Intent intent = new Intent();
		intent.setClass(AlbumInfoActivity.this, UserPageActivity.class);
		intent.putExtra("userHash", userHash);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case REQ_CODE_EDIT_ALBUM:
			if (RESULT_OK == resultCode) {
				// A RESULT_OK with no AlbumEditType leaves the screen unchanged.
				String returnStr = data.getStringExtra("AlbumEditType");
				if (TextUtils.isEmpty(returnStr))
					return;

				// 앨범이 삭제된 경우 처리
				if ("val_album_deleted".equals(returnStr)) {
					// A deleted album can no longer be shown, so the app returns to the My Album
					// tab and closes this screen.
					ActivityUtils.launchMainTabActivityWithTabId(this, MainTabActivity.MENUID_MYALBUM);
					finish();
				}
				// 수정된 처리
				else if ("val_album_updated".equals(returnStr)) {
					// 최신 수정된 데이터를 받아와서 적용.
					albumObj = data.<Album> getParcelableExtra("AlbumEditId");
					openType = extractOpenType(albumObj);
					updateUI();
					// As in onCreate, the share users are fetched again only for albums that are
					// shared.
					if (openType != FriendsConstFields.OpenType.noShare)
						requestAlbumShareuserList();
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/** 방문한 친구의 리스트를 반환 */
	private List<User> getVisited(final List<User> users) {
		// Returns a new list in the input order; an empty input gives an empty list.
		List<User> visitedList = new ArrayList<User>();
		for (User user : users) {
			if (user.isAlreadyVisited()) {
				visitedList.add(user);
			}
		}
		return visitedList;
	}

	private PhotoAlbumApiClient shareUserListClient;

	@Override
	public void onRequestComplete(final PhotoAlbumApiPayload payload) {
		String taskType = payload.getTaskType();
		if ("getAlbumShareuserList".equals(taskType)) {
			// The dialog is dismissed on every page, not only the last.
			dismissProgressDialog();
			AlbumShareuserList obj = (AlbumShareuserList) payload.getParsedResultData();

			List<User> userList = obj.getUserList();
			// An empty or null page adds nothing, but its hasNext flag still decides whether
			// another request is made.
			if (null != userList && userList.size() > 0) {
				accUserList.addAll(userList);
			}

			if (obj.isHasNext()) {
				requestAlbumShareuserList(accUserList.size());
			} else {
				// updateUI runs once after the last page, so the adapter receives the full list at
				// one time and does not redraw for each page.
				updateUI();
			}

		}

	}

	@Override
	public void onRequestFailed(final PhotoAlbumApiPayload payload) {
		// A null payload is ignored, and in that case the progress dialog stays up.
		if (null != payload) {
			String taskType = payload.getTaskType();
			if ("getAlbumShareuserList".equals(taskType)) {
				// The wait dialog of the share list would otherwise stay up.
				dismissProgressDialog();
			}
		}
	}
}
