/*
 * Each call builds a fresh Cipher through cipher(), so no state is shared between calls or
 * threads. The public one-argument methods always use KEY; the package-level two-argument ones
 * take any key. decrypt undoes encrypt in reverse order: Base64 decode, DES decrypt, then UTF-8
 * decode.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) over UTF-8 text, Base64 without line breaks. The server decrypts the
 * passwords and the study records with the same scheme and key.
 */
public class CryptoUtils {

	private static final String KEY = "CloudStudy";

	public static String encrypt(String text) throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		return encrypt(KEY, text);
	}

	public static String decrypt(String text) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		return decrypt(KEY, text);
	}

	static String encrypt(String key, String text) throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		// Padding rounds the length up to the next multiple of 8 bytes. A 5-byte text gives 8
		// bytes and an 8-byte text gives 16, which Base64 turns into 24 characters.
		byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	static String decrypt(String key, String text) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException {
		byte[] data;
		try {
			data = Base64.decode(text, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			// Base64.decode throws an unchecked IllegalArgumentException on bad input. Rewrapping
			// it as IOException lets callers catch it with the declared checked exceptions.
			throw new IOException("not Base64", e);
		}
		// A wrong key or altered data usually breaks the padding check, so doFinal throws
		// BadPaddingException instead of returning text.
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key) throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException {
		// DESKeySpec reads only the first 8 bytes of the key and throws InvalidKeyException when
		// there are fewer than 8.
		DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		return cipher;
	}
}
