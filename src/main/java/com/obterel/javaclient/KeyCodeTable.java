/*
 * Maps key numbers to codes and flags through the static codeTable, and tracks which of eight
 * modifier keys are held in a per-instance bitmask. The three static lookups scan codeTable from
 * the top and stop at the first matching row, so a key or code that occurs in several rows always
 * resolves to the earliest one. setFlag takes a key number from 224 to 231 with its press or
 * release and sets or clears one bit of state, which getState then returns. The table is shared by
 * all instances while each instance keeps its own state. The mask is therefore right only if one
 * instance is fed every press and release of a source, in order.
 */
package com.obterel.javaclient;

public class KeyCodeTable {

	/**
	 * 0x4701 = 18177 and 0x4702 = 18178 are the column-4 codes of the modifier rows for keys 227
	 * and 231, so findKeyByCode(LEFT_WINDOWS) returns 227; the table writes them as decimal
	 * literals and does not refer to these constants.
	 */
	public static final int LEFT_WINDOWS = 0x4701;
	public static final int RIGHT_WINDOWS = 0x4702;

	/**
	 * Same value as keyBegin below, 0xff58 = 65368, which is the column-4 code of a row for key
	 * 93, so findKeyByCode(keyBeginAlt) returns 93.
	 */
	static final int keyBeginAlt = 0xff58;

	/**
	 * Each is 0x4700 (18176) plus an offset and equals a decimal column-4 code in codeTable:
	 * 0x4706 = 18182 (key 137), 0x4708 = 18184 (key 100), 0x4711 = 18193 (key 135), 0x4712 = 18194
	 * (key 144), 0x4713 = 18195 (key 88).
	 */
	static final int code18182 = 0x4706;
	static final int ISO_LESS_GREATER = 0x4708;
	static final int code18193 = 0x4711;
	static final int code18194 = 0x4712;
	static final int KEYPAD_ENTER = 0x4713;

	/**
	 * 0x470a = 18186, 0x470b = 18187 and 0x470c = 18188 are the column-4 codes of the modifier
	 * rows for keys 229, 230 and 228, which setFlag maps to bit5, bit6 and bit4; 18189 and 18190
	 * occur in no row, so findKeyByCode returns -1 for them.
	 */
	static final int RIGHT_SHIFT = 0x470a;
	static final int RIGHT_ALT = 0x470b;
	static final int RIGHT_CONTROL = 0x470c;
	static final int code18189 = 0x470d;
	static final int code18190 = 0x470e;

	/**
	 * 32767 equals Short.MAX_VALUE, and 32768 is 2^15, the magnitude of Short.MIN_VALUE.
	 */
	public static final int maxUnsignedShortHalf = 32768;
	public static final int maxSignedShortHalf = 32767;

	/**
	 * Single-bit masks for state: setFlag gives key 224 + n the bit n, so bit0 belongs to key 224
	 * and bit7 to key 231, and setFlag alone keeps state within 0 to 255.
	 */
	static final int bit0 = 0x001;
	static final int bit1 = 0x002;
	static final int bit2 = 0x004;
	static final int bit3 = 0x008;
	static final int bit4 = 0x010;
	static final int bit5 = 0x020;
	static final int bit6 = 0x040;
	static final int bit7 = 0x080;

	/**
	 * Modifier mask of this instance, unlike the static codeTable; it starts at 0 with nothing
	 * held, and setFlag is the only method here that changes it.
	 */
	int state = 0;


	// code definitions
	static final int code8 = 8;
	// 9
	static final int code9 = 9;
	// 12
	static final int code12 = 12;
	// 13
	static final int code13 = 13;
	// 16
	static final int code16 = 16;
	// 17
	static final int code17 = 17;
	// 18
	static final int code18 = 18;
	// 19
	static final int code19 = 19;
	// 20
	static final int code20 = 20;
	// 21
	static final int code21 = 21;
	/**
	 * code21Alt and code21Alt2 hold the same 21 as code21, as code25Alt does with code25, so no
	 * two of them can be case labels in the same switch.
	 */
	static final int code21Alt = 21;
	static final int code21Alt2 = 21;
	// 23
	static final int code23 = 23;
	// 24
	static final int code24 = 24;
	// 25
	static final int code25 = 25;
	static final int code25Alt = 25;
	// 27
	static final int code27 = 27;
	// 28
	static final int code28 = 28;
	// 29
	static final int code29 = 29;
	// 30
	static final int code30 = 30;
	// 31
	static final int code31 = 31;
	// 32
	static final int code32 = 32;
	// 33
	static final int code33 = 33;
	// 34
	static final int code34 = 34;
	// 35
	static final int code35 = 35;
	// 36
	static final int code36 = 36;
	// 37
	static final int code37 = 37;
	// 38
	static final int code38 = 38;
	// 39
	static final int code39 = 39;
	// 40
	static final int code40 = 40;
	// 41
	static final int code41 = 41;
	// 42
	static final int code42 = 42;
	// 43
	static final int code43 = 43;
	// 44
	static final int code44 = 44;
	// 45
	static final int code45 = 45;
	// 46
	static final int code46 = 46;
	// 47
	static final int code47 = 47;
	// 91
	static final int code91 = 91;
	// 92 0x5C
	static final int code92 = 92;
	// 93
	static final int code93 = 93;
	// 95
	static final int code95 = 95;
	// 96
	static final int code96 = 96;
	// 97
	static final int code97 = 97;
	// 98
	static final int code98 = 98;
	// 99 0x63
	static final int code99 = 99;
	// 100 0x64
	static final int code100 = 100;
	// 101
	static final int code101 = 101;
	// 102
	static final int code102 = 102;
	// 103 0x67
	static final int code103 = 103;
	// 104
	static final int code104 = 104;
	// 105
	static final int code105 = 105;
	// 106
	static final int code106 = 106;
	// 107
	static final int code107 = 107;
	// 108
	static final int code108 = 108;
	// 109
	static final int code109 = 109;
	// 110 0x6E
	static final int code110 = 110;
	// 111
	static final int code111 = 111;
	// 112 0x70
	static final int code112 = 112;
	// 113
	static final int code113 = 113;
	// 114
	static final int code114 = 114;
	// 115 0x73
	static final int code115 = 115;
	// 116
	static final int code116 = 116;
	// 117
	static final int code117 = 117;
	// 118
	static final int code118 = 118;
	// 119
	static final int code119 = 119;
	// 120
	static final int code120 = 120;
	// 121
	static final int code121 = 121;
	// 122
	static final int code122 = 122;
	// 123
	static final int code123 = 123;
	static final int code124 = 124;
	// 125
	static final int code125 = 125;
	// 126
	static final int code126 = 126;
	// 127 0x7F
	static final int code127 = 127;
	// 128 0x80
	static final int code128 = 128;
	// 129 0x81
	static final int code129 = 129;
	// 130 0x82
	static final int code130 = 130;
	// 131 0x83
	static final int code131 = 131;
	// 132 0x84
	static final int code132 = 132;
	// 133 0x85
	static final int code133 = 133;
	// 134 0x86
	static final int code134 = 134;
	// 135 0x87
	static final int code135 = 135;
	// 144 0x90
	static final int code144 = 144;
	// 145 0x91
	static final int code145 = 145;
	// 146 0x92
	static final int code146 = 146;
	// 0x92
	static final int code146Alt = 146;
	// 147 0x93
	static final int code147 = 147;
	// 148 0x94
	static final int code148 = 148;
	// 149 0x95
	static final int code149 = 149;
	// 150 0x96
	static final int code150 = 150;
	// 160 0xA0
	static final int code160 = 160;
	// 161 0xA1
	static final int code161 = 161;
	// 162 0xA2
	static final int code162 = 162;
	// 163 0xA3
	static final int code163 = 163;
	// 164 0xA4
	static final int code164 = 164;
	// 165 0xA5
	static final int code165 = 165;
	// 186 0xBA
	static final int code186 = 186;
	// 187 0xBB
	static final int code187 = 187;
	// 188 0xBC
	static final int code188 = 188;
	// 189 0xBD
	static final int code189 = 189;
	// 190 0xBE
	static final int code190 = 190;
	// 191 0xBF
	static final int code191 = 191;
	// 192 0xC0
	static final int code192 = 192;
	// 219 0xDB
	static final int code219 = 219;
	// 220 0xDC
	static final int code220 = 220;
	// 221 0xDD
	static final int code221 = 221;
	// 222 0xDE
	static final int code222 = 222;
	// 223 0xDF
	static final int code223 = 223;
	// 225 0xE1 (shift, left)
	static final int USAGE_LEFT_SHIFT = 225;
	// 226 0xE2
	static final int USAGE_LEFT_ALT = 226;
	// 227 0xE3
	static final int USAGE_LEFT_GUI = 227;
	// 228 0xE4
	static final int USAGE_RIGHT_CONTROL = 228;

	/**
	 * Many rows of codeTable hold these values in decimal in column 5, for example 0xFFE1 = 65505
	 * in the row for key 225 and 0xffea = 65514 in the row for key 230. The table does not refer
	 * to the constants, so a change here leaves the table as it was.
	 */
	static final int keyShiftLeft = 0xFFE1;
	static final int keyShiftRight = 0xFFE2;
	static final int keyControlLeft = 0xffe3;
	static final int keyControlRight = 0xffe4;
	static final int keyCapsLock = 0xffe5;
	static final int keyShiftLock = 0xffe6;
	static final int keyMetaLeft = 0xffe7;
	static final int keyMetaRight = 0xffe8;
	static final int keyAltLeft = 0xffe9;
	static final int keyAltRight = 0xffea;
	static final int keyMenu = 0xffa7;
	static final int keySuperLeft = 0xffeb;
	static final int keySuperRight = 0xffec;
	static final int keyHyper = 0xffed;

	static final int keyPrint = 0xff31;
	static final int keyNumLock = 0xff34;
	static final int keyLeftAlt = 0xff21;
	static final int keyTab = 0xff22;
	static final int keyControl = 0xff23;
	/**
	 * Shares 0xff23 with keyControl, just as keyBegin and keyBeginAlt share 0xff58, so these pairs
	 * cannot tell two keys apart.
	 */
	static final int keyControlAlt = 0xff23;
	static final int keyF1 = 0xff24;
	static final int keyF2 = 0xff25;
	static final int keyF3 = 0xff26;
	static final int keyF4 = 0xff27;
	static final int keyF5 = 0xff28;
	static final int keyF6 = 0xff29;
	static final int keyF7 = 0xff2a;
	static final int keyF8 = 0xff2b;
	static final int keyF9 = 0xff2c;
	static final int keyF10 = 0xff2d;
	static final int keyF11 = 0xff2e;
	static final int keyF12 = 0xff2f;
	static final int keyBeginLegacy = 0xff30;
	static final int keyMaskAll24 = 0x00ffffff;
	static final int keySpace = 0x20;
	static final int keyBackSpace = 0xff08;
	static final int keyTabChar = 0xff09;
	static final int keyLinefeed = 0xff0a;
	static final int keyClear = 0xff0b;
	static final int keyReturn = 0xff0d;
	static final int keyPause = 0xff13;
	static final int keyScrollLock = 0xff14;
	static final int keySysReq = 0xff15;
	static final int keyEscape = 0xff1b;
	/**
	 * ANDing with keyMaskAll16 keeps the low 16 bits and keyMaskAll24 the low 24; for example
	 * 0x1ff0d & keyMaskAll16 = 0xff0d, the value of keyReturn.
	 */
	static final int keyMaskAll16 = 0x0000ffff;
	static final int keyPrintScreen = 0xff61;
	static final int keyDeadGrave = 0xfe50;
	static final int keyDeadAcute = 0xfe51;
	static final int keyDeadCircum = 0xfe52;
	static final int keyDeadTilde = 0xfe53;
	/**
	 * These equal column 5 of the navigation rows; for example keyHome 0xff50 = 65360 sits in the
	 * row for key 74 and keyRight 0xff53 = 65363 in the row for key 79.
	 */
	static final int keyHome = 0xff50;
	static final int keyLeft = 0xff51;
	static final int keyUp = 0xff52;
	static final int keyRight = 0xff53;
	static final int keyDown = 0xff54;
	static final int keyPageUp = 0xff55;
	static final int keyPageDown = 0xff56;
	static final int keyEnd = 0xff57;
	static final int keyBegin = 0xff58;
	static final int keySelect = 0xff60;
	static final int keyExecute = 0xff62;
	static final int keyInsert = 0xff63;
	static final int keyUndo = 0xff69;
	static final int keyRedo = 0xff6a;
	static final int keyMenuKey = 0xff6b;
	static final int keyFind = 0xff7f;
	static final int keyCancel = 0xff80;
	static final int keyHelp = 0xff89;
	static final int keyBreak = 0xff8d;
	static final int keyKpSpace = 0xff95;
	static final int keyKpTab = 0xff96;
	static final int keyKpEnter = 0xff97;
	static final int keyKpF1 = 0xff98;
	static final int keyKpF2 = 0xff99;
	static final int keyKpF3 = 0xff9a;
	static final int keyKpF3Alt = 0xff9a;
	static final int keyKpF4 = 0xff9b;
	static final int keyKpF4Alt = 0xff9b;
	static final int keyKpHome = 0xff9c;
	static final int keyKpLeft = 0xff9d;
	static final int keyKpUp = 0xff9e;
	static final int keyKpRight = 0xff9f;
	static final int keyKpDown = 0xffbd;
	static final int keyKpMultiply = 0xffaa;
	static final int keyKpAdd = 0xffab;
	static final int keyKpSeparator = 0xffac;
	static final int keyKpSubtract = 0xffad;
	static final int keyKpDecimal = 0xffae;
	static final int keyKpDivide = 0xffaf;
	/**
	 * keyKp0 0xffb0 = 65456 through keyKp9 0xffb9 = 65465 appear as column 5 of the rows for key
	 * 98 and keys 89 to 97, all of which have flags 4.
	 */
	static final int keyKp0 = 0xffb0;
	static final int keyKp1 = 0xffb1;
	static final int keyKp2 = 0xffb2;
	static final int keyKp3 = 0xffb3;
	static final int keyKp4 = 0xffb4;
	static final int keyKp5 = 0xffb5;
	static final int keyKp6 = 0xffb6;
	static final int keyKp7 = 0xffb7;
	static final int keyKp8 = 0xffb8;
	static final int keyKp9 = 0xffb9;
	/**
	 * 0xffbe = 65470 through 0xffc9 = 65481 are column 5 of the rows for keys 58 to 69, whose
	 * column 4 holds 112 to 123, so findCodeByKey(58) returns 112.
	 */
	static final int keyF1Alt = 0xffbe;
	static final int keyF2Alt = 0xffbf;
	static final int keyF3Alt2 = 0xffc0;
	static final int keyF4Alt2 = 0xffc1;
	static final int keyF5Alt = 0xffc2;
	static final int keyF6Alt = 0xffc3;
	static final int keyF7Alt = 0xffc4;
	static final int keyF8Alt = 0xffc5;
	static final int keyF9Alt = 0xffc6;
	static final int keyF10Alt = 0xffc7;
	static final int keyF11Alt = 0xffc8;
	static final int keyF12Alt = 0xffc9;
	static final int keyF13 = 0xffca;
	static final int keyF14 = 0xffcb;
	static final int keyF15 = 0xffcc;
	static final int keyF16 = 0xffcd;
	static final int keyF17 = 0xffce;
	static final int keyF18 = 0xffcf;
	static final int keyF19 = 0xffd0;
	static final int keyF20 = 0xffd1;
	static final int keyF21 = 0xffd2;
	static final int keyF22 = 0xffd3;
	static final int keyF23 = 0xffd4;
	static final int keyF24 = 0xffd5;
	/**
	 * 0xA5 is the same 165 as code165.
	 */
	static final int code165Alt = 0xA5;

	// 9 columns per row; the lookups below use column 0 (key), column 4 (code) and column 6 (flags)
	static int[][] codeTable = {
		{ 4, 30, 31, 65, 65, 65, 1, 0, 0 }, { 5, 48, 50, 66, 66, 66, 1, 0, 0 },
		{ 6, 46, 72, 67, 67, 67, 1, 0, 0 }, { 7, 32, 33, 68, 68, 68, 1, 0, 0 },
		{ 8, 18, 19, 69, 69, 69, 1, 0, 0 }, { 9, 33, 34, 70, 70, 70, 1, 0, 0 },
		{ 10, 34, 35, 71, 71, 71, 1, 0, 0 }, { 11, 35, 36, 72, 72, 72, 1, 0, 0 },
		{ 12, 23, 24, 73, 73, 73, 1, 0, 0 }, { 13, 36, 37, 74, 74, 74, 1, 0, 0 },
		{ 14, 37, 38, 75, 75, 75, 1, 0, 0 }, { 15, 38, 39, 76, 76, 76, 1, 0, 0 },
		{ 16, 50, 52, 77, 77, 77, 1, 0, 0 }, { 17, 49, 51, 78, 78, 78, 1, 0, 0 },
		{ 18, 24, 25, 79, 79, 79, 1, 0, 0 }, { 19, 25, 26, 80, 80, 80, 1, 0, 0 },
		{ 20, 16, 17, 81, 81, 81, 1, 0, 0 }, { 21, 19, 20, 82, 82, 82, 1, 0, 0 },
		{ 22, 31, 32, 83, 83, 83, 1, 0, 0 }, { 23, 20, 21, 84, 84, 84, 1, 0, 0 },
		{ 24, 22, 23, 85, 85, 85, 1, 0, 0 }, { 25, 47, 49, 86, 86, 86, 1, 0, 0 },
		{ 26, 17, 18, 87, 87, 87, 1, 0, 0 }, { 27, 45, 47, 88, 88, 88, 1, 0, 0 },
		{ 28, 21, 22, 89, 89, 89, 1, 0, 0 }, { 29, 44, 46, 90, 90, 90, 1, 0, 0 },
		{ 45, 12, 12, 189, 45, 45, 1, 65533, 63 }, { 46, 13, 13, 187, 61, 43, 1, 65533, 0 },
		{ 46, 13, 13, 187, 514, 43, 1, 65533, 0 }, { 103, 13, 13, 187, 61, 43, 4, 65533, 0 },
		{ 47, 26, 27, 219, 91, 91, 1, 65533, 65533 }, { 47, 26, 27, 219, 512, 91, 1, 65533, 65533 },
		{ 48, 27, 28, 221, 93, 93, 1, 0, 0 }, { 49, 43, 29, 220, 92, 92, 1, 0, 0 },
		{ 51, 39, 40, 186, 59, 59, 1, 65533, 65533 }, { 52, 40, 41, 222, 222, 39, 1, 65533, 37 },
		{ 52, 40, 41, 222, 513, 39, 1, 65533, 37 }, { 53, 41, 1, 192, 192, 96, 1, 65533, 65533 },
		{ 54, 51, 53, 188, 44, 44, 1, 0, 0 }, { 55, 52, 54, 190, 46, 46, 1, 0, 0 },
		{ 56, 53, 55, 191, 47, 47, 1, 0, 0 },
		{ 100, 86, 45, 226, 153, 65534, 1, 0, 0 }, { 100, 86, 45, 226, 18184, 65534, 1, 0, 0 },
		{ 145, 241, 45, 146, 263, 65332, 1, 0, 0 },
		{ 0, 0, 0, 0, 65535, 0, 1, 0, 0 }, { 1, 255, 1, 0, 65535, 0, 1, 0, 0 },
		{ 2, 252, 0, 0, 65535, 0, 1, 0, 0 }, { 3, 0, 0, 0, 65535, 0, 1, 0, 0 },
		{ 40, 28, 43, 13, 10, 65293, 1, 0, 0 }, { 41, 1, 110, 27, 27, 65307, 1, 0, 0 },
		{ 42, 14, 15, 8, 8, 65288, 1, 0, 0 }, { 43, 15, 16, 9, 9, 65289, 1, 0, 0 },
		{ 44, 57, 61, 32, 32, 32, 1, 0, 0 },
		{ 57, 58, 30, 20, 20, 65509, 1, 0, 0 }, { 57, 53, 55, 191, 240, 47, 1, 0, 0 },
		{ 58, 59, 112, 112, 112, 65470, 1, 0, 0 },
		{ 59, 60, 113, 113, 113, 65471, 1, 0, 0 }, { 60, 61, 114, 114, 114, 65472, 1, 0, 0 },
		{ 61, 62, 115, 115, 115, 65473, 1, 0, 0 }, { 62, 63, 116, 116, 116, 65474, 1, 0, 0 },
		{ 63, 64, 117, 117, 117, 65475, 1, 0, 0 }, { 64, 65, 118, 118, 118, 65476, 1, 0, 0 },
		{ 65, 66, 119, 119, 119, 65477, 1, 0, 0 }, { 66, 67, 120, 120, 120, 65478, 1, 0, 0 },
		{ 67, 68, 121, 121, 121, 65479, 1, 0, 0 }, { 68, 87, 122, 122, 122, 65480, 1, 0, 0 },
		{ 69, 88, 123, 123, 123, 65481, 1, 0, 0 }, { 70, 311, 124, 44, 154, 65377, 1, 0, 0 },
		{ 71, 70, 125, 145, 145, 65300, 1, 0, 0 }, { 72, 326, 126, 19, 19, 65299, 1, 0, 0 },
		{ 72, 326, 126, 19, 3, 65299, 1, 0, 0 }, { 73, 338, 75, 45, 155, 65379, 1, 0, 0 },
		{ 74, 327, 80, 36, 36, 65360, 1, 0, 0 }, { 75, 329, 85, 33, 33, 65365, 1, 0, 0 },
		{ 76, 339, 76, 46, 127, 65535, 1, 0, 0 }, { 77, 335, 81, 35, 35, 65367, 1, 0, 0 },
		{ 78, 337, 86, 34, 34, 65366, 1, 0, 0 }, { 79, 333, 89, 39, 39, 65363, 1, 0, 0 },
		{ 80, 331, 79, 37, 37, 65361, 1, 0, 0 }, { 81, 336, 84, 40, 40, 65364, 1, 0, 0 },
		{ 82, 328, 83, 38, 38, 65362, 1, 0, 0 }, { 83, 325, 90, 144, 144, 65407, 4, 0, 0 },
		{ 84, 309, 95, 111, 111, 65455, 4, 0, 0 }, { 85, 55, 100, 106, 106, 65450, 4, 0, 0 },
		{ 86, 74, 105, 109, 109, 65453, 4, 0, 0 }, { 87, 78, 106, 107, 107, 65451, 4, 0, 0 },
		{ 88, 284, 108, 13, 18195, 65421, 4, 0, 0 }, { 89, 79, 93, 97, 35, 65457, 4, 0, 0 },
		{ 90, 80, 98, 98, 40, 65458, 4, 0, 0 }, { 91, 81, 103, 99, 34, 65459, 4, 0, 0 },
		{ 92, 75, 92, 100, 37, 65460, 4, 0, 0 }, { 93, 76, 117, 101, 12, 65461, 4, 0, 0 },
		{ 94, 77, 102, 102, 39, 65462, 4, 0, 0 }, { 95, 71, 91, 103, 36, 65463, 4, 0, 0 },
		{ 96, 72, 96, 104, 38, 65464, 4, 0, 0 }, { 97, 73, 101, 105, 33, 65465, 4, 0, 0 },
		{ 98, 82, 99, 96, 155, 65456, 4, 0, 0 }, { 99, 83, 117, 110, 127, 65454, 4, 0, 0 },
		{ 89, 79, 93, 97, 97, 65457, 4, 0, 0 }, { 90, 80, 98, 98, 98, 65458, 4, 0, 0 },
		{ 90, 80, 98, 98, 225, 65458, 4, 0, 0 }, { 91, 81, 103, 99, 99, 65459, 4, 0, 0 },
		{ 92, 75, 92, 100, 100, 65460, 4, 0, 0 }, { 92, 75, 92, 100, 226, 65460, 4, 0, 0 },
		{ 93, 76, 117, 101, 101, 65461, 4, 0, 0 }, { 93, 76, 117, 101, 65368, 65461, 4, 0, 0 },
		{ 94, 77, 102, 102, 102, 65462, 4, 0, 0 }, { 94, 77, 102, 102, 227, 65462, 4, 0, 0 },
		{ 95, 71, 91, 103, 103, 65463, 4, 0, 0 }, { 96, 72, 96, 104, 104, 65464, 4, 0, 0 },
		{ 96, 72, 96, 104, 224, 65464, 4, 0, 0 }, { 97, 73, 101, 105, 105, 65465, 4, 0, 0 },
		{ 98, 82, 99, 96, 96, 65456, 4, 0, 0 }, { 99, 83, 117, 110, 110, 65454, 4, 0, 0 },
		{ 101, 349, 45, 93, 525, 65517, 1, 0, 0 },

		// modifier keys
		{ 224, 29, 45, 162, 17, 65507, 2, 0, 0 },
		{ 225, 42, 45, 160, 16, 65505, 2, 0, 0 },
		{ 226, 56, 45, 164, 18, 65513, 2, 0, 0 },
		{ 228, 285, 45, 163, 18188, 65508, 3, 0, 0 },
		{ 229, 54, 45, 161, 18186, 65506, 3, 0, 0 },
		{ 230, 312, 45, 165, 18187, 65514, 3, 0, 0 },
		{ 227, 347, 45, 91, 18177, 65515, 2, 0, 0 },
		{ 231, 348, 45, 92, 18178, 65516, 3, 0, 0 },

		// normal part, keysym=ascii code
		{ 30, 2, 2, 49, 49, 49, 1, 0, 0 }, { 31, 3, 3, 50, 50, 50, 1, 0, 0 },
		{ 32, 4, 4, 51, 51, 51, 1, 0, 0 }, { 33, 5, 5, 52, 52, 52, 1, 0, 0 },
		{ 34, 6, 6, 53, 53, 53, 1, 0, 0 }, { 35, 7, 7, 54, 54, 54, 1, 0, 0 },
		{ 36, 8, 8, 55, 55, 55, 1, 0, 0 }, { 37, 9, 9, 56, 56, 56, 1, 0, 0 },
		{ 38, 10, 10, 57, 57, 57, 1, 0, 0 }, { 39, 11, 11, 48, 48, 48, 1, 0, 0 },

		{ 123, 11, 11, 48, 65489, 48, 1, 0, 0 }, { 124, 11, 11, 48, 65485, 48, 1, 0, 0 },
		{ 125, 11, 11, 48, 65487, 48, 1, 0, 0 }, { 122, 11, 11, 48, 65483, 48, 1, 0, 0 },
		{ 121, 11, 11, 48, 65481, 48, 1, 0, 0 }, { 126, 11, 11, 48, 65488, 48, 1, 0, 0 },
		{ 118, 11, 11, 48, 65482, 48, 1, 0, 0 }, { 120, 11, 11, 48, 65480, 48, 1, 0, 0 },
		{ 101, 11, 11, 48, 65312, 48, 1, 0, 0 }, { 230, 11, 11, 48, 65406, 48, 1, 0, 0 },
		{ 117, 11, 11, 48, 156, 48, 1, 0, 0 }, { 119, 11, 11, 48, 65484, 48, 1, 0, 0 },
		{ 116, 11, 11, 48, 65486, 48, 1, 0, 0 }, { 135, 11, 11, 48, 18193, 48, 1, 0, 0 },
		{ 136, 11, 11, 48, 241, 48, 1, 0, 0 }, { 136, 11, 11, 48, 242, 48, 1, 0, 0 },
		{ 137, 11, 11, 48, 18182, 48, 1, 0, 0 }, { 138, 11, 11, 48, 28, 48, 1, 0, 0 },
		{ 139, 11, 11, 48, 29, 48, 1, 0, 0 }, { 139, 11, 11, 48, 30, 48, 1, 0, 0 },
		{ 144, 11, 11, 48, 18194, 48, 1, 0, 0 }, { 145, 11, 11, 48, 263, 48, 1, 0, 0 }

	};

	
	public KeyCodeTable() {
	}

	/**
	 * Returns the mask that setFlag builds; for example, after presses of keys 225 and 226 and no
	 * releases it is bit1 | bit2 = 0x06.
	 */
	public int getState() {
		return state;
	}

	// updates the modifier state bits for the given key; returns true if the key is a modifier
	public boolean setFlag(int code, boolean pressed) {

		// Stays false unless code is one of the eight values from 224 to 231 below. Each branch
		// tests a different value, so at most one of them runs per call.
		boolean importantCode = false;

		// code == 225
		if (code == USAGE_LEFT_SHIFT) {
			// A press sets the bit and a release clears it, whatever its current value, so two
			// presses followed by one release leave bit1 clear: the mask records held or not held,
			// not a count.
			if (pressed)
				state |= bit1;
			else
				state &= ~bit1;
			importantCode = true;
		}

		// 229 is the modifier row whose column-4 code is 18186, the value of RIGHT_SHIFT; it owns
		// bit5.
		if (code == 229) {
			if (pressed)
				state |= bit5;
			else
				state &= ~bit5;
			importantCode = true;
		}

		// Key 224 owns bit0, the one bit that the check after all branches can clear again.
		if (code == 224) {
			if (pressed)
				state |= bit0;
			else
				state &= ~bit0;
			importantCode = true;
		}

		// USAGE_RIGHT_CONTROL is 228, so this branch drives bit4.
		if (code == USAGE_RIGHT_CONTROL) {
			if (pressed)
				state |= bit4;
			else
				state &= ~bit4;
			importantCode = true;
		}

		if (code == USAGE_LEFT_ALT) {
			if (pressed)
				state |= bit2;
			else
				state &= ~bit2;
			importantCode = true;
		}

		// Key 230 owns bit6; once it is set, the check at the end drops bit0.
		if (code == 230) {
			if (pressed)
				state |= bit6;
			else
				state &= ~bit6;
			importantCode = true;
		}

		if (code == USAGE_LEFT_GUI) {
			if (pressed)
				state |= bit3;
			else
				state &= ~bit3;
			importantCode = true;
		}

		// Key 231 owns bit7, the highest bit the mask uses.
		if (code == 231) {
			if (pressed)
				state |= bit7;
			else
				state &= ~bit7;
			importantCode = true;
		}

		// while key 230 is held, key 224's bit is cleared
		if (((state & bit6) == bit6) && ((state & bit0) == bit0)) {
			// Runs on every call, not only for keys 224 and 230. Trace: pressing 224 gives 0x01;
			// pressing 230 gives 0x41, which this line turns into 0x40; pressing 224 again while
			// 230 is down sets and clears bit0 in the same call; releasing 230 gives 0x00. bit0
			// returns only with the next press of 224.
			state &= ~bit0;
		}

		// True whenever code matched a branch, even when the check above cleared the bit that was
		// just set.
		return importantCode;
	}

	/**
	 * Compares column 4 of every row in turn and returns column 0 of the first hit, or -1. For
	 * example, 65535 gives 0 from the first of the four rows for keys 0 to 3, 61 gives 46 rather
	 * than 103, and 127 gives 76 rather than 99.
	 */
	public static int findKeyByCode(int code) {
		int i, key = -1;
		boolean exists = false;
		for (i = 0; i < codeTable.length; i++) {
			int[] item = codeTable[i];
			if (item[4] == code) {
				key = item[0];
				exists = true;
				break;
			}
		}

		return key;
	}

	/**
	 * Compares column 0 and returns column 4 of the first hit, or -1 for a key with no row such as
	 * 50. A key with several rows gets its earliest code: 46 gives 61, not 514; 100 gives 153, not
	 * 18184; 230 gives 18187 from the modifier block, not 65406. The two lookups are therefore not
	 * inverses: findCodeByKey(103) is 61, but findKeyByCode(61) is 46.
	 */
	public static int findCodeByKey(int key) {
		int i, code = -1;
		boolean exists = false;
		for (i = 0; i < codeTable.length; i++) {
			int[] item = codeTable[i];
			if (item[0] == key) {
				code = item[4];
				exists = true;
				break;
			}
		}

		return code;
	}

	// returns the code and the flags of the key; both 0 if the key is unknown
	public static int[] findCodeAndFlags(int key) {
		// Uses the same top-down scan over column 0 as findCodeByKey. Every row has flags from 1
		// to 4, so array[1] == 0 marks a miss even though key 0 has a row, which gives {65535, 1}.
		// For example, key 88 gives {18195, 4}, key 225 gives {16, 2} and key 50 gives {0, 0}.
		boolean exists = false;
		int i;
		// A new array on every call, so a caller can keep or change it without touching codeTable.
		int array[] = new int[2];
		for (i = 0; i < codeTable.length; i++) {
			int[] item = codeTable[i];
			if (item[0] == key) {
				array[0] = item[4]; // code
				array[1] = item[6]; // flags
				exists = true;
				break;
			}
		}

		return array;
	}


}
