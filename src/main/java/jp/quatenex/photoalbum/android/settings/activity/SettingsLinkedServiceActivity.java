/*
 * Lists the linked Twitter and Facebook accounts and lets the user open a detail page for a linked
 * account or start a connection for an unlinked one. Each onResume clears the cached ids, shows
 * progress bars and requests the connection list, and onRequestComplete or onRequestFailed then
 * fill the id texts and end loading. The isNowLoading flag, set before the request and cleared in
 * both callbacks, makes onClick ignore taps while the list is pending.
 */
package jp.quatenex.photoalbum.android.settings.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.model.Connection;
import jp.quatenex.photoalbum.android.network.util.StringUtils;
import jp.quatenex.photoalbum.android.social.util.SocialConstFields;
import jp.quatenex.photoalbum.android.social.util.SocialRequestUtils;
import jp.quatenex.photoalbum.android.social.util.SocialUtils;

public class SettingsLinkedServiceActivity extends BaseActivity
		implements AsyncTaskRequestListener, View.OnClickListener {

	private TextView twitterView = null;
	private TextView facebookView = null;
	private TextView twitterIdView = null;
	private TextView facebookIdView = null;

	private ProgressBar twitterProgress = null;
	private ProgressBar facebookProgress = null;

	/**
	 * Service ids from the last connection list; null means that service is not linked, which
	 * onClick uses to choose between the detail page and a new connection.
	 */
	private String twitterId = null;
	private String facebookId = null;

	/**
	 * True from the request in onResume until either callback finishes; onClick returns early
	 * while it is set, and setLoadingStatus reads it.
	 */
	private boolean isNowLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npa_settings_linked_service);
		setTitleText(R.string.npa_settings_linked_service);
		initUI();
	}

	private void initUI() {
		twitterView = (TextView) findViewById(R.id.npa_settings_twitter_title_text);
		twitterView.setClickable(false);
		twitterView.setOnClickListener(this);

		facebookView = (TextView) findViewById(R.id.npa_settings_facebook_title_text);
		facebookView.setClickable(false);
		facebookView.setOnClickListener(this);

		twitterIdView = (TextView) findViewById(R.id.npa_settings_twitter_id_text);
		facebookIdView = (TextView) findViewById(R.id.npa_settings_facebook_id_text);

		twitterProgress = (ProgressBar) findViewById(R.id.npa_settings_twitter_progress);
		facebookProgress = (ProgressBar) findViewById(R.id.npa_settings_facebook_progress);
	}

	/**
	 * Swaps each id text for its progress bar: while loading the bars show and the texts are
	 * removed from layout with GONE, and the reverse once loading ends.
	 */
	private void setLoadingStatus() {
		twitterIdView.setVisibility(isNowLoading ? View.GONE : View.VISIBLE);
		facebookIdView.setVisibility(isNowLoading ? View.GONE : View.VISIBLE);
		twitterProgress.setVisibility(isNowLoading ? View.VISIBLE : View.GONE);
		facebookProgress.setVisibility(isNowLoading ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Ids and texts are reset on every resume so nothing from an earlier list survives if a
		// service was linked or unlinked while this screen was in the background.
		twitterId = null;
		facebookId = null;
		twitterIdView.setText("");
		facebookIdView.setText("");

		isNowLoading = true;
		setLoadingStatus();

		// This activity is passed as the listener, so the result is expected in onRequestComplete
		// or onRequestFailed.
		SocialRequestUtils.getSocialConnections(this, this);
	}

	@Override
	public void onClick(View v) {
		if (isNowLoading) {
			return;
		}

		switch (v.getId()) {
			case R.id.npa_settings_twitter_title_text : {
				// A known id opens the detail page for that service; a null id starts the connect
				// flow instead. The click is recorded in both cases.
				if (StringUtils.isNotNull(twitterId)) {
					SocialUtils.launchSettingsLinkedServiceDetailPage(this,
							SocialConstFields.ServiceType.twitter.idx, twitterId);
				} else {
					SocialRequestUtils.connectTwitter(this);
				}
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "twitter"));
				break;
			}
			case R.id.npa_settings_facebook_title_text : {
				if (StringUtils.isNotNull(facebookId)) {
					SocialUtils.launchSettingsLinkedServiceDetailPage(this,
							SocialConstFields.ServiceType.facebook.idx, facebookId);
				} else {
					SocialRequestUtils.connectFacebook(this);
				}
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "fb"));
				break;
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onRequestComplete(PhotoAlbumApiPayload payload) {
		// Only the getSocialConnections result fills the ids; any other task type skips straight
		// to ending the loading state.
		if (payload.getTaskType().equals("getSocialConnections")) {
			ArrayList<Connection> connectionList = (ArrayList<Connection>) payload.getParsedResultData();

			// A null or empty list means neither service is linked, so both texts show the not-set
			// string and loading ends here, leaving both ids null.
			if (connectionList == null || connectionList.size() <= 0) {
				twitterIdView.setText(getResources().getString(
						R.string.npa_settings_linked_service_notset));
				facebookIdView.setText(getResources().getString(
						R.string.npa_settings_linked_service_notset));

				isNowLoading = false;
				setLoadingStatus();
				return;
			}

			// Any entry whose type is not the Twitter index is treated as Facebook, and a later
			// entry for the same service overwrites an earlier one. For example, a list of Twitter
			// "a" then Facebook "b" sets twitterId to a and facebookId to b.
			for (int i = 0; i < connectionList.size(); i++) {
				if (connectionList.get(i).getServiceType()
						== SocialConstFields.ServiceType.twitter.idx) {
					twitterId = connectionList.get(i).getServiceId();
					twitterIdView.setText(twitterId);
				} else {
					facebookId = connectionList.get(i).getServiceId();
					facebookIdView.setText(facebookId);
				}
			}

			// A service missing from the list keeps the null set in onResume, so its text falls
			// back to the not-set string.
			if (!StringUtils.isNotNull(twitterId)) {
				twitterIdView.setText(getResources().getString(
						R.string.npa_settings_linked_service_notset));
			}

			if (!StringUtils.isNotNull(facebookId)) {
				facebookIdView.setText(getResources().getString(
						R.string.npa_settings_linked_service_notset));
			}

			twitterView.setClickable(true);
			facebookView.setClickable(true);
		}

		isNowLoading = false;
		setLoadingStatus();
	}

	@Override
	public void onRequestFailed(PhotoAlbumApiPayload payload) {
		// The toast only appears when the message has text; loading ends and both texts show
		// not-set either way, and the ids stay null so a tap starts a connection.
		String errorMsg = payload.getErrorMessage().getMessage();
		if (!TextUtils.isEmpty(errorMsg)) {
			Toast.makeText(SettingsLinkedServiceActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
		}

		isNowLoading = false;
		setLoadingStatus();
		twitterIdView.setText(getResources().getString(R.string.npa_settings_linked_service_notset));
		facebookIdView.setText(getResources().getString(R.string.npa_settings_linked_service_notset));
	}

}
