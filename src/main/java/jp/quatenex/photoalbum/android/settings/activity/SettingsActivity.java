/*
 * Settings hub: each row handler logs a "set" click event and opens a sub-screen, a web page or
 * the main-page dialog. Upload progress is kept live through a broadcast receiver. Any of seven
 * upload actions makes it re-read the uploader's total status, and a Handler message then shows or
 * hides the progress bar. The notice badge comes from NoticeCountNotifier, both its initial count
 * at registration and later changes through onNoticeCountChanged. The receiver and the notice
 * listener are registered in onCreate and removed in onDestroy, so those two calls must stay
 * paired.
 */
package jp.quatenex.photoalbum.android.settings.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.network.upload.FileUploader;
import jp.quatenex.photoalbum.android.network.upload.UploadInfo;
import jp.quatenex.photoalbum.android.network.util.Config;
import jp.quatenex.photoalbum.android.network.util.NetworkInfoUtils;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;
import jp.quatenex.photoalbum.android.settings.util.NoticeCountNotifier;
import jp.quatenex.photoalbum.android.settings.util.SettingsUtil;

public class SettingsActivity extends BaseActivity implements View.OnLongClickListener, NoticeCountNotifier.NoticeCountListener {

	/**
	 * Matched in onActivityResult to persist the login returned by the login screen.
	 */
	static final int LOGIN_REQUEST = 1;
    
	Handler mLuncherHandler=null;
	Button loginOutButton = null;
	Button dbtest = null;
	boolean isRunning = false;

	TextView profileTextView = null;
	TextView themeTextView= null;
	TextView accountTextView= null;
	TextView accountTextViewName=null;
	TextView notificationTextView= null;
	TextView uploadStatusTextView=null;
	TextView imageQualityTextView= null;
    TextView mainPage = null;
    TextView mainPageName = null;
    ProgressBar uploadProgres  =null;
    RelativeLayout npaEndAccountLayout = null;
    TextView linkedServiceTextView;
    TextView pcNewBadgeTextView;
    
    /**
     * The help paths are relative and are prefixed with the server URL by appendServerUrl; the PC
     * URLs below are used as they stand.
     */
    private static final String HELP_URL_EN = "/html/help/droid_en.html";
    private static final String HELP_URL_JA = "/html/help/droid_ja.html";
    
    private static final String PC_URL_EN = "http://guide.example/m/guide/en";
    private static final String PC_URL_JA = "http://guide.example/m/guide/ja";

	/**
	 * A missing network only raises a toast; the UI and receivers are still set up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npa_settings);
		if (!NetworkInfoUtils.isNetworkAvaliable()) {
			Toast.makeText(SettingsActivity.this, R.string.npa_network_error,  Toast.LENGTH_SHORT).show();
		}
		initUI();
		
		registerReceivers();
	}

	protected void onStart() {
		super.onStart();
		
        // Stored tab 0 shows my album and 1 shows feed; any other value, such as 2 or an
        // unexpected 5, falls through to friend.
        int mainTabValue = ConfigUtil.getSettingsMainTab(this);
        if (mainTabValue == 0) {
            mainPageName.setText(R.string.myalbum);
        } else if (mainTabValue == 1) {
            mainPageName.setText(R.string.feed);
        } else {
            mainPageName.setText(R.string.friend);
        }
        
        String userNick = ConfigUtil.getNickName(this);        
        accountTextViewName.setText(userNick);
	}

	@Override
	protected void onResume() {	
		super.onResume();

		updateUploadStatus();
		// The PC "new" badge stays visible until onPcPageClick marks the PC information as
		// checked.
		updatePCPrBadgeVisibility(!ConfigUtil.isCheckedPCInfomation(this));
	}
	
	public void initUI(){	
		setTitleText(R.string.settings);
		this.profileTextView = (TextView)findViewById(R.id.npa_settings_profile);
		
		this.themeTextView = (TextView)findViewById(R.id.npa_settings_theme);
		this.accountTextView = (TextView)findViewById(R.id.npa_settings_main_account);
		this.accountTextViewName = (TextView)findViewById(R.id.npa_settings_main_account_name);		
		this.notificationTextView = (TextView)findViewById(R.id.npa_settings_notification);		
		this.uploadStatusTextView =  (TextView)findViewById(R.id.npa_settings_upload_status);
		this.uploadProgres = (ProgressBar)findViewById(R.id.npa_settings_upload_progress);
		this.imageQualityTextView = (TextView) findViewById(R.id.npa_settings_image_quality); 
		
		this.mainPage = (TextView) findViewById(R.id.npa_settings_main_page);
		this.mainPageName = (TextView) findViewById(R.id.npa_end_main_page_name);
		// Long-clicking either main-page label opens the same dialog, id 0, as onMainPageClick.
		this.mainPage.setOnLongClickListener(this);
		this.mainPageName.setOnLongClickListener(this);
		
		this.linkedServiceTextView = (TextView) findViewById(R.id.npa_settings_linked_service);
		this.pcNewBadgeTextView = (TextView) findViewById(R.id.npa_settings_pc_new_badge);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only RESULT_OK for LOGIN_REQUEST saves the login and refreshes the button text; other
		// results are ignored.
		case LOGIN_REQUEST: {
			if (resultCode == RESULT_OK) {
				LoginInfo loginInfo = container.getBean(LoginInfo.class);
				if (loginInfo instanceof PersistentLoginInfo) {
					PersistentLoginInfo persistentLoginInfo = (PersistentLoginInfo)loginInfo;
					persistentLoginInfo.save();
					showLoginStatus();
				}
			}
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sets the button label to the literal "logout" or "login", depending on whether the login is
	 * present and logged in.
	 */
	private void showLoginStatus() {
		LoginInfo loginInfo = container.getBean(LoginInfo.class);
		if (loginInfo != null && loginInfo.isLogined()) {
			loginOutButton.setText("logout");
		} else {
			loginOutButton.setText("login");
		}
	}


	
    /**
     * All seven actions go to one receiver that ignores which action arrived and just recomputes
     * the status.
     */
    public void registerReceivers() {     
        IntentFilter filter = new IntentFilter();
		filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_STARTED");
        filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_ENDED");

		filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_LOCAL_COPY_PROGRESS");
		filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_COMPLETED");
		filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_DELETED");
		filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_FAILED");
		filter.addAction("jp.quatenex.photoalbum.android.action.ACTION_UPLOAD_FILE_STARTED");
        registerReceiver(mBroadcastReceiver, filter);
        
        // registerListener returns the current count, which is shown at once instead of waiting
        // for the first change callback.
        int initialBadgeCnt = NoticeCountNotifier.getInstance().registerListener(this);
        updateNoticeBadgeCount(initialBadgeCnt);
    }

    /**
     * Returning false leaves the long click unconsumed.
     */
    public boolean onLongClick(View v){
        this.showDialog(0);
        return false;
    }	
    
    /**
     * The receiver field is nulled after unregistering, and the notice listener is removed so the
     * notifier no longer calls back into this activity.
     */
    public void unregisterReceivers() {
        unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;
        NoticeCountNotifier.getInstance().unregisterListener(this);
    }
  
    protected Dialog onCreateDialog(int id) {

    	AlertDialog alert = null;
        // The stored tab index preselects the matching dialog item, so the index must line up with
        // the order of npa_settings_main_page_dialog_items.
        int mainPage = ConfigUtil.getSettingsMainTab(this);
    	switch (id) {
        case 0:
            // Single-choice dialog for picking the main page
            alert = new AlertDialog.Builder(this).setIcon(null).setTitle(R.string.npa_settings_main_page)
            .setSingleChoiceItems(R.array.npa_settings_main_page_dialog_items, mainPage, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Each choice updates the label, persists its index and logs its own event.
                    // Picking item 1, for example, stores 1, so onStart later shows feed. The
                    // dialog is then dismissed.
                    switch (whichButton) {
                        case 0:
                            mainPageName.setText(R.string.myalbum);
                            ConfigUtil.setSettingsMainTab(SettingsActivity.this, whichButton);
                            EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "mainmy"));
                            break;
                        case 1:
                            mainPageName.setText(R.string.feed);
                            ConfigUtil.setSettingsMainTab(SettingsActivity.this, whichButton);
                            EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "mainfeed"));
                            break;
                        case 2:
                            mainPageName.setText(R.string.friend);
                            ConfigUtil.setSettingsMainTab(SettingsActivity.this, whichButton);
                            EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "mainfriends"));
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            }).create();                       
            break;          
            
        default:
            break;
            
        }
        return alert;

    }
	
	/**
	 * Unregistering here balances the registration made in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
		finish();
	}

	@Override
	protected boolean isChildOfMainTabActivity() {
		// Tells the base activity that this screen is hosted inside the main tab activity.
		return true;
	}

	/**
	 * Message what 1 shows the upload progress bar and 0 hides it; other values are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				uploadProgres.setVisibility(View.GONE);
				break;
			case 1:
				uploadProgres.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	private	BroadcastReceiver	mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any broadcast with a non-null action triggers a refresh; intent extras are not read.
			if (action != null) {
				updateUploadStatus();
			}
		}
	};
	

	/**
	 * READY and UPLOADING both show the bar, and every other status hides it. A null total info
	 * leaves the bar as it was.
	 */
	private void updateUploadStatus() {
		FileUploader uploader = FileUploader.getInstance();
		UploadInfo uploadInfo = uploader.getTotalUploadInfo();
		if(uploadInfo!=null){
			switch (uploadInfo.getStatus()) {
			case READY:
			case UPLOADING: {
				mHandler.sendEmptyMessage(1);

				break;
			}
			default: {
				mHandler.sendEmptyMessage(0);

				break;
			}
			}
		}
		
	}

	public void onProfileClick(View view) {
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "profile"));
		
		startActivity(new Intent(this, SettingsProfileActivity.class));
	}

	public void onDesignThemeClick(View view) {
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "design"));
		
		startActivity(new Intent(this, SettingsThemeActivity.class));
	}

	/**
	 * The page opens only with a network, and only then is the PC information marked checked, so
	 * the badge hides on the next onResume.
	 */
	public void onPcPageClick(View view) {
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "pc"));
		
        if (!NetworkInfoUtils.isNetworkAvaliable()) {
            Toast.makeText(SettingsActivity.this, R.string.npa_network_error,  Toast.LENGTH_SHORT).show();
        } else {
            SettingsUtil.startSettingsWebViewActivityForResult(this, getPcPageUrl(), getResources().getString(R.string.npa_settings_pc_title), true, -1, -1);
            ConfigUtil.setPCInformationChecked(this, true);
        }
	}

	public void onNotificationClick(View view) {
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "push"));
		
		startActivity(new Intent(this, SettingsNotificationActivity.class));
	}

	public void onUploadStatusClick(View view) {
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "upload"));
		
		startActivity(new Intent(this, SettingsUploadStatusActivity.class));
	}

	public void onImageQualityClick(View view) {
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "quality"));
		
		startActivity(new Intent(this, SettingsImageQualityActivity.class));
	}

	public void onLinkedServiceClick(View view) {
	    EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "service"));
	    
	    startActivity(new Intent(this, SettingsLinkedServiceActivity.class));
	}
	
	
	public void onMainPageClick(View view) {
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "main"));
		
		showDialog(0);
	}

	/**
	 * Needs a network; the URL comes from getHelpPageUrl, which prefixes the server URL.
	 */
	public void onHelpClick(View view) {
        EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "help"));
        
        if (!NetworkInfoUtils.isNetworkAvaliable()) {
            Toast.makeText(SettingsActivity.this, R.string.npa_network_error,  Toast.LENGTH_SHORT).show();
        } else {
            SettingsUtil.startSettingsWebViewActivityForResult(this, getHelpPageUrl(), getResources().getString(R.string.npa_settings_help), true, -1, -1);
        }
	}

	public void onNoticeClick(View view) {
	    EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "notices"));
	    
	    startActivity(new Intent(this, SettingsNoticeActivity.class));
	}

	public void onAccountClick(View view) {
	    EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "account"));
	    
	    startActivity(new Intent(this, SettingsAccountActivity.class));
	}
    
    private String getHelpPageUrl() {
        String url = HELP_URL_EN;        
        // The check is a substring match on the locale's string form against "ja_JP". For example,
        // "ja_JP" picks Japanese, while plain "ja" without a country falls back to English.
        String languageCode = getResources().getConfiguration().locale.toString();
        if(languageCode.contains(Locale.JAPAN.toString())) { 
            url = HELP_URL_JA;
        }

        return this.appendServerUrl(url);
    }

    /**
     * Uses the same locale test as the help page, but returns an absolute URL with no server
     * prefix.
     */
    private String getPcPageUrl() {
        String url = PC_URL_EN;
        String languageCode = getResources().getConfiguration().locale.toString();
        if(languageCode.contains(Locale.JAPAN.toString())) { 
            url = PC_URL_JA;
        }

        return url;
    }

    private String appendServerUrl(String contentUrl) {        
        // Concatenates the configured server URL and the relative path with no separator added, so
        // the path must begin with "/".
        return new StringBuffer().append(Config.getServerUrl()).append(contentUrl).toString();        
    }

    @Override
    public void onNoticeCountChanged(int count) {
        updateNoticeBadgeCount(count);
    }
    
    /**
     * The badge and the show-more arrow are mutually exclusive; true shows the badge and hides the
     * arrow.
     */
    private void updatePCPrBadgeVisibility(boolean visibleBadge) {
        ImageView moreView = (ImageView) findViewById(R.id.npa_settings_pcpr_show_more_view);
        if (visibleBadge) {
            moreView.setVisibility(View.GONE);
            pcNewBadgeTextView.setVisibility(View.VISIBLE);
        } else {
            moreView.setVisibility(View.VISIBLE);
            pcNewBadgeTextView.setVisibility(View.GONE);
        }
        
    }
    
    private void updateNoticeBadgeCount(int cnt) {
        TextView badgeView = (TextView) findViewById(R.id.npa_settings_notice_badge_count);
        ImageView moreView = (ImageView) findViewById(R.id.npa_settings_notice_show_more_view);    
        // A positive count shows the number, for example 3 as "3", and hides the arrow. Zero or a
        // negative count hides the badge and shows the arrow.
        if (cnt > 0) {
            badgeView.setText(String.valueOf(cnt));
            badgeView.setVisibility(View.VISIBLE);
            moreView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.GONE);
            moreView.setVisibility(View.VISIBLE);
        }
    }
    
}
