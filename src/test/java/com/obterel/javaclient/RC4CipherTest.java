package com.obterel.javaclient;

import static org.junit.jupiter.api.Assertions.*;

import java.security.InvalidKeyException;

import org.junit.jupiter.api.Test;

class RC4CipherTest {

	private static byte[] key() {
		byte[] key = new byte[256];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte) (i * 7 + 3);
		return key;
	}

	@Test
	void blockRoundTripsAfterResetAndMatchesByteByByte() throws Exception {
		RC4Cipher cipher = new RC4Cipher();
		cipher.setKey(key());
		byte[] plain = "keyboard and mouse packet".getBytes("US-ASCII");
		byte[] enc = new byte[plain.length];
		cipher.processBlock(plain, 0, plain.length, enc, 0);
		assertFalse(java.util.Arrays.equals(plain, enc));

		cipher.reset();
		for (int i = 0; i < plain.length; i++)
			assertEquals(enc[i], cipher.processByte(plain[i]));

		cipher.reset();
		byte[] dec = new byte[enc.length];
		cipher.processBlock(enc, 0, enc.length, dec, 0);
		assertArrayEquals(plain, dec);
	}

	@Test
	void rejectsKeyOfWrongSizeAndShortBuffers() throws Exception {
		RC4Cipher cipher = new RC4Cipher();
		assertThrows(InvalidKeyException.class, () -> cipher.setKey(new byte[16]));
		cipher.setKey(key());
		assertThrows(javax.crypto.ShortBufferException.class,
				() -> cipher.processBlock(new byte[4], 2, 4, new byte[4], 0));
	}
}
