/*
 * Stand-in for the album API server (outside code), at the ALPHA album host: a small working replacement with
 * in-memory users known by the sign-in cookie. Every answer has one envelope that all of the app's parsers read:
 * {"resultCode":"1000","resultMessage":"success","data":...} or, on an error,
 * {"resultCode":"2004","resultMessage":"...","error":{"code":"2004","msg":"..."}}.
 * The routes of each part of the app are registered beside this file.
 */
package standin;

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

	/** What the album server keeps of one signed-in user. */
	public static class User {
		public final Accounts.Account account;
		public String deviceType;
		public String deviceToken;
		/** Invitations to this user's e-mail not yet reported by /api/user/login. */
		public int invitedCount;
		/** The user's feed, in the wire form the feed list sends, oldest first; feedSeq counts up from 1. */
		public final List<JSONObject> feeds = new ArrayList<JSONObject>();
		/** The newest feedSeq the user has read. */
		public int feedRead;
		/** Recommended friends, in wire form, oldest first; userRecommendSeq counts up from 1. */
		public final List<JSONObject> recommends = new ArrayList<JSONObject>();
		/** The newest userRecommendSeq the user has seen. */
		public int recommendRead;

		User(Accounts.Account account) {
			this.account = account;
		}
	}

	/** An album; openType 0 private, 1 shared with shareUsers (the owner's friends), 2 all friends. */
	public static class Album {
		public final int albumId;
		public final String ownerHash;
		public String albumName;
		public String memo = "";
		public int openType;
		public final List<String> shareUsers = new ArrayList<String>();
		public final List<String> visitors = new ArrayList<String>();
		public int visitCount;
		/** Higher is newer; the list pages by the last album's sortNo. */
		public int sortNo;
		public String createDttm;
		public String updateDttm;
		public boolean deleted;
		/** The album's photos in display order. */
		public final List<Photo> photos = new ArrayList<Photo>();

		public Album(int albumId, String ownerHash) {
			this.albumId = albumId;
			this.ownerHash = ownerHash;
		}
	}

	/** A photo of an album, with its likes (user hashes) and comments. */
	public static class Photo {
		public final int photoId;
		public final int albumId;
		public final String ownerHash;
		public String imagePath;
		public String thumbnailImagePath;
		public String memo = "";
		public int sortNo;
		public String createDttm;
		public String updateDttm;
		public boolean deleted;
		public final List<String> likes = new ArrayList<String>();
		public final List<Comment> comments = new ArrayList<Comment>();
		/** The uploaded JPEG. */
		public byte[] image;

		public Photo(int photoId, int albumId, String ownerHash) {
			this.photoId = photoId;
			this.albumId = albumId;
			this.ownerHash = ownerHash;
		}
	}

	public static class Comment {
		public final int feedbackId;
		public final String userHash;
		public final String comment;
		public final String createDttm;
		public boolean deleted;

		Comment(int feedbackId, String userHash, String comment, String createDttm) {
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
	/** One sequence for album, photo and comment ids, and for sort numbers. */
	private int nextId = 1;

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
			int feedSeq = user.feeds.size();
			int recommendSeq = user.recommends.size();
			return ok(new JSONObject().put("lastUserFeedSeq", String.valueOf(feedSeq))
					.put("feedCount", feedSeq - user.feedRead)
					.put("lastUserRecommendSeq", recommendSeq)
					.put("recommendCount", recommendSeq - user.recommendRead));
		});
	}

	public synchronized int nextId() {
		return nextId++;
	}

	/** The server's clock in the wire format of dates: yyyy-MM-dd'T'HH:mm:ssZ. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
	}

	/** a starts sharing with b. */
	public synchronized void share(String a, String b) {
		sharing.computeIfAbsent(a, k -> new LinkedHashSet<String>()).add(b);
	}

	public synchronized boolean shares(String a, String b) {
		return sharing.containsKey(a) && sharing.get(a).contains(b);
	}

	/**
	 * b's relationType as a sees it, as the app reads it: 1 a shares with b, 2 b shares with a ("sharing with
	 * me"), 3 both, 4 neither.
	 */
	public synchronized int relationType(String a, String b) {
		boolean out = shares(a, b);
		boolean in = shares(b, a);
		return out && in ? 3 : out ? 1 : in ? 2 : 4;
	}

	/** The album server's user for an account, made on first use. */
	public synchronized User user(Accounts.Account account) {
		User user = users.get(account.userHash);
		if (user == null) {
			user = new User(account);
			users.put(account.userHash, user);
		}
		return user;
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
