package jp.quatenex.photoalbum.android.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import jp.quatenex.photoalbum.android.Host;
import jp.quatenex.photoalbum.android.MainTabActivity;
import jp.quatenex.photoalbum.android.MainTabData;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.SplashScreenActivity;
import jp.quatenex.photoalbum.android.friends.activity.FriendListActivity;
import jp.quatenex.photoalbum.android.friends.activity.FriendsActivity;
import jp.quatenex.photoalbum.android.friends.adapter.FriendListAdapter;
import jp.quatenex.photoalbum.android.friends.data.FriendTabData;
import jp.quatenex.photoalbum.android.network.database.DatabaseHelper;
import jp.quatenex.photoalbum.android.network.model.User;
import standin.AlbumServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	private static final String LONG_AGO = "2012-05-01T12:00:00+0900";

	private StandIns standIns;
	private AlbumServer album;
	private String me;
	private MainTabActivity tabs;

	@Before
	public void setUp() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(System.out) { public void println(String x) { super.println(System.currentTimeMillis() % 1000000 + " " + x); } };
		standIns = Host.standIns();
		album = standIns.album;
		me = Host.signIn(standIns, Host.EMAIL, Host.PASSWORD).userHash;
	}

	@After
	public void tearDown() {
		FriendTabData.getInstance().deleteObservers();
		MainTabData.getInstance().deleteObservers();
	}

	/** Another account of the album service. */
	private String user(String nick) {
		return standIns.accounts.create(nick.toLowerCase().replace(' ', '.') + "@example.com", "pass", nick).userHash;
	}

	/** a shares with b since long ago. */
	private void sharedLongAgo(String a, String b) {
		album.share(a, b);
		album.shareDates(a, b).createDttm = LONG_AGO;
		album.shareDates(a, b).updateDttm = LONG_AGO;
	}

	/** Starts the app as the launcher does (signed in, the splash opens the main tabs), then taps the Friends tab. */
	private FriendsActivity friendsTab() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		tabs = Host.startNext(splash);
		tabs.findViewById(R.id.npa_friends_tab_button).performClick();
		return Host.startCurrentTab(tabs);
	}

	/** The nicknames in one section of the friend list. */
	private static List<String> section(FriendListActivity list, String name) {
		ListView view = list.findViewById(R.id.npa_friends_list);
		Adapter adapter = ((FriendListAdapter) view.getAdapter()).sections.get(name);
		List<String> nicks = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			nicks.add(((User) (adapter instanceof android.widget.CursorAdapter
					? ((jp.quatenex.photoalbum.android.friends.adapter.FriendCursorAdapter) adapter).getItem(i)
					: adapter.getItem(i))).getUserNick());
		}
		return nicks;
	}

	/** userHash to relationType of the rows of Tbl_Friend_Info, as "hash:type". */
	private static List<String> friendRows() {
		Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select userHash, relationType from Tbl_Friend_Info order by userHash", null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			rows.add(c.getString(0) + ":" + c.getString(1));
		}
		c.close();
		return rows;
	}

	@Test
	public void friendListShowsNewFriendsOnTopAndFetchesOnlyChanges() throws Exception {
		String kenji = user("Kenji");
		String mari = user("Mari");
		String taro = user("Taro");
		sharedLongAgo(me, kenji);
		sharedLongAgo(mari, me);
		sharedLongAgo(me, taro);
		sharedLongAgo(taro, me);

		FriendsActivity friends = friendsTab();
		FriendListActivity list = Host.startCurrentTab(friends);
		Host.idleUntil(() -> section(list, "myfriend").size() == 2);
		assertEquals(List.of(), section(list, "new"));
		assertEquals(List.of("Kenji", "Taro"), section(list, "myfriend"));
		assertEquals(List.of("Mari"), section(list, "sharingwithme"));
		assertEquals(List.of(kenji + ":1", mari + ":2", taro + ":3"), friendRows());

		// Yuki starts sharing with me and Mari stops; tapping the Friends title loads again.
		String yuki = user("Yuki");
		album.share(yuki, me);
		album.unshare(mari, me);
		friends.findViewById(R.id.npa_friends_title_left_button).performClick();
		Host.idleUntil(() -> section(list, "new").size() == 1 && section(list, "sharingwithme").isEmpty());
		assertEquals(List.of("Yuki"), section(list, "new"));
		assertEquals(List.of("Kenji", "Taro"), section(list, "myfriend"));
		assertEquals(List.of(kenji + ":1", taro + ":3", yuki + ":2"), friendRows());
	}
}
