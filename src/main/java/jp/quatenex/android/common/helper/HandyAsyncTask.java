/*
 * Runs a HandyAsyncCommand on a background thread, turns any thrown Exception into a stored
 * exception plus a localized message, and on the UI thread shows that message as a short toast
 * before handing the result and exception to the command. The shared fields are written in
 * doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
 */
package jp.quatenex.android.common.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Toast;

import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.android.common.exception.NetworkException;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.photoalbum.android.R;

public class HandyAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private static final LogObject LOG = new LogObject(Const.TAG);

    private Context context;
    
    String errorMessage = "";
    /**
     * Stays null on success or when the command returns false, so a false result with a null
     * exception means the command reported the failure itself.
     */
    Exception exception = null;
    HandyAsyncCommand asyncCmd;

    public HandyAsyncTask(Context context, HandyAsyncCommand asyncCmd) {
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
        if (exception != null) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }
        asyncCmd.onResult(result, exception);
        super.onPostExecute(result);
    }

    private void setError(Exception e, String errorMessage) {
        this.exception = e;
        this.errorMessage = errorMessage;
        LOG.error("errorMeesage : " + errorMessage, e);
    }
}
