package aten;

import java.io.IOException;

/**
 * The shell's link to the management server, as the ports see it.
 */
public interface ClientConnection
{
	int sendCommand(int did, int event, byte[] payload) throws IOException;
	int sendWallRequest(int did, int wall, int h, Object source) throws IOException;
	int applyState(Object state, int state_, boolean enabled, byte[] position);
	byte[] getWindowPoint(Object state);
	int setStatus(int status);
	int onData(byte[] data);
	int onExchange(byte[] d, byte[] sn, int event);
	int initialize(int port);
	int showPort(byte[] did);
	byte[] getPortId(byte[] did);
	String getPortLabel(byte[] did);
}
