/*
 * Holds public fields only; cancelled starts false, the rest default.
 */
package unnamed;

public class ScanFrame{
    public int[] slots;
    public int[] marks;
    public int depth;
    public int count;
    public boolean done;
    public long deadline;
    public boolean cancelled = false;
}
