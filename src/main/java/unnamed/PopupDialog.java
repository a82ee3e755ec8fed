package unnamed;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Edit dialog that also listens for status events; a confirm commits the edit like Enter does.
 */
class PopupDialog extends JDialog implements StatusListener {
	final ScreenCanvas owner;

	public PopupDialog(ScreenCanvas screenCanvas, JFrame frame, boolean modal) {
		super(frame, modal);
		this.owner = screenCanvas;
		// Registers itself on construction, so every instance stays a listener of the main window.
		MainApp.getInstance().mainWindow.addStatusListener((StatusListener) this);
	}

	public void onConfirm(StatusEvent event) {
		owner.commitEdit(owner.editField.getText(), owner.editType);
		owner.editDialog.setVisible(false);
		ScreenPanel.getInstance().screenView.setInputEnabled(true);
	}

	public void onCancel(StatusEvent event) {}

	public void onClose(StatusEvent event) {}
}
