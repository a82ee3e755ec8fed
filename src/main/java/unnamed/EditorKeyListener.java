package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keyboard handler for the inline editor: Enter commits, Escape cancels.
 */
class EditorKeyListener extends KeyAdapter {
	final ScreenCanvas owner;

	EditorKeyListener(ScreenCanvas screenCanvas) {
		super();
		this.owner = screenCanvas;
	}

	public void keyReleased(KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.VK_ENTER) {
			owner.editing = false;
			owner.commitEdit(owner.editField.getText(), owner.editType);
			owner.editDialog.setVisible(false);
			ScreenPanel.getInstance().screenView.setInputEnabled(true);
		} else if (event.getKeyChar() == KeyEvent.VK_ESCAPE) {
			owner.editing = false;
			owner.editDialog.setVisible(false);
			ScreenPanel.getInstance().screenView.setInputEnabled(true);
			// Cancel still reports to the remote side, sending false with the current edit bytes.
			MainApp.getInstance().protocolDispatcher.comm.sendEditValue(false, owner.editType, owner.editBytes, owner.editBytes.length);
		}
	}
}
