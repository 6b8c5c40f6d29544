/*
 * Shows and edits the signed-in user's profile: nickname, status message, thumbnail and two
 * privacy checkboxes. Cached values from ConfigUtil are shown first, and every resume refreshes
 * settings and profile from the server. Tapping the thumbnail opens a camera-or-gallery menu. A
 * camera shot is sent to a crop screen whose result comes back under the gallery request code. The
 * cropped bitmap is uploaded (USER_PHOTO_ADD), its returned url is saved as the profile image
 * (USER_PROFILE_UPDATE), and the profile is fetched again as "getUploadedUserProfile" so the new
 * thumbnail loads and the progress dialog closes. Every server reply arrives through
 * onRequestComplete or onRequestFailed, routed by its task-type string.
 */
package jp.quatenex.photoalbum.android.settings.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.android.common.image.MemoryCacheHandler;
import jp.quatenex.android.common.image.SafeBitmap;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.helper.ImageCacheHelper;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils;
import jp.quatenex.photoalbum.android.common.util.ImageUtils;
import jp.quatenex.photoalbum.android.friends.parser.UserParser;
import jp.quatenex.photoalbum.android.friends.request.UserProfileRequest;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParserImpl;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.model.Setting;
import jp.quatenex.photoalbum.android.network.model.User;
import jp.quatenex.photoalbum.android.network.upload.network.parser.MediaUploadParser;
import jp.quatenex.photoalbum.android.network.upload.request.UploadImageUrlRequest;
import jp.quatenex.photoalbum.android.network.util.NetworkInfoUtils;
import jp.quatenex.photoalbum.android.network.util.StringUtils;
import jp.quatenex.photoalbum.android.settings.parser.SettingsParser;
import jp.quatenex.photoalbum.android.settings.request.SettingsRequest;
import jp.quatenex.photoalbum.android.settings.request.UserProfileUpdateRequest;
import jp.quatenex.photoalbum.android.settings.request.UserSettingsUpdateRequest;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;

public class SettingsProfileActivity extends BaseActivity implements View.OnClickListener, AsyncTaskRequestListener {
    private static final String TAG = SettingsProfileActivity.class.getSimpleName();
    /**
     * Directory on external storage used for the camera's output file. setFileformBitmap builds
     * the same path from its own string, so both must be changed together.
     */
    public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera");
    
    /**
     * Request code for a gallery pick and also for the crop screen, because doCropPhoto reuses it;
     * onActivityResult handles both the same way.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    /**
     * Request code for the camera; its result only starts the crop step.
     */
    private static final int CAMERA_WITH_DATA = 3023;
    
    /** user profil update */
    public static final String USER_PROFILE_UPDATE = "PROFILE_UPDATE";
    /**
     * Task-type strings like these and "getUserProfile" are matched by equals in
     * onRequestComplete, so a new or changed one needs a matching branch there.
     */
    public static final String USER_PHOTO_ADD = "PHOTO_ADD";
    public static final String USER_USER_SETTING = "userSetting";
    
    /**
     * Width and height in pixels asked of the crop step by both getPhotoPickIntent and
     * getCropImageIntent, giving a square icon.
     */
    private static final int ICON_SIZE = 200;
    
    /**
     * Non-null only on the camera path, from doTakePhoto until the crop result arrives.
     * doPickPhotoFromGallery clears it, so a gallery result never inserts a stale camera file into
     * the media store.
     */
    private File mCurrentPhotoFile;
    /**
     * Kept as a path string and saved in onSaveInstanceState because the activity can be recreated
     * while the camera app is in front. The File field is not saved, so the camera result rebuilds
     * it from this path.
     */
    private String mTempPhotoFilePath;// 临时路径
    
    private TextView statusMessageTextView = null;

    private CheckBox findMeById = null;
    
    private CheckBox sendtoSuggestFriends = null;
    
    private TextView nickNameTextView = null;

    private ImageView thumNailView = null;

    /**
     * Stays "" until onCreate reads it from the LoginInfo bean; it must be set before onResume
     * calls requestUserProfile.
     */
    private String userHash = "";
    
    /**
     * Last parsed profile. It stays null until a profile response arrives, and doAsyncSettingTask
     * reads it to decide which description to send.
     */
    private User userInfo = null;
    
    private ImageDownloader imageDownloader;
    
    /**
     * One client per request kind; each starter cancels the previous instance of its kind before
     * replacing it.
     */
    private PhotoAlbumApiClient settingsTask = null;
    private PhotoAlbumApiClient settingAllTask = null;
    private PhotoAlbumApiClient photoAddTask = null;
    private PhotoAlbumApiClient userProfileTask = null;
    private PhotoAlbumApiClient userProfileUpateTask = null;
    
    /**
     * Listener for thumbnail loads that need no extra step: the cached image in initData and the
     * first server profile.
     */
    private ImageDownloaderListenerImpl imageDownloadListener = new ImageDownloaderListenerImpl(R.drawable.npa_default_profile_6, this);
    /**
     * Used after an upload, so the progress dialog opened in onActivityResult stays up until the
     * new thumbnail has finished loading.
     */
    private ImageDownloaderListenerImpl changedUserThumbnailDownloadListener = new ImageDownloaderListenerImpl(R.drawable.npa_default_profile_6, this) {
        @Override
        public void onLoadCompleted(ImageView imageView, boolean isSaved, SafeBitmap bitmap) {
            super.onLoadCompleted(imageView, isSaved, bitmap);
            SettingsProfileActivity.this.dismissProgressDialog();
        };
    };
    
    /**
     * The downloader and views are set up here because onResume calls initData next, which needs
     * imageDownloader, the views and userHash.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npa_settings_profile_activity);
        initImageDownloader();
        initUI();
        userHash = container.getBean(LoginInfo.class).getUserHash();
        // Only a warning; initData checks the network again and skips the requests if it is down.
        if (!NetworkInfoUtils.isNetworkAvaliable()) {
            Toast.makeText(SettingsProfileActivity.this, R.string.npa_network_error, Toast.LENGTH_SHORT).show();
        } 
        // Restores the camera file path after recreation so a pending CAMERA_WITH_DATA result can
        // still find the photo.
        loadBundle(savedInstanceState);
    }
    
    /**
     * Shows cached values at once, then asks the server for settings and profile, whose replies
     * overwrite the views in userSettingDone and getUserProfileDone.
     */
    private void initData() {
        if (ConfigUtil.getProfileMessage(this).length() > 0) {
            statusMessageTextView.setText(ConfigUtil.getProfileMessage(this));
            // The dark text colour is set only when a message exists; otherwise the view keeps its
            // layout look with a hint.
            statusMessageTextView.setTextColor(Color.rgb(54, 49, 49));
        }
        if (ConfigUtil.getProfileServerProxyImageUri(this).length() > 0) {    
            imageDownloader.download(ImageProxyURLUtils.makeURL(ConfigUtil.getProfileServerProxyImageUri(this), 
                                                                ImageProxyURLUtils.ThumbnalType.Crop._140x140), thumNailView, imageDownloadListener);
        }
        if (NetworkInfoUtils.isNetworkAvaliable()) {
            requestUserSetting();
            requestUserProfile(this, userHash, "getUserProfile");
        } else {
            Toast.makeText(SettingsProfileActivity.this, R.string.npa_network_error, Toast.LENGTH_SHORT).show();
        }

    }
    
    /**
     * The key must match the one written in onSaveInstanceState, or the temp path is lost on
     * recreation.
     */
    private void loadBundle(Bundle from){
    	if(from!=null){
    		mTempPhotoFilePath = from.getString("SettingProfileActivity.mTempPhotoFilePath");
    	}
    }
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("SettingProfileActivity.mTempPhotoFilePath", mTempPhotoFilePath);
	}

    /**
     * Runs on every return to the screen, for example after the edit screen or the camera, so the
     * cached values are shown and the server is asked again each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// The release runs through ImageCacheHelper's delayed release rather than directly here.
		ImageCacheHelper.releaseBitmapWithDelay(new Runnable() {
			@Override
			public void run() {
				releaseBitmap();
			}
		});
	}
	
	private void releaseBitmap(){
		// The guard covers the case where initUI never assigned the view.
		if (thumNailView != null) {
			ImageCacheHelper.releaseBitmapInImageView(thumNailView);
		}
	}

    @SuppressWarnings("deprecation")
	public void initUI() {
        setTitleText(R.string.npa_settings_profile);
        thumNailView = (ImageView)findViewById(R.id.npa_end_page_thumbnail_view);
        registerForContextMenu(thumNailView);
        thumNailView.setOnClickListener(SettingsProfileActivity.this);
        nickNameTextView = (TextView)findViewById(R.id.nick_name);
        statusMessageTextView = (TextView)findViewById(R.id.npa_settings_status_add_message);
        statusMessageTextView.setOnClickListener(SettingsProfileActivity.this);
        statusMessageTextView.setClickable(true);
        findMeById = (CheckBox)findViewById(R.id.npa_settings_find_me_id_check);
        sendtoSuggestFriends = (CheckBox)findViewById(R.id.npa_settings_share_album_check);
        findMeById.setOnClickListener(SettingsProfileActivity.this);
        sendtoSuggestFriends.setOnClickListener(SettingsProfileActivity.this);
        String nick = ConfigUtil.getNickName(this); 
        nickNameTextView.setText(nick);
    }
    
    private void initImageDownloader() {
        BeanContainer container = BeanContainerImpl.instance();
        // Clears the shared memory cache before any download, so the thumbnail is loaded fresh
        // instead of from a bitmap cached earlier.
        container.getBean(MemoryCacheHandler.class).clearCache();
        imageDownloader = container.getBean(ImageDownloader.class);
        // The shared listener bean gets this activity as its context; it is separate from the two
        // listener fields above.
        ImageDownloaderListenerImpl profileImageDownloadListener = container.getBean(ImageDownloaderListenerImpl.class);
        profileImageDownloadListener.setCurrentContext(this);
    }

    @Override
    public void onClick(View clickview) {
        // Dispatches on view id; only the four views registered in initUI reach here.
        switch (clickview.getId()) {
        case R.id.npa_settings_share_album_check:
            onShareAlbumCheck();
            break;
        case R.id.npa_end_page_thumbnail_view:
            onThumbnailViewClieck();
            break;
        case R.id.npa_settings_status_add_message:
            onStatusAddMessageClick();
            break;
        case R.id.npa_settings_find_me_id_check:
            onFindMeIdCheck();
            break;
        default:
            break;
        }
    }
    
    private void onThumbnailViewClieck() {
        if (!NetworkInfoUtils.isNetworkAvaliable()) {
            Toast.makeText(SettingsProfileActivity.this, R.string.npa_network_error, Toast.LENGTH_SHORT).show();
        }
        // The menu opens even without a network; onActivityResult checks the network again before
        // uploading.
        openContextMenu(thumNailView);
    }
    
    /**
     * The checkbox has already toggled when the click arrives, so isChecked is the new state. It
     * sends key 101 with 1 or 0, and the box is not reset if the request fails.
     */
    private void onShareAlbumCheck() {
        if (NetworkInfoUtils.isNetworkAvaliable()) {
            if (sendtoSuggestFriends.isChecked()) {
                EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "suggeston"));
                requestProfileUpdate(101, 1);
            } else {
                EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "suggestoff"));
                requestProfileUpdate(101, 0);
            }
        } else {
            Toast.makeText(SettingsProfileActivity.this, R.string.npa_network_error, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Same pattern as onShareAlbumCheck, but with key 100 for the find-me checkbox.
     */
    private void onFindMeIdCheck() {
        if (NetworkInfoUtils.isNetworkAvaliable()) {
            if (findMeById.isChecked()) {
                EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "findon"));
                requestProfileUpdate(100, 1);
            } else {
                EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "findoff"));
                requestProfileUpdate(100, 0);
            }
        } else {
            Toast.makeText(SettingsProfileActivity.this, R.string.npa_network_error, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Passes the cached message and original image uri to the edit screen. On return, onResume
     * shows the cached message again and refreshes from the server.
     */
    private void onStatusAddMessageClick() {
        Intent editIntent = new Intent(SettingsProfileActivity.this, SettingsProfileEditActivity.class);
        String description = ConfigUtil.getProfileMessage(this);
        String imagePath = ConfigUtil.getProfileServerOriginalImageUri(this);
        EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "message"));
        editIntent.putExtra("imagePath", imagePath);
        editIntent.putExtra("description", description);
        startActivity(editIntent);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids 1 and 2 must match the cases in onContextItemSelected.
        menu.add(0, 1, 0, R.string.npa_settings_take_picture);
        menu.add(0, 2, 0, R.string.npa_settings_gallery);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            doTakePhoto();
            EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "profiletakephoto"));
            break;
        case 2:
            doPickPhotoFromGallery();
            EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "profileroll"));
            break;
        default:
            break;
        }
        return super.onContextItemSelected(item);
    }
    

    /**
     * The pattern quotes IMG as a literal, then date and time to the second, then .jpg is
     * appended. Two calls within the same second give the same name.
     */
    public static String getPhotoFileName(){
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
		"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
    }


	/**
     * 从相机获取头像
     */
    protected void doTakePhoto() {
        try {
        	// The result of mkdirs is not checked; a directory that already exists is fine.
        	PHOTO_DIR.mkdirs();// 创建照片的存储目录
        	mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			// Stored before launching the camera so onSaveInstanceState can keep it if the
			// activity is destroyed meanwhile.
			mTempPhotoFilePath = mCurrentPhotoFile.getAbsolutePath();
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);


        } catch (ActivityNotFoundException e) {
            Toast.makeText(SettingsProfileActivity.this, "no photo founded", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 从相册中获取头像
     */
    protected void doPickPhotoFromGallery() {
        try {
        	// 选择本地照片，启动裁剪功能
            mCurrentPhotoFile = null;
            // On this path, onActivityResult gets the cropped bitmap in the "data" extra and has
            // no file to insert.
            final Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(SettingsProfileActivity.this, "no founded", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * 选择本地照片
     */
    public static Intent getPhotoPickIntent() {
        final Intent intent;
        intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				/*
				 * crop 在Intent中加入剪切的标志，允许快速裁剪图片，即执行裁剪操作的Activity
				 * 
				 * outputX 在Extra处指定所需图片的宽高
				 */
        // 裁剪图尺寸要正方形
        intent.setType("image/*");
        // These extras ask for a square crop of ICON_SIZE pixels returned as a bitmap in the
        // "data" extra, which is what onActivityResult reads.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", ICON_SIZE);
        intent.putExtra("outputY", ICON_SIZE);
        intent.putExtra("return-data", true);
        return intent;
    }
    
    public static Intent getTakePickIntent(File f) {
        Intent intent;
        // With EXTRA_OUTPUT the camera writes the full image to f, so the result handler reopens
        // that file instead of reading image data from the result intent.
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));// 设置输出图片的存储位置和格式
        return intent;
    }


	/**
	 * Results other than RESULT_OK, such as the user cancelling, are ignored, so no upload or crop
	 * starts.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// 结果码不等于取消时候
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_PICKED_WITH_DATA: {// 从相册选取后回调
					// Set only when this result comes from the crop of a camera shot; the original
					// photo is then inserted into the media store.
					if (mCurrentPhotoFile != null) {
						insertLocalProfileSave(mCurrentPhotoFile);
					}
                    if (NetworkInfoUtils.isNetworkAvaliable()) {
                        // The square cropped bitmap requested by the "return-data" extra of the
                        // pick or crop intent.
                        Bitmap photoBitmap = data.getParcelableExtra("data");
                        if (photoBitmap != null) {
                            photoBitmap = ImageUtils.createRoundedCornerBitmap(photoBitmap,
                                                                               4
                                    );
                            // The dialog is closed later by the upload chain: photoAddDone,
                            // setProfile, the thumbnail listener, or onRequestFailed.
                            showProgressDialog(R.string.npa_loading_saving);
                            doAddPhotoTask(photoBitmap);
                            // Also writes the rounded bitmap to a new JPEG and stores its
                            // media-store uri in ConfigUtil.
                            setFileformBitmap(photoBitmap);
                            EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "profilephoto"));
                        }
                    } else {
                        Toast.makeText(SettingsProfileActivity.this, R.string.npa_network_error, Toast.LENGTH_SHORT).show();
                    }
			   }
               break;
               case CAMERA_WITH_DATA:// 照相的回调
                   if (NetworkInfoUtils.isNetworkAvaliable()) {
                	// 把输出的文件路径存起来
					mCurrentPhotoFile = new File(mTempPhotoFilePath);
                    // The crop result returns under PHOTO_PICKED_WITH_DATA, and mCurrentPhotoFile
                    // is still set at that point.
                    doCropPhoto(mCurrentPhotoFile);
                   } else {
                       Toast.makeText(SettingsProfileActivity.this, R.string.npa_network_error, Toast.LENGTH_SHORT).show();
                   }
                break;
           }
        }
    }

	/**
	 * 插入到我到数据保存库.只保存原始文件用的
	 * 
	 * @param f
	 */
	private void insertLocalProfileSave(File f) {
		try {
			File saveFile = new File(f.getAbsolutePath());
			try {
				ConfigUtil.setProfileUri(this, android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), saveFile.getAbsolutePath(), saveFile.getName(), saveFile.getName()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			
		} catch (Exception e) {
			Toast.makeText(SettingsProfileActivity.this, "not founded", Toast.LENGTH_LONG).show();
		}
	}

    
    /**
     * 裁剪头像的绝对路径
     */
    public void doCropPhoto(File f) {
        if (NetworkInfoUtils.isNetworkAvaliable()) {
            Intent intent = getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } else {
            Toast.makeText(SettingsProfileActivity.this, R.string.npa_network_error, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Constructs an intent for image cropping. 调用图片剪辑程序
     */
    public static Intent getCropImageIntent(final Uri photoUri) {
        // Same crop extras as getPhotoPickIntent, applied to an existing image uri instead of a
        // picker.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", ICON_SIZE);
        intent.putExtra("outputY", ICON_SIZE);
        intent.putExtra("return-data", true);
        return intent;
    }
    
  

    
    
    /**
     * Compresses the bitmap as JPEG at quality 80 into a new timestamped file, inserts it into the
     * media store, stores the uri, and recycles the bitmap. It returns that uri, or "" if any step
     * throws first.
     */
    public String setFileformBitmap(Bitmap bitmap) {
        Bitmap backgroundBitmap = bitmap;
        String savePath = Environment.getExternalStorageDirectory()+"/DCIM/Camera";
        OutputStream outStream = null;
        PHOTO_DIR.mkdirs();// 创建照片的存储目录
        File file = new File(savePath, getPhotoFileName());

        String ret = "";
        try {
            outStream = new FileOutputStream(file);
            backgroundBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
            outStream.flush();
            outStream.close();
			ret = MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
            ConfigUtil.setProfileUri(this, ret);
            if (!backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
        	// Closes the stream when compress or write threw before the close inside the try.
        	if(outStream!=null){
        		try {
        			outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	
        }
        return ret;
    }
    
    /**
     * Picks the description to send: "" when userInfo is null or its description is empty,
     * otherwise the locally cached message. Example: server description "hi" with cached "hello"
     * sends "hello".
     */
    private void doAsyncSettingTask(final String imagePath) {
        String description = "";
        if (settingsTask != null) {
            settingsTask.cancel(true);
        }
        if (userInfo != null) {
            if (!StringUtils.isNotNull(userInfo.getDescription())) {
                description = "";
            } else  {
                description = ConfigUtil.getProfileMessage(this);
            }
        }
        // Right after cancel(true), a still-running previous task is not yet FINISHED. In that
        // case no update is sent and the progress dialog is closed here instead.
        if (settingsTask == null || (settingsTask.getStatus() == AsyncTask.Status.FINISHED)) {
            settingsTask = new PhotoAlbumApiClient(this);
            settingsTask.setJsonParser(new CommonParserImpl());
            settingsTask.execute(new PhotoAlbumApiPayload(USER_PROFILE_UPDATE, new UserProfileUpdateRequest(imagePath, description)));
        } else {
    		dismissProgressDialog();
		}
    }
    
    private void doAddPhotoTask(final Bitmap img) {
        if (photoAddTask != null) {
            photoAddTask.cancel(true);
        }
        // Only a null or finished client leads to a new upload; otherwise nothing is started.
        if (photoAddTask == null || (photoAddTask.getStatus() == AsyncTask.Status.FINISHED)) {
            photoAddTask = new PhotoAlbumApiClient(this);
            photoAddTask.setJsonParser(new MediaUploadParser());
            photoAddTask.execute(new PhotoAlbumApiPayload(USER_PHOTO_ADD, new UploadImageUrlRequest(img)));
        }
    }

    
    
    @Override
    public void onRequestComplete(PhotoAlbumApiPayload payload) {
    	String taskType = payload.getTaskType(); 
        if (taskType.equals(USER_PHOTO_ADD)) {
            photoAddDone(payload);
        } else if (taskType.equals(USER_PROFILE_UPDATE)) {
        	requestUserProfile(this, userHash, "getUploadedUserProfile");
        } else if (taskType.equals("getUserProfile")) {
            getUserProfileDone(payload, imageDownloadListener);
        } else if (taskType.equals("getUploadedUserProfile")) {
        	getUserProfileDone(payload, changedUserThumbnailDownloadListener);
        } else if (taskType.equals(USER_USER_SETTING)) {
            userSettingDone(payload);
        }
    }
    
    
    /**
     * Any non-zero flag checks the box. setChecked does not fire the OnClickListener, so this does
     * not send another update.
     */
    private void userSettingDone(PhotoAlbumApiPayload payload) {
        Setting userSetting = (Setting) payload.getParsedResultData();
        if (userSetting != null) {
            findMeById.setChecked(userSetting.getEnableFindUser() != 0);
            sendtoSuggestFriends.setChecked(userSetting.getEnableRecommend() != 0);
        }
    }

    /**
     * A null result only closes the dialog. An empty description shows the hint, and a description
     * that differs from the cache replaces the text and the cache, before setProfile handles the
     * image.
     */
    private void getUserProfileDone(final PhotoAlbumApiPayload payload, final ImageDownloaderListenerImpl downloadListener) {
        userInfo = (User)payload.getParsedResultData();
        if (userInfo == null) {
        	dismissProgressDialog();
        } else {
            if (!StringUtils.isNotNull(userInfo.getDescription())) {
                statusMessageTextView.setHint(getResources().getString(R.string.npa_settings_status_add_message));
            } else {
            	if(!userInfo.getDescription().equals(ConfigUtil.getProfileMessage(this))){
            		statusMessageTextView.setText(userInfo.getDescription());
            		statusMessageTextView.setTextColor(Color.rgb(54, 49, 49));
            		ConfigUtil.setProfileMessage(this, userInfo.getDescription());
            	}
            }
            setProfile(downloadListener);
        }
    }

    /**
     * The uploaded image's "url" from the parsed parameters becomes the new profile image; without
     * it the chain stops and the dialog closes.
     */
    private void photoAddDone(PhotoAlbumApiPayload payload) {
        String imagePath = payload.getParsedResultParams().get("url");
        if (imagePath != null) {
            doAsyncSettingTask(imagePath);
        } else {
        	dismissProgressDialog();
        }
    }
    
    /**
     * Called for any failed task. It closes the dialog, cancels an unfinished profile-update task,
     * and shows the server message only when it is non-empty.
     */
    @Override
    public void onRequestFailed(PhotoAlbumApiPayload errorPayload) {
    	dismissProgressDialog();
        if (settingsTask != null && settingsTask.getStatus() != AsyncTask.Status.FINISHED){
            settingsTask.cancel(true);
        }
        ErrorMessage errorMeesage = errorPayload.getErrorMessage();
        if (errorMeesage != null && StringUtils.isNotNull(errorMeesage.getMessage())) {
            Toast.makeText(getApplicationContext(), errorMeesage.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * The status string becomes the task type, so the reply is routed with either the plain or the
     * dialog-closing thumbnail listener.
     */
    private void requestUserProfile(final Context AsyncContext, String userHash, final String status){
        if (userProfileTask != null) {
            userProfileTask.cancel(true);
        }
        userProfileTask = new PhotoAlbumApiClient(AsyncContext);
        userProfileTask.setJsonParser(new UserParser());
        userProfileTask.execute(new PhotoAlbumApiPayload(status, new UserProfileRequest(userHash)));
    }
    
    /**
     * The reply is tagged USER_USER_SETTING and handled in userSettingDone.
     */
    private void requestUserSetting() {
        if (settingAllTask != null) {
            settingAllTask.cancel(true);
        }
        settingAllTask = new PhotoAlbumApiClient(this);			
        settingAllTask.setJsonParser(new SettingsParser());
        settingAllTask.execute(new PhotoAlbumApiPayload(USER_USER_SETTING, new SettingsRequest(this)));
    }
    
    /**
     * 保存设置
     * @param key
     * @param isCheck
     */
    private void requestProfileUpdate(int key, int isCheck) {
        if(userProfileUpateTask != null){
        	userProfileUpateTask.cancel(true);
        }
        userProfileUpateTask = new PhotoAlbumApiClient(this);
        UserSettingsUpdateRequest updateRequestU = new UserSettingsUpdateRequest(key, isCheck, null);
        userProfileUpateTask.setJsonParser(new CommonParserImpl());
        userProfileUpateTask.execute(new PhotoAlbumApiPayload("userprofileUpdate", updateRequestU));
    }
    
    /**
     * Downloads only when the server image path is non-empty and differs from the cached proxy
     * uri, then caches that path and the saved original. Example: after an upload the path
     * changes, so the new thumbnail loads; with the same path the dialog just closes.
     */
    private void setProfile(final ImageDownloaderListenerImpl downloadListener) {
    	if (StringUtils.isNotNull(userInfo.getImagePath()) && !userInfo.getImagePath().equals(ConfigUtil.getProfileServerProxyImageUri(this))) {
        	String imagePath = userInfo.getImagePath();
        	imageDownloader.download(ImageProxyURLUtils.makeURL(imagePath, ImageProxyURLUtils.ThumbnalType.Crop._140x140), thumNailView, downloadListener);
        	ConfigUtil.setProfileServerProxyImageUri(this,imagePath);
        	ConfigUtil.setProfileServerOriginalImageUri(this, userInfo.getImagePathSaved());
    	} else {
        	dismissProgressDialog();
    	}
    }
}
