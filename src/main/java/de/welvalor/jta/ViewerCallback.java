/*
 * Receives the viewer's reports: invoke takes the FRAME_ or CONNECT_ codes, and setStatus pairs a
 * STATUS_TYPE_ code with one of that type's values.
 */
package de.welvalor.jta;

public interface ViewerCallback {

	int FRAME_START = 1;
	int FRAME_CLOSE = 2;
	int CONNECT_ONLINE = 3;
	int CONNECT_OFFLINE = 4;
	int STATUS_TYPE_SERVER = 1000;
	int STATUS_SERVER_SN11XX = 1;

	int STATUS_TYPE_BROADCAST = 1001;
	int STATUS_BROADCAST_ON = 1;
	int STATUS_BROADCAST_BUSY = 2;
	int STATUS_BROADCAST_OFF = 3;

	int STATUS_TYPE_VIEWONLY = 1002;
	int STATUS_VIEWONLY_ON = 1;
	int STATUS_VIEWONLY_OFF = 2;

	public void invoke(int index);
	public void macroRecord(byte[] bytes);
	public void setStatus(int type, int status);
	public void startAgent(String host, int[] options);

}
