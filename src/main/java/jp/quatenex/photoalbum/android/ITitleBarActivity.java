package jp.quatenex.photoalbum.android;

import android.view.View;

/**
 * implements this, you can access left/right button event of title bar.
 */
public interface ITitleBarActivity {

	/**
	 * called when click left button in title bar.
	 * 
	 * @param v View
	 */
	public void onClickLeftTitleButton(View v);

	/**
	 * called when click right button in title bar.
	 * 
	 * @param v View
	 */
	public void onClickRightTitleButton(View v);
}
