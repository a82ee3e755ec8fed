package unnamed;

import static unnamed.RemoteViewTest.logged;
import static unnamed.RemoteViewTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The second client's key pad, help window, panel array and macros, on JCs9k started against the
 * device stand-in as RemoteViewTest starts them (its picture: red left half, blue right half).
 */
class ExtrasJobsTest {

    static ToolbarPanel toolbar;

    @BeforeAll
    static void start() throws Exception {
        RemoteViewTest.start("tiles");
        waitFor(() -> logged("sent frame") && ToolbarPanel.getInstance() != null && ScreenPanel.getInstance().isShowing());
        toolbar = ToolbarPanel.getInstance();
    }

    @AfterAll
    static void stop() {
        RemoteViewTest.stop();
    }

    static int count(String line) {
        return RemoteViewTest.log.toString().split(line, -1).length - 1;
    }

    static void command(String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> toolbar.actionPerformed(new ActionEvent(toolbar, 0, name)));
    }

    /** The components of the visible windows that are showing. */
    static List<Component> showing() {
        List<Component> found = new ArrayList<>();
        for (Window w : Window.getWindows())
            if (w.isVisible())
                found.addAll(allComponents(w));
        found.removeIf(c -> !c.isShowing());
        return found;
    }

    static List<Component> allComponents(Container c) {
        List<Component> all = new ArrayList<>();
        for (Component child : c.getComponents()) {
            all.add(child);
            if (child instanceof Container)
                all.addAll(allComponents((Container) child));
        }
        return all;
    }

    static void click(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Component c : showing())
                if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                    ((AbstractButton) c).doClick();
                    return;
                }
        });
    }

    @Test
    void aKeyClickedOnTheKeyPadReachesTheDevice() throws Exception {
        command("KeyPad");
        assertTrue(JCs9k.getInstance().keypad.isVisible());
        click("7");
        waitFor(() -> logged("key pressed 7") && logged("key released 7"));
        SwingUtilities.invokeAndWait(() -> JCs9k.getInstance().keypad.setVisible(false));
    }

    @Test
    void theHelpWindowShowsItsPageAndALinkOpensThePageItNames() throws Exception {
        command("Help");
        JEditorPane pane = toolbar.helpWindow.editorPane;
        assertTrue(toolbar.helpWindow.isVisible());
        assertEquals("Help", pane.getDocument().getProperty(Document.TitleProperty));
        List<String> links = new ArrayList<>();
        for (HTMLDocument.Iterator a = ((HTMLDocument) pane.getDocument()).getIterator(HTML.Tag.A); a.isValid(); a.next())
            links.add((String) a.getAttributes().getAttribute(HTML.Attribute.HREF));
        assertTrue(links.size() > 0);
        for (String link : links)
            assertNotNull(getClass().getResource("/resources/help/" + link), link);
        URL target = new URL(pane.getPage(), links.get(0));
        SwingUtilities.invokeAndWait(() -> pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, target)));
        waitFor(() -> target.equals(pane.getPage()) && "Video Settings".equals(pane.getDocument().getProperty(Document.TitleProperty)));
        SwingUtilities.invokeAndWait(() -> toolbar.helpWindow.setVisible(false));
    }

    @Test
    void thePanelArrayShowsThePortsPicturesAndAClickOnOneReachesTheDevice() throws Exception {
        command("tvwall");
        waitFor(() -> logged("panel array: sent port 4"));
        Thread.sleep(500);
        Robot robot = new Robot();
        for (int i = 0; i < 4; i++) {
            PortPanel port = ScreenPanel.getInstance().getWindow(i);
            Point at = port.getLocationOnScreen();
            // the left half of the picture is red, the right half blue
            Color left = robot.getPixelColor(at.x + port.getWidth() / 4, at.y + port.getHeight() / 2);
            Color right = robot.getPixelColor(at.x + port.getWidth() * 3 / 4, at.y + port.getHeight() / 2);
            assertTrue(left.getRed() > 200 && left.getBlue() < 50 && right.getBlue() > 200 && right.getRed() < 50, "port " + (i + 1) + ": " + left + " " + right);
        }
        PortPanel third = ScreenPanel.getInstance().getWindow(2);
        SwingUtilities.invokeAndWait(() -> third.dispatchEvent(new MouseEvent(third, MouseEvent.MOUSE_CLICKED, 0,
                InputEvent.BUTTON1_MASK, 10, 10, 1, false, MouseEvent.BUTTON1)));
        waitFor(() -> logged("panel array: port " + third.getPacket().getVersionNumber() + " chosen"));
    }

    @Test
    void aMacroRecordedInTheClientIsSavedToTheDeviceAndPlaysItsKeysThere() throws Exception {
        command("Macro");
        click("User Macros");
        click("Record");
        RemoteViewPanel view = ScreenPanel.getInstance().screenView;
        SwingUtilities.invokeAndWait(() -> {
            view.keyPressed(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_Q, 'q'));
            view.keyReleased(new KeyEvent(view, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_Q, 'q'));
        });
        click("Done");
        waitFor(() -> logged("macro saved: NewMacro000, 2 key events"));
        assertEquals(1, count("key pressed Q"));
        SwingUtilities.invokeAndWait(() -> {
            for (Component c : showing())
                if (c instanceof JTable)
                    ((JTable) c).setRowSelectionInterval(0, 0);
        });
        click("Play");
        waitFor(() -> count("key pressed Q") == 2 && count("key released Q") == 2);
    }
}
