package jp.quatenex.android.common.login.api;

import jp.quatenex.android.common.login.model.JoinResult;

/**
 * Registers a new member; server validation messages come back as separate fields on JoinResult.
 */
public interface JoinAPI {
    /**
     * <p>
     * 信規メンバーの登録を行う。
     * </p>
     * 
     * @param email ログインに使用するメールアドレス
     * @param rawPassword 登録するパスワード
     * @param nickname ニックネーム
     * @param newsLetterFlag メール配信可否
     * @return 入会処理結果データ
     * @throws InvalidResponseException 結果が正常でない場合に例外が発生する。
     */
    JoinResult doJoin(String inputEmail, String rawPassword, String nickname, boolean newsLetterFlag);
}
