/*
 * Serializable layout for an error display: whether and where to show a label and an OSD, the
 * viewer frame bounds, and an optional nested port-change state.
 */
package aten.utils.Data;

import java.io.Serializable;

public class ErrorMsgUIData implements Serializable {
	public boolean bShowLabel = true;
	public int nLabelX = 100;
	public int nLabelY = 100;
	public boolean bShowOSD = false;
	public int nOSDX = 100;
	public int nOSDY = 100;
	public ChangePortUIData uiData = null;
	public int nFrmX = 0;//viewer frm location
	public int nFrmY = 0;
	public int nFrmW = 1024;//viewer frm size
	public int nFrmH = 768;
}
