/*
 * Helpers for the friends screens. They provide column lists with matching index constants for
 * reading friend and recommend rows, and a holder that caches one list item's views. They also
 * provide Intent launchers for the user page, contact invite and search activities, plus checks on
 * image paths and relation codes. isMyFriend decides by RelationType's idx values.
 */
package jp.quatenex.photoalbum.android.friends.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.friends.activity.ContactInviteActivity;
import jp.quatenex.photoalbum.android.friends.activity.SearchActivity;
import jp.quatenex.photoalbum.android.friends.activity.UserPageActivity;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

public class FriendsUtil {
	
	/**
	 * Positions 0 to 4 match the FRIEND_PROJECTION_*_INDEX constants below.
	 */
	public static final String[] FRIEND_PROJECTION = 
		new String[]{
			"_id" ,             //0. 
			"userHash",         //1.
			"userNick",         //2.
			"relationType",     //3.
			"imagePath"         //4.
	};
	
	/**
	 * Columns 0 to 4 equal FRIEND_PROJECTION, so the FRIEND_PROJECTION_*_INDEX constants also work
	 * here; index 5 exists only in this list.
	 */
	public static final String[] RECOMMEND_PROJECTION = 
		new String[]{
			"_id" ,             //0. 
			"userHash",         //1.
			"userNick",         //2.
			"relationType",     //3.
			"imagePath",        //4.
			"userRecommendSeq"  //5.
	};	
	
	public static final int FRIEND_PROJECTION_ID_INDEX = 0;
    public static final int FRIEND_PROJECTION_USER_HASH_INDEX = 1;
    public static final int FRIEND_PROJECTION_USER_NICK_INDEX = 2;
    public static final int FRIEND_PROJECTION_RELATION_TYPE_INDEX = 3;
    public static final int FRIEND_PROJECTION_IMAGE_PATH_INDEX = 4;

    
    public static final int RECOMMEND_PROJECTION_USER_RECOMMEND_SEQ = 5;
    
	
    /**
     * Filled by getFriendViewHolder, so an item's views are looked up once when the holder is made
     * rather than on every use.
     */
    public static class FriendViewHolder {
    	public TextView header;
		public ImageView thumbnail;
		public TextView share;
		public ImageView showMore;
		public TextView id;
		public ImageView badge;
		public TextView thumbnailFrame;
	}   
    
    
    public static void launchUserInfoPage(Context context , String userHash ) {
		Intent i = new Intent( context, UserPageActivity.class);
		// The extra key matches FriendsConstFields.KEY_USER_HASH, which the receiving page reads.
		i.putExtra("userHash", userHash );
		context.startActivity(i);
    }	
    public static void launchContactInvitePage(Context context ) {
		Intent i = new Intent( context, ContactInviteActivity.class);
		context.startActivity(i);
    }	
    
    public static void launchSearchPage(Context context ) {
		Intent i = new Intent( context, SearchActivity.class);
		context.startActivity(i);		
    }	
    
	public static boolean isNewImagePath(String original ,  String newPath) {
		// If StringUtils.isNull reports either path, the image counts as new.
		if ( StringUtils.isNull(original) || StringUtils.isNull(newPath) ) return true;
		int i,j;
		boolean isNew = true;
		
		String host = "search.quatenex.jp";
		String oriL = "";
		String newL = "";
		
		// compare the part of each path starting at the host
		if ( (i  = original.indexOf(host))>=0 && (j=newPath.indexOf(host))>=0 ) {
			// Only the text from the host onward is compared, so paths that differ only before the
			// host, such as in scheme, return false. If either path lacks the host, the result
			// stays true even for equal strings.
			oriL = original.substring(i, original.length());
			newL = newPath.substring(j, newPath.length());
			
			if ( oriL.equals(newL) ) {
				isNew = false;
			}
			
		}
		
		return isNew;
	}    	
    
	
    public static FriendViewHolder getFriendViewHolder(View v) {
    	FriendViewHolder ret = new FriendViewHolder();
    	// findViewById returns null when an id is absent from v, and a view of another type at an
    	// id makes the cast throw ClassCastException.
    	ret.header           = (TextView) v.findViewById(R.id.npa_friends_header_text);
    	ret.thumbnail        = (ImageView)v.findViewById(R.id.npa_friends_thumbnail_view);
    	ret.share            = (TextView) v.findViewById(R.id.npa_friends_share_button);
    	ret.showMore         = (ImageView)v.findViewById(R.id.npa_friends_show_more_view);
    	ret.id               = (TextView) v.findViewById(R.id.npa_friends_id_text);
    	ret.badge            = (ImageView)v.findViewById(R.id.npa_friends_badge_imageview);
    	ret.thumbnailFrame   = (TextView) v.findViewById(R.id.npa_friends_thumbnail_frame_view);
    	return ret;
    }
    
	public static boolean isMyFriend(String relationType) {
		// Integer.valueOf throws NumberFormatException for null or non-numeric text.
		return isMyFriend(Integer.valueOf(relationType));
	}

	public static boolean isMyFriend(int relationType) {
		// Codes 1 (friend) and 3 (bothFriend) return true; 2, 4, 5 and any other value return
		// false.
		if ( relationType == FriendsConstFields.RelationType.bothFriend.idx || 
			 relationType == FriendsConstFields.RelationType.friend.idx)
			return true;
		else 
			return false;
	}
}
