/*
 * Hosts four child activities in a tab host whose stock tab widget is hidden and driven instead by
 * four buttons in the layout, and keeps the badge counts on those buttons up to date. onCreate
 * applies the theme and layout, then sends a logged-out user back to the splash screen. Otherwise
 * it picks the starting tab from settings, then a restored bundle, then the launching intent, with
 * later sources winning, before updateUI wires the buttons and selects that tab. onResume requests
 * feed counts and a notice count, and the results arrive through onRequestComplete and
 * onNoticeCountChanged. The broadcast receiver and the notice listener are registered at the end
 * of onCreate and released in onDestroy.
 */
package jp.quatenex.photoalbum.android;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.android.common.login.util.LanguageUtil;
import jp.quatenex.android.common.service.NaverService;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.android.navernotice.bbs.BBSNoticeNetConfig;
import jp.quatenex.android.navernotice.bbs.NoticesCounter;
import jp.quatenex.common.android.popupnotice.PopupNoticeConfig;
import jp.quatenex.common.android.popupnotice.PopupNoticeManager;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.ActivityUtils;
import jp.quatenex.photoalbum.android.feed.activity.FeedActivity;
import jp.quatenex.photoalbum.android.feed.util.FeedRequestUtils;
import jp.quatenex.photoalbum.android.friends.activity.FriendsActivity;
import jp.quatenex.photoalbum.android.myalbum.activity.MyAlbumActivity;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.model.FeedCount;
import jp.quatenex.photoalbum.android.network.upload.FileUploader;
import jp.quatenex.photoalbum.android.network.util.Config;
import jp.quatenex.photoalbum.android.network.util.GraphicsUtils;
import jp.quatenex.photoalbum.android.push.PushUtils;
import jp.quatenex.photoalbum.android.settings.activity.PhotoAlbumPopupNoticeShowingActivity;
import jp.quatenex.photoalbum.android.settings.activity.SettingsActivity;
import jp.quatenex.photoalbum.android.settings.theme.NpaTheme;
import jp.quatenex.photoalbum.android.settings.theme.ThemeUtils;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;
import jp.quatenex.photoalbum.android.settings.util.NoticeCountNotifier;

public class MainTabActivity extends TabActivity implements AsyncTaskRequestListener,
        NoticeCountNotifier.NoticeCountListener {

    private static final String TAG = MainTabActivity.class.getSimpleName();

    /**
     * Intent extra holding the tab index to open; checkIntent ignores negative values, and
     * updateUI replaces values above MENUID_SETTINGS with the my album tab.
     */
    public static final String EX_TAB_ID = "ex_tab_id";

    /**
     * Boolean intent extra; when true, checkIntent shows the invite dialog.
     */
    public static final String EX_INVITE_EXISTS = "ex_invite_exists";

    public static final String MAIN_TAB_DATA = "mainTabData";

    /**
     * Static, so its value is shared by every instance; the friends button sets it to true before
     * switching tabs.
     */
    public static boolean isFriendTabClickedFromMainTab = true;

    /**
     * Tab to show; -1 until onCreate loads the configured default, and any value outside 0..3
     * makes updateUI fall back to the my album tab.
     */
    private int currentTabIndex = -1;

    /**
     * These indices are passed straight to TabHost.setCurrentTab, so they must match the order in
     * which updateTab adds the tabs.
     */
    public static final int MENUID_MYALBUM = 0;

    public static final int MENUID_FEED = 1;

    public static final int MENUID_FRIEND = 2;

    public static final int MENUID_SETTINGS = 3;

    /**
     * Lets the anonymous receiver below use this activity as its Context.
     */
    private Context currentContext = this;

    private RelativeLayout myalbumTabButton;

    private RelativeLayout feedTabButton;

    private RelativeLayout friendTabButton;

    private RelativeLayout settingsTabButton;

    /**
     * Returns false both when the container holds no login bean and when the bean reports it is
     * not logged in.
     */
    private boolean hasLoginInfo() {
        // 로그인 상태 Check 후 정상일 때만 처리하도록 한다.
        BeanContainer container = BeanContainerImpl.instance();
        PersistentLoginInfo loginInfo = (PersistentLoginInfo) container.getBean(LoginInfo.class);

        if (loginInfo == null || !loginInfo.isLogined()) {
            return false;
        }
        return true;
    }

    /**
     * The zero delay extra asks the splash screen for no wait, and finish removes this activity so
     * back does not return to it.
     */
    private void finishAndStartSplash() {
        Intent intent = new Intent();
        intent.setClass(this, SplashScreenActivity.class);
        intent.putExtra("ex_splash_time_in_millis", 0L);
        startActivity(intent);
        finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before the layout is inflated for its styles to apply, which is
        // why the login check waits until after setContentView.
        GraphicsUtils.initDisplayMetricsIfNeeded(this);
        setTheme(NpaTheme.getStyle(ConfigUtil.getSettingsTheme(this)));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.npa_maintab);

        //로그인 되어 있지 않은 경우에는 SplashScreen으로 Back
        //xml디자인 적용을 위해 setTheme()과 setContent() 후에 처리해야함
        if (!hasLoginInfo()) {
            finishAndStartSplash();
            return;
        }

        checkPopupNotice();

        initBadgeCountView();

        // default tab 설정
        currentTabIndex = getConfiguredDefaultTab();

        //OS 메모리에 의한 intent 복구 처리
        if (savedInstanceState != null) {
            Logger.d(TAG, "onCreate() : savedInstanceState is NOT null.");

            // A restored bundle overrides the configured default tab, and
            // PushUtils.requestUserLogin is called again with the stored device token.
            loadSavedInstanceState(savedInstanceState);
            PushUtils.requestUserLogin(this, null, ConfigUtil.getDeviceToken(this));
        }

        // Checked after the restored state, so an EX_TAB_ID extra wins over both the default and
        // the bundle.
        checkIntent(getIntent());

        updateUI();

        startNaverServiceIfNeeded();

        // 이미지 업로드를 다시 등록하고 시작한다.
        FileUploader.getInstance().restart(this);

        // Only reached on the logged-in path, so onDestroy can run without these registrations
        // ever having been made.
        registerReceivers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs even when onCreate returned early, so unregisterReceivers must cope with receivers
        // that were never registered.
        unregisterReceivers();
    }

    private int getConfiguredDefaultTab() {
        return ConfigUtil.getSettingsMainTab(this);
    }

    private void loadSavedInstanceState(Bundle saved) {
        // Reads the key written by onSaveInstanceState; getInt yields 0, the my album tab, when
        // the key is absent.
        currentTabIndex = saved.getInt("MainTabActivity.currentTabIndex");
        Logger.d(TAG, "loadSavedInstanceState : " + currentTabIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.d(TAG, "onSaveInstanceState : " + getTabHost().getCurrentTab());
        // Saves the tab host's real position rather than currentTabIndex.
        outState.putInt("MainTabActivity.currentTabIndex", getTabHost().getCurrentTab());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "onNewIntent()");

        // Lets a new launch, such as the one from the invite dialog, switch tabs on the running
        // instance; updateTab does not add the tabs a second time because they already exist.
        checkIntent(intent);
        updateUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This activity implements AsyncTaskRequestListener, and a task of type getFeedCount is
        // handled in onRequestComplete.
        FeedRequestUtils.getFeedCount(this, ConfigUtil.getDeviceToken(this));

        // 설정 탭의 공지 뱃지 수를 요청한다.
        requestBBSBadgeRequest();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A null intent changes nothing; a missing tab extra reads as -1 and keeps currentTabIndex,
     * while any index of 0 or more is taken here and range-checked later in updateUI.
     */
    private void checkIntent(Intent intent) {
        if (intent != null) {
            int tabIndex = intent.getIntExtra(EX_TAB_ID, -1);
            if (tabIndex >= 0) {
                currentTabIndex = tabIndex;
            }

            boolean showInviteMessage = intent.getBooleanExtra(EX_INVITE_EXISTS, false);
            if (showInviteMessage) {
                showInviteMessage();
            }
        }
    }

    private void startNaverServiceIfNeeded() {
        // Starts NaverService only when PushUtils reports that C2DM is not available.
        if (PushUtils.isC2DMAvailable(this) == false) {
            Intent intent = new Intent();
            intent.setClass(this, NaverService.class);
            startService(intent);
        }
    }

    /**
     * Each button is looked up again and gets a listener that logs a stats click event and then
     * switches tabs; a button missing from the layout is skipped.
     */
    private void updateUI() {
        myalbumTabButton = (RelativeLayout) findViewById(R.id.npa_myalbum_tab_button);
        if (null != myalbumTabButton) {
            myalbumTabButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("mnu", "myalbum"));
                    if (setCurrentTab(MENUID_MYALBUM, false)) {
                    }
                }
            });
        }

        feedTabButton = (RelativeLayout) findViewById(R.id.npa_feed_tab_button);
        if (null != feedTabButton) {
            feedTabButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("mnu", "feed"));
                    if (setCurrentTab(MENUID_FEED, false)) {
                    }
                }
            });
        }

        friendTabButton = (RelativeLayout) findViewById(R.id.npa_friends_tab_button);
        if (null != friendTabButton) {
            friendTabButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("mnu", "friends"));
                    MainTabActivity.isFriendTabClickedFromMainTab = true;

                    if (setCurrentTab(MENUID_FRIEND, false)) {
                    }
                }
            });
        }

        settingsTabButton = (RelativeLayout) findViewById(R.id.npa_settings_tab_button);
        if (null != settingsTabButton) {
            settingsTabButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("mnu", "etc"));
                    if (setCurrentTab(MENUID_SETTINGS, false)) {
                    }
                }
            });
        }

        updateTab();

        // For example, an EX_TAB_ID of 5 fails this check and the my album tab (0) is shown
        // instead.
        if (currentTabIndex >= 0 && currentTabIndex <= MENUID_SETTINGS) {
            setCurrentTab(currentTabIndex, false);
        } else {
            setCurrentTab(MENUID_MYALBUM, false);
        }
    }

    /**
     * Tabs are added only while the widget is empty, so later updateUI calls from onNewIntent do
     * not duplicate them; the stock widget is hidden because the layout buttons drive selection.
     */
    private void updateTab() {
        TabHost tabHost = getTabHost();
        if (tabHost.getTabWidget().getTabCount() == 0) {
            createMyAlbumTab();
            createFeedTab();
            createFriendTab();
            createSettingsTab();
        }
        tabHost.getTabWidget().setVisibility(View.GONE);
        tabHost.getTabWidget().setScrollContainer(false);
        tabHost.setBackgroundResource(ThemeUtils.resolveAttribute(this, R.attr.imgBg));
    }

    /**
     * Each create method uses the localized name as both tag and indicator, with an intent to the
     * child activity as content.
     */
    private void createMyAlbumTab() {
        TabHost tabHost = getTabHost();

        Intent in = new Intent(this, MyAlbumActivity.class);
        String tabName = getResources().getString(R.string.myalbum);

        tabHost.addTab(tabHost.newTabSpec(tabName).setIndicator(tabName).setContent(in));
    }

    private void createFeedTab() {
        TabHost tabHost = getTabHost();

        Intent in = new Intent(this, FeedActivity.class);
        String tabName = getResources().getString(R.string.feed);

        tabHost.addTab(tabHost.newTabSpec(tabName).setIndicator(tabName).setContent(in));
    }

    private void createFriendTab() {
        TabHost tabHost = getTabHost();

        Intent in = new Intent(this, FriendsActivity.class);
        String tabName = getResources().getString(R.string.friend);

        tabHost.addTab(tabHost.newTabSpec(tabName).setIndicator(tabName).setContent(in));
    }

    private void createSettingsTab() {
        TabHost tabHost = getTabHost();

        Intent in = new Intent(this, SettingsActivity.class);
        String tabName = getResources().getString(R.string.settings);

        tabHost.addTab(tabHost.newTabSpec(tabName).setIndicator(tabName).setContent(in));
    }

    /**
     * Returns true when the tab host was on a different tab before the call, and also records the
     * index, publishes it and marks only the matching button as selected.
     */
    private boolean setCurrentTab(final int viewId, final boolean bRefresh) {
        boolean bChanged = false;
        TabHost tabHost = getTabHost();
        if (tabHost.getCurrentTab() != viewId) {
            bChanged = true;
        }
        tabHost.setCurrentTab(viewId);
        currentTabIndex = viewId;

        // Observers of MainTabData are notified on every call, even when the tab did not change.
        MainTabData.getInstance().setSelectedTabIndex(viewId);

        if (null != myalbumTabButton) {
            myalbumTabButton.setSelected(viewId == MENUID_MYALBUM);
        }

        if (null != feedTabButton) {
            feedTabButton.setSelected(viewId == MENUID_FEED);
        }

        if (null != friendTabButton) {
            friendTabButton.setSelected(viewId == MENUID_FRIEND);
        }

        if (null != settingsTabButton) {
            settingsTabButton.setSelected(viewId == MENUID_SETTINGS);
        }

        return bChanged;
    }

    private void checkPopupNotice() {
        PopupNoticeManager.checkNotice(this, new PopupNoticeConfig("photoalbum", Config.getPopupNoticeUrl(), LanguageUtil.getPreferredLocale(),
                PhotoAlbumPopupNoticeShowingActivity.class));
    }

    /**
     * Both badge views are handed to the application object, which shows them when the feed or
     * friends counts are raised.
     */
    private void initBadgeCountView() {
        TextView feedBadgeCountView = (TextView) findViewById(R.id.npa_feed_new_count);
        TextView friendBadgeCountView = (TextView) findViewById(R.id.npa_friends_new_count);

        // 피드, 친구 각 탭별로 뱃지 카운트가 증가되어 있을 경우 표시 처리
        PhotoAlbumApplication.initMenuBadgeCountView(feedBadgeCountView, friendBadgeCountView);
    }

    /**
     * Builds the notice board request; the Handler is created here during onResume, so replies are
     * handled on this thread.
     */
    private void requestBBSBadgeRequest() {
        BBSNoticeNetConfig newNoticeConfig = new BBSNoticeNetConfig();
        newNoticeConfig.setBaseURL(Config.getBBSUrl());
        newNoticeConfig.setServiceId("photoalbum-android");
        newNoticeConfig.setLocale(LanguageUtil.getPreferredLocale());
        NoticesCounter newNotice = new NoticesCounter(this, newNoticeConfig, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 128:
                    Logger.d(TAG, "REQUEST INITIATED");
                    break;
                case 160:
                    // Only the reply logged as complete carries a count, an Integer in msg.obj,
                    // which is forwarded to NoticeCountNotifier; this activity registered as its
                    // listener in registerReceivers.
                    int badgeCnt = (Integer) msg.obj;
                    Logger.d(TAG, "REQUEST COMPLETE. COUNT: " + msg.obj);

                    NoticeCountNotifier.getInstance().notifyChanged(badgeCnt);
                    break;
                case 192:
                    Logger.d(TAG, "REQUEST ERROR");
                    break;
                default:
                    break;
                }
            }
        });

        newNotice.requestNewNoticesCount();
    }

    @Override
    public void onRequestComplete(PhotoAlbumApiPayload payload) {
        // Only the getFeedCount task is handled; a count of zero or less leaves the existing
        // badges as they are.
        if (payload.getTaskType().equals("getFeedCount")) {
            FeedCount feedCountObj = (FeedCount) payload.getParsedResultData();
            int feedCnt = feedCountObj.getFeedCount();
            if (feedCnt > 0) {
                PhotoAlbumApplication.setFeedCountMenuBadge(feedCnt);
            }
            // A positive recommend count is stored in the application object and set on both the
            // menu badge and the tab badge.
            int recommendCnt = feedCountObj.getRecommendCount();
            if (recommendCnt > 0) {
                PhotoAlbumApplication.setRecommendCountMenuBadge(recommendCnt);
                PhotoAlbumApplication.setRecommendCount(recommendCnt);
                PhotoAlbumApplication.setRecommendCountTabBadge(recommendCnt);
            }
        }
    }

    @Override
    public void onRequestFailed(PhotoAlbumApiPayload payload) {
        // Failures are only logged; the badges keep their previous values.
        String taskType = payload.getTaskType();
        String errorMsg = payload.getErrorMessage().getMessage();
        Logger.d(TAG, "onRequestFailed : " + taskType + ", ErrorMessage=" + errorMsg);
    }

    /**
     * Pressing OK relaunches this activity on the friends tab through ActivityUtils, which reaches
     * onNewIntent when the activity is already running.
     */
    public void showInviteMessage() {
        AlertDialog inviteDialog = new AlertDialog.Builder(this).setMessage(R.string.npa_friends_invite_message)
                .setPositiveButton(R.string.npa_ok_en, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoFindFriendsTab();
                    }
                })
                .create();
        inviteDialog.show();
    }

    private void gotoFindFriendsTab() {
        ActivityUtils.launchMainTabActivityWithTabId(this, MainTabActivity.MENUID_FRIEND);
        // Static flag on FriendsActivity, set right after the launch call.
        FriendsActivity.isFromInviteDialog = true;
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.quatenex.photoalbum.android.action.login_complete");
        filter.addAction("jp.quatenex.photoalbum.android.action.push_receive");
        registerReceiver(receiver, filter);

        // registerListener returns the current count, so a count fetched before this activity
        // registered still shows on the settings badge.
        int initialBadgeCount = NoticeCountNotifier.getInstance().registerListener(this);
        updateSettingsBadge(initialBadgeCount);
    }

    private void unregisterReceivers() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, as on the early-finish path, so exceptions are caught here.
            unregisterReceiver(receiver);

            NoticeCountNotifier.getInstance().unregisterListener(this);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Both actions trigger a new feed count request, whose result reaches onRequestComplete like
     * the one from onResume.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                Logger.d(TAG, "intent or action is null");
                return;
            }
            String action = intent.getAction();
            if ("jp.quatenex.photoalbum.android.action.login_complete".equals(action)
                    || "jp.quatenex.photoalbum.android.action.push_receive".equals(action)) {
                FeedRequestUtils.getFeedCount(currentContext, ConfigUtil.getDeviceToken(currentContext));
            }
        }
    };

    @Override
    public void onNoticeCountChanged(int count) {
        updateSettingsBadge(count);
    }

    /**
     * A positive count is shown as text; zero or less hides the view with INVISIBLE, which keeps
     * its space in the layout.
     */
    private void updateSettingsBadge(int badgeCnt) {
        TextView badgeView = (TextView) this.findViewById(R.id.npa_settings_new_count);

        if (badgeCnt > 0) {
            badgeView.setText(String.valueOf(badgeCnt));
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.INVISIBLE);
        }
    }
}
