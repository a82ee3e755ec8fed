package aten.Macro;

/**
 * A user macro sent to or read from the device; it is packed like a system macro.
 */
public class UserMacro extends SysMacro {
    public UserMacro(int id)
    {
        super(id);
    }
}
