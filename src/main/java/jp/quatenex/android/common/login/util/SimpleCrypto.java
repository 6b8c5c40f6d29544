package jp.quatenex.android.common.login.util;

/**
 * Reads with the cipher of HandyCrypto, so text HandyCrypto wrote is read back when the same seed is
 * given.
 */
public class SimpleCrypto {

	private SimpleCrypto() {
	}

	public static String decrypt(String seed, String cipherText) {
		return HandyCrypto.decrypt(seed, cipherText);
	}
}
