package jp.quatenex.photoalbum.android.common;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks; it behaves as android.os.AsyncTask.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
