/*
 * Backs a friend list from an in-memory list of user records, binding each row's nickname,
 * thumbnail, header, badge and share or more buttons, and passing taps back to the owning
 * BaseFriendActivity. Callers fill the list through the add, update and delete methods and then
 * refresh the view; getCount, getItem and getView all read that list rather than the superclass
 * storage. getView reuses recycled rows through a view holder, lays them out in
 * setItemLayoutWithType and loads the picture in setUserThumbnail. Each tap also records a
 * statistics event whose name depends on the tab type given at construction.
 */
package jp.quatenex.photoalbum.android.friends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.android.common.image.MemoryCacheHandler;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils;
import jp.quatenex.photoalbum.android.friends.activity.BaseFriendActivity;
import jp.quatenex.photoalbum.android.friends.util.FriendsConstFields;
import jp.quatenex.photoalbum.android.friends.util.FriendsUtil;
import jp.quatenex.photoalbum.android.network.model.Friend;
import jp.quatenex.photoalbum.android.network.model.User;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

/**
 * List adapter for friend entries held in memory.
 */
public class FriendArrayAdapter<T> extends ArrayAdapter<T> {
	
    private BaseFriendActivity owner;
    
    /**
     * Row storage read by getCount, getItem and getView in place of ArrayAdapter's own list, so
     * ArrayAdapter's add or clear methods do not change what is shown.
     */
    private ArrayList<T> users;
    
    private LayoutInflater inflater;
    private ImageDownloader imageDownloader;
	private ImageDownloaderListenerImpl imageDownloadListener;

	/**
	 * Header text resource for row 0; -1 means no header.
	 */
	private int headerResID;
	private int resource;
    /**
     * When true every row shows the badge; the badge is never decided per user.
     */
    private boolean needNewBadge = false;

    /**
     * Compared with FriendsConstFields.TabType ordinals to pick statistics event names; any value
     * matching neither tab gets the third, fallback name.
     */
    private int tabType = 0;
    
	/**
     * Constructor
	 * @param context owning activity, must be a BaseFriendActivity
	 * @param headerResID header text resource shown above the first item, or -1 for none
     */
    public FriendArrayAdapter(Context context, int resource, int textViewResourceId, int headerResID, boolean needNewBadge, int tabType) {
        super(context, resource, textViewResourceId);
        
        // Throws ClassCastException unless the context is a BaseFriendActivity, whose addFriend,
        // showContextMenu and addImageViewSet the rows call.
        this.owner = (BaseFriendActivity) context;
        this.headerResID = headerResID;
        this.resource = resource;
        this.needNewBadge = needNewBadge;
        this.users = new ArrayList<T>();
        this.inflater = LayoutInflater.from(owner);
        
		BeanContainer container = BeanContainerImpl.instance();
		MemoryCacheHandler memoryCacheHandler = container.getBean(MemoryCacheHandler.class);
		// Each new adapter empties the shared image memory cache from the bean container before
		// taking the downloader.
		memoryCacheHandler.clearCache();
		this.imageDownloader = container.getBean(ImageDownloader.class);
		// The listener gets the same default profile drawable that rows show when a user has no
		// image path.
		this.imageDownloadListener = new ImageDownloaderListenerImpl(R.drawable.npa_default_profile_4,owner); 
		
		 this.tabType = tabType;
	}
    
    /**
     * None of the mutators call notifyDataSetChanged, so callers must do so after changing data
     * for the list to redraw.
     */
    public void clearData(){
    	users.clear();
    }
    
    public void addData(ArrayList<T> newFriends){
    	users.addAll(newFriends);
    }
    
    /**
     * add data at the given index, clamped to the current size
     * @param index
     * @param newFriends
     */
    public void addData(int index, ArrayList<T> newFriends){
    	int i = index;
    	// Only an index above the count is clamped: with 3 rows and index 5 the friends are
    	// appended at 3. The index must not be negative, since it reaches ArrayList.addAll
    	// unchanged.
    	if(getCount() < index){
    		i = getCount();
    	}
    	users.addAll(i, newFriends);
    }
    
    /**
     * delete
     * @param userHash
     */
    public void deleteData(String userHash){
    	// The probe holds only the hash; whether a stored element matches depends on how its
    	// equals treats this Friend. Only the first match is removed.
    	Friend f = new Friend();
    	f.setUserHash(userHash);
    	if(users.contains(f)){
    		users.remove(f);
    	}
    }
    
    /**
     * update
     * @param userHash
     * @param newRelationType
     */
    public void updateData(String userHash, int newRelationType){
    	// Finds the row with a hash-only User probe and casts the match to User, so elements must
    	// be User at runtime; an unknown hash changes nothing.
    	User newValue = new User();
    	newValue.setUserHash(userHash);
    	
		int idx = users.indexOf(newValue);
		if(idx >= 0) {
			User u = (User) users.get(idx);
			u.setRelationType(newRelationType);
		}
    }
    
    public void addData(T newFriend){
    	users.add(newFriend);
    }
    
    /**
     * Returns the adapter's own list, not a copy, so edits by callers change the rows directly.
     */
    public ArrayList<T> getData(){
    	return users;
    }
    
    public boolean containData(String userHash){
    	User newValue = new User();
    	newValue.setUserHash(userHash);
    	
		return users.contains(newValue);
    }
    
    /**
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        return users.size();
    }

    /**
     * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	FriendsUtil.FriendViewHolder holder;
    	
        // A new row is inflated and its holder stored as the tag; a recycled row reuses that
        // holder, so every field below must be reset for each position.
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            holder = FriendsUtil.getFriendViewHolder(convertView);
            convertView.setTag(holder);
		} else {
			holder = (FriendsUtil.FriendViewHolder) convertView.getTag();
		}
        
        setItemLayoutWithType(position, holder);
        

        // Requires elements to be User; the final reference is captured by this row's click
        // listeners.
        final User user = (User) users.get(position);

        holder.share.setTag(Integer.valueOf(position));
        // Listeners are replaced on every bind so a recycled row never acts on the user it showed
        // before.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {            
                owner.addFriend(user.getUserHash(), user.getRelationType());
                insertShareFriendNstat();
            }
        });
        
        
        holder.id.setText(user.getUserNick());

        setUserThumbnail(holder, user);
        
        View v = convertView.findViewById(R.id.npa_friends_list_item);
        // Tapping the item opens the user page through the parent activity; the long press below
        // opens the context menu and returns true so no plain click follows it.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {   
            	FriendsUtil.launchUserInfoPage(owner.getParent(), user.getUserHash());
                insertLaunhUserPageNstat();
            }
        });
        v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
                owner.showContextMenu(user.getUserHash(), user.getUserNick(), user.getRelationType());
				return true;
			}
		});
        
        return convertView;
    }

	/**
	 * A recycled row may still hold another user's picture, so the no-image branch sets the
	 * default drawable every time. With a path, the view is registered with the owner and a 95x95
	 * crop URL built by the image proxy is downloaded into it.
	 */
	private void setUserThumbnail(FriendsUtil.FriendViewHolder holder, User user) {
		String thumbnail = user.getImagePath();
		if (StringUtils.isNotNull(thumbnail)) {
   		 	owner.addImageViewSet(holder.thumbnail);
			imageDownloader.download(ImageProxyURLUtils.makeURL(thumbnail, ImageProxyURLUtils.ThumbnalType.Crop._95x95), holder.thumbnail, imageDownloadListener);
		} else {
			holder.thumbnail.setImageDrawable(owner.getResources().getDrawable(R.drawable.npa_default_profile_4));
		}	
	}

	/**
	 * Shows the header on the first row, and the share or more button depending on the relation.
	 * @param position
	 * @param holder
	 */
	private void setItemLayoutWithType(int position, FriendsUtil.FriendViewHolder holder) {
        User user = (User) users.get(position);

        // Header only on position 0 and only when a resource was given; all other rows hide it so
        // a recycled first row loses it.
        if(position == 0 && headerResID != -1){
    		holder.header.setVisibility(View.VISIBLE);
    		holder.header.setText(headerResID);
        }else{
    		holder.header.setVisibility(View.GONE);
        }

        // Existing friends get the more button instead of share; everyone else gets share.
        if(FriendsUtil.isMyFriend(user.getRelationType())){
        	holder.share.setVisibility(View.GONE);
        	holder.showMore.setVisibility(View.VISIBLE);
        }else{
        	holder.share.setVisibility(View.VISIBLE);
        	holder.showMore.setVisibility(View.GONE);
        }
        
        holder.badge.setVisibility(needNewBadge ? View.VISIBLE : View.GONE);
	}

	/**
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public T getItem(int position) {
		// A position at or past the end returns null instead of throwing.
		return (position >= users.size()) ? null : users.get(position);
	}
    
    /*
     * insert NStat
     */
    private void insertShareFriendNstat(){
		// Share taps record listshare on the friends list tab, findsearchshare on the find tab and
		// listsearchshare for any other tab value.
		if(tabType == FriendsConstFields.TabType.FriendsList.ordinal()){
			EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "listshare"));
		}else if(tabType == FriendsConstFields.TabType.FindFriends.ordinal()){
			EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "findsearchshare"));
		}else{
			EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "listsearchshare"));
		}
    }
    
    /**
     * Row taps record selectfriend, findsearchresult or listselectresult by the same tab test.
     */
    private void insertLaunhUserPageNstat(){
		if(tabType == FriendsConstFields.TabType.FriendsList.ordinal()){
			EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "selectfriend"));
		}else if(tabType == FriendsConstFields.TabType.FindFriends.ordinal()){
			EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "findsearchresult"));
		}else{
			EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "listselectresult"));
		}
    }
}
