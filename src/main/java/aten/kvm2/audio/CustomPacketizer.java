/*
 * Groups 33-byte input frames into packets, encrypting each frame into 48 bytes with a block
 * cipher before packing it. Encrypted frames that do not yet fill a packet wait in a history
 * buffer created by setPacketSize, which therefore has to run before process. Each packet starts
 * with the history and is topped up from the current input. The cipher is set up on the first
 * frame from the static key, so setKey must run before then.
 */
package aten.kvm2.audio;

import com.ibm.media.codec.audio.gsm.Packetizer;

import javax.media.Buffer;

import com.obterel.javaclient.BlockCipher;
import javax.media.Format;
import javax.media.format.AudioFormat;

/**
 * 自定义打包器,增加了AES加密机制
 */
public class CustomPacketizer extends Packetizer {

	public CustomPacketizer() {
		super();
		this.supportedInputFormats = new AudioFormat[] { new AudioFormat(
				AudioConstants.encodingName, 8000, Format.NOT_SPECIFIED, 1,
				Format.NOT_SPECIFIED, Format.NOT_SPECIFIED, 264,
				Format.NOT_SPECIFIED, Format.byteArray) };

		this.defaultOutputFormats = new AudioFormat[] { new AudioFormat(
				AudioConstants.rtpEncodingName, 8000, Format.NOT_SPECIFIED, 1,
				Format.NOT_SPECIFIED, Format.NOT_SPECIFIED, 264,
				Format.NOT_SPECIFIED, Format.byteArray) };

		PLUGIN_NAME = "Custom Audio Packetizer";

		encodeBuffer = new byte[1024];

		cipher = new BlockCipher();
		this.cipherInitialized = false;
	}

	protected Format[] getMatchingOutputFormats(Format in) {
		supportedOutputFormats = new AudioFormat[] { new AudioFormat(
				AudioConstants.rtpEncodingName, 8000, Format.NOT_SPECIFIED, 1,
				Format.NOT_SPECIFIED, Format.NOT_SPECIFIED, 264,
				Format.NOT_SPECIFIED, Format.byteArray) };
		return supportedOutputFormats;
	}

	/**
	 * Works in whole frames. Example: packetSize 264 gives 8 frames and a 384-byte packet. With 2
	 * frames (96 bytes) in history and 10 input frames, it copies the 96 bytes and encrypts 6
	 * input frames behind them. It then advances the input by 198 bytes and returns
	 * INPUT_BUFFER_NOT_CONSUMED so the rest is offered again.
	 */
	public synchronized int process(Buffer in, Buffer out) {
		int frameCount = in.getLength() / GSM_FRAME_SIZE;
		int neededFrames = packetSize / GSM_FRAME_SIZE;
		int newLength = neededFrames * ENCRYPTED_FRAME_SIZE;
		int historyLength = this.historyLength / ENCRYPTED_FRAME_SIZE;

		int res = INPUT_BUFFER_NOT_CONSUMED;
		byte[] inData = (byte[]) in.getData();
		byte[] outData = validateByteArraySize(out, newLength);

		if (frameCount + historyLength >= neededFrames) {
			// make new packet
			int hlCopyFrames = Math.min(this.historyLength,
					newLength);

			// copy what's left in the history
			System.arraycopy(history, 0, outData, 0, hlCopyFrames);

			int framesNeeded = neededFrames - historyLength;
			int newlyEncodedLength = encodeFrames(inData, in.getOffset(),
					encodeBuffer, 0, framesNeeded * GSM_FRAME_SIZE);

			System.arraycopy(encodeBuffer, 0, outData, this.historyLength,
					newlyEncodedLength);
			this.historyLength -= hlCopyFrames;
			in.setOffset(in.getOffset() + framesNeeded * GSM_FRAME_SIZE);
			in.setLength(in.getLength() - framesNeeded * GSM_FRAME_SIZE);
			updateOutput(out, outputFormat, newLength, 0);

			res = INPUT_BUFFER_NOT_CONSUMED;
		} else if (in.isEOM()) {
			// At end of media the history and every whole frame still in the input are flushed,
			// and the history is emptied.
			System.arraycopy(history, 0, outData, 0, this.historyLength);

			int newlyEncodedLength = encodeFrames(inData, in.getOffset(),
					encodeBuffer, 0, in.getLength());
			System.arraycopy(encodeBuffer, 0, outData, this.historyLength,
					newlyEncodedLength);
			updateOutput(out, outputFormat, newlyEncodedLength, 0);
			res = BUFFER_PROCESSED_OK;
			this.historyLength = 0;
		} else {
			// put into history
			int newlyEncodedLength = encodeFrames(inData, in.getOffset(),
					history, this.historyLength, in.getLength());
			// Too little data for a packet, so the encrypted frames stay in the history and
			// OUTPUT_BUFFER_NOT_FILLED asks for more input.
			this.historyLength += newlyEncodedLength;
			res = OUTPUT_BUFFER_NOT_FILLED;
		}
		return res;
	}

	/**
	 * Assumes 160 samples per frame, e.g. 264 bytes gives 8 frames and 1280 samples. The history
	 * is replaced only when the packet size outgrows it, and the buffered bytes are kept.
	 */
	public synchronized void setPacketSize(int size) {
		this.packetSize = size;
		this.sample_count = packetSize / GSM_FRAME_SIZE * 160;

		if (history == null)
			history = new byte[this.packetSize * 2];
		else {
			if (this.packetSize > history.length) {
				byte[] oldHistory = history;
				history = new byte[this.packetSize * 2];
				System.arraycopy(oldHistory, 0, history, 0, this.historyLength);
			}
		}
	}

	/**
	 * Only whole frames are encrypted: 70 input bytes give 2 frames and 96 output bytes, and the
	 * trailing partial frame is left out.
	 */
	protected int encodeFrames(byte[] in, int inOffset, byte[] out,
			int outOffset, int inLength) {
		int frameCount = inLength / GSM_FRAME_SIZE;

		for (int i = 0; i < frameCount; i++) {
			encryptFrame(in, inOffset + i * GSM_FRAME_SIZE, out, outOffset
					+ i * ENCRYPTED_FRAME_SIZE, GSM_FRAME_SIZE);
		}

		return frameCount * ENCRYPTED_FRAME_SIZE;
	}

	/**
	 * cipher.encrypt takes no offsets, so a non-zero offset makes this work on temporary arrays
	 * and copy the result into out at outOffset.
	 */
	protected int encryptFrame(byte[] in, int inOffset, byte[] out,
			int outOffset, int length) {
		byte[] inToUse = in;
		byte[] outToUse = out;

		if (inOffset != 0) {
			inToUse = new byte[in.length - inOffset + 10];
			System.arraycopy(in, inOffset, inToUse, 0, length);
		}

		if (outOffset != 0) {
			outToUse = new byte[out.length - outOffset + 10];
		}

		if (!this.cipherInitialized) {
			cipher.init(1, key, 2, null);
			this.cipherInitialized = true;
		}

		// 编码当前帧
		int res = cipher.encrypt(inToUse, length, outToUse);

		if (outOffset != 0) {
			System.arraycopy(outToUse, 0, out, outOffset, res);
		}

		return res;
	}

	/**
	 * The key is one static 32-byte array shared by every instance, so keyData longer than 32
	 * bytes throws.
	 */
	public static void setKey(byte[] keyData) {
		System.arraycopy(keyData, 0, key, 0, keyData.length);
	}

	byte[] encodeBuffer = null;
	private BlockCipher cipher;
	private boolean cipherInitialized = false;

	public static final int KEY_SIZE = 16;
	public static final int GSM_FRAME_SIZE = 33;
	public static final int ENCRYPTED_FRAME_SIZE = 48;

	static private byte[] key = new byte[32];
}
