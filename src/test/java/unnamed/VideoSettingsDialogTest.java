package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The toolbar's video settings against the knproduct device stand-in: a network preset, then a
 * quality and a tolerance of one's own, a gamma preset's curve and the up arrow; OK restarts the
 * video with them (the stand-in logs the video start) and the view takes the curve.
 */
class VideoSettingsDialogTest {

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
        RemoteViewTest.start("tiles");
        RemoteViewTest.waitFor(() -> RemoteViewTest.logged("sent frame 1024x768 as tiles"));
    }

    @AfterAll
    static void stop() {
        RemoteViewTest.device.destroy();
    }

    static AbstractButton button(Container c, Class<?> listener) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && ((AbstractButton) child).getActionListeners().length > 0
                    && listener.isInstance(((AbstractButton) child).getActionListeners()[0]))
                return (AbstractButton) child;
            AbstractButton found = child instanceof Container ? button((Container) child, listener) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    void okRestartsTheVideoWithTheSettings() throws Exception {
        ToolbarPanel toolbar = RemoteViewTest.app.mainWindow.toolPanel;
        JButton settings = toolbar.settingsButton;
        SwingUtilities.invokeLater(settings::doClick);
        RemoteViewTest.waitFor(() -> toolbar.settingsDialog != null && toolbar.settingsDialog.isShowing());
        RemoteViewTest.waitFor(() -> RemoteViewTest.logged("command: video stop"));
        VideoSettingsDialog dialog = toolbar.settingsDialog;
        SwingUtilities.invokeAndWait(() -> {
            dialog.networkCombo.setSelectedIndex(2); // 10M Ethernet: quality 60, tolerance 16
            dialog.qualitySlider.setValue(13);       // quality 65
            dialog.toleranceSlider.setValue(24);
            dialog.presetCombo.setSelectedIndex(3);
            button(dialog.getContentPane(), UpArrowListener.class).doClick();
            button(dialog.getContentPane(), OkButtonListener.class).doClick();
        });
        RemoteViewTest.waitFor(() -> !dialog.isShowing());
        RemoteViewTest.waitFor(() -> RemoteViewTest.log.toString().matches("(?s).*command: video start, quality 65, tolerance 24, colour, [^\\n]*\\(moved\\).*"));
        assertArrayEquals(new aten.Setting.VSData().points[3], RemoteViewTest.view.getPoints());
    }
    static VideoSettingsDialog okWithCurve(int[][] points, VideoSettingsDialog previous) throws Exception {
        ToolbarPanel toolbar = RemoteViewTest.app.mainWindow.toolPanel;
        SwingUtilities.invokeLater(toolbar.settingsButton::doClick);
        RemoteViewTest.waitFor(() -> toolbar.settingsDialog != previous && toolbar.settingsDialog != null
                && toolbar.settingsDialog.isShowing());
        VideoSettingsDialog dialog = toolbar.settingsDialog;
        SwingUtilities.invokeAndWait(() -> {
            dialog.presetCombo.setSelectedIndex(0);
            dialog.curvesPanel.setPoints(0, points);
            button(dialog.getContentPane(), OkButtonListener.class).doClick();
        });
        RemoteViewTest.waitFor(() -> !dialog.isShowing());
        SwingUtilities.invokeAndWait(() -> {});
        return dialog;
    }

    /** Two edits of the Default curve at different points: User Set keeps the second one whole. */
    @Test
    void userSetHoldsTheLastEditedCurve() throws Exception {
        int[][] first = new aten.Setting.VSData().points[0];
        first[8] = new int[] {128, 160};
        int[][] second = new aten.Setting.VSData().points[0];
        second[4] = new int[] {64, 90};
        VideoSettingsDialog dialog = okWithCurve(first, null);
        okWithCurve(second, dialog);
        int[][][] saved = aten.Setting.SettingsRegistry.videoSettings.getCurveData();
        assertArrayEquals(second, saved[saved.length - 1]);
        assertArrayEquals(second, RemoteViewTest.view.getPoints());
    }
}
