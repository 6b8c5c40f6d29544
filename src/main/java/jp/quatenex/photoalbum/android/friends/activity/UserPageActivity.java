/*
 * Shows another user's profile page: a list header with thumbnail, name, description and one
 * relation button, above a list of that user's albums. Loading runs as a chain of handler
 * messages. The profile request's reply stores the User and posts the next step, which fills the
 * header and starts the album requests. Album pages are fetched until none remain, and then the
 * progress dialog is hidden. Adding, deleting, pausing and resuming a relation can start from the
 * relation button, a dialog or the options menu. Every server reply comes back through
 * onRequestComplete or onRequestFailed, which branch on the payload's task type string.
 */
package jp.quatenex.photoalbum.android.friends.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.android.common.image.MemoryCacheHandler;
import jp.quatenex.android.common.image.SafeBitmap;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.helper.ImageCacheHelper;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils;
import jp.quatenex.photoalbum.android.common.util.ImageUtils;
import jp.quatenex.photoalbum.android.friends.util.FriendsConstFields.RelationType;
import jp.quatenex.photoalbum.android.friends.util.FriendsRequestUtils;
import jp.quatenex.photoalbum.android.myalbum.activity.PhotoListActivity;
import jp.quatenex.photoalbum.android.myalbum.adapter.AlbumListAdapter;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.database.dao.NpaDAO;
import jp.quatenex.photoalbum.android.network.exception.DAOException;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.network.model.AlbumList;
import jp.quatenex.photoalbum.android.network.model.User;
import jp.quatenex.photoalbum.android.network.util.GraphicsUtils;
import jp.quatenex.photoalbum.android.network.util.StringUtils;
import jp.quatenex.photoalbum.android.push.PushUtils;

public class UserPageActivity extends BaseActivity implements AsyncTaskRequestListener, View.OnClickListener {

	private static final String TAG = UserPageActivity.class.getSimpleName();
	
	/**
	 * Corner radius for the thumbnail. The default image in setProfile passes it to
	 * createRoundedCornerBitmap unchanged, while RoundedImageDownloaderListener first converts it
	 * from dp to pixels.
	 */
	private static final int USER_THUMBNAIL_CONER_RADIUS = 4;
	
	/**
	 * Message codes for the load chain. Each finish case posts the next code, so the steps run in
	 * the order profile, profile finish, album list, album list finish, finish.
	 */
	private static final int MSG_GET_USER_PROFILE = 100; 
	private static final int MSG_GET_USER_PROFILE_FINISH = 101; 
	private static final int MSG_GET_USER_ALBUM_LIST = 102;
	private static final int MSG_GET_USER_ALBUM_LIST_FINISH = 103;
	private static final int MSG_FINISH = 104;
	
	/**
	 * Pending add request, set by addFriend and read by addFriendDone when the reply arrives, then
	 * reset to null and -1. Because the field is static, its value is shared by every instance of
	 * this activity.
	 */
	private static String addedUserHash = null;
	private static int addedRelationType = -1;
	
	/**
	 * Pending delete request. deleteFriendDone acts only when the hash is non-empty and the type
	 * is above zero, so -1 means nothing is pending.
	 */
	private static String deletedUserHash = null;
	private static int deletedRelationType = -1;
	
	/**
	 * Last block value sent by blockFriend: 1 to pause, 0 to resume. blockFriendDone copies it
	 * into the User once the server answers.
	 */
	private static int block;
	
	/**
	 * Hash of the user shown, read from the launching intent or, after recreation, from the saved
	 * state.
	 */
	private String userHash;
	
	/**
	 * Set in onPause and cleared in onResume. The release task scheduled in onPause checks it, so
	 * bitmaps are freed only if the page is still paused when that task runs.
	 */
	private boolean paused = false;
	/**
	 * True when the launching intent came from a push notification. In that case finish opens the
	 * feed first.
	 */
	private boolean isFromPush = false;
	
	private ImageView thumbnailView;
	private AlbumListAdapter albumListAdapter;

	private RoundedImageDownloaderListener downloadListener;
	protected ImageDownloader imageDownloader;
	/**
	 * Relation button layouts indexed by RelationButtonType ordinal. showRelationButton hides them
	 * all and shows at most one.
	 */
	private RelativeLayout[] relationveLayout;
	/**
	 * Profile of the shown user. It stays null until the profile reply arrives or saved state
	 * restores it, so several handlers that can run earlier check it first.
	 */
	private User userInfo;
	private TextView name;
	private TextView description;

	private ListView albumListGridView;
	private TextView emptyAlbumListText;
	
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // RGBA_8888 gives the window surface 8 bits for each of red, green, blue and alpha.
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }
    
    
    /**
     * Activity reference used from the background thread in addFriendDone, which passes it to the
     * DAO.
     */
    private Context currentContext = this;
    
    /**
     * Runs the load chain. Each case does one step and posts the next code, so the profile,
     * header, album and progress steps happen in order.
     */
    private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MSG_GET_USER_PROFILE:
				// The progress dialog shown here stays up until MSG_FINISH runs. The profile reply
				// arrives in onRequestComplete.
				showProgress(R.string.npa_friends_loading);
				getUserProfile();
				break;
			case MSG_GET_USER_PROFILE_FINISH:
				// userInfo has been set by onRequestComplete before this message is sent, so the
				// header can be filled before albums are requested.
				setProfile();
				handler.sendEmptyMessage(MSG_GET_USER_ALBUM_LIST);
				break;
			case MSG_GET_USER_ALBUM_LIST:
				getAlbumList();
				break;
			case MSG_GET_USER_ALBUM_LIST_FINISH:
				// Reached after the last album page is added, or straight away when there is no
				// hash, no albums or no parsed result.
				finishGetingAlbumList();
				handler.sendEmptyMessage(MSG_FINISH);
				break;	
			case MSG_FINISH:
				hideProgress();
				break;
			default:
				break;
			}
		}
    	
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npa_user_page_activity);
        
        // Hash from the intent. On recreation the saved value below replaces it.
        userHash = getIntent().getStringExtra("userHash");
        isFromPush = PushUtils.isFromPushNotification(getIntent());

        // On recreation the saved User is restored, but the profile is still requested again at
        // the end of onCreate.
        if (savedInstanceState != null) { 
        		userHash = savedInstanceState.getString("userHash");
        		userInfo = (User)savedInstanceState.getParcelable("user");
        }
        
        // Views and the adapter must exist before the load chain starts, because its steps write
        // into them.
        initUI();
        
        initImageDownloader();

        // Starts the load chain.
        handler.sendEmptyMessage(MSG_GET_USER_PROFILE);
    }

    /**
     * Inflates one header into the album list holding the thumbnail, relation buttons, name,
     * description and no-album text, so all of them scroll with the albums.
     */
    private void initUI() {
    	    albumListGridView = (ListView) findViewById(R.id.npa_myalbum_albumlist);
    		albumListGridView.setSelector(R.drawable.npa_myalbum_selector_null);
    		
    		View header = View.inflate(this, R.layout.npa_user_page_list_header, null);
    		albumListGridView.addHeaderView(header);
    		
            thumbnailView = (ImageView) header.findViewById(R.id.npa_user_page_thumbnail_view);
            thumbnailView.setOnClickListener(this);

        	// Sized to RelationButtonType, so each layout is stored at its constant's ordinal.
        	relationveLayout = new RelativeLayout[RelationButtonType.values().length];
        	
        	relationveLayout[RelationButtonType.myFriend.ordinal()] = (RelativeLayout) header
                    .findViewById(R.id.npa_user_page_myfriend_buton_layout);
        	
        	relationveLayout[RelationButtonType.pausedMyFriend.ordinal()] = (RelativeLayout) header
                    .findViewById(R.id.npa_user_page_myfriend_paused_buton_layout);
            
        	relationveLayout[RelationButtonType.sharingWithMe.ordinal()] = (RelativeLayout) header
                    .findViewById(R.id.npa_user_page_sharing_buton_layout);
        	
        	relationveLayout[RelationButtonType.pausedSharingWithMe.ordinal()] = (RelativeLayout) header
                    .findViewById(R.id.npa_user_page_sharing_paused_buton_layout);
        	
        	relationveLayout[RelationButtonType.share.ordinal()] = (RelativeLayout) header
                    .findViewById(R.id.npa_user_page_share_buton_layout);
        
        	// The no-album text lives in the header, so it still shows above an empty list.
        	emptyAlbumListText = (TextView) header.findViewById(R.id.npa_user_page_no_album_text);
        	    
            name = (TextView) header.findViewById(R.id.npa_user_page_name_text);
            	        
            description = (TextView) header.findViewById(R.id.npa_user_page_message_text);
            
            initAdapter();
    }
    
    /**
     * The adapter starts empty, and getAlbumListDone appends each page to it. Tapping an album
     * opens its photo list and logs an album click event.
     */
    private void initAdapter() {
        List<Album> emptyList = new ArrayList<Album>();
        albumListAdapter = new AlbumListAdapter(this, emptyList);
        albumListGridView.setAdapter(albumListAdapter);
        
        albumListAdapter.setOnCustomGridItemClickListener(new AlbumListAdapter.OnGridItemClickListener() {
            @Override
            public void onItemClick(View v, int position, Album albumObj) {
            		launchPhotoListActivity(albumObj);
    				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "album"));
            }
        });
    }

    /**
     * Takes shared beans from the container. It clears the whole memory image cache each time the
     * page is created, points the shared download listener at this activity, and keeps the
     * downloader plus a rounding listener for the thumbnail.
     */
    private void initImageDownloader() {
    	BeanContainer container = BeanContainerImpl.instance ();
    	MemoryCacheHandler memoryCacheHandler = container.getBean(MemoryCacheHandler.class);
        memoryCacheHandler.clearCache();

        ImageDownloaderListenerImpl imageDownloaderListener = container
                .getBean(ImageDownloaderListenerImpl.class);

        imageDownloaderListener.setCurrentContext(this);

        imageDownloader = container.getBean(ImageDownloader.class);

        downloadListener = new RoundedImageDownloaderListener(this);
    }

    /**
     * Hands a release task to ImageCacheHelper. The task frees album bitmaps only if paused is
     * still true when it runs, so returning through onResume before then keeps them.
     */
    @Override
    protected void onPause() {
    		super.onPause();
    	
    		ImageCacheHelper.releaseBitmapWithDelay(new Runnable() {
				
				@Override
				public void run() {
					if (paused) {
						releaseBitmap();
					}
				}
			});
    		
        paused = true;
    }
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// Frees the thumbnail bitmap. Album bitmaps are handled by the pause path.
    	if (thumbnailView != null) {
    		ImageCacheHelper.releaseBitmapInImageView(thumbnailView);
        }
    }


    private void releaseBitmap() {
    	if (albumListAdapter != null) {
    		albumListAdapter.clearBitmapCache();
    	}
    }
    
    
    
    /**
     * Saves the hash and the User, which must be Parcelable, so that onCreate can restore them.
     */
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("userHash", userHash);
		outState.putParcelable("user", userInfo);

		super.onSaveInstanceState(outState);
	}

	private void showProgress(int id) {
		super.showProgressDialog(id);
	}
	
	private void hideProgress() {
		super.dismissProgressDialog();
	}

	private void getUserProfile() {
    		// The reply arrives in onRequestComplete with task type getUserProfile.
    		FriendsRequestUtils.getUserProfile(this, userHash);
    }
    
    /**
     * Stores the target and its current relation type before sending, because addFriendDone reads
     * them to choose the new relation.
     */
    private void addFriend(String targetUserHash, int relationType) {
    		showProgress(R.string.npa_loading_sharing);
    	
    		addedUserHash = targetUserHash;
    		addedRelationType = relationType;

        FriendsRequestUtils.addFriend(this, targetUserHash);
    }
    
    /**
     * Stores the target and its type before sending, because deleteFriendDone reads them to choose
     * the new relation.
     */
    private void deleteFriend(String targetUserHash, int relationType) {
    		showProgress(R.string.npa_loading_deleting);
    	
    		deletedUserHash = targetUserHash;
    		deletedRelationType = relationType;
    		
        FriendsRequestUtils.deleteFriend(this, targetUserHash);
    }
    
    /**
     * block == 1 : pause
     * block == 0 : resume
     */
    private void blockFriend(String targetUserHash, int block) {
    		// The request is sent for the page's userHash. The block value is kept in the static
    		// field so blockFriendDone can write it into the User.
    		if (block == 1) {
    			FriendsRequestUtils.blockFriend(this, userHash);
    		} else {
        FriendsRequestUtils.unblockFriend(this, userHash);
    		}
    		UserPageActivity.block = block;
    }
    
    /**
     * Runs on a new thread because the recommendation row is deleted from the local database. The
     * User is updated on that thread, and the buttons are redrawn on the UI thread.
     */
    private void addFriendDone() {
    		new Thread() {
    			@Override
    			public void run() {
    	    			// Acts only when an add is pending. A notFriend user becomes friend, and
    	    			// any other pending type, such as friended, becomes bothFriend.
    	    			if (addedUserHash != null && addedRelationType > 0) {
    	        			try {
    	        				NpaDAO.deleteRecommend(currentContext, addedUserHash);
    	        			} catch (DAOException e) {
    	        				// A database error is only printed, and the relation is still
    	        				// updated.
    	        				e.printStackTrace();
    	        			}
    	    				
    	        				// change relationType 
    	        				if (addedRelationType == RelationType.notFriend.idx) {
    	        					userInfo.setRelationType(RelationType.friend.idx);
    	        				} else { // RelationType.friended
    	        					userInfo.setRelationType(RelationType.bothFriend.idx);
    	        				}
    	        				
    	        				runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										showRelationButton();
									}
								});
    	    				
    	            		// Pending values are cleared once the relation is updated.
    	            		addedUserHash = null;
    	            		addedRelationType = -1;
    	    		} 
    	    		// Runs whether or not an add was pending, so the progress dialog closes in
    	    		// either case.
    	    		hideProgress();
    			}
    		}.start();
    		
    }
    
    private void deleteFriendDone() {
		// Maps friend to notFriend and any other pending type, such as bothFriend, to friended,
		// then redraws the buttons and clears the pending values.
		if (StringUtils.isNotNull(deletedUserHash) && deletedRelationType > 0) {
			// change relationType 
			if (Integer.valueOf(deletedRelationType) == RelationType.friend.idx) {
				userInfo.setRelationType(RelationType.notFriend.idx);
			} else { // RelationType.bothFriend
				userInfo.setRelationType(RelationType.friended.idx);
			}
			
			showRelationButton();
    		deletedUserHash = null;
    		deletedRelationType = -1;
		}
		hideProgress();
    }
    
    /**
     * One handler serves both the block and unblock replies. It copies the last requested block
     * value into the User.
     */
    private void blockFriendDone() {    	
    		userInfo.setBlockStatus(block);   
    		showRelationButton();
    		hideProgress();
    }
    
    private void getAlbumList() {
	    	// Without a hash no request is made, and the chain jumps to its finish step so the
	    	// progress dialog still closes.
	    	if (TextUtils.isEmpty(userHash)) {
	    		handler.sendEmptyMessage(MSG_GET_USER_ALBUM_LIST_FINISH);
	    	} else {
	    		FriendsRequestUtils.getAlbumList(this, userHash);
	    	}
    }
    
    private void finishGetingAlbumList() {
    	// Rebinds the list and shows the no-album text only when the adapter holds nothing.
    	albumListAdapter.notifyDataSetChanged();
	    
	    	if (albumListAdapter.getCount() > 0) {
	    		emptyAlbumListText.setVisibility(View.GONE);
	    	} else {
	    		emptyAlbumListText.setVisibility(View.VISIBLE);
	    	}
    }
    
    private void setProfile() {
		// Requires userInfo to be set. The nick is used both as the title and as the header name.
		setTitleText(userInfo.getUserNick());
		
		String thumbnail = userInfo.getImagePath();
		
		// A thumbnail path becomes a 140x140 cropped proxy URL, downloaded with the rounding
		// listener. Without a path, the bundled default profile image is rounded here instead.
		if (StringUtils.isNotNull(thumbnail)){
			String url = ImageProxyURLUtils.makeURL(thumbnail, ImageProxyURLUtils.ThumbnalType.Crop._140x140);
			imageDownloader.download(url, thumbnailView, downloadListener);
		} else {
			// 기본 이미지

			BitmapDrawable bd = null;

			Drawable d = getResources().getDrawable(R.drawable.npa_default_profile_7);

			// Only a BitmapDrawable exposes a bitmap to round. Any other drawable leaves the view
			// unchanged.
			if (d != null && d instanceof BitmapDrawable) {
				bd = (BitmapDrawable) d;
				if(bd != null) {
					Bitmap baseBitmap = bd.getBitmap();

					Bitmap roundImage = ImageUtils.createRoundedCornerBitmap(baseBitmap, USER_THUMBNAIL_CONER_RADIUS);
					thumbnailView.setImageBitmap(roundImage);
				}
			}
		}	

		
		showRelationButton();
		
		name.setText(userInfo.getUserNick());

		description.setText(userInfo.getDescription());
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Cleared before any pending release task can see it. notifyDataSetChanged then rebinds
    	// the album views.
    	paused = false;
		restoreBitmap();
	}
    
    private void restoreBitmap() {
    	if (albumListAdapter != null) {
    		albumListAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Passes the album, and whether it belongs to the logged-in user, to the photo list.
     */
    public void launchPhotoListActivity(Album albumObj) {
        Intent intent = new Intent();
        intent.setClass(this, PhotoListActivity.class);
        intent.putExtra("ex_album_obj", albumObj);
        intent.putExtra("ex_is_myalbum", isMyAlbum());
        startActivity(intent);
    }
    private boolean isMyAlbum() {
        // container is not declared in this class, so it comes from BaseActivity. The result is
        // true only when the page hash is non-empty and equals the login hash.
        LoginInfo loginInfo = container.getBean(LoginInfo.class);
        String hash = loginInfo.getUserHash();
        return !TextUtils.isEmpty(userHash) && userHash.equals(hash);
    }
	
    /**
     * Hides every relation button, then shows at most one based on relation type and block status.
     * For example, bothFriend with block status 1 shows pausedMyFriend, friend shows myFriend
     * whatever its block status, self shows none, and any unmatched type shows share.
     */
    private void showRelationButton() {
		boolean isBlocked = userInfo.getBlockStatus() == 1 ? true : false;
		
		int relationType = 0;
		
		// hide all layout
		for (RelativeLayout r : relationveLayout) {
			r.setVisibility(View.GONE);
		}
		
		relationType = userInfo.getRelationType();

		if (relationType == RelationType.self.idx) {
			// no relation button for self
		} else if (userInfo.getRelationType() == RelationType.bothFriend.idx) {
			if (isBlocked) {
				relationveLayout[RelationButtonType.pausedMyFriend.ordinal()].setVisibility(View.VISIBLE);
			} else {
				relationveLayout[RelationButtonType.myFriend.ordinal()].setVisibility(View.VISIBLE);
			}
		} else if (relationType == RelationType.friended.idx) {
			if (isBlocked) {
				relationveLayout[RelationButtonType.pausedSharingWithMe.ordinal()].setVisibility(View.VISIBLE);
			} else { 
				relationveLayout[RelationButtonType.sharingWithMe.ordinal()].setVisibility(View.VISIBLE);
			}
		} else if (relationType == RelationType.friend.idx) { 
			relationveLayout[RelationButtonType.myFriend.ordinal()].setVisibility(View.VISIBLE);
		} else { // RelationType.notFriend
			relationveLayout[RelationButtonType.share.ordinal()].setVisibility(View.VISIBLE);
		}
    }
    
    public void onRelationButtonClick(View v) {
    		// A notFriend user is added at once. Any other relation opens the dialog built by
    		// showContextMenu.
    		if (userInfo.getRelationType() == RelationType.notFriend.idx) {
    			// share
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "share"));
				addFriend(userInfo.getUserHash(), userInfo.getRelationType());
    		} else {	
    			showContextMenu(userInfo);
    		}
    }
    
	@Override
	public void onClick(View v) {
		// userInfo 가 아직 null 완료 전 클릭 처리 방어
		if (userInfo != null && StringUtils.isNotNull(userInfo.getImagePath())) {
			Intent i = new Intent(this, UserPictureActivity.class);
			i.putExtra("userNick", userInfo.getUserNick());
			i.putExtra("imagePathSaved", userInfo.getImagePathSaved());
			
			EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "profile"));
			
			startActivity(i);
		}
	}
    
    
    @Override
    public void onRequestComplete(PhotoAlbumApiPayload payload) {
    		// An unknown task type is ignored. The profile result is only stored here, and the
    		// header is filled by the handler step posted next.
    		String taskType = payload.getTaskType();
    		
    		if (taskType.equals("getUserProfile")) {
    			userInfo = (User)payload.getParsedResultData();
    			handler.sendEmptyMessage(MSG_GET_USER_PROFILE_FINISH);
    		} else if (taskType.equals("addFriend")) {
    			addFriendDone();
    		} else if (taskType.equals("deleteFriend")) {
    			deleteFriendDone();
    		} else if (taskType.equals("friendBlock") || taskType.equals("friendUnBlock")) {
    			blockFriendDone();
    		} else if (taskType.equals("albumList")) {
    			getAlbumListDone(payload);
    		}
    }
    
    /**
     * Appends each page to the adapter and, while the server reports more, requests the next page
     * starting at the sort number of the last album received. For example, a page ending with sort
     * number 40 and hasNext true leads to a request with start 40.
     */
    private void getAlbumListDone(PhotoAlbumApiPayload payload) {
	    	AlbumList albumListObj = (AlbumList)payload.getParsedResultData();
	    	
	    	if (albumListObj != null) {
	        List<Album> albumList = albumListObj.getAlbumList();
	        
	        // An empty page or a missing list ends the chain, even when earlier pages were added.
	        if (albumList == null || albumList.size() == 0) {
	        		handler.sendEmptyMessage(MSG_GET_USER_ALBUM_LIST_FINISH);
	        } else {
		        	albumListAdapter.addAlbumList(albumList);
		        	
		        	albumListAdapter.notifyDataSetChanged();
		        	
		        	if (albumListObj.isHasNext()) {
	        			// has more album list
	        			// get album list again; 
	        			int start = albumList.get(albumList.size() - 1).getSortNo();
	        			
	        			FriendsRequestUtils.getAlbumList(this, userHash, start, "");
	        		} else {
		        		// no more album list
	        			handler.sendEmptyMessage(MSG_GET_USER_ALBUM_LIST_FINISH);
	        		}
	        }
    	} else {
    		handler.sendEmptyMessage(MSG_GET_USER_ALBUM_LIST_FINISH);
    	}
    }

    
    @Override
    public void onRequestFailed(PhotoAlbumApiPayload payload) {
    	
    	// Ends the load chain for any failed task, not only the loading steps.
    	handler.sendEmptyMessage(MSG_FINISH);
        String taskType = payload.getTaskType();
        String errorMsg = payload.getErrorMessage().getMessage();
        Logger.d(TAG, "onRequestFailed : " + taskType + ", ErrorMessage=" + errorMsg);
        
        // Also dismisses straight away, because MSG_FINISH runs only later on the handler.
        dismissProgressDialog();
        
        // The message is shown as a toast only when it is non-empty.
        if ( !TextUtils.isEmpty(errorMsg) ) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Keeps names of up to six characters. A longer name is cut to its first six characters plus
	 * an ellipsis, so a nine-character name becomes six characters followed by three dots.
	 */
	private CharSequence getOmittedNickName(String nickName) {
		CharSequence userNick = nickName;
		
		// 사용자 이름 6글자 이상 짜름
		if (userNick.length() > 6) {
			userNick = nickName.subSequence(0, 6) + "...";
		}
		
		return userNick;
	}
	
	/**
	 * Chooses each dialog action by comparing item text with string resources, so the texts here
	 * must stay in step with getContextMenuData.
	 */
	public void showContextMenu(final User user) {
		final int relationType = user.getRelationType();
		final CharSequence[] items = getContextMenuData(user, relationType);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A single item is delete for friend, or share for any other type.
				if (items.length == 1) { // delete or share
					if (items[0].equals(getResources().getString(R.string.npa_userpage_delete_friend))) {
						deleteFriend(userHash, relationType);
						EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "delete"));
					} else {
						addFriend(userHash, relationType);
						EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "share"));
					}
				} else {
					// With two items, the first is delete or share-with and the second is pause or
					// resume.
					if (which == 0) {
						if (items[0].equals(getResources().getString(R.string.npa_userpage_delete_friend))) {
							showProgress(R.string.npa_loading_deleting);
							deleteFriend(userHash, relationType);
							EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "delete"));
						} else {
							showProgress(R.string.npa_loading_sharing);
							addFriend(userHash, relationType);
							EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "sharewith"));
						}
					} else {
						// The second item's text tells resume (block 0) from pause (block 1). The
						// event name depends on whether the user is bothFriend.
						if (items[1].equals(getResources().getString(R.string.npa_userpage_resume_user))) {
							showProgress(R.string.npa_loading_processing);
							blockFriend(userHash, 0);
							if (relationType == RelationType.bothFriend.idx) {
								EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "resume"));
							} else {
								EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "shareresume"));
							}
						} else {
							showProgress(R.string.npa_loading_processing);
							blockFriend(userHash, 1);
							if (relationType == RelationType.bothFriend.idx) {
								EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "pause"));
							} else {
								EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "sharepause"));
							}
						}
					}
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * bothFriend and friended get two items, the second being resume when blocked and pause
	 * otherwise. Every other type gets one item. For example, a blocked friended user gets the
	 * share-with text with the shortened nick, then resume. Each call also logs a click event for
	 * the menu being opened.
	 */
	private CharSequence[] getContextMenuData(User user, int relationType) {
		CharSequence[] items = null;

		if (relationType == RelationType.bothFriend.idx
				|| relationType == RelationType.friended.idx) {
			items = new CharSequence[2];

			if (relationType == RelationType.bothFriend.idx) {
				items[0] = getResources().getString(
						R.string.npa_userpage_delete_friend);
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "my"));
			} else {
				items[0] = getResources().getString(
						R.string.npa_userpage_share_with_user, getOmittedNickName(user.getUserNick()));
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "withme"));
			}
			
			if (user.getBlockStatus() == 1) {
				items[1] = getResources().getString(
						R.string.npa_userpage_resume_user);
			} else {
				items[1] = getResources().getString(
						R.string.npa_userpage_pause_user);
			}
			
		} else {
			items = new CharSequence[1];

			if (relationType == RelationType.friend.idx) {
				items[0] = getResources().getString(
						R.string.npa_userpage_delete_friend);
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "my"));
			} else { // not friend
				items[0] = getResources().getString(R.string.npa_userpage_share);
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "share"));
			} 
		}

		return items;
	}


	/**
	 * No menu is inflated on the user's own page. Before the profile arrives userInfo is null, and
	 * the menu is inflated.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		// block relation self on menu
		if (userInfo != null && userInfo.getRelationType() == RelationType.self.idx) {
			return false;
		} else {
			getMenuInflater().inflate(R.menu.npa_friends_relation_mofity_menu, menu);
			return true;
		}
	}

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	
    		// Hides all five items first, so only the ones chosen below show, even when the
    		// relation changed since the last prepare.
    		menu.findItem(R.id.share).setVisible(false);
    		menu.findItem(R.id.sharing_with).setVisible(false);	
    		menu.findItem(R.id.delete).setVisible(false);	
    		menu.findItem(R.id.pause).setVisible(false);	
    		menu.findItem(R.id.resume).setVisible(false);	
    	
    		// Returning false shows nothing, both for self and before the profile loads.
    		if (userInfo == null || userInfo.getRelationType() == RelationType.self.idx) {
    			return false;
    		}
    	
    		// friend gets delete. friended and bothFriend get pause or resume by block status,
    		// plus delete for bothFriend or share-with for friended. Any other type gets share.
    		int relationType = userInfo.getRelationType();
    	
    		if (relationType == RelationType.friend.idx) {
    			//팔로잉중, 친구 추가 했지만 아직 친구는 아닌 사람.
    			
    			// friend (나의 팔로잉중) 일 경우. 친구 해제 가능
    			menu.findItem(R.id.delete).setVisible(true);
    		} else if (relationType == RelationType.friended.idx ||
    				relationType == RelationType.bothFriend.idx) {
    			// 팔로워 일 경우. 
    			//무시 가능(차단), 다시받아들이기 가능(다시 친구 공개된 상태로 돌아가기)
    			
    			if (userInfo.getBlockStatus() == 1) {
    				menu.findItem(R.id.resume).setVisible(true);
    			} else {
    				menu.findItem(R.id.pause).setVisible(true);
    			}
    		
    			if (relationType == RelationType.bothFriend.idx) {
    				menu.findItem(R.id.delete).setVisible(true);
    			} else if (relationType == RelationType.friended.idx) {
    				menu.findItem(R.id.sharing_with).setTitle(
    						getResources().getString(R.string.npa_userpage_share_with_user, 
    								getOmittedNickName(userInfo.getUserNick())));
    				menu.findItem(R.id.sharing_with).setVisible(true);
    			}
    		} else {
    			// share menu for not friend
    			menu.findItem(R.id.share).setVisible(true);
    		}
    	
    		return true;
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	
    		// Each item starts the same request as its dialog counterpart and logs an event whose
    		// name begins with h. Unknown items are still reported as handled.
    		int relationType = userInfo.getRelationType();
    	
        switch (item.getItemId()) {
        case R.id.sharing_with:
        		showProgress(R.string.npa_loading_sharing);
        		addFriend(userHash, relationType);
        		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "hsharewith"));
            return true;

        case R.id.delete:
        		deleteFriend(userHash, relationType);
        		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "hdelete"));
        		
            return true;

        case R.id.share:
	    		addFriend(userHash, relationType);
	    		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "hshare"));
            return true;
            
        case R.id.pause:
	        	showProgress(R.string.npa_loading_processing);
	        	blockFriend(userHash, 1);
	        	if (relationType == RelationType.bothFriend.idx) {
	    			EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "hpause"));
	        	} else {
	    			EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "hsharepause"));
	        	}
            return true;
            
        case R.id.resume:
        		showProgress(R.string.npa_loading_processing);
	        	blockFriend(userHash, 0);
	        	if (relationType == RelationType.bothFriend.idx) {
	        		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "hresume"));
	        	} else {
	        		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "hshareresume"));
	        	}
        	return true;
        default:
       
            return true;
        }
    }

	enum ButtonType {
		myFriend, share, sharingWithMe
	}

	/**
	 * The constant order fixes the index of each layout in relationveLayout. A new constant needs
	 * a matching layout, or the hide loop in showRelationButton meets a null entry.
	 */
	enum RelationButtonType {
		myFriend, pausedMyFriend, sharingWithMe, pausedSharingWithMe, share
	}

	/**
	 * Gives the base class the default profile drawable. After the base class finishes loading, it
	 * replaces whatever BitmapDrawable the view shows with a rounded copy.
	 */
	class RoundedImageDownloaderListener extends ImageDownloaderListenerImpl {

		/**
		 * Radius converted from dp to pixels once for each listener.
		 */
		private int roundPixels = GraphicsUtils.convertDpToPixel(USER_THUMBNAIL_CONER_RADIUS);

		public RoundedImageDownloaderListener(Context currentContext) {
			super(R.drawable.npa_default_profile_7, currentContext);
		}

		@Override
		public void onLoadCompleted(ImageView iv, boolean result,
				SafeBitmap safeBitmap) {
			super.onLoadCompleted(iv, result, safeBitmap);
			
			// 기존 default 이미지 변경
			if (iv.getDrawable() instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
				Bitmap src = bd.getBitmap();
				
				iv.setImageBitmap(ImageUtils.createRoundedCornerBitmap(src, roundPixels));
			}
		}
		
	}

	@Override
	public void onBackPressed() {
		
		// Logs a cancel event chosen by relation. Nothing is logged while the profile is still
		// unloaded.
		if (userInfo != null) {
			if (userInfo.getRelationType() == RelationType.bothFriend.idx) {
    			EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "hcancel"));
			}  else {
    			EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("use", "withcancel"));
			}
		}
		
		super.onBackPressed();
	}
	

	/**
	 * Every path that calls finish, including the default back handling, opens the feed with an
	 * update first when the page came from a push notification.
	 */
	@Override	public void finish() {
        	if (isFromPush) {
        		PushUtils.launchFeedActivityWithUpdate(this);
        	}
        	super.finish();
	}
	
}
