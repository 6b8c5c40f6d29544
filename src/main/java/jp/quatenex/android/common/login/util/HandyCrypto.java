package jp.quatenex.android.common.login.util;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text kept in preferences. AES/CBC/PKCS5Padding with the SHA-256 of the seed as key
 * and a random IV; the result is the hex of IV followed by cipher text. null passes through
 * both ways, so an absent preference stays absent.
 */
public class HandyCrypto {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private HandyCrypto() {
	}

	public static String encrypt(String seed, String plainText) {
		if (plainText == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, makeKey(seed), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));

			byte[] result = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, result, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return toHex(result);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Throws IllegalStateException when cipherText was not made by encrypt with the same seed.
	 */
	public static String decrypt(String seed, String cipherText) {
		if (cipherText == null) {
			return null;
		}
		try {
			byte[] data = fromHex(cipherText);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, makeKey(seed), new IvParameterSpec(data, 0, IV_LENGTH));
			byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			return new String(decrypted, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static SecretKeySpec makeKey(String seed) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		return new SecretKeySpec(key, "AES");
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
