/*
 * Part of the album API stand-in (see AlbumServer): the routes of the Friends part. Relations are AlbumServer's
 * sharing (one direction each, with its dates in shareDates) and pauses; recommendations are friends of friends,
 * kept per user in User.recommends with their own sequence.
 */
package standin;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.AlbumServer.Album;
import standin.AlbumServer.Photo;
import standin.AlbumServer.Share;
import standin.AlbumServer.User;
import standin.StandIn.Answer;

class FriendsRoutes {

	static final String USER_NOT_EXIST = "2002";
	static final String ALREADY_A_FRIEND = "2014";
	static final String NOT_A_FRIEND = "2015";
	static final String SAME_AS_THE_LOGIN_USER = "2016";

	/** What one route does for the signed-in user. */
	interface UserRoute {
		Answer answer(StandIn.Request request, User me) throws Exception;
	}

	private static void route(AlbumServer server, String path, UserRoute route) {
		server.route(path, request -> {
			User me = server.user(request);
			if (me == null) {
				return AlbumServer.notLoggedIn();
			}
			synchronized (server) {
				return route.answer(request, me);
			}
		});
	}

	static void register(AlbumServer server) {
		route(server, "/api/friend/add", (request, me) -> {
			User target = target(server, request);
			if (target == null) {
				return AlbumServer.error(USER_NOT_EXIST, "The user does not exist.");
			}
			if (target == me) {
				return AlbumServer.error(SAME_AS_THE_LOGIN_USER, "The user is the login user.");
			}
			if (server.shares(hash(me), hash(target))) {
				return AlbumServer.error(ALREADY_A_FRIEND, "The user is already a friend.");
			}
			server.share(hash(me), hash(target));
			return AlbumServer.ok(hash(target));
		});
		route(server, "/api/friend/del", (request, me) -> {
			User target = target(server, request);
			if (target == null || !server.shares(hash(me), hash(target))) {
				return AlbumServer.error(NOT_A_FRIEND, "The user is not a friend.");
			}
			server.unshare(hash(me), hash(target));
			return AlbumServer.ok(new JSONObject());
		});
		route(server, "/api/friend/block", (request, me) -> pause(server, request, me, true));
		route(server, "/api/friend/unblock", (request, me) -> pause(server, request, me, false));

		// Who shares with me, by nickname; update (on later pages end) asks for those since that time.
		route(server, "/api/friended/list", (request, me) -> {
			String since = request.param("update") != null ? request.param("update") : request.param("end");
			boolean both = !"false".equals(request.param("includeBothFriend"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (User user : byNick(server)) {
				Share in = server.shareDates(hash(user), hash(me));
				if (server.shares(hash(user), hash(me)) && (both || !server.shares(hash(me), hash(user)))
						&& (since == null || time(in.updateDttm) >= time(since))) {
					list.add(friend(server, me, user, in.createDttm, in.updateDttm));
				}
			}
			return AlbumServer.ok(byNickPage(list, request));
		});
		// My relations by nickname; end asks for the changes since that time, ended ones included.
		route(server, "/api/friend/list/detail", (request, me) -> {
			String end = request.param("end");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (User user : byNick(server)) {
				Share out = server.shareDates(hash(me), hash(user));
				Share in = server.shareDates(hash(user), hash(me));
				if (user == me || out == null && in == null) {
					continue;
				}
				String created = out == null || in != null && time(in.createDttm) < time(out.createDttm) ? in.createDttm
						: out.createDttm;
				String updated = out == null || in != null && time(in.updateDttm) > time(out.updateDttm) ? in.updateDttm
						: out.updateDttm;
				boolean current = server.relationType(hash(me), hash(user)) != 4;
				if (end == null ? current : time(updated) >= time(end)) {
					list.add(friend(server, me, user, created, updated));
				}
			}
			return AlbumServer.ok(byNickPage(list, request));
		});

		// Users by nickname, those who let themselves be found, paged by offset.
		route(server, "/api/user/find", (request, me) -> {
			String keyword = request.param("keyword").toLowerCase(Locale.US);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (User user : byNick(server)) {
				if (user != me && user.findMe && !keyword.isEmpty()
						&& user.account.nickname.toLowerCase(Locale.US).contains(keyword)) {
					list.add(user(server, me, user));
				}
			}
			int start = Math.max(request.intParam("start", 0), 0);
			int size = request.intParam("size", 20);
			return AlbumServer.ok(page(list.subList(Math.min(start, list.size()), list.size()), size));
		});
		route(server, "/api/user/profile", (request, me) -> {
			User target = target(server, request);
			if (target == null) {
				return AlbumServer.error(USER_NOT_EXIST, "The user does not exist.");
			}
			return AlbumServer.ok(user(server, me, target));
		});
		// Recommendations newest first: below start, and newer than end (then withdrawn ones too).
		route(server, "/api/recommend/list", (request, me) -> {
			recommend(server, me);
			int start = request.intParam("start", 0);
			int end = request.intParam("end", 0);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = me.recommends.size() - 1; i >= 0; i--) {
				JSONObject entry = me.recommends.get(i);
				int seq = entry.getInt("userRecommendSeq");
				if ((start <= 0 || seq < start) && (end > 0 ? seq > end : entry.getInt("deleteFlag") == 0)) {
					list.add(entry);
				}
			}
			me.recommendRead = me.recommendSeq;
			return AlbumServer.ok(page(list, request.intParam("size", 20)));
		});
		route(server, "/api/recommend/block/ignore", (request, me) -> {
			User target = target(server, request);
			if (target == null) {
				return AlbumServer.error(USER_NOT_EXIST, "The user does not exist.");
			}
			me.ignored.add(hash(target));
			recommend(server, me);
			return AlbumServer.ok(new JSONObject());
		});
		route(server, "/api/recommend/block/unignore", (request, me) -> {
			me.ignored.remove(request.param("targetUserHash"));
			recommend(server, me);
			return AlbumServer.ok(new JSONObject());
		});

		// The invitation texts; userNick stands for the inviter's nickname, which the app fills in.
		route(server, "/api/user/invite/content", (request, me) -> {
			String url = "http://photoalbum.example/intro";
			return AlbumServer.ok(new JSONObject()
					.put("mail", new JSONObject().put("title", "An invitation to share photo albums")
							.put("body", "userNick invites you to share photo albums.<br>" + url))
					.put("twitterdm", new JSONObject().put("title", "Invitation")
							.put("body", "userNick invites you to share photo albums. " + url)));
		});
		route(server, "/api/user/invite", (request, me) -> {
			String email = request.param("inviteEmailAddr");
			Accounts.Account account = server.accounts.byEmail(email);
			if (account != null) {
				server.user(account).invitedCount++;
			} else {
				server.invitations.merge(email, 1, Integer::sum);
			}
			return AlbumServer.ok(new JSONObject());
		});
	}

	private static Answer pause(AlbumServer server, StandIn.Request request, User me, boolean pause) throws Exception {
		User target = target(server, request);
		if (target == null || !server.shares(hash(target), hash(me))) {
			return AlbumServer.error(NOT_A_FRIEND, "The user does not share with you.");
		}
		int rows = server.paused(hash(me), hash(target)) == pause ? 0 : 1;
		server.pause(hash(me), hash(target), pause);
		return AlbumServer.ok(new JSONObject().put("updateRows", rows));
	}

	/**
	 * Brings a user's recommendations up to date with the social graph: the users related to someone the user
	 * is related to, not related to the user, not ignored, and willing to be recommended. A new one gets the
	 * next sequence; one no longer recommended is withdrawn (deleteFlag 1) with the next sequence. Returns how
	 * many the user has not seen yet, as /api/feed/count reports them.
	 */
	static int recommend(AlbumServer server, User me) throws Exception {
		synchronized (server) {
			Set<String> candidates = new LinkedHashSet<String>();
			for (String friend : related(server, hash(me))) {
				for (String other : related(server, friend)) {
					User user = server.user(server.accounts.byHash(other));
					if (user != me && server.relationType(hash(me), other) == 4 && !me.ignored.contains(other)
							&& user.suggest) {
						candidates.add(other);
					}
				}
			}
			for (JSONObject entry : new ArrayList<JSONObject>(me.recommends)) {
				String userHash = entry.getString("userHash");
				boolean live = entry.getInt("deleteFlag") == 0;
				if (live != candidates.remove(userHash)) {
					me.recommends.remove(entry);
					me.recommends.add(recommendation(server, me, server.user(server.accounts.byHash(userHash)), live));
				}
			}
			for (String userHash : candidates) {
				me.recommends.add(recommendation(server, me, server.user(server.accounts.byHash(userHash)), false));
			}
			int unread = 0;
			for (JSONObject entry : me.recommends) {
				if (entry.getInt("deleteFlag") == 0 && entry.getInt("userRecommendSeq") > me.recommendRead) {
					unread++;
				}
			}
			return unread;
		}
	}

	private static JSONObject recommendation(AlbumServer server, User me, User user, boolean withdrawn) throws Exception {
		int seq = ++me.recommendSeq;
		return new JSONObject().put("userHash", hash(user)).put("userNick", user.account.nickname)
				.put("deleteFlag", withdrawn ? 1 : 0).put("imagePath", user.imagePath)
				.put("relationType", server.relationType(hash(me), hash(user))).put("userRecommendId", seq)
				.put("userRecommendSeq", seq);
	}

	/** Everyone sharing with the user or shared with by the user. */
	private static Set<String> related(AlbumServer server, String userHash) {
		Set<String> related = new LinkedHashSet<String>();
		if (server.sharing.containsKey(userHash)) {
			related.addAll(server.sharing.get(userHash));
		}
		for (String other : server.sharing.keySet()) {
			if (server.sharing.get(other).contains(userHash)) {
				related.add(other);
			}
		}
		return related;
	}

	/** A user as the user lists, the profile, an album's share users and the friend list send it, seen by me. */
	static JSONObject user(AlbumServer server, User me, User user) throws Exception {
		int albumCount = 0;
		int photoCount = 0;
		for (Album album : server.albums.values()) {
			if (album.ownerHash.equals(hash(user)) && !album.deleted && server.visible(album, hash(me))) {
				albumCount++;
				for (Photo photo : album.photos) {
					photoCount += photo.deleted ? 0 : 1;
				}
			}
		}
		return new JSONObject().put("userHash", hash(user)).put("userNick", user.account.nickname)
				.put("emailAddr", user.account.email).put("imagePath", user.imagePath)
				.put("imagePathSaved", user.imagePathSaved).put("imagePathResize", user.imagePath)
				.put("description", user.description).put("albumCount", albumCount).put("albumPhotoCount", photoCount)
				.put("createDttm", user.createDttm).put("updateDttm", user.createDttm)
				.put("relationType", server.relationType(hash(me), hash(user)))
				.put("blockStatus", server.paused(hash(me), hash(user)) ? 1 : 0);
	}

	/** A user with the dates of the relation; a relation that has ended is sent as relationType 4, deleteFlag 1. */
	static JSONObject friend(AlbumServer server, User me, User user, String created, String updated)
			throws Exception {
		int relationType = server.relationType(hash(me), hash(user));
		return user(server, me, user).put("relationCreateDttm", created).put("relationUpdateDttm", updated)
				.put("deleteFlag", relationType == 4 ? 1 : 0);
	}

	/** Every album user, by nickname. */
	private static List<User> byNick(AlbumServer server) {
		List<User> users = new ArrayList<User>();
		for (Accounts.Account account : server.accounts.all()) {
			users.add(server.user(account));
		}
		users.sort(Comparator.comparing((User user) -> user.account.nickname));
		return users;
	}

	/** One page of a list by nickname: the entries after the nickname start. */
	private static JSONObject byNickPage(List<JSONObject> list, StandIn.Request request) throws Exception {
		String start = request.param("start");
		List<JSONObject> after = new ArrayList<JSONObject>();
		for (JSONObject entry : list) {
			if (start == null || entry.getString("userNick").compareTo(start) > 0) {
				after.add(entry);
			}
		}
		return page(after, request.intParam("size", 20));
	}

	private static JSONObject page(List<JSONObject> list, int size) throws Exception {
		return new JSONObject().put("hasNext", list.size() > size).put("totalCount", list.size()).put("updateCount", 0)
				.put("resultList", new JSONArray(list.subList(0, Math.min(size, list.size()))));
	}

	private static User target(AlbumServer server, StandIn.Request request) {
		Accounts.Account account = server.accounts.byHash(request.param("targetUserHash"));
		return account == null ? null : server.user(account);
	}

	private static String hash(User user) {
		return user.account.userHash;
	}

	private static long time(String dttm) throws ParseException {
		return AlbumServer.parse(dttm).getTime();
	}
}
