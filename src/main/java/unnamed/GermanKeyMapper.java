/*
 * Translates a single key code for a German layout. Listed codes are replaced, code 0 is resolved
 * from the typed character, and every other code is returned unchanged.
 */
package unnamed;

// Remaps key codes and characters of a German keyboard layout
public class GermanKeyMapper implements CharCodeMapper
{

    public int mapChar(int nKeyCode, char kc) {
        int nCode               = nKeyCode;
        switch (nKeyCode) {
            // Code 0 identifies no key, so the character decides the result: for example 'ö'
            // yields 59, and a character that is not listed yields 0.
            case 0:
                nCode           = mapGermanChar(kc);
                break;
            case 45:
                nCode           = 47;
                break;
            // 89 and 90 map onto each other, so the two keys trade places.
            case 89:
                nCode           = 90;
                break;
            case 90:
                nCode           = 89;
                break;
            case 129:
                nCode           = 61;
                break;
            case 130:
                nCode           = 192;
                break;
            case 153:
                nCode           = 18184;
                break;
            case 520:
                nCode           = 92;
                break;
            case 521:
                nCode           = 93;
                break;
        }
        return nCode;
    }

    /**
     * Returns 0 for any character other than the four umlaut and sharp-s characters handled here.
     */
    private int mapGermanChar(char kc) {
        int nCode               = 0;
        switch (kc) {
            case '\u00df':
                nCode		= 45;
                break;
            case '\u00e4':
                nCode		= 222;
                break;
            case '\u00f6':
                nCode		= 59;
                break;
            case '\u00fc':
                nCode           = 91;
                break;
        }
        return nCode;
    }
}
