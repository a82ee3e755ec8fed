/*
 * Plays 22.05 kHz 16-bit stereo audio from byte packets through a SourceDataLine, using two queues
 * of AudioBuffer objects. enqueue strips a two-byte header, copies the payload into a buffer taken
 * from pool and appends it to filled. run, on the worker thread, takes buffers from filled, writes
 * them to the line and returns them to pool; both transfers lock on filled, and queuedBytes counts
 * unplayed bytes. open must succeed first, or start3, stop2 and enqueue do nothing.
 */
package unnamed;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public class AudioPlayer extends Thread {

    private final boolean keepOpen = true;
    float sampleRate;
    int sampleSizeInBits;
    int channels;
    boolean signed;
    boolean bigEndian;
    int bufferSize;
    SourceDataLine line;
    boolean opened;
    byte[] buffer;

    volatile boolean playing;
    private Thread worker;
    LinkedQueue filled;
    LinkedQueue pool;
    int bufferCount;

    int queuedBytes;
    int prebufferBytes;

    AudioPlayer() {
        opened = false;
        bufferCount = 100;
        bigEndian = true;
        bufferSize = 1048576;
        sampleRate = 22050F;
        sampleSizeInBits = 16;
        signed = true;
        channels = 2;
        queuedBytes = 0;
        // 4 bytes per frame (16-bit stereo) for 0.25 s: 22050 * 4 * 0.25 = 22050 bytes must be
        // queued before playback starts or resumes.
        prebufferBytes = (int) (sampleRate * 4F * 0.25D);
    }

    boolean open() {
        try {
            AudioFormat format = createFormat(sampleRate, sampleSizeInBits, channels, signed, bigEndian);
            line = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(javax.sound.sampled.SourceDataLine.class, format, bufferSize));
            line.open(format);
            opened = true;
            playing = false;
            filled = new LinkedQueue();
            pool = new LinkedQueue();
            for (int i = 0; i < bufferCount; i++) {
                AudioBuffer buf = new AudioBuffer(this);
                pool.enqueue(buf);
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        boolean prebuffered = false;
        do {
            if (!playing) {
                break;
            }
            // Check if any data is available
            if (filled.getSize() <= 0) {
                // An empty queue counts as an underrun, so prebuffered is cleared and playback
                // waits for a full prebuffer again.
                JCs9k.sleepMillis(100);
                prebuffered = false;
                continue;
            }
            // Before the first write after an underrun, waits in 1 ms steps until prebufferBytes
            // are queued.
            if (!prebuffered && queuedBytes < prebufferBytes) {
                JCs9k.sleepMillis(1);
                filled.getSize();
                continue;
            }
            prebuffered = true;
            // Held across writeFully, so enqueue blocks while a buffer is being written to the
            // line.
            synchronized (filled) {
                AudioBuffer buf = (AudioBuffer) filled.dequeue();
                writeFully(buf.data, 0, buf.length);
                pool.enqueue(buf);
                queuedBytes -= buf.length;
            }
        } while (true);
    }

    void start3() {
        if (!opened) {
            return;
        } else {
            line.start();
            playing = true;
            if (worker == null || !worker.isAlive()) {
                // A Thread can be started only once, so after the first run ends, a new Thread
                // wraps this object's run.
                worker = (getState() == Thread.State.NEW) ? this : new Thread(this);
                worker.start();
            }
            return;
        }
    }

    void stop2() {
        if (!opened) {
            return;
        } else {
            // drain blocks until queued line data has played; clearing playing then ends the run
            // loop on its next pass.
            line.drain();
            line.stop();
            playing = false;
            return;
        }
    }

    void enqueue(byte buffer[], int length) {
        if (!opened) {
            return;
        }
        // Only packets starting with two zero bytes carry audio data
        if (buffer[0] == 0 && buffer[1] == 0) {
            synchronized (filled) {
                AudioBuffer buf;
                // An empty pool allocates a fresh buffer, so the buffer count can grow past
                // bufferCount.
                if (pool.isEmpty()) {
                    buf = new AudioBuffer(this);
                } else {
                    buf = (AudioBuffer) pool.dequeue();
                }
                buf.fill(buffer, 2, length - 2);
                filled.enqueue(buf);
                queuedBytes += length - 2;
            }
        }
    }

    void writeFully(byte data[], int offset, int length) {
        int written;
        // length acts as an end index; the loop repeats line.write until every byte from offset up
        // to length is accepted.
        for (int index = offset; index < length; index += written) {
            written = line.write(data, index, length - index);
        }
    }

    static AudioFormat createFormat(float sampleRate, int sampleSize, int channels, boolean signed, boolean bigEndian) {
        return new AudioFormat(sampleRate, sampleSize, channels, signed, bigEndian);
    }

}
