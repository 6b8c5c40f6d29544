/*
 * Runs a HandyAsyncCommand in the background with neither a dialog nor a toast, catching thrown
 * Exceptions and passing the result and stored exception to onResult on the UI thread. It mirrors
 * HandyAsyncTask except that nothing is shown to the user and errors are not logged.
 */
package jp.quatenex.android.common.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.android.common.exception.NetworkException;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.photoalbum.android.R;

/**
 * progress 없이 command를 실행한다.
 *
 */
public class QuietAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private static final LogObject LOG = new LogObject("login");

    private Context context;
    
    String errorMessage = "";
    Exception exception = null;
    HandyAsyncCommand asyncCmd;

    public QuietAsyncTask(Context context, HandyAsyncCommand asyncCmd) {
        AssertException.assertNotNull(context);
        AssertException.assertNotNull(asyncCmd);

        this.context = context;
        this.asyncCmd = asyncCmd;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            long cur = SystemClock.elapsedRealtime();
            boolean result = asyncCmd.executeExceptionSafely();
            LOG.debug(String.format("elapsed time in : %d", SystemClock.elapsedRealtime() - cur));
            return result;
        } catch (InvalidResponseException e) {
            setError(e, context.getString(R.string.err_msg_invalid_response_exception));
            return false;
        } catch (NetworkException e) {
            setError(e, context.getString(R.string.err_msg_network_exception));
            return false;
        } catch (IllegalArgumentException e) {
            setError(e, context.getString(R.string.err_msg_illegal_argument_exception));
            return false;
        } catch (Exception e) {
            setError(e, context.getString(R.string.err_msg_unknown_exception));
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The exception is null when the command ran to completion, whether it returned true or
        // false.
        asyncCmd.onResult(result, exception);
        super.onPostExecute(result);
    }

    /**
     * Only records the error; the message string is kept in the field but not passed to onResult.
     */
    private void setError(Exception e, String errorMessage) {
        this.exception = e;
        this.errorMessage = errorMessage;
    }
}
