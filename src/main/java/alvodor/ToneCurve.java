/*
 * Holds five channels of control points, 17 slots each, where -1 marks an empty slot. Each
 * channel's points become a 256-entry lookup table through a Catmull-Rom spline. init must run
 * first: it allocates every array and resets each channel to the identity table, with points at
 * (0,0) and (255,255). updateCurve takes the filled slots in order and fills the table segment by
 * segment using forward differences.
 */
package alvodor;

public class ToneCurve {
	public static final int POINT_COUNT = 17;

	public static final int CHANNEL_COUNT = 5;

	/**
	 * Catmull-Rom basis: multiplied by four control points, it gives the t^3, t^2, t and constant
	 * coefficients of the segment between the middle two.
	 */
	private static double[][] SPLINE_MATRIX = { { -0.5D, 1.5D, -1.5D, 0.5D }, { 1.0D, -2.5D, 2.0D, -0.5D },
			{ -0.5D, 0.0D, 0.5D, 0.0D }, { 0.0D, 1.0D, 0.0D, 0.0D } };
	public int[][][] points;
	public char[][] curveLut;
	public char[][] scaledLut;

	public static int round(double value) {
		// Rounds half up for non-negative values. A negative value is truncated after adding 0.5,
		// so -0.7 gives 0.
		return (int) (value + 0.5D);
	}

	public static int clamp(double value, int min, int max) {
		return (int) (value > max ? max : value < min ? min : value);
	}

	public static int clampByte(double value) {
		return clamp(value, 0, 255);
	}

	public void init() {
		this.points = new int[5][][];
		this.curveLut = new char[5][];
		this.scaledLut = new char[5][];
		for (int i = 0; i < 5; i++) {
			this.points[i] = new int[17][2];
			this.curveLut[i] = new char[256];
			this.scaledLut[i] = new char[256];
		}
		for (int i = 0; i < 5; i++) {
			resetCurve(i);
		}
	}

	public char[] getLut(int channel) {
		return this.curveLut[channel];
	}

	public char[] getScaledLut(int channel) {
		// Takes every 8th entry divided by 8 and fills only slots 0 to 31; for example, entry 248
		// holding 255 becomes slot 31 holding 31. Slots from 32 up keep their old values.
		for (int i = 0; i < 256; i += 8) {
			this.scaledLut[channel][(i / 8)] = (char) (this.curveLut[channel][i] / 8);
		}
		return this.scaledLut[channel];
	}

	public int[][] getPoints(int channel) {
		return this.points[channel];
	}

	public void resetCurve(int channel) {
		for (int i = 0; i < 256; i++) {
			this.curveLut[channel][i] = ((char) i);
		}
		for (int i = 0; i < 17; i++) {
			this.points[channel][i][0] = -1;
			this.points[channel][i][1] = -1;
		}
		this.points[channel][0][0] = 0;
		this.points[channel][0][1] = 0;
		this.points[channel][16][0] = 255;
		this.points[channel][16][1] = 255;
	}

	public void updateCurve(int channel) {
		int[] points = new int[17];
		int count = 0;
		for (int i = 0; i < 17; i++) {
			if (this.points[channel][i][0] != -1) {
				points[(count++)] = i;
			}
		}
		if (count == 0) {
			return;
		}
		// Before the first point and after the last one, the table is flat at that point's y.
		for (int i = 0; i < this.points[channel][points[0]][0]; i++) {
			this.curveLut[channel][i] = ((char) this.points[channel][points[0]][1]);
		}
		for (int i = this.points[channel][points[(count - 1)]][0]; i < 256; i++) {
			this.curveLut[channel][i] = ((char) this.points[channel][points[(count - 1)]][1]);
		}
		// The outer control points of each segment are its neighbours, and the end segments repeat
		// their end point. For example, filled slots 0, 8 and 16 give (0,0,8,16) and (0,8,16,16).
		for (int i = 0; i < count - 1; i++) {
			computeSegment(channel, i == 0 ? points[i] : points[(i - 1)], points[i], points[(i + 1)],
					i == count - 2 ? points[(count - 1)] : points[(i + 2)]);
		}
		// Control points are written last, so spline rounding never shifts them.
		for (int i = 0; i < count; i++) {
			int x = this.points[channel][points[i]][0];
			int y = this.points[channel][points[i]][1];
			this.curveLut[channel][x] = ((char) y);
		}
	}

	private void computeSegment(int channel, int start_i, int start, int end, int end_i) {
		double[][] p = new double[4][4];
		double[][] tmp = new double[4][4];
		double[][] dd = new double[4][4];
		double[][] coef = new double[4][4];

		double epsilon = 0.001D;
		// A step of 0.001 takes 1000 steps to cover t from 0 to 1; epsilon2 and epsilon3 are its
		// square and cube.
		double epsilon3 = 0.001D * epsilon * epsilon;
		double epsilon2 = 0.001D * epsilon;

		for (int i = 0; i < 4; i++) {
			p[i][2] = 0.0D;
			p[i][3] = 0.0D;
		}
		for (int i = 0; i < 2; i++) {
			p[0][i] = this.points[channel][start_i][i];
			p[1][i] = this.points[channel][start][i];
			p[2][i] = this.points[channel][end][i];
			p[3][i] = this.points[channel][end_i][i];
		}
		// Times the spline coefficients, this gives the value at t = 0 and its first, second and
		// third differences for one step. Column 0 of the result is x and column 1 is y.
		dd[0][0] = 0.0D;
		dd[0][1] = 0.0D;
		dd[0][2] = 0.0D;
		dd[0][3] = 1.0D;
		dd[1][0] = (epsilon3 * 1.0D);
		dd[1][1] = (epsilon2 * 1.0D);
		dd[1][2] = (epsilon * 1.0D);
		dd[1][3] = 0.0D;
		dd[2][0] = (epsilon3 * 6.0D);
		dd[2][1] = (2.0D * epsilon2);
		dd[2][2] = 0.0D;
		dd[2][3] = 0.0D;
		dd[3][0] = (epsilon3 * 6.0D);
		dd[3][1] = 0.0D;
		dd[3][2] = 0.0D;
		dd[3][3] = 0.0D;

		multiply(SPLINE_MATRIX, p, tmp);
		multiply(dd, tmp, coef);

		double x = coef[0][0];
		double xd = coef[1][0];
		double xdd = coef[2][0];
		double xddd = coef[3][0];
		double y = coef[0][1];
		double yd = coef[1][1];
		double ydd = coef[2][1];
		double yddd = coef[3][1];

		int ox = clamp(x, 0, 255);
		int oy = clamp(y, 0, 255);
		this.curveLut[channel][ox] = ((char) oy);
		// Each step adds differences instead of evaluating the cubic. A table entry is written
		// whenever the rounded point changes, so when several steps share one x, the last y wins.
		for (int t = 0; t < 1000; t++) {
			x += xd;
			xd += xdd;
			xdd += xddd;
			y += yd;
			yd += ydd;
			ydd += yddd;

			int tx = clampByte(round(x));
			int ty = clampByte(round(y));
			if ((ox != tx) || (oy != ty)) {
				this.curveLut[channel][tx] = ((char) ty);
			}
			ox = tx;
			oy = ty;
		}
	}

	/**
	 * Computes the 4x4 product c = a times b; c must be an array separate from both a and b.
	 */
	private void multiply(double[][] a, double[][] b, double[][] c) {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				c[i][j] = (a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j] + a[i][3] * b[3][j]);
			}
		}
	}
}
