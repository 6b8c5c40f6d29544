/*
 * Searches users by the text in the edit box, lists the results with pages loaded as the user
 * scrolls, and lets the user add or remove a friend from a result's menu. searchUser clears the
 * list and starts a findUser request. onRequestComplete appends each page, preloads thumbnails,
 * and then either arms onScroll with findStartIndex for the next page or removes the loading
 * footer. Add and delete store the target hash and its prior relation type in static fields before
 * their request; addFriendDone or deleteFriendDone reads and clears them when the response
 * arrives. On pause, bitmaps held by the list's image views are freed after a delay unless the
 * activity resumes first.
 */
package jp.quatenex.photoalbum.android.friends.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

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
import jp.quatenex.photoalbum.android.friends.util.FriendsConstFields;
import jp.quatenex.photoalbum.android.friends.util.FriendsRequestUtils;
import jp.quatenex.photoalbum.android.friends.util.FriendsUtil;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.database.dao.NpaDAO;
import jp.quatenex.photoalbum.android.network.model.User;
import jp.quatenex.photoalbum.android.network.model.UserList;
import jp.quatenex.photoalbum.android.network.util.NetworkUtils;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

/**
 * 
 *         User Search Activity
 * 
 */
public class SearchActivity extends BaseFriendActivity implements AsyncTaskRequestListener, AbsListView.OnScrollListener {
  private static final String TAG = SearchActivity.class.getSimpleName();

  /**
   * Despite the names, showProgress treats only -1 specially and hideProgress treats only 0
   * specially. So -1 selects progressLayout and 0 selects findingLayout for both calls, while any
   * other value shows findingLayout but hides progressLayout.
   */
  public static final int PROGRESS_TYPE_FIND_TEXT = 0;
  public static final int PROGRESS_TYPE_NO_TEXT = -1;

  /**
   * 친구 추가한 UserHash를 가지고 있는 변수
   */
  private static String addedUserHash;

  /**
   * 친구 추가한 친구의 이전 RelationType
   */
  private static int addedRelationType;

  /**
   * 친구 삭제한 UserHash를 가지고 있는 변수
   */
  private static String deletedUserHash;

  /**
   * 친구 삭제한 친구의 이전 RelationType
   */
  private static int deletedRelationType;

  /**
   * Set true at the end of onPause and false in onResume. The delayed release task reads it when
   * it runs, so a pause quickly followed by a resume keeps the bitmaps.
   */
  private boolean paused = false;

  private BackgroundImageDownloader backgroundImageDownloader;
  /**
   * Collects every image view passed to addImageViewSet so that releaseBitmap can free their
   * bitmaps as a group. Being a set, a view registered again is stored only once.
   */
  public HashSet<ImageView> imageViewSet = new HashSet<ImageView>();

  private EditText searchEditText = null;
  private TextView searchButton = null;

  /**
   * Latest findUser request. searchUser cancels it if it is still running, and onScroll starts no
   * new page while it runs.
   */
  private PhotoAlbumApiClient searchApiClient;

  /**
   * Offset of the next page. 0 means there is nothing more to load, and onScroll then does
   * nothing. Otherwise it holds the adapter row count after the last page, e.g. 20 after a first
   * page of 20 rows that reports hasNext.
   */
  private int findStartIndex = 0;

  private InputMethodManager imm = null;

  private LayoutInflater inflater;

  public FriendArrayAdapter<User> adapter;
  private ListView list;
  private RelativeLayout progressLayout;

  private LinearLayout emptyLayout;
  private RelativeLayout findingLayout;

  /**
   * Loading footer, inflated once and reused. It is added below the dummy footer while more pages
   * exist, so a footer count above 1 means it is attached.
   */
  private View footerLayout;

  /**
   * Context handed to NpaDAO from the background thread in addFriendDone.
   */
  private Context currentContext = this;

  // 친구 추가 후 DB 연동
  private Handler handler = new Handler();

  @Override
  protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
    // 테마는 첫 번째 호출에서만 적용.
    if (first) {
      super.onApplyThemeResource(theme, resid, first);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.npa_friends_search_activity);

    initImageDownloader();

    init();
  }

  @Override
  protected void onResume() {
    // The keyboard is toggled only while there are no results, so returning to a filled result
    // list leaves it hidden.
    if (adapter == null || adapter.getCount() <= 0) {
      imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    paused = false;
    restoreBitmap();
    super.onResume();
  }

  @Override
  protected void onPause() {
    hideSoftKeyboard();

    // Release is deferred. If onResume runs before the task, paused is false again and the task
    // only logs.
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
   * Re-binding every row makes the adapter load again any images freed during the pause.
   */
  private void restoreBitmap() {
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  private void hideSoftKeyboard() {
    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
  }

  private void releaseBitmap() {
    if (adapter != null) {
      ImageCacheHelper.releaseBitmapInHashSet(imageViewSet);
    }
  }

  /**
   * Queues each user's 95x95 cropped thumbnail URL with the background downloader so downloads
   * start before rows are drawn.
   */
  private void preloadImages(List<User> usersList) {
    for (User user : usersList) {
      String url = ImageProxyURLUtils.makeURL(user.getImagePath(), ImageProxyURLUtils.ThumbnalType.Crop._95x95);
      backgroundImageDownloader.reserveDownload(url);
    }
  }

  /**
   * Clears the shared memory cache, takes the background downloader from the bean container and
   * makes this activity the download listener's current context. onCreate runs this before init
   * builds the list.
   */
  private void initImageDownloader() {
    BeanContainer container = BeanContainerImpl.instance();
    container.getBean(MemoryCacheHandler.class).clearCache();
    backgroundImageDownloader = container.getBean(BackgroundImageDownloader.class);
    container.getBean(ImageDownloaderListenerImpl.class).setCurrentContext(this);
  }

  private void init() {
    imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

    inflater = LayoutInflater.from(this);
    footerLayout = inflater.inflate(R.layout.npa_friends_loading_footer, null);
    list = (ListView) this.findViewById(R.id.npa_friends_list);
    // The dummy footer is added first and never removed, so a footer count of 1 means only it is
    // present; onRequestComplete relies on that count.
    View dummyFooter = inflater.inflate(R.layout.npa_friends_search_list_dummy_footer, null);
    list.addFooterView(dummyFooter);    

    list.setFooterDividersEnabled(false);

    // Built the same way in onBackPressed, which swaps in a new adapter to drop the results.
    adapter = new FriendArrayAdapter<User>(this, R.layout.npa_friends_list_item, R.id.npa_friends_id_text, -1, false, FriendsConstFields.TabType.SearchUser.ordinal());
    list.setAdapter(adapter);

    progressLayout = (RelativeLayout) this.findViewById(R.id.npa_friends_progress_layout);
    emptyLayout = (LinearLayout) this.findViewById(R.id.npa_friends_search_not_found_layout);
    findingLayout = (RelativeLayout) this.findViewById(R.id.npa_friends_finding_layout);
    searchButton = (TextView) this.findViewById(R.id.npa_user_page_search_imageview);
    searchEditText = (EditText) this.findViewById(R.id.npa_user_page_search_edittext);

    // The search button is clickable only while the box holds at least one character.
    searchEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        searchButton.setClickable(s.length() > 0);
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void afterTextChanged(Editable s) {
      }
    });
    // Enter key events are consumed, so Enter neither adds a line nor starts a search; searching
    // starts only from the button.
    searchEditText.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
          return true;
        }

        return false;
      }
    });
    // Focus and a forced keyboard make the screen open ready for typing.
    searchEditText.requestFocusFromTouch();
    searchEditText.requestFocus();

    InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    inputManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
  }

  /**
   * Starts a first-page search, then logs a click whose event name depends on whether the tab
   * chosen before the search tab was the friends list.
   */
  public void onSearchButtonClick(View v) { 
    searchUser(PROGRESS_TYPE_FIND_TEXT);
    
    if (FriendsActivity.getTabIdBeforeSelectSearchTab() == FriendsConstFields.TabType.FriendsList.ordinal()) {
      EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "listsearchbutton"));
    } else {
      EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "findsearchbutton"));
    }
  }

  /**
   * Resets the offset and empties the list before the request starts, so the new query's first
   * page lands in an empty adapter. A running request is cancelled before searchApiClient is
   * replaced. The first page passes -1 as its start index, not findStartIndex.
   */
  private void searchUser(int progressType) {
    findStartIndex = 0;
    showProgress(progressType);
    adapter.clearData();
    adapter.notifyDataSetChanged();
    if (NetworkUtils.isRunningApiClient(searchApiClient)) {
      searchApiClient.cancel(true);
    }

    searchApiClient = FriendsRequestUtils.findUser(this, -1, searchEditText.getText().toString());

    hideSoftKeyboard();
  }

  /**
   * Hides both progress layouts and shows the list. The empty layout is visible only when the
   * adapter holds zero rows, so an empty later page keeps it hidden.
   */
  private void finishSearchUser() {
    hideProgress(PROGRESS_TYPE_FIND_TEXT);
    hideProgress(PROGRESS_TYPE_NO_TEXT);
    list.setVisibility(View.VISIBLE);
    if (adapter.getCount() > 0) {
      emptyLayout.setVisibility(View.GONE);
    } else {
      emptyLayout.setVisibility(View.VISIBLE);
    }
  }

  public void showProgress(int progressType) {
    if (progressType == PROGRESS_TYPE_NO_TEXT) {
      progressLayout.setVisibility(View.VISIBLE);
    } else {
      findingLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Callers that want both indicators gone call this twice, once with each constant.
   */
  public void hideProgress(int progressType) {
    if (progressType == PROGRESS_TYPE_FIND_TEXT) {
      findingLayout.setVisibility(View.GONE);
    } else {
      progressLayout.setVisibility(View.GONE);
    }
  }

  /*
   * 친구 추가
   */
  @Override
  public void addFriend(String targetUserHash, int relationType) {

    // Kept in static fields because addFriendDone receives only the payload and needs them to find
    // the row and choose its new relation.
    addedUserHash = targetUserHash;
    addedRelationType = relationType;

    showProgressDialog(this.getResources().getString(R.string.npa_loading_sharing), false, null);
    // The result returns through onRequestComplete or onRequestFailed with task type addFriend.
    FriendsRequestUtils.addFriend(this, targetUserHash);

  }

  /*
   * 친구 삭제
   */
  public void deleteFriend(String targetUserHash, int relationType) {

    // Stored for deleteFriendDone, which gets only the payload.
    deletedUserHash = targetUserHash;
    deletedRelationType = relationType;

    showProgressDialog(this.getResources().getString(R.string.npa_loading_deleting), false, null);
    FriendsRequestUtils.deleteFriend(this, targetUserHash);
  }

  /*
   * context menu 
   */
  @Override
  public void showContextMenu(final String userHash, String userNick, final int relationType) {

    String itemName;
    if (!FriendsUtil.isMyFriend(relationType)) {
      itemName = getResources().getString(R.string.npa_userpage_share);
    } else {
      itemName = getResources().getString(R.string.npa_userpage_delete_friend);
    }
    // Item 0 is the nickname and opens the user page; item 1 is share or delete, depending on the
    // relation when the menu was built.
    CharSequence[] items = {userNick, itemName };

    // The dialog is built on the parent activity when this one is hosted inside another, otherwise
    // on this one.
    final Activity activity = (getParent() == null) ? this : this.getParent();

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // Captured because inside the anonymous listener, this is the listener, not the activity.
    final SearchActivity searchActivity = this;
    builder.setItems(items, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int item) {
        if (item == 0) {
          FriendsUtil.launchUserInfoPage(searchActivity, userHash);

          if (FriendsActivity.getTabIdBeforeSelectSearchTab() == FriendsConstFields.TabType.FriendsList.ordinal()) {
            EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "llistselectresult"));
          } else {
            EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "lfindsearchresult"));
          }
        } else {
          // Uses the relationType captured when the menu opened, so the choice matches the label
          // that was shown.
          if (!FriendsUtil.isMyFriend(relationType)) {
            addFriend(userHash, relationType);

            if (FriendsActivity.getTabIdBeforeSelectSearchTab() == FriendsConstFields.TabType.FriendsList.ordinal()) {
              EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "llistsearchshare"));
            } else {
              EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "lfindsearchshare"));
            }
          } else {
            deleteFriend(userHash, relationType);
            
            if (FriendsActivity.getTabIdBeforeSelectSearchTab() == FriendsConstFields.TabType.FriendsList.ordinal()) {
              EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "llistsearchdelete"));
            } else {
              EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "lfindsearchdelete"));
            }
          }
        }
      }
    });

    AlertDialog dialog = builder.create();
    dialog.show();
  }
  
  @Override
  public void onRequestComplete(PhotoAlbumApiPayload payload) {
    // Dispatches on the task type; any other type is ignored.
    String taskType = payload.getTaskType();
    if (taskType.equals("addFriend")) {
      addFriendDone();
    } else if (taskType.equals("deleteFriend")) {
      deleteFriendDone();
    } else if (taskType.equals("findUser")) {
      UserList<User> userListObj = (UserList<User>) payload.getParsedResultData();
      List<User> usersList = userListObj.getResultList();

      // A null or empty page ends the search without touching the footers or the scroll listener.
      if (usersList == null || usersList.size() == 0) {
        finishSearchUser(); 
      } else {
        preloadImages(usersList);
        adapter.addData((ArrayList<User>) usersList);

        adapter.notifyDataSetChanged();
        // With more pages the offset becomes the row count, e.g. 40 after two pages of 20, and
        // scrolling is armed again.
        if (userListObj.getHasNext()) {
          findStartIndex = adapter.getCount();

          list.setOnScrollListener(this);
          // Adds the loading footer only while the dummy is the sole footer, so it is never added
          // twice; it is not selectable.
          if (list.getFooterViewsCount() <= 1) {
            list.addFooterView(footerLayout, null, false);
          }
        } else {
          // Last page: the listener goes away and the offset returns to 0, so onScroll cannot fire
          // another request. The loading footer is removed if attached.
          list.setOnScrollListener(null);
          findStartIndex = 0;
          if (list.getFooterViewsCount() > 1) {
            list.removeFooterView(footerLayout);
          }
        }

        finishSearchUser();
      }
    }

  }

  @Override
  public void onRequestFailed(PhotoAlbumApiPayload payload) {
    // Both indicators are hidden whatever task failed.
    hideProgress(PROGRESS_TYPE_FIND_TEXT);
    hideProgress(PROGRESS_TYPE_NO_TEXT);

    String taskType = payload.getTaskType(); // type
    String errorMsg = payload.getErrorMessage().getMessage(); // errorMessage
    Logger.d(TAG, "onRequestFailed : " + taskType + ", ErrorMessage=" + errorMsg);

    // Only a failed later page re-arms scrolling; a failed first page (offset 0) leaves the list
    // as it is.
    if ("findUser".equals(taskType) && findStartIndex != 0) {
      // setOnScrollListener calls onScroll at once, while this request still counts as running;
      // with findStartIndex held at 0 for that call, the next scroll asks for the page again.
      int failedStartIndex = findStartIndex;
      findStartIndex = 0;
      list.setOnScrollListener(this);
      findStartIndex = failedStartIndex;
    }

    // Closes the dialog shown by addFriend or deleteFriend.
    dismissProgressDialog();

    if (!TextUtils.isEmpty(errorMsg)) {
      Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

  }

  /**
   * Loads the next page when the last visible row reaches the second-to-last item. E.g. with
   * totalItemCount 22, firstVisibleItem 14 and 7 visible rows, 14 + 7 = 21 reaches 22 - 1 and a
   * request for findStartIndex starts. A firstVisibleItem of 0 blocks loading while the list is at
   * its top, including the call made as the listener is set.
   */
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (firstVisibleItem != 0 && findStartIndex != 0) {
      if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
        // Removed before requesting so each page is asked for once; onRequestComplete sets it
        // again only when another page exists, and onRequestFailed sets it again so scrolling retries.
        list.setOnScrollListener(null);
        if (!NetworkUtils.isRunningApiClient(searchApiClient)) {
          searchApiClient = FriendsRequestUtils.findUser(this, findStartIndex, searchEditText.getText().toString());
        }
      }
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  /**
   * super is not called, so Back clears the search and stays on this screen. It hides every
   * layout, empties the text and installs a fresh empty adapter.
   */
  @Override
  public void onBackPressed() {
    emptyLayout.setVisibility(View.GONE);
    findingLayout.setVisibility(View.GONE);
    progressLayout.setVisibility(View.GONE);
    list.setVisibility(View.GONE);

    searchEditText.setText("");
    adapter = new FriendArrayAdapter<User>(this, R.layout.npa_friends_list_item, R.id.npa_friends_id_text, -1, false, FriendsConstFields.TabType.SearchUser.ordinal());
    list.setAdapter(adapter);

    FriendsActivity.hideTabLayout();
    hideSoftKeyboard();
    FriendsActivity.showTabLayout();
  }

  /**
   * Removes the user from stored recommendations on a worker thread, then updates the row on the
   * handler's thread. A notFriend relation becomes friend; any other becomes bothFriend. If the
   * stored hash is null or the type negative, nothing is posted.
   */
  private void addFriendDone() {
    // 친구 추가 후 DB 연동
    new Thread() {

      public void run() {
        if (StringUtils.isNotNull(addedUserHash) && addedRelationType >= 0) {
          try {
            NpaDAO.deleteRecommend(currentContext, addedUserHash);
          } catch (Exception e) {
            e.printStackTrace();
          }

          handler.post(new Runnable() {

            @Override
            public void run() {
              if (Integer.valueOf(addedRelationType) == FriendsConstFields.RelationType.notFriend.idx) {
                adapter.updateData(addedUserHash, FriendsConstFields.RelationType.friend.idx);
              } else {
                adapter.updateData(addedUserHash, FriendsConstFields.RelationType.bothFriend.idx);
              }

              // Cleared so that a later addFriend response without a new addFriend call fails the
              // guard above.
              addedUserHash = null;
              addedRelationType = -1;

              adapter.notifyDataSetChanged();
              dismissProgressDialog();
            }
          });
        }
      }
    }.start();
  }

  /**
   * Runs directly on the thread that delivers the callback. A friend relation becomes notFriend;
   * any other becomes friended. The stored values are then cleared and the dialog closed.
   */
  private void deleteFriendDone() {

    if (StringUtils.isNotNull(deletedUserHash) && deletedRelationType >= 0) {
      try {
        if (Integer.valueOf(deletedRelationType) == FriendsConstFields.RelationType.friend.idx) {
          adapter.updateData(deletedUserHash, FriendsConstFields.RelationType.notFriend.idx);
        } else {
          adapter.updateData(deletedUserHash, FriendsConstFields.RelationType.friended.idx);
        }
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }

      deletedUserHash = null;
      deletedRelationType = -1;

      adapter.notifyDataSetChanged();
      dismissProgressDialog();
      // The empty layout appears when no rows remain in the adapter.
      if (adapter.getCount() <= 0) {
        emptyLayout.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Registers an image view so that releaseBitmap can free its bitmap later.
   */
  @Override
  public void addImageViewSet(ImageView imageView) {
    imageViewSet.add(imageView);
  }
}
