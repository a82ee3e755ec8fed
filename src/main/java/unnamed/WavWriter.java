/*
 * Opens and starts the capture line of its AudioCapture, wraps it in an AudioInputStream and hands
 * it to AudioSystem.write for the file junk.wav in the working directory. Any exception is printed
 * and ends the thread.
 */
package unnamed;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

class WavWriter extends Thread {

    final AudioCapture capture;

    WavWriter(AudioCapture audioCapture) {
        super();
        capture = audioCapture;
    }

    @Override
    public void run() {
        java.io.File file = new File("junk.wav");
        javax.sound.sampled.AudioFileFormat.Type t = null;
        AudioInputStream audioinputstream = null;
        try {
            // The line comes from AudioCapture.open, which must have succeeded before this thread
            // starts.
            capture.line.open(capture.format);
            capture.line.start();
            audioinputstream = new AudioInputStream(capture.line);
            AudioSystem.write(audioinputstream, t, file);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
