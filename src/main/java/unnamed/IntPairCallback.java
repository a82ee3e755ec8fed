package unnamed;

/**
  Implemented by classes which accept two integers for any
  purpose.
 */
public interface IntPairCallback
{
	/**
	 * The meaning of the two values is defined by each caller.
	 */
	void accept (int one, int two);

}
