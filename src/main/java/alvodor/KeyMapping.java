/*
 * Translates local Java key events into remote key codes and sends them through the client
 * session's sendKeyCode, while keeping a bitmask of the modifiers held on the remote side.
 * processKey, entered through mapKey, rewrites right-hand and keypad codes into private codes. It
 * then calls sendKey directly or, for an en_GB locale with AltGraph handling on, routes through
 * handleAltCtrl, which holds back left Ctrl so an AltGr chord reaches the remote as right Alt
 * alone. sendKey looks codes up in KEY_TRANSLATION_TABLE and lets updateModifierBit turn modifier
 * keys into one combined state value. The pending-key fields and modifierState persist across
 * calls, so presses and releases must reach one instance in the order they happened.
 */
package alvodor;

import aten.Setting.SettingsRegistry;
import java.awt.event.KeyEvent;
import java.util.Locale;

public class KeyMapping {
   public static final int LEFT_WINDOWS = 18177;
   public static final int RIGHT_WINDOWS = 18178;
   static final int HOME_BEGIN_CODE = 65368;
   public static final int SUPER_LEFT_ALT_CODE = 18182;
   static final int ISO_LESS_GREATER = 18184;
   public static final int SUPER_RIGHT_ALT_CODE = 18193;
   public static final int NUMPAD_ENTER_CODE = 18194;
   /**
    * KEYPAD_ENTER and the three RIGHT_ codes below are what processKey and normalizeKeyCode
    * substitute for Enter, Ctrl, Alt and Shift reported at the numpad or right location;
    * createKeyEvent maps them back, and each has its own row in KEY_TRANSLATION_TABLE.
    */
   static final int KEYPAD_ENTER = 18195;
   static final int RIGHT_SHIFT = 18186;
   static final int RIGHT_ALT = 18187;
   static final int RIGHT_CONTROL = 18188;
   static final int CONTROL_RIGHT_CODE = 18189;
   static final int SHIFT_LEFT_CODE = 18190;
   /**
    * The three MOD_ codes select a chord in sendModifierMask: 17920 sends VK_CONTROL, VK_ALT and
    * 127, 17921 sends VK_CONTROL and VK_ESCAPE, and 17922 sends VK_ALT and VK_TAB.
    */
   public static final int MOD_NONE_CODE = 17920;
   static final int MOD_MASK_A_CODE = 17921;
   static final int MOD_MASK_B_CODE = 17922;
   /**
    * 32768 is bit 15 alone and 32767 is every bit below it, so OR with the first sets that bit and
    * AND with the second clears it.
    */
   public static final int PRESS_MASK_CODE = 32768;
   public static final int RELEASE_MASK_CODE = 32767;
   static final int SHIFT_FLAG = 1;
   static final int CONTROL_FLAG = 2;
   static final int ALT_FLAG = 4;
   static final int SUPER_FLAG = 8;
   static final int ALT_GRAPH_FLAG = 16;
   static final int FLAG_32 = 32;
   static final int EXTRA_FLAG_64 = 64;
   static final int EXTRA_FLAG_128 = 128;
   /**
    * Side flags rebuilt from the event's modifier state on every processKey call that has an
    * event.
    */
   boolean leftAltDown = false;
   boolean leftCtrlDown = false;
   boolean leftShiftDown = false;
   boolean rightAltDown = false;
   boolean rightCtrlDown = false;
   boolean rightShiftDown = false;
   /**
    * Normalized code of the latest press seen by processKey, reset to 0 by any release; a release
    * whose code differs from it can trigger a resend of the press.
    */
   int lastKeyCode = 0;
   /**
    * Bitmask of modifiers held on the remote side, one bit per remote code 224 to 231 with value 1
    * << (code - 224), kept by updateModifierBit.
    */
   int modifierState = 0;
   /**
    * Left Ctrl press held back by handleAltCtrl, or -1 when nothing is held.
    */
   int pendingFirstKey = -1;
   /**
    * Left Ctrl release parked by handleAltCtrl while an AltGr chord is open, or -1.
    */
   int pendingKeyCode = -1;
   /**
    * Set once RIGHT_ALT has been sent in place of a held left Ctrl, cleared when the matching
    * right Alt release is sent.
    */
   boolean ctrlAltPending = false;
   static final int VK_BACK_SPACE = 8;
   static final int VK_TAB = 9;
   static final int VK_CLEAR = 12;
   static final int VK_ENTER = 13;
   static final int VK_SHIFT = 16;
   static final int VK_CONTROL = 17;
   static final int VK_ALT = 18;
   static final int VK_PAUSE = 19;
   static final int VK_CAPS_LOCK = 20;
   static final int VK_KANA = 21;
   static final int VK_HANGUL = 21;
   static final int VK_HANGUL_MODE = 21;
   static final int VK_JUNJA = 23;
   static final int VK_FINAL = 24;
   static final int VK_HANJA = 25;
   static final int VK_KANJI = 25;
   static final int VK_ESCAPE = 27;
   static final int VK_CONVERT = 28;
   static final int VK_NONCONVERT = 29;
   static final int VK_ACCEPT = 30;
   static final int VK_MODECHANGE = 31;
   static final int VK_SPACE = 32;
   static final int VK_PAGE_UP = 33;
   static final int VK_PAGE_DOWN = 34;
   static final int VK_END = 35;
   static final int VK_HOME = 36;
   static final int VK_LEFT = 37;
   static final int VK_UP = 38;
   static final int VK_RIGHT = 39;
   static final int VK_DOWN = 40;
   static final int VK_SELECT = 41;
   static final int VK_PRINT = 42;
   static final int VK_EXECUTE = 43;
   static final int VK_PRINTSCREEN = 44;
   static final int VK_INSERT = 45;
   static final int VK_DELETE = 46;
   static final int VK_HELP = 47;
   static final int VK_META_LEFT = 91;
   static final int VK_META_RIGHT = 92;
   static final int VK_CONTEXT_MENU = 93;
   static final int VK_SLEEP = 95;
   static final int VK_NUMPAD0 = 96;
   static final int VK_NUMPAD1 = 97;
   static final int VK_NUMPAD2 = 98;
   static final int VK_NUMPAD3 = 99;
   static final int VK_NUMPAD4 = 100;
   static final int VK_NUMPAD5 = 101;
   static final int VK_NUMPAD6 = 102;
   static final int VK_NUMPAD7 = 103;
   static final int VK_NUMPAD8 = 104;
   static final int VK_NUMPAD9 = 105;
   static final int VK_MULTIPLY = 106;
   static final int VK_ADD = 107;
   static final int VK_SEPARATOR = 108;
   static final int VK_SUBTRACT = 109;
   static final int VK_DECIMAL = 110;
   static final int VK_DIVIDE = 111;
   static final int VK_F1 = 112;
   static final int VK_F2 = 113;
   static final int VK_F3 = 114;
   static final int VK_F4 = 115;
   static final int VK_F5 = 116;
   static final int VK_F6 = 117;
   static final int VK_F7 = 118;
   static final int VK_F8 = 119;
   static final int VK_F9 = 120;
   static final int VK_F10 = 121;
   static final int VK_F11 = 122;
   static final int VK_F12 = 123;
   static final int VK_F13 = 124;
   static final int VK_F14 = 125;
   static final int VK_F15 = 126;
   static final int VK_F16 = 127;
   static final int VK_F17 = 128;
   static final int VK_F18 = 129;
   static final int VK_F19 = 130;
   static final int VK_F20 = 131;
   static final int VK_F21 = 132;
   static final int VK_F22 = 133;
   static final int VK_F23 = 134;
   static final int VK_F24 = 135;
   static final int VK_NUM_LOCK = 144;
   static final int VK_SCROLL_LOCK = 145;
   static final int VK_OEM_SPECIAL_146 = 146;
   static final int VK_OEM_SPECIAL_146_ALT = 146;
   static final int VK_OEM_SPECIAL_147 = 147;
   static final int VK_OEM_SPECIAL_148 = 148;
   static final int VK_OEM_SPECIAL_149 = 149;
   static final int VK_OEM_SPECIAL_150 = 150;
   static final int VK_OEM_SPECIAL_160 = 160;
   static final int VK_OEM_SPECIAL_161 = 161;
   static final int VK_OEM_SPECIAL_162 = 162;
   static final int VK_OEM_SPECIAL_163 = 163;
   static final int VK_OEM_SPECIAL_164 = 164;
   static final int VK_OEM_SPECIAL_165 = 165;
   static final int VK_OEM_SPECIAL_186 = 186;
   static final int VK_OEM_SPECIAL_187 = 187;
   static final int VK_OEM_SPECIAL_188 = 188;
   static final int VK_OEM_SPECIAL_189 = 189;
   static final int VK_OEM_SPECIAL_190 = 190;
   static final int VK_OEM_SPECIAL_191 = 191;
   static final int VK_OEM_SPECIAL_192 = 192;
   static final int VK_OEM_SPECIAL_219 = 219;
   static final int VK_OEM_SPECIAL_220 = 220;
   static final int VK_OEM_SPECIAL_221 = 221;
   static final int VK_OEM_SPECIAL_222 = 222;
   static final int VK_OEM_SPECIAL_223 = 223;
   static final int VK_OEM_SPECIAL_225 = 225;
   static final int VK_OEM_SPECIAL_226 = 226;
   static final int VK_OEM_SPECIAL_227 = 227;
   static final int VK_OEM_SPECIAL_228 = 228;
   static final int KEYSYM_SHIFT_LEFT = 65505;
   static final int KEYSYM_SHIFT_RIGHT = 65506;
   static final int KEYSYM_CONTROL_LEFT = 65507;
   static final int KEYSYM_CONTROL_RIGHT = 65508;
   static final int KEYSYM_CAPS_LOCK = 65509;
   static final int KEYSYM_SHIFT_LOCK = 65510;
   static final int KEYSYM_META_LEFT = 65511;
   static final int KEYSYM_META_RIGHT = 65512;
   static final int KEYSYM_ALT_LEFT = 65513;
   static final int KEYSYM_ALT_RIGHT = 65514;
   static final int KEYSYM_MENU = 65383;
   static final int KEYSYM_SUPER_LEFT = 65515;
   static final int KEYSYM_SUPER_RIGHT = 65516;
   static final int KEYSYM_HYPER_LEFT = 65517;
   static final int KEYSYM_HANGUL_MODE = 65329;
   static final int KEYSYM_HANGUL_ROMAJI = 65332;
   static final int KEYSYM_KANJI_MODE = 65313;
   static final int KEYSYM_MUHENKAN = 65314;
   static final int KEYSYM_HENKAN = 65315;
   static final int KEYSYM_HENKAN_ALT = 65315;
   static final int KEYSYM_ROMAJI = 65316;
   static final int KEYSYM_HIRAGANA = 65317;
   static final int KEYSYM_KATAKANA = 65318;
   static final int KEYSYM_HIRAGANA_KATAKANA = 65319;
   static final int KEYSYM_ZENKAKU = 65320;
   static final int KEYSYM_HANKAKU = 65321;
   static final int KEYSYM_ZENKAKU_HANKAKU = 65322;
   static final int KEYSYM_TOUROKU = 65323;
   static final int KEYSYM_MASSYO = 65324;
   static final int KEYSYM_KANA_LOCK = 65325;
   static final int KEYSYM_KANA_INPUT = 65326;
   static final int KEYSYM_JAPANESE_KEYBOARD = 65327;
   static final int KEYSYM_EISU_TOGGLE = 65328;
   /**
    * 16777215 is the low 24 bits all set.
    */
   static final int KEY_MASK_24BIT = 16777215;
   static final int KEY_SPACE_CHAR = 32;
   /**
    * Column 5 of KEY_TRANSLATION_TABLE holds values from this set; the row with local code 8
    * carries KEYSYM_BACKSPACE and the row with local code 27 carries KEYSYM_ESCAPE.
    */
   static final int KEYSYM_BACKSPACE = 65288;
   static final int KEYSYM_TAB = 65289;
   static final int KEYSYM_LINEFEED = 65290;
   static final int KEYSYM_CLEAR = 65291;
   static final int KEYSYM_RETURN = 65293;
   static final int KEYSYM_PAUSE = 65299;
   static final int KEYSYM_SCROLL_LOCK = 65300;
   static final int KEYSYM_SYS_REQ = 65301;
   static final int KEYSYM_ESCAPE = 65307;
   static final int KEYSYM_DELETE = 65535;
   static final int KEYSYM_PRINT = 65377;
   static final int KEYSYM_DEAD_GRAVE = 65104;
   static final int KEYSYM_DEAD_ACUTE = 65105;
   static final int KEYSYM_DEAD_CIRCUMFLEX = 65106;
   static final int KEYSYM_DEAD_TILDE = 65107;
   static final int KEYSYM_HOME = 65360;
   static final int KEYSYM_LEFT = 65361;
   static final int KEYSYM_UP = 65362;
   static final int KEYSYM_RIGHT = 65363;
   static final int KEYSYM_DOWN = 65364;
   static final int KEYSYM_PAGE_UP = 65365;
   static final int KEYSYM_PAGE_DOWN = 65366;
   static final int KEYSYM_END = 65367;
   static final int KEYSYM_BEGIN = 65368;
   static final int KEYSYM_SELECT = 65376;
   static final int KEYSYM_EXECUTE = 65378;
   static final int KEYSYM_INSERT = 65379;
   static final int KEYSYM_UNDO = 65385;
   static final int KEYSYM_REDO = 65386;
   static final int KEYSYM_MENU_FUNCTION = 65387;
   static final int KEYSYM_NUM_LOCK = 65407;
   static final int KEYSYM_KP_SPACE = 65408;
   static final int KEYSYM_KP_TAB = 65417;
   static final int KEYSYM_KP_ENTER = 65421;
   static final int KEYSYM_KP_HOME = 65429;
   static final int KEYSYM_KP_LEFT = 65430;
   static final int KEYSYM_KP_UP = 65431;
   static final int KEYSYM_KP_RIGHT = 65432;
   static final int KEYSYM_KP_DOWN = 65433;
   static final int KEYSYM_KP_PRIOR = 65434;
   static final int KEYSYM_KP_PAGE_UP = 65434;
   static final int KEYSYM_KP_NEXT = 65435;
   static final int KEYSYM_KP_PAGE_DOWN = 65435;
   static final int KEYSYM_KP_END = 65436;
   static final int KEYSYM_KP_BEGIN = 65437;
   static final int KEYSYM_KP_INSERT = 65438;
   static final int KEYSYM_KP_DELETE = 65439;
   static final int KEYSYM_KP_EQUAL = 65469;
   static final int KEYSYM_KP_MULTIPLY = 65450;
   static final int KEYSYM_KP_ADD = 65451;
   static final int KEYSYM_KP_SEPARATOR = 65452;
   static final int KEYSYM_KP_SUBTRACT = 65453;
   static final int KEYSYM_KP_DECIMAL = 65454;
   static final int KEYSYM_KP_DIVIDE = 65455;
   static final int KEYSYM_KP_0 = 65456;
   static final int KEYSYM_KP_1 = 65457;
   static final int KEYSYM_KP_2 = 65458;
   static final int KEYSYM_KP_3 = 65459;
   static final int KEYSYM_KP_4 = 65460;
   static final int KEYSYM_KP_5 = 65461;
   static final int KEYSYM_KP_6 = 65462;
   static final int KEYSYM_KP_7 = 65463;
   static final int KEYSYM_KP_8 = 65464;
   static final int KEYSYM_KP_9 = 65465;
   static final int KEYSYM_F1 = 65470;
   static final int KEYSYM_F2 = 65471;
   static final int KEYSYM_F3 = 65472;
   static final int KEYSYM_F4 = 65473;
   static final int KEYSYM_F5 = 65474;
   static final int KEYSYM_F6 = 65475;
   static final int KEYSYM_F7 = 65476;
   static final int KEYSYM_F8 = 65477;
   static final int KEYSYM_F9 = 65478;
   static final int KEYSYM_F10 = 65479;
   static final int KEYSYM_F11 = 65480;
   static final int KEYSYM_F12 = 65481;
   static final int KEYSYM_F13 = 65482;
   static final int KEYSYM_F14 = 65483;
   static final int KEYSYM_F15 = 65484;
   static final int KEYSYM_F16 = 65485;
   static final int KEYSYM_F17 = 65486;
   static final int KEYSYM_F18 = 65487;
   static final int KEYSYM_F19 = 65488;
   static final int KEYSYM_F20 = 65489;
   static final int KEYSYM_F21 = 65490;
   static final int KEYSYM_F22 = 65491;
   static final int KEYSYM_F23 = 65492;
   static final int KEYSYM_F24 = 65493;
   static final int KEY_MAX_CODE_165 = 165;
   // Column 0 is the remote key code, column 4 the local key code, column 6 the key location.
   static int[][] KEY_TRANSLATION_TABLE = new int[][]{{4, 30, 31, 65, 65, 65, 1, 0, 0}, {5, 48, 50, 66, 66, 66, 1, 0, 0}, {6, 46, 72, 67, 67, 67, 1, 0, 0}, {7, 32, 33, 68, 68, 68, 1, 0, 0}, {8, 18, 19, 69, 69, 69, 1, 0, 0}, {9, 33, 34, 70, 70, 70, 1, 0, 0}, {10, 34, 35, 71, 71, 71, 1, 0, 0}, {11, 35, 36, 72, 72, 72, 1, 0, 0}, {12, 23, 24, 73, 73, 73, 1, 0, 0}, {13, 36, 37, 74, 74, 74, 1, 0, 0}, {14, 37, 38, 75, 75, 75, 1, 0, 0}, {15, 38, 39, 76, 76, 76, 1, 0, 0}, {16, 50, 52, 77, 77, 77, 1, 0, 0}, {17, 49, 51, 78, 78, 78, 1, 0, 0}, {18, 24, 25, 79, 79, 79, 1, 0, 0}, {19, 25, 26, 80, 80, 80, 1, 0, 0}, {20, 16, 17, 81, 81, 81, 1, 0, 0}, {21, 19, 20, 82, 82, 82, 1, 0, 0}, {22, 31, 32, 83, 83, 83, 1, 0, 0}, {23, 20, 21, 84, 84, 84, 1, 0, 0}, {24, 22, 23, 85, 85, 85, 1, 0, 0}, {25, 47, 49, 86, 86, 86, 1, 0, 0}, {26, 17, 18, 87, 87, 87, 1, 0, 0}, {27, 45, 47, 88, 88, 88, 1, 0, 0}, {28, 21, 22, 89, 89, 89, 1, 0, 0}, {29, 44, 46, 90, 90, 90, 1, 0, 0}, {45, 12, 12, 189, 45, 45, 1, 223, 63}, {46, 13, 13, 187, 61, 43, 1, 180, 0}, {46, 13, 13, 187, 514, 43, 1, 180, 0}, {103, 13, 13, 187, 61, 43, 4, 180, 0}, {47, 26, 27, 219, 91, 91, 1, 252, 220}, {47, 26, 27, 219, 512, 91, 1, 252, 220}, {48, 27, 28, 221, 93, 93, 1, 0, 0}, {49, 43, 29, 220, 92, 92, 1, 0, 0}, {51, 39, 40, 186, 59, 59, 1, 246, 214}, {52, 40, 41, 222, 222, 39, 1, 249, 37}, {52, 40, 41, 222, 513, 39, 1, 249, 37}, {53, 41, 1, 192, 192, 96, 1, 178, 178}, {54, 51, 53, 188, 44, 44, 1, 0, 0}, {55, 52, 54, 190, 46, 46, 1, 0, 0}, {56, 53, 55, 191, 47, 47, 1, 0, 0}, {100, 86, 45, 226, 153, 65534, 1, 0, 0}, {100, 86, 45, 226, 18184, 65534, 1, 0, 0}, {145, 241, 45, 146, 263, 65332, 1, 0, 0}, {0, 0, 0, 0, 65535, 0, 1, 0, 0}, {1, 255, 1, 0, 65535, 0, 1, 0, 0}, {2, 252, 0, 0, 65535, 0, 1, 0, 0}, {3, 0, 0, 0, 65535, 0, 1, 0, 0}, {40, 28, 43, 13, 10, 65293, 1, 0, 0}, {41, 1, 110, 27, 27, 65307, 1, 0, 0}, {42, 14, 15, 8, 8, 65288, 1, 0, 0}, {43, 15, 16, 9, 9, 65289, 1, 0, 0}, {44, 57, 61, 32, 32, 32, 1, 0, 0}, {57, 58, 30, 20, 20, 65509, 1, 0, 0}, {57, 53, 55, 191, 240, 47, 1, 0, 0}, {58, 59, 112, 112, 112, 65470, 1, 0, 0}, {59, 60, 113, 113, 113, 65471, 1, 0, 0}, {60, 61, 114, 114, 114, 65472, 1, 0, 0}, {61, 62, 115, 115, 115, 65473, 1, 0, 0}, {62, 63, 116, 116, 116, 65474, 1, 0, 0}, {63, 64, 117, 117, 117, 65475, 1, 0, 0}, {64, 65, 118, 118, 118, 65476, 1, 0, 0}, {65, 66, 119, 119, 119, 65477, 1, 0, 0}, {66, 67, 120, 120, 120, 65478, 1, 0, 0}, {67, 68, 121, 121, 121, 65479, 1, 0, 0}, {68, 87, 122, 122, 122, 65480, 1, 0, 0}, {69, 88, 123, 123, 123, 65481, 1, 0, 0}, {70, 311, 124, 44, 154, 65377, 1, 0, 0}, {71, 70, 125, 145, 145, 65300, 1, 0, 0}, {72, 326, 126, 19, 19, 65299, 1, 0, 0}, {72, 326, 126, 19, 3, 65299, 1, 0, 0}, {73, 338, 75, 45, 155, 65379, 1, 0, 0}, {74, 327, 80, 36, 36, 65360, 1, 0, 0}, {75, 329, 85, 33, 33, 65365, 1, 0, 0}, {76, 339, 76, 46, 127, 65535, 1, 0, 0}, {77, 335, 81, 35, 35, 65367, 1, 0, 0}, {78, 337, 86, 34, 34, 65366, 1, 0, 0}, {79, 333, 89, 39, 39, 65363, 1, 0, 0}, {80, 331, 79, 37, 37, 65361, 1, 0, 0}, {81, 336, 84, 40, 40, 65364, 1, 0, 0}, {82, 328, 83, 38, 38, 65362, 1, 0, 0}, {83, 325, 90, 144, 144, 65407, 4, 0, 0}, {84, 309, 95, 111, 111, 65455, 4, 0, 0}, {85, 55, 100, 106, 106, 65450, 4, 0, 0}, {86, 74, 105, 109, 109, 65453, 4, 0, 0}, {87, 78, 106, 107, 107, 65451, 4, 0, 0}, {88, 284, 108, 13, 18195, 65421, 4, 0, 0}, {89, 79, 93, 97, 35, 65457, 4, 0, 0}, {90, 80, 98, 98, 40, 65458, 4, 0, 0}, {91, 81, 103, 99, 34, 65459, 4, 0, 0}, {92, 75, 92, 100, 37, 65460, 4, 0, 0}, {93, 76, 117, 101, 12, 65461, 4, 0, 0}, {94, 77, 102, 102, 39, 65462, 4, 0, 0}, {95, 71, 91, 103, 36, 65463, 4, 0, 0}, {96, 72, 96, 104, 38, 65464, 4, 0, 0}, {97, 73, 101, 105, 33, 65465, 4, 0, 0}, {98, 82, 99, 96, 155, 65456, 4, 0, 0}, {99, 83, 117, 110, 127, 65454, 4, 0, 0}, {89, 79, 93, 97, 97, 65457, 4, 0, 0}, {90, 80, 98, 98, 98, 65458, 4, 0, 0}, {90, 80, 98, 98, 225, 65458, 4, 0, 0}, {91, 81, 103, 99, 99, 65459, 4, 0, 0}, {92, 75, 92, 100, 100, 65460, 4, 0, 0}, {92, 75, 92, 100, 226, 65460, 4, 0, 0}, {93, 76, 117, 101, 101, 65461, 4, 0, 0}, {93, 76, 117, 101, 65368, 65461, 4, 0, 0}, {94, 77, 102, 102, 102, 65462, 4, 0, 0}, {94, 77, 102, 102, 227, 65462, 4, 0, 0}, {95, 71, 91, 103, 103, 65463, 4, 0, 0}, {96, 72, 96, 104, 104, 65464, 4, 0, 0}, {96, 72, 96, 104, 224, 65464, 4, 0, 0}, {97, 73, 101, 105, 105, 65465, 4, 0, 0}, {98, 82, 99, 96, 96, 65456, 4, 0, 0}, {99, 83, 117, 110, 110, 65454, 4, 0, 0}, {101, 349, 45, 93, 525, 65517, 1, 0, 0}, {224, 29, 45, 162, 17, 65507, 2, 0, 0}, {225, 42, 45, 160, 16, 65505, 2, 0, 0}, {226, 56, 45, 164, 18, 65513, 2, 0, 0}, {228, 285, 45, 163, 18188, 65508, 3, 0, 0}, {229, 54, 45, 161, 18186, 65506, 3, 0, 0}, {230, 312, 45, 165, 18187, 65514, 3, 0, 0}, {227, 347, 45, 91, 18177, 65515, 2, 0, 0}, {231, 348, 45, 92, 18178, 65516, 3, 0, 0}, {30, 2, 2, 49, 49, 49, 1, 0, 0}, {31, 3, 3, 50, 50, 50, 1, 0, 0}, {32, 4, 4, 51, 51, 51, 1, 0, 0}, {33, 5, 5, 52, 52, 52, 1, 0, 0}, {34, 6, 6, 53, 53, 53, 1, 0, 0}, {35, 7, 7, 54, 54, 54, 1, 0, 0}, {36, 8, 8, 55, 55, 55, 1, 0, 0}, {37, 9, 9, 56, 56, 56, 1, 0, 0}, {38, 10, 10, 57, 57, 57, 1, 0, 0}, {39, 11, 11, 48, 48, 48, 1, 0, 0}, {123, 11, 11, 48, 65489, 48, 1, 0, 0}, {124, 11, 11, 48, 65485, 48, 1, 0, 0}, {125, 11, 11, 48, 65487, 48, 1, 0, 0}, {122, 11, 11, 48, 65483, 48, 1, 0, 0}, {121, 11, 11, 48, 65481, 48, 1, 0, 0}, {126, 11, 11, 48, 65488, 48, 1, 0, 0}, {118, 11, 11, 48, 65482, 48, 1, 0, 0}, {120, 11, 11, 48, 65480, 48, 1, 0, 0}, {101, 11, 11, 48, 65312, 48, 1, 0, 0}, {230, 11, 11, 48, 65406, 48, 1, 0, 0}, {117, 11, 11, 48, 156, 48, 1, 0, 0}, {119, 11, 11, 48, 65484, 48, 1, 0, 0}, {116, 11, 11, 48, 65486, 48, 1, 0, 0}, {135, 11, 11, 48, 18193, 48, 1, 0, 0}, {136, 11, 11, 48, 241, 48, 1, 0, 0}, {136, 11, 11, 48, 242, 48, 1, 0, 0}, {137, 11, 11, 48, 18182, 48, 1, 0, 0}, {138, 11, 11, 48, 28, 48, 1, 0, 0}, {139, 11, 11, 48, 29, 48, 1, 0, 0}, {139, 11, 11, 48, 30, 48, 1, 0, 0}, {144, 11, 11, 48, 18194, 48, 1, 0, 0}, {145, 11, 11, 48, 263, 48, 1, 0, 0}};

   /**
    * Sends one of three fixed key chords chosen by keyMask, each key through sendKey with a zero
    * mask, so every key still passes the sequence check and the enabled setting there.
    */
   public boolean sendModifierMask(int keyMask) {
      boolean success = false;

      // Pass 0 presses every key of the chord and pass 1 releases them, because sendKey treats 0
      // as a press; the release order repeats the press order.
      for(int i = 0; i < 2; ++i) {
         boolean bSuccess = false;
         switch(keyMask) {
         case 17920:
            this.sendKey(i, 17, 0);
            this.sendKey(i, 18, 0);
            // The table row for local 127 carries KEYSYM_DELETE in column 5 and remote code 76.
            this.sendKey(i, 127, 0);
            bSuccess = true;
            break;
         case 17921:
            this.sendKey(i, 17, 0);
            this.sendKey(i, 27, 0);
            bSuccess = true;
            break;
         case 17922:
            this.sendKey(i, 18, 0);
            this.sendKey(i, 9, 0);
            bSuccess = true;
         }

         // An unrecognised mask leaves the loop on the first pass, so nothing is sent and false is
         // returned.
         if (!bSuccess) {
            break;
         }

         // The 100 ms pause falls only between the press pass and the release pass.
         if (i == 0) {
            ByteUtil.sleep(100L);
         }

         // success reflects only that the mask was recognised; sendKey's results are ignored, so
         // keys swallowed there still count.
         success = bSuccess;
      }

      return success;
   }

   /**
    * keyDown 0 is a press and any other value a release; the result is processKey's.
    */
   public boolean mapKey(int keyDown, int keyCode, KeyEvent keyEvent, Locale locale) {
      return this.processKey(keyDown, keyCode, keyEvent, locale);
   }

   /**
    * Normalizes the code and side flags from the event, handles release resends, then sends
    * through handleAltCtrl or sendKey. Synchronized, so concurrent mapKey callers are handled one
    * key at a time.
    */
   synchronized boolean processKey(int keyDown, int keyCode, KeyEvent event, Locale locale) {
      int modifierMask = 0;
      int keyCodeIn = keyCode;
      // With no event, keyCode passes on unchanged and neither the flags nor lastKeyCode move.
      if (event != null) {
         // Location 4 is KeyEvent.KEY_LOCATION_NUMPAD. Keypad Enter is also written back into the
         // event, since handleAltCtrl reads the code from the event rather than from keyCode.
         if (event.getKeyCode() == 10 && event.getKeyLocation() == 4) {
            event.setKeyCode(KEYPAD_ENTER);
            keyCode = KEYPAD_ENTER;
         }

         // Location 3 is KeyEvent.KEY_LOCATION_RIGHT. Right-hand modifiers become private codes so
         // toRemoteCode can tell them from the left ones: 17 at location 3 becomes 18188, which
         // the table sends as remote 228.
         if (keyCode == 17 && event.getKeyLocation() == 3) {
            keyCode = RIGHT_CONTROL;
         }

         if (keyCode == 18 && event.getKeyLocation() == 3) {
            keyCode = RIGHT_ALT;
         }

         if (keyCode == 16 && event.getKeyLocation() == 3) {
            keyCode = RIGHT_SHIFT;
         }

         // An event with no modifiers leaves all six flags false.
         this.leftAltDown = false;
         this.leftCtrlDown = false;
         this.leftShiftDown = false;
         this.rightCtrlDown = false;
         this.rightShiftDown = false;
         // AltGraph, or Alt at the right location, counts as right Alt; Alt at any other location
         // counts as left Alt.
         if (!event.isAltDown() && !event.isAltGraphDown()) {
            this.rightAltDown = false;
         } else if (event.getKeyLocation() != 3 && !event.isAltGraphDown()) {
            this.leftAltDown = true;
         } else {
            this.rightAltDown = true;
         }

         if (event.isControlDown()) {
            // With Ctrl held, code 19 becomes 3; the table rows for 19 and 3 both carry remote 72
            // and KEYSYM_PAUSE.
            if (keyCode == 19) {
               keyCode = 3;
            }

            if (event.getKeyLocation() == 3) {
               this.rightCtrlDown = true;
            } else {
               this.leftCtrlDown = true;
            }
         }

         if (event.isShiftDown()) {
            if (event.getKeyLocation() == 3) {
               this.rightShiftDown = true;
            } else {
               this.leftShiftDown = true;
            }
         }

         // Only presses are remembered; any release clears lastKeyCode to 0.
         if (keyDown == 0) {
            this.lastKeyCode = keyCode;
         } else {
            // When ByteUtil asks for it, a release of one of four raw codes whose press was not
            // the last recorded press gets a synthetic press first, so the remote sees a full
            // pair. Press 52, press 16, release 52: lastKeyCode is 16, so 52 is pressed again and
            // then released.
            if (ByteUtil.needsKeyUpResend() && (keyCodeIn == 192 || keyCodeIn == 51 || keyCodeIn == 52 || keyCodeIn == 69) && this.lastKeyCode != keyCode) {
               this.sendKey(0, keyCode, modifierMask);
            }

            this.lastKeyCode = 0;
         }
      }

      // On this path the normalized keyCode is not used, because handleAltCtrl reads the event's
      // own code; only the keypad Enter rewrite reaches it, and it needs a non-null event.
      if (ByteUtil.needsAltGraphHandling() && locale != null && locale.toString().equals("en_GB")) {
         int rtn = this.handleAltCtrl(keyDown, event);
         // -1 means the key was held back and nothing was sent for it.
         if (rtn == -1) {
            return false;
         }

         return true;
      } else {
         return this.sendKey(keyDown, keyCode, modifierMask);
      }
   }

   /**
    * Translates one local code and hands it to the session; true only when sendKeyCode was called.
    */
   boolean sendKey(int keyDown, int keyCode, int modifierMask) {
      boolean bRet = false;
      // With a zero mask the key is first offered to BladeServer's checkSequence; if that claims
      // it, nothing is sent.
      if (modifierMask == 0 && BladeServer.getInstance().checkSequence(keyDown, keyCode)) {
         return false;
      } else if (modifierMask != 0 || SettingsRegistry.enabled) {
         // Codes missing from column 4 come back as -1 and are sent as -1.
         int remoteKeyCode = toRemoteCode(keyCode);
         int c = 0;
         // c is 1 on a press (keyDown 0) and 0 on a release.
         if (keyDown == 0) {
            c = 1;
         }

         // Modifier keys are sent as the combined modifier state
         if (this.updateModifierBit(remoteKeyCode, c != 0)) {
            // Local 16 maps to remote 225; pressing it sets bit 2, so the session gets keyDown 2
            // with value 2 instead of code 225, and releasing it sends keyDown 2 with the cleared
            // state.
            keyDown = 2;
            remoteKeyCode = this.modifierState;
         }

         // The session gets 0 for a press, the caller's nonzero value for a release, or 2 with the
         // full modifier state.
         ClientFrame.session.sendKeyCode(keyDown, remoteKeyCode);
         bRet = true;
         return bRet;
      } else {
         return false;
      }
   }

   /**
    * Holds back a left Ctrl press so that a left Ctrl press followed by a right Alt press with
    * Ctrl down reaches the remote as right Alt alone. Returns -1 when the current key was held
    * back and 0 otherwise; the event's key char goes to sendKey as the mask, so any nonzero char
    * skips sendKey's checks.
    */
   int handleAltCtrl(int keyDown, KeyEvent event) {
      int ret = 0;
      // Sentinel matching the -1 the pending fields start with.
      int VK_UNDEFINED = -1;
      if (keyDown == 0) {
         // A left Ctrl press is held back only while no key is pending. Otherwise it
         // falls through and is sent with any pending key.
         if (this.pendingFirstKey == VK_UNDEFINED && event.getKeyCode() == 17 && event.getKeyLocation() == 2) {
            this.pendingFirstKey = event.getKeyCode();
            ret = -1;
         } else {
            // Right Alt pressed with Ctrl down while left Ctrl is pending is the AltGr chord: only
            // RIGHT_ALT is sent and the held Ctrl press is dropped.
            if (this.pendingFirstKey != VK_UNDEFINED && event.getKeyCode() == 18 && event.getKeyLocation() == 3 && event.isControlDown()) {
               this.sendKey(keyDown, RIGHT_ALT, event.getKeyChar());
               this.ctrlAltPending = true;
            } else {
               // Any other press sends the held Ctrl first, so Ctrl+C goes out as press 17 and
               // then press of C.
               if (this.pendingFirstKey != VK_UNDEFINED) {
                  this.sendKey(keyDown, this.pendingFirstKey, event.getKeyChar());
               }
               this.sendKey(keyDown, event.getKeyCode(), event.getKeyChar());
            }

            // Clearing here also covers the AltGr branch, so the dropped Ctrl press is forgotten.
            this.pendingFirstKey = VK_UNDEFINED;
         }
      } else if (this.ctrlAltPending && event.getKeyCode() == 17 && event.getKeyLocation() == 2) {
         // A left Ctrl release while an AltGr chord is open is parked in pendingKeyCode.
         this.pendingKeyCode = event.getKeyCode();
         // If a Ctrl press is still held, it is sent as a press and the release follows at once;
         // otherwise the release is held back.
         if (this.pendingFirstKey != VK_UNDEFINED) {
            this.sendKey(0, this.pendingFirstKey, event.getKeyChar());
            this.sendKey(keyDown, this.pendingKeyCode, event.getKeyChar());
            this.pendingFirstKey = VK_UNDEFINED;
            this.pendingKeyCode = VK_UNDEFINED;
         } else {
            ret = -1;
         }
      } else {
         // A right Alt release after a parked Ctrl release closes the chord: only RIGHT_ALT is
         // released, and the parked Ctrl release is discarded below, so left Ctrl never reaches
         // the remote.
         if (this.pendingKeyCode != VK_UNDEFINED && event.getKeyCode() == 18 && event.getKeyLocation() == 3) {
            this.sendKey(keyDown, RIGHT_ALT, event.getKeyChar());
            this.ctrlAltPending = false;
         } else {
            // A lone Ctrl tap lands here on release: the held press goes out first and then the
            // release, as press 17, release 17.
            if (this.pendingFirstKey != VK_UNDEFINED) {
               this.sendKey(0, this.pendingFirstKey, event.getKeyChar());
               this.pendingFirstKey = VK_UNDEFINED;
            }

            if (this.pendingKeyCode != VK_UNDEFINED) {
               this.sendKey(keyDown, this.pendingKeyCode, event.getKeyChar());
            }

            this.sendKey(keyDown, event.getKeyCode(), event.getKeyChar());
         }

         // Every release outside the Ctrl-parking branch clears pendingKeyCode.
         this.pendingKeyCode = VK_UNDEFINED;
      }

      return ret;
   }

   /**
    * A press sets the code's bit and a release clears it with the complement, e.g. -3 is every bit
    * but 2. Returns true only for remote codes 224 to 231, which sendKey then sends as a state
    * update.
    */
   boolean updateModifierBit(int keyCode, boolean isPressed) {
      boolean bRet = false;
      if (keyCode == 225) {
         if (isPressed) {
            this.modifierState |= 2;
         } else {
            this.modifierState &= -3;
         }

         bRet = true;
      }

      if (keyCode == 229) {
         if (isPressed) {
            this.modifierState |= 32;
         } else {
            this.modifierState &= -33;
         }

         bRet = true;
      }

      if (keyCode == 224) {
         if (isPressed) {
            this.modifierState |= 1;
         } else {
            this.modifierState &= -2;
         }

         bRet = true;
      }

      if (keyCode == 228) {
         if (isPressed) {
            this.modifierState |= 16;
         } else {
            this.modifierState &= -17;
         }

         bRet = true;
      }

      if (keyCode == 226) {
         if (isPressed) {
            this.modifierState |= 4;
         } else {
            this.modifierState &= -5;
         }

         bRet = true;
      }

      if (keyCode == 230) {
         if (isPressed) {
            this.modifierState |= 64;
         } else {
            this.modifierState &= -65;
         }

         bRet = true;
      }

      if (keyCode == 227) {
         if (isPressed) {
            this.modifierState |= 8;
         } else {
            this.modifierState &= -9;
         }

         bRet = true;
      }

      if (keyCode == 231) {
         if (isPressed) {
            this.modifierState |= 128;
         } else {
            this.modifierState &= -129;
         }

         bRet = true;
      }

      // Right Alt (bit 64, remote 230) suppresses left Ctrl (bit 1, remote 224): left Ctrl then
      // right Alt goes 1, then 65, stored as 64. The check runs on every call, including
      // non-modifier codes.
      if ((this.modifierState & 64) == 64 && (this.modifierState & 1) == 1) {
         this.modifierState &= -2;
      }

      return bRet;
   }

   /**
    * Linear scan of column 4 where the first matching row wins and -1 means no row. Duplicate
    * local codes resolve to the earlier row: 35 matches the row for remote 77 before the keypad
    * row for remote 89.
    */
   public static int toRemoteCode(int localCode) {
      int ret = -1;
      boolean found = false;
      int i = 0;

      for(int[][] table = KEY_TRANSLATION_TABLE; i < table.length; ++i) {
         int[] entry = table[i];
         if (entry[4] == localCode) {
            ret = entry[0];
            found = true;
            break;
         }
      }

      return ret;
   }

   /**
    * Linear scan of column 0 where the first row wins and -1 means no row. Remote 89 has two rows
    * and the first gives 35, not 97, so toLocalCode(toRemoteCode(97)) returns 35.
    */
   public static int toLocalCode(int remoteCode) {
      int ret = -1;
      boolean found = false;
      int i = 0;

      for(int[][] table = KEY_TRANSLATION_TABLE; i < table.length; ++i) {
         int[] entry = table[i];
         if (entry[0] == remoteCode) {
            ret = entry[4];
            found = true;
            break;
         }
      }

      return ret;
   }

   /**
    * Returns {local code, location} from the first row whose column 0 equals keycode: 224 gives
    * {17, 2} and 88 gives {18195, 4}. An unknown code gives {0, 0}.
    */
   public static int[] getCodePair(int keycode) {
      int[] keyCodePair = new int[2];
      boolean found = false;
      int i = 0;

      for(int[][] table = KEY_TRANSLATION_TABLE; i < table.length; ++i) {
         int[] entry = table[i];
         if (entry[0] == keycode) {
            keyCodePair[0] = entry[4];
            keyCodePair[1] = entry[6];
            found = true;
            break;
         }
      }

      return keyCodePair;
   }

   /**
    * Same substitutions processKey makes, without an event or the Ctrl+Pause rewrite; at most one
    * applies, and any other code or location passes through.
    */
   public static int normalizeKeyCode(int keycode, int keyLocation) {
      if (keycode == 10 && keyLocation == 4) {
         keycode = KEYPAD_ENTER;
      } else if (keycode == 17 && keyLocation == 3) {
         keycode = RIGHT_CONTROL;
      } else if (keycode == 18 && keyLocation == 3) {
         keycode = RIGHT_ALT;
      } else if (keycode == 16 && keyLocation == 3) {
         keycode = RIGHT_SHIFT;
      }

      return keycode;
   }

   /**
    * Turns a code back into a KeyEvent with a plain key code. The last constructor argument is
    * KeyEvent's key location; the numbers given here match the locations used by
    * normalizeKeyCode.
    */
   public static KeyEvent createKeyEvent(int kc) {
      ClientFrame frame = ClientFrame.getInstance();
      KeyEvent keyEvent;
      // createKeyEvent(RIGHT_CONTROL) yields code 17 at location 3, which normalizeKeyCode turns
      // back into 18188.
      if (kc == KEYPAD_ENTER) {
         keyEvent = new KeyEvent(frame, 0, 0L, 0, 10, ' ', 4);
      } else if (kc == RIGHT_CONTROL) {
         keyEvent = new KeyEvent(frame, 0, 0L, 0, 17, ' ', 3);
      } else if (kc == RIGHT_ALT) {
         keyEvent = new KeyEvent(frame, 0, 0L, 0, 18, ' ', 3);
      } else if (kc == RIGHT_SHIFT) {
         keyEvent = new KeyEvent(frame, 0, 0L, 0, 16, ' ', 3);
      } else if (kc != 17 && kc != 18 && kc != 16) {
         keyEvent = new KeyEvent(frame, 0, 0L, 0, kc, ' ', 1);
      } else {
         keyEvent = new KeyEvent(frame, 0, 0L, 0, kc, ' ', 2);
      }

      return keyEvent;
   }

   /**
    * Replays count recorded events in order; mask 1 makes each send skip the sequence check and
    * the enabled setting.
    */
   public void loadStates(StateBlock states) {
      for(int i = 0; i < states.count; ++i) {
         int isPressed = 0;
         // 402 is KeyEvent.KEY_RELEASED and maps to 1, which sendKey treats as a release; every
         // other type maps to 0, a press.
         if (states.eventTypes[i] == 402) {
            isPressed = 1;
         }

         this.sendKey(isPressed, states.keyCodes[i], 1);
      }

   }
}
