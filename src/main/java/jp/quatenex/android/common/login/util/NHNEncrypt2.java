/*
 * Parses the hex modulus and exponent, pads the text to the modulus's byte length, raises it to
 * the exponent modulo n, and returns even-length hex.
 */
package jp.quatenex.android.common.login.util;

import java.math.BigInteger;
import java.security.SecureRandom;

import jp.quatenex.android.common.exception.AssertException;

/**
 * RSA encryption of a text with PKCS#1 type 2 padding, using a hex modulus and exponent.
 */
public abstract class NHNEncrypt2 {


	public static String encrypt(String aPlainText, String aNvalue, String aEvalue) {
		try {
			return encryptWithException(aPlainText, aNvalue, aEvalue);
		} catch (Exception e) {
			// Every failure reaches callers as IllegalArgumentException, including the
			// NumberFormatException from non-hex input.
			throw new IllegalArgumentException(e);
		}
	}

	public static String encryptWithException(String aPlainText, String aNvalue, String aEvalue) {

		if (aNvalue == null || aEvalue == null || aNvalue.length() <= 0 || aEvalue.length() <= 0) {
			throw new AssertException("encrypt initialization fail");
		}

		String nHex = aNvalue.toLowerCase();
		String eHex = aEvalue.toLowerCase();

		BigInteger n = new BigInteger(nHex, 16);
		BigInteger e = new BigInteger(eHex, 16);

		BigInteger m = pkcs1pad2(aPlainText, n);
		if (m == null) {
			throw new AssertException("m is null");
		}
		BigInteger c = m.modPow(e, n);

		if (c == null) {
			throw new AssertException("c is null!");
		}

		String hex = c.toString(16);

		// toString(16) drops leading zeros, so a leading "0" restores whole bytes; for example,
		// "abc" becomes "0abc".
		if ((hex.length() & 1) != 0)
			hex = "0" + hex;
		return hex;
	}

	private static BigInteger pkcs1pad2(String aText, BigInteger aN) {
		// For a 1024-bit modulus, (1024 + 7) >> 3 = 128 bytes. The text may then be at most 117
		// characters, which leaves at least 8 bytes of random padding.
		int n1 = (aN.bitLength() + 7) >> 3;
		if (aText.length() + 11 > n1) {
			throw new AssertException("text.length() + 11 > n1 is fail. n1 : " + n1 + ", length : " + aText.length());
		}

		int i = aText.length() - 1;

		byte buf[] = new byte[n1];
		while (i >= 0 && n1 > 0) {
			buf[--n1] = (byte) (aText.charAt(i--));
		}

		// For 5 characters in 128 bytes, the text fills indexes 123 to 127, this zero byte goes at
		// 122, random bytes fill 121 down to 2, and indexes 1 and 0 get 2 and 0.
		buf[--n1] = 0;

		SecureRandom rng;
		try {
			rng = SecureRandom.getInstance("SHA1PRNG");
		} catch (Exception e) {
			throw new AssertException(e);
		}

		byte x[] = new byte[2000];

		// fill the padding with non-zero random bytes
		while (n1 > 2) {
			x[0] = 0;
			// Retries until the first byte is non-zero, so no zero byte lands inside the padding.
			while (x[0] == 0) {
				rng.nextBytes(x);
			}
			buf[--n1] = x[0];
		}
		buf[--n1] = 2;
		buf[--n1] = 0;

		// The leading zero byte keeps the number positive.
		BigInteger m = new BigInteger(buf);
		return m;
	}

}
