/*
 * Splash window with an image, a progress bar and a Cancel button. It is built on the first
 * setSplashVisible(true) and reused afterwards. A one-second Swing Timer calls IncrementListener
 * while started. Hiding stops the timer and clears the bar. Cancel and window close go to listener
 * classes given this instance. Progress and message methods need the window built first.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class NewLogo {

	JFrame frame;
	Image image;
	/**
	 * Set by buildWindow so the window is built only once.
	 */
	boolean shown = false;
	ProgressBarPanel progressBar;
	SplashListener listener = null;
	javax.swing.Timer timer;
	boolean done = false;

	public NewLogo() {
		shown = false;
		// The timer is created stopped; startTimer starts it.
		timer = new Timer(1000, new IncrementListener(this));
	}

	public Point getFrameLocation() {
		return frame.getLocation();
	}

	public Dimension getFrameSize() {
		return frame.getSize();
	}

	public boolean isDone() {
		return done;
	}

	public void buildWindow() {
		EmptyBorder border = new EmptyBorder(5, 5, 5, 5);
		shown = true;
		ImageLabel label = new ImageLabel("/resources/images/" +
				"slogo.jpg");

		label.setBorder(BorderFactory.createBevelBorder(1));

		frame = new JFrame("Java Client " + AppConfig.version);
		int width = label.getWidth();
		int height = label.getHeight();

		JPanel barP = new JPanel();
		// With null layout, the bar and button use absolute bounds. With a 500-pixel label, the
		// bar spans 0 to 380 and Cancel sits at 400, 80 wide.
		barP.setLayout(null);

		progressBar = new ProgressBarPanel();
		progressBar.setProgress(0);
		progressBar.setText("");
		progressBar.setBorder(new LineBorder(Color.GRAY, 2));
		progressBar.setBounds(0, 14, width - 120, 18);

		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new DismissListener(this));

		cancel.setBounds(progressBar.getWidth() + 20, 8, 80, 25);

		barP.add(progressBar);
		barP.add(cancel);
		barP.setPreferredSize(new Dimension(width, 25));

		JPanel content = new JPanel();
		BoxLayout box = new BoxLayout(content, BoxLayout.Y_AXIS);
		content.setLayout(box);
		content.add(label);
		content.add(barP);
		content.setPreferredSize(new Dimension(width, height + 45));
		content.setBorder(border);
		frame.getContentPane().add(content);
		URL url = AboutDialog.class.getResource("resources/images/logo.jpg");
		ImageIcon icon = new ImageIcon(url);
		frame.setIconImage(icon.getImage());
		frame.setResizable(false);
		// Close requests reach only WindowCloseAdapter; the frame does not hide or close by
		// itself.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		frame.addWindowListener(new WindowCloseAdapter(this));

		frame.pack();
		// Called after pack so centering uses the packed size.
		frame.setLocationRelativeTo(null);
	}

	public void setListener(SplashListener listener) {
		this.listener = listener;
	}

	/**
	 * Hiding before the first show throws NullPointerException, because stopTimer clears a
	 * progress bar that does not exist yet.
	 */
	public void setSplashVisible(boolean visible) {
		if (visible) {

			if (!shown) {
				buildWindow();
			}

			frame.setVisible(true);

		} else {
			stopTimer();
			frame.setVisible(false);
		}

	}

	public void startTimer() {
		// Calling this again while the timer runs changes nothing.
		if (!timer.isRunning())
			timer.start();
	}

	public void stopTimer() {
		resetProgress();
		timer.stop();
	}

	public void resetProgress() {
		progressBar.setProgress(0);
		progressBar.setText("");
	}

	public JFrame getFrame() {
		return frame;
	}

	public void setMessage(String msg) {
		progressBar.setText(msg);
	}

	public int getProgress() {
		return progressBar.getProgress();
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	/**
	 * Casts before halving, so results round down. Example: a 400x53 dialog on a 1920x1080 screen
	 * goes to (760, 514). Always returns true.
	 */
	public static boolean centerWindow(Window window) {
		boolean bRet = true;
		int x, y, offset_x = 0, offset_y = 0;
		Dimension window_dim = window.getSize();
		Dimension screen_dim;
		Toolkit toolkit;
		toolkit = Toolkit.getDefaultToolkit();
		screen_dim = toolkit.getScreenSize();

		x = offset_x + ((int) screen_dim.getWidth() / 2 - (int) window_dim.getWidth() / 2);
		y = offset_y + ((int) screen_dim.getHeight() / 2 - (int) window_dim.getHeight() / 2);
		window.setLocation(x, y);

		return bRet;
	}

	/**
	 * Shows the splash, runs the timer for 15 seconds, clears progress, stops the timer two
	 * seconds later and exits.
	 */
	public static void main(String args[]) {

		NewLogo logo = new NewLogo();
		logo.setSplashVisible(true);
		logo.startTimer();
		try {
			Thread.sleep(15000);
			logo.resetProgress();
		} catch (Exception e) {
		}
		try {
			Thread.sleep(2000);
			logo.stopTimer();
		} catch (Exception e) {
		}
		System.exit(0);
	}
}
