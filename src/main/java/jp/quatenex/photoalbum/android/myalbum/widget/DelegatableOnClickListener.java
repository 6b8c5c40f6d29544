package jp.quatenex.photoalbum.android.myalbum.widget;

import android.view.View;

/**
 * A click listener that may leave a click to its view's own handling. onClick returns true when
 * it handled the click, and false to let the default action run.
 */
public interface DelegatableOnClickListener {
	boolean onClick(View v);
}
