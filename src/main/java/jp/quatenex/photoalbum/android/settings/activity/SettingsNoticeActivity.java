/*
 * Opens the notice board screen from a shared notice library with the app's theme, locale and
 * title bar. onCreate sets the theme and builds the style before the parent onCreate runs, then
 * calls requestUpdate.
 */
package jp.quatenex.photoalbum.android.settings.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.quatenex.android.common.login.util.LanguageUtil;
import jp.quatenex.android.navernotice.bbs.BBSNoticeActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.network.util.Config;
import jp.quatenex.photoalbum.android.settings.theme.NpaTheme;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;

public class SettingsNoticeActivity extends BBSNoticeActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setTheme has to come before super.onCreate, because a theme only applies to views
		// created after it is set.
		setTheme(NpaTheme.getStyle(ConfigUtil.getSettingsTheme(this)));

		initStyle();

		super.onCreate(savedInstanceState);

		requestUpdate();
	}

	private void initStyle() {
		// The style carries the notice base URL, a fixed service id, the preferred locale and an
		// inflated title bar, and is handed to the parent through setStyle.
		BBSNoticeActivityStyle style = new BBSNoticeActivityStyle(this);

		style.setNoticeBaseURL(Config.getBBSUrl());
		style.setServiceId("photoalbum-android");

		style.setLocale(LanguageUtil.getPreferredLocale());

		// Inflated with a null parent, so the root's layout parameters are not applied here and
		// the notice screen places the view itself.
		View titleView = getLayoutInflater().inflate(
				R.layout.npa_common_titlebar_layout, null);
		((TextView) titleView.findViewById(R.id.npa_title_text))
				.setText(R.string.npa_settings_notice);
		style.setTitleView(titleView);

		super.setStyle(style);
	}
}
