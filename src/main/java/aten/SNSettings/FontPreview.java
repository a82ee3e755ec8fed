package aten.SNSettings;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * The sample text of FontChooserDialog, drawn in the chosen family, style and size, with or
 * without antialiasing.
 */
class FontPreview extends JComponent {
    private static final String SAMPLE = "AaBbYyZz 0123456789";

    private String family;
    private int style;
    private int size;
    private boolean antialias;

    FontPreview(String family, int style, int size, boolean antialias) {
	this.family = family;
	this.style = style;
	this.size = size;
	this.antialias = antialias;
	setPreferredSize(new Dimension(300, 120));
    }

    void setFontFamily(String family) {
	this.family = family;
	repaint();
    }

    void setStyle(int style) {
	this.style = style;
	repaint();
    }

    void setSize(int size) {
	this.size = size;
	repaint();
    }

    void setAntialias(boolean antialias) {
	this.antialias = antialias;
	repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
	Graphics2D g2 = (Graphics2D) g;
	g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, antialias
		? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	g2.setColor(getBackground());
	g2.fillRect(0, 0, getWidth(), getHeight());
	g2.setFont(new Font(family, style, size));
	FontMetrics metrics = g2.getFontMetrics();
	g2.setColor(getForeground());
	g2.drawString(SAMPLE, Math.max(0, (getWidth() - metrics.stringWidth(SAMPLE)) / 2),
		(getHeight() + metrics.getAscent() - metrics.getDescent()) / 2);
    }
}
