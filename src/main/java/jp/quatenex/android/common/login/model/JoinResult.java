/*
 * Plain holder for a boolean result and per-field error strings for email, password, login and
 * nickname, printed together by toString.
 */
package jp.quatenex.android.common.login.model;

public class JoinResult {
	public boolean result;
	public String emailError;
	public String passwordError;
	public String loginError;
	public String nicknameError;
	
	@Override
	public String toString() {
		return String.format("result : %s, emailError : %s, passwordError : %s,  loginError : %s,  nicknameError : %s", result, emailError, passwordError, loginError, nicknameError);
	}
}
