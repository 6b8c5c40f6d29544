/*
 * Holds helpers that turn feed data into what the feed screen shows and opens. makeLinkTextView is
 * the main path: it decodes escaped entities, strips the brace markup from the message, and
 * records where the links fall as SpanInfo entries. It then appends the formatted date and lays
 * clickable spans and a date style span over the text. Each FeedClickableSpan reads album, photo
 * and user ids from the same FeedData through the getters here, and on click it opens the user
 * page, album detail or photo end page. The file also holds a comparator that sorts feeds newest
 * first by a hex sequence, and a check for a changed locale.
 */
package jp.quatenex.photoalbum.android.feed.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.util.CommonUtils;
import jp.quatenex.photoalbum.android.endpage2.activity.EndPageActivity;
import jp.quatenex.photoalbum.android.feed.data.PersistentFeedInfo;
import jp.quatenex.photoalbum.android.friends.util.FriendsUtil;
import jp.quatenex.photoalbum.android.myalbum.activity.PhotoListActivity;
import jp.quatenex.photoalbum.android.network.model.FeedList;
import jp.quatenex.photoalbum.android.network.util.GraphicsUtils;
import jp.quatenex.photoalbum.android.network.util.StringUtils;
import jp.quatenex.photoalbum.android.settings.theme.ThemeUtils;

public class FeedUtils {

	/**
	 * Pattern used to parse server timestamps; ZZZ reads an RFC 822 offset such as +0900.
	 */
	private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZ";

	/**
	 * Display pattern; 2014-08-27T19:53:00+0900 becomes 08/27 19:53 in the device's default time
	 * zone.
	 */
	private static final String FEED_DATE_FORMAT_DTTM = "MM/dd HH:mm";

	private static final int FEED_DATE_TEXT_SIZE_SP = 10;

	/**
	 * Span type codes stored in SpanInfo and read by FeedClickableSpan.onClick to pick which
	 * screen to open.
	 */
	public static final int SPAN_TYPE_USER = 1;

	public static final int SPAN_TYPE_ALBUM = 2;

	public static final int SPAN_TYPE_PHOTO = 3;

	public static final String LINK_TEXT_PATTERN = "\\{+[^\\{]+\\}";

	/**
	 * The keys are entities whose own '&' is escaped again; for example "&amp;quot;" becomes '"'.
	 */
	public static HashMap<String, String> reservedCharacters = new HashMap<String, String>() {
		{
			put("&amp;nbsp;", " ");
			put("&amp;quot;", "\"");
			put("&amp;apos;", "'");
			put("&amp;amp;", "&");
			put("&amp;lt;", "<");
			put("&amp;gt;", ">");
		}
	};

	// SimpleDateFormat이 thread-safe가 아니라서 ThreadLocal로 사용한다.
	private static ThreadLocal<SimpleDateFormat> threadLocalDefaultSimpleDateFormat = new ThreadLocal<SimpleDateFormat>() {
		// Each thread gets its own formatter on first get(), so parsing from several threads never
		// shares one instance.
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat(DEFAULT_DATE_FORMAT);
		}
	};

	private static ThreadLocal<SimpleDateFormat> threadLocalFeedSimpleDateFormat = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat(FEED_DATE_FORMAT_DTTM);
		}
	};

	/**
	 * FeedData에서 AlbumId를 추출해서 리턴한다.
	 * 
	 * @param feedData
	 * @return
	 */
	public static int getAlbumId(FeedList.FeedData feedData) {
		// Returns -1 unless CommonUtils.isNotNull accepts the album list; otherwise it returns the
		// first album's id. getPhotoId follows the same rule for photos.
		int albumId = -1;
		ArrayList<FeedList.Album> albums = (ArrayList<FeedList.Album>) feedData.getAlbumList();
		if (CommonUtils.isNotNull(albums)) {
			albumId = albums.get(0).getAlbumId();
		}
		return albumId;
	}

	public static String getAlbumName(FeedList.FeedData feedData) {
		// Returns null under the same condition, or else the first album's name.
		String albumName = null;
		ArrayList<FeedList.Album> albums = (ArrayList<FeedList.Album>) feedData.getAlbumList();
		if (CommonUtils.isNotNull(albums)) {
			albumName = albums.get(0).getAlbumName();
		}
		return albumName;
	}

	/**
	 * FeedData에서 PhotoId를 추출해서 리턴한다.
	 * 
	 * @param feedData
	 * @return
	 */
	public static int getPhotoId(FeedList.FeedData feedData) {
		int photoId = -1;
		ArrayList<FeedList.Photo> photos = (ArrayList<FeedList.Photo>) feedData.getPhotoList();
		if (CommonUtils.isNotNull(photos)) {
			photoId = photos.get(0).getPhotoId();
		}
		return photoId;
	}

	/**
	 * FeedData에서 사진 소유자의 UserHash를 추출해서 리턴한다.
	 * 
	 * @param feedData
	 * @return
	 */
	public static String getPhotoUserHash(FeedList.FeedData feedData) {
		String photoString = null;
		ArrayList<FeedList.Photo> photos = (ArrayList<FeedList.Photo>) feedData.getPhotoList();
		if (CommonUtils.isNotNull(photos)) {
			photoString = photos.get(0).getPhotoUserHash();
		}
		return photoString;
	}

	/**
	 * Prefers the display time and falls back to the update time when StringUtils.isNotNull
	 * rejects it. The leading space separates the date from the message when it is appended.
	 */
	private static String getFeedDate(FeedList.Feed feed) {
		StringBuilder feedDate = new StringBuilder();
		feedDate.append(" ");
		feedDate.append(getFeedDateFormat(StringUtils.isNotNull(feed.getDisplayDttm()) ? feed.getDisplayDttm() : feed.getUpdateDttm()));
		return feedDate.toString();
	}

	/**
	 * 서버의 날짜를 '08/27 19:53'과 같은 형태로 변환한다. 값이 없으면 빈 문자열을, 변환에 실패하면 원래 값을
	 * 리턴한다.
	 * 
	 * @param defaultServerDate
	 */
	public static String getFeedDateFormat(String defaultServerDate) {
		// Starts from the raw input so that a ParseException still returns something showable;
		// only input rejected by StringUtils.isNotNull gives "".
		String formattedDate = "";
		if (StringUtils.isNotNull(defaultServerDate)) {
			formattedDate = defaultServerDate;
			try {
				SimpleDateFormat formatter = threadLocalDefaultSimpleDateFormat.get();
				Date d = formatter.parse(defaultServerDate);
				SimpleDateFormat formatter1 = threadLocalFeedSimpleDateFormat.get();
				formattedDate = formatter1.format(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return formattedDate;
	}

	/**
	 * 전체 메세지에 링크를 달아 textView를 만든다.
	 * 
	 * @param context
	 * @param textView
	 * @param feed
	 * @return
	 */
	public static TextView makeLinkTextView(final Context context, TextView textView, FeedList.Feed feed) {
		ArrayList<SpanInfo> spanInfo = new ArrayList<SpanInfo>();

		FeedList.FeedData feedData = feed.getFeedData();
		String date = getFeedDate(feed);
		String feedMessage = feedData.getMessage();
		// Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpans.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		feedMessage = convertFromHTMLCharacters(feedMessage);
		String pureNick = "";
		int nickEnd = feedMessage.indexOf('}');
		int pureNickStart = feedMessage.indexOf("\t");
		pureNick = feedMessage.subSequence(pureNickStart + 1, nickEnd).toString();
		feedMessage = feedMessage.replace(feedMessage.subSequence(0, nickEnd+1), pureNick);
		spanInfo.add(new SpanInfo(0, pureNick.length(),1 , pureNick));
		int elseStart;
		int elseEnd;
		int spanType;
		int pureElseStart;
		// The link type comes from the key word inside the braces: userNick gives a user link,
		// albumName gives an album link, and anything else gives a photo link.
		if (feedMessage.contains("{")) { //userName link가 아닌 링크가 있다면
			elseStart = feedMessage.indexOf('{');
			elseEnd  = feedMessage.lastIndexOf('}')+1;
			pureElseStart = feedMessage.indexOf("\t");
			String elseStr = feedMessage.subSequence(elseStart, elseEnd).toString();
			if (elseStr.contains("userNick")) {
				spanType = SPAN_TYPE_USER;
			} else if(elseStr.contains("albumName")) {
				spanType = SPAN_TYPE_ALBUM;
			} else {
				spanType = SPAN_TYPE_PHOTO;
			}
			String pureElse = feedMessage.subSequence(pureElseStart + 1, elseEnd-1).toString();
			feedMessage = feedMessage.replace(elseStr, pureElse);
			spanInfo.add(new SpanInfo(elseStart, pureElse.length()+elseStart,spanType , pureElse));
		}
		int dateStartIdx = feedMessage.length();
		int dateEndIdx = feedMessage.length() + date.length();
		feedMessage = feedMessage + date;

		// BufferType.SPANNABLE makes getText return a Spannable, which the cast on the next line
		// relies on.
		textView.setText(feedMessage, TextView.BufferType.SPANNABLE);
		Spannable spannable = (Spannable) textView.getText();

		Iterator<SpanInfo> iter = spanInfo.iterator();
		while (iter.hasNext()) {
			SpanInfo span = iter.next();
			spannable.setSpan(new FeedClickableSpan(context, feedData, span.type, span.value), span.startIdx, span.endIdx,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// The date span covers exactly the appended " MM/dd HH:mm" text, from the old message
		// length to the new end.
		int dateColor = ThemeUtils.getColor(context, R.attr.colorFeedDateText);
		spannable.setSpan(new FeedStyleSpan(Typeface.NORMAL, GraphicsUtils.convertDpToPixel(FEED_DATE_TEXT_SIZE_SP),
				dateColor), dateStartIdx, dateEndIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return textView;
	}

	/**
	 * 엔드페이지로 이동한다.
	 * 
	 * @param context
	 * @param photoId
	 * @param photoUserHash
	 */
	public static void launchEndPage(Context context, int albumId, int photoId, String photoUserHash) {
		// Opens the photo end page, passing album id, photo id and the photo owner's hash as
		// extras; the ids may be -1 when the feed had no album or photo.
		Intent intent = new Intent(context, EndPageActivity.class);
		intent.putExtra("albumId", albumId);
		intent.putExtra("photoId", photoId);
		intent.putExtra("photoOwnerHash", photoUserHash);
		context.startActivity(intent);
	}

	/**
	 * 앨범상세로 이동한다.
	 * 
	 * @param context
	 * @param albumId
	 * @param albumName
	 * @param userHash
	 */
	public static void launchAlbumDetail(Context context, int albumId, String albumName, String userHash) {
		// Opens the album's photo list. For album links, the album name passed here is the link
		// text shown in the message.
		Intent intent = new Intent(context, PhotoListActivity.class);
		intent.putExtra("ex_album_id", albumId);
		intent.putExtra("ex_album_name", albumName);
		intent.putExtra("ex_album_user_hash", userHash);
		context.startActivity(intent);
	}

	/**
	 * 텍스트에 특수문자와 HTML코드를 변경하여 제대로 출력되도록 한다.
	 * 
	 * @param value
	 * @return
	 */
	public static String convertFromHTMLCharacters(String value) {
		// Each key is replaced at every occurrence. For example, "a &amp;lt; b" becomes "a < b".
		String newVlaue = value;

		// Each key in reservedCharacters is tried once and replaces every occurrence of itself.
		Set<String> keys = reservedCharacters.keySet();
		Iterator<String> i = keys.iterator();
		while (i.hasNext()) {
			String reservedChr = i.next();
			if (newVlaue.contains(reservedChr)) {
				newVlaue = newVlaue.replace(reservedChr, reservedCharacters.get(reservedChr));
			}
		}
		return newVlaue;
	}

	/**
	 * position에 있는 FeedList에 필수 항목들이 있는지 확인한다.
	 * 
	 * @param feedList
	 * @param position
	 * @return
	 */
	public static boolean checkDataValidation(ArrayList<FeedList.Feed> feedList, int position) {
		// position must be inside the list, or ArrayList.get throws. The check returns true only
		// when the feed, its data and a non-empty user list all exist, which FeedClickableSpan
		// needs when it reads the first user.
		boolean isValidation = false;
		FeedList.Feed feed = feedList.get(position);
		if (feed != null) {
			FeedList.FeedData feedData = feed.getFeedData();
			if (feedData != null) {
				ArrayList<FeedList.User> users = (ArrayList<FeedList.User>) feedData.getUserList();
				if (users != null && users.size() > 0) {
					isValidation = true;
				}
			}
		}
		return isValidation;
	}

	/**
	 * Compares the display name of the current configuration locale with the one stored in
	 * PersistentFeedInfo, so any difference, even only in language display, counts as changed.
	 */
	public static boolean isLocaleChanged() {
		String locale = PhotoAlbumApplication.getContext().getResources().getConfiguration().locale.getDisplayName();
		return !PersistentFeedInfo.getInstance().getFeedLocale().equals(locale);
	}

	/**
	 * feed를 내림차순으로 정렬하기 위한 클래스.
	 */
	public static class FeedComparator implements Comparator<FeedList.Feed> {
		/*
		 * feedSeq를 16진수로 해석하여 내림차순으로 정렬한다.
		 */
		@Override
		public int compare(FeedList.Feed object1, FeedList.Feed object2) {
			// Each sequence is read as base 16, so "ff" (255) ranks above "1a" (26). A value that
			// is not valid hex throws NumberFormatException.
			BigInteger one = new BigInteger(object1.getFeedSeq(), 16);
			BigInteger two = new BigInteger(object2.getFeedSeq(), 16);
			int result = one.compareTo(two);
			// Flips the sign of compareTo to sort in descending order: for "ff" against "1a",
			// compareTo gives 1 and this returns -1, which puts "ff" first.
			return result == 0 ? 0 : (result < 0 ? 1 : -1);
		}
	}

	/**
	 * 피드 메세지의 링크에 대한 사용자 정의 ClickableSpan.
	 */
	public static class FeedClickableSpan extends ClickableSpan {

		private Context context;
		private int albumId;
		private String userHash;
		private int photoId;
		private String photoUserHash;
		private int type;
		private String value;

		/**
		 * All ids are read once at creation from the feed data, so the span keeps using them even
		 * if the feed object changes later. userHash reads index 0 of the user list directly, so
		 * the list must be non-empty.
		 */
		public FeedClickableSpan(Context context, FeedList.FeedData feedData, int type, String value) {
			super();
			this.context = context;
			this.albumId = getAlbumId(feedData);
			this.photoId = getPhotoId(feedData);
			this.userHash = feedData.getUserList().get(0).getUserHash();
			this.photoUserHash = getPhotoUserHash(feedData);
			this.type = type;
			this.value = value;
		}

		/** 클릭 시 이동할 화면은 타입에 따라 달라진다. */
		@Override
		public void onClick(View widget) {
			// User links open the first user's info page. Album links pass the span's own text as
			// the album name. Every other type opens the photo end page.
			if (type == SPAN_TYPE_USER) {
				FriendsUtil.launchUserInfoPage(context, userHash);
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fee", "username"));
			} else if (type == SPAN_TYPE_ALBUM) {
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fee", "albumtitle"));
				launchAlbumDetail(context, albumId, value, userHash);
			} else {
				FeedUtils.launchEndPage(context, albumId, photoId, photoUserHash);
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fee", "phototext"));
			}
		}

		/**
		 * drawstate
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			// underline등 설정을 위해 super상속.
			super.updateDrawState(ds);
			// 밑줄 삭제
			ds.setUnderlineText(false);
			// These run after super, which sets the link color and underline, so the theme's
			// shadow and text color replace those defaults.
			applyShadowLayer(ds);
			applyTextColor(ds);
		}

		private void applyShadowLayer(TextPaint ds) {
			int shadowColor = ThemeUtils.getColor(context, R.attr.npaTextShadowColorI);
			// The shadow radius, the vertical offset and the color all come from the current
			// theme; the horizontal offset is fixed at 0.
			int radius = ThemeUtils.getInt(context, R.attr.npaTextShadowRadiusI);
			int dx = 0;
			int dy = ThemeUtils.getInt(context, R.attr.npaTextShadowDyI);
			ds.setShadowLayer(radius, dx, dy, shadowColor);
		}

		private void applyTextColor(TextPaint ds) {
			int textColor = ThemeUtils.getColor(context, R.attr.npaTextColorI);
			ds.setColor(textColor);
		}

		@Override
		public CharacterStyle getUnderlying() {
			return super.getUnderlying();
		}
	}

	/**
	 * Style 클래스.
	 */
	public static class FeedStyleSpan extends StyleSpan {
		/**
		 * Holds the color int passed by the caller; makeLinkTextView passes a resolved theme
		 * color, which setColor applies as it is.
		 */
		private int fontSize;
		private int fontColorResId;

		public FeedStyleSpan(int style, int fontSize, int fontColorResId) {
			super(style);
			this.fontSize = fontSize;
			this.fontColorResId = fontColorResId;
		}

		/**
		 * super applies the typeface style (NORMAL for the date); the size and color are then set
		 * over it.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setTextSize(fontSize);
			ds.setColor(fontColorResId);
		}
	}

	/**
	 * One pending span: startIdx is inclusive and endIdx exclusive, matching the
	 * SPAN_EXCLUSIVE_EXCLUSIVE flag used when it is applied.
	 */
	static class SpanInfo {
		int startIdx;
		int endIdx;
		int type;
		String value;

		public SpanInfo(int startIdx, int endIdx, int type, String value) {
			this.startIdx = startIdx;
			this.endIdx = endIdx;
			this.type = type;
			this.value = value;
		}
	}
}
