/*
 * Shows the user's push-notification settings as a master switch plus seven per-event checkboxes,
 * and sends each toggle to the server. onCreate fills the boxes from the shared
 * PersistentNotificationInfo cache when that cache is initialised, and always asks the server for
 * fresh settings; the "userSetting" reply refreshes both the cache and the boxes. Each click
 * handler records the setting type and the inverse of the cached value in static fields, sends an
 * update and logs a click event. A "userSettingUpdate" reply commits that pending value to the
 * cache, or refetches everything if the cache is empty, while a failure flips the clicked box
 * back; both paths reset the pending fields to -1.
 */
package jp.quatenex.photoalbum.android.settings.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.feed.util.FeedConstFields;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.model.Setting;
import jp.quatenex.photoalbum.android.network.util.NetworkInfoUtils;
import jp.quatenex.photoalbum.android.settings.preference.PersistentNotificationInfo;
import jp.quatenex.photoalbum.android.settings.util.SettingsConstFields;
import jp.quatenex.photoalbum.android.settings.util.SettingsRequestUtils;

/**
 * 알림 설정 상세
 */
public class SettingsNotificationDetailActivity extends BaseActivity implements AsyncTaskRequestListener {
    
    private static final String TAG = SettingsNotificationDetailActivity.class.getSimpleName();

    /**
     * Static singleton cache of the last known server settings; the click handlers read it, not
     * the checkboxes, to compute the value they send.
     */
    private static PersistentNotificationInfo persistentNotiInfo = PersistentNotificationInfo.getInstance();
    
    /**
     * Static, so the pending change is shared by every instance of this screen. Only one change is
     * tracked at a time, and a second click before the reply caches the first and replaces it. -1 means
     * nothing is pending.
     */
    private static int requestActivityType = -1;
    /**
     * The 0/1 value sent with the pending change, or -1 when nothing is pending.
     */
    private static int requestSettingValue = -1;
    
    
    /**
     * Holds the per-event checkboxes; hidden whenever push notifications as a whole are off.
     */
    LinearLayout pushSettingsLayout = null;
    CheckBox notificationEnableCheck = null;
    CheckBox addMeAsFriendCheck = null;
    CheckBox checkMyAlbumCheck = null;
    CheckBox likeMyPhotoCheck = null;
    CheckBox commentOnMyPhotoCheck = null;
    CheckBox commentAfterMeCheck = null;
    CheckBox shareAlbumCheck = null;
    CheckBox addNewPhotoCheck = null;
    
    
    /**
     * setContentView must precede initUI, and initUI must precede initData, or the view fields are
     * still null when the boxes are filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The network check only shows a warning; the screen still loads and the settings request
        // below is still sent.
        if(!NetworkInfoUtils.isNetworkAvaliable()) {
            Toast.makeText(this, R.string.npa_network_error, Toast.LENGTH_SHORT).show();
        }
        setContentView(R.layout.npa_settings_notification_detail_activity);
        initUI();
        
        
        // Filling from the cache first shows the last known values before the server replies; when
        // the cache is empty the boxes keep their layout defaults until then.
        if(persistentNotiInfo.isInitilized()) {
            Setting setting =  persistentNotiInfo.getNotificationInfo();
            initData(setting);
        }
        // The reply arrives in onRequestComplete with task type "userSetting".
        SettingsRequestUtils.getUserSetting(this);
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initUI() {
        setTitleText(R.string.npa_settings_notification);
        pushSettingsLayout = (LinearLayout) findViewById(R.id.npa_push_settings_layout);
        notificationEnableCheck = (CheckBox) findViewById(R.id.npa_settings_notification_enable_check);
        addMeAsFriendCheck = (CheckBox) findViewById(R.id.npa_settings_me_as_friend_check);
        checkMyAlbumCheck = (CheckBox) findViewById(R.id.npa_settings_check_my_album_check);
        likeMyPhotoCheck = (CheckBox) findViewById(R.id.npa_settings_like_my_photo_check);
        commentOnMyPhotoCheck = (CheckBox) findViewById(R.id.npa_settings_comment_on_my_photo_check);
        commentAfterMeCheck = (CheckBox) findViewById(R.id.npa_settings_comment_after_me_check);
        shareAlbumCheck = (CheckBox) findViewById(R.id.npa_settings_share_album_check);
        addNewPhotoCheck = (CheckBox) findViewById(R.id.npa_settings_add_new_photo_check);
    }
    
    private void initData(Setting setting) {
        // Only exactly 1 checks the box and only exactly 0 hides the layout, so for any other
        // value the box is unchecked while the layout stays visible.
        notificationEnableCheck.setChecked(setting.getPushEnable() == 1 ? true : false);
        pushSettingsLayout.setVisibility(setting.getPushEnable() == 0 ? View.GONE: View.VISIBLE);
        // With no push block, the seven per-event boxes keep whatever state they already had.
        if (setting.getPush() != null) {
            addMeAsFriendCheck.setChecked(getBooleanValue(setting.getPush().getUserFriended()));
            checkMyAlbumCheck.setChecked(getBooleanValue(setting.getPush().getAlbumVisited()));
            likeMyPhotoCheck.setChecked(getBooleanValue(setting.getPush().getPhotoLiked()));
            commentOnMyPhotoCheck.setChecked(getBooleanValue(setting.getPush().getPhotoCommented()));
            commentAfterMeCheck.setChecked(getBooleanValue(setting.getPush().getTrackCommented()));
            shareAlbumCheck.setChecked(getBooleanValue(setting.getPush().getAlbumShared()));
            addNewPhotoCheck.setChecked(getBooleanValue(setting.getPush().getPhotoAdded()));
        }
    }
    
    /**
     * Maps 1 to true and 0, or any other number, to false.
     */
    private boolean getBooleanValue(int value) {
        return value == 1 ? true:false;
    }
    
    
    //////////////////////////// 이벤트 리스너 핸들러  ////////////////////////////////////
    /**
     * 알림 설정 체크박스 클릭 핸들러
     * @param view
     */
    public void onNotificationEnableCheck(View view){
        // Must run before the static fields are reassigned below, otherwise the earlier pending
        // value would be dropped without reaching the cache.
        savePendingNotificationPreference();
        requestActivityType = SettingsConstFields.SettingType.pushEnable.idx;
        // The new value inverts the cached one rather than reading the checkbox: a cached
        // pushEnabled of 1 sends 0 and logs "pushalloff", and a cached 0 sends 1 and logs
        // "pushallon".
        requestSettingValue = persistentNotiInfo.getPushEnabled() == 1 ? 0:1;
        // Android has already toggled the checkbox on click, so the layout follows the new state
        // at once; restoreStatusWhenRequestFailed undoes it if the update fails.
        pushSettingsLayout.setVisibility(notificationEnableCheck.isChecked() ? View.VISIBLE: View.GONE);
        SettingsRequestUtils.updateUserSetting(this, requestActivityType, requestSettingValue, null);
        String action = requestSettingValue == 0 ? "pushalloff":"pushallon";
        EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", action));
    }
    
    /**
     * 회원님을 친구로 추가하면 알림  체크박스 클릭 핸들러
     * @param view
     */
    public void onMeAsFriendCheck(View view){
        savePendingNotificationPreference();
        // The per-event handlers store an ActivityType ordinal, while the master switch stores
        // SettingType idx; saveNotificationPreference and restoreStatusWhenRequestFailed dispatch
        // on these same expressions, so a new handler must be added to both chains.
        requestActivityType = FeedConstFields.ActivityType.userFriended.ordinal();
        requestSettingValue = persistentNotiInfo.getUserFriended() == 1 ? 0:1;
        SettingsRequestUtils.updateUserSetting(this, requestActivityType, requestSettingValue, null);
        // The logged action is derived from the value just sent, so it names the target state,
        // e.g. 0 gives "pushfriendoff".
        String action = requestSettingValue == 0 ? "pushfriendoff":"pushfriendon";
        EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", action));
    }
    
    /**
     * 여러분을 확인하면 알림 체크박스 클릭 핸들러
     * @param view
     */
    public void onMyAlbumCheck(View view){
        savePendingNotificationPreference();
        requestActivityType = FeedConstFields.ActivityType.albumVisited.ordinal();
        requestSettingValue = persistentNotiInfo.getAlbumVisited() == 1 ? 0:1;
        SettingsRequestUtils.updateUserSetting(this, requestActivityType, requestSettingValue, null);
        String action = requestSettingValue == 0 ? "pushcheckoff":"pushcheckon";
        EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", action));
    }
    
    /**
     * 내 사진에 공감하면 알림 체크박스 클릭  핸들러
     * @param view
     */
    public void onLikeMyPhotoCheck(View view){
        savePendingNotificationPreference();
        requestActivityType = FeedConstFields.ActivityType.photoLiked.ordinal();
        requestSettingValue = persistentNotiInfo.getPhotoLiked() == 1 ? 0:1;
        SettingsRequestUtils.updateUserSetting(this, requestActivityType, requestSettingValue, null);
        String action = requestSettingValue == 0 ? "pushlikeoff":"pushlikeon";
        EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", action));
    }
    
    /**
     * 내 사진에 댓글을 남기면 알림 체크박스 클릭 핸들러
     * @param view
     */
    public void onCommentOnMyPhotoCheck(View view){
        savePendingNotificationPreference();
        requestActivityType = FeedConstFields.ActivityType.photoCommented.ordinal();
        requestSettingValue = persistentNotiInfo.getPhotoCommented() == 1 ? 0:1;
        SettingsRequestUtils.updateUserSetting(this, requestActivityType, requestSettingValue, null);
        String action = requestSettingValue == 0 ? "pushcommentoff":"pushcommenton";
        EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", action));
    }
    
    /**
     * 내가 남긴 댓글 뒤에 댓글이 달리면 알림  체크박스 클릭 핸들러
     * @param view
     */
    public void onCommentAfterMeCheck(View view){
        savePendingNotificationPreference();
        // This handler stores the photoTracked ordinal, and the same ordinal selects
        // setTrackCommented and commentAfterMeCheck in the dispatch chains below.
        requestActivityType = FeedConstFields.ActivityType.photoTracked.ordinal();
        requestSettingValue = persistentNotiInfo.getTrackCommented() == 1 ? 0:1;
        SettingsRequestUtils.updateUserSetting(this, requestActivityType, requestSettingValue, null);
        String action = requestSettingValue == 0 ? "pushcommentafteroff":"pushcommentafteron";
        EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", action));
    }
    
    /**
     * 앨범을 공유하면 알림 체크박스 클릭 핸들러
     * @param view
     */
    public void onShareAlbumCheck(View view){
        savePendingNotificationPreference();
        requestActivityType = FeedConstFields.ActivityType.albumShared.ordinal();
        requestSettingValue = persistentNotiInfo.getAlbumShared() == 1 ? 0:1;
        SettingsRequestUtils.updateUserSetting(this, requestActivityType, requestSettingValue, null);
        String action = requestSettingValue == 0 ? "pushshareoff":"pushshareon";
        EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", action));
    }
    
    /**
     * 새 사진을 추가하면 알림 체크박스 클릭 핸들러
     * @param view
     */
    public void onAddNewPhotoCheck(View view){
        savePendingNotificationPreference();
        requestActivityType = FeedConstFields.ActivityType.photoAdded.ordinal();
        requestSettingValue = persistentNotiInfo.getPhotoAdded() == 1 ? 0:1;
        SettingsRequestUtils.updateUserSetting(this, requestActivityType, requestSettingValue, null);
        String action = requestSettingValue == 0 ? "pushaddoff":"pushaddon";
        EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", action));
    }

    
    //////////////////////////// 네트워크 리퀘스트 리스너 ////////////////////////////////////
    @Override
    public void onRequestComplete(PhotoAlbumApiPayload apiPayload) {
        String taskType = apiPayload.getTaskType();
        // A full settings reply replaces the cache and redraws every box from it.
        if (taskType.equals("userSetting")) {
            Setting setting = (Setting)apiPayload.getParsedResultData();
            persistentNotiInfo.setSettingInfo(setting);
            initData(setting);
        } else if (taskType.equals("userSettingUpdate")) {
            // With no cached settings there is nothing to patch, so the whole setting set is
            // fetched again instead of committing the single value.
            if(!persistentNotiInfo.isInitilized()) {
                SettingsRequestUtils.getUserSetting(this);
            } else {
                saveNotificationPreference();
            }
            // Clearing the pending change stops a later click from committing it to the cache a
            // second time.
            requestActivityType = -1;
            requestSettingValue = -1;
        }
    }
    
    /**
     * 알림 설정값을 바꾼 경우 저장한다.
     */
    private void saveNotificationPreference() {
        // Writes the pending value into the matching cache field; an unmatched type, including -1,
        // leaves the cache unchanged.
        if(requestActivityType == SettingsConstFields.SettingType.pushEnable.idx) {
            persistentNotiInfo.setPushEnabled(requestSettingValue);
        } else if (requestActivityType == FeedConstFields.ActivityType.userFriended.ordinal()) {
            persistentNotiInfo.setUserFriended(requestSettingValue);
        } else if (requestActivityType == FeedConstFields.ActivityType.albumVisited.ordinal()) {
            persistentNotiInfo.setAlbumVisited(requestSettingValue);
        } else if (requestActivityType == FeedConstFields.ActivityType.photoLiked.ordinal()) {
            persistentNotiInfo.setPhotoLiked(requestSettingValue);
        } else if (requestActivityType == FeedConstFields.ActivityType.photoCommented.ordinal()) {
            persistentNotiInfo.setPhotoCommented(requestSettingValue);
        } else if (requestActivityType == FeedConstFields.ActivityType.photoTracked.ordinal()) {
            persistentNotiInfo.setTrackCommented(requestSettingValue);
        } else if (requestActivityType == FeedConstFields.ActivityType.albumShared.ordinal()) {
            persistentNotiInfo.setAlbumShared(requestSettingValue);
        } else if (requestActivityType == FeedConstFields.ActivityType.photoAdded.ordinal()) {
            persistentNotiInfo.setPhotoAdded(requestSettingValue);
        }
    }
    
    private int getVisibility(boolean b) {
        return b ? View.VISIBLE : View.GONE;
    }
    
    /**
     * Commits only when a change is actually pending and the cache holds server data to patch.
     */
    private void savePendingNotificationPreference() {
        if (requestActivityType != -1 && persistentNotiInfo.isInitilized()) {
            saveNotificationPreference();
        }
    }
    
    @Override
    public void onRequestFailed(PhotoAlbumApiPayload apiPayload) {
        // Must run before the reset below, because it picks which checkbox to revert from
        // requestActivityType.
        restoreStatusWhenRequestFailed();
        requestActivityType = -1;
        requestSettingValue = -1;
        String errorMsg = apiPayload.getErrorMessage().getMessage();
        // An empty or null message produces no toast; the UI is still reverted.
        if(!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 알림설정에 실패했을 경우 UI 를 더이상 변경될 수 있는 상태로 복원한다.
     */
    private void restoreStatusWhenRequestFailed() {
        // The click already flipped the box, so inverting its current state restores the previous
        // one: a box checked by the failed click becomes unchecked and the push layout is hidden
        // again.
        if(requestActivityType == SettingsConstFields.SettingType.pushEnable.idx) {
            boolean isChecked = notificationEnableCheck.isChecked();
            notificationEnableCheck.setChecked(!isChecked);
            pushSettingsLayout.setVisibility(getVisibility(!isChecked));
        } else if (requestActivityType == FeedConstFields.ActivityType.userFriended.ordinal()) {
            // Per-event boxes are reverted the same way, by inverting whatever state the click
            // left them in.
            addMeAsFriendCheck.setChecked(addMeAsFriendCheck.isChecked() ? false:true);
        } else if (requestActivityType == FeedConstFields.ActivityType.albumVisited.ordinal()) {
            checkMyAlbumCheck.setChecked(checkMyAlbumCheck.isChecked() ? false:true);
        } else if (requestActivityType == FeedConstFields.ActivityType.photoLiked.ordinal()) {
            likeMyPhotoCheck.setChecked(likeMyPhotoCheck.isChecked() ? false:true);
        } else if (requestActivityType == FeedConstFields.ActivityType.photoCommented.ordinal()) {
            commentOnMyPhotoCheck.setChecked(commentOnMyPhotoCheck.isChecked() ? false:true);
        } else if (requestActivityType == FeedConstFields.ActivityType.photoTracked.ordinal()) {
            commentAfterMeCheck.setChecked(commentAfterMeCheck.isChecked() ? false:true);
        } else if (requestActivityType == FeedConstFields.ActivityType.albumShared.ordinal()) {
            shareAlbumCheck.setChecked(shareAlbumCheck.isChecked() ? false:true);
        } else if (requestActivityType == FeedConstFields.ActivityType.photoAdded.ordinal()) {
            addNewPhotoCheck.setChecked(addNewPhotoCheck.isChecked() ? false:true);
        }
    }

}
