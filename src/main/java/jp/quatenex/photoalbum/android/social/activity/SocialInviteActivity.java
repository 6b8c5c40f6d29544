/*
 * Shows a paged list of the user's Twitter or Facebook friends and lets the user share photos with
 * each one, stop sharing, or send an invite. onCreate reads the service type from the intent, or
 * from saved state when recreated, and startLoading sends the first friend-list request.
 * onRequestComplete then routes each async result by task type. List pages are appended to
 * socialList, and the next page is requested from the last entry's provider user id until the
 * server reports no more. Share and unshare store the tapped row position, show a progress dialog,
 * and update that row's status when the matching completion arrives.
 */
package jp.quatenex.photoalbum.android.social.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.android.common.image.MemoryCacheHandler;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.helper.ImageCacheHelper;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.CommonUtils;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils;
import jp.quatenex.photoalbum.android.friends.util.FriendsRequestUtils;
import jp.quatenex.photoalbum.android.friends.util.FriendsUtil;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.database.dao.NpaDAO;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.model.SocialFriend;
import jp.quatenex.photoalbum.android.network.model.SocialFriendList;
import jp.quatenex.photoalbum.android.network.util.ErrorMessageUtil;
import jp.quatenex.photoalbum.android.network.util.StringUtils;
import jp.quatenex.photoalbum.android.social.util.SocialConstFields;
import jp.quatenex.photoalbum.android.social.util.SocialRequestUtils;
import jp.quatenex.photoalbum.android.social.util.SocialUtils;

public class SocialInviteActivity extends BaseActivity implements AsyncTaskRequestListener {
	private static final String TAG = SocialInviteActivity.class.getSimpleName();
	
	private LayoutInflater inflater;
	
	/**
	 * Backing data for the adapter. It grows by one page per successful list response and is not
	 * cleared here, and getCount and getView index into it directly.
	 */
	ArrayList<SocialFriend> socialList = new ArrayList<SocialFriend>();
	private ListView list;
	/**
	 * Loading footer shown while more pages are pending. The dummy footer from initUI stays
	 * attached, so a footer count above 1 means this one is also on the list.
	 */
	private View footerLayout;
	private RelativeLayout noDatatLayout;
	private TextView noDataTextView;
	private RelativeLayout progressLayout;
	
	private int serviceType;
	
	private ImageDownloader imageDownloader;
	private ImageDownloaderListenerImpl imageDownloadListener;
	/**
	 * True from the end of onPause until onResume. The delayed release scheduled in onPause checks
	 * it, so a quick pause and resume keeps the thumbnails.
	 */
	private boolean paused = false;
	/**
	 * Each thumbnail view handed to the downloader is recorded here so releaseBitmap can free them
	 * together. Because it is a set, a recycled row view is stored only once.
	 */
	public HashSet<ImageView> imageViewSet = new HashSet<ImageView>();
	
	private SocialArrayAdapter adapter;
	private Context currentContext = this;
	/**
	 * Row index of the pending share request. addFriendDone sets it to -1 once applied, and a
	 * negative value makes a later completion only dismiss the dialog.
	 */
	private int addedPosition = 0;
	/**
	 * Row index of the pending unshare request, read by deleteFriendDone.
	 */
	private int deletedPosition = 0;
	private String twitterId = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npa_social_invite_activity);
        
        this.inflater = LayoutInflater.from(this);
        
        initUI();
        initImageDownloader();
        
        // This runs before the saved-state block, so values from a recreated instance override the
        // intent extras.
        setIntentData(getIntent());
        
        if (savedInstanceState != null) {
        	this.serviceType = savedInstanceState.getInt("serviceType");
        	this.twitterId = savedInstanceState.getString("twitterId");
        }
        // Needs serviceType set and the views from initUI bound, because it sets the title, sends
        // the request and attaches the adapter to the list.
        startLoading();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("serviceType", this.serviceType);
		outState.putString("twitterId", this.twitterId);
	}
	
	private void setIntentData(Intent intent) {
		// The spinner stays visible until the first list response or a failure hides it.
		progressLayout.setVisibility(View.VISIBLE);
		// A missing extra yields 0. If the value matches neither service index, startLoading sends
		// no request.
		this.serviceType = intent.getIntExtra("inviteType", 0);
		this.twitterId = intent.getStringExtra("twitterId");
	}
	 
    /*
     * UI 설정    
     */
    private void initUI() {
        this.list = (ListView) findViewById(R.id.npa_invite_list);
        
        this.inflater = LayoutInflater.from(this);
        // Inflated here but attached only by getMoreSocialFriendList when a further page is
        // pending.
        this.footerLayout  = this.inflater.inflate(R.layout.npa_friends_loading_footer, null);
        
        View dummyFooter = inflater.inflate(R.layout.npa_friends_search_list_dummy_footer, null);
        // The dummy footer stays attached for the activity's life. That is why the footer checks
        // elsewhere compare against 1 rather than 0.
        this.list.addFooterView(dummyFooter);
        this.list.setFooterDividersEnabled(false);
        
        this.noDatatLayout = (RelativeLayout) findViewById(R.id.npa_friends_no_contact_layout);
        this.noDatatLayout.setVisibility(View.GONE);
        this.noDataTextView = (TextView) findViewById(R.id.npa_friends_no_contact_list);
        this.progressLayout = (RelativeLayout) findViewById(R.id.npa_friends_loading_layout);
    }

    
    private void initImageDownloader() {
    	BeanContainer container = BeanContainerImpl.instance();
    	container.getBean(MemoryCacheHandler.class).clearCache();
		this.imageDownloader = container.getBean(ImageDownloader.class);
		// Uses the same default profile drawable that setUserThumbnail sets when a friend has no
		// image path.
		this.imageDownloadListener = new ImageDownloaderListenerImpl(
				R.drawable.npa_default_profile_4, this);
	}       
    
    
    /*
     * 소셜친구 목록 요청
     */    
    private void startLoading() {
    	if (this.serviceType == SocialConstFields.ServiceType.twitter.idx) {
			setTitleBar(R.string.npa_friends_find_twitter, -1, -1);
			// A null cursor asks for the first page. Later pages pass the last provider user id as
			// the cursor.
			SocialRequestUtils.getSocialFriendList(this, SocialConstFields.ServiceType.twitter.idx, null);
    	} else if (this.serviceType == SocialConstFields.ServiceType.facebook.idx) {
    		setTitleBar(R.string.npa_friends_find_facebook, -1, -1);
			SocialRequestUtils.getSocialFriendList(this, SocialConstFields.ServiceType.facebook.idx, null);
    	}
    	
    	// The superclass holds its own empty array. getCount and getView are overridden to read
    	// socialList, and rows inflate their own layout.
    	this.adapter = new SocialArrayAdapter(this, R.id.npa_friends_id_text);
		this.list.setAdapter(this.adapter);
    }
    
	@Override
    protected void onResume() {
        super.onResume();
        
        this.paused = false;
        // Rebinding the visible rows requests their thumbnails again after a delayed release
        // during pause.
        restoreBitmap();
    }

	private void restoreBitmap() {
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // The runnable reads paused when it runs, not when it is posted. A resume in between
        // cancels the release.
        ImageCacheHelper.releaseBitmapWithDelay(new Runnable() {
			@Override
			public void run() {
				if (!paused) {
					Logger.d(TAG, "pause canceled!!");
					return ;
				}
				releaseBitmap();
			}
		});
        // Set after scheduling, so the flag is in place by the time the delayed runnable checks
        // it.
        this.paused = true;
    }
    
	private void releaseBitmap() {
		if (this.adapter != null) {
			// Frees every thumbnail view recorded by setUserThumbnail.
			ImageCacheHelper.releaseBitmapInHashSet(this.imageViewSet);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
 
    
    /*
     * 비동기 프로세스 콜백 핸들링
     */
	@Override
	public void onRequestComplete(PhotoAlbumApiPayload payload) {
		// The task type string picks the handler. Unknown task types are ignored.
		String taskType = payload.getTaskType();
		if (taskType.equals("addFriend")) {
			addFriendDone();
		} else if (taskType.equals("deleteFriend")) {
			deleteFriendDone();
		} else if (taskType.equals("getTwitterFriendList") || taskType.equals("getFacebookFriendList")) {
			getSocialFriendListDone(payload, taskType);
		}
	}

	@SuppressWarnings("unchecked")
	private void getSocialFriendListDone(PhotoAlbumApiPayload payload, String taskType) {
		// Assumes the payload was parsed into a SocialFriendList.
		SocialFriendList friendListObj = (SocialFriendList) payload.getParsedResultData();
		this.progressLayout.setVisibility(View.GONE);
		
		ArrayList<SocialFriend> resultList = (ArrayList<SocialFriend>) friendListObj.getUserList();
		
		// When there is no result, the loading footer is dropped, the empty message for the current
		// service is shown if no friends are listed yet, and nothing is appended to socialList.
		if (CommonUtils.isNull(resultList)) {
			if (this.list.getFooterViewsCount() > 1) {
				this.list.removeFooterView(footerLayout);
			}
			if (this.socialList.isEmpty()) {
				this.noDatatLayout.setVisibility(View.VISIBLE);
			}
			if (this.serviceType == SocialConstFields.ServiceType.twitter.idx) {
				this.noDataTextView.setText(getResources().getString(R.string.npa_social_no_twitter_list));
			} else {
				this.noDataTextView.setText(getResources().getString(R.string.npa_social_no_facebook_list));
			}
		} else {
			this.socialList.addAll(resultList);
			// A page with more to come triggers the next request right away, so all pages load one
			// after another without scrolling.
			if (friendListObj.isHasNext()) {
				getMoreSocialFriendList(taskType, resultList);
			} else {
				if (this.list.getFooterViewsCount() > 1) {
					this.list.removeFooterView(footerLayout);
				}
			}
			this.adapter.notifyDataSetChanged();
		}
	}

	private void getMoreSocialFriendList(String taskType, ArrayList<SocialFriend> resultList) {
		// Attaches the loading footer only if it is not already on the list, and marks it as not
		// selectable.
		if (this.list.getFooterViewsCount() <= 1) {
			this.list.addFooterView(footerLayout, null, false);
		}
		if (taskType.equals("getTwitterFriendList")) {
			// The cursor is the provider user id of this page's last friend. For example, a page
			// ending with provider id 123 asks for the page that follows 123.
			SocialRequestUtils.getSocialFriendList(this, SocialConstFields.ServiceType.twitter.idx, 
					resultList.get(resultList.size() - 1).getProviderUserId());
		} else {
			SocialRequestUtils.getSocialFriendList(this, SocialConstFields.ServiceType.facebook.idx, 
					resultList.get(resultList.size() - 1).getProviderUserId());
		}
	}

	@Override
	public void onRequestFailed(PhotoAlbumApiPayload payload) {
		// A failed friend list request ends loading. The loading footer is dropped and the no-data
		// layout is shown, even if earlier pages already filled the list.
		this.progressLayout.setVisibility(View.GONE);
		String taskType = payload.getTaskType();
		if (taskType.equals("getTwitterFriendList") || taskType.equals("getFacebookFriendList")) {
			this.noDatatLayout.setVisibility(View.VISIBLE);

			if (this.list.getFooterViewsCount() > 1) {
				this.list.removeFooterView(footerLayout);
			}
		}
		
		ErrorMessage error = payload.getErrorMessage();
		if (error != null) {
			// The error code is parsed as an integer. An invalid access token shows a dialog that
			// closes the activity on OK. Any other error shows the server message as a toast if
			// one is present.
			if (StringUtils.isNotNull(error.getErrorCode()) && Integer.valueOf(error.getErrorCode()) == ErrorMessageUtil.ERR_MSG_INVALID_ACCESS_TOKEN_ERROR) {
				showErrorAlertDialog(this, R.string.npa_illegular_authentication_failed);
			} else if (StringUtils.isNotNull(error.getMessage())) {
				Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		// The progress dialog is dismissed on every failure, which also covers failed share and
		// unshare requests.
		dismissProgressDialog();
	}
	
	private void showErrorAlertDialog(Context context, int textId) {
		try {
			// Pressing OK dismisses the dialog and finishes the activity. Any exception while
			// building or showing it is printed and swallowed.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getResources().getString(textId);
			builder
			.setMessage(text)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					})
			.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	
	/*
	 * 사진 공유 요청 / 완료 콜백
	 */
	public void addFriend(String userID, int position) {
		FriendsRequestUtils.addFriend(this.currentContext, userID);
		// Only one pending position is kept. A second share started before the first completes
		// replaces this value.
		this.addedPosition = position;
		showProgressDialog(getResources().getString(R.string.npa_loading_sharing), false, null);
	}

	public void addFriendDone() {
		// A negative position means no share is pending, so only the dialog is closed.
		if (this.addedPosition < 0) {
			dismissProgressDialog();
			return;
		}
		
		// The DAO delete runs off the UI thread. The status change, position reset, list refresh
		// and dialog dismissal are posted back with runOnUiThread.
		final SocialFriend friend = socialList.get(addedPosition);
		final String id = friend.getUserId();
		new Thread() {
			public void run() {
				try {
					// A failed recommendation delete is only printed. The UI update below is still
					// posted.
					NpaDAO.deleteRecommend(currentContext, id);
				} catch (Exception e) {
					e.printStackTrace();
				}
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							friend.setStatus(SocialConstFields.SocialFriendType.shared.toString());
							// The position is reset once the add is applied.
							addedPosition = -1;
							adapter.notifyDataSetChanged();
							dismissProgressDialog();
						}
					});
			}
		}.start();
	}
	
	/*
	 * 사진 공유 중지 요청 / 완료 콜백
	 */
	public void deleteFriend(String userID, int position) {
		FriendsRequestUtils.deleteFriend(this.currentContext, userID);
		// Kept so deleteFriendDone knows which row to revert.
		this.deletedPosition = position;
		showProgressDialog(getResources().getString(R.string.npa_loading_deleting), false, null);
	}
	
	public void deleteFriendDone() {
		// Sets the row back to share status, so its share button shows again on the next bind.
		this.socialList.get(deletedPosition).setStatus(SocialConstFields.SocialFriendType.share.toString());
		this.adapter.notifyDataSetChanged();
		dismissProgressDialog();
	}

	/**
	 * Rows in share or shared status have an in-app user page. Any other status, such as invite,
	 * is handled as a row that can only be invited.
	 */
	private boolean isPhotoAlbumUser(String status) {
		return status.equals(SocialConstFields.SocialFriendType.share.toString()) 
				|| status.equals(SocialConstFields.SocialFriendType.shared.toString());
	}
	 
	
	/*
	 * ContextMenu 표시
	 */
	public void showContextMenu(final String userId, final String providerUserId, String userNick, final String status, final int position) {
		// The meaning of each menu index depends on the status, so the items and the click handler
		// must follow the same status rules.
		CharSequence[] items = getContextMenuValue(userNick, status);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// For rows that are not app users, the menu has only one item, so index 0 opens
		    	// the Twitter DM page and the else branch is never reached.
		    	if (which == 0) {
		    		if (isPhotoAlbumUser(status)) {
		    			FriendsUtil.launchUserInfoPage(currentContext, userId);
		    		} else {
		    			SocialUtils.launchTwitterDMPage(currentContext, providerUserId);
		    		}
		    	} else {
		    		// The second item toggles sharing: share status sends an add, and shared
		    		// status sends a delete.
		    		if (status.equals(SocialConstFields.SocialFriendType.share.toString())) {
		        		addFriend(userId, position);
		        	} else if (status.equals(SocialConstFields.SocialFriendType.shared.toString())) {
		        		deleteFriend(userId, position);
		        	}
		    	}
		    }
		});
		AlertDialog dialog  = builder.create();
		dialog.show();
	}

	/**
	 * Builds the menu from the status. Shared gives the nickname plus the delete-friend label,
	 * share gives the nickname plus the share label, and invite gives only the invite label.
	 */
	private CharSequence[] getContextMenuValue(String userNick, final String status) {
		CharSequence[] items;
		if (isPhotoAlbumUser(status)) {
			items = new CharSequence[2];
			items[0] = userNick;
			String itemName;
			if (status.equals(SocialConstFields.SocialFriendType.share.toString())) {
				itemName = this.currentContext.getResources().getString(R.string.npa_userpage_share);
			} else {
				itemName = this.currentContext.getResources().getString(R.string.npa_userpage_delete_friend);
			}
			items[1] = itemName;
		} else {
			items = new CharSequence[1];
			String itemName = this.currentContext.getResources().getString(R.string.npa_friends_invite);
			items[0] = itemName;
		}
		return items;
	}
	
	
	/*
	 * 소셜친구 List Adapter
	 */
	class SocialArrayAdapter extends ArrayAdapter<SocialFriend> {
		private int layoutId = R.layout.npa_social_invite_list_item;
		
		/**
		 * Row view references, cached in the row's tag so reused rows skip the findViewById
		 * lookups.
		 */
		class ContactHolder {
			TextView name;
			TextView shareButton;
			TextView inviteButton;
			ImageView showMoreButton;
			ImageView thumbnail;
		}

		public SocialArrayAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getCount() {
			return socialList.size();
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is made on every call but is replaced by the tagged one when a row is
			// reused.
			ContactHolder holder  = new ContactHolder();
			final int pos = position;
						
			final SocialFriend socialFriend = socialList.get(position);
			
			// 정보 세팅
			if( convertView == null ) {
				convertView = inflater.inflate(this.layoutId, null);
				holder.name = (TextView) convertView.findViewById(R.id.npa_friends_id_text);
				holder.shareButton = (TextView) convertView.findViewById(R.id.npa_friends_share_button);
				holder.showMoreButton = (ImageView) convertView.findViewById(R.id.npa_friends_show_more_view);
				holder.inviteButton = (TextView) convertView.findViewById(R.id.npa_friends_invite_button);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.npa_friends_thumbnail_view);
				convertView.setTag(holder);
			} else {
				holder = (ContactHolder) convertView.getTag();
			}
			String name = socialFriend.getUserName();
			holder.name.setText(name);
			
			// The thumbnail is set before the button layout, and both are redone on every bind
			// because a reused row may show a different friend.
			setUserThumbnail(holder, socialFriend);
			
			String status = setItemLayoutWithType(holder, socialFriend);

			// Listeners are rebound on every bind so a reused row's clicks refer to the friend and
			// position now shown.
			setItemListener(convertView, holder, pos, socialFriend, status);
				
			return convertView;
		}

		private void setItemListener(View convertView, final ContactHolder holder, final int pos, 
				final SocialFriend socialFriend, final String status) {
			holder.shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shares with this friend, then logs a share event for the current service.
					addFriend(socialFriend.getUserId(), pos);
					insertShareFriendNstat();
				}
			});
			holder.showMoreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FriendsUtil.launchUserInfoPage(currentContext, socialFriend.getUserId());
					insertLaunchUserPageNstat();
				}
			});
			holder.inviteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens a Twitter DM to the friend's provider id whatever the service, and
					// always logs the Twitter invite event.
					SocialUtils.launchTwitterDMPage(currentContext, socialFriend.getProviderUserId());
					EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "twitterinvite"));
				}
			});
			
			View v = convertView.findViewById(R.id.npa_friends_list_item);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A plain tap uses the status captured at bind time, while the long press
					// below reads the friend's current status.
					if (!status.equals(SocialConstFields.SocialFriendType.invite.toString())) {
						FriendsUtil.launchUserInfoPage(currentContext, socialFriend.getUserId());
						insertLaunchUserPageNstat();
					}
				}
			});
			v.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showContextMenu(socialFriend.getUserId(), socialFriend.getProviderUserId(), socialFriend.getUserName(), socialFriend.getStatus(), pos);
					return true;
				}
			});
		}
		
		/**
		 * Logs only for the Twitter or Facebook service type. Any other value logs nothing.
		 */
		private void insertShareFriendNstat() {
			if (serviceType == SocialConstFields.ServiceType.twitter.idx) {
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "twittershare"));
			} else if (serviceType == SocialConstFields.ServiceType.facebook.idx) {
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "fbshare"));
			}
		}
		
		private void insertLaunchUserPageNstat() {
			if (serviceType == SocialConstFields.ServiceType.twitter.idx) {
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "twitteruserpage"));
			} else if (serviceType == SocialConstFields.ServiceType.facebook.idx) {
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "fbuserpage"));
			}
		}

		private String setItemLayoutWithType(final ContactHolder holder, final SocialFriend socialFriend) {
			String status = socialFriend.getStatus();
			// Invite shows only the invite button and shared shows only the show-more button. Any
			// other status, including share, shows only the share button.
			if (status.equals(SocialConstFields.SocialFriendType.invite.toString())) {
				holder.shareButton.setVisibility(View.GONE);
				holder.showMoreButton.setVisibility(View.GONE);
				holder.inviteButton.setVisibility(View.VISIBLE);
			} else if (status.equals(SocialConstFields.SocialFriendType.shared.toString())) {
				holder.shareButton.setVisibility(View.GONE);
				holder.showMoreButton.setVisibility(View.VISIBLE);
				holder.inviteButton.setVisibility(View.GONE);
			} else {
				holder.shareButton.setVisibility(View.VISIBLE);
				holder.showMoreButton.setVisibility(View.GONE);
				holder.inviteButton.setVisibility(View.GONE);
			}
			return status;
		}

		private void setUserThumbnail(final ContactHolder holder, final SocialFriend socialFriend) {
			String thumbnail = socialFriend.getImageProxyPath();
			// With a proxy path, the thumbnail loads from a 95x95 cropped proxy URL and the view
			// is recorded for release. Without one, the default drawable is set directly and the
			// view is not recorded.
			if (StringUtils.isNotNull(thumbnail)) {
				imageViewSet.add(holder.thumbnail);
				imageDownloader.download(
						ImageProxyURLUtils.makeURL(thumbnail, ImageProxyURLUtils.ThumbnalType.Crop._95x95),
						holder.thumbnail, imageDownloadListener);
			} else {
				holder.thumbnail.setImageDrawable(currentContext.getResources().getDrawable(R.drawable.npa_default_profile_4));
			}
		}

	}
}
