/*
 * Shows an album's photos one per page in a swipeable pager, with a comment bar, a like button and
 * a command menu for email, save, share, photo delete and comment delete. Given a photo id, it
 * fetches that photo, fetches the album owner if unknown, and fetches a batch of neighbouring
 * photos on each side. These fill indexToPhotoMap and set bits in addedPhotoToMap until setupPager
 * can size the adapter and jump to the opened page. Without a photo id it takes a ready photo list
 * from the intent, and most actions only show a wait dialog. Swiping updates currentIndex, which
 * the actions use to find the current fragment and photo, and it prefetches more photos near the
 * loaded edges. The mode field decides which bars show and whether paging works, and only the
 * changeTo methods set it.
 */
package jp.quatenex.photoalbum.android.endpage2.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.StoppableViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.CommonUtils;
import jp.quatenex.photoalbum.android.common.util.FileUtils;
import jp.quatenex.photoalbum.android.common.widget.EditTextImeBack;
import jp.quatenex.photoalbum.android.endpage2.EndPageConstants;
import jp.quatenex.photoalbum.android.endpage2.adapter.RemovableFragmentPagerAdapter;
import jp.quatenex.photoalbum.android.endpage2.listener.DefaultAlertRequestListener;
import jp.quatenex.photoalbum.android.endpage2.listener.DefaultRequestListener;
import jp.quatenex.photoalbum.android.endpage2.parser.AlbumParser;
import jp.quatenex.photoalbum.android.endpage2.parser.PhotoListParserForEndPage;
import jp.quatenex.photoalbum.android.endpage2.parser.PhotoParser;
import jp.quatenex.photoalbum.android.endpage2.request.AlbumRequest;
import jp.quatenex.photoalbum.android.endpage2.request.PhotoRequest;
import jp.quatenex.photoalbum.android.endpage2.util.EndPageHelper;
import jp.quatenex.photoalbum.android.myalbum.parser.PhotoDelParser;
import jp.quatenex.photoalbum.android.myalbum.request.PhotoDelRequest;
import jp.quatenex.photoalbum.android.myalbum.request.PhotoListRequest;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.network.model.AlbumDetail;
import jp.quatenex.photoalbum.android.network.model.AlbumPhoto;
import jp.quatenex.photoalbum.android.network.model.Connection;
import jp.quatenex.photoalbum.android.network.model.PhotoList;
import jp.quatenex.photoalbum.android.network.util.NetworkInfoUtils;
import jp.quatenex.photoalbum.android.network.util.NetworkUtils;
import jp.quatenex.photoalbum.android.push.PushUtils;
import jp.quatenex.photoalbum.android.social.util.SocialConstFields;
import jp.quatenex.photoalbum.android.social.util.SocialRequestUtils;
import jp.quatenex.photoalbum.android.social.util.SocialUtils;

/**
 * Acts as the pager's page-change listener so swipes update currentIndex, and as the custom edit
 * text's back listener so closing the keyboard leaves comment input mode.
 */
public class EndPageActivity extends FragmentActivity implements ParentCommand, StoppableViewPager.OnPageChangeListener, EditTextImeBack.EditTextImeBackListener {
    
    private static final String TAG = "EndPageActivity";
    
    /**
     * Screen states. DEFAULT shows the title and comment bar. COMMENT_INPUT shows the keyboard and
     * send button. PHOTO hides every bar. COMMAND swaps the comment bar for the command bar.
     * COMMENT_DELETE hides both bars while the fragment shows comment deletion. Every state but
     * DEFAULT turns paging off.
     */
    public enum EndPageMode {
        DEFAULT, 
        COMMENT_INPUT,
        PHOTO,
        COMMAND,
        COMMENT_DELETE;
    };
    
    /**
     * Task-type tags put into each payload; the listeners compare against them so each one reacts
     * only to its own request type.
     */
    private static final String ALBUM_REQUEST_ID = "album";
    private static final String PHOTO_LIST_REQUEST_ID = "photoList";
    private static final String PHOTO_REQUEST_ID = "photo";
    
    
    /**
     * The watcher lets a comment reach COMMENT_MAX_LENGTH characters; INPUT_MAX_SIZE, one more, is
     * the length at which it trims and warns.
     */
    private static final int COMMENT_MAX_LENGTH = 500;
    private static final int INPUT_MAX_SIZE = COMMENT_MAX_LENGTH + 1;
    /**
     * Passed to the fragment's moveToLastItemInListView when comment input starts.
     */
    private static final int DELAY = 300;
    
    
    /**
     * The first fetch asks for INITIAL_SIZE photos on each side of the opened photo, and later
     * prefetches ask for NEXT_SIZE. A prefetch starts once the selected page is fewer than
     * GAP_BETWEEB_INDEX positions from the farthest loaded key on that side.
     */
    private static final int INITIAL_SIZE = 10;
    private static final int NEXT_SIZE = 20;
    private static final int GAP_BETWEEB_INDEX = 10;
    
    /**
     * Bit flags for the initial load: 0x01 when the previous side is loaded, 0x02 when the opened
     * photo is loaded, and 0x04 when the next side is loaded. setupPager acts only once all three
     * are set (0x07). Local mode sets all three at once.
     */
    private int addedPhotoToMap;
    
    
    private int albumId;
    
    /**
     * Photo the page was opened with; -1 from the intent switches on local mode.
     */
    private int photoId;
    /**
     * True when no photo id was given. Photos then come from the intent's list, and the network
     * actions are replaced by a wait dialog.
     */
    private boolean isLocalMode;
    /**
     * Comes from the intent or, when missing there, from the album response. It is compared with
     * loginUserHash to pick the owner's or a visitor's command bar.
     */
    private String photoOwnerHash;
    private String loginUserHash;
    
    /**
     * Pager position shown now. Pager positions, map keys and fragment tags all use this same
     * index.
     */
    private int currentIndex;
    /**
     * Number of photos in the album; the adapter count is set from it and shrinks by one per
     * deleted photo.
     */
    private int totalCount;
    
    /**
     * Maps pager position to photo. In remote mode, positions count from the end that has no next
     * photos. The opened photo sits at its next-photo count, next photos take lower keys and
     * previous photos take higher keys. For example, with 3 next photos the opened one is key 3,
     * next photos are 2, 1, 0, and previous photos are 4, 5 and up. Keys stay missing until their
     * batch arrives.
     */
    public Map<Integer, PhotoList.Photo> indexToPhotoMap = new HashMap<Integer, PhotoList.Photo>();
    
    private StoppableViewPager pager;
    private EndPageFragmentPagerAdapter adapter;
    private EndPageMode mode;
    
    private LinearLayout bottomCommandLayout;
    private LinearLayout shareLayout;
    private LinearLayout commentDeleteView;
    private ImageView commentDeleteViewIcon;
    
    private Dialog progressBarDialog;
    private ProgressDialog progressDialog;
    
    
    private ImageButton likeImageButton;
    private EditTextImeBack commentEditText;
    private Button sendButton;
    
    
    private TextView titleTextView;
    private ImageButton rightButton;
    private InputMethodManager inputMethodManager;
    
    /**
     * Created with the activity, so runnables posted to it run on the main thread.
     */
    private Handler handler = new Handler();
    private RelativeLayout topLayout;
    private LinearLayout bottomCommentLayout;
    /**
     * Shared bean container; onCreate reads the logged-in user's LoginInfo from it.
     */
    private BeanContainer container = BeanContainerImpl.instance();
    
    /**
     * Key and photo id of the farthest photo loaded on each side, used as the cursor for the next
     * prefetch. -1 means nothing is loaded yet or the server reported no more photos on that side,
     * and onPageSelected then skips that side.
     */
    private int lastPrevPhotoId = -1;
    private int lastNextPhotoId = -1;
    private int lastPrevIndex = -1;
    private int lastNextIndex = -1;
    
    
    /**
     * Last connection-lookup client; onShareClick ignores taps while it is still running.
     */
    private PhotoAlbumApiClient socialApiClient;
    /**
     * Set when setCurrentItem throws during pager setup; onResume then restarts the activity.
     */
    private boolean isNeedRelaunch;
    private boolean isFromPush = false;
    /**
     * Kept so the watcher shows only one length warning at a time.
     */
    AlertDialog charLengthLimitDialog;
    /**
     * One prefetch per side at a time. onPageSelected sets these flags, and the listener clears
     * them after storing the last photo of a response or when the request fails.
     */
    boolean isPrevRequesting;
    boolean isNextRequesting;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.end_page);
        
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        loginUserHash = container.getBean(LoginInfo.class).getUserHash();
        
        // The intent must be read before the UI is built, because
        // initializeCommandViewBySelfOrOthers compares photoOwnerHash with the login user.
        processIntentData();
        initializeUserInterface();
        
        if (isLocalMode) {
        	// All photos are already in the map in local mode, so all three load bits are set and
        	// setupPager sizes the pager right away.
        	addedPhotoToMap = addedPhotoToMap | 0x01 | 0x02 | 0x04;
        	setTitleTextForNavigation();
        	setupPager();
		} else {
	        // The album is requested only to learn the owner when the intent lacks it. The photo
	        // request goes out in either case, and the two responses are handled independently.
	        if (StringUtils.isEmpty(photoOwnerHash)) {
	        	requestAlbum();
	        }
	        
	        requestPhoto();
		}
    }

    @Override
    protected void onResume() {
        Logger.d(TAG, "onResume()");
        super.onResume();
        if (isNeedRelaunch) { // pager setup이 실패한 경우 재시작시킨다!
            isNeedRelaunch = false;
            // Finishing first removes this instance, then a fresh one with the same extras repeats
            // all loading in onCreate. finish is overridden, so when opened from a push it also
            // opens the feed.
            finish();
            Intent intent = new Intent(this, EndPageActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.d(TAG, "onNewIntent()");
        super.onNewIntent(intent);
        
        // Rather than reuse this instance, it finishes and starts a new one, so every field is
        // rebuilt from the new intent's extras.
        finish();
        
        Intent newIntent = new Intent(this, EndPageActivity.class);
        newIntent.putExtras(intent);
        startActivity(newIntent);
    }
    
    private void initializeUserInterface() {
        pager = (StoppableViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(this);
        
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        bottomCommentLayout = (LinearLayout) findViewById(R.id.bottomCommentLayout);
        
        titleTextView = (TextView) topLayout.findViewById(R.id.titleTextView);
        rightButton = (ImageButton) topLayout.findViewById(R.id.rightButton);
        
        likeImageButton = (ImageButton) bottomCommentLayout.findViewById(R.id.likeImageButton);
        commentEditText = (EditTextImeBack) bottomCommentLayout.findViewById(R.id.commentEditText);
        commentEditText.setOnEditTextImeBackListener(this);
        commentEditText.addTextChangedListener(watcher);
        commentEditText.setOnTouchListener(commentEditTextOnTouchListener);
        
        sendButton = (Button) bottomCommentLayout.findViewById(R.id.sendButton);
        // Send starts disabled; the text watcher enables it once the comment holds something
        // besides spaces.
        sendButton.setEnabled(false);
        
        initializeCommandViewBySelfOrOthers();
        
        // The adapter's count starts at 0, so the pager shows no page until setupPager sets the
        // count.
        adapter = new EndPageFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        
        setEndPageMode(EndPageMode.DEFAULT);
        if (isLocalMode) {
        	
        }
    }
    
    
    /**
     * Picks the owner's or a visitor's command bar. equals returns false for a null owner hash, so
     * the visitor bar is used until the album response supplies the owner and this runs again.
     * Only the owner bar has a share view; otherwise shareLayout is null.
     */
    private void initializeCommandViewBySelfOrOthers() {
        if (loginUserHash.equals(photoOwnerHash)) {
            bottomCommandLayout = (LinearLayout) findViewById(R.id.bottomSelfCommandLayout);
            shareLayout = (LinearLayout) findViewById(R.id.shareView);
        } else {
            bottomCommandLayout = (LinearLayout) findViewById(R.id.bottomOthersCommandLayout);
            shareLayout = null;
        }
        
        commentDeleteView = (LinearLayout) bottomCommandLayout.findViewById(R.id.commentDeleteView);
        commentDeleteViewIcon = (ImageView) bottomCommandLayout.findViewById(R.id.commentDeleteViewIcon);
        
        // Comment delete starts disabled; processCommandMenu enables it per photo each time
        // command mode opens.
        commentDeleteView.setEnabled(false);
        commentDeleteViewIcon.setEnabled(false);
    }
    
    private void processIntentData() {
        Intent intent = getIntent();
        
        isFromPush = PushUtils.isFromPushNotification(intent);
        
        albumId = intent.getIntExtra("albumId", -1);
        photoId = intent.getIntExtra("photoId", -1);
        // A missing photo id (-1 default) is what selects local mode.
        if (photoId == -1) {
            isLocalMode = true;
        }
        photoOwnerHash = intent.getStringExtra("photoOwnerHash");

        
        if (isLocalMode) {
            // Local mode keys the map 0 to n-1 in list order, so pager positions follow the
            // intent's list rather than the remote next-count scheme.
            currentIndex = intent.getIntExtra("currentPosition", -1);
            List<AlbumDetail.Photo> photos = intent.getParcelableArrayListExtra("photoList");
            totalCount = photos.size();
            for (int i=0; i<totalCount; i++) {
				indexToPhotoMap.put(i, photos.get(i).convertToPhotoOfPhotoList());
			}
            Logger.d(TAG, "currentIndex: " + currentIndex + ", totalCount: " + totalCount);
		}
    }
    
    /**
     * Dispatches to the matching changeTo method. In this class it is called only with DEFAULT,
     * from initializeUserInterface.
     */
    private void setEndPageMode(EndPageMode mode) {
        if (mode == EndPageMode.DEFAULT) {
            changeToDefaultMode();
        } else if (mode == EndPageMode.COMMENT_INPUT) {
            changeToCommentInputMode();
        } else if (mode == EndPageMode.PHOTO) {
            changeToPhotoMode();
        } else if (mode == EndPageMode.COMMAND) {
            changeToCommandMode();
        } else if (mode == EndPageMode.COMMENT_DELETE) {
            changeToCommentDeleteMode();
        }
    }

    /**
     * From DEFAULT it enters photo mode and tells the current fragment to zoom. From any other
     * mode it resets both activity and fragment, so a second call undoes the first.
     */
    public void toggleMode() {
        if (mode == EndPageMode.DEFAULT) {
            changeToPhotoMode();
            ChildCommand child = (ChildCommand) getFragmentOfCurrentIndex();
            if (child != null) {
                child.setZoomModeOfPhoto(true);
            }
        } else {
            resetModeOfParentAndChild();
        }
    }

    /**
     * Finds the fragment by the tag the adapter gives each position. Returns null when the pager
     * has not created, or has dropped, the fragment for that position, so every caller checks for
     * null.
     */
    private Fragment getFragmentOfCurrentIndex() {
        String tag =  RemovableFragmentPagerAdapter.makeFragmentName(pager.getId(), currentIndex);
        return getSupportFragmentManager().findFragmentByTag(tag);
    }
    
    private Fragment getFragment(int index) {
        String tag =  RemovableFragmentPagerAdapter.makeFragmentName(pager.getId(), index);
        return getSupportFragmentManager().findFragmentByTag(tag);
    }
    
    /**
     * Returns to default mode and clears the fragment's zoom and comment-delete state. The owner
     * hash passed is null because delete mode is being switched off.
     */
    private void resetModeOfParentAndChild() {
        changeToDefaultMode();
        
        ChildCommand child = (ChildCommand) getFragmentOfCurrentIndex();
        if (child != null) {
            child.setZoomModeOfPhoto(false);
            child.setCommentDeleteMode(null, false);
        }
    }
    
    public void changeToDefaultMode() {
    	changeToDefaultMode(true);
    }
    
    /**
     * onImeBack passes false because the keyboard is already closing there.
     */
    public void changeToDefaultMode(boolean doesHideSoftInput) {
        mode = EndPageMode.DEFAULT;
        
        if (doesHideSoftInput) {
            hideSoftInput();
        }
        
        // Selecting all and sending a delete key clears the comment through the normal edit path,
        // so the text watcher sees empty text and disables send.
        commentEditText.selectAll();
        commentEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        
        
        topLayout.setVisibility(View.VISIBLE);
        bottomCommentLayout.setBackgroundResource(R.drawable.npa_end_btm_bg);
        bottomCommentLayout.setVisibility(View.VISIBLE);
        bottomCommandLayout.setVisibility(View.GONE);
        
        sendButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.npa_btn_fnc);
        
        setTitleTextForNavigation();
        pager.setPagingEnabled(true);
    }

    private void changeToCommentInputMode() {
        mode = EndPageMode.COMMENT_INPUT;
        
        // Focus goes to the field before showSoftInput, which targets commentEditText.
        commentEditText.requestFocus();
        showSoftInput();
        
        ChildCommand child = (ChildCommand) getFragmentOfCurrentIndex();
        if (child != null) {
        	// Asks the current fragment to move its list to the last item, with DELAY.
        	child.moveToLastItemInListView(DELAY);
		}

        topLayout.setVisibility(View.VISIBLE);
        bottomCommentLayout.setBackgroundResource(R.drawable.npa_end_btm_bg2);
        bottomCommentLayout.setVisibility(View.VISIBLE);
        bottomCommandLayout.setVisibility(View.GONE);
        
        // Paging is off while typing, so a swipe cannot switch photos under an unsent comment.
        pager.setPagingEnabled(false);
        titleTextView.setText(getResources().getString(R.string.npa_end_page_title));
        
        rightButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * Hides every bar and turns paging off; toggleMode also sets the fragment's zoom right after
     * calling this.
     */
    public void changeToPhotoMode() {
        mode = EndPageMode.PHOTO;
        
        topLayout.setVisibility(View.GONE);
        bottomCommentLayout.setVisibility(View.GONE);
        bottomCommandLayout.setVisibility(View.GONE);
        
        pager.setPagingEnabled(false);
    }
    
    private void changeToCommandMode() {
        mode = EndPageMode.COMMAND;
        
        topLayout.setVisibility(View.VISIBLE);
        bottomCommentLayout.setVisibility(View.GONE);
        bottomCommandLayout.setVisibility(View.VISIBLE);
        
        pager.setPagingEnabled(false);
        rightButton.setImageResource(R.drawable.npa_btn_enddone);
        
        // Deletability is checked again each time command mode opens, because the current photo
        // may have changed since the last time.
        processCommandMenu();
    }
    

    private void changeToCommentDeleteMode() {
      mode = EndPageMode.COMMENT_DELETE;
      
      topLayout.setVisibility(View.VISIBLE);
      bottomCommentLayout.setVisibility(View.GONE);
      bottomCommandLayout.setVisibility(View.GONE);
      
      pager.setPagingEnabled(false);
      titleTextView.setText(getResources().getString(R.string.npa_end_delete_comment_activity));
      rightButton.setImageResource(R.drawable.npa_btn_enddone);
      
      ChildCommand child = (ChildCommand) getFragmentOfCurrentIndex();
      if (child != null) {
          // Passes the owner hash with true so the fragment can enter its delete state for this
          // photo.
          child.setCommentDeleteMode(photoOwnerHash, true);
      }
  }
    
    /**
     * Enables the delete-comment entry only when the current fragment reports deletable comments
     * for this owner. With no fragment, the previous enabled state stays.
     */
    private void processCommandMenu() {
      ChildCommand child = (ChildCommand) getFragmentOfCurrentIndex();
      if (child != null) {
          boolean isAbleCommentDelete = child.isAbleCommentDelete(photoOwnerHash);
          commentDeleteView.setEnabled(isAbleCommentDelete);
          commentDeleteViewIcon.setEnabled(isAbleCommentDelete);
      }
    }
    

    /**
     * Asynchronous; the result arrives in photoListener, which starts the neighbour fetches and
     * pager setup.
     */
    private void requestPhoto() {
        Logger.d(TAG, "requestPhoto albumId:" + albumId + ", photoId: " + photoId);
        PhotoRequest request = new PhotoRequest(this, albumId, photoId);
        PhotoAlbumApiClient client = new PhotoAlbumApiClient(photoListener, this);
        client.setJsonParser(new PhotoParser());
        client.execute(new PhotoAlbumApiPayload(PHOTO_REQUEST_ID, request));
    }
    
    DefaultAlertRequestListener photoListener = new DefaultAlertRequestListener(this) {
        @Override
        public void onRequestComplete(PhotoAlbumApiPayload payload) {
            if (PHOTO_REQUEST_ID.equals(payload.getTaskType())) {
                AlbumPhoto photo = (AlbumPhoto) payload.getParsedResultData();
                
                // The next-photo count doubles as the pager key. For example, 4 next photos give
                // key 4 and the title "5 of N".
                int indexOfPhoto = photo.getNextPhotoCount();
                indexToPhotoMap.put(indexOfPhoto, photo.convertToPhotoOfPhotoList());
                
                addedPhotoToMap = addedPhotoToMap | 0x02;
                currentIndex = indexOfPhoto;
                totalCount = photo.getTotalCount();
                Logger.d(TAG, "currentIndex: " + currentIndex + ", totalCount: " + totalCount);
                setTitleTextForNavigation();
                
                setLike(photo.isAlreadyLiked());
                
                // Neighbour requests go out before setupPager. A side with no neighbours gets its
                // bit set right here, so a photo with none on either side completes 0x07 and the
                // pager is set up in this same call.
                requestPrevNextPhotoList(photo, indexOfPhoto, INITIAL_SIZE);
                
                setupPager();
            }
        }

		// Previous photos start one key above the opened photo and next photos one key below. For
		// example, opened key 4 gives previous photos from 5 upward and next photos from 3
		// downward. Both requests use the pager-setup listener.
		private void requestPrevNextPhotoList(AlbumPhoto photo, int indexOfPhoto, int size) {
			if (photo.getPreviousPhotoCount() > 0) {
			    requestPhotoList(PhotoListListener.PREV, indexOfPhoto + 1, photo.getPreviousPhotoId(), size, true);
			} else {
			    addedPhotoToMap = addedPhotoToMap | 0x01;
			}
			
			if (photo.getNextPhotoCount() > 0) {
			    requestPhotoList(PhotoListListener.NEXT, indexOfPhoto - 1, photo.getNextPhotoId(), size, true);
			} else {
			    addedPhotoToMap = addedPhotoToMap | 0x04;
			}
		}
    };
    
    
    private void requestAlbum() {
        Logger.d(TAG, "requestAlbum albumId:" + albumId);
        AlbumRequest request = new AlbumRequest(this, albumId);
        PhotoAlbumApiClient client = new PhotoAlbumApiClient(albumListener, this);
        client.setJsonParser(new AlbumParser());
        client.execute(new PhotoAlbumApiPayload(ALBUM_REQUEST_ID, request));
    }
    
    /**
     * Once the owner is known, the command bar is chosen again, since the visitor bar was picked
     * while the hash was still null.
     */
    DefaultAlertRequestListener albumListener = new DefaultAlertRequestListener(this) {
        @Override
        public void onRequestComplete(PhotoAlbumApiPayload payload) {
            if (ALBUM_REQUEST_ID.equals(payload.getTaskType())) {
                Album album = (Album) payload.getParsedResultData();
                photoOwnerHash = album.getUserHash();
                initializeCommandViewBySelfOrOthers();
            }
        }
    };
    
	/**
	 * Shows a 1-based position, e.g. currentIndex 0 with 12 photos gives "1 of 12".
	 */
	private void setTitleTextForNavigation() {
		titleTextView.setText(((currentIndex + 1) + " of " + totalCount));
	}
    
    /**
     * Called by each initial response and by onCreate in local mode. It does nothing until all
     * three bits are set, so the last initial response to arrive does the work. The count must be
     * set before setCurrentItem so the target position exists.
     */
    private void setupPager() {
        if ((addedPhotoToMap & 0x07) == 0x07) { // all done
        	adapter.setCount(totalCount);
        	try {
                pager.setCurrentItem(currentIndex);
			} catch (IllegalStateException e) {
			    Logger.d(TAG, "IllegalStateException occurred. setup skip. value of addedPhotoToMap is " + addedPhotoToMap);
				isNeedRelaunch = true;
				return;
			}
            Logger.d(TAG, "pager setup done.");
        }
    }
    
    
    /**
     * Overload used by prefetches; it never touches the load bits or the pager setup.
     */
    private void requestPhotoList(int orientation, int index, int photoId, int size) {
    	requestPhotoList(orientation, index, photoId, size, false);
    }
    
    /**
     * NEXT sends nextId with order type 1 and PREV sends previousId with order type 2. index is
     * the key the first returned photo is stored under.
     */
    private void requestPhotoList(int orientation, int index, int photoId, int size, boolean isUsePagerSetupListener) {
        Logger.d(TAG, "requestPhotoList orientation:" + orientation + ", index: " + index + ", photoId: " + photoId + ", size: " + size + ", isUsePagerSetupListener: " + isUsePagerSetupListener);
        PhotoListRequest request = new PhotoListRequest(albumId, size);
        if (orientation == PhotoListListener.NEXT) {
            request.setNextId(photoId);
            request.setOrderType(1);
        } else if (orientation == PhotoListListener.PREV) {
            request.setPreviousId(photoId);
            request.setOrderType(2);
        }
        
        PhotoAlbumApiClient client;
        if (isUsePagerSetupListener) {
        	client = new PhotoAlbumApiClient(new PhotoListListenerWithPagerSetup(this, orientation, index), this);
		} else {
        	client = new PhotoAlbumApiClient(new PhotoListListener(this, orientation, index), this);
		}
        client.setJsonParser(new PhotoListParserForEndPage());
        client.execute(new PhotoAlbumApiPayload(PHOTO_LIST_REQUEST_ID, request));
    }
    
    /**
     * Stores one batch into indexToPhotoMap starting at index, going up for PREV and down for
     * NEXT. It records the farthest stored photo as that side's prefetch cursor.
     */
    class PhotoListListener extends DefaultAlertRequestListener {

    	public static final int PREV = 0;
    	public static final int NEXT = 1;
    	
    	protected int orientation;
    	protected int index;
    	
    	public PhotoListListener(Context context, int orientation, int index) {
    		super(context);
    		this.orientation = orientation;
    		this.index = index;
    	}
    	
    	@Override
        public void onRequestFailed(PhotoAlbumApiPayload payload) {
    		// Clearing the flag lets a later page selection retry this side.
    		if (orientation == PREV) {
    			isPrevRequesting = false;
    		} else if (orientation == NEXT) {
    			isNextRequesting = false;
    		}
			super.onRequestFailed(payload);
        }
    	
    	@Override
        public void onRequestComplete(PhotoAlbumApiPayload payload) {
            if (PHOTO_LIST_REQUEST_ID.equals(payload.getTaskType())) {
                PhotoList result = (PhotoList) payload.getParsedResultData();
                List<PhotoList.Photo> photoList = result.getPhotoList();
                int size = photoList.size();
                for (int i = 0; i < size; i++) {
                    PhotoList.Photo photo = photoList.get(i);
                    if (orientation == PREV) {
                        // For example, PREV with index 5 and 3 photos stores keys 5, 6 and 7; with
                        // hasNext, lastPrevIndex becomes 7 and lastPrevPhotoId the id at key 7.
                        indexToPhotoMap.put(index+i, photo);
                        
                        if (i == size-1) { // 마지막 인덱스인 경우에만
                            // hasNext false means the server has no more photos on this side; -1
                            // stops further prefetches for it in onPageSelected.
                            if (result.isHasNext()) {
                                lastPrevPhotoId = photo.getPhotoId();
                                lastPrevIndex = index+i;
                            } else {
                                lastPrevPhotoId = -1;
                                lastPrevIndex = -1;
                            }
                            Logger.d(TAG, "onRequestComplete() lastPrevIndex: " + lastPrevIndex + ", lastPrevPhotoId: " + lastPrevPhotoId);
                            isPrevRequesting = false;
                        }
                        
                    } else if (orientation == NEXT) {
                        // For example, NEXT with index 3 and 3 photos stores keys 3, 2 and 1.
                        indexToPhotoMap.put(index-i, photo);
                        
                        if (i == size-1) {
                            if (result.isHasNext()) {
                                lastNextPhotoId = photo.getPhotoId();
                                lastNextIndex = index-i;
                            } else {
                                lastNextPhotoId = -1;
                                lastNextIndex = -1;
                            }
                            
                            Logger.d(TAG, "onRequestComplete() lastNextIndex: " + lastNextIndex + ", lastNextPhotoId: " + lastNextPhotoId);
                            isNextRequesting = false;
                        }
                    }
                }
            }
        }
    }
    
    
    
    /**
     * Used only for the first batch on each side. super fills the map first, so the pager is set
     * up with those keys present; then this side's bit is marked and setupPager is tried.
     */
    class PhotoListListenerWithPagerSetup extends PhotoListListener {

		public PhotoListListenerWithPagerSetup(Context context, int orientation, int index) {
			super(context, orientation, index);
		}

		@Override
        public void onRequestComplete(PhotoAlbumApiPayload payload) {
			super.onRequestComplete(payload);
            if (PHOTO_LIST_REQUEST_ID.equals(payload.getTaskType())) {
                if (orientation == PREV) {
                	addedPhotoToMap = addedPhotoToMap | 0x01;
                } else if (orientation == NEXT) {
                	addedPhotoToMap = addedPhotoToMap | 0x04;
                }
                setupPager();
            }
        }
    }
    
    
    /**
     * Keeps its own count, which starts at 0 and changes only through setupPager and photo
     * deletion.
     */
    public class EndPageFragmentPagerAdapter extends RemovableFragmentPagerAdapter {
        
        private int count;
        
        public EndPageFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The photo is null when its batch has not arrived; the fragment then gets only the
            // album id and position.
            PhotoList.Photo photo = EndPageActivity.this.indexToPhotoMap.get(position);
            return EndPageListFragment.newInstance(albumId, position, photo);
        }

        @Override
        public int getCount() {
            return count;
        }
        
        public void setCount(int count) {
            this.count = count;
        }
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key acts like the right title button; the event still goes on to the default
        // handling.
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            onRightButtonClick(null);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * v may be null when reached from the menu key. The right button toggles between default and
     * command mode, and from comment-delete mode it resets activity and fragment. In photo or
     * comment-input mode it only records the click event.
     */
    public void onRightButtonClick(View v) {
        if (isLocalMode) {
            showDialogOfWaitSync();
        } else {
            if (mode == EndPageMode.DEFAULT) {
                changeToCommandMode();
            } else if (mode == EndPageMode.COMMAND) {
                changeToDefaultMode();
            } else if (mode == EndPageMode.COMMENT_DELETE) {
                resetModeOfParentAndChild();
            }
            
            EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("end", "function"));
        }
    }
    
    public void onSendButtonClick(View v) {
        if (isLocalMode) {
            showDialogOfWaitSync();
        } else {
            String comment = commentEditText.getText().toString();
            // Whitespace-only text, ideographic spaces included, is ignored. The text sent is the
            // untrimmed original.
            if (!StringUtils.isEmpty(removeWhiteSpace(comment))) {
                ChildCommand child = (ChildCommand) getFragmentOfCurrentIndex();
                if (child != null) {
                    child.sendComment(comment);
                    // The field is cleared only when a fragment took the comment.
                    commentEditText.setText("");
                }
            }
        }
    }
    
    public void onLikeImageClick(View v) {
        if (isLocalMode) {
            showDialogOfWaitSync();
        } else {
            ChildCommand child = (ChildCommand) getFragmentOfCurrentIndex();
            if (child != null) {
                // The fragment holds the like state; the button image changes through setLike.
                if (child.isLiked()) {
                    child.sendUnlike();
                } else {
                    child.sendLike();
                }
            }
        }
    }
    
    public void onEmailClick(View v) {
        if (isLocalMode) {
            showDialogOfWaitSync();
        } else if (indexToPhotoMap.get(currentIndex) == null) {
            showDialogOfWaitUntilLoadingPicture();
        } else {
            sendEmail();
            changeToDefaultMode();
        }
    }
    
    public void onShareClick(View v) {
        // The event is recorded before any check, so taps in local mode or while offline are
        // counted too.
        EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("end", "share"));
        if (isLocalMode) {
            showDialogOfWaitSync();
        } else if (!NetworkInfoUtils.isNetworkAvaliable()) {
            Toast.makeText(this, R.string.npa_network_error, Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtils.isRunningApiClient(socialApiClient)) {
        	sharePhoto();
        }
    }

    public void onSaveClick(View v) {
        if (isLocalMode) {
            showDialogOfWaitSync();
        } else if (indexToPhotoMap.get(currentIndex) == null) {
            showDialogOfWaitUntilLoadingPicture();
        } else {
            savePhoto();
            changeToDefaultMode();
        }
    }
    
    public void onCommentDeleteClick(View v) {
        if (isLocalMode) {
            showDialogOfWaitSync();
        } else {
            changeToCommentDeleteMode();
        }
    }
    
    public void onDeleteClick(View v) {
        if (isLocalMode) {
            showDialogOfWaitSync();
        } else if (indexToPhotoMap.get(currentIndex) == null) {
            showDialogOfWaitUntilLoadingPicture();
        } else {
        	// The progress dialog stays up until photoDeleteListener dismisses it on success or
        	// failure, or onPause does.
        	progressDialog = ProgressDialog.show(this, null, getText(R.string.npa_loading_deleting));
            requestPhotoDelete();
        }
    }
    
    private void requestPhotoDelete() {
        Logger.d(TAG, "requestDeletePhoto");
        // onDeleteClick checked that this entry exists before getting here.
        int photoId = indexToPhotoMap.get(currentIndex).getPhotoId();
        
        PhotoDelRequest request = new PhotoDelRequest(albumId, photoId);
        PhotoAlbumApiClient requestPhotoDeleteClient = new PhotoAlbumApiClient(photoDeleteListener, this);
        requestPhotoDeleteClient.setJsonParser(new PhotoDelParser());
        EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("end", "deletephoto"));
        requestPhotoDeleteClient.execute(new PhotoAlbumApiPayload("photoDelete", request));
    }
    
    /**
     * On success the map is shifted first, then the fragment is removed and the count shrinks. The
     * adapter's refreshed pages thus read the shifted entries, and the activity closes when no
     * photo is left.
     */
    private DefaultRequestListener photoDeleteListener = new DefaultRequestListener(this) {

        @Override
        public void onRequestFailed(PhotoAlbumApiPayload payload) {
        	super.onRequestFailed(payload);
        	if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
        }
        
        @Override
        public void onRequestComplete(PhotoAlbumApiPayload payload) {
            deletePhotoOfCurrentIndexAndRearrange();
            
            adapter.removeItem(pager, currentIndex);
            totalCount = totalCount - 1;
            adapter.setCount(totalCount);
            adapter.notifyDataSetChanged();
            
            if (totalCount == 0) {
                finish();
            }           
            if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
            changeToDefaultMode();
        }
    };
    
    /**
     * Shifts every entry above the deleted key down one, so keys stay contiguous. For example,
     * with totalCount 5 and currentIndex 2 it removes 2, moves 3 to 2 and 4 to 3, then removes 4.
     * It must run before totalCount is decremented, since its bounds use the old count. The
     * previous-side cursor sits above the deleted key, so it moves down with the shift.
     */
    private void deletePhotoOfCurrentIndexAndRearrange() {
        synchronized (EndPageActivity.this) {
            indexToPhotoMap.remove(currentIndex);
            for (int i = currentIndex; i<totalCount-1; i++) {
                indexToPhotoMap.put(i, indexToPhotoMap.get(i+1));
            }
            indexToPhotoMap.remove(totalCount-1);
            
            if (lastPrevPhotoId != -1 && lastPrevIndex != -1) {
                lastPrevIndex = lastPrevIndex - 1;
            }
        }
    }
    
    private TextWatcher watcher = new TextWatcher() {

        public void afterTextChanged(Editable editable) {
            Logger.d(TAG, "comment: " + editable.toString());
            
            // With true, emoji characters are stripped and the field is rewritten. setText fires
            // this watcher again on the cleaned text.
            if (isContainEmojiChar(editable.toString(), true)) { // delete emoji code
                showContainedEmojiCharDialog();
            } else if (editable.length() >= INPUT_MAX_SIZE) {
                // At INPUT_MAX_SIZE (501) the character at index 500 is removed; for example,
                // typing the 501st character leaves 500. The cursor moves to the end.
                commentEditText.setText(editable.delete(COMMENT_MAX_LENGTH, INPUT_MAX_SIZE));
                commentEditText.setSelection(COMMENT_MAX_LENGTH);
                if (charLengthLimitDialog == null || !charLengthLimitDialog.isShowing()) {
                    charLengthLimitDialog = showLengthLimitDialog();
                }
            } else {
                // Send is enabled, with blue text, only when something besides spaces remains;
                // otherwise it is disabled with dark grey text.
                String commentText = removeWhiteSpace(editable.toString());
                if ("".equals(commentText)) {
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(Color.rgb(0x30, 0x30, 0x30));
                } else {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(Color.rgb(0x00, 0xa2, 0xff));
                }
            }
        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }
    };

    View.OnTouchListener commentEditTextOnTouchListener = new View.OnTouchListener() {
        
        public boolean onTouch(View arg0, MotionEvent event) {
            boolean consumed = false;
            
            // In local mode every touch is consumed so the field never takes focus. The dialog
            // opens only on ACTION_DOWN, so one tap gives one dialog.
            if (isLocalMode) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDialogOfWaitSync();
                }
                consumed = true;
            } else {
                // Returning false lets the field handle the touch normally after switching to
                // comment input.
                if (mode == EndPageMode.DEFAULT) {
                    EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("end", "comment"));
                    changeToCommentInputMode();
                }
            }
            
            return consumed;
        }
    };
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        // currentIndex is updated first because the title, the fragment lookup and the prefetch
        // checks all read it.
        currentIndex = position;
        setTitleTextForNavigation();
        
        
        ChildCommand child = (ChildCommand) getFragmentOfCurrentIndex();
        if (child == null) {
            // With no fragment, the like update, prefetch and zoom reset are all skipped.
            Logger.e(TAG, "onPageSelected fragment(" + position + ") null");
        } else {
            setLike(child.isLiked());
            
            if (!isLocalMode) {
            	// Prefetches more previous photos once the page is fewer than GAP_BETWEEB_INDEX
            	// positions from the highest loaded key. For example, lastPrevIndex 15 at position
            	// 6 gives 9 < 10, so NEXT_SIZE more are requested from key 15 and lastPrevPhotoId.
            	if (lastPrevIndex != -1 && (lastPrevIndex - position < GAP_BETWEEB_INDEX) && !isPrevRequesting) {
					isPrevRequesting = true;
					requestPhotoList(PhotoListListener.PREV, lastPrevIndex, lastPrevPhotoId, NEXT_SIZE);
				}
                
                // Mirrors the previous side for the next side. For example, lastNextIndex 3 at
                // position 12 gives 9 < 10.
                if (lastNextIndex != -1 && (position - lastNextIndex < GAP_BETWEEB_INDEX) && !isNextRequesting) {
					isNextRequesting = true;
					requestPhotoList(PhotoListListener.NEXT, lastNextIndex, lastNextPhotoId, NEXT_SIZE);
				}
            }
            // Neighbouring pages are reset so a page swiped back into view is unzoomed.
            resetImageSizeOfPrevAndNextIndex();
        }
    }
    
    /**
     * Positions -1 or past the end have no fragment, so they are skipped by the null checks.
     */
    private void resetImageSizeOfPrevAndNextIndex() {
        ChildCommand prev = (ChildCommand) getFragment(currentIndex-1);
        if (prev != null) {
            prev.initZoomOfImageView();
        }
        
        ChildCommand next = (ChildCommand) getFragment(currentIndex+1);
        if (next != null) {
            next.initZoomOfImageView();
        }
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
    private String removeWhiteSpace(String text) {
        return text.replace("\u3000", "").trim();
    }
    
    public void setLike(boolean like) {
        if (like) {
            likeImageButton.setImageResource(R.drawable.npa_end_icon_liked);
        } else {
            likeImageButton.setImageResource(R.drawable.npa_end_icon_like);
        }
    }
    
    
    @Override
    public void onBackPressed() {
        if (mode != EndPageMode.DEFAULT) {
            resetModeOfParentAndChild();
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * Downloads the original image into the external downloads folder, then registers the file in
     * the device media store. A missing folder or a failed insert is only logged.
     */
    private void savePhoto() {
        EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("end", "save"));
        File externalDir = FileUtils.getInstance().getExternalDownloadsFolder(this);
        if (externalDir != null) {
            String downloadDir = externalDir.getAbsolutePath();
            File file = EndPageHelper.downloadAndSave(downloadDir, getCurrentImageOriginalPath());
            if (file != null) {
                try {
                    MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
                } catch (Exception e) {
                    Logger.e(TAG, "savePhoto() " + e);
                }
            }
        } else {
            Logger.e(TAG, "savePhoto() externalDir is null");
        }
    }
    
    private String getCurrentImageResizePath() {
        PhotoList.Photo photo = indexToPhotoMap.get(currentIndex);
        // Fills the resize template's placeholders with quality 90, width 480 and height 900.
        return photo.getImagePathResize().replace("{qlt}", "90").replace("{twidth}", "480").replace("{theight}", "900");
    }
    
    /**
     * The photo shown now; the field photoId is only the one the page was opened with.
     */
    private int getCurrentPhotoId() {
        return indexToPhotoMap.get(currentIndex).getPhotoId();
    }
    
    /**
     * The original path, used when saving, as opposed to the resized path used for email.
     */
    private String getCurrentImageOriginalPath() {
        PhotoList.Photo photo = indexToPhotoMap.get(currentIndex);
        return photo.getImagePathSaved();
    }
    
    private void sendEmail() {
            // The progress dialog covers the screen until the launch callback runs.
            showProgressBarDialog();
            EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("end", "email"));
            EndPageHelper.launchSendEmailActivity(new EndPageHelper.OnLaunchCompleteListener() {
                @Override
                public void onComplete(Bitmap bitmap) {
                    hideProgressBarDialog();
                    if (bitmap == null) {
                        // A null bitmap leads to the no-email-account alert, posted to the
                        // main-thread handler so the dialog is built on that thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(EndPageActivity.this)
                                .setMessage(R.string.npa_albumview_alert_no_email_account)
                                .setPositiveButton(R.string.npa_ok_en, null)
                                .show();
                            }
                        });
                    }
                }
                
            }, this, EndPageConstants.REQUEST_CODE_EMAIL, getCurrentImageResizePath());
    }
    
    /**
     * Item 0 looks up the first service's connections and any other item the second's. Afterwards
     * the page returns to default mode and the share view stays disabled until the lookup answers.
     */
    private void sharePhoto() {
        CharSequence[] items = {
        		getResources().getString(R.string.npa_friends_find_twitter)
                , getResources().getString(R.string.npa_friends_find_facebook)
        };
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final Context activity = this;
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hideSoftInput();
                
                if (which == 0) {
                	EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("end", "twitter"));
                    socialApiClient = SocialRequestUtils.getSocialConnections(activity, sharePhotoListener, SocialConstFields.ServiceType.twitter.idx);
                } else {
                	EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("end", "facebook"));
                    socialApiClient = SocialRequestUtils.getSocialConnections(activity, sharePhotoListener, SocialConstFields.ServiceType.facebook.idx);
                }
                changeToDefaultMode();
                shareLayout.setEnabled(false);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    DefaultAlertRequestListener sharePhotoListener = new DefaultAlertRequestListener(this) {
        @Override
        public void onRequestComplete(PhotoAlbumApiPayload payload) {
            // Routes by task type, so one listener serves both services. A failure re-enables the
            // share view and then falls back to the default handling.
            String taskType = payload.getTaskType();
            if ("getTwitterConnections".equals(taskType)) {
                sharePhotoWithTwitter(payload);
            } else if ("getFacebookConnections".equals(taskType)) {
                sharePhotoWithFacebook(payload);
            }
        }

		@Override
        public void onRequestFailed(PhotoAlbumApiPayload payload) {
			shareLayout.setEnabled(true);
			super.onRequestFailed(payload);
        }
        
    };
    
    /**
     * Re-enables the share view first. When CommonUtils.isNull reports no connections, the connect
     * flow starts and its result comes back through onActivityResult. Otherwise the post page
     * opens for the photo shown now.
     */
    private void sharePhotoWithTwitter(PhotoAlbumApiPayload payload) {
        shareLayout.setEnabled(true);
        @SuppressWarnings("unchecked")
        ArrayList<Connection> connectionList = (ArrayList<Connection>) payload.getParsedResultData();
        if (CommonUtils.isNull(connectionList)) {
            SocialRequestUtils.connectTwitter(this);
        } else {
        	SocialUtils.launchLinkPostPage(this, getCurrentPhotoId(), albumId, SocialConstFields.ServiceType.twitter.idx);
        }
    }
    
    private void sharePhotoWithFacebook(PhotoAlbumApiPayload payload) {
        shareLayout.setEnabled(true);
        @SuppressWarnings("unchecked")
        ArrayList<Connection> connectionList = (ArrayList<Connection>) payload.getParsedResultData();
        if (CommonUtils.isNull(connectionList)) {
            SocialRequestUtils.connectFacebook(this);
        } else {
        	SocialUtils.launchLinkPostPage(this, getCurrentPhotoId(), albumId, SocialConstFields.ServiceType.facebook.idx);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case EndPageConstants.REQUEST_CODE_EMAIL: // mailer activity
            // The mailer has returned, so the temporary image made for the email is deleted.
            EndPageHelper.deleteTempBitmapFile();
            break;
        case SocialConstFields.REQ_CODE_TIWTTER_AUTHORIZATION:
        	// Only a completed authorization goes on to the post page; any other result does
        	// nothing.
        	if (resultCode == SocialConstFields.RES_CODE_AUTHORIZATION_DONE) {
        		SocialUtils.launchLinkPostPage(this, getCurrentPhotoId(), albumId, SocialConstFields.ServiceType.twitter.idx);	
        	}
        	break;
        case SocialConstFields.REQ_CODE_FABECOOK_AUTHORIZATION:
        	if (resultCode == SocialConstFields.RES_CODE_AUTHORIZATION_DONE) {
        		SocialUtils.launchLinkPostPage(this, getCurrentPhotoId(), albumId, SocialConstFields.ServiceType.facebook.idx);	
        	}
        	break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * The dialog is built once and reused. It is a full-screen translucent window with a
     * half-transparent dark background (alpha 0x80) and a centred spinner. It cannot be cancelled,
     * so it blocks input until hideProgressBarDialog.
     */
    private void showProgressBarDialog() {
        if (progressBarDialog == null) {
            progressBarDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            progressBarDialog.setTitle(null);
            
            ProgressBar progress = new ProgressBar(this);
            LinearLayout container = new LinearLayout(this);
            container.setBackgroundColor(0x80030303);
            container.addView(progress);
            container.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            progressBarDialog.setContentView(container, params);
            progressBarDialog.setCancelable(false);
        }
        
        if (!progressBarDialog.isShowing()) {
            progressBarDialog.show();
        }
    }
    
    private void showDialogOfWaitSync() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(R.string.npa_end_page_alert_wait_download_done);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }
    
    private void showDialogOfWaitUntilLoadingPicture() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(R.string.npa_end_page_alert_wait_until_loadin_picture);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }
    
    private void showContainedEmojiCharDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(R.string.alert_included_emoji);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }
    
    /**
     * Returns the dialog so the watcher can tell whether a length warning is still showing.
     */
    private AlertDialog showLengthLimitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(R.string.npa_end_page_max_comment);
        builder.setPositiveButton(R.string.ok, null);
        return builder.show();
    }
    
    private void hideProgressBarDialog() {
        if (progressBarDialog != null && progressBarDialog.isShowing()) {
            progressBarDialog.dismiss();
        }
    }
    
    private void hideSoftInput() {
        inputMethodManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }
    
    private void showSoftInput() {
        inputMethodManager.showSoftInput(commentEditText, 0);
    }


    public void onImeBack(EditTextImeBack ctrl) {
        Logger.d(TAG, "onImeBack()");
        // Closing the keyboard with back leaves comment input mode without asking the keyboard to
        // hide again.
        if (mode == EndPageMode.COMMENT_INPUT) {
            changeToDefaultMode(false);
        }
    }
    
    /**
     * Scans UTF-16 chars in 0xD800 to 0xEFFF, which covers both halves of a surrogate pair, so a
     * supplementary character is removed as two chars. i-- rechecks the same position after the
     * shift. For example, "ab" plus a pair plus "c" with the cursor at 5 gives "abc" and a cursor
     * at 3.
     */
    private boolean isContainEmojiChar(String text, boolean isDeleteEmoji) {
        boolean isContainEmojiChar = false;
        int deletingCount = 0;
        for (int i=0; i<text.length(); i++) {
            char codePoint = text.charAt(i);
            if (codePoint >= 0xD800 && codePoint <= 0xEFFF) {
                isContainEmojiChar = true;
                if (isDeleteEmoji) {
                    String before = text.substring(0, i);
                    String after = text.substring(i+1);
                    text = before.concat(after);
                    i--;
                    deletingCount++;
                }
            } 
        }
        
        // Only when deleting does it rewrite the field, moving the cursor back by the number of
        // removed chars.
        if (isContainEmojiChar && isDeleteEmoji) {
            int selIndex = commentEditText.getSelectionStart() - deletingCount;
            commentEditText.setText(text);
            commentEditText.setSelection(selIndex);
        }
        
        return isContainEmojiChar;
    }

    @Override
    protected void onPause() {
        Logger.d(TAG, "onPause()");
        super.onPause();
        
        // Both dialogs are dismissed, so neither stays up over a paused activity.
        hideProgressBarDialog();
        if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
    }
    
    @Override
    public void finish() {
    	// Opened from a push, it opens the feed on the way out. The relaunches in onResume and
    	// onNewIntent call finish too, so they also open the feed in that case.
    	if (isFromPush) {
			PushUtils.launchFeedActivityWithUpdate(this);
		}
    	super.finish();
    }
}
