package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * A text layer of a LayerManager: one line of text on its background colour, drawn into the
 * layer's image by endEdit and sized to the text by setText.
 */
public class LabelPanel extends ImagePanel {
	Font font = new Font("Dialog", Font.BOLD, 12);
	FontMetrics metrics = getFontMetrics(font);
	Color textColor = Color.white;
	Color backgroundColor = Color.black;
	String text = "";
	// true from endEdit (the text is drawn) to beginEdit (it is being taken away)
	boolean drawn = false;

	public LabelPanel(int mode) {
		super(mode);
	}

	public Image getLabelImage() {
		return getImage3();
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setTextColor(Color color) {
		textColor = color;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color color) {
		backgroundColor = color;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		if (bounds != null) {
			setRect(bounds.x, bounds.y, measureText(text), getTextHeight());
		}
	}

	public void setLabelBounds(Rectangle r) {
		setRect(r.x, r.y, r.width, r.height);
	}

	public int measureText(String s) {
		return 2 + metrics.stringWidth(s) + 2;
	}

	public int getTextHeight() {
		return metrics.getHeight() + 2;
	}

	/** A label without its text drawn is not painted. */
	@Override
	public boolean isValid() {
		return drawn && super.isValid();
	}

	public boolean isTextCurrent() {
		return drawn;
	}

	public boolean needsRedraw() {
		return !drawn;
	}

	public void beginEdit() {
		drawn = false;
	}

	public void endEdit() {
		Image image = getImage3();
		if (image == null) {
			return;
		}
		Graphics g = image.getGraphics();
		g.setColor(backgroundColor);
		g.fillRect(0, 0, image.getWidth(null), image.getHeight(null));
		g.setColor(textColor);
		g.setFont(font);
		g.drawString(text, 2, 1 + metrics.getAscent());
		g.dispose();
		drawn = true;
	}
}
