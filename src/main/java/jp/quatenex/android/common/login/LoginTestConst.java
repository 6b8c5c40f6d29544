/*
 * Constants for a test account: an email address, a password and two nicknames. The test login
 * button uses the first two.
 */
package jp.quatenex.android.common.login;

public abstract class LoginTestConst {

	public static final String TEST_USER = "sampleuser0@example.com";
	public static final String TEST_PASSWD = "TEST_PASSWORD_PLACEHOLDER";

	public static final String TEST_USER3_NICK = "sampleuser3";
	public static final String TEST_USER4_NICK = "sampleuser4";
}
