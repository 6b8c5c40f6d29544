/*
 * Hosts the friends screens as three tabs, added in the order friend list, find friends, search,
 * with two title buttons switching between the first two. The tab host, title layout and buttons
 * sit in static fields so other screens can call selectTab, showTabLayout and hideTabLayout, which
 * works only after onCreate has run. As an observer of MainTabData it reacts to update code 2 by
 * choosing a tab from flags set elsewhere and refreshing the recommend badge.
 */
package jp.quatenex.photoalbum.android.friends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseTabActivity;
import jp.quatenex.photoalbum.android.MainTabActivity;
import jp.quatenex.photoalbum.android.MainTabData;
import jp.quatenex.photoalbum.android.PhotoAlbumApplication;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.friends.data.FriendTabData;
import jp.quatenex.photoalbum.android.friends.util.FriendsConstFields;
import jp.quatenex.photoalbum.android.social.util.SocialConstFields;
import jp.quatenex.photoalbum.android.social.util.SocialUtils;

public class FriendsActivity extends BaseTabActivity implements Observer {

	private static final String TAG = FriendsActivity.class.getSimpleName();
	/**
	 * Tab that showTabLayout returns to; 0 until the setter changes it.
	 */
	private static int tabIdBeforeSelectSearchTab = 0;
	/**
	 * Set by other code; update reads it once to open find friends instead of the list, then
	 * resets it.
	 */
	public static boolean isFromInviteDialog = false;
	private static TabHost tabHost;
	private static RelativeLayout titleLayout;
	private static ImageView[] titleButtons;
	private TextView rightBadgeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npa_friends_activity);
		
		MainTabData.getInstance().addObserver(this);
		
		initUI();
		// Showing the search tab once makes the tab host start that tab's activity now; the list
		// tab is then shown.
		selectTab(FriendsConstFields.TabType.SearchUser.ordinal());
		selectTab(FriendsConstFields.TabType.FriendsList.ordinal());
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "listtab"));

	}

	private void initUI() {
		titleLayout = (RelativeLayout) findViewById(R.id.titlebar_layout);
		
		//Init badge view
		rightBadgeText = (TextView)titleLayout.findViewById(R.id.npa_friend_title_right_badge_text);
		PhotoAlbumApplication.initTabBadgeCountView(rightBadgeText);

		tabHost = getTabHost();
		// The add order fixes each tab's index, and selectTab passes TabType ordinals as indexes,
		// so the two must match.
		createFriendListTab();
		createFindFriendTab();
		createSearchTab();
		
		int idx = 0;
		// selectTab marks button i when i equals the tab index: tab 0 lights the left button, tab
		// 1 the right, and the search tab, index 2, neither.
		titleButtons = new ImageView[2];
		titleButtons[idx++] = (ImageView) findViewById(R.id.npa_friends_title_left_button);
		titleButtons[idx] = (ImageView) findViewById(R.id.npa_friends_title_right_button);
	}

	private void createSearchTab() {
		Intent intent = new Intent(this, SearchActivity.class);
		tabHost.addTab(tabHost.newTabSpec("search_user").setIndicator("").setContent(intent));
	}

	private void createFindFriendTab() {
		Intent intent = new Intent(this, FindFriendsActivity.class);
		tabHost.addTab(tabHost.newTabSpec("find_friend").setIndicator("").setContent(intent));
	}

	private void createFriendListTab() {
		Intent intent = new Intent(this, FriendListActivity.class);
		tabHost.addTab(tabHost.newTabSpec("friend_list").setIndicator("").setContent(intent));
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public static void selectTab(int idx) {
		tabHost.setCurrentTab(idx);
		FriendTabData.getInstance().setSelectedTabIndex(idx);

		for (int i = 0; i < titleButtons.length; i++)
			titleButtons[i].setSelected(i == idx);

	}

	public void onLeftButtonClick(View v) {
		selectTab(FriendsConstFields.TabType.FriendsList.ordinal());
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "listtab"));
	}

	public void onRightButtonClick(View v) {
		selectTab(FriendsConstFields.TabType.FindFriends.ordinal());
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "findtab"));
	}

	public static void showTabLayout() {
		if (titleLayout != null) {
			titleLayout.setVisibility(View.VISIBLE);
		}
		// After the title bar is shown again, the tab saved before search is reselected.
		selectTab(tabIdBeforeSelectSearchTab);
	}

	public static void hideTabLayout() {
		if (titleLayout != null) {
			titleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Back presses are consumed here and do nothing.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a finished authorization is handled: it opens the invite page for the service the
		// request code names; other codes are ignored.
		if (resultCode == SocialConstFields.RES_CODE_AUTHORIZATION_DONE) {
			Logger.d(TAG, "Auth done.");
			if (requestCode == SocialConstFields.REQ_CODE_TIWTTER_AUTHORIZATION) {
				SocialUtils.launchSocialInvitePage(this, SocialConstFields.ServiceType.twitter.idx, null);
			}
			else if (requestCode == SocialConstFields.REQ_CODE_FABECOOK_AUTHORIZATION) {
				SocialUtils.launchSocialInvitePage(this, SocialConstFields.ServiceType.facebook.idx, null);
			}
		}
	}

	public static int getTabIdBeforeSelectSearchTab() {
		return tabIdBeforeSelectSearchTab;
	}

	public static void setTabIdBeforeSelectSearchTab(int _tabIdBeforeSelectSearchTab) {
		tabIdBeforeSelectSearchTab = _tabIdBeforeSelectSearchTab;
	}

	@Override
	public void update(Observable observable, Object data) {
		
		// data must be an Integer; only code 2 is acted on.
		int updateType = ((Integer)data).intValue();
		if(updateType == 2){
			Logger.d(TAG, "update()");
			// Nothing changes while the search tab is showing.
			if (tabHost.getCurrentTab() != FriendsConstFields.TabType.SearchUser.ordinal()) {
				if (MainTabActivity.isFriendTabClickedFromMainTab) {
					// Cleared at once so the choice happens only for the first update after a
					// main-tab click.
					MainTabActivity.isFriendTabClickedFromMainTab = false;

					if (isFromInviteDialog) {
						selectTab(FriendsConstFields.TabType.FindFriends.ordinal());
						isFromInviteDialog = false;
				
						EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "findtab"));
					} 
					else {
						selectTab(FriendsConstFields.TabType.FriendsList.ordinal());
						EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "listtab"));
					}
				}
				
				PhotoAlbumApplication.setRecommendCountTabBadge(PhotoAlbumApplication.getRecommendCount());
			}
		}
	}
	
	@Override
	protected void onDestroy(){
		
		// Removed before super so the shared MainTabData no longer holds or notifies this
		// destroyed instance.
		MainTabData.getInstance().deleteObserver(this);
		super.onDestroy();
	}
}
