/*
 * Stand-in for the album API server (outside code), at the ALPHA album host: a small working replacement with
 * in-memory users known by the sign-in cookie. Every answer has one envelope that all of the app's parsers read:
 * {"resultCode":"1000","resultMessage":"success","data":...} or, on an error,
 * {"resultCode":"2004","resultMessage":"...","error":{"code":"2004","msg":"..."}}.
 * The routes of each part of the app are registered beside this file.
 */
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AlbumServer extends StandIn {

	public static final String NOT_LOGGED_IN = "2000";
	public static final String VALIDATION_FAILED = "2001";
	public static final String ITEM_NOT_FOUND = "2004";
	/** The wire format of dates. */
	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	/** What the album server keeps of one signed-in user. */
	public static class User {
		public final Accounts.Account account;
		public String deviceType;
		public String deviceToken;
		/** Invitations to this user's e-mail not yet reported by /api/user/login. */
		public int invitedCount;
		/** The user's feed as FeedRoutes last built it from the model, by feedId; feeds gone since have deleteFlag 1. */
		public final Map<String, JSONObject> feeds = new LinkedHashMap<String, JSONObject>();
		/** The newest feedSeq the user has read ("" none). */
		public String feedRead = "";
		/**
		 * Recommended friends, in wire form, one entry per user, oldest first; a withdrawn one stays with
		 * deleteFlag 1. userRecommendSeq is the value of recommendSeq when the entry last changed (from 1).
		 */
		public final List<JSONObject> recommends = new ArrayList<JSONObject>();
		public int recommendSeq;
		/** The newest userRecommendSeq the user has seen. */
		public int recommendRead;
		/** Users this one asked never to be recommended again. */
		public final Set<String> ignored = new LinkedHashSet<String>();
		/** Settings: findMe off hides the user from /api/user/find, suggest off from others' recommendations. */
		public boolean findMe = true;
		public boolean suggest = true;
		/** Push settings: on/off, the per-activity switches by their wire names (absent = on), the pause. */
		public int pushEnable = 1;
		public final Map<String, Integer> pushSettings = new LinkedHashMap<String, Integer>();
		/** Push pause: type 0 none, 1 for a while, 2 until an hour; it ends at pushPauseEnd (ms). */
		public int pushPauseType;
		public long pushPauseEnd;
		/** Profile: status message, picture url and the saved original's url. */
		public String description = "";
		public String imagePath = "";
		public String imagePathSaved = "";
		public final String createDttm = now();

		User(Accounts.Account account) {
			this.account = account;
		}
	}

	/** What the app orders by sortNo (higher is newer) and lists by its dates: albums and photos. */
	public static class Sorted {
		public int sortNo;
		public String createDttm;
		public String updateDttm;
	}

	/** An album; openType as the app sends it: 1 all the owner's friends, 2 the chosen shareUsers, 3 private. */
	public static class Album extends Sorted {
		public final int albumId;
		public final String ownerHash;
		public String albumName;
		public String memo = "";
		public int openType;
		public final List<String> shareUsers = new ArrayList<String>();
		public final List<String> visitors = new ArrayList<String>();
		public int visitCount;
		public boolean deleted;
		/** The album's photos in display order. */
		public final List<Photo> photos = new ArrayList<Photo>();

		public Album(int albumId, String ownerHash) {
			this.albumId = albumId;
			this.ownerHash = ownerHash;
		}
	}

	/** A photo of an album, with its likes (user hashes) and comments. */
	public static class Photo extends Sorted {
		public final int photoId;
		public final int albumId;
		public final String ownerHash;
		public String imagePath;
		public String thumbnailImagePath;
		public String memo = "";
		public boolean deleted;
		public final List<String> likes = new ArrayList<String>();
		public final List<Comment> comments = new ArrayList<Comment>();
		/** The uploaded JPEG; without one, the image URLs serve a small picture made for the photo. */
		public byte[] image;

		public Photo(int photoId, int albumId, String ownerHash) {
			this.photoId = photoId;
			this.albumId = albumId;
			this.ownerHash = ownerHash;
			imagePath = AlbumPageRoutes.imageUrl(photoId, "image");
			thumbnailImagePath = AlbumPageRoutes.imageUrl(photoId, "thumbnail");
		}
	}

	public static class Comment {
		public final int feedbackId;
		public final String userHash;
		public final String comment;
		public final String createDttm;
		public boolean deleted;

		public Comment(int feedbackId, String userHash, String comment, String createDttm) {
			this.feedbackId = feedbackId;
			this.userHash = userHash;
			this.comment = comment;
			this.createDttm = createDttm;
		}
	}

	final Accounts accounts;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<Integer, Album> albums = new LinkedHashMap<Integer, Album>();
	public final Map<Integer, Photo> photos = new LinkedHashMap<Integer, Photo>();
	/** Who shares with whom ("add friend"): sharing.get(a) holds every b that a shares with. */
	public final Map<String, Set<String>> sharing = new LinkedHashMap<String, Set<String>>();

	/** The dates of one direction of sharing, a to b; kept, marked ended, once a stops sharing. */
	public static class Share {
		public String createDttm;
		public String updateDttm;
		public boolean ended;
	}

	/** The dates of each direction of sharing ever made, by "a b". */
	public final Map<String, Share> shareDates = new LinkedHashMap<String, Share>();
	/** Pauses ("block"): paused.get(a) holds every b whose sharing with a, a has paused. */
	public final Map<String, Set<String>> paused = new LinkedHashMap<String, Set<String>>();
	/** Invitations (/api/user/invite) to e-mail addresses with no album user yet, by address. */
	public final Map<String, Integer> invitations = new LinkedHashMap<String, Integer>();
	/** One sequence for album, photo and comment ids, and for sort numbers. */
	private int nextId = 1;
	/** Ids (from nextId()) and dates of what the model keeps without them (sharing, likes), by key; see stamp(). */
	private final Map<String, String[]> stamps = new LinkedHashMap<String, String[]>();

	public AlbumServer(Accounts accounts) {
		this.accounts = accounts;
		MyAlbumRoutes.register(this);
		AlbumPageRoutes.register(this);
		UploadRoutes.register(this);
		FeedRoutes.register(this);
		EndPageRoutes.register(this);
		FriendsRoutes.register(this);
		SocialRoutes.register(this);
		SettingsRoutes.register(this);
		PushRoutes.register(this);
		route("/api/user/login", request -> {
			User user = user(request);
			if (user == null) {
				return notLoggedIn();
			}
			// A token names one device: the old token it replaces, and the token itself, leave whoever had them.
			synchronized (this) {
				for (User other : users.values()) {
					if (other.deviceToken != null && (other.deviceToken.equals(request.param("oldDeviceToken"))
							|| other.deviceToken.equals(request.param("deviceToken")))) {
						other.deviceToken = null;
					}
				}
			}
			user.deviceType = request.param("deviceType");
			user.deviceToken = request.param("deviceToken");
			JSONObject data = new JSONObject().put("invitedCount", user.invitedCount);
			user.invitedCount = 0;
			return ok(data);
		});
		route("/api/feed/count", request -> {
			User user = user(request);
			if (user == null) {
				return notLoggedIn();
			}
			return ok(FeedRoutes.count(this, user)
					.put("lastUserRecommendSeq", user.recommendSeq)
					.put("recommendCount", FriendsRoutes.recommend(this, user)));
		});
	}

	public synchronized int nextId() {
		return nextId++;
	}

	/**
	 * Applies the moves of a bulk order change to a list in display order: each {target, previous, next} puts its
	 * target right after previous, or else right before next. The items keep the sort numbers they had among them,
	 * given out in the new order; returns how many changed.
	 */
	public static <T extends Sorted> int reorder(List<T> order, List<T[]> moves, String now) {
		List<Integer> sortNos = new ArrayList<Integer>();
		for (T item : order) {
			sortNos.add(item.sortNo);
		}
		for (T[] move : moves) {
			order.remove(move[0]);
			order.add(move[1] != null ? order.indexOf(move[1]) + 1 : order.indexOf(move[2]), move[0]);
		}
		int updateCount = 0;
		for (int i = 0; i < order.size(); i++) {
			T item = order.get(i);
			if (item.sortNo != sortNos.get(i)) {
				item.sortNo = sortNos.get(i);
				item.updateDttm = now;
				updateCount++;
			}
		}
		return updateCount;
	}

	/** The server's clock in the wire format of dates: yyyy-MM-dd'T'HH:mm:ssZ. */
	public static String now() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
	}

	/** A date in the wire format, or null for none (null or ""). */
	public static Date parse(String dttm) throws ParseException {
		return dttm == null || dttm.isEmpty() ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(dttm);
	}

	/** a starts sharing with b. */
	public synchronized void share(String a, String b) {
		sharing.computeIfAbsent(a, k -> new LinkedHashSet<String>()).add(b);
		stamp("share " + a + " " + b);
		Share share = shareDates.computeIfAbsent(a + " " + b, k -> new Share());
		share.updateDttm = now();
		if (share.createDttm == null || share.ended) {
			share.createDttm = share.updateDttm;
		}
		share.ended = false;
	}

	/** a stops sharing with b ("delete friend"). */
	public synchronized void unshare(String a, String b) {
		sharing.get(a).remove(b);
		shareDates.get(a + " " + b).updateDttm = now();
		shareDates.get(a + " " + b).ended = true;
	}

	/** The dates of a's sharing with b, or null if a never shared with b. */
	public synchronized Share shareDates(String a, String b) {
		return shareDates.get(a + " " + b);
	}

	/** a pauses (or resumes) b's sharing with a. */
	public synchronized void pause(String a, String b, boolean pause) {
		Set<String> set = paused.computeIfAbsent(a, k -> new LinkedHashSet<String>());
		if (pause) {
			set.add(b);
		} else {
			set.remove(b);
		}
	}

	public synchronized boolean paused(String a, String b) {
		return paused.containsKey(a) && paused.get(a).contains(b);
	}

	/** The id and date {id, dttm} of an event the model keeps without them, given the first time it is asked. */
	public synchronized String[] stamp(String key) {
		return stamps.computeIfAbsent(key, k -> new String[] { String.valueOf(nextId()), now() });
	}

	/**
	 * Whether the viewer may see the album: its owner, the owner's friends for an all-friends album (openType 1),
	 * the chosen share users for a chosen-friends album (openType 2); a private album (3) only its owner.
	 */
	public synchronized boolean visible(Album album, String viewer) {
		return album.ownerHash.equals(viewer) || album.openType == 1 && shares(album.ownerHash, viewer)
				|| album.openType == 2 && album.shareUsers.contains(viewer);
	}

	public synchronized boolean shares(String a, String b) {
		return sharing.containsKey(a) && sharing.get(a).contains(b);
	}

	/**
	 * b's relationType as a sees it, as the app reads it: 1 a shares with b, 2 b shares with a ("sharing with
	 * me"), 3 both, 4 neither, 5 b is a.
	 */
	public synchronized int relationType(String a, String b) {
		if (a.equals(b)) {
			return 5;
		}
		boolean out = shares(a, b);
		boolean in = shares(b, a);
		return out && in ? 3 : out ? 1 : in ? 2 : 4;
	}

	/** The album server's user for an account, made on first use. */
	public synchronized User user(Accounts.Account account) {
		User user = users.get(account.userHash);
		if (user == null) {
			user = new User(account);
			user.invitedCount = invitations.getOrDefault(account.email, 0);
			users.put(account.userHash, user);
		}
		return user;
	}

	/** The user whose device has the token, or null. */
	public synchronized User userByDeviceToken(String token) {
		for (User user : users.values()) {
			if (token != null && !token.isEmpty() && token.equals(user.deviceToken)) {
				return user;
			}
		}
		return null;
	}

	/** The signed-in user a request's login cookie names, or null. */
	public User user(Request request) {
		Accounts.Account account = accounts.session(request.cookies.get(SignInServer.COOKIE));
		return account == null ? null : user(account);
	}

	public static Answer ok(Object data) throws Exception {
		return Answer.json(new JSONObject().put("resultCode", "1000").put("resultMessage", "success").put("data", data));
	}

	public static Answer error(String code, String message) throws Exception {
		return Answer.json(new JSONObject().put("resultCode", code).put("resultMessage", message)
				.put("error", new JSONObject().put("code", code).put("msg", message)));
	}

	public static Answer notLoggedIn() throws Exception {
		return error(NOT_LOGGED_IN, "The user is not logged in.");
	}
}
