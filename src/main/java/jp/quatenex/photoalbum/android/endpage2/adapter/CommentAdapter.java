/*
 * List adapter that shows a photo's feedback, both comments and likes, newest-first by drawing its
 * internal LinkedList in reverse order. Callers fill and change the list through the change, add
 * and remove methods, each of which ends with notifyDataSetChanged so the list view redraws.
 * getView maps each display position to the element at count - position - 1 and picks the "my" or
 * "others" layout by comparing the item's user hash with the viewer's. In the two delete modes, a
 * delete button is tagged with the display position, and the shared wrapper maps that position
 * back to the FeedBack before calling the registered listener.
 */
package jp.quatenex.photoalbum.android.endpage2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.android.common.image.SafeBitmap;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.endpage2.util.EndPageDateUtil;
import jp.quatenex.photoalbum.android.friends.util.FriendsUtil;
import jp.quatenex.photoalbum.android.network.model.FeedBack;

public class CommentAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Hash of the viewing user, compared with each item's hash to choose the "my" or "others"
	 * layout.
	 */
	private String userHash;
	/**
	 * Returned by getLastFeedBackId when the list is empty.
	 */
	private static final int NONE_LAST_FEEDBACK_ID = -1;

	public enum Mode {
		DEFAULT, MY_PHOTO_DELETE_COMMENT, OTHERS_PHOTO_DELETE_COMMENT
	}

	public interface OnCommentDeleteButtonClickListener {
		void onClick(FeedBack item);
	}

	private Mode mode = Mode.DEFAULT;
	/**
	 * Stored in the opposite order to the display: the last element appears at the top of the list
	 * view.
	 */
	private LinkedList<FeedBack> list = new LinkedList<FeedBack>();
	private OnCommentDeleteButtonClickListener deleteBtnListener;
	/**
	 * One listener instance shared by every delete button; it finds its item through the button's
	 * tag.
	 */
	private OnDeleteButtonClickListenerWrapper deleteBtnListenerWrapper = new OnDeleteButtonClickListenerWrapper();
	private BeanContainer container = BeanContainerImpl.instance();
	private ImageDownloader imageDownloader = container.getBean(ImageDownloader.class);

	public CommentAdapter(Context context, String userHash) {
		this.context = context;
		this.userHash = userHash;
	}

	/**
	 * Replaces the whole contents; a null collection leaves the list empty instead of failing.
	 */
	public void changeFeedBackList(Collection<FeedBack> list) {
		this.list.clear();
		if (list != null) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void setOnDeleteButtonClickListener(OnCommentDeleteButtonClickListener listener) {
		this.deleteBtnListener = listener;
	}

	/**
	 * Because display is reversed, an item added at the head appears at the bottom of the list
	 * view.
	 */
	public void addToFirstFeedBack(FeedBack feedBack) {
		this.list.addFirst(feedBack);
		notifyDataSetChanged();
	}

	/**
	 * Unlike changeFeedBackList, this method and addToFirstFeedBackList do not guard against null,
	 * and addAll throws a NullPointerException on it.
	 */
	public void addToLastFeedBackList(Collection<FeedBack> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Prepends the whole collection in its own order: with existing [c, d] and new [a, b], the
	 * list becomes [a, b, c, d].
	 */
	public void addToFirstFeedBackList(Collection<FeedBack> list) {
		LinkedList<FeedBack> tempList = new LinkedList<FeedBack>(this.list);
		this.list.clear();
		this.list.addAll(list);
		this.list.addAll(tempList);
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first LIKE by this user and returns it, or returns null if none matches;
	 * comments by that user stay.
	 */
	public FeedBack removeLike(String userHash) {
		for (Iterator<FeedBack> itr = list.iterator(); itr.hasNext();) {
			FeedBack feedBack = itr.next();
			if (feedBack.getUserHash().equals(userHash) && feedBack.getFeedbackType() == FeedBack.Type.LIKE) {
				itr.remove();
				notifyDataSetChanged();
				return feedBack;
			}
		}

		return null;
	}

	/**
	 * Removes the first entry with this id and returns it; returns null and does not notify when
	 * nothing matches.
	 */
	public FeedBack removeFeedBack(int feedBackId) {

		for (Iterator<FeedBack> itr = list.iterator(); itr.hasNext();) {
			FeedBack feedBack = itr.next();
			if (feedBack.getFeedbackId() == feedBackId) {
				itr.remove();
				notifyDataSetChanged();
				return feedBack;
			}
		}

		return null;
	}

	/**
	 * Counts only COMMENT entries by the given user; likes are ignored.
	 */
	public int getUserCommentCount(String userHash) {
		int count = 0;
		for (FeedBack feedBack : list) {
			if (feedBack.getFeedbackType() == FeedBack.Type.COMMENT && feedBack.getUserHash().equals(userHash)) {
				count++;
			}
		}

		return count;
	}

	public int getCommentTypeCount() {
		int count = 0;
		for (FeedBack feedBack : list) {
			if (feedBack.getFeedbackType() == FeedBack.Type.COMMENT) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Returns the first entry whose update time equals the given Date exactly, or null.
	 */
	public FeedBack getFeedBackByUpdateTime(Date time) {
		for (Iterator<FeedBack> itr = list.iterator(); itr.hasNext();) {
			FeedBack feedBack = itr.next();
			if (feedBack.getUpdateDttm().equals(time)) {
				return feedBack;
			}
		}

		return null;
	}

	public void changeMode(Mode mode) {
		this.mode = mode;
		notifyDataSetChanged();
	}

	/**
	 * getLast throws NoSuchElementException on an empty list, which is caught and turned into
	 * NONE_LAST_FEEDBACK_ID.
	 */
	public int getLastFeedBackId() {
		try {
			FeedBack item = list.getLast();
			return item.getFeedbackId();
		} catch (NoSuchElementException e) {
		}

		return NONE_LAST_FEEDBACK_ID;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Indexes the stored list directly, so position 0 here is the bottom entry of the view, not
	 * the top one drawn by getView.
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the display position, so it is not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		int count = getCount();

		// An out-of-range position returns the given convertView unchanged, which may be null.
		if (position < 0 || position >= count) {
			return convertView;
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.end_page_fragment_list_item, null);
		}

		// 逆順に表示するため、count - 1 番目が先頭になるようにする
		updateGUI(position, list.get(count - position - 1), convertView);
		return convertView;
	}

	private void updateGUI(int position, final FeedBack item, View view) {

		View myCommentGUI = view.findViewById(R.id.my_comment_container);
		View othersCommentGUI = view.findViewById(R.id.others_comment_container);
		Button deleteButtonLayout = (Button) view.findViewById(R.id.comment_delete_button);
		// Hidden first because views are recycled; only the mode checks below may show it again.
		deleteButtonLayout.setVisibility(View.GONE);

		if (userHash.equals(item.getUserHash())) {
			myCommentGUI.setVisibility(View.VISIBLE);
			othersCommentGUI.setVisibility(View.GONE);
			updateMyCommentGUI(position, item, view);
		} else {
			myCommentGUI.setVisibility(View.GONE);
			othersCommentGUI.setVisibility(View.VISIBLE);
			updateOthersCommentGUI(position, item, view);
		}
	}

	private void updateMyCommentGUI(int position, FeedBack item, View view) {
		TextView date = (TextView) view.findViewById(R.id.my_comment_date);
		TextView comment = (TextView) view.findViewById(R.id.my_comment);
		Button deleteButtonLayout = (Button) view.findViewById(R.id.comment_delete_button);

		date.setText(EndPageDateUtil.formatByDisplayConvention(item.getUpdateDttm()));

		// Likes get an icon background and empty text, and never a delete button.
		if (item.getFeedbackType() != FeedBack.Type.LIKE) {
			comment.setBackgroundResource(R.drawable.npa_end_mycomment);
			comment.setText(item.getComment());

			// The viewer's own comments can be deleted in either delete mode; the tag holds the
			// display position, not the list index.
			switch (mode) {
			case MY_PHOTO_DELETE_COMMENT:
			case OTHERS_PHOTO_DELETE_COMMENT:
				deleteButtonLayout.setVisibility(View.VISIBLE);
				deleteButtonLayout.setTag(Integer.valueOf(position));
				deleteButtonLayout.setOnClickListener(deleteBtnListenerWrapper);
				break;
			} // switch
		} else {
			comment.setBackgroundResource(R.drawable.npa_icon_iliked);
			comment.setText("");
		}

	}

	private void updateOthersCommentGUI(int position, final FeedBack item, View view) {
		final String otherUserHash = item.getUserHash();
		TextView nick = (TextView) view.findViewById(R.id.others_comment_nickname);
		TextView date = (TextView) view.findViewById(R.id.others_comment_date);
		TextView comment = (TextView) view.findViewById(R.id.others_comment);
		ImageView profileImage = (ImageView) view.findViewById(R.id.others_comment_profile_image);
		// A tap on the avatar logs a click event and opens the profile of the comment's author,
		// using the adapter's context field.
		profileImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("end", "commentuser"));
				FriendsUtil.launchUserInfoPage(context, otherUserHash);
			}
		});

		Button deleteButtonLayout = (Button) view.findViewById(R.id.comment_delete_button);

		nick.setText(item.getUserNick());
		date.setText(EndPageDateUtil.formatByDisplayConvention(item.getUpdateDttm()));

		if (item.getFeedbackType() != FeedBack.Type.LIKE) {
			comment.setBackgroundResource(R.drawable.npa_end_comment);
			comment.setText(item.getComment());

			// Other users' comments are deletable only in MY_PHOTO_DELETE_COMMENT, not in
			// OTHERS_PHOTO_DELETE_COMMENT.
			switch (mode) {
			case MY_PHOTO_DELETE_COMMENT:
				deleteButtonLayout.setVisibility(View.VISIBLE);
				deleteButtonLayout.setTag(Integer.valueOf(position));
				deleteButtonLayout.setOnClickListener(deleteBtnListenerWrapper);
				break;
			} // switch

		} else {
			comment.setBackgroundResource(R.drawable.npa_icon_liked);
			comment.setText("");
		}

		String imagePath = item.getImagePath();
		if (StringUtils.isNotEmpty(imagePath)) {
			// A size suffix is added to the stored image path before it is downloaded.
			imagePath += "/c.80x80";
			imageDownloader.download(imagePath, profileImage, imageDownloaderListener);
		} else {
			// Cleared so that a recycled view does not keep the previous author's avatar.
			profileImage.setImageBitmap(null);
		}
	}

	/**
	 * Both callbacks are empty; the downloader puts the image into the view itself.
	 */
	private ImageDownloader.OnLoadListener imageDownloaderListener = new ImageDownloader.OnLoadListener() {

		@Override
		public void onPreReserved(ImageView iv, String path) {
		}

		@Override
		public void onLoadCompleted(ImageView iv, boolean success, SafeBitmap sfb) {
		}
	};

	private class OnDeleteButtonClickListenerWrapper implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Does nothing until setOnDeleteButtonClickListener is called; otherwise it reverses
			// the tagged position the same way getView does, so the listener gets the same item
			// the row displayed.
			if (deleteBtnListener != null) {
				int count = getCount();
				int position = ((Integer) v.getTag()).intValue();
				final FeedBack item = list.get(count - position - 1);
				deleteBtnListener.onClick(item);
			}
		}
	}
}
