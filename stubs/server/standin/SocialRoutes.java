/*
 * Part of the album API stand-in (see AlbumServer): the routes of the Social part. Twitter and Facebook are outside
 * services the album server talks to; this stand-in plays them too, with its own accounts (set up by the tests):
 * each account has friends on the same service, and an album user links one account per service through the
 * connect page, which ends on /api/social/callback/... as the app's WebView expects.
 */
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandIn.Answer;
import standin.StandIn.Request;

public class SocialRoutes {

	public static final int FACEBOOK = 1;
	public static final int TWITTER = 2;
	public static final String INVALID_ACCESS_TOKEN = "2017";
	public static final String TWITTER_ERROR = "2019";
	static final String CALLBACK = "/api/social/callback/";

	/** An account at Twitter or Facebook as that service knows it, with what the album server sent it. */
	public static class Account {
		public final int serviceType;
		public final String providerUserId;
		public final String userName;
		public String imageProxyPath = "";
		/** The providerUserIds of this account's friends on the same service. */
		public final List<String> friends = new ArrayList<String>();
		/** The album user who linked this account (null when not linked), and when. */
		public String linkedUserHash;
		public String linkDttm;
		/** The service no longer accepts the album server's access token for this link. */
		public boolean expired;
		/** Posts the album server made for the linked user: {photoId, albumId, message}. */
		public final List<JSONObject> posts = new ArrayList<JSONObject>();
		/** Direct messages this account received: {sender, message}. */
		public final List<JSONObject> messages = new ArrayList<JSONObject>();

		Account(int serviceType, String providerUserId, String userName) {
			this.serviceType = serviceType;
			this.providerUserId = providerUserId;
			this.userName = userName;
		}
	}

	/** The accounts of both services by serviceType:providerUserId; emptied with each new album stand-in. */
	private static Map<String, Account> accounts;
	/** The request tokens of connect pages not answered yet: token -> {userHash, serviceType}. */
	private static Map<String, Object[]> pending;
	private static final SecureRandom random = new SecureRandom();

	/** An account of a service, made on first use. */
	public static synchronized Account account(int serviceType, String providerUserId, String userName) {
		return accounts.computeIfAbsent(serviceType + ":" + providerUserId,
				k -> new Account(serviceType, providerUserId, userName));
	}

	/** The account an album user has linked for a service, or null. */
	public static synchronized Account linked(String userHash, int serviceType) {
		for (Account account : accounts.values()) {
			if (account.serviceType == serviceType && userHash.equals(account.linkedUserHash)) {
				return account;
			}
		}
		return null;
	}

	static void register(AlbumServer server) {
		accounts = new LinkedHashMap<String, Account>();
		pending = new LinkedHashMap<String, Object[]>();
		connectPages(server, "twitter", TWITTER);
		connectPages(server, "facebook", FACEBOOK);
		server.route(CALLBACK + "userdenied/", request -> Answer.html("Cancelled"));
		server.route(CALLBACK + "error/", request -> Answer.html("Authentication failed"));

		server.route("/api/social/connections", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			int serviceType = request.intParam("serviceType", 0);
			JSONArray list = new JSONArray();
			synchronized (SocialRoutes.class) {
				for (Account account : accounts.values()) {
					if (user.account.userHash.equals(account.linkedUserHash)
							&& (serviceType == 0 || account.serviceType == serviceType)) {
						list.put(new JSONObject().put("serviceType", account.serviceType)
								.put("serviceId", account.userName).put("createDttm", account.linkDttm));
					}
				}
			}
			return AlbumServer.ok(new JSONObject().put("connectionList", list));
		});
		server.route("/api/social/connections/del", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			Account account = linked(user.account.userHash, request.intParam("serviceType", 0));
			if (account == null) {
				return AlbumServer.error(AlbumServer.ITEM_NOT_FOUND, "The account is not linked.");
			}
			account.linkedUserHash = null;
			return AlbumServer.ok(new JSONObject());
		});
		server.route("/api/social/friend/list", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			Account account = linked(user.account.userHash, request.intParam("serviceType", 0));
			if (account == null || account.expired) {
				return invalidToken();
			}
			// Paged in the service's order, after the friend named by start.
			int from = account.friends.indexOf(request.param("start")) + 1;
			int to = Math.min(account.friends.size(), from + request.intParam("size", 50));
			JSONArray list = new JSONArray();
			synchronized (SocialRoutes.class) {
				for (String id : account.friends.subList(from, to)) {
					Account friend = accounts.get(account.serviceType + ":" + id);
					JSONObject item = new JSONObject().put("providerUserId", id).put("userName", friend.userName)
							.put("imageProxyPath", friend.imageProxyPath);
					if (friend.linkedUserHash == null) {
						item.put("status", "invite");
					} else {
						item.put("userId", friend.linkedUserHash).put("status",
								server.shares(user.account.userHash, friend.linkedUserHash) ? "shared" : "share");
					}
					list.put(item);
				}
			}
			return AlbumServer.ok(new JSONObject().put("totalCount", account.friends.size()).put("count", list.length())
					.put("hasNext", to < account.friends.size()).put("friendList", list));
		});
		server.route("/api/social/twitter/direct/message", request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return AlbumServer.notLoggedIn();
			}
			Account account = linked(user.account.userHash, TWITTER);
			if (account == null || account.expired) {
				return invalidToken();
			}
			Account receiver;
			synchronized (SocialRoutes.class) {
				receiver = accounts.get(TWITTER + ":" + request.param("receiver"));
			}
			if (receiver == null) {
				return AlbumServer.error(TWITTER_ERROR, "Twitter has no such user.");
			}
			receiver.messages.add(new JSONObject().put("sender", account.providerUserId)
					.put("message", request.param("message")));
			return AlbumServer.ok(new JSONObject());
		});
		server.route("/api/social/twitter/status/post", request -> linkPost(server, request, TWITTER));
		server.route("/api/social/facebook/link/post", request -> linkPost(server, request, FACEBOOK));
	}

	/**
	 * The connect page of one service: it stands for the service's own page that asks which account allows the
	 * album app (one link per account of the service) or denies it; both come back to the album server's callback,
	 * which links the account, or sends the browser on to the user-denied or error page.
	 */
	private static void connectPages(AlbumServer server, String name, int serviceType) {
		server.route("/api/social/connect/" + name, request -> {
			AlbumServer.User user = server.user(request);
			if (user == null) {
				return redirect(request, CALLBACK + "error/");
			}
			String token = Long.toHexString(random.nextLong());
			String callback = CALLBACK + name + "?token=" + token;
			StringBuilder page = new StringBuilder("<html><head><title>" + name + "</title></head><body>"
					+ "<h1>Allow the photo album app to use your account?</h1>");
			synchronized (SocialRoutes.class) {
				pending.put(token, new Object[] { user.account.userHash, serviceType });
				for (Account account : accounts.values()) {
					if (account.serviceType == serviceType) {
						page.append("<p><a href=\"" + callback + "&account=" + account.providerUserId + "\">Allow as "
								+ account.userName + "</a></p>");
					}
				}
			}
			page.append("<p><a href=\"" + callback + "&denied=1\">Cancel</a></p></body></html>");
			return new Answer(200, "text/html; charset=UTF-8", page.toString());
		});
		server.route(CALLBACK + name, request -> {
			Object[] waiting;
			Account account;
			synchronized (SocialRoutes.class) {
				waiting = pending.remove(request.param("token"));
				account = accounts.get(serviceType + ":" + request.param("account"));
			}
			if (waiting == null) {
				return redirect(request, CALLBACK + "error/");
			}
			if (request.param("denied") != null) {
				return redirect(request, CALLBACK + "userdenied/");
			}
			if (account == null) {
				return redirect(request, CALLBACK + "error/");
			}
			String userHash = (String) waiting[0];
			Account former = linked(userHash, serviceType);
			if (former != null) {
				former.linkedUserHash = null;
			}
			account.linkedUserHash = userHash;
			account.linkDttm = AlbumServer.now();
			account.expired = false;
			return Answer.html("Connected");
		});
	}

	/** A Twitter status or Facebook link post of one photo, made for the caller's linked account. */
	private static Answer linkPost(AlbumServer server, Request request, int serviceType) throws Exception {
		AlbumServer.User user = server.user(request);
		if (user == null) {
			return AlbumServer.notLoggedIn();
		}
		Account account = linked(user.account.userHash, serviceType);
		if (account == null || account.expired) {
			return invalidToken();
		}
		AlbumServer.Photo photo = server.photos.get(request.intParam("photoId", 0));
		if (photo == null || photo.deleted || photo.albumId != request.intParam("albumId", 0)) {
			return AlbumServer.error(AlbumServer.ITEM_NOT_FOUND, "The photo does not exist.");
		}
		account.posts.add(new JSONObject().put("photoId", photo.photoId).put("albumId", photo.albumId)
				.put("message", request.param("message")));
		return AlbumServer.ok(new JSONObject());
	}

	private static Answer invalidToken() throws Exception {
		return AlbumServer.error(INVALID_ACCESS_TOKEN, "The access token is invalid.");
	}

	private static Answer redirect(Request request, String path) {
		request.header("Location", "http://" + request.exchange.getRequestHeaders().getFirst("Host") + path);
		return new Answer(302, "text/html; charset=UTF-8", "");
	}
}
