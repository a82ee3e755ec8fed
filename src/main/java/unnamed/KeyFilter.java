/*
 * Rewrites AWT key events in place before they are used elsewhere. Numpad navigation keys first
 * become numpad digit codes. The locale then picks a static pair table, for Japanese or UK
 * English, or a fixed special case, for Korean. applyKeyMap walks a table two rows at a time. A
 * match copies the replacement row's code and char into the event, and the replacement row's last
 * column is the result.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.util.Locale;

public class KeyFilter {

	static long startTime = System.currentTimeMillis();

	static void logKey(String msg, KeyEvent e) {
	}

	// rows come in pairs: a key to match, then the key that replaces it
	static int[][] japaneseKeyMap = new int[][] {
		{ KeyEvent.VK_FULL_WIDTH, ' ', ' ', ' ', 1, 1 },
		{ KeyEvent.VK_BACK_QUOTE, '`', '~', '?', 1, 1 },
		{ KeyEvent.VK_HALF_WIDTH, ' ', ' ', ' ', 1, 1 },
		{ KeyEvent.VK_BACK_QUOTE, '`', '~', '?', 1, 1 },

		{ KeyEvent.VK_OPEN_BRACKET, ' ', ' ', ' ', 1, 0 },
		{ KeyEvent.VK_CLOSE_BRACKET, ' ', ' ', ' ', 1, 0 },
		{ KeyEvent.VK_CLOSE_BRACKET, ' ', ' ', ' ', 1, 0 },
		{ KeyEvent.VK_BACK_SLASH, ' ', ' ', ' ', 1, 0 },
		{ KeyEvent.VK_BACK_SLASH, ' ', ' ', ' ', 1, 0 },
		{ 18182, ' ', ' ', ' ', 1, 0 },
		{ KeyEvent.VK_KATAKANA, ' ', ' ', ' ', 1, 1 }, 
		{ KeyEvent.VK_KATAKANA, '`', '~', '?', 1, 1 },
		{ KeyEvent.VK_HIRAGANA, ' ', ' ', ' ', 1, 1 },
		{ KeyEvent.VK_HIRAGANA, '`', '~', '?', 1, 1 }, 
		};

	/**
	 * Uses the Japanese table's pair layout: column 0 is a key code, columns 1 to 3 are
	 * characters, and column 5 is the value returned on a match.
	 */
	static int[][] englishGbKeyMap = new int[][] {
			{ KeyEvent.VK_NUMBER_SIGN, '#', '~', ' ', 1, 0 },
			{ KeyEvent.VK_BACK_SLASH, '\\', '|', '?', 1, 0 },
			{ KeyEvent.VK_BACK_SLASH, '\\', '|', ' ', 1, 0 },
			{ 18184, '?', '?', ' ', 1, 0 },
	};

	/**
	 * Checks only even rows as matchers. A nonzero event code must equal column 0. A zero code
	 * instead matches rows whose column 0 is 0 when the key char equals column 1, 2 or 3. The
	 * first match wins. Example: in the UK table, VK_NUMBER_SIGN becomes VK_BACK_SLASH with char
	 * '\\' and returns 0. In the Japanese table, VK_FULL_WIDTH becomes VK_BACK_QUOTE with '`' and
	 * returns 1. No match returns 0.
	 */
	private static int applyKeyMap(KeyEvent e, int[][] map) {

		int code = e.getKeyCode();
		char ch = e.getKeyChar();

		for (int i = 0; i < map.length; i += 2) {

			if (code != 0) {
				if (code == map[i][0]) {

					e.setKeyCode(map[i + 1][0]);
					e.setKeyChar((char) map[i + 1][1]);
					return map[i + 1][5];
				}
			} else {
				if (0 == map[i][0]) {
					if (ch == map[i][1] || ch == map[i][2] || ch == map[i][3]) {
						e.setKeyCode(map[i + 1][0]);
						e.setKeyChar((char) map[i + 1][1]);
						return map[i + 1][5];
					}
				}
			}
		}
		return 0;
	}


	/**
	 * Remaps keypad keys and locale specific keys of the event in place.
	 * 
	 * @return the last column of the replacement row, or 0 if no row matched
	 */
	public static int remapKeyEvent(KeyEvent e, Locale l) {

		int[][] map = null;

		String lang = l.getLanguage();
		String country = l.getCountry();
		
		//"keypad" mapping
		int keyCode = e.getKeyCode();
		// Runs before the locale tables, so those tables see the new digit code. CLEAR and BEGIN
		// both become NUMPAD5.
		if ( e.getKeyLocation()==KeyEvent.KEY_LOCATION_NUMPAD ) {
			 switch ( keyCode  ) { 
			 case KeyEvent.VK_INSERT: e.setKeyCode(KeyEvent.VK_NUMPAD0); break;
			 case KeyEvent.VK_DELETE: e.setKeyCode(KeyEvent.VK_DECIMAL); break;
			 case KeyEvent.VK_END: e.setKeyCode(KeyEvent.VK_NUMPAD1); break;
			 case KeyEvent.VK_DOWN: e.setKeyCode(KeyEvent.VK_NUMPAD2); break;
			 case KeyEvent.VK_PAGE_DOWN: e.setKeyCode(KeyEvent.VK_NUMPAD3); break;
			 case KeyEvent.VK_LEFT: e.setKeyCode(KeyEvent.VK_NUMPAD4); break;
			 case KeyEvent.VK_CLEAR:
			 case KeyEvent.VK_BEGIN: e.setKeyCode(KeyEvent.VK_NUMPAD5); break;
			 case KeyEvent.VK_RIGHT: e.setKeyCode(KeyEvent.VK_NUMPAD6); break;
			 case KeyEvent.VK_HOME: e.setKeyCode(KeyEvent.VK_NUMPAD7); break;
			 case KeyEvent.VK_UP: e.setKeyCode(KeyEvent.VK_NUMPAD8); break;
			 case KeyEvent.VK_PAGE_UP: e.setKeyCode(KeyEvent.VK_NUMPAD9);  break;
			 } 
		}

		if(lang.equals("ja"))
		{
			map = japaneseKeyMap;
			// This case sets code 18193 and clears map, so no table runs and the result stays 0.
			if(e.getKeyCode() == 92 && (e.getKeyChar() == '_' || e.getKeyChar() == 65435)) { e.setKeyCode(18193); map = null; };
		}
		else
		if (country.equals("GB") && lang.equals("en"))
			map = englishGbKeyMap;
		else
		 if (lang.equals("ko"))
		{

			// Korean has no table: code 0 with char 65535 gets code 18194, and the result is
			// always 0.
			if (e.getKeyCode() == 0 && e.getKeyChar() == 65535)
				e.setKeyCode(18194);
			map = null;
		}
		
	
		int rc = 0;
		// Any other locale leaves map null and returns 0 after only the numpad step.
		if (map != null) {
			rc = applyKeyMap(e, map);
		}

		return rc;

	}

	public static void main(String args[]) {
		System.out.println("Hello");
	}
}
