/*
 * Stores the profile email and nickname in the "myAccount" SharedPreferences file, each encrypted
 * with HandyCrypto under SEED. LoginHelperImpl saves it after a successful login and clears it
 * after a failed one.
 */
package jp.quatenex.android.common.login.model;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quatenex.android.common.login.util.HandyCrypto;

public class PersistentMyAccountInfo extends MyInfo {
	static final String SEED = "crypto-seed-placeholder";
	
	private static final String PREFS_MY_ACCOUNT = "myAccount";

	private static final String PREF_EMAIL = "email";
	/**
	 * The nickname is stored under the key "userNick", not "nickname".
	 */
	private static final String PREF_NICKNAME = "userNick";
	
	private Context context;
	
	public PersistentMyAccountInfo(Context context) {
		this.context = context;
	}
	
	public void load() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_MY_ACCOUNT, 0);
		email = HandyCrypto.decrypt(SEED, prefs.getString(PREF_EMAIL, null));
		nickname = HandyCrypto.decrypt(SEED, prefs.getString(PREF_NICKNAME, null));
	}

	public void save() {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_MY_ACCOUNT, 0).edit();
		prefs.putString(PREF_EMAIL, HandyCrypto.encrypt(SEED, email));
		prefs.putString(PREF_NICKNAME, HandyCrypto.encrypt(SEED, nickname));
		
		// commit writes synchronously before save returns.
		prefs.commit();
	}

	public void clear() {
		email = null;
		nickname = null;
		save();
	}
}
