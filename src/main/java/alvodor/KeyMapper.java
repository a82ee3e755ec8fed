/*
 * Rewrites a key event in place before it is sent: numeric keypad navigation codes become keypad
 * digit codes, and under Japanese, UK English and Korean locales certain keys get new codes or
 * characters. remapKey returns the flag from the matching table row, and KeyDispatcher uses it to
 * flip the press or release argument it sends.
 */
package alvodor;

import java.awt.event.KeyEvent;
import java.util.Locale;

public class KeyMapper
{

    static long startMillis = System.currentTimeMillis();

    /**
     * Empty, so the log calls made throughout KeyDispatcher have no effect.
     */
    static void logEvent(String name, KeyEvent ke)
    {
    }

    /**
     * Tables are read in pairs of rows. The even row is the source: a key code, then three
     * characters that are matched only when the event has no key code. The odd row is the target:
     * the new key code, the new character, and at index 5 the flag that is returned. The first
     * matching pair wins; with no match the event is left untouched and 0 is returned.
     */
    private static int remapWithTable(KeyEvent e, int map[][])
    {
        int keyCode = e.getKeyCode();
        char keyChar = e.getKeyChar();

        for (int i = 0; i < map.length; i += 2)
        {
            if (keyCode != 0)
            {
                if (keyCode == map[i][0])
                {
                    e.setKeyCode(map[i + 1][0]);
                    e.setKeyChar((char) map[i + 1][1]);
                    return map[i + 1][5];
                }
            } else if (0 == map[i][0])
            {
                if (keyChar == map[i][1] || keyChar == map[i][2] || keyChar == map[i][3])
                {
                    e.setKeyCode(map[i + 1][0]);
                    e.setKeyChar((char) map[i + 1][1]);
                    return map[i + 1][5];
                }
            }
        }
        return 0;
    }

    public static int remapKey(KeyEvent e, Locale locale)
    {
        int map[][] = null;
        String l = locale.getLanguage();
        String c = locale.getCountry();
        int k = e.getKeyCode();
        boolean remap_flag = false;

        //only remap numpad
        if (e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD)
        {
            remap_flag = true;
        }

        if (remap_flag)
        {
            // Java key codes for the navigation keys map to keypad codes, e.g. 37 (VK_LEFT)
            // becomes 0x64 (VK_NUMPAD4), 127 (VK_DELETE) becomes 0x6e (VK_DECIMAL), and both 12
            // (VK_CLEAR) and 65368 (VK_BEGIN) become 0x65 (VK_NUMPAD5). This runs for every
            // locale, before the table step.
            switch (k)
            {
                case (37):
                    e.setKeyCode(0x64);
                    break;
                case (38):
                    e.setKeyCode(0x68);
                    break;
                case (39):
                    e.setKeyCode(0x66);
                    break;
                case (40):
                    e.setKeyCode(0x62);
                    break;
                case (33):
                    e.setKeyCode(0x69);
                    break;
                case (34):
                    e.setKeyCode(0x63);
                    break;
                case (35):
                    e.setKeyCode(0x61);
                    break;
                case (36):
                    e.setKeyCode(0x67);
                    break;
                case (155):
                    e.setKeyCode(0x60);
                    break;
                case (127):
                    e.setKeyCode(0x6e);
                    break;
                case (12):
                    e.setKeyCode(0x65);
                    break;
                case (65368):
                    e.setKeyCode(0x65);
                    break;
            }
        }
        if (l.equals("ja"))
        {
            map = japaneseMap;

            // A Japanese backslash key producing '_' or U+FF9B gets key code 18193 and skips the
            // table, so the method returns 0.
            if (e.getKeyCode() == KeyEvent.VK_BACK_SLASH
                    && (e.getKeyChar() == '_' || e.getKeyChar() == '\uff9b'))
            {
                e.setKeyCode(18193);
                map = null;
            }

        } else if (c.equals("GB") && l.equals("en"))
        {
            map = ukMap;
        } else if (l.equals("ko"))
        {

            // A Korean event with an undefined character and no key code gets key code 18194;
            // Korean never uses a table, so the result is always 0.
            if (e.getKeyCode() == 0 && e.getKeyChar() == 0xFFFF)
            {
                e.setKeyCode(18194);
            }
            map = null;
        }
        int keyWasMapped = 0;
        if (map != null)
        {
            keyWasMapped = remapWithTable(e, map);
        }
        return keyWasMapped;
    }

    static int japaneseMap[][] =
            {
                {0xF3, 0x20, 0x20, 0x20, 1, 1},
                {192, 96, 126, 63, 1, 1},
                {244, 0x20, 0x20, 0x20, 1, 1},
                {192, 96, 126, 63, 1, 1},
                {91, 0x20, 0x20, 0x20, 1, 0},
                {93, 0x20, 0x20, 0x20, 1, 0},
                {93, 0x20, 0x20, 0x20, 1, 0},
                {92, 0x20, 0x20, 0x20, 1, 0},
                {92, 0x20, 0x20, 0x20, 1, 0},
                {18182, 0x20, 0x20, 0x20, 1, 0},
            };
    static int ukMap[][] =
            {
                {520, '#', '~', 0x20, 1, 0},
                {92, 92, 124, 63, 1, 0},
                {92, 92, 124, 0x20, 1, 0},
                {18184, 63, 63, 0x20, 1, 0}};
}
