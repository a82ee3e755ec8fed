package com.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;

import org.junit.jupiter.api.Test;

import com.obterel.javaclient.ViewerWindowV2;

/** Started without a connection id, the viewer opens the login window of its product. */
class MainTest {

    @Test
    void startOpensTheLoginWindow() throws Exception {
        Main.main(new String[] {"Host=127.0.0.1", "ServPt=127.0.0.1:9000", "Username=administrator"});
        boolean shown = false;
        for (Frame f : Frame.getFrames()) {
            if (f instanceof ViewerWindowV2 && f.isVisible()) {
                shown = true;
                f.dispose();
            }
        }
        assertTrue(shown);
    }
}
