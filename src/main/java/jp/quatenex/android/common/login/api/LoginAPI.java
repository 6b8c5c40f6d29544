package jp.quatenex.android.common.login.api;

import jp.quatenex.android.common.login.model.AuthKey;
import jp.quatenex.android.common.login.model.LoginResultInfo;
import jp.quatenex.android.common.login.model.MyInfo;

import org.apache.http.client.CookieStore;

/**
 * Login flow: fetch an AuthKey, send the RSA-encrypted email and password, keep the returned
 * CookieStore, then pass that store to checkLoginStatusAndGetNewCookie or getMyInfo. In these
 * methods, authentication is carried between calls only through that cookie store.
 */
public interface LoginAPI {
    /**
     * 暗号化計算に使われる情報であるAuthKeyを要求する。<br/>
     * - rsa-key形式： "${key名},${nvalue},${evalue}"<br/>
     */
    public AuthKey getAuthKey ();

    /**
     * <p>
     * 入力したメールアドレス及びパスワードに応じたログイン処理を行う。（apiLogin.nhn）
     * </p>
     * 
     * <p>
     * 暗号化されたID、Password及びAutoLoginFlagを<br/>
     * apiLogin.nhnに要請することで、ログインが処理される。
     * </p>
     * 
     * @param authKey 暗号化に使用する値
     * @param inputEmail ログインに使用するメールアドレス
     * @param rawPassword パスワード（そのまま入力）
     * @return ログイン処理結果。成功した場合はAuthCookieが設定される。
     */
    public LoginResultInfo doApiLogin(AuthKey authKey, String inputEmail, String rawPassword);

    /**
     * authKeyを受信する処理も含んでいるdoApiLogin。
     * 
     * @see #getAuthKey()
     * @see #doApiLogin(AuthKey, String, String)
     */
    public LoginResultInfo doApiLoginEx(String inputEmail, String rawPassword);

    /**
     * 現在のログイン状態をチェックし、ログインセッションが有効な場合は新しいAuthCookieを発行し戻す。
     * 
     * @param prevAuthCookie 認証に使用した「以前のクッキー」
     * @return 要請に成功すると新しいCookieStoreが戻され、セッションが死んでいる場合はnullが戻される。
     * @throws InvalidResponseException
     */
    public CookieStore checkLoginStatusAndGetNewCookie(CookieStore prevAuthCookie);

    /**
     * ログインした会員情報を得ることができる。
     * 
     * @param authCookie 認証に使用したCookie　
     * @return MyInfo
     * @throws InvalidResponseException
     */
    public MyInfo getMyInfo(CookieStore authCookie);
}
