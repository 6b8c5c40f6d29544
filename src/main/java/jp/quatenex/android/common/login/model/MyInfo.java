/*
 * Plain profile holder with email and nickname, extended by the persistent account models.
 */
package jp.quatenex.android.common.login.model;

public class MyInfo {
	public String email;
	public String nickname;
}
