/*
 * A JDialog that, when created, registers a DialogResizeListener on the viewer's video canvas, so
 * resizing that canvas ends the owner's edit.
 */
package com.obterel.javaclient;

import javax.swing.JDialog;
import javax.swing.JFrame;

class ResizeAwareDialog extends JDialog
{
final ScreenPanel owner;
	public ResizeAwareDialog (ScreenPanel owner1, JFrame frame, boolean modal) {
		super(frame,modal);

        owner = owner1;

        owner.viewer.getVideoCanvas().addComponentListener(new DialogResizeListener(this, owner));
	}
}
