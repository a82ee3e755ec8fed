package unnamed;

/**
 * Maps a key code, with its typed character, to the code sent for the keyboard layout in use.
 */
public interface CharCodeMapper {

	public abstract int mapChar(int code, char ch);

}
