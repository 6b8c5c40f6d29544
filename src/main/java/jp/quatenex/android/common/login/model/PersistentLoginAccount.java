/*
 * Keeps the login email and password in the "loginAccount" SharedPreferences file, each encrypted
 * with HandyCrypto under SEED. Callers load, edit the public fields, then save.
 */
package jp.quatenex.android.common.login.model;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quatenex.android.common.login.util.HandyCrypto;
import jp.quatenex.android.commons.lang.StringUtils;

public class PersistentLoginAccount extends MyInfo {
	static final String SEED = "crypto-seed-placeholder";
	
	private static final String PREFS_LOGIN_ACCOUNT = "loginAccount";
	
	private static final String PREF_EMAIL = "email";
	private static final String PREF_PASSWORD = "password";
	
	private Context context;
	
	public PersistentLoginAccount(Context context) {
		this.context = context;
	}
	
	public String email;
	public String password;

	public boolean isValid() {
		// Both fields must be non-blank; when they are not, LoginManagerImpl opens the login
		// screen instead of logging in.
		return !(StringUtils.isBlank(email) || StringUtils.isBlank(password));
	}
	
	public void load() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_LOGIN_ACCOUNT, 0);
		email = HandyCrypto.decrypt(SEED, prefs.getString(PREF_EMAIL, null));
		password = HandyCrypto.decrypt(SEED, prefs.getString(PREF_PASSWORD, null));
	}

	public void save() {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_LOGIN_ACCOUNT, 0).edit();
		prefs.putString(PREF_EMAIL, HandyCrypto.encrypt(SEED, email));
		prefs.putString(PREF_PASSWORD, HandyCrypto.encrypt(SEED, password));
		
		// commit writes synchronously, so a later load sees these values.
		prefs.commit();
	}

	public void clear() {
		email = null;
		password = null;
		save();
	}
	
	public void clearPassword() {
		// Reloading first means the email is written back as stored, not as whatever the in-memory
		// field holds.
		load();
		password = null;
		save();
	}
}
