package com.obterel.javaclient;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * The Class UserListCellRenderer.
 */
public class UserListCellRenderer extends JLabel implements ListCellRenderer {

	static final ImageIcon kvmLockIcon = loadIcon("/res/kvmlock.PNG");
	static final ImageIcon kmLockIcon = loadIcon("/res/kmlock.PNG");
	static final ImageIcon allUserIcon = loadIcon("/res/alluser.PNG");
	static final ImageIcon chatIcon = loadIcon("/res/chaten.PNG");
	static final int cellWidth           = 16;
	static final int cellHeight          = 16;
	static final boolean debugMode 		 = false;

	int          cellCount       = 3;    // Number of cells
	// Icon buffer, redrawn in getListCellRendererComponent
	Image        buffer          = null;
	Graphics2D   graphics;
	ImageIcon    bufferIcon;

	protected static ImageIcon loadIcon(String fileName) {
		return new ImageIcon(UserListCellRenderer.class.getResource(fileName));
	}

	/**
	 * Instantiates a new user list cell renderer.
	 */
	public UserListCellRenderer() {
		// This overrides the field's default of 3, so the buffer is 32 by 16 pixels: one cell for
		// a lock icon and one for the chat icon.
		cellCount = 2;

		// Initialize the draw buffer for flexible icon creation.
		buffer = new BufferedImage(cellWidth*cellCount, cellHeight, BufferedImage.TYPE_INT_RGB);
		graphics = (Graphics2D)buffer.getGraphics();
		bufferIcon = new ImageIcon(buffer);
	}

	/* 
	 * (non-Javadoc)
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
												  int index, boolean isSelected, boolean cellHasFocus) {

		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
			graphics.setColor(list.getSelectionBackground());
		}
		else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
			graphics.setColor(list.getBackground());
		}
		// Clear the buffer of previous data.
		graphics.fillRect(0, 0, cellWidth*cellCount, cellHeight);
		
		ConnectionInfo user = (ConnectionInfo) value; 
		setText(user.toString());

		// The all users entry gets a single icon in the first cell.
		if (user.isMaster()) {
			graphics.drawImage(allUserIcon.getImage(), 0, 0, 16, 16, null);
		}
		else {
			// Both lock icons go in cell 0, so when both apply the KVM lock is drawn over the KM
			// lock.
			byte iconIndex = 0;
		
			// The chat icon goes one cell to the right of the lock icons.
			if (user.isEnabled()) {
				graphics.drawImage(chatIcon.getImage(), (iconIndex + 1) * cellWidth, 0, 16, 16, null);
			}
		
			if (user.isVisible()) {
				graphics.drawImage(kmLockIcon.getImage(), iconIndex * cellWidth, 0, 16, 16, null);
			}
			if (user.isStopped()) {
				graphics.drawImage(kvmLockIcon.getImage(), iconIndex * cellWidth, 0, 16, 16, null);
			}
		}

		// Every row shares the same bufferIcon, which works only because a renderer paints each
		// cell before drawing the next one.
		setIcon(bufferIcon);
		if (user.isViewer()) {
			setForeground(Color.blue);
		}

		setEnabled(list.isEnabled());
		setFont(list.getFont());
		setOpaque(true);

		// The preferred size is capped at 300 by 25 pixels, whatever the length of the name.
		setPreferredSize(null);
		Dimension dimension = getPreferredSize();
		if (dimension.height > 25)
			dimension.height = 25;
		if (dimension.width > 300)
			dimension.width = 300;
		setPreferredSize(dimension);
		return this;
	}

}
