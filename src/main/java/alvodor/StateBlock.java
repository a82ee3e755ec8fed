/*
 * Public data holder: key and value int arrays with size, sorted, timestamp and dirty fields.
 */
package alvodor;

public class StateBlock
{
    public int[] keys;
    public int[] vals;
    public int capacity;
    public int length;
    public boolean sorted;
    public long timestamp;
    public boolean dirty = false;
}
