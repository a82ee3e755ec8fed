/*
 * Serializable soft keyboard position, visibility, expanded state and language index, which
 * defaults to 1.
 */
package aten.utils.Data;

import java.io.Serializable;

public class SoftKeyboardUIData implements Serializable {
	public int x = 0;
	public int y = 0;
	public boolean visible = false;
	public boolean bExpand = false;
	public int idxLang = 1;
}
