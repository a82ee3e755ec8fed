/*
 * Holds a capture format of 24 kHz, 16-bit, two-channel, signed big-endian samples and obtains a
 * TargetDataLine matching it. open must succeed before startRecording, because it stores the line
 * that the WavWriter thread later opens, starts and streams into a file. open only obtains the
 * line without opening it, and returns false when none is available.
 */
package unnamed;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import com.obterel.javaclient.AudioPlayer;

public class AudioCapture {

    float sampleRate;
    int sampleSizeInBits;
    int channels;
    boolean signed;
    boolean bigEndian;
    int bufferSize;
    TargetDataLine line;
    AudioFormat format;

    public AudioCapture() {
        sampleRate = 24000.0F;
        sampleSizeInBits = 16;
        channels = 2;
        signed = true;
        bigEndian = true;
        bufferSize = 1048576;
    }

    boolean open() {
        // Built with the imported AudioPlayer's createFormat from the fields set in the
        // constructor.
        format = AudioPlayer.createFormat(sampleRate, sampleSizeInBits, channels, signed, bigEndian);
        DataLine.Info info = new javax.sound.sampled.DataLine.Info(javax.sound.sampled.TargetDataLine.class, format);
        TargetDataLine line1 = null;
        try {
            line1 = (TargetDataLine) AudioSystem.getLine(info);
        } catch (LineUnavailableException e) {
            e.printStackTrace();
            return false;
        }
        line = line1;
        return true;
    }

    void startRecording() {
        (new WavWriter(this)).start();
    }

}
