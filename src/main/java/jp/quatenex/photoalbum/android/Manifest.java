/*
 * Constant holding the name of the app's C2D_MESSAGE permission.
 */
package jp.quatenex.photoalbum.android;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="jp.quatenex.photoalbum.android.permission.C2D_MESSAGE";
	}
}
