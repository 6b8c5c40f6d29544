package jp.quatenex.android.common.helper;

/**
 * onResult gets false with a null exception when the command just returned false.
 */
public interface HandyAsyncCommand extends SimpleCommand {
    // UI thread에서 실행되는 함수
    // 실행 결과와 Exception을 받는다.
    void onResult(boolean result, Exception e);

    // ProgressAsyncTask가 UI thread에서 이 함수를 비동기로 실행하고 결과를 리턴한다.
    boolean executeExceptionSafely();
}
