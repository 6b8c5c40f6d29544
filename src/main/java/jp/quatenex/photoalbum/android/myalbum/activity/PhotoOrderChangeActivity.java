/*
 * Lets the user reorder an album's photos by long-press drag and drop, then sends the moves to the
 * server as one bulk request. Photos are read from a file in app storage. A drag controller, a
 * drag layer and a list adapter are wired together only when that list is non-empty. Each call to
 * appendHistoryToBulk adds one move to a JSON array, and Done posts the whole array through the
 * API client. The API listener finishes the screen with RESULT_OK on success or RESULT_CANCELED on
 * failure. While the screen is started, the shared image downloader's purge delay is set to zero,
 * and it is put back on stop.
 */
package jp.quatenex.photoalbum.android.myalbum.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.android.common.image.ImageDownloaderImpl;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.endpage2.listener.DefaultAlertRequestListener;
import jp.quatenex.photoalbum.android.myalbum.draganddrop.DragController;
import jp.quatenex.photoalbum.android.myalbum.draganddrop.DragLayer;
import jp.quatenex.photoalbum.android.myalbum.draganddrop.DragSource;
import jp.quatenex.photoalbum.android.myalbum.draganddrop.ImageCell;
import jp.quatenex.photoalbum.android.myalbum.draganddrop.OrderingPhoto;
import jp.quatenex.photoalbum.android.myalbum.draganddrop.PhotoColumnMappingAdapter;
import jp.quatenex.photoalbum.android.myalbum.parser.PhotoUpdateSortBulkParser;
import jp.quatenex.photoalbum.android.myalbum.prefs.MyAlbumPreferences;
import jp.quatenex.photoalbum.android.myalbum.request.PhotoUpdateSortBulkRequest;
import jp.quatenex.photoalbum.android.myalbum.util.MyAlbumConstFields;
import jp.quatenex.photoalbum.android.myalbum.util.MyAlbumUtils;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.model.Album;
import jp.quatenex.photoalbum.android.network.model.BaseUpdateSortBulk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoOrderChangeActivity extends BaseActivity implements View.OnLongClickListener {

    private static final String TAG = "PhotoOrderChangeActivity";
    private static final String REQ_PHOTO_UPDATE_SORT_BULK = "req_photo_update_sort_bulk";
    private static final int DONE_ID = 1;

    private BeanContainer container = BeanContainerImpl.instance();
    private PhotoAlbumApiClient apiClient;
    private DragController dragController;
    private PhotoColumnMappingAdapter adapter;
    private ListView listView;
    private TextView emptyTextView;
    private DragLayer dragLayer;
    private List<OrderingPhoto> photoList;
    private Album album;
    private ImageDownloader imageDownloader;
    private ImageDownloaderListenerImpl downloadListener;
    /**
     * Purge delay the shared downloader had when this screen was created, so that onStop can
     * restore it after onStart set it to zero.
     */
    private int pergeDelay;
    /**
     * One JSON object per recorded move, in call order; sent as a string by requestOrderChange.
     */
    private JSONArray sortHistory;

    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.npa_myalbum_photolist_order_change);

        sortHistory = new JSONArray();
        imageDownloader = container.getBean(ImageDownloader.class);
        downloadListener = container.getBean(ImageDownloaderListenerImpl.class);
        // Read before onStart runs, so the value saved is the downloader's own setting and not the
        // zero this screen sets.
        pergeDelay = ((ImageDownloaderImpl)imageDownloader).getDelayBeforePurge();
        initUI();
        // loadData needs the views found by initUI, so this order must be kept.
        loadData();
        boolean hasSeen = MyAlbumPreferences.hasSeenOrderChangGuide(this);
        if (!hasSeen) {
            showGuide();
        }
    }

    private void initUI() {
        dragLayer = (DragLayer) findViewById(R.id.dragLayer);
        listView = (ListView) findViewById(R.id.npa_myalbum_photolist_order_change);
        listView.setSelector(R.drawable.npa_myalbum_selector_null);
        emptyTextView = (TextView) findViewById(R.id.noPhotoText);

        setTitleText(R.string.npa_myalbum_order_change_title);
        setTitleRightButton(R.attr.imgBtnDone);
    }

    @Override
    public void onClickRightTitleButton(View view) {
        EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("alp", "functionorderdone"));
        handleDone();
    }

    private void handleDone() {
        // adapter is only built inside the album-not-null, photos-not-empty branch of loadData, so
        // a non-null adapter also means album is set when requestOrderChange reads its id.
        if (adapter != null) {
            showProgressDialog(R.string.npa_loading_processing);
            requestOrderChange();
        } else {
            // With no album or no photos there is nothing to send, so the screen closes without
            // setting a result.
            finish();
        }
    }

    /**
     * Reads the album from the "Album" extra. With no album, neither the list nor the empty text
     * is updated. With an empty or null photo list, only the empty text is shown. Otherwise the
     * controller is handed both to the list adapter and to the drag layer, and the layer is set as
     * the controller's drag listener.
     */
    private void loadData() {
        album = getIntent().getParcelableExtra("Album");
        if (album != null) {
            photoList = loadPhotoList();
            if (photoList != null && !photoList.isEmpty()) {
                dragController = new DragController(this, listView);
                adapter = new PhotoColumnMappingAdapter(this, dragController, photoList, imageDownloader, downloadListener);
                listView.setAdapter(adapter);
                dragLayer.setDragController(dragController);
                dragController.setDragListener(dragLayer);
            } else {
                emptyTextView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private List<OrderingPhoto> loadPhotoList() {
        String input = this.getFilesDir() + "/" + MyAlbumConstFields.PHOTO_LIST_SERIALIZED_FILE_NAME;
        List<OrderingPhoto> photos = MyAlbumUtils.readPhotoListFromFile(input);
        return photos;
    }

    /**
     * Shows the one-time guide at fixed pixel sizes from dimension resources, with the window
     * behind dimmed by half. Closing it in any way that fires the dismiss listener stores the seen
     * flag, so it is not shown again.
     */
    private void showGuide() {
        View view =  getLayoutInflater().inflate(R.layout.npa_myalbum_photolist_order_change_guide, null);
        int width = getResources().getDimensionPixelSize(R.dimen.npa_order_change_guide_width);
        int height = getResources().getDimensionPixelSize(R.dimen.npa_order_change_guide_height);
        dialog = new Dialog(this, R.style.GuideDialog);
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));
        dialog.getWindow().getAttributes().dimAmount = 0.5f;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MyAlbumPreferences.setOrderChangGuideSeen(PhotoOrderChangeActivity.this, true);
            }
        });
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.orderChangeGuideCloseButton);
        closeButton.setOnClickListener(new GuideCloseListener(dialog));
        dialog.show();

    }

    @Override
    protected void onStart() {
        super.onStart();
        ((ImageDownloaderImpl)imageDownloader).setDelayBeforePurge(0, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((ImageDownloaderImpl)imageDownloader).setDelayBeforePurge(pergeDelay);
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            // The listener is removed first so that tearing down the screen does not mark the
            // guide as seen when the user never closed it.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false outside touch mode leaves the long click unconsumed, so no drag starts
        // from keyboard or trackball input.
        if (!v.isInTouchMode()) {
            return false;
        }
        return startDrag(v);
    }

    /**
     * The view must be an ImageCell that also implements DragSource, or a cast fails. Its cell
     * number is boxed and passed as the drag info. dragController is only set when photos were
     * loaded.
     */
    public boolean startDrag(View v) {
        DragSource dragSource = (DragSource) v;
        Integer dragInfo = new Integer((((ImageCell) v).cellNumber));
        dragController.startDrag(v, dragSource, dragInfo, 0);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, DONE_ID, 0, R.string.done).setIcon(R.drawable.npa_icon_done);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;

        switch (item.getItemId()) {
            case DONE_ID:
                // The menu path reports a different event name from the title button path,
                // "hfunctionorderdone" against "functionorderdone", but both run the same
                // handleDone.
                EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("alp", "hfunctionorderdone"));
                handleDone();
                processed = true;
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    private DefaultAlertRequestListener listener = new DefaultAlertRequestListener(this) {
        @Override
        public void onRequestComplete(PhotoAlbumApiPayload payload) {
            String request = payload.getTaskType();
            // Only the bulk-sort task type is handled; replies for any other task type are ignored
            // here.
            if (REQ_PHOTO_UPDATE_SORT_BULK.equals(request)) {
                dismissProgressDialog();
                BaseUpdateSortBulk photoUpdateSortBulk = (BaseUpdateSortBulk) payload.getParsedResultData();
                // The update count is only logged next to the history length; it does not change
                // the result.
                int updatedCount = photoUpdateSortBulk.getUpdateCount();
                Logger.d(TAG, "onRequestComplete() sortHistory.length() = " + sortHistory.length() + ", photoUpdateSortBulk.getUpdateCount() = " + updatedCount);
                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        public void onRequestFailed(PhotoAlbumApiPayload payload) {
            dismissProgressDialog();
            // The result is set to canceled before the base listener shows the error, which
            // closes the screen once it is dismissed.
            setResult(RESULT_CANCELED);
            super.onRequestFailed(payload);
        }

    };

    private void requestOrderChange() {
        // If no move was recorded, this is the string of an empty JSON array, and the request is
        // still sent.
        String bulk = sortHistory.toString();
        Logger.d(TAG, "[requestOrderChange] bulk=" + bulk);

        PhotoUpdateSortBulkRequest request = new PhotoUpdateSortBulkRequest(album.getAlbumId(), bulk);
        // A new client is created for each request, and the result is delivered to the listener
        // field above.
        apiClient = new PhotoAlbumApiClient(listener, this);
        apiClient.setJsonParser(new PhotoUpdateSortBulkParser());
        apiClient.execute(new PhotoAlbumApiPayload(REQ_PHOTO_UPDATE_SORT_BULK, request));

    }

    /**
     * Records the photo at targetPosition with the ids of its current neighbours in photoList. The
     * neighbours are those present at call time. For example, with photos [A, B, C]: position 0
     * gives {targetPhotoId: A, nextPhotoId: B}, and position 2 gives {targetPhotoId: C,
     * previousPhotoId: B}. An edge position simply leaves out the missing key. A position outside
     * 0 to size minus 1 makes photoList.get throw before anything is stored.
     */
    public void appendHistoryToBulk(int targetPosition) {
        try {
            JSONObject bulkItem = new JSONObject();
            bulkItem.put("targetPhotoId", photoList.get(targetPosition).getPhotoId());
            if ((targetPosition - 1) >= 0) {
                bulkItem.put("previousPhotoId", photoList.get(targetPosition - 1).getPhotoId());
            }
            if ((targetPosition + 1) < photoList.size()) {
                bulkItem.put("nextPhotoId", photoList.get(targetPosition + 1).getPhotoId());
            }
            Logger.d(TAG, "appendHistoryToBulk() bulkItem=" + bulkItem.toString());
            sortHistory.put(bulkItem);
        } catch (JSONException e) {
            // A JSON failure is only printed, and that move is not added to the history.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super is called first, so the cancel event is recorded while the screen is already
        // finishing.
        super.onBackPressed();
        EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("alp", "hfunctionordercancel"));
    }

    class GuideCloseListener implements View.OnClickListener {

        Dialog dialog;

        public GuideCloseListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The seen flag is also written here, on top of the write from the dialog's dismiss
            // listener.
            dialog.dismiss();
            MyAlbumPreferences.setOrderChangGuideSeen(PhotoOrderChangeActivity.this, true);
        }
    }


}
