/*
 * Stand-in for the sign-in service (outside code; a plain stand-in, not rebuilt), at the ALPHA sign-in host:
 * RSA keys, password login answering in headers and the NJID_AUT cookie, account info, session check, sign-up,
 * and plain pages for the web pages the login screens open.
 */
package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class SignInServer extends StandIn {

	public static final String COOKIE = "NJID_AUT";
	/** Covers the sign-in host and the album host, so the album stand-in gets the cookie too. */
	static final String COOKIE_DOMAIN = ".alpha.example";
	static final int RESULT_SUCCESS = 1;
	static final int RESULT_UNREGISTERED_EMAIL = 203;
	static final int RESULT_PASSWORD_MISMATCH = 302;
	private static final String KEY_NAME = "standin1";

	private final Accounts accounts;
	private final KeyPair keyPair;

	public SignInServer(Accounts accounts) throws Exception {
		this.accounts = accounts;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keyPair = generator.generateKeyPair();

		route("/keys", request -> {
			RSAPublicKey key = (RSAPublicKey) keyPair.getPublic();
			return Answer.json(new JSONObject().put("rsa_key",
					KEY_NAME + "," + key.getModulus().toString(16) + "," + key.getPublicExponent().toString(16)));
		});
		route("/apiLogin.nhn", this::login);
		route("/api/myInfo.nhn", request -> {
			Accounts.Account account = accounts.session(request.cookies.get(COOKIE));
			if (account == null) {
				return Answer.json(new JSONObject().put("message", "not logged in"));
			}
			return Answer.json(new JSONObject().put("result",
					new JSONObject().put("email", account.email).put("nickname", account.nickname)));
		});
		route("/api/certStatus.nhn", request -> {
			Accounts.Account account = accounts.session(request.cookies.get(COOKIE));
			if (account == null) {
				return Answer.json(new JSONObject().put("message", "session expired"));
			}
			setCookie(request, request.cookies.get(COOKIE));
			return Answer.json(new JSONObject().put("result", "ok"));
		});
		route("/apiJoin.nhn", this::join);
		route("/m/reminder", request -> Answer.html("Password reminder"));
		route("/m/naverIs", request -> Answer.html("About the account"));
		route("/m/myInfo", request -> {
			// The account page renews the session of a signed-in user.
			Accounts.Account account = accounts.session(request.cookies.get(COOKIE));
			if (account != null) {
				setCookie(request, accounts.openSession(account));
			}
			return Answer.html("Account settings");
		});
	}

	private Answer login(Request request) throws Exception {
		if (!KEY_NAME.equals(request.param("rsaKeyName"))) {
			return failure(request, 500, "The key has expired. Please try again.");
		}
		// The client encrypts Base64("%02d" + e-mail length, e-mail, password) with PKCS#1 v1.5.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
		byte[] encrypted = new BigInteger(request.param("encryptedLoginParam"), 16).toByteArray();
		int size = (((RSAPublicKey) keyPair.getPublic()).getModulus().bitLength() + 7) / 8;
		byte[] block = new byte[size];
		int length = Math.min(encrypted.length, size);
		System.arraycopy(encrypted, encrypted.length - length, block, size - length, length);
		String raw = new String(Base64.getDecoder().decode(cipher.doFinal(block)), StandardCharsets.UTF_8);
		int emailLength = Integer.parseInt(raw.substring(0, 2));
		String email = raw.substring(2, 2 + emailLength);
		String password = raw.substring(2 + emailLength);

		Accounts.Account account = accounts.byEmail(email);
		if (account == null) {
			return failure(request, RESULT_UNREGISTERED_EMAIL, "This e-mail address is not registered.");
		}
		if (!account.password.equals(password)) {
			return failure(request, RESULT_PASSWORD_MISMATCH, "The password is not correct.<br>Please try again.");
		}
		request.header("Nid_login_result", String.valueOf(RESULT_SUCCESS));
		request.header("Nid_hash", account.userHash);
		setCookie(request, accounts.openSession(account));
		return Answer.json(new JSONObject().put("result", "success"));
	}

	private Answer failure(Request request, int code, String message) throws Exception {
		request.header("Nid_login_result", String.valueOf(code));
		return Answer.json(new JSONObject().put("message", message));
	}

	private void setCookie(Request request, String token) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date expires = new Date(System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000);
		request.header("Set-Cookie", COOKIE + "=" + token + "; Domain=" + COOKIE_DOMAIN + "; Path=/; Expires="
				+ format.format(expires));
	}

	private Answer join(Request request) throws Exception {
		String email = request.param("email");
		String password = request.param("password");
		String nickname = request.param("nickname");
		JSONObject message = new JSONObject();
		if (nickname == null || nickname.isEmpty()) {
			message.put("nickname", "Enter a user name.");
		}
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			message.put("email", "Enter a valid e-mail address.");
		} else if (accounts.byEmail(email) != null) {
			message.put("email", "This e-mail address is already registered.");
		}
		if (password == null || password.length() < 6) {
			message.put("password", "The password must have at least 6 characters.");
		}
		if (message.length() > 0) {
			return Answer.json(new JSONObject().put("result", "fail").put("message", message));
		}
		accounts.create(email, password, nickname);
		return Answer.json(new JSONObject().put("result", "success"));
	}
}
