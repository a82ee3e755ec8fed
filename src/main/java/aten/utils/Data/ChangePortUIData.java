/*
 * Serializable holder for viewer window state: frame position and size, full-screen flag, and the
 * nested toolbar, macro and soft keyboard states, each null until assigned.
 */
package aten.utils.Data;

import java.io.Serializable;

public class ChangePortUIData implements Serializable {
	public OSDToolBarData toolBar = null;
	public MacroUIData macroUIData = null;
	public SoftKeyboardUIData softKbUIData = null;
	public int nFrmX = 0;//viewer frm location
	public int nFrmY = 0;
	public int nFrmW = 1024;//viewer frm size
	public int nFrmH = 768;
	public boolean bFullScreen = false;
	public int nFlags = 0;
	public String hotKeyBladeServer = null;
	public String strBladeNumberList = null;

	public ChangePortUIData() {
	}
}
