package aten.kvm2.audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class AudioFrameCipherTest {

	@Test
	void sentFramesAreEncryptedTo48BytesAndTheReceiverGetsThe33ByteFramesBack() {
		byte[] key = new byte[32];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte) (7 * i + 1);
		CustomPacketizer.setKey(key);
		AudioDecoder.setKey(key);

		byte[] encoded = new byte[66];
		for (int i = 0; i < encoded.length; i++)
			encoded[i] = (byte) (i * 13);
		byte[] sent = new byte[96];
		assertEquals(96, new CustomPacketizer().encodeFrames(encoded, 0, sent, 0, encoded.length));

		byte[] received = new byte[96];
		AudioDecoder decoder = new AudioDecoder();
		assertEquals(33, decoder.decryptFrame(sent, 0, received, 0, 48));
		assertEquals(33, decoder.decryptFrame(sent, 48, received, 33, 48));
		assertArrayEquals(encoded, Arrays.copyOf(received, 66));
	}
}
