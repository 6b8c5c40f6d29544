/*
 * Shows one linked service account and lets the user remove the link. The service type and id come
 * from the launching intent's inviteType and id extras, are kept across recreation through the
 * instance state, and choose the title. onDeleteClick shows a progress dialog and sends the delete
 * request; a matching completion closes the screen, while a failure shows the message and leaves
 * it open.
 */
package jp.quatenex.photoalbum.android.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.util.StringUtils;
import jp.quatenex.photoalbum.android.social.util.SocialConstFields;
import jp.quatenex.photoalbum.android.social.util.SocialRequestUtils;

public class SettingsLinkedServiceDetailActivity extends BaseActivity
		implements AsyncTaskRequestListener {

	private TextView idView = null;

	private int serviceType;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npa_settings_linked_service_detail);

		initUI();
		setIntentData();

		// Any type other than the Twitter index, including the default 0 for a missing extra, gets
		// the Facebook title.
		if (serviceType == SocialConstFields.ServiceType.twitter.idx) {
			setTitleText(R.string.npa_friends_find_twitter);
		} else {
			setTitleText(R.string.npa_friends_find_facebook);
		}

		// After recreation the saved values replace those read from the intent; the title above
		// was already chosen from the intent's type.
		if (savedInstanceState != null) {
			serviceType = savedInstanceState.getInt("serviceType");
			id = savedInstanceState.getString("id");
		}
		idView.setText(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("serviceType", serviceType);
		outState.putString("id", id);
	}

	private void initUI() {
		idView = (TextView) findViewById(R.id.npa_settings_linked_service_id);
	}

	private void setIntentData() {
		Intent i = getIntent();
		serviceType = i.getIntExtra("inviteType", 0);
		id = i.getStringExtra("id");
	}

	public void onDeleteClick(View v) {
		showProgressDialog(R.string.npa_loading_processing);
		// Only the service type is sent, so the deletion covers that service's link as a whole,
		// and the dialog stays up until a callback dismisses it.
		SocialRequestUtils.delSocialConnections(this, serviceType);

		if (serviceType == SocialConstFields.ServiceType.twitter.idx) {
			EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "twitterdelete"));
		} else {
			EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "fbdelete"));
		}
	}

	@Override
	public void onRequestComplete(PhotoAlbumApiPayload payload) {
		String taskType = payload.getTaskType();

		// Only the two delete task types close the screen, and the dialog is dismissed first so it
		// is not left attached to a finishing activity.
		if (taskType.equals("delTwitterConnection")
				|| taskType.equals("delFacebookConnection")) {
			dismissProgressDialog();
			finish();
		}
	}

	@Override
	public void onRequestFailed(PhotoAlbumApiPayload payload) {
		ErrorMessage error = payload.getErrorMessage();
		// Both checks keep the toast out when there is no message; the dialog is dismissed so the
		// delete button can be tried again.
		if (error != null && StringUtils.isNotNull(error.getMessage())) {
			Toast.makeText(getApplicationContext(), error.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
		dismissProgressDialog();
	}

}
