package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.RemoteViewTest.logged;
import static unnamed.RemoteViewTest.waitFor;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import aten.kvm2.audio.AudioReceiver;
import aten.kvm2.audio.AudioTransmitter;

/**
 * JCs9k with the configuration's "Support Audio" switch on (ConfigLoader sets it as
 * AppConfig.verboseLogging) against the knproduct device stand-in, on the sound device's stand-in
 * (stubs/sound, as .ci/run sets it up) and a multicast group of this machine's choosing: the own
 * stream goes out on the group when a talk request is accepted and when the own user is
 * toggled, and another user's stream is marked and played when that user's talk is granted.
 */
class VoiceChatTest {
    static final String GROUP = "239.255.91.1";
    static ChatWindow board;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("unnamed.audio.group", GROUP);
        AppConfig.verboseLogging = true;
        RemoteViewTest.start("tiles");
        board = ChatWindow.getInstance();
        waitFor(() -> AudioController.getInstance().deviceReady);
        assertEquals("", board.statusLabel.getText());
    }

    @AfterAll
    static void stop() {
        RemoteViewTest.stop();
    }

    @Test
    void anAcceptedTalkRequestAndTheOwnToggleStartTheOwnStream() throws Exception {
        try (MulticastSocket own = new MulticastSocket(9100 + 2 * 1)) {
            own.joinGroup(InetAddress.getByName(GROUP));
            own.setSoTimeout(1500);
            assertFalse(received(own));

            MessageBoardTest.type("talk");
            waitFor(() -> asked() != null);
            SwingUtilities.invokeAndWait(() -> SerialNumberTest.button(asked(), "Yes").doClick());
            waitFor(() -> logged("voice: talk answer of user 1 to user 2: accepted"));
            assertTrue(received(own));

            SwingUtilities.invokeAndWait(() -> board.chatToggle.doClick());
            waitFor(() -> logged("message-board status of user 1: mode 0, chat off"));

            doubleClick(1);
            waitFor(() -> user(1).getSessionFlags() == 0);
            own.setSoTimeout(300);
            for (int i = 0; i < 10000 && received(own); i++)
                ; // what was sent before the pause
            assertFalse(received(own));
            own.setSoTimeout(1500);
            doubleClick(1);
            waitFor(() -> user(1).getSessionFlags() == 1);
            assertTrue(received(own));
        }
    }

    @Test
    void anotherUsersStreamIsMarkedAndPlayedWhenGranted() throws Exception {
        // user 2's stream, sent by the project's transmitter from a recorded tone
        byte[] tone = new byte[16000 * 2];
        for (int i = 0; i < tone.length / 2; i++) {
            short s = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 8000));
            tone[2 * i] = (byte) s;
            tone[2 * i + 1] = (byte) (s >> 8);
        }
        File wav = File.createTempFile("tone", ".wav");
        wav.deleteOnExit();
        AudioFormat pcm = new AudioFormat(8000, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(tone), pcm, tone.length / 2),
                AudioFileFormat.Type.WAVE, wav);
        AudioTransmitter other = new AudioTransmitter();
        other.configure(GROUP, 2);
        other.transmitFile(wav.getPath());
        other.startTransmit();

        waitFor(() -> (user(2).getSessionFlags() & 0x80) != 0);
        AudioReceiver receiver = (AudioReceiver) AudioController.getInstance().receivers.get(2);
        assertEquals(1, receiver.getPlayerCount());
        assertFalse(playing());

        doubleClick(2);
        waitFor(() -> logged("voice: talk request from user 1 to user 2"));
        waitFor(() -> user(2).getSessionFlags() == 0x81);
        waitFor(VoiceChatTest::playing);
        other.pauseTransmit();
    }

    /** Whether a line of the sound device (the stand-in) is playing. */
    static boolean playing() {
        for (Mixer.Info info : AudioSystem.getMixerInfo())
            for (Line line : AudioSystem.getMixer(info).getSourceLines())
                if (line instanceof SourceDataLine && ((SourceDataLine) line).isRunning())
                    return true;
        return false;
    }

    static ChatUser user(int accessLevel) {
        return (ChatUser) AudioController.getInstance().ports.get(accessLevel);
    }

    /** A double click on the user in the board's list, as the mouse makes it. */
    static void doubleClick(int accessLevel) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            board.userList.setSelectedValue(user(accessLevel), false);
            board.userList.dispatchEvent(new MouseEvent(board.userList, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, 5, 5, 2, false));
        });
    }

    /** Whether an RTP packet of the voice chat's payload type comes in before the timeout. */
    static boolean received(MulticastSocket socket) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        try {
            while (true) {
                socket.receive(packet);
                byte[] b = packet.getData();
                if ((b[0] & 0xc0) == 0x80 && (b[1] & 0x7f) == 105)
                    return true;
            }
        } catch (SocketTimeoutException e) {
            return false;
        }
    }

    static JDialog asked() {
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof JDialog && "Talking request".equals(((JDialog) w).getTitle()))
                return (JDialog) w;
        return null;
    }
}
