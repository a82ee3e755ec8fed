package unnamed;

/** This is an interface that is used to retreive and set
 * data from the curve (view) from the curvemodel observed
 */
public interface CurveDataSink{
	public void setLabel(char[] label);
	public void setDescription(char[] description);
	public void setEnabledState(boolean enabled);
	public void setCurveData(int[][] data);
	public int[][] getCurveData();
};
