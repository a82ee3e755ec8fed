package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * A bar filled to a percentage (0..100) with a gradient from the start colour to the end colour,
 * with a line of text centred on it: the splash's progress and the login page's message.
 */
public class ProgressBarPanel extends JPanel {
	int progress;
	String text = "";
	Color startColor = new Color(120, 160, 220);
	Color endColor = new Color(230, 240, 255);

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		repaint();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		repaint();
	}

	public void setMessage(String message) {
		setText(message);
	}

	public Color getStartColor() {
		return startColor;
	}

	public void setStartColor(Color color) {
		startColor = color;
	}

	public Color getEndColor() {
		return endColor;
	}

	public void setEndColor(Color color) {
		endColor = color;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int w = getWidth() * progress / 100;
		Graphics2D g2 = (Graphics2D) g;
		g2.setPaint(new GradientPaint(0, 0, startColor, Math.max(w, 1), 0, endColor));
		g2.fillRect(0, 0, w, getHeight());
		g2.setColor(getForeground());
		FontMetrics fm = g2.getFontMetrics();
		g2.drawString(text, (getWidth() - fm.stringWidth(text)) / 2, (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
	}
}
