/*
 * Accepts added and removed notifications for any object and ignores both; all bodies are empty.
 */
package alvodor;

public class ChangeSink
{

    public ChangeSink()
    {
    }

    public void notifyAdded(Object obj)
    {
    }

    public void notifyRemoved(Object obj)
    {
    }
}
