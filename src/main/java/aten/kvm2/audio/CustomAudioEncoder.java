/*
 * Encoder subclass that labels its output with the custom encoding name so the packetizer will
 * accept it. By default it offers 8 kHz, 8-bit mono. For a given input it offers one format that
 * keeps the input's sample rate and channel count. That format has a fixed 264-byte frame size and
 * byte-array data, matching the packetizer's input format.
 */
package aten.kvm2.audio;

import com.ibm.media.codec.audio.gsm.JavaEncoder;

import javax.media.Format;
import javax.media.format.AudioFormat;

/**
 * 我们需要重新定义的Encoder以匹配我们的CustomPacketizer格式
 */
public class CustomAudioEncoder extends JavaEncoder {

	public CustomAudioEncoder() {
		super();
		defaultOutputFormats = new AudioFormat[] {
				new AudioFormat(AudioConstants.encodingName, 8000, 8, 1) };

		PLUGIN_NAME = "Custom Audio Encoder";
	}

	protected Format[] getMatchingOutputFormats(Format in) {
		AudioFormat inFormat = (AudioFormat) in;
		this.supportedOutputFormats = new AudioFormat[] { new AudioFormat(
				AudioConstants.encodingName, inFormat.getSampleRate(), 8,
				inFormat.getChannels(), Format.NOT_SPECIFIED,
				Format.NOT_SPECIFIED, 264,
				Format.NOT_SPECIFIED, Format.byteArray) };
		return supportedOutputFormats;
	}
}
