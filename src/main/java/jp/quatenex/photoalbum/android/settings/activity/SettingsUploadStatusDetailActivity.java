/*
 * Shows the upload status of a single album, identified by the id and hash extras, as a title
 * count and a list of files, and lets the user delete or retry files. onCreate builds the UI once,
 * and onResume refreshes the title and list from the FileUploader singleton and registers a
 * receiver for upload broadcasts. onPause unregisters the receiver and drops cached thumbnails.
 * The mUploadComplete flag is set once the completed count reaches the total. After that, the
 * delete-all button is disabled, the delete-all dialog is skipped and broadcasts no longer trigger
 * refreshes.
 */
package jp.quatenex.photoalbum.android.settings.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseListActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.network.upload.FileUploader;
import jp.quatenex.photoalbum.android.network.upload.UploadAlbum;
import jp.quatenex.photoalbum.android.network.upload.UploadAlbumInfo;
import jp.quatenex.photoalbum.android.network.upload.UploadInfo;
import jp.quatenex.photoalbum.android.network.upload.file.LocalFile;
import jp.quatenex.photoalbum.android.network.util.NetworkInfoUtils;
import jp.quatenex.photoalbum.android.settings.adapter.SettingsUploadStatusDetailAdapter;

public class SettingsUploadStatusDetailActivity extends BaseListActivity
{

	public static final String INTENT_PARAM_ALBUM_ID					= "param.SettingUploadStatusDetailActivity.album.id";
	/**
	 * Read as an int and passed with the album id to FileUploader.getUploadAlbum, so both extras
	 * must match for the album to be found.
	 */
	public static final String INTENT_PARAM_ALBUM_OBJ_ADDRESS			= "param.SettingUploadStatusDetailActivity.album.id.obj.address";

	private int mAlbumId;
	private int mAlbumHash;

	/**
	 * Becomes true once completed equals total and is never reset, so the screen treats the album
	 * as finished for the rest of its life.
	 */
	private boolean mUploadComplete 										= false;

	private SettingsUploadStatusDetailAdapter mListAdapter;

	private Handler mHandler = new Handler();
	private ImageButton titleRightButton;									// 타이틀 우측 버튼

	/**
	 * Non-null only between onResume and onPause; a new receiver is created at each resume.
	 */
	private UploadStatusReceiver mUploadStatusReceiver						= null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A missing network only shows a toast; the screen still opens and shows the stored
		// status.
		if(!NetworkInfoUtils.isNetworkAvaliable())
		{
			Toast.makeText(this, R.string.npa_network_error, Toast.LENGTH_SHORT).show();
		}

		mAlbumId = getIntent().getIntExtra(INTENT_PARAM_ALBUM_ID, -1);
		mAlbumHash = getIntent().getIntExtra(INTENT_PARAM_ALBUM_OBJ_ADDRESS, -1);

		// -1 is the default when the extra is absent, so a missing id closes the screen before any
		// view or adapter is created.
		if(mAlbumId < 0)
		{
			finish();
		}else{
			// album id가 있다면 UI 생성
			initUI();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		hideDeleteOptionMenu();

		// The title is refreshed first because it alone reports completion; the button is then
		// disabled so delete-all cannot be pressed.
		if( updateTitleText() )
		{
			mUploadComplete = true;
			titleRightButton.setEnabled( mUploadComplete ? false: true );
		}

		updateUploadStatus();

		// Registered on resume and removed on pause, so list updates arrive only while the screen
		// is in the foreground.
		registReceiver();

	}

	@Override
	protected void onPause()
	{
		super.onPause();

		unregistReceiver();

		if( mListAdapter != null )
		{
			// Thumbnails are released whenever the screen leaves the foreground and are decoded
			// again as rows are redrawn.
			mListAdapter.clearBitmapCache();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if( mListAdapter != null )
		{
			mListAdapter.clearBitmapCache();
			mListAdapter = null;
		}
	}

	@Override
	public void onClickRightTitleButton(View v)
	{
		super.onClickRightTitleButton(v);
		deleteAllUploadFiles();
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "uploaddeleteall"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_MENU:
				toggleDeleteOptionMenu();
				break;
			// If the delete menu was open, BACK only closes it and is consumed; otherwise control
			// falls through to default and the normal back handling runs.
			case KeyEvent.KEYCODE_BACK:
			{
				if(hideDeleteOptionMenu())
				{
					break;
				}
			}
			default:
				result = super.onKeyDown(keyCode, event);
		}

		return result;
	}


	private void initUI()
	{
		setContentView(R.layout.npa_settings_upload_status_detail);
		setTitleRightButton(R.attr.imgBtnDel);
		titleRightButton = (ImageButton)findViewById(R.id.npa_title_right_button);

		LinearLayout deleteMenu = (LinearLayout)findViewById(R.id.npa_settings_upload_status_option_delete);
		deleteMenu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				deleteAllUploadFiles();
				// Same action as the title button but logged under a different event name, so the
				// two entry points can be told apart.
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "huploaddeleteall"));
			}
		});


		ListView listView = getListView();
		listView.setFooterDividersEnabled(true);
		mListAdapter = new SettingsUploadStatusDetailAdapter(this);
		mListAdapter.setOnDeleteButtonClickListener(new SettingsUploadStatusDetailAdapter.OnDeleteButtonClickListener()
		{
			@Override
			public void onClick(View view, int position)
			{
				FileUploader uploader = FileUploader.getInstance();
				// The row position matches the index into the album's file list, because
				// updateUploadStatus builds the adapter list in order from 0.
				uploader.delete(mAlbumId, position);

				// Upload Status 업데이트
				updateTitleText();
				// 리스트 업데이트
				updateUploadStatus();
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "uploaddeletephoto"));
			}
		});
		mListAdapter.setOnRetryButtonClickListener(new SettingsUploadStatusDetailAdapter.OnRetryButtonClickListener()
		{
			@Override
			public void onClick(View view, int position)
			{
				FileUploader uploader = FileUploader.getInstance();
				// Retry restarts the uploader as a whole; the clicked position is not used.
				uploader.start();
				// Upload Status 업데이트
				updateTitleText();
				// 리스트 업데이트
				updateUploadStatus();
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "uploadretry"));
			}
		});

		listView.setAdapter(mListAdapter);
	}

	/**
	 * Sets the title to the album name with completed/total counts and returns true when the two
	 * counts are equal. It finishes the activity, returning false, when the album or its upload
	 * info can no longer be found.
	 */
	private boolean updateTitleText()
	{
		boolean result = false;

		FileUploader uploader = FileUploader.getInstance();
		UploadAlbumInfo albumInfo = uploader.getUploadAlbum(mAlbumId, mAlbumHash);
		if(albumInfo == null)
		{
			// 업로드 앨범 정보가 없으면 돌아감
			finish();
		}else{
			UploadInfo uploadInfo = albumInfo.getUploadInfo();
			if( uploadInfo == null )
			{
				finish();
			}else{
				int totalCount = uploadInfo.getTotalItemCount();
				int completeCount = uploadInfo.getCompletedItemCount();

				setTitleText( albumInfo.getAlbumName() + " (" + completeCount + "/" + totalCount + ")");
				// For example, 10 of 10 gives "Name (10/10)" and returns true. An album with 0 of
				// 0 items also counts as complete.
				if( totalCount == completeCount ) result = true;
			}
		}

		return result;
	}

	/**
	 * Copies the first getTotalItemCount() files of the album into a new list and hands it to the
	 * adapter. Nothing happens when the album is gone or the adapter has been released in
	 * onDestroy.
	 */
	private void updateUploadStatus()
	{
		FileUploader uploader = FileUploader.getInstance();
		UploadAlbum albumUploadStatus = uploader.getUploadAlbum(mAlbumId, mAlbumHash);
		if( albumUploadStatus != null && mListAdapter != null )
		{
			UploadInfo uploadInfo = albumUploadStatus.getUploadInfo();

			int totalCount = uploadInfo.getTotalItemCount();

			ArrayList<LocalFile> fileList = new ArrayList<LocalFile>();

			// With a total of 3, the files at indexes 0, 1 and 2 are added, so list positions
			// equal uploader indexes.
			for(int cnt = 0; cnt < totalCount; cnt++)
			{
				LocalFile file = albumUploadStatus.get(cnt);
				fileList.add(file);
			}

			mListAdapter.changeUploadFileList( fileList );
		}
	}

	private void registReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_STARTED");
		filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_COMPLETED");
		filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_FAILED");

		mUploadStatusReceiver = new UploadStatusReceiver();
		registerReceiver(mUploadStatusReceiver, filter);
	}

	private void unregistReceiver()
	{
		unregisterReceiver(mUploadStatusReceiver);
		mUploadStatusReceiver = null;
	}

	private void toggleDeleteOptionMenu()
	{
		LinearLayout deleteMenu = (LinearLayout)findViewById(R.id.npa_settings_upload_status_option_delete);
		if(deleteMenu != null)
		{
			if(deleteMenu.getVisibility() == View.VISIBLE)
			{
				deleteMenu.setVisibility(View.GONE);
			}else{
				deleteMenu.setVisibility(View.VISIBLE);
			}
		}
	}

	private boolean hideDeleteOptionMenu()
	{
		boolean result = false;

		LinearLayout deleteMenu = (LinearLayout)findViewById(R.id.npa_settings_upload_status_option_delete);
		if(deleteMenu != null)
		{
			if(deleteMenu.getVisibility() == View.VISIBLE)
			{
				deleteMenu.setVisibility(View.GONE);
				result = true;
			}
		}

		return result;
	}

	/**
	 * Always closes the option menu first. The confirmation dialog is shown only while uploads are
	 * unfinished, so on a completed album nothing else happens.
	 */
	private void deleteAllUploadFiles()
	{
		hideDeleteOptionMenu();

		if( !mUploadComplete )
		{
			// 앨범 전부를 삭제 할지 확인
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null);
			builder.setMessage(R.string.npa_settings_upload_file_delete_alert);
			builder.setPositiveButton(R.string.npa_ok_en, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					FileUploader uploader = FileUploader.getInstance();
					uploader.deleteReadyAll(mAlbumId);
					updateTitleText();
					updateUploadStatus();
				}
			});
			// A null listener means Cancel just dismisses the dialog without deleting.
			builder.setNegativeButton(R.string.npa_cancel_en, null);
			builder.show();
		}
	}


	private class UploadStatusReceiver extends BroadcastReceiver
	{
		/**
		 * Any started, completed or failed broadcast triggers the same full refresh; the intent's
		 * extras are not read.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(action != null )
			{

				if( !mUploadComplete ) // 앨범 업로드가 이미 완료되었다면 업데이트 할 이유가 없음.
				{
					// The refresh is posted to mHandler, which was created with the activity and
					// runs on its thread, because it touches views. The list is updated before the
					// title check so the final row states are shown when completion is detected.
					mHandler.post(new Runnable() {

						@Override
						public void run()
						{
							updateUploadStatus();

							if( updateTitleText() )
							{
								mUploadComplete = true;
								titleRightButton.setEnabled( mUploadComplete ? false: true );
							}
						}
					});
				}
			}
		}
	}
}
