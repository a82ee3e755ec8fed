/*
 * Serializable window bounds, defaulting to 200 by 200 at the origin, plus a start flag.
 */
package aten.utils.Data;

import java.io.Serializable;

public class RealTVWallData implements Serializable {
	public int x = 0;
	public int y = 0;
	public int width = 200;
	public int height = 200;
	public boolean bStart = true;

}
