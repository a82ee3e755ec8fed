package aten.CC2000Client;

/**
 * The lock and modifier states the keyboard starts with (num, caps, scroll lock and two more).
 */
class ClientSetup
{
	static boolean[] modifierFlags = new boolean[5];
}
