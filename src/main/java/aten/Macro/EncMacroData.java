/*
 * Serializable holder for an option byte, a user-macro flag byte and a macro list.
 */
package aten.Macro;

import java.io.Serializable;
import java.util.Vector;

public class EncMacroData implements Serializable {
    public byte option;
    public byte bUserMacro = 0;
    public Vector SysUserMacroList = null;
}
