package jp.quatenex.common.android.popupnotice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.quatenex.photoalbum.android.R;

/**
 * Shows the popup notice given in the extra PopupNoticeManager.EXTRA_NOTICE: its title and
 * content, a button to its link (for an update notice without a link, the app's market page) and
 * a close button. A forced update notice has no close button and ignores Back. Services
 * subclass it to name their own activity in PopupNoticeConfig.
 */
public class PopupNoticeShowingActivity extends Activity {

	private PopupNoticeData notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_notice_showing);

		notice = (PopupNoticeData) getIntent().getSerializableExtra(PopupNoticeManager.EXTRA_NOTICE);
		if (notice == null) {
			finish();
			return;
		}

		((TextView) findViewById(R.id.popup_notice_title)).setText(notice.getTitle());
		((TextView) findViewById(R.id.popup_notice_content)).setText(notice.getContent());

		final String link = getLink();
		Button linkButton = (Button) findViewById(R.id.popup_notice_link_button);
		if (link == null) {
			linkButton.setVisibility(View.GONE);
		} else {
			if (notice.getType() == PopupNoticeType.UPDATE) {
				linkButton.setText(R.string.popup_notice_update);
			}
			linkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
					if (!notice.isForceUpdate()) {
						finish();
					}
				}
			});
		}

		Button closeButton = (Button) findViewById(R.id.popup_notice_close_button);
		if (notice.isForceUpdate()) {
			closeButton.setVisibility(View.GONE);
		} else {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		if (notice != null && notice.isForceUpdate()) {
			return;
		}
		super.onBackPressed();
	}

	private String getLink() {
		String link = notice.getLinkURL();
		if (link != null && link.length() > 0) {
			return link;
		}
		if (notice.getType() == PopupNoticeType.UPDATE) {
			return "market://details?id=" + getPackageName();
		}
		return null;
	}
}
