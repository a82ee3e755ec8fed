/*
 * Serializable position, visibility and two selected indices for the macro window.
 */
package aten.utils.Data;

import java.io.Serializable;

public class MacroUIData implements Serializable {
	public int x = 0;
	public int y = 0;
	public boolean visible = false;
	public int nTblIdx = 0;
	public int nSearchIdx = 0;
}
