/*
 * Encrypts and decrypts bytes with AES under a 16-byte key derived from a password string, and
 * ConfigDecryptUtil uses the decrypt side on Base64-decoded configuration text. Each call builds a
 * new Cipher from the shared transformation and a key from getKey. Cipher failures are printed and
 * turned into a null return instead of an exception.
 */
package com.garlavo.android.common.parser;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

	/**
	 * Both directions use this one transformation, so data encrypted here decrypts only with the
	 * same mode and padding.
	 */
	public static final String NL_DEFAULT_TRANSFORMATION = "AES/ECB/pkcs7padding";

	/**
	 * Text is turned into bytes with the platform default charset. Returns null if any cipher
	 * exception is caught; only the encoding exception from getKey propagates.
	 */
	public static byte[] encrypt(String content, String password) throws UnsupportedEncodingException {
		byte[] encrtpt = null;
		try {
			SecretKeySpec key = getKey(password);
			Cipher cipher = Cipher.getInstance(NL_DEFAULT_TRANSFORMATION);
			byte[] byteContent = content.getBytes();
			cipher.init(Cipher.ENCRYPT_MODE, key);
			encrtpt = cipher.doFinal(byteContent);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return encrtpt;
	}

	/**
	 * Returns null when the cipher rejects the input, for instance a length that is not a multiple
	 * of the 16-byte block, or padding that fails to check out under the key.
	 */
	public static byte[] decrypt(byte[] content, String password) throws UnsupportedEncodingException {
		byte[] descrypt = null;
		try {
			SecretKeySpec key = getKey(password);
			Cipher cipher = Cipher.getInstance(NL_DEFAULT_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);
			descrypt = cipher.doFinal(content);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return descrypt;
	}

	public static SecretKeySpec getKey(String password) throws UnsupportedEncodingException {
		byte[] keyStart = new byte[16];
		Arrays.fill(keyStart, (byte) 0x0);
		// For example the password "abc" fills bytes 0 to 2 and leaves 13 zero bytes, while a
		// 20-byte password keeps only its first 16 bytes.
		byte[] pwdBytes = password.getBytes("UTF-8");

		// The key is the password's UTF-8 bytes, zero-padded or truncated to 16 bytes.
		System.arraycopy(pwdBytes, 0, keyStart, 0, pwdBytes.length < keyStart.length ? pwdBytes.length : keyStart.length);
		return new SecretKeySpec(keyStart, "AES");
	}
}
