package unnamed;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RemoteViewTest's start against the device stand-in that sends its picture as a JPEG frame. */
class RemoteViewJpegTest {

    @BeforeAll
    static void start() throws Exception {
        RemoteViewTest.start("jpeg");
    }

    @AfterAll
    static void stop() {
        RemoteViewTest.stop();
    }

    @Test
    void pictureFromJpegFrame() throws Exception {
        RemoteViewTest.waitFor(() -> RemoteViewTest.logged("sent frame 1024x768 as one JPEG frame"));
        RemoteViewTest.waitFor(RemoteViewTest::showsPictureSafely);
    }
}
