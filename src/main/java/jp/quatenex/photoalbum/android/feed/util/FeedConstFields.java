package jp.quatenex.photoalbum.android.feed.util;

/**
 * 또래 피드화면에서 사용되는 Field값을 지정한다.
 */
public class FeedConstFields {

	/**
	 * 피드화면에 표시되는 최대 항목 수.
	 */
	public final static int MAX_FEED_COUNT = 20;
	/**
	 * 한번에 가져올수 있는 최대 reload 수.
	 */
	public final static int MAX_UPDATE_FEED_COUNT = 1000;

	/** 피드 타입에 따른 레이아웃의 구분자들 */
	public final static int LAYOUT_TYPE_BIG_THUMBS = 1;
	/**
	 * Only BALLOON and SMALL_THUMBS are checked by FeedUIHelper.setLayoutType. Any other value,
	 * this one included, shows the big-thumbnail row.
	 */
	public final static int LAYOUT_TYPE_SMALL_THUMBS = 2;
	public final static int LAYOUT_TYPE_BALLOON = 3;
	/** 또래 피드 갯수를 조회하고 피드 전체를 갱신하는 구분자들 */
	public final static String TASK_GET_NEW_FEED_LIST_WITH_LIMITED_COUNT = "getNewFeedListWithLimitedCount";
	/**
	 * These names are passed as the task of PhotoAlbumApiPayload. FeedRequestUtils passes
	 * TASK_GET_FEED_COUNT that way directly.
	 */
	public final static String TASK_GET_NEW_FEED_LIST_WITH_UNLIMITED_COUNT = "getNewFeedListWithUnLimitedCount";
	public final static String TASK_GET_OLD_FEED_LIST = "getOldFeedList";
	public final static String TASK_GET_FEED_COUNT = "getFeedCount";
	public final static String PARAM_DEVICE_TOKEN = "param_device_token";

	/** 푸쉬 수신과 로그인 결과에 사용할 액션. */
	public static final String ACTION_PUSH_RECEIVE = "jp.quatenex.photoalbum.android.action.push_receive";
	public static final String ACTION_LOGIN_COMPLETE = "jp.quatenex.photoalbum.android.action.login_complete";
	public static final String ACTION_LOGIN_FAIL = "jp.quatenex.photoalbum.android.action.login_fail";

	/** 피드 코멘트의 여백. */
	public final static float COMMENT_PADDING_LEFT = 18.67f;
	public final static float COMMENT_PADDING_TOP = 3.33f;
	public final static float COMMENT_PADDING_RIGHT = 12.67f;
	public final static float COMMENT_PADDING_BOTTOM = 6.67f;
	/**
	 * 피드 타입에 대한 열거형식.
	 */
	public enum ActivityType {
		/**
		 * The declaration order is the mapping. FeedUIHelper.getLayoutType compares the server's
		 * int type with ordinal(), so inserting or reordering entries changes the layout each feed
		 * gets. Here none is 0 and photoLiked is 10.
		 */
		none,
		userFriended, // 사용자가 사용자와 친구를 맺음.
		invitedUserJoin, // 초대받은 사용자가 사용자 친구로 추가됨
		albumShared, // 공유앨범을 사용자가 공유함
		albumVisited, // 공유앨범에 사용자가 방문함
		albumCommented, // 공유앨범을 사용자가 코멘트함
		albumTraced, // 공유앨범을 사용자가 참여앨범으로 트레이스함
		photoAdded, // 앨범에 사진이 추가됨
		photoVisted, // 포토가 방문됨
		photoCommented, // 포토에 코멘트가 달림
		photoLiked, // 포토에 좋아요가 됨
		photoTracked; // 포토가 내 사진으로 추가됨
	}
}
