/*
 * FileCache variant that always reports itself dirty; putBlock simply calls the inherited
 * implementation.
 */
package alvodor;

public class PassThroughFileCache extends FileCache
{
    public PassThroughFileCache()
    {
    }

    @Override
	public int putBlock(int i, byte abyte0[], int j)
    {
        return super.putBlock(i, abyte0, j);
    }

    @Override
	public boolean isDirty()
    {
        return true;
    }
}
