/*
 * Downloads a list of photo URLs from the intent into a folder while showing progress, and returns
 * the paths it saved. One background task at a time walks the URLs from a shared resume index,
 * saves each stream under a name taken from the URL's hash, and records the files it actually
 * wrote. A connectivity receiver starts a five-second timer when the network drops. The same error
 * path runs when the timer expires or when the task throws, and it stops the task and shows an
 * alert. OK on the alert starts a new task that resumes at the failed index, and cancelling the
 * alert deletes the files already saved and closes the screen.
 */
package jp.quatenex.photoalbum.android.myalbum.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.FileUtils;
import jp.quatenex.photoalbum.android.network.util.NetworkInfoUtils;
import jp.quatenex.photoalbum.android.network.util.NetworkUtils;

public class SavePhotosActivity extends BaseProgressActivity {
    
    /**
     * Result extra holding the list of saved file paths, set only on RESULT_OK.
     */
    public static final String RESULT_PARAM_DOWNLOADED_FILEPATH_LIST = "result_param_downloaded_filepath_list";
    
    private static final String TAG = "SavePhotosActivity";
    
    public static final String EX_ALBUM_NAME = "ex_album_name";
    public static final String EX_PHOTO_LIST = "ex_photo_list";
    public static final String EX_DOWNLOAD_PATH = "ex_download_path";
    
    private String albumName;
    private String[] photoUrlList;
    private String downloadPath;
    /**
     * Paths that were written while the task was not cancelled; these are the files DeleteTask
     * removes on cancel.
     */
    private ArrayList<String> actuallyDownloadedFilePathList;
    /**
     * Paths returned to the caller; a path is added after a save only when the actual list grew.
     */
    private ArrayList<String> expectedToDownloadFilePathList;
    private DownloadTask downloadTask;
    private AlertDialog networkErrorAlert;
    /**
     * -1 means nothing has been attempted yet. Task instances share this value, so a new task can
     * resume where the last one stopped.
     */
    private int currentDownloadingIndex = -1;
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    
    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        // The theme is only applied on the first call; later calls are ignored.
        if (first) {
            super.onApplyThemeResource(theme, resid, first);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set first so that any finish before the download completes reports cancellation to the
        // caller.
        setResult(RESULT_CANCELED);

        initDataFromIntent(getIntent());
        
        initUI();
        
        updateUI(albumName, 0, photoUrlList.length);
        
        startDownload();
    }
    
    private void initDataFromIntent(Intent data) {
        albumName = data.getStringExtra(EX_ALBUM_NAME);
        photoUrlList = data.getStringArrayExtra(EX_PHOTO_LIST);
        //download path 가 없는 경우에는 기본 다운로드 폴더로 설정
        downloadPath = data.getStringExtra(EX_DOWNLOAD_PATH);
        // Only a missing or empty extra falls back to the external downloads folder. If that
        // folder is also null, downloadPath stays null and startDownload ends the screen.
        if (TextUtils.isEmpty(downloadPath)) {
            File externalDir = FileUtils.getInstance().getExternalDownloadsFolder(this);
            if (externalDir != null) {
                downloadPath = externalDir.getAbsolutePath();                
            } else {
                Logger.e(TAG, "initDataFromIntent : externalDir is null");
            }
        }
    }
    
    private void initUI() {
        setTaskTitle(R.string.npa_albumview_downloading);
    }
    
    private void startDownload() {
        // Without a folder, no task starts, the connectivity receiver is not registered and the
        // screen finishes.
        if (downloadPath == null) {
            Logger.e(TAG, "startDownload : downloadPath is null. return.");
            finish();
            return;
        }
        
        // Fresh lists for a new run; retry keeps the old lists so that files saved before a
        // failure stay counted.
        actuallyDownloadedFilePathList = new ArrayList<String>(); // 실제 저장된 파일 리스트
        expectedToDownloadFilePathList = new ArrayList<String>(); // 저장되어야 하는 파일 리스트
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        downloadTask = new DownloadTask(downloadPath);
        downloadTask.execute(photoUrlList);
        
        registerConnectivityReceiver();
    }
    
    private void registerConnectivityReceiver() {
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
    
    private void unregisterConnectivityReceiver() {
        // Any exception is ignored, so calling this again after the receiver was already removed
        // is harmless.
        try {
            connectivityReceiver.stop();
            unregisterReceiver(connectivityReceiver);            
        } catch (Exception e) {
            // ignore
        }
    }
    
    private class ConnectivityReceiver extends BroadcastReceiver {
        /**
         * Built together with the activity's fields, so this handler posts to the thread that
         * created the activity.
         */
        Handler networkStatusHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Logger.d("ConnectivityReceiver", "timer EXPIRED");
                networkErrorOccurred();
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            // When the network comes back, any pending timeout is removed. When it is lost, a
            // timeout is queued for 5000 ms. Only an outage that lasts five seconds with no
            // "available" broadcast reaches networkErrorOccurred.
            if (isNetworkAvailable(intent)) {
                Logger.d("ConnectivityReceiver", "timer STOP");
                networkStatusHandler.removeMessages(0);
            } else {
                Logger.d("ConnectivityReceiver", "timer START");
                networkStatusHandler.sendEmptyMessageDelayed(0, 5000);
            }

        }

        public void stop() {
            networkStatusHandler.removeMessages(0);
        }

        private boolean isNetworkAvailable(Intent intent)  {
            NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
            return NetworkInfoUtils.isNetworkAvailable(networkInfo);
        }
    }

    /**
     * Called both from the handler and from doInBackground on the worker thread, so the dialog
     * work is posted with runOnUiThread.
     */
    private void networkErrorOccurred() {
        unregisterConnectivityReceiver();
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A new alert is built only when none is showing, so a timeout and a task failure
                // together do not stack two dialogs.
                if (networkErrorAlert == null || !networkErrorAlert.isShowing()) {
                    try {
                        networkErrorAlert = new AlertDialog.Builder(SavePhotosActivity.this)
                                .setMessage(R.string.npa_connection_error)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //네트워크 에러 발생시 다시 시도하도록 구현.
                                        retry();
                                    }
                                })
                                .show();

                        networkErrorAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                onCancelled();
                            }
                        });
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        });

    }
    
    /**
     * Unlike startDownload, this keeps both lists and currentDownloadingIndex. For example, with
     * five URLs where the third failed (index 2), the new task starts at index 2.
     */
    private void retry() {
        registerConnectivityReceiver();
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        downloadTask = new DownloadTask(downloadPath);
        downloadTask.execute(photoUrlList);
    }
    
    @Override
    protected void onCancelled() {
        unregisterConnectivityReceiver();
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        deleteDownloadedFilesAsync();
        finish();
    }
    
    private void downloadCompleted() {
        unregisterConnectivityReceiver();
        Intent resultData = new Intent();
        // The expected list includes a path only when doSave reported success.
        resultData.putStringArrayListExtra(RESULT_PARAM_DOWNLOADED_FILEPATH_LIST, expectedToDownloadFilePathList);
        setResult(RESULT_OK, resultData);
        finish();
    }
    
    /**
     * 이미 저장된 파일 삭제.
     */
    private void deleteDownloadedFilesAsync() {
        if (actuallyDownloadedFilePathList != null && actuallyDownloadedFilePathList.size() > 0) {
            new DeleteTask().execute(actuallyDownloadedFilePathList.toArray(new String[actuallyDownloadedFilePathList.size()]));
        }
    }
    
    class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        
        private static final String TAG = "DownloadTask";
        private String downloadDirPath;
        
        public DownloadTask(String downloadDirPath) {
            this.downloadDirPath = downloadDirPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setTaskStarted();
        }
        
        @Override
        protected Boolean doInBackground(String... params) {

            InputStream in = null;
            try {
                
                int downloadingIndex = 0; // 다운 받아야 할 위치.
                // An index of 0 or -1 starts from the beginning, and an index past the end also
                // restarts at 0 rather than doing nothing.
                if (currentDownloadingIndex > 0 && currentDownloadingIndex < params.length) {
                    downloadingIndex = currentDownloadingIndex;
                }
                
                for (int i = downloadingIndex; i < params.length; i++) {
                    
                    currentDownloadingIndex = i; // 현재 다운로드하는 위치를 알아두는 이유는 네트워크 에러 등의 이유로 
                                                 // 다운로드가 중간에 끊겼을 경우에 다시 해당부분부터 다운로드받기 위해서.
                    if (isCancelled()) {
                        break;
                    }
                    
                    String url = params[i];
                    in = NetworkUtils.getInputStreamFromUrl(url);
                    String savePath = createSavePathFromUrl(url);
                    
                    int savedCount = actuallyDownloadedFilePathList.size();
                    doSave(url, in, savePath);
                    if (actuallyDownloadedFilePathList.size() > savedCount) {
                        expectedToDownloadFilePathList.add(savePath); // doSave() 에서 예외가 발생할 수 있으므로 거기서 추가해선 안된다.
                    }
                    
                    publishProgress(i + 1, params.length);
                    
                    // If cancel(true) interrupted this thread, sleep throws InterruptedException.
                    // The catch then sees isCancelled and returns without showing the error alert.
                    Thread.sleep(0, 1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A cancelled task returns quietly; only an unexpected failure goes to the network
                // error path.
                if (isCancelled()) {
                    return false;
                }
                networkErrorOccurred();
                return false;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            return true;
        }
        
        private void doSave(String url, InputStream in, String savePath) {
            boolean success = NetworkUtils.saveInputStreamToPath(in, savePath, false);
            if (success) {
                // A file saved after cancellation is not recorded, so the cancel path does not see
                // it and DeleteTask will not remove it.
                if (!isCancelled()) {
                    actuallyDownloadedFilePathList.add(savePath); // 실제 다운받은 파일. success 인 경우에만 추가되어야 함.
                }
                Logger.d(TAG, "success downloading url : " + url + " to : " + savePath);
            } else {
                Logger.d(TAG, "failed downloading url : " + url + " to : " + savePath);
            }
        }
        
        private String createSavePathFromUrl(String url) {
            // The name is the URL's hash code, which can be negative: a hash of -42 in folder /x
            // gives "/x/-42.jpg". Two equal URLs map to the same file.
            String savePath = downloadDirPath + "/" + url.hashCode() + ".jpg";
            return savePath;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            setTaskFinished();
            // Only a normal true result completes. A false result leaves the screen open so the
            // error alert can decide, and a cancelled task never gets here under AsyncTask's
            // rules.
            if (result != null && result) {
                downloadCompleted();
            }
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values holds the count of URLs processed so far and the total, from
            // publishProgress(i + 1, params.length).
            updateUI(albumName, values[0], values[1]);
        }
    }
    
    class DeleteTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            // Each path is handled on its own, so one failed delete does not stop the rest.
            for (String path : params) {
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }
    }
}
