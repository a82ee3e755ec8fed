package unnamed;

/**
 * One entry of a MacroStore bank.
 */
public class MacroEntry {
}
