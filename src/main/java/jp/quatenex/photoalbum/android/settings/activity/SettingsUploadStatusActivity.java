/*
 * Lists the album uploads held by the FileUploader singleton and keeps the list current while the
 * screen is visible. Each onResume calls FileUploader.start, loads the upload list into the
 * adapter and registers a receiver for the upload started, completed and failed broadcasts.
 * onPause unregisters the receiver, so updates arrive only while the activity is in front. Every
 * broadcast with an action triggers a fresh read of the whole list, and tapping a row whose upload
 * has a status opens SettingsUploadStatusDetailActivity.
 */
package jp.quatenex.photoalbum.android.settings.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseListActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.network.upload.FileUploader;
import jp.quatenex.photoalbum.android.network.upload.UploadAlbumInfo;
import jp.quatenex.photoalbum.android.network.upload.UploadStatus;
import jp.quatenex.photoalbum.android.network.util.NetworkInfoUtils;
import jp.quatenex.photoalbum.android.settings.adapter.SettingsUploadStatusAdapter;

public class SettingsUploadStatusActivity extends BaseListActivity {

    private SettingsUploadStatusAdapter mListAdapter;
    /**
     * Handler created with the activity, so refreshes posted from the receiver run on that
     * thread's queue after onReceive returns.
     */
    private Handler mHandler = new Handler();
    private UploadStatusReceiver mUploadStatusReceiver = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (!NetworkInfoUtils.isNetworkAvaliable()) {
            Toast.makeText(this, R.string.npa_network_error, Toast.LENGTH_SHORT).show();
        }
        initUI();
    }
    
    @Override
    public void onResume(){
        super.onResume();
        // FileUploader.start runs on every return to this screen, before the list is loaded.
        requestFileUploadRetry();
        updateUploadStatus();
        registReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregistReceiver();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released here; updateUploadStatus checks for null and skips the refresh.
        mListAdapter = null;
    }
    
    private void initUI() {
        setContentView( R.layout.npa_settings_upload_status);
        setTitleText( R.string.npa_settings_upload_status );
        
        ListView listView = getListView();
        mListAdapter = new SettingsUploadStatusAdapter();
        listView.setAdapter( mListAdapter );
        listView.setOnItemClickListener( new UploadStatusItemClickListener() );
    }
    
    private void updateUploadStatus() {
        FileUploader uploader = FileUploader.getInstance();
        List<UploadAlbumInfo>  uploadList = uploader.getAllUploadAlbumInfo();
        // A null list from the uploader leaves the current rows unchanged.
        if( uploadList != null && mListAdapter != null ){
            mListAdapter.changeUploadList( uploadList );
        }
    }
    
    private void registReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_STARTED");
        filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_COMPLETED");
        filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_FAILED");
        mUploadStatusReceiver = new UploadStatusReceiver();
        // Must stay paired with unregistReceiver in onPause; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        registerReceiver( mUploadStatusReceiver, filter );
    }
    
    private void unregistReceiver(){
        unregisterReceiver( mUploadStatusReceiver );
        mUploadStatusReceiver = null;
    }

    private class UploadStatusReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is only checked for null, so all three actions lead to the same full
            // refresh.
            if( action != null ){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUploadStatus();
                    }
                });
            }
        }
         
    }

    private class UploadStatusItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UploadAlbumInfo uploadInfo = mListAdapter.getItem( position );
            if( uploadInfo != null ){
                UploadStatus status = uploadInfo.getUploadInfo().getStatus();
                // Rows whose upload has no status neither open the detail screen nor log a click.
                if( status != null ){
                    //리스트 클릭 nstat
                    EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "uploadselect"));
                    
                    Intent i = new Intent( SettingsUploadStatusActivity.this, SettingsUploadStatusDetailActivity.class);
                    // These extras carry the album id and the album's system hash to the detail
                    // screen, under the keys it reads.
                    i.putExtra("param.SettingUploadStatusDetailActivity.album.id", uploadInfo.getAlbumId());
                    i.putExtra("param.SettingUploadStatusDetailActivity.album.id.obj.address", uploadInfo.getSystemHash());
                    startActivity( i );
                }
            }
        }
        
    }
    //이전 업로드 재시도
    private void requestFileUploadRetry() {
        FileUploader uploader = FileUploader.getInstance();
        uploader.start();
    }
}
