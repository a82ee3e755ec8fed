/*
 * Serializable toolbar state: position, visibility, docking, zoom selection index, sound and scan
 * switches, a placement value and a flag word.
 */
package aten.utils.Data;

import java.io.Serializable;

public class OSDToolBarData implements Serializable {
	public int x = 0;
	public int y = 0;
	public boolean visible = true;
	public boolean bDock = false;
	public int zoomSelIdx = 0;
	public boolean bSound = false;
	public boolean bScan = false;
	public int osdPosition = 0;
	public int nFlags = 0;
}
