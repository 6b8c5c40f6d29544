/*
 * Declares an empty public class with no fields or methods.
 */
package jp.quatenex.photoalbum.android.common.nstate;

public class NstatDummies {

}
