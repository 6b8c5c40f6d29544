/*
 * Plain holder whose only member is a public parent View reference.
 */
package jp.quatenex.photoalbum.android.endpage2.adapter;

import android.view.View;

public class CommentHolder {

	public View parent;
}
