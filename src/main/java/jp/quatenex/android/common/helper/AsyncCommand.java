package jp.quatenex.android.common.helper;

/**
 * Under ProgressAsyncTask, exactly one of the three callbacks runs, chosen by the result and by
 * whether an exception was caught.
 */
public interface AsyncCommand extends SimpleCommand {
    // UI thread에서 실행되는 함수
    // 성공했을 때 호출된다.
    void onSucceeded();

    // UI thread에서 실행되는 함수
    // 실패했을 때 호출된다.
    void onFailed();

    // UI thread에서 실행되는 함수
    // Exception이 발생했을 때 호출된다
    void onException(Exception e, String errorMessage);

    // ProgressAsyncTask가 UI thread에서 이 함수를 비동기로 실행하고 결과를 리턴한다.
    boolean executeExceptionSafely();
}
