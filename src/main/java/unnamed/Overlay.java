package unnamed;

import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Edge-docked component managed by OverlayManager.
 */
public interface Overlay {

	void setPosition(int x, int y);
	Rectangle getOverlayBounds();
	int getSideSize(int side);
	void setShown(boolean value);
	JComponent getComponent();
	void refresh();
	void setLocked(boolean value);

}
