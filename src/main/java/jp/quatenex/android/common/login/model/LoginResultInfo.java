/*
 * Carries a login API response: the raw numeric result code, the user hash, the auth cookies and
 * an error message. The code is mapped to ResultCode for success checks and logging.
 */
package jp.quatenex.android.common.login.model;

import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.android.commons.lang.StringUtils;

import org.apache.http.client.CookieStore;

public class LoginResultInfo {
	public static enum ResultCode {
		  UNKNWON(-1)
		, SUCCESS(1)
		, EMAIL_BLANK(200)
		, EMAIL_INVALID(201)
		, UNREGISTERED_EMAIL(203)
		, EMAIL_AND_PASSWORD_BLANK(210)
		, PASSWORD_BLANK(300)
		, PASSWORD_INVALID(301)
		, PASSWORD_MISMATCH(302)
		, IN_PENALTY(400)
		, SESSION_FAIL(500)
		, LOGIN_PARAMETER_INVALID(600)
		;
		
		int code;
		ResultCode(int code) { this.code = code; }

		/**
		 * Linear scan over values(); a code with no matching constant maps to UNKNWON. For
		 * example, 302 gives PASSWORD_MISMATCH and 999 gives UNKNWON.
		 */
		static ResultCode getResultCode(int code) {
			for (ResultCode resultCode : values()) {
				if (resultCode.code == code) return resultCode;
			}
			return UNKNWON;
		}
	}

	public String userHash = "";
	public int resultCode;
	public CookieStore authCookie;
	public String errorMessage;


	public String getErrorMessage() {
		return errorMessage;
	}

	public ResultCode getResultCode() {
		return ResultCode.getResultCode(resultCode);
	}

	/**
	 * Only code 1 counts as success; every other value, including unknown ones, is a failure.
	 */
	public boolean succeeded() {
		return ResultCode.getResultCode(resultCode).equals(ResultCode.SUCCESS);
	}

	public void checkResult() {
		// Failed responses skip the checks. A success must carry a non-empty user hash and a
		// non-null cookie store, each checked through InvalidResponseException.checkTrue.
		if (!succeeded()) {
			return;
		}

		InvalidResponseException.checkTrue(StringUtils.isNotEmpty(userHash));
		InvalidResponseException.checkTrue(authCookie != null);
	}
	
	@Override
	public String toString() {
		return String.format("userHash : %s, resultCode : %d(%s), authCookie : %s, errorMessage : %s", userHash, resultCode, getResultCode(), authCookie, errorMessage);
	}
}
