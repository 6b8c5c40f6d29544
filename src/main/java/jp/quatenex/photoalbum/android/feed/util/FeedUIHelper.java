/*
 * Finds the views of one feed row and switches that row between its three layouts. getViewHolder
 * looks up the row's views once and caches them in a FeedViewHolder. getLayoutType turns a feed
 * activity type number into one of the FeedConstFields layout codes. setLayoutType then shows the
 * matching section and hides the other two. initHolder clears a reused holder before new data is
 * bound, so that thumbnails or comment text from an earlier feed do not stay on screen.
 */
package jp.quatenex.photoalbum.android.feed.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.photoalbum.android.R;

public class FeedUIHelper {
	/**
	 * Cached references to one row's views, so that findViewById runs once per inflated row rather
	 * than on every bind.
	 */
	public static class FeedViewHolder {
		public LinearLayout bigThumbsLayout;
		public LinearLayout smallThumbsLayout;
		public LinearLayout balloonLayout;

		public ImageView profileThumbnail;
		public TextView feedMessage;
		/** 또래피드의 Comment(Balloon형) 표시 자리 */
		public TextView feedCommentView;
		public ImageView feedBigThumbnails[];
		public ImageView feedSmallThumbnails[];
	}

	/**
	 * Every field is filled from baseView, so baseView must be a row inflated from the layout that
	 * holds all these ids. Any id not found there is left as null in the holder.
	 */
	public static FeedViewHolder getViewHolder(View baseView) {
		FeedViewHolder holder = new FeedViewHolder();
		holder.bigThumbsLayout = (LinearLayout) baseView.findViewById(R.id.npa_feed_big_thumbnails_layout);
		holder.smallThumbsLayout = (LinearLayout) baseView.findViewById(R.id.npa_feed_small_thumbnails_layout);
		holder.balloonLayout = (LinearLayout) baseView.findViewById(R.id.npa_feed_comment_layout);

		holder.profileThumbnail = (ImageView) baseView.findViewById(R.id.npa_feed_profile_thumbnail_view);
		holder.feedMessage = (TextView) baseView.findViewById(R.id.npa_feed_message_text);

		holder.feedCommentView = (TextView) baseView.findViewById(R.id.npa_feed_comment_view);

		// Four fixed slots for big thumbnails. initHolder walks the array by its length, so
		// changing the count here also changes how many views it resets.
		holder.feedBigThumbnails = new ImageView[4];
		holder.feedBigThumbnails[0] = (ImageView) baseView.findViewById(R.id.npa_feed_big_thumbnail1);
		holder.feedBigThumbnails[1] = (ImageView) baseView.findViewById(R.id.npa_feed_big_thumbnail2);
		holder.feedBigThumbnails[2] = (ImageView) baseView.findViewById(R.id.npa_feed_big_thumbnail3);
		holder.feedBigThumbnails[3] = (ImageView) baseView.findViewById(R.id.npa_feed_big_thumbnail4);

		// Seven fixed slots for small thumbnails, in the same on-screen order as the ids.
		holder.feedSmallThumbnails = new ImageView[7];
		holder.feedSmallThumbnails[0] = (ImageView) baseView.findViewById(R.id.npa_feed_small_thumbnail1);
		holder.feedSmallThumbnails[1] = (ImageView) baseView.findViewById(R.id.npa_feed_small_thumbnail2);
		holder.feedSmallThumbnails[2] = (ImageView) baseView.findViewById(R.id.npa_feed_small_thumbnail3);
		holder.feedSmallThumbnails[3] = (ImageView) baseView.findViewById(R.id.npa_feed_small_thumbnail4);
		holder.feedSmallThumbnails[4] = (ImageView) baseView.findViewById(R.id.npa_feed_small_thumbnail5);
		holder.feedSmallThumbnails[5] = (ImageView) baseView.findViewById(R.id.npa_feed_small_thumbnail6);
		holder.feedSmallThumbnails[6] = (ImageView) baseView.findViewById(R.id.npa_feed_small_thumbnail7);
		return holder;
	}

	/**
	 * Compares the number with enum ordinals, so reordering ActivityType changes the mapping. For
	 * example, 9 (photoCommented) and 10 (photoLiked) give BALLOON, while 1, 3 and 7
	 * (userFriended, albumShared, photoAdded) give BIG_THUMBS. Every other value, including 0, 2
	 * or an unknown number, gives SMALL_THUMBS.
	 */
	public static int getLayoutType(final int activityType) {
		int layoutType;
		if (activityType == FeedConstFields.ActivityType.photoCommented.ordinal() || activityType == FeedConstFields.ActivityType.photoLiked.ordinal()) {
			layoutType = FeedConstFields.LAYOUT_TYPE_BALLOON;
		} else if (activityType == FeedConstFields.ActivityType.userFriended.ordinal() || activityType == FeedConstFields.ActivityType.albumShared.ordinal()
				|| activityType == FeedConstFields.ActivityType.photoAdded.ordinal()) {
			layoutType = FeedConstFields.LAYOUT_TYPE_BIG_THUMBS;
		} else {
			layoutType = FeedConstFields.LAYOUT_TYPE_SMALL_THUMBS;
		}
		return layoutType;
	}

	/**
	 * 피드의 레이아웃 타입에 따른 화면을 설정한다.
	 * 
	 * @param holder
	 * @param layoutType
	 */
	public static void setLayoutType(final FeedViewHolder holder, final int layoutType) {
		// Exactly one of the three sections ends up VISIBLE and the other two GONE. Any code other
		// than BALLOON or SMALL_THUMBS falls to the big-thumbnail branch.
		if (layoutType == FeedConstFields.LAYOUT_TYPE_BALLOON) {
			holder.bigThumbsLayout.setVisibility(View.GONE);
			holder.smallThumbsLayout.setVisibility(View.GONE);
			holder.balloonLayout.setVisibility(View.VISIBLE);
		} else if (layoutType == FeedConstFields.LAYOUT_TYPE_SMALL_THUMBS) {
			holder.bigThumbsLayout.setVisibility(View.GONE);
			holder.smallThumbsLayout.setVisibility(View.VISIBLE);
			holder.balloonLayout.setVisibility(View.GONE);
		} else {
			holder.bigThumbsLayout.setVisibility(View.VISIBLE);
			holder.smallThumbsLayout.setVisibility(View.GONE);
			holder.balloonLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides every thumbnail and empties the comment text, but does not touch layout visibility or
	 * the profile and message views. The caller must show only the thumbnails the new feed needs
	 * and call setLayoutType separately.
	 */
	public static void initHolder(FeedViewHolder holder) {
		ImageView[] bigThumbnails = holder.feedBigThumbnails;
		ImageView[] smallThumbnails = holder.feedSmallThumbnails;

		for (int i = 0; i < bigThumbnails.length; i++) {
			bigThumbnails[i].setVisibility(View.GONE);
		}
		for (int i = 0; i < smallThumbnails.length; i++) {
			smallThumbnails[i].setVisibility(View.GONE);
		}
		holder.feedCommentView.setText("");
	}
}
