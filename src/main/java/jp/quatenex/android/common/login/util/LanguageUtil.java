/*
 * Holds the login screens' visible text as shared static strings and fills them for one of four
 * languages. setLanguage maps a Locale to a Language, and setResource then calls the matching
 * initString method, which overwrites every string field. Until one of these runs, the fields hold
 * empty strings. getLanguage falls back to English for the United States on first use.
 * getPreferredLocale separately picks a Japanese or US locale from the system default.
 */
package jp.quatenex.android.common.login.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 언어설정 Util
 *
 */
public class LanguageUtil {

	/**
	 * Assigned only by the initString methods. Because the fields are shared process-wide, the
	 * text read is from whichever language was applied last.
	 */
	public static String login = "";
	public static String login_button = "";
	public static String login_email_address = "";
	public static String login_password = "";
	public static String login_forgot_password = "";
	public static String login_new_account = "";
	public static String login_naver_account_needed = "";
	public static String login_naver_corporation = "";
	public static String login_user_name = "";
	public static String login_register_account = "";
	/**
	 * Pieces of the terms-agreement text. The spacing and particles live inside the per-language
	 * values: the English pieces carry trailing spaces, and some pieces are empty in a given
	 * language, such as English login_chk_at and Korean login_chk_of. Callers must therefore
	 * neither trim them nor assume each one is non-empty.
	 */
	public static String login_chk_naver = "";
	public static String login_chk_of = "";
	public static String login_chk_rules = "";
	public static String login_chk_and = "";
	public static String login_chk_privacy = "";
	public static String login_chk_at = "";
	public static String login_chk_agree = "";
	public static String login_reset_password = "";
	public static String login_email_and_password_blank = "";
	public static String login_email_needed = "";
	public static String login_password_needed = "";
	public static String login_user_name_needed = "";

	public static String err_msg_illegal_argument_exception = "";
	public static String err_msg_network_exception = "";
	public static String err_msg_invalid_response_exception = "";
	public static String err_msg_unknown_exception = "";

	public static String login_progress_request_login = "";
	public static String login_progress_register_account = "";
	public static String progress_request = "";

	public static String login_account = "";
	public static String login_account_modification = "";
	public static String login_account_information = "";
	public static String login_logout = "";

	/**
	 * Null until setLanguage runs, either when called directly or through getLanguage.
	 */
	public static Language globalLanguage = null;

	public static void setLanguage(Locale locale) {
		// fromCode returns en for any unsupported code, so globalLanguage is never left null here.
		globalLanguage = LanguageCode.fromCode(locale.getLanguage());
		// Chinese with country TW is switched to English. For example, zh_TW gets English text
		// while zh_CN gets Chinese.
		if (globalLanguage == Language.zh && locale.getCountry().equals("TW"))
			globalLanguage = Language.en;
		setResource();
	}

	public static void setResource() {
		// Requires globalLanguage to be set, since a switch on a null enum throws
		// NullPointerException.
		switch (globalLanguage) {
		case ja:
			initStringJa();
			break;
		case en:
			initStringEn();
			break;
		case ko:
			initStringKo();
			break;
		case zh:
			initStringZh();
			break;
		// No current Language value reaches this branch, because all four have their own case. It
		// makes English the fallback for any value without one.
		default:
			initStringEn();
			break;
		}
	}
	public static Language getLanguage() {
		// Default applied on first call, which also fills every string with English.
		if(globalLanguage == null) {//default
			setLanguage(new Locale("en", "US"));
		}
		return globalLanguage;
	}
	/**
	 * 언어코드
	 *
	 */
	enum LanguageCode {
		/**
		 * Each constant pairs a language code, as Locale.getLanguage returns it, with a Language.
		 */
		LanguageCode_JA("ja", Language.ja), LanguageCode_EN("en", Language.en), LanguageCode_KO("ko", Language.ko), LanguageCode_ZH(
				"zh", Language.zh);

		String code;
		Language language;
		LanguageCode(String code, Language language) {
			this.code = code;
			this.language = language;
		}

		/**
		 * Filled once by the static block below with every constant's code, for example "ko"
		 * mapped to Language.ko.
		 */
		final static Map<String, Language> RESERVED_MAP = new HashMap<String, Language>();
		static {
			for (LanguageCode languageCode : values()) {
				RESERVED_MAP.put(languageCode.code, languageCode.language);
			}
		}

		/**
		 * Looks the code up in RESERVED_MAP. A missing code gives en; this includes the empty code
		 * of a Locale with no language, and a code such as "fr".
		 */
		public static Language fromCode(String code) {
			Language type = RESERVED_MAP.get(code);
			if (type == null) {
				type = Language.en;
			}
			return type;
		}
	}


	/**
	 * 지원언어종류
	 *
	 */
	public enum Language {
		ja, en, ko, zh,
	}

	/**
	 * 일본어
	 */
	public static void initStringJa() {
		// Assigns every string field, as do the other three initString methods, so switching
		// language leaves no text from the previous one.
		login = "アカウント";
		login_button = "ログイン";
		login_email_address = "メールアドレス";
		login_password = "パスワード";
		login_forgot_password = "パスワードをお忘れの方";
		login_new_account = "会員登録（無料）";
		login_naver_account_needed = "NAVERアカウントが必要です。";
		login_naver_corporation = "©NAVER";
		login_user_name = "ユーザー名";
		login_register_account = "会員登録";
		login_chk_naver = "NAVER";
		login_chk_of = "の";
		login_chk_rules = "利用規約";
		login_chk_and = "と";
		login_chk_privacy = "プライバシーポリシー";
		login_chk_at = "に";
		login_chk_agree = "同意する";
		login_reset_password = "パスワード再設定";

		login_email_and_password_blank = "メールアドレスとパスワードが未入力です。";
		login_email_needed = "メールアドレスが未入力です。";
		login_password_needed = "パスワードが未入力です。";
		login_user_name_needed = "ユーザー名が未入力です。";

		// Exception message
		err_msg_illegal_argument_exception = "入力内容に誤りがあります。";
		err_msg_network_exception = "ネットワークに接続できません。";
		err_msg_invalid_response_exception = "サーバからの不明なエラー";
		err_msg_unknown_exception = "わからない例外が発生しました。";

		// Progress
		login_progress_request_login = "ログイン中...";
		login_progress_register_account = "会員登録中...";
		progress_request = "読み込み中...";

		login_account = "アカウント";
		login_account_modification = "アカウント情報の変更・設定";
		login_account_information = "アカウント情報";

		login_logout = "ログアウト";

	}

	/**
	 * 영어
	 */
	public static void initStringEn() {
		// These values are also what any unsupported locale ends up showing, because fromCode maps
		// such locales to en.
		login = "Account";
		login_button = "Log in";
		login_email_address = "E-mail";
		login_password = "Password";
		login_forgot_password = "Forgot Password?";
		login_new_account = "Sign up";
		login_naver_account_needed = "NAVER Japan ID is required.";
		login_naver_corporation = "\u24d2 NAVER Japan";
		login_user_name = "Username";
		login_register_account = "Sign up";
		login_chk_naver = "Naver Japan";
		login_chk_of = "'s ";
		login_chk_rules = "Terms of service ";
		login_chk_and = "and ";
		login_chk_privacy = "Privacy Policy";
		login_chk_at = "";
		login_chk_agree = "Agree to ";
		login_reset_password = "Change Password";

		login_email_and_password_blank = "Enter mail address and password.";
		login_email_needed = "Enter mail address.";
		login_password_needed = "Enter password.";
		login_user_name_needed = "Enter user name.";

		// Exception message
		err_msg_illegal_argument_exception = "Mail address or password error.";
		err_msg_network_exception = "Unable to connect to network.";
		err_msg_invalid_response_exception = "Server error";
		err_msg_unknown_exception = "Error";

		// Progress
		login_progress_request_login = "Logging in...";
		login_progress_register_account = "Submitting registration...";
		progress_request = "Loading...";

		login_account = "Account";
		login_account_modification = "Edit Account";
		login_account_information = "Account";

		login_logout = "Log out";

	}

	/**
	 * 한국어
	 */
	public static void initStringKo() {
		login = "로그인";
		login_button = "로그인";
		login_email_address = "메일 주소";
		login_password = "비밀번호";
		login_forgot_password = "비밀번호 찾기";
		login_new_account = "회원등록";
		login_naver_account_needed = "NAVER Japan 계정이 필요합니다.";
		login_naver_corporation = "\u24d2 NAVER Japan";
		login_user_name = "닉네임";
		login_register_account = "회원등록";
		login_chk_naver = "NAVER Japan ";
		login_chk_of = "";
		login_chk_rules = "이용규약";
		login_chk_and = "과 ";
		login_chk_privacy = "개인 정보 보호 정책";
		login_chk_at = "에 ";
		login_chk_agree = "동의";
		login_reset_password = "비밀번호 변경";

		login_email_and_password_blank = "메일 주소와 비밀번호를 입력해주세요.";
		login_email_needed = "메일주소를 입력해주세요.";
		login_password_needed = "비밀번호를 입력해주세요.";
		login_user_name_needed = "닉네임을 등록해주세요.";

		// Exception message
		err_msg_illegal_argument_exception = "입력 내용에 오류가 있습니다.";
		err_msg_network_exception = "네트워크에 접속할 수 없습니다.";
		err_msg_invalid_response_exception = "서버에 에러가 발생하였습니다.";
		err_msg_unknown_exception = "에러가 발생했습니다.";

		// Progress
		login_progress_request_login = "로그인 중...";
		login_progress_register_account = "회원등록 중...";
		progress_request = "로딩 중...";

		login_account = "계정정보";
		login_account_modification = "계정정보 변경 및 설정";
		login_account_information = "계정정보";

		login_logout = "로그아웃";
	}

	/**
	 * 중국어
	 */
	public static void initStringZh() {
		login = "登录";
		login_button = "登录";
		login_email_address = "邮件地址";
		login_password = "密码";
		login_forgot_password = "忘记密码？";
		login_new_account = "会员登录（免费）";
		login_naver_account_needed = "需要NAVER Japan账号";
		login_naver_corporation = "\u00a9NAVER Japan";
		login_user_name = "用户名";
		login_register_account = "会员登录";
		login_chk_naver = "NAVER Japan";
		login_chk_of = "的";
		login_chk_rules = "服务条款";
		login_chk_and = "及";
		login_chk_privacy = "隐私保护";
		login_chk_at = "协议";
		login_chk_agree = "同意";
		login_reset_password = "重置密码";

		login_email_and_password_blank = "请输入邮件地址及密码。";
		login_email_needed = "请输入邮件地址。";
		login_password_needed = "请输入密码。";
		login_user_name_needed = "请输入用户名。";

		// Exception message
		err_msg_illegal_argument_exception = "输入的内容有错误。";
		err_msg_network_exception = "网络无法连接。";
		err_msg_invalid_response_exception = "服务器发生错误。";
		err_msg_unknown_exception = "发生错误。";

		// Progress
		login_progress_request_login = "正在登录";
		login_progress_register_account = "正在会员登录";
		progress_request = "正在加载中";

		login_account = "账号";
		login_account_modification = "账号信息变更- 设置";
		login_account_information = "账号";

		login_logout = "注销";

	}

	/**
	 * Compares only the language of the system default with Japanese and ignores the country and
	 * globalLanguage. ja_JP, or ja with any other country, gives Locale.JAPAN. Anything else, such
	 * as ko_KR or zh_TW, gives Locale.US.
	 */
	public static Locale getPreferredLocale() {
		Locale locale = Locale.JAPANESE;
		Locale sysLocale = Locale.getDefault();

		if (locale.getLanguage().equals(sysLocale.getLanguage())) {
			locale = Locale.JAPAN;
		} else {
			locale = Locale.US;
		}
		return locale;
	}

}
