/*
 * Fixed 1200-byte slot for queued audio; fill copies at most 1200 bytes from offset and records
 * how many it kept in length.
 */
package unnamed;

public class AudioBuffer {

    public byte[] data;
    public int length;
    final Object player;

    public AudioBuffer(Object audioPlayer) {
        player = audioPlayer;
        data = new byte[1200];
    }

    public void fill(byte[] srcBuffer, int offset, int length) {
        int copyLength = length > 1200 ? 1200 : length;
        System.arraycopy(srcBuffer, offset, data, 0, copyLength);
        this.length = copyLength;
    }
}
