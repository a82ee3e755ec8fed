package unnamed;

import com.obterel.javaclient.PixelTerminal;
import com.obterel.javaclient.ScaledScreen;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Shows the text screen in a view: the terminal's picture goes into the view's base layer,
 * which is then drawn again.
 */
class TextScreenUpdater extends ScaledScreen {
	final LayerManager view;

	TextScreenUpdater(LayerManager view) {
		this.view = view;
	}

	@Override
	public void repaintAll() {
		Image picture = view.layers[0].getImage3();
		if (picture == null) {
			return;
		}
		Graphics g = picture.getGraphics();
		g.drawImage(PixelTerminal.getInstance().getImage2(), 0, 0, null);
		g.dispose();
		view.redrawLayer(0);
	}
}
