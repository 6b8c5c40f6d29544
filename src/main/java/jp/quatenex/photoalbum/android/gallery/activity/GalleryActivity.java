/*
 * Shows the images of one media bucket as a selectable list and returns the chosen file paths to
 * the caller. onCreate sets a cancelled result, builds the views, restores title, uri, media type
 * and album from saved state or from the launching intent, and then starts a loader thread. That
 * thread builds the image list and a GalleryAdapter, then messages the handler so the UI thread
 * can attach the adapter and show the photo count. The activity's monitor and the destroyed flag
 * coordinate the loader with onDestroy, so whichever of the two runs second releases what exists.
 * The upload button puts the adapter's selected paths into the result and finishes.
 */
package jp.quatenex.photoalbum.android.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.camera.ImageManager;
import com.android.camera.gallery.IImageList;

import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.gallery.adapter.GalleryAdapter;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

public class GalleryActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Extra key for the selected paths; GalleryPickerActivity reads the same key in
     * launchUploadPhotosActivity.
     */
    public static final String RESULT_PHOTO_PATH_LIST = "result_photo_path_list";

    /**
     * Sent by the loader thread only after the adapter has been assigned.
     */
    private static final int MSG_LOADING_IMAGELIST_DONE = 100;

    private TextView uploadButton;
    private ImageView uploadIcon;
    private TextView uploadText;
    private TextView uploadTextCount;
    private ListView fileGrid;
    private TextView fileCountText;
    private TextView fileCountTextNumbers;
    private Uri uri = null;
    private String title = "";
    private GalleryAdapter adapter;
    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread, where the views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_LOADING_IMAGELIST_DONE:
                finishLoadingImageList();
                break;
            }
        }
    };

    /**
     * Bit mask read by the loader thread; extractIntent keeps only its lowest bit.
     */
    private int mediaType;
    private ImageManager.ImageListParam mParam;

    private Album album;

    // Guarded by this activity's monitor; set once onDestroy has run.
    private boolean destroyed = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cancelled result stays in force unless the upload button replaces it, so leaving
        // with back returns RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        
        initUI();
        
        // extractIntent must run before setAllImages, because the loader thread reads mediaType
        // and uri; updateUI(0) starts the button disabled with "(0)".
        extractIntent(savedInstanceState);
        updateUI(0);
        setAllImages();
    }

    private void extractIntent(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            final String savedUri = savedInstanceState.getString("uri");
            // The uri is saved as a string, and a missing one comes back as null.
            uri = savedUri != null ? Uri.parse(savedUri) : null;
            mediaType = savedInstanceState.getInt("mediaType");
            album = savedInstanceState.getParcelable("Album");
        } else {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                title = extras.getString("windowTitle");
                uri = (Uri) extras.get("uri");
                // keep only the image media type
                mediaType = extras.getInt("mediaTypes", mediaType) & 1;
                final Album parcelableExtra = intent.getParcelableExtra("Album");
                album = parcelableExtra;
            }
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("title", title);
        outState.putString("uri", uri != null ? uri.toString() : null);
        outState.putInt("mediaType", mediaType);
        outState.putParcelable("Album", album);
        
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the block in the loader thread: if no adapter exists yet, the loader sees
        // destroyed and closes its list instead of building one.
        synchronized (this) {
            destroyed = true;
            if (adapter != null) {
                adapter.releaseResource();
            }
        }
    }
    
    private void initUI() {
        
        setContentView(R.layout.npa_myalbum_gallery_activity);

        uploadButton = (TextView) findViewById(R.id.uploadSelectButton);
        uploadIcon = (ImageView) findViewById(R.id.uploadSelectIcon);
        uploadText = (TextView) findViewById(R.id.uploadSelectButton_text);
        uploadTextCount = (TextView) findViewById(R.id.uploadSelectButton_count);
        uploadButton.setOnClickListener(this);
        
        fileGrid = (ListView)findViewById(R.id.uploadSelectGrid);
        fileCountText = (TextView)findViewById(R.id.selectHeaderText);
        // The footer is added here, before setAdapter runs in finishLoadingImageList, and it holds
        // the total photo count text.
        final View footer = View.inflate(this, R.layout.npa_myalbum_gallery_footer, null);
        fileGrid.addFooterView(footer);
        fileGrid.setSelector(R.drawable.npa_myalbum_selector_null);
        fileCountTextNumbers = (TextView) footer.findViewById(R.id.npa_myalbum_gallery_footer_textview);
    }

    private void setAllImages() {
        showProgressDialog(R.string.npa_myalbum_album_loading);
        final Activity activity = this;
        
        new Thread() {
            public void run() {
                // With a null uri the bucket id passed is null, and otherwise it is the uri's
                // bucketId query parameter.
                mParam = ImageManager.getImageListParam(ImageManager.DataLocation.EXTERNAL, mediaType, 2, 
                                                                 uri != null ? uri.getQueryParameter("bucketId") : null);
                IImageList allImages = ImageManager.makeImageList(getContentResolver(), mParam);
                synchronized (GalleryActivity.this) {
                    if (destroyed) {
                        // onDestroy ran before any adapter was made, so only the image list is
                        // left to release.
                        allImages.close();
                        return;
                    }
                    adapter = new GalleryAdapter(activity, allImages);
                }
                
                // Reached only when the adapter was created; the message moves the remaining work
                // onto the UI thread.
                handler.sendEmptyMessage(MSG_LOADING_IMAGELIST_DONE);
            };
        }.start();
    }

    private void finishLoadingImageList() {
        dismissProgressDialog();
        fileGrid.setAdapter(adapter);
        // The footer text is filled from the adapter's item count through a format string.
        fileCountTextNumbers.setText(getResources().getString(R.string.npa_myalbum_photocount, adapter.getItemCount()));
    }

    /**
     * Enabled exactly when selectedCount is positive: 3 gives a live button with blue text, a
     * shadow and "(3)"; 0 gives a disabled button with plain text and "(0)".
     */
    private void updateUI(int selectedCount) {
        if(StringUtils.isNotNull(title)) {
        	fileCountText.setText(title);
        }
        
        boolean isEnabled = 0 < selectedCount;
        uploadButton.setEnabled(isEnabled);
        uploadIcon.setEnabled(isEnabled);
        
        if(isEnabled) {
            uploadButton.setBackgroundResource(R.drawable.npa_myalbum_selector_save_photos_bg);
            uploadIcon.setBackgroundResource(R.drawable.npa_myalbum_selector_save_photos_icon);
            uploadText.setTextColor(getResources().getColor(R.color.light_blue));
            uploadTextCount.setTextColor(getResources().getColor(R.color.light_blue));
            uploadText.setShadowLayer(2, 0, -1, Color.BLACK);
            uploadTextCount.setShadowLayer(2, 0, -1, Color.BLACK);
        } else {
            uploadText.setTextColor(getResources().getColor(R.color.oapaque_white));
            uploadTextCount.setTextColor(getResources().getColor(R.color.oapaque_white));
            uploadButton.setBackgroundResource(R.drawable.npa_myalbum_selector_save_photos_bg);
            uploadIcon.setBackgroundResource(R.drawable.npa_myalbum_selector_save_photos_icon);
            uploadText.setShadowLayer(0, 0, 0, Color.BLACK);
            uploadTextCount.setShadowLayer(0, 0, 0, Color.BLACK);
        }
        
        uploadTextCount.setText("(" + selectedCount + ")");
    }
    
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.uploadImage:
            {
                // Recomputes the button state from the current size of the adapter's selection.
                updateUI(adapter.getSelectedList().size());
                break;
            }
            case R.id.uploadSelectButton:
            case R.id.uploadSelectIcon:
            {
                // Records the click event before building the result.
                EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("upl", "add"));
                Intent resultData = new Intent();
                // Hands the adapter's selected paths back under RESULT_PHOTO_PATH_LIST and then
                // closes.
                resultData.putStringArrayListExtra(RESULT_PHOTO_PATH_LIST, adapter.getSelectedList());
                setResult(RESULT_OK, resultData);
                finish();
                break;
            }
        }
    }
}
