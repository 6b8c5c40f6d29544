/*
 * Binds friend rows straight from a database cursor, with the same header, buttons, thumbnail and
 * tap handling as the in-memory adapter but never a badge. newView inflates the friend row layout
 * and stores a view holder as its tag; bindView then reads the current cursor row and fills that
 * holder, so it depends on newView having run for the view. getItem turns a cursor row into a
 * detached Friend object, and taps report statistics events chosen by the tab type.
 */
package jp.quatenex.photoalbum.android.friends.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.android.common.image.MemoryCacheHandler;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils;
import jp.quatenex.photoalbum.android.friends.activity.BaseFriendActivity;
import jp.quatenex.photoalbum.android.friends.util.FriendsConstFields;
import jp.quatenex.photoalbum.android.friends.util.FriendsUtil;
import jp.quatenex.photoalbum.android.network.model.Friend;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

/**
 * List adapter for friend entries read from a cursor
 * (columns: 1 user hash, 2 nick, 3 relation type, 4 image path).
 */
public class FriendCursorAdapter extends CursorAdapter {
    private static final String TAG = FriendCursorAdapter.class
            .getSimpleName();
    /**
     * Set by casting the context, which throws ClassCastException unless it is a
     * BaseFriendActivity.
     */
    private BaseFriendActivity owner;

    private LayoutInflater inflater;
    private ImageDownloader imageDownloader;
    private ImageDownloaderListenerImpl imageDownloadListener;

    private int headerResID;
    
    /**
     * Matched against FriendsConstFields.TabType ordinals; other values fall to the last event
     * name.
     */
    private int tabType = 0;
    
    /**
     * Constructor
     * @param context owning activity, must be a BaseFriendActivity
     * @param resId header text resource shown above the first item, or -1 for none
     */
    public FriendCursorAdapter(Context context, Cursor c, boolean flg, int resId, int tabType) {
        // The boolean is CursorAdapter's auto-requery flag.
        super(context, c, flg);
        headerResID = resId;
        this.owner = (BaseFriendActivity) context;

        this.inflater = LayoutInflater.from(owner);
        BeanContainer container = BeanContainerImpl.instance();
        MemoryCacheHandler memoryCacheHandler = container
                .getBean(MemoryCacheHandler.class);
        // Each new adapter empties the shared image memory cache.
        memoryCacheHandler.clearCache();
        this.imageDownloader = container.getBean(ImageDownloader.class);
        this.imageDownloadListener = new ImageDownloaderListenerImpl(
                R.drawable.npa_default_profile_4, owner);

        this.tabType = tabType;
    }
    
    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {
        // Values are read while the cursor sits on this row; the listeners capture these copies
        // because the cursor later moves to other rows.
        final String userHash = cursor.getString(FriendsUtil.FRIEND_PROJECTION_USER_HASH_INDEX);
        final String userNick = cursor.getString(FriendsUtil.FRIEND_PROJECTION_USER_NICK_INDEX);
        final String imagePath = cursor.getString(FriendsUtil.FRIEND_PROJECTION_IMAGE_PATH_INDEX);
        // Relation type stays text and is parsed with Integer.valueOf only when the share or
        // long-press handler runs, so a non-numeric value throws NumberFormatException then, not
        // during binding.
        final String relationType = cursor.getString(FriendsUtil.FRIEND_PROJECTION_RELATION_TYPE_INDEX);

        // Holder set as the tag in newView.
        FriendsUtil.FriendViewHolder holder = (FriendsUtil.FriendViewHolder) view.getTag();

        holder.id.setText(userNick);
        // Replaced on every bind so a recycled row acts on the user it now shows.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.addFriend(userHash, Integer.valueOf(relationType));

                insertShareFriendNstat();
            }
        });

        // The cursor's position is the row index, so only the cursor's first row can show the
        // header.
        setItemLayoutWithType(cursor.getPosition(), relationType, holder);    
        
        // The else branch resets the default picture so a recycled row drops an earlier user's
        // image.
        if(StringUtils.isNotNull(imagePath)){
   		 	owner.addImageViewSet(holder.thumbnail);
			imageDownloader.download(ImageProxyURLUtils.makeURL(imagePath, ImageProxyURLUtils.ThumbnalType.Crop._95x95), holder.thumbnail, imageDownloadListener);
		}else{
			holder.thumbnail.setImageDrawable(owner.getResources().getDrawable(R.drawable.npa_default_profile_4));
		}
        
        View v = view.findViewById(R.id.npa_friends_list_item);
        // Tap opens the user page through the parent activity; the long press returns true so no
        // plain click follows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendsUtil.launchUserInfoPage(owner.getParent(), userHash);
                insertLaunchUserPageNstat();
            }
        });
        v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
                owner.showContextMenu(userHash, userNick, Integer.valueOf(relationType));
				return true;
			}
		});
    }
    

	/**
	 * Shows the share or more button depending on the relation, and the header on the first row.
	 * @param position
	 * @param relationType
	 * @param holder
	 */
	private void setItemLayoutWithType(int position, String relationType, FriendsUtil.FriendViewHolder holder) {
        // The relation check receives the raw string from the cursor.
        if(FriendsUtil.isMyFriend(relationType)){
        	holder.share.setVisibility(View.GONE);
        	holder.showMore.setVisibility(View.VISIBLE);
        }else{
        	holder.share.setVisibility(View.VISIBLE);
        	holder.showMore.setVisibility(View.GONE);
        }
        
        if(position == 0 && headerResID != -1){
    		holder.header.setVisibility(View.VISIBLE);
    		holder.header.setText(headerResID);
        }else{
    		holder.header.setVisibility(View.GONE);
        }

        // Cursor rows always hide the badge.
        holder.badge.setVisibility(View.GONE);
	}
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Always inflates the fixed friend row layout; no constructor argument changes it.
        View view = inflater.inflate(R.layout.npa_friends_list_item, null);
        FriendsUtil.FriendViewHolder holder = FriendsUtil.getFriendViewHolder(view);
        view.setTag(holder);
        return view;
    }
    
    @Override
    public Object getItem(int position) {
        // CursorAdapter.getItem moves the cursor to the position and returns it, or null when no
        // valid cursor is set.
        Cursor cursor =(Cursor)super.getItem(position);
        if (cursor == null) {
            Logger.d(TAG, "cursor." + position + " is null");
            return null;
        }
        String userHash = cursor.getString(FriendsUtil.FRIEND_PROJECTION_USER_HASH_INDEX);
        String imagePath = cursor.getString(FriendsUtil.FRIEND_PROJECTION_IMAGE_PATH_INDEX);
        String userNick = cursor.getString(FriendsUtil.FRIEND_PROJECTION_USER_NICK_INDEX);
        String relationType = cursor.getString(FriendsUtil.FRIEND_PROJECTION_RELATION_TYPE_INDEX);
        // A fresh Friend holds the row's values so callers keep them after the cursor moves;
        // parsing the relation type here throws NumberFormatException on a non-numeric column.
        Friend baseFriend = new Friend();
        baseFriend.setUserHash(userHash);
        baseFriend.setImagePath(imagePath);
        baseFriend.setUserNick(userNick);
        baseFriend.setRelationType(Integer.valueOf(relationType));
        return baseFriend;
    }
    
    @Override
    public int getCount() {
        // Same as the superclass count, which is zero without a valid cursor.
        return super.getCount();
    }
    
    /**
     * Row taps record selectfriend, findsearchresult or listselectresult depending on the tab.
     */
    private void insertLaunchUserPageNstat() {
        if (tabType == FriendsConstFields.TabType.FriendsList.ordinal()) {
            EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent(
                    "fnd",
                    "selectfriend"));
        } else if (tabType == FriendsConstFields.TabType.FindFriends.ordinal()) {
            EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent(
                    "fnd",
                    "findsearchresult"));
        } else {
            EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent(
                    "fnd",
                    "listselectresult"));
        }
    }

    /**
     * Share taps record listshare, findsearchshare or listsearchshare depending on the tab.
     */
    private void insertShareFriendNstat() {
        if (tabType == FriendsConstFields.TabType.FriendsList.ordinal()) {
            EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent(
                    "fnd",
                    "listshare"));
        } else if (tabType == FriendsConstFields.TabType.FindFriends.ordinal()) {
            EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent(
                    "fnd",
                    "findsearchshare"));
        } else {
            EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent(
                    "fnd",
                    "listsearchshare"));
        }
    }
}
