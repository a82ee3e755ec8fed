/*
 * Serializable error record: a numeric code, message text defaulting to empty, and optional
 * layout.
 */
package aten.utils.Data;

import java.io.Serializable;

public class ErrorMsgData implements Serializable {
	public int nCode = 0;
	public String msg = "";
	public ErrorMsgUIData msgUIData = null;
}
