package alvodor;

/**
 * Receives curve results as full or scaled tables, a mode flag or control points, and can supply
 * points.
 */
public abstract interface CurveListener {
	public abstract void onLutChanged(char[] lut);

	public abstract void onScaledLutChanged(char[] scaledLut);

	public abstract void onModeChanged(boolean enabled);

	public abstract void onPointsChanged(int[][] points);

	public abstract int[][] getPoints();
}
