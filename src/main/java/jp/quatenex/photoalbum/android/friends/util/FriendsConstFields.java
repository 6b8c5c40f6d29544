/*
 * Holds the string keys, task names and enums shared by the friends code. Each TASK_ value names
 * the operation that a FriendsRequestUtils method sends in its PhotoAlbumApiPayload, and
 * RelationType's idx values are the codes FriendsUtil.isMyFriend checks.
 */
package jp.quatenex.photoalbum.android.friends.util;

public class FriendsConstFields {

	/**
	 * KEY_USER_HASH has the same text as the extra key that FriendsUtil.launchUserInfoPage puts
	 * into its Intent.
	 */
	public static final String KEY_USER_NICK        = "userNick";
	public static final String KEY_USER_HASH        = "userHash";
	public static final String KEY_INVITE_TYPE      = "inviteType";
	public static final String KEY_IMAGE_PATH_SAVED = "imagePathSaved";
	public static final String KEY_CONTACT_LIST     = "ContactList";
		
	// friends-api
	public static final String TASK_GET_FRIEND_LIST = "getFriendList";
	public static final String TASK_GET_FRIENDED_LIST = "getFriendedList";
	public static final String TASK_GET_FRIEND_LIST_DETAIL = "getFriendListDetail";
	public static final String TASK_FIND_USER = "findUser";
	public static final String TASK_GET_USER_PROFILE = "getUserProfile";
	public static final String TASK_FRIEND_BLOCK = "friendBlock";
	public static final String TASK_FRIEND_UNBLOCK = "friendUnBlock";
	public static final String TASK_GET_RECOMMEND_LIST = "getRecommendList";
	public static final String TASK_RECOMMEND_IGNORE = "recommendIgnore";
	public static final String TASK_RECOMMEND_UNIGNORE = "recommendUnIgnore";
	public static final String TASK_DELETE_FRIEND = "deleteFriend";
	public static final String TASK_GET_USER_INVITE_CONTENT = "getUserInviteContent";
	public static final String TASK_INVITE_USER = "inviteUser";
	public static final String TASK_ALBUM_LIST = "albumList";
	public static final String TASK_ADD_FRIEND = "addFriend";
	
	public static enum FriendListType{
		newFriends,
		myFriends ,
		sharedWithMe  ,
		recommend ;
	}
	
	public static enum TabType {
		FriendsList ,
		FindFriends,
		SearchUser;
	}
	
	/**
	 * Each constant carries a fixed number from 1 to 3, read through idx or index(); ordinal()
	 * would give 0 to 2 instead.
	 */
	public static enum OpenType {
		allFriends(1) ,
		select(2),
		noShare(3);
		
		public int idx;
		private OpenType(int idx) {
			this.idx = idx;
		}
		public int index() {
			return idx;
		}
		
	}	

	/**
	 * FriendsUtil.isMyFriend counts codes 1 (friend) and 3 (bothFriend) as friends and every other
	 * code as not.
	 */
	public static enum RelationType {
		friend(1) ,
		friended(2),
		bothFriend(3),
		notFriend(4),
		self(5);
		public int idx;
		private RelationType(int idx ) {
			this.idx = idx;
		}
	}		

}
