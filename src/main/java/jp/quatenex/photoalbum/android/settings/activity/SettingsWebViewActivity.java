/*
 * Settings web page screen that adds nothing to the base web view activity after a page loads.
 */
package jp.quatenex.photoalbum.android.settings.activity;

import jp.quatenex.photoalbum.android.BaseWebViewActivity;

public class SettingsWebViewActivity extends BaseWebViewActivity
{
	
	@Override
	protected void progressAfterLoadingPage(String finalUrl)
	{
		// SettingsWebViewActivity에서는 특별히 처리하는 것은 없다.
	}
}
