/*
 * Binds feed entries to list rows from the adapter's own feedList, not from ArrayAdapter's
 * internal storage; getItem, getPosition, insert, remove and getCount are overridden so the list
 * view reads only that list. getView inflates or reuses a row, resets it through FeedUIHelper,
 * then fills the poster thumbnail, a body chosen from the feed's activity type (big photo
 * thumbnails, small user thumbnails or a comment balloon) and the message text. Images are
 * requested from an ImageDownloader taken from the bean container, and each ImageView handed to it
 * is first recorded in imageViewSet. The context must be a FeedActivity, because long presses open
 * its context menu and taps launch user or photo pages with it as owner.
 */
package jp.quatenex.photoalbum.android.feed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils.ThumbnalType;
import jp.quatenex.photoalbum.android.feed.activity.FeedActivity;
import jp.quatenex.photoalbum.android.feed.util.FeedConstFields;
import jp.quatenex.photoalbum.android.feed.util.FeedConstFields.ActivityType;
import jp.quatenex.photoalbum.android.feed.util.FeedUIHelper;
import jp.quatenex.photoalbum.android.feed.util.FeedUIHelper.FeedViewHolder;
import jp.quatenex.photoalbum.android.feed.util.FeedUtils;
import jp.quatenex.photoalbum.android.friends.util.FriendsUtil;
import jp.quatenex.photoalbum.android.network.model.FeedList.Album;
import jp.quatenex.photoalbum.android.network.model.FeedList.Feed;
import jp.quatenex.photoalbum.android.network.model.FeedList.FeedData;
import jp.quatenex.photoalbum.android.network.model.FeedList.Photo;
import jp.quatenex.photoalbum.android.network.model.FeedList.User;
import jp.quatenex.photoalbum.android.network.util.GraphicsUtils;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

public class FeedAdapter extends ArrayAdapter<Feed> {

	/**
	 * Caps the small thumbnail strip at seven slots; user 0 is the poster, so users 1 to 7 fill
	 * slots 0 to 6.
	 */
	private static final int MAX_SMALL_THUMBNAIL_NUMBER = 7;
	private LayoutInflater inflater;
	protected ImageDownloader imageDownloader;
	/**
	 * Collects each ImageView passed to the downloader; as a set, a recycled row's views are
	 * stored once, and nothing in this class removes them.
	 */
	public HashSet<ImageView> imageViewSet = new HashSet<ImageView>();
	/**
	 * The real backing list. ArrayAdapter methods not overridden here, such as add or clear, act
	 * on the superclass storage and leave this list unchanged.
	 */
	public ArrayList<Feed> feedList;
	private FeedActivity owner;
	private ImageDownloaderListenerImpl bigThumbnailDownloadListener;
	private ImageDownloaderListenerImpl userThumbnailDownloadListener;
	private ImageDownloaderListenerImpl smallDownloadListener;

	/**
	 * The context is cast to FeedActivity, so any other Context makes construction throw
	 * ClassCastException.
	 */
	public FeedAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
		inflater = LayoutInflater.from(context);
		owner = (FeedActivity) context;
		feedList = new ArrayList<Feed>();
		initImageDownloader(context);
	}

	public ArrayList<Feed> getFeedList() {
		return feedList;
	}

	/**
	 * Appends into the existing list object, so a reference obtained from getFeedList keeps seeing
	 * the adapter's contents.
	 */
	public void addFeedList(ArrayList<Feed> feedList) {
		this.feedList.addAll(feedList);

	}

	/**
	 * Replaces the list with a copy, so references obtained earlier from getFeedList stop tracking
	 * the adapter and later changes to the argument do not show here.
	 */
	public void setFeedList(ArrayList<Feed> feedList) {
		this.feedList = new ArrayList<Feed>(feedList);
	}

	public void clearFeedList() {
		this.feedList.clear();
	}

	public boolean containsFeed(Feed feed) {
		return feedList.contains(feed);
	}

	/**
	 * Builds one listener per image kind, each with a different drawable id: 0 for photo
	 * thumbnails and two default profile drawables for the poster and for the small user
	 * thumbnails.
	 */
	private void initImageDownloader(Context context) {
		BeanContainer container = BeanContainerImpl.instance();
		imageDownloader = container.getBean(ImageDownloader.class);
		bigThumbnailDownloadListener = new ImageDownloaderListenerImpl(0, context);
		userThumbnailDownloadListener = new ImageDownloaderListenerImpl(R.drawable.npa_default_profile_3, context);
		smallDownloadListener = new ImageDownloaderListenerImpl(R.drawable.npa_default_profile_2, context);
	}

	@Override
	public int getPosition(Feed item) {
		return feedList.indexOf(item);
	}

	@Override
	public Feed getItem(int position) {
		return feedList.get(position);
	}

	/**
	 * None of the list mutators here notify observers, so the list view shows changes only after
	 * the caller calls notifyDataSetChanged.
	 */
	@Override
	public void insert(Feed object, int index) {
		feedList.add(index, object);
	}

	@Override
	public void remove(Feed object) {
		if (feedList.contains(object)) {
			feedList.remove(object);
		}
	}

	/**
	 * Returns null when FeedUtils.checkDataValidation rejects the position. The holder is stored
	 * as the view's tag on first inflation and read back on reuse; initHolder runs every time
	 * because a recycled row still carries the views set up for its previous feed.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View reVal = null;
		if (FeedUtils.checkDataValidation(feedList, position)) {
			final Feed feed = feedList.get(position);
			FeedViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.npa_feed_list_item, null);
				holder = FeedUIHelper.getViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (FeedViewHolder) convertView.getTag();
			}
			FeedUIHelper.initHolder(holder);

			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					owner.showContextMenu(feed);
					return false;
				}
			});
			setUserThumbnailView(holder, feed);
			setFeedDataView(holder, feed);
			setMessageView(holder, feed);
			reVal = convertView;
		}

		return reVal;
	}

	/**
	 * Treats the first user of the feed as the poster, so an empty user list throws
	 * IndexOutOfBoundsException. Without an image path the default drawable is set as the
	 * background and no download is started.
	 */
	private void setUserThumbnailView(FeedViewHolder holder, final Feed feed) {
		FeedData feedData = feed.getFeedData();
		final User user = feedData.getUserList().get(0);

		String thumbnail = user.getImagePath();
		if (thumbnail != null) {
			imageViewSet.add(holder.profileThumbnail);
			imageDownloader.download(ImageProxyURLUtils.makeURL(thumbnail, ThumbnalType.Crop._120x120), holder.profileThumbnail, userThumbnailDownloadListener);

		} else {
			holder.profileThumbnail.setBackgroundResource(R.drawable.npa_default_profile_3);
		}

		holder.profileThumbnail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fee", "usermainthum"));
				FriendsUtil.launchUserInfoPage(owner, user.getUserHash());
			}
		});
		holder.profileThumbnail.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				owner.showContextMenu(feed);
				return false;
			}
		});
	}

	private void setMessageView(FeedViewHolder holder, final Feed feed) {
		final TextView messageView = holder.feedMessage;
		FeedUtils.makeLinkTextView(owner, messageView, feed);
		messageView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				owner.showContextMenu(feed);
				return true;
			}
		});
	}

	/**
	 * Any layout type other than 1, 2 or 3 fills no body and leaves only what setLayoutType
	 * applied.
	 */
	private void setFeedDataView(FeedViewHolder holder, final Feed feed) {

		int layoutType = FeedUIHelper.getLayoutType(feed.getActivityType());
		FeedUIHelper.setLayoutType(holder, layoutType);

		// 1: big thumbnails, 2: small thumbnails, 3: balloon
		if (layoutType == 2) {
			setFeedSmallThumbnailsData(holder, feed);

		} else if (layoutType == 3) {
			setFeedBalloonData(holder, feed);

		} else if (layoutType == 1) {
			setFeedBiglThumbnailsData(holder, feed);
		}
	}

	/**
	 * With one user only the poster exists, so the strip is hidden and the loop never runs. With
	 * ten users, j runs from 1 to 7 into slots 0 to 6, and users 8 and 9 are not shown.
	 */
	private void setFeedSmallThumbnailsData(FeedViewHolder holder, final Feed feed) {
		FeedData feedData = feed.getFeedData();
		final ArrayList<User> users = (ArrayList<User>) feedData.getUserList();

		if (users.size() == 1) {
			holder.smallThumbsLayout.setVisibility(View.GONE);
		}

		// The user index is one ahead of the slot index because user 0 is drawn by
		// setUserThumbnailView.
		for (int j = 1; (j < users.size()) && j <= MAX_SMALL_THUMBNAIL_NUMBER; ++j) {
			final User u = users.get(j);
			String imagePath = u.getImagePath();

			if (StringUtils.isNotNull(imagePath)) {
				imageViewSet.add(holder.feedSmallThumbnails[j - 1]);
				imageDownloader.download(ImageProxyURLUtils.makeURL(imagePath, ThumbnalType.Crop._120x120), holder.feedSmallThumbnails[j - 1], smallDownloadListener);
			} else {
				holder.feedSmallThumbnails[j - 1].setImageResource(R.drawable.npa_default_profile_3);
			}

			holder.feedSmallThumbnails[j - 1].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fee", "usersubthum"));
					FriendsUtil.launchUserInfoPage(owner, u.getUserHash());
				}
			});
			holder.feedSmallThumbnails[j - 1].setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					owner.showContextMenu(feed);
					return false;
				}
			});
			holder.feedSmallThumbnails[j - 1].setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Photo i is drawn into big slot i. The album id comes from the first album, or 0 when there
	 * is none.
	 */
	private void setFeedBiglThumbnailsData(FeedViewHolder holder, final Feed feed) {
		FeedData feedData = feed.getFeedData();

		ArrayList<Photo> photos = (ArrayList<Photo>) feedData.getPhotoList();
		ArrayList<Album> albums = (ArrayList<Album>) feedData.getAlbumList();

		if (photos != null && photos.size() > 0) {
			for (int i = 0; i < photos.size(); ++i) {
				String imagePath = photos.get(i).getImagePath();
				final int albumId = albums.size() > 0 ? albums.get(0).getAlbumId() : 0;
				final int photoId = photos.get(i).getPhotoId();
				final String photoUserHash = photos.get(i).getPhotoUserHash();
				if (imagePath != null) {
					imageViewSet.add(holder.feedBigThumbnails[i]);
					imageDownloader.download(ImageProxyURLUtils.makeURL(imagePath, ThumbnalType.Crop._120x120), holder.feedBigThumbnails[i], bigThumbnailDownloadListener);

				} else {
					holder.feedBigThumbnails[i].setImageResource(R.drawable.npa_default_profile_3);
				}
				// Tap and long-press listeners are attached only when an album exists, so without
				// an album the thumbnails show but launch nothing.
				if (albums.size() > 0) {
					holder.feedBigThumbnails[i].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fee", "photothum"));
							FeedUtils.launchEndPage(owner, albumId, photoId, photoUserHash);
						}
					});
					holder.feedBigThumbnails[i].setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							owner.showContextMenu(feed);
							return false;
						}
					});
				}

				holder.feedBigThumbnails[i].setVisibility(View.VISIBLE);

			}
		}
	}

	/**
	 * Reads the first album and the first photo unconditionally, so both lists must be non-empty
	 * for a balloon feed.
	 */
	private void setFeedBalloonData(FeedViewHolder holder, final Feed feed) {

		FeedData feedData = feed.getFeedData();
		ArrayList<Photo> photos = (ArrayList<Photo>) feedData.getPhotoList();
		ArrayList<Album> albums = (ArrayList<Album>) feedData.getAlbumList();

		final int activityType = feed.getActivityType();
		final int albumId = albums.get(0).getAlbumId();
		final int photoId = photos.get(0).getPhotoId();
		final String photoUserHash = photos.get(0).getPhotoUserHash();

		// A liked activity shows only the like icon. Every other type shows the comment bubble
		// with the first photo's comment as text.
		if (activityType == ActivityType.photoLiked.ordinal()) {
			holder.feedCommentView.setBackgroundResource(R.drawable.npa_icon_liked);
		} else {
			holder.feedCommentView.setBackgroundResource(R.drawable.npa_end_comment);
			holder.feedCommentView.setText(photos.get(0).getComment());
		}
		// Padding is applied after the background because a background drawable with its own
		// padding can replace the view's padding.
		holder.feedCommentView.setPadding(GraphicsUtils.convertDpToPixel(FeedConstFields.COMMENT_PADDING_LEFT), GraphicsUtils.convertDpToPixel(FeedConstFields.COMMENT_PADDING_TOP), GraphicsUtils.convertDpToPixel(FeedConstFields.COMMENT_PADDING_RIGHT), GraphicsUtils.convertDpToPixel(FeedConstFields.COMMENT_PADDING_BOTTOM));
		holder.feedCommentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event name is chosen from the activity type captured at bind time, and both
				// branches open the same photo page.
				if (activityType == ActivityType.photoLiked.ordinal()) {
					EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fee", "like"));
				} else {
					EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fee", "comment"));
				}
				FeedUtils.launchEndPage(owner, albumId, photoId, photoUserHash);

			}
		});
		holder.feedCommentView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				owner.showContextMenu(feed);
				return false;
			}
		});
	}

	/**
	 * Counts feedList so that positions the list view asks for index the same list that getItem
	 * reads.
	 */
	@Override
	public int getCount() {
		return feedList.size();
	}

}
