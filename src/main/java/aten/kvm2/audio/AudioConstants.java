/*
 * Static settings shared by the audio codec classes: encoding names, RTP payload type and an
 * enable switch.
 */
package aten.kvm2.audio;

/**
 * 音频信息常量
 */
public class AudioConstants {
	public static String encodingName = "customaudio";
	public static String rtpEncodingName = "customaudio/rtp";
	public static int payloadType = 105;
	
	/**
	 * 是否使用音频数据发送与接受机制.
	 */
	public static boolean enabled = true;
}
