/*
 * Prompts for a server address and turns it into an http URL, then derives host, port and a file
 * path from it. parseAddress stores both the raw text and the URL, and getPort and getFilePath
 * read them. showAddressDialog blocks its caller, polling the finished flag that closeDialog sets.
 * It then reports whether a usable URL exists. Host, port and path calls need a parsed URL first.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class Main {

	URL url = null;
	JDialog dialog;
	boolean finished = false;
	String address;

	private static String defaultFile; // only used in autoscroll

	Main() {
		if (AppConfig.autoScroll)
			defaultFile = "O0O0O0O";

	}

	public URL getUrl() {
		return url;
	}

	public String getHost() {
		return url.getHost();
	}

	/**
	 * Reads the raw address text, not the URL. Text containing ":80" after its first character
	 * returns the URL port as written, so "host:80" gives 80 and "host:8080" gives 8080. Otherwise
	 * a port other than 80 is used. Port 80 or no port falls back to 9002 with local echo, else
	 * 9000.
	 */
	public int getPort() {

		if(address.indexOf(":80")>0)
			return url.getPort();
		
		if (url.getPort() != 80 && url.getPort() != -1)
			return url.getPort();

		 if(AppConfig.localEcho) return 9002;

		return 9000;

	}

	public String getFilePath() {
		String filepath = url.getFile();

		// A path of "" or "/" counts as missing and gives null, or defaultFile when autoScroll is
		// on.
		if (filepath.length() < 2) {
			if (AppConfig.autoScroll)
				return defaultFile;
			else
				return null;

		}

		return filepath.substring(1); // need to strip leading slash
	}

	public void closeDialog() {
		dialog.setVisible(false);
		dialog.dispose();
		finished = true;
	}

	public int parseAddress(String address) {
		// Stored before normalizing, so getPort sees the text as typed. Input shorter than two
		// characters fails without a message.
		this.address = address;

		if (address.length() < 2)
			return -1;

		address = address.replace('\\', '/'); // accept backslashes as separators

		if (address.indexOf("http://") == -1)
			address = "http://" + address;

		try {
			url = new URL(address);
		} catch (IOException t) {
			JOptionPane
					.showMessageDialog(null, "Invalid server address.");
			return -1;
		}

		// A URL without a path fails unless autoScroll supplies a default file.
		if (getFilePath() != null)
			return 0;

		JOptionPane.showMessageDialog(null, "Invalid server address."); 
		return -1;
	}

	public int showAddressDialog(JFrame parent) {
		dialog = new JDialog(parent, "Address Input");
		JLabel lab = new JLabel("  Enter Address:");

		final JTextPane pane = new JTextPane();
		JButton okBtn = new JButton("OK");
		dialog.addWindowListener(new MainCloseListener(
				this));

		okBtn.addActionListener(new TextPaneActionListener(this,
				pane));
		pane.addKeyListener(new TextPaneKeyListener(this, pane));
		JPanel bar = new JPanel();
		bar.setLayout(new BorderLayout());
		Container content = dialog.getContentPane();
		dialog.setLocationRelativeTo(null);

		dialog.setResizable(false);
		dialog.setSize(400, 53);
		content.add(bar);
		bar.add(lab, "West");
		bar.add(pane, "Center");
		bar.add(okBtn, "East");
		// Centered after setSize so the 400x53 size is used.
		NewLogo.centerWindow(dialog);
		dialog.show();

		// Polls every 10 ms on the calling thread until finished becomes true; an interrupt also
		// ends the wait.
		while (!finished) {

			try {
				Thread.sleep(10);
			} catch (InterruptedException exc) {
				break;
			}

		}

		dialog.dispose();
		dialog = null;
		System.gc();
		System.runFinalization();

		// Returns 0 only if the last successful parse left a URL with a file path.
		if (url != null && (getFilePath() != null))
			return 0;
		else
			return -1;

	}

	public int requestAddress() {
		return showAddressDialog(null);
	}

	public static void main(String args[]) {
		Main rc = new Main();
		rc.requestAddress();
	}

}
