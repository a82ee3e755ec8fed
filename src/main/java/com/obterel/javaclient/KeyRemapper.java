/*
 * Rewrites a KeyEvent in place before it is forwarded. Numpad-located navigation codes become
 * numpad digit codes, and then a locale-specific table or special case may replace the code and
 * char. remapKey returns the value the matched table row carries in column 5, or 0 when no table
 * row applies; callers use it to choose press or release.
 */
package com.obterel.javaclient;

import java.awt.event.KeyEvent;
import java.util.Locale;

public class KeyRemapper
{
	static long startTime = System.currentTimeMillis();
	static int[][] JAPANESE_KEY_MAP = {
			{243, ' ', 32, ' ', 1, 1},

			{'À', '`', '~', '?', 1, 1},

			{244, ' ', ' ', ' ', 1, 1},

			{'À', '`', '~', '?', 1, 1},

			{'[', ' ', ' ', ' ', 1, 0},

			{']', ' ', ' ', ' ', 1, 0},

			{']', ' ', ' ', ' ', 1, 0},

			{'\\', ' ', ' ', ' ', 1, 0},

			{'\\', ' ', ' ', ' ', 1, 0},

			{18182, ' ', ' ', ' ', 1, 0} };

	static int[][] ENGLISH_GB_KEY_MAP = {
			{520, '#', '~', ' ', 1, 0},

			{'\\', '\\', '|', '?', 1, 0},

			{'\\', '\\', '|', ' ', 1, 0},

			{18184, '?', '?', ' ', 1, 0} };

	/**
	 * Rows come in pairs: an even row j is a pattern and row j+1 its replacement. A nonzero event
	 * code must equal the pattern's column 0. A zero code matches a pattern whose column 0 is 0
	 * and whose columns 1 to 3 include the event's char.
	 */
	private static int mapWithTable(KeyEvent event, int[][] map)
	{
		int code = event.getKeyCode();

		char codeChar = event.getKeyChar();
		for (int j = 0; j < map.length; j += 2) {
			int remap;
			if (code != 0)
			{
				if (code != map[j][0])
					continue;
				event.setKeyCode(map[(j + 1)][0]);
				event.setKeyChar((char)map[(j + 1)][1]);
				remap = map[(j + 1)][5];
				return remap;
			}if ((0 != map[j][0]) || ((codeChar != map[j][1]) && (codeChar != map[j][2]) && (codeChar != map[j][3])))
			{
				continue;
			}

			event.setKeyCode(map[(j + 1)][0]);
			event.setKeyChar((char)map[(j + 1)][1]);
			remap = map[(j + 1)][5];

			return remap;
		}

		return 0;
	}

	public static int remapKey(KeyEvent event, Locale locale)
	{
		int[][] map = (int[][])null;

		String language = locale.getLanguage();
		String country = locale.getCountry();

		int code = event.getKeyCode();
		// Location 4 is KEY_LOCATION_NUMPAD. For example, 36 (VK_HOME) becomes 103 (VK_NUMPAD7),
		// and 12 or 65368 become 101 (VK_NUMPAD5).
		if (event.getKeyLocation() == 4) {
			switch (code) {
			case 12:
			case 65368:
				event.setKeyCode(101);
				break;
			case 33:
				event.setKeyCode(105);
				break;
			case 34:
				event.setKeyCode(99);
				break;
			case 35:
				event.setKeyCode(97);
				break;
			case 36:
				event.setKeyCode(103);
				break;
			case 37:
				event.setKeyCode(100);
				break;
			case 38:
				event.setKeyCode(104);
				break;
			case 39:
				event.setKeyCode(102);
				break;
			case 40:
				event.setKeyCode(98);
				break;
			case 127:
				event.setKeyCode(110);
				break;
			case 155:
				event.setKeyCode(96);
				break;
			}
		}

		if (language.equals("ja")) {
			map = JAPANESE_KEY_MAP;
			if ((event.getKeyCode() == 92) && ((event.getKeyChar() == '_') || (event.getKeyChar() == '\uff9b'))) {
				event.setKeyCode(18193);
				map = (int[][])null;
			}
		} else if ((country.equals("GB")) && (language.equals("en"))) {
			map = ENGLISH_GB_KEY_MAP;
		}
		else if (language.equals("ko"))
		{
			if ((event.getKeyCode() == 0) && (event.getKeyChar() == 65535)) {
				event.setKeyCode(18194);
			}
			map = (int[][])null;
		}

		int needModifier = 0;

		if (map != null) {
			needModifier = mapWithTable(event, map);
		}

		return needModifier;
	}

	static void logEvent(String prefix, KeyEvent event)
	{
	}
}
