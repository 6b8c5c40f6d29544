/*
 * Shows an indeterminate progress dialog, runs a command off the UI thread, then dismisses the
 * dialog and reports the outcome to whichever callback interface the command was given as. Each
 * constructor stores the command twice: once as SimpleCommand for execution, and once in exactly
 * one of asyncCommand or handyAsyncCommand for the result callbacks, leaving the other null.
 * Message and cancelable settings must be set before execute(), because onPreExecute copies them
 * into the dialog. Errors map to LanguageUtil message strings rather than Android resources.
 */
package jp.quatenex.android.common.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.SystemClock;

import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.android.common.exception.NetworkException;
import jp.quatenex.android.common.login.util.LanguageUtil;
import jp.quatenex.android.commons.lang.LogObject;

public class ProgressAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private static final LogObject LOG = new LogObject(Const.TAG);

    String errorMessage = "";
    Exception exception = null;
    /**
     * Copied into the dialog; when true, cancelling the dialog ends the task through cancel(true).
     */
    boolean cancelable = true;

    private AsyncCommand asyncCommand = null;
    private HandyAsyncCommand handyAsyncCommand = null;
    SimpleCommand simpleCommand;
    private Context context;
    ProgressDialog pd;

    String progressMessage;

    public ProgressAsyncTask(Context context, AsyncCommand asyncCmd) {
        AssertException.assertNotNull(context);
        AssertException.assertNotNull(asyncCmd);

        this.context = context;
        this.simpleCommand = asyncCmd;
        this.asyncCommand = asyncCmd;
        this.progressMessage = LanguageUtil.progress_request;
    }

    public ProgressAsyncTask(Context context, HandyAsyncCommand handyAsyncCommand) {
        AssertException.assertNotNull(context);
        AssertException.assertNotNull(handyAsyncCommand);

        this.context = context;
        this.simpleCommand = handyAsyncCommand;
        this.handyAsyncCommand = handyAsyncCommand;
        this.progressMessage = LanguageUtil.progress_request;
    }

    public void setProgressMessage(String progressMessage) {
        this.progressMessage = progressMessage;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void changeProgressMessage(String progressMessage) {
        // Before onPreExecute creates the dialog this call does nothing, not even storing the
        // message; use setProgressMessage at that stage.
        if (pd != null) {
            this.progressMessage = progressMessage;
            pd.setMessage(progressMessage);
        }
    }

    @Override
    protected void onPreExecute() {
        pd = new ProgressDialog(context);
        pd.setMessage(progressMessage);
        pd.setIndeterminate(true);
        pd.setCancelable(cancelable);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                LOG.debug("execution cancelled");
                // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so neither
                // command callback runs.
                cancel(true);
            }
        });
        pd.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            long cur = SystemClock.elapsedRealtime();
            boolean result = simpleCommand.executeExceptionSafely();
            // The progress message doubles as a label in the timing log.
            LOG.debug(String.format("elapsed time in (%s): %d", progressMessage, SystemClock.elapsedRealtime()
                    - cur));
            return result;
        } catch (InvalidResponseException e) {
            setError(e, LanguageUtil.err_msg_invalid_response_exception);
            return false;
        } catch (NetworkException e) {
            setError(e, LanguageUtil.err_msg_network_exception);
            return false;

        } catch (IllegalArgumentException e) {
            setError(e, LanguageUtil.err_msg_illegal_argument_exception);
            return false;

        } catch (Exception e) {
            setError(e, LanguageUtil.err_msg_unknown_exception);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Dismissing first means the dialog is gone before any callback runs.
        pd.dismiss();
        if (asyncCommand != null) {
            // Example: result true calls onSucceeded; false with a caught exception calls
            // onException with the mapped message; false with no exception, meaning the command
            // returned false, calls onFailed.
            if (result) {
                asyncCommand.onSucceeded();
                LOG.debug("asyncJob succeeded");
            } else {
                if (exception != null) {
                    asyncCommand.onException(exception, errorMessage);
                } else {
                    asyncCommand.onFailed();
                }
                // On the onFailed path errorMessage is still the empty default.
                LOG.debug("asyncJob failed : " + errorMessage);
            }

        } else if (handyAsyncCommand != null) {
            handyAsyncCommand.onResult(result, exception);
        }
        super.onPostExecute(result);
    }

    private void setError(Exception e, String errorMessage) {
        this.exception = e;
        this.errorMessage = errorMessage;
        LOG.error("errorMeesage : " + errorMessage, e);
    }
}
