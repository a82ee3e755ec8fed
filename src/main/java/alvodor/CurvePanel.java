/*
 * Draws an editable tone curve into an off-screen image and paints that image. Mouse presses,
 * drags and releases are shifted by the margins and passed to a CurveEditor on channel 0, and the
 * image is then redrawn. After a release, a reset or setPoints, the listener gets the full table
 * when mode is 255, otherwise the scaled one. setCurveSize must run first: it creates the image
 * and graphics and registers the mouse listeners. Before it runs, redraw and paint do nothing.
 */
package alvodor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class CurvePanel extends JPanel implements MouseListener, MouseMotionListener {
	BufferedImage image = null;
	Graphics graphics = null;
	Graphics2D graphics2D;
	/**
	 * Size of the curve area. setCurveSize adds the margins to it to size the image.
	 */
	int width = 255;
	int height = 255;

	int canvasWidth;
	int canvasHeight;
	CurveEditor curve = new CurveEditor();
	CurveListener listener = null;
	/**
	 * 255 sends the full 256-entry table to the listener; any other value sends the scaled table.
	 */
	int mode;
	int marginLeft;
	int marginTop;
	int marginBottom;

	public CurvePanel() {
	}

	public CurveListener getListener() {
		return this.listener;
	}

	public void setListener(CurveListener listener) {
		this.listener = listener;
	}

	/**
	 * Only stores the mode and sends the matching table; editing stays on channel 0.
	 */
	public void setChannel(int mode) {
		this.mode = mode;
		if (this.listener != null) {
			if (this.mode == 255)
				this.listener.onLutChanged(this.curve.getLut(0));
			else {
				this.listener.onScaledLutChanged(this.curve.getScaledLut(0));
			}
		}
	}

	public void setCurveSize(int width, int height) {
		this.width = width;
		this.height = height;

		this.marginLeft = 10;
		this.marginTop = 0;
		this.marginBottom = 10;

		// For example, 255x255 with margins 10, 0 and 10 gives a 266x266 image.
		this.canvasWidth = (this.width + this.marginLeft + 1);
		this.canvasHeight = (this.height + this.marginTop + 1 + this.marginBottom);

		// Type 1 is BufferedImage.TYPE_INT_RGB.
		this.image = new BufferedImage(this.canvasWidth, this.canvasHeight, 1);
		if (this.image == null) {
			return;
		}

		this.graphics = this.image.getGraphics();
		this.graphics2D = ((Graphics2D) this.graphics);

		// Each call registers the panel again, so two calls deliver every mouse event twice.
		addMouseListener(this);
		addMouseMotionListener(this);

		setSize(this.canvasWidth, this.canvasHeight);
	}

	public void drawGrid() {
		this.graphics2D.setColor(Color.gray);
		this.graphics2D.drawRect(this.marginLeft, this.marginTop, this.width, this.height);
		// Quarter lines fall at height/4 and width/4 steps; for 255 these are 63, 126 and 189.
		for (int i = 1; i < 4; i++) {
			this.graphics2D.drawLine(this.marginLeft, this.marginTop + this.height / 4 * i,
					this.marginLeft + this.width, this.marginTop + this.height / 4 * i);
		}
		for (int i = 1; i < 4; i++) {
			this.graphics2D.drawLine(this.marginLeft + this.width / 4 * i, this.marginTop,
					this.marginLeft + this.width / 4 * i, this.marginTop + this.height);
		}
		// Gray ramps, one pixel per level: the left strip runs from black at the bottom to white
		// at the top, and the bottom strip from black at the left to white at the right.
		for (int i = 0; i < 256; i++) {
			this.graphics2D.setColor(new Color(i, i, i));
			this.graphics2D.drawLine(0, this.height - i - this.marginTop, this.marginLeft - 1,
					this.height - i - this.marginTop);

			this.graphics2D.drawLine(this.marginLeft + i, this.height + 1, this.marginLeft + i,
					this.height + this.marginBottom);
		}
	}

	/**
	 * Screen y grows downward, so a table value v is drawn at row height - v; value 0 lands on the
	 * bottom edge.
	 */
	private void invert(char[] src, char[] dst) {
		for (int i = 0; i < src.length; i++)
			dst[i] = ((char) (this.height - src[i]));
	}

	private void clearBackground() {
		if (this.graphics2D == null) {
			return;
		}
		this.graphics2D.setColor(Color.black);
		this.graphics2D.fillRect(this.marginLeft, this.marginTop, this.canvasWidth, this.canvasHeight);

		// The white fill covers the black one and the bottom strip, which drawGrid then draws
		// again.
		this.graphics2D.setColor(Color.white);
		this.graphics2D.fillRect(this.marginLeft, this.marginTop, this.canvasWidth, this.canvasHeight);
	}

	public void setPoints(int channel, int[][] points) {
		this.curve.setPoints(channel, points);
		redraw();
		if (this.listener != null) {
			if (this.mode == 255)
				this.listener.onLutChanged(this.curve.getLut(0));
			else
				this.listener.onScaledLutChanged(this.curve.getScaledLut(0));
		}
	}

	private void updateCoords(MouseEvent evt) {
		int x = evt.getX() - this.marginLeft;
		// Flips y so the bottom of the curve area reads 0; for example, row 55 with no top margin
		// gives 200. Only negative values are clamped.
		int y = 255 - evt.getY() + this.marginTop;
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		drawLabel("x: " + x + " y: " + y);
	}

	public void drawLabel(String text) {
		// A 70x17 box near the top-left of the curve area, outlined, then filled, then given the
		// text.
		Rectangle rect = new Rectangle(3 + this.marginLeft, 3 + this.marginTop, 70, 17);
		this.graphics2D.setColor(Color.black);
		this.graphics2D.drawRect((int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(), (int) rect.getHeight());
		this.graphics2D.setColor(Color.lightGray);
		this.graphics2D.fillRect((int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(), (int) rect.getHeight());
		if (text != null) {
			this.graphics2D.setColor(Color.black);
			this.graphics2D.drawString(text, 6 + this.marginLeft, 15 + this.marginTop);
		}
		repaint();
	}

	public void redraw() {
		if (this.graphics2D == null) {
			return;
		}
		clearBackground();
		drawGrid();

		this.graphics2D.setColor(Color.black);

		char[] lut = this.curve.getLut(0);
		char[] flipped = new char[lut.length];
		invert(lut, flipped);

		// Joins consecutive table entries with one-pixel segments, starting from the bottom-left
		// corner.
		for (int i = 0; i < flipped.length; i++) {
			if (i == 0) {
				this.graphics2D.drawLine(this.marginLeft, this.marginTop + this.height, this.marginLeft + i,
						this.marginTop + flipped[i]);
			} else {
				this.graphics2D.drawLine(this.marginLeft + i - 1, this.marginTop + flipped[(i - 1)],
						this.marginLeft + i, this.marginTop + flipped[i]);
			}
		}
		drawControlPoints(flipped);

		repaint();
	}

	public void drawControlPoints(char[] lut) {
		this.graphics2D.setColor(Color.black);

		int[][] points = this.curve.getPoints(0);
		// Only slots 1 to 15 get 4x4 markers, offset by one pixel; the end slots 0 and 16 are not
		// marked.
		for (int j = 1; j < 16; j++)
			if (points[j][0] != -1) {
				this.graphics2D.fillRect(this.marginLeft + points[j][0] - 1, this.marginTop + this.height - points[j][1]
						- 1, 4, 4);
			}
	}

	public void reset() {
		this.curve.reset(0);
		redraw();
		if (this.listener != null) {
			if (this.mode == 255)
				this.listener.onLutChanged(this.curve.getLut(0));
			else
				this.listener.onScaledLutChanged(this.curve.getScaledLut(0));
		}
	}

	@Override
	public void paint(Graphics g) {
		if (this.image != null)
			synchronized (this.image) {
				g.drawImage(this.image, 0, 0, null);
			}
	}

	public void mouseClicked(MouseEvent evt) {
	}

	public void mouseEntered(MouseEvent evt) {
	}

	/**
	 * Action 4 matches no case in handleMouse, so a drag in progress stays selected.
	 */
	public void mouseExited(MouseEvent evt) {
		this.curve.handleMouse(0, 4, evt.getX(), evt.getY());
		redraw();
	}

	public void mousePressed(MouseEvent evt) {
		// Only button 1, the primary button, edits the curve.
		if (evt.getButton() != 1) {
			return;
		}
		this.curve.handleMouse(0, 1, evt.getX() - this.marginLeft, evt.getY() - this.marginTop);
		redraw();
	}

	public CurveEditor getCurve() {
		return this.curve;
	}

	public void mouseReleased(MouseEvent evt) {
		if (evt.getButton() != 1) {
			return;
		}
		this.curve.handleMouse(0, 2, evt.getX() - this.marginLeft, evt.getY() - this.marginTop);
		redraw();
		// The listener gets the table only on release, not during drags, so it updates once per
		// edit.
		updateCoords(evt);
		if (this.listener != null) {
			if (this.mode == 255)
				this.listener.onLutChanged(this.curve.getLut(0));
			else
				this.listener.onScaledLutChanged(this.curve.getScaledLut(0));
		}
	}

	/**
	 * Unlike press and release, drags are not filtered by button.
	 */
	public void mouseDragged(MouseEvent evt) {
		this.curve.handleMouse(0, 3, evt.getX() - this.marginLeft, evt.getY() - this.marginTop);
		redraw();
		updateCoords(evt);
	}

	public void mouseMoved(MouseEvent evt) {
		updateCoords(evt);
	}
}
