package unnamed;

import java.awt.event.MouseEvent;

/**
 * Mouse handler for the inline editor: a click anywhere commits the edit if the edit dialog is
 * open.
 */
class EditorMouseListener  implements MouseEventHandler {
	final ScreenCanvas owner;
	EditorMouseListener(ScreenCanvas editor) {
		this.owner = editor;
	}

	public void onPress(int button, MouseEvent event) {}
	public void onRelease(int button, MouseEvent event) {}

	public void onClick(int button, MouseEvent event) {
		if (owner.editDialog.isVisible()) {
			// Commits before hiding so the field text is still current; input to the screen view
			// is re-enabled only after the dialog closes.
			owner.commitEdit(owner.editField.getText(), owner.editType);
			owner.editDialog.setVisible(false);
			ScreenPanel.getInstance().screenView.setInputEnabled(true);
		}
	}

	public void onEnter(int button, MouseEvent event) {}
	public void onExit(int button, MouseEvent event) {}
	public void onDrag(int button, MouseEvent event) {}
	public void onMove(int button, MouseEvent event) {}

}
