package jp.quatenex.android.common.helper;

/**
 * Runs on the AsyncTask worker thread, not the UI thread. A thrown exception becomes a false
 * result.
 */
public interface SimpleCommand {
    // ProgressAsyncTask가 UI thread에서 이 함수를 비동기로 실행하고 결과를 리턴한다.
    boolean executeExceptionSafely();
}
