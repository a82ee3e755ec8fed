package aten;

/**
 * One port the shell opens: a console viewer or a terminal.
 */
public interface ClientPort
{
	int update(Object object);
	int start();
	int stop();
	int setMode(int mode);
	int getMode();
	int setServerName(String server);
	int setServerPort(String port);
	int openPort(byte[] aid, byte[] aport, byte[] info, String server, String serverPort);
	int readPort(byte[] aid, byte[] aport);
	int refresh();
	int notifyOpen(boolean open, byte[] info);
	int release();
	int reset();
	int setListener(ClientConnection listener);
	int capturePort(byte[] aid, byte[] aport, int frw, int frh);
	byte[] getLocationBytes();
	int handleAction(Object object);
}
