/*
 * Turns a hotkey action code into a toolbar command: MacroManager.invokeAction queues this task on
 * the Swing event thread, and run hands a synthetic ActionEvent with the matching command string
 * to the toolbar's handleAction. Codes without a case, such as the two substitute-key actions, do
 * nothing.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;

class HotkeyActionTask implements Runnable {
	final int actionCode;
	final MacroManager owner;

	HotkeyActionTask(MacroManager owner, int actionCode) {
		this.owner = owner;
		this.actionCode = actionCode;
	}

	public void run() {
		ViewerToolbar l = this.owner.client.getToolbar();
		ActionEvent e;
		switch (this.actionCode) {
		case MacroManager.EXIT_ACTION:
			e = new ActionEvent(this, 0, "Exit");
			l.handleAction(e);
			break;
		case MacroManager.ADJUST_VIDEO_ACTION:
			e = new ActionEvent(this, 0, "Settings");
			l.handleAction(e);
			break;
		case MacroManager.TOGGLE_OSD_ACTION:
			e = new ActionEvent(this, 0, "ToggleOsd");
			l.handleAction(e);
			break;
		case MacroManager.ADJUST_MOUSE_ACTION:
			e = new ActionEvent(this, 0, "CaliMouse");
			l.handleAction(e);
			break;
		case MacroManager.VIDEO_AUTO_SYNC_ACTION:
			e = new ActionEvent(this, 0, "AUTO_SYNC");
			l.handleAction(e);
			break;
		case MacroManager.LOCAL_CURSOR_ACTION:

			// The first use (-1) is seeded from the stored cursor mode: mode 2 sets 1, so this
			// press sends cursorCommands[1] and leaves 0, and the next press sends
			// cursorCommands[2].
			if (this.owner.toggleState == -1) {
				if (ClientContext.getInstance().getFileStore().getCursorMode() == 2)
					this.owner.toggleState = 1;
				else
					this.owner.toggleState = 0;
			}
			e = null;

			if (this.owner.toggleState == 0) {
				e = new ActionEvent(this, 0,
						ViewerToolbar.cursorCommands[2]);
				this.owner.toggleState = 1;
			} else {
				this.owner.toggleState = 0;
				e = new ActionEvent(this, 0,
						ViewerToolbar.cursorCommands[1]);
			}

			l.handleAction(e);
		}
	}
}
