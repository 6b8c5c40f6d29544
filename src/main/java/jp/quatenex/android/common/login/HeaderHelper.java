package jp.quatenex.android.common.login;

import android.app.Activity;
import android.widget.TextView;

import jp.quatenex.photoalbum.android.R;

/**
 * The header of the login screens; their layouts hold the title TextView R.id.header_title.
 */
public class HeaderHelper {

	private HeaderHelper() {
	}

	public static void setTitle(Activity activity, String title) {
		TextView titleView = (TextView) activity.findViewById(R.id.header_title);
		titleView.setText(title);
	}
}
