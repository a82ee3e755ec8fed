package unnamed;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import com.obterel.javaclient.FileSystemImageJob;

/**
 * The window of a network file system (NetworkFileSys): the folder and the image size of its
 * job, its status, and the bytes the far end read and wrote.
 */
class FileSysUI extends JDialog {
	final JFrame ownerFrame;
	final FileSystemImageJob config;
	JTextField dirField = new JTextField();
	JTextField imageSizeField = new JTextField();
	JLabel statusLabel = new JLabel(" ");
	JLabel bytesLabel = new JLabel(" ");
	int mappingBytes, readBytes, writeBytes;

	FileSysUI(JFrame ownerFrame, FileSystemImageJob config) {
		super(ownerFrame, "Virtual Media");
		this.ownerFrame = ownerFrame;
		this.config = config;
		getContentPane().setLayout(new GridLayout(4, 2));
		getContentPane().add(new JLabel("Folder"));
		getContentPane().add(dirField);
		getContentPane().add(new JLabel("Image size"));
		getContentPane().add(imageSizeField);
		getContentPane().add(new JLabel("Status"));
		getContentPane().add(statusLabel);
		getContentPane().add(new JLabel("Size / read / written"));
		getContentPane().add(bytesLabel);
		dirField.addFocusListener(new PathFieldFocusListener(this));
		imageSizeField.addFocusListener(new SizeFieldFocusListener(this));
		updateFields();
		pack();
	}

	/** Takes path as the job's folder when it is one; false leaves the job as it was. */
	boolean chooseDirectory(String path) {
		if (!new File(path).isDirectory())
			return false;
		config.setPath(path);
		updateFields();
		return true;
	}

	void updateFields() {
		dirField.setText(config.getPath() == null ? "" : config.getPath());
		imageSizeField.setText("" + config.getProgress());
	}

	void setStatus(String text) {
		statusLabel.setText(text);
	}

	void setMappingBytes(int bytes) {
		mappingBytes = bytes;
		showBytes();
	}

	void addReadBytes(int bytes) {
		readBytes += bytes;
		showBytes();
	}

	void addWriteBytes(int bytes) {
		writeBytes += bytes;
		showBytes();
	}

	private void showBytes() {
		bytesLabel.setText(mappingBytes + " / " + readBytes + " / " + writeBytes);
	}
}
