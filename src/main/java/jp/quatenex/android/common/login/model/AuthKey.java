/*
 * Plain holder for the keyName, nvalue and evalue strings, each defaulting to empty and printed
 * together by toString.
 */
package jp.quatenex.android.common.login.model;

public class AuthKey {
	public String keyName = "";
	public String nvalue = "";
	public String evalue = "";

	public String toString() {
		return String.format("keyName = %s, nValue = %s, eValue = %s", keyName, nvalue, evalue);
	}
}
