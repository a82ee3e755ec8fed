/*
 * Character mapper that returns the key code unchanged and ignores the character.
 */
package unnamed;

public class IdentityCharMapper extends Object implements CharCodeMapper {
    public IdentityCharMapper()
    {
    	super();
    }

	@Override
	public int mapChar(int code, char ch) {
		return code;
	}
}
