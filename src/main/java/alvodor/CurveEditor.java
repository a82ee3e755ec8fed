/*
 * Edits a tone curve from mouse input and keeps a reference to the curve's own points array, so
 * its writes change the curve directly. handleMouse clamps coordinates to 0..255 and works on 17
 * slots spaced 16 apart. A press picks a slot and records its neighbours' x values as bounds. A
 * drag moves the point within those bounds, and a release ends the selection. Every change has the
 * ToneCurve rebuild that channel's table.
 */
package alvodor;

public class CurveEditor {
	int[][][] points;
	int leftBound;
	int rightBound;
	/**
	 * -1 means no point is held: a press sets it and a release clears it.
	 */
	int selectedIndex = -1;
	ToneCurve curve;
	public static final int SNAP_DISTANCE = 8;
	public static final int INFINITY_DISTANCE = 1000000;
	public static final int MAX_VALUE = 255;
	public static final int DEFAULT_SIZE = 32;
	public static final int ACTION_PRESS = 1;
	public static final int ACTION_RELEASE = 2;
	public static final int ACTION_DRAG = 3;
	public static final int ACTION_EXIT = 4;

	public CurveEditor() {
		this.leftBound = (this.rightBound = -1);
		this.curve = new ToneCurve();
		this.curve.init();
		this.points = this.curve.points;
	}

	public char[] getLut(int channel) {
		return this.curve.getLut(channel);
	}

	public char[] getScaledLut(int channel) {
		return this.curve.getScaledLut(channel);
	}

	public int[][] getPoints(int channel) {
		return this.curve.getPoints(channel);
	}

	public void reset(int channel) {
		this.curve.resetCurve(channel);
	}

	public void setPoints(int channel, int[][] points) {
		if (points == null) {
			return;
		}
		for (int i = 0; i < points.length; i++) {
			for (int j = 0; j < points[0].length; j++) {
				this.points[channel][i][j] = points[i][j];
			}
		}
		this.curve.updateCurve(channel);
	}

	public void handleMouse(int channel, int action, int x, int y) {
		int lowestDistance = 1000000;
		if (y < 0) {
			y = 0;
		}
		if (y > 255) {
			y = 255;
		}
		if (x < 0) {
			x = 0;
		}
		if (x > 255) {
			x = 255;
		}
		int nearest = 0;
		for (int i = 0; i < 17; i++) {
			if ((this.points[channel][i][0] != -1) && (Math.abs(x - this.points[channel][i][0]) < lowestDistance)) {
				lowestDistance = Math.abs(x - this.points[channel][i][0]);
				nearest = i;
			}
		}
		// With no filled slot within 8 on x, the grid slot nearest x is used; for example, x = 100
		// gives (100 + 8) / 16 = slot 6.
		if (lowestDistance > 8)
			nearest = (x + 8) / 16;
		int i;
		switch (action) {
		case 1:
			this.leftBound = -1;
			for (i = nearest - 1; i >= 0; i--) {
				if (this.points[channel][i][0] != -1) {
					this.leftBound = this.points[channel][i][0];
					break;
				}
			}
			this.rightBound = 256;
			for (i = nearest + 1; i < 17; i++) {
				if (this.points[channel][i][0] != -1) {
					this.rightBound = this.points[channel][i][0];
					break;
				}
			}
			this.selectedIndex = nearest;

			this.points[channel][this.selectedIndex][0] = x;
			// y is flipped, so screen row 0 stores 255, the top of the curve.
			this.points[channel][this.selectedIndex][1] = (255 - y);
			this.curve.updateCurve(channel);
			break;
		case 2:
			this.selectedIndex = -1;
			break;
		case 3:
			if (this.selectedIndex == -1) {
				return;
			}
			// The point is lifted first. A drag at or past a neighbour's x leaves it out of the
			// curve until a later drag returns within bounds.
			this.points[channel][this.selectedIndex][0] = -1;
			if ((x > this.leftBound) && (x < this.rightBound)) {
				i = (x + 8) / 16;
				// When the grid slot for x is free, the point moves there. Otherwise it keeps its
				// slot and takes the new coordinates.
				if (this.points[channel][i][0] == -1) {
					this.selectedIndex = i;
				}
				this.points[channel][this.selectedIndex][0] = x;
				this.points[channel][this.selectedIndex][1] = (255 - y);
			}
			this.curve.updateCurve(channel);
		}
	}
}
