/*
 * Stand-in for the sign-in service's account store (outside code): accounts by e-mail and the sessions that its
 * NJID_AUT login cookie names. Shared by the sign-in stand-in and the album stand-in, which knows its users by
 * that cookie.
 */
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {

	public static class Account {
		public final String email;
		public final String password;
		public final String nickname;
		public final String userHash;

		Account(String email, String password, String nickname, String userHash) {
			this.email = email;
			this.password = password;
			this.nickname = nickname;
			this.userHash = userHash;
		}
	}

	private final Map<String, Account> byEmail = new LinkedHashMap<String, Account>();
	private final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();
	private final SecureRandom random = new SecureRandom();
	private int nextHash = 1;

	public synchronized Account create(String email, String password, String nickname) {
		Account account = new Account(email, password, nickname, String.format("u%05d", nextHash++));
		byEmail.put(email, account);
		return account;
	}

	public synchronized Account byEmail(String email) {
		return byEmail.get(email);
	}

	public synchronized List<Account> all() {
		return new ArrayList<Account>(byEmail.values());
	}

	public synchronized Account byHash(String userHash) {
		for (Account account : byEmail.values()) {
			if (account.userHash.equals(userHash)) {
				return account;
			}
		}
		return null;
	}

	/** Opens a session and returns its cookie value. */
	public String openSession(Account account) {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		sessions.put(token, account);
		return token;
	}

	/** The account a login cookie value belongs to, or null. */
	public Account session(String token) {
		return token == null ? null : sessions.get(token);
	}

	public void closeSession(String token) {
		if (token != null) {
			sessions.remove(token);
		}
	}
}
