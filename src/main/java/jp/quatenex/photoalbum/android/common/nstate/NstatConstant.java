/*
 * Holds the page type string and the integer version number 1 as constants.
 */
package jp.quatenex.photoalbum.android.common.nstate;

public final class NstatConstant {

    public static final String PAGE_TYPE = "androidapp.photoalbum";
    public static final int NSTAT_VER = 1;

    private NstatConstant(){}

}
