package aten.kvm2.audio;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The audio frame cipher: each call encrypts or decrypts one frame on its own, padded to whole
 * 16-byte blocks (a 33-byte encoded frame becomes 48 bytes and back).
 */
public class AES {
	public static final int ECB = 0;
	public static final int CBC = 1;
	private static final int[] KEY_LENGTHS = { 16, 24, 32 };

	private SecretKeySpec keySpec;
	private IvParameterSpec iv;
	private String transformation;

	/**
	 * @param mode ECB or CBC
	 * @param key the key bytes, at least as long as keyLength gives
	 * @param keyLength 0, 1 or 2 for a 16, 24 or 32-byte key
	 * @param initVector the CBC start vector; null means all zeros
	 */
	public void init(int mode, byte[] key, int keyLength, byte[] initVector) {
		keySpec = new SecretKeySpec(key, 0, KEY_LENGTHS[keyLength], "AES");
		transformation = mode == ECB ? "AES/ECB/PKCS5Padding" : "AES/CBC/PKCS5Padding";
		iv = mode == ECB ? null : new IvParameterSpec(initVector == null ? new byte[16] : initVector, 0, 16);
	}

	/** Encrypts length bytes of in into out; returns the bytes written. */
	public int encrypt(byte[] in, int length, byte[] out) {
		return run(Cipher.ENCRYPT_MODE, in, length, out);
	}

	/** Decrypts length bytes of in into out; returns the bytes written. */
	public int process(byte[] in, int length, byte[] out) {
		return run(Cipher.DECRYPT_MODE, in, length, out);
	}

	private int run(int direction, byte[] in, int length, byte[] out) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(direction, keySpec, iv);
			return cipher.doFinal(in, 0, length, out, 0);
		} catch (Exception e) {
			return 0;
		}
	}
}
