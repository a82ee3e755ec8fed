package unnamed;

/**
 * Curve table management for images.
 *
 * This maintains a number of channels, one for
 * each color channel in the image. Each channel is
 * represented by a character array which maps input
 * color component (0-255) to an output component (0-255).
 */
public class CurveTable {
	
	/**
	 * Index 0 holds the lower end point and index pointCount - 1 the upper one; resetCurve and
	 * buildCurve depend on this layout.
	 */
	public static final int pointCount = 17;
	public static final int channelCount = 5;
	
	/**
	 * Catmull-Rom basis, scaled by one half. Multiplying it by the four control points gives the
	 * cubic coefficients a, b, c, d of one segment.
	 */
	private static double[][] basisMatrix = { {-0.5, 1.5, -1.5, 0.5},
                                                  {1.0, -2.5, 2.0, -0.5},
                                                  {-0.5, 0.0, 0.5, 0.0},
                                                  {0.0, 1.0, 0.0, 0.0}
                                                };
	public int[][][] controlPoints;
	public char[][] curveTables;
	public char[][] compressedTables;
	
	public static int round(double x) {
		// Truncation toward zero, so this rounds half up only for non-negative x; -0.7 becomes 0
		// instead of -1.
		return (int)(x + 0.5);	
	}
		
	public static int clamp(double d, int min, int max) {
		// Bounds are checked before the cast, so values beyond the int range still end up as min
		// or max.
		return (int)(d > max ? max : (d < min ? min : d));
	}
		
	public static int clampToByte(double d) {
		return clamp(d, 0, 255);
	}
	
	/**
	 * Initialize the table's data.
	 */
	public void init() {
		controlPoints = new int[channelCount][][];
		curveTables = new char[channelCount][];
		compressedTables = new char[channelCount][];
		for (int i = 0; i < channelCount; i++) {
			// Each channel has pointCount control points that can be
			// modified by the user. 
			controlPoints[i] = new int[pointCount][2];
			// Each table has 256 entries. The y values are indexed by
			// the x values.
			curveTables[i] = new char[256];
			compressedTables[i] = new char[256];
		}
		for (int i = 0; i < channelCount; i++) {
			resetCurve(i);
		}
	}
	
	
	public char[] getCurveTable(int channel) {
		return curveTables[channel];
	}
	
	/**
	 * Return an 8-bit compressed version of the curve table.
	 */
	public char[] compressTable(int channel) {
		// Samples every 8th entry and divides by 8, so only the first 32 slots get filled, each in
		// 0..31; for example entry 128 holding 200 becomes slot 16 holding 25.
		for (int i = 0; i < 256; i += 8) 
			compressedTables[channel][i / 8] = (char)(curveTables[channel][i] / 8);
		return compressedTables[channel];
	}

	public int[][] getControlPoints(int channel) {
		return controlPoints[channel];
	}

	/**
	 * Reset the channel to the identity curve with only its two end
	 * points active.
	 */
	public void resetCurve(int channel) {
		// y = x for the channel.
		for (int i = 0; i < 256; i++)
			curveTables[channel][i] = (char)i;
		// Initialize control points.
		for (int i = 0; i < pointCount; i++) {
			// An x of -1 marks a point as inactive; buildCurve skips it.
			controlPoints[channel][i][0] = -1;
			controlPoints[channel][i][1] = -1;
		}
		// (0, 0) is at control point 0, and (255, 255) is at control point 16.
		// Intermediate points are set to either -1, indicating they are
		// inactive, or a valid x value.
		controlPoints[channel][0][0] = 0;
		controlPoints[channel][0][1] = 0;
		controlPoints[channel][pointCount - 1][0] = 255;
		controlPoints[channel][pointCount - 1][1] = 255;
	}
	
	/**
	 * Calculate the polynomials that represent each segment, and fill
	 * in the look-up-table.
	 *
	 */
	public void buildCurve(int channel) {
		int i;
		// Find out which points are active.
		int[] activePoints = new int[pointCount];
		int activePointCount = 0;
		for (i = 0; i < pointCount; i++) {
			// Active points are collected in index order, not x order, so segments only line up
			// when active x values rise with the index.
			if (controlPoints[channel][i][0] != -1) activePoints[activePointCount++] = i;
		}

		// If there are no active points, return
		if (activePointCount == 0) return;

		// Fill in the area before the first point, and the area after the last point
		// with the value at those point respectively.
		for (i = 0; i < controlPoints[channel][activePoints[0]][0]; i++)
			curveTables[channel][i] = (char)controlPoints[channel][activePoints[0]][1];
		// Starts at the last point's own x, so that entry is written here and then written again
		// by the fix-up loop.
		for (i = controlPoints[channel][activePoints[activePointCount - 1]][0]; i < 256; i++)
			curveTables[channel][i] = (char)controlPoints[channel][activePoints[activePointCount - 1]][1];
		
		// Iterate through all the curve segments that we have to calculate.
		for (i = 0; i < activePointCount - 1; i++) {
			// Values for the previous and start points depend on whether we're at the
			// ends of the segments.
			int p0 = (i == 0) ? activePoints[i] : activePoints[i - 1];
			int p1 = activePoints[i];
			int p2 = activePoints[i + 1];
			int p3 = (i == activePointCount - 2) ? activePoints[activePointCount - 1] : 
				activePoints[i + 2];
			// Each segment is drawn between p1 and p2; p0 and p3 only shape the tangents.
			fillSegment(channel, p0, p1, p2, p3);
		}
		// Fix up points, just in case there was an error.
		for (i = 0; i < activePointCount; i++) {
			// The stepped curve may miss a point by rounding, so each active point's y is written
			// back exactly at its x.
			int x = controlPoints[channel][activePoints[i]][0];
			int y = controlPoints[channel][activePoints[i]][1];
			curveTables[channel][x] = (char)y;
		}
	}
	
	/**
	 * Helper method for buildCurve.
	 */
	private void fillSegment(int channel, int p0, int p1, int p2, int p3) {
		// CatMull Rom spline
		double[][] controlMat = new double[4][4];
		double[][] tempMat = new double[4][4];
		double[][] tVector = new double[4][4];
		double[][] abcd = new double[4][4];
		int i;
		// Only columns 0 (x) and 1 (y) carry data; the zero columns keep the unused z and w
		// coefficients at zero.
		for (i = 0; i < 4; i++) controlMat[i][2] = controlMat[i][3] = 0.0;
		for (i = 0; i < 2; i++) {
			controlMat[0][i] = controlPoints[channel][p0][i];
			controlMat[1][i] = controlPoints[channel][p1][i];
			controlMat[2][i] = controlPoints[channel][p2][i];
			controlMat[3][i] = controlPoints[channel][p3][i];
		}
		// 1000 steps of 0.001 cover t from 0 to 1, and the loop count below has to match this.
		double step = 0.001;
		// Create a matrix to multiply by when stepping through the 
		// polynomials.
		double step2 = step * step;
		double step3 = step2 * step;
		// These rows turn a, b, c, d into the start value and first, second and third forward
		// differences for step h: d, a*h^3 + b*h^2 + c*h, 6a*h^3 + 2b*h^2 and 6a*h^3.
		tVector[0][0] = 0.0;
		tVector[0][1] = 0.0;
		tVector[0][2] = 0.0;
		tVector[0][3] = 1.0;
		tVector[1][0] = step3;
		tVector[1][1] = step2;
		tVector[1][2] = step;
		tVector[1][3] = 0.0;
		tVector[2][0] = 6.0 * step3;
		tVector[2][1] = 2.0 * step2;
		tVector[2][2] = 0.0;
		tVector[2][3] = 0.0;
		tVector[3][0] = 6.0 * step3;
		tVector[3][1] = 0.0;
		tVector[3][2] = 0.0;
		tVector[3][3] = 0.0;

		multiply(CurveTable.basisMatrix, controlMat, tempMat);
		multiply(tVector, tempMat, abcd);
		// Stuff needed to step the forward difference algorithm.
		double ax = abcd[0][0], bx = abcd[1][0], cx = abcd[2][0], dx = abcd[3][0];
		double ay = abcd[0][1], by = abcd[1][1], cy = abcd[2][1], dy = abcd[3][1];
		double x = ax, dxlocal = bx, ddx = cx, dddx = dx;
		double y = ay, dylocal = by, ddy = cy, dddy = dy;
		int lastX, lastY, newX, newY;
		lastX = clamp(x, 0, 255);
		lastY = clamp(y, 0, 255);
		// The first sample is t = 0, which is p1 itself.
		curveTables[channel][lastX] = (char)lastY;
		// Take 1000 forward difference steps along the segment.
		for (int n = 0; n < 1000; n++) {
			x += dxlocal;
			dxlocal += ddx;
			ddx += dddx;
			y += dylocal;
			dylocal += ddy;
			ddy += dddy;
			newX = clampToByte(round(x));
			newY = clampToByte(round(y));
			// Only set the table if the point has changed.
			if (lastX != newX || lastY != newY) curveTables[channel][newX] = (char)newY;
			lastX = newX;
			lastY = newY;
		}	
	}
	
	/**
	 * Multiply 2 4 x 4 matrices together.
	 */
	private void multiply(double[][] A, double[][] B, double[][] result) {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				result[i][j] = ((A[i][0] * B[0][j]) +
							 (A[i][1] * B[1][j]) +
				      		 (A[i][2] * B[2][j]) +
				      		 (A[i][3] * B[3][j]));
			}
		}
	}
	
}
