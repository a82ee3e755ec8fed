/*
 * Single shared manager that carries virtual-media commands between the viewer and the device
 * client. setHost must run before any command, because it supplies the connection. connect sends
 * command 1, disconnect and close send 2, and fetchInfo sends 6. dispatch serves the device's
 * requests: 3 reads sectors, 4 picks the target for a write, and 5 writes data into that target.
 */
package com.obterel.javaclient;

import java.util.Vector;

public class VmCommandManager {

	private static VmCommandManager instance = null;
	boolean connected = false;
	ViewerFrame host = null;
	ProductInterface vmConnection = null;
	DongleMessage request = new DongleMessage();
	
	/**
	 * Written by command 4 and read by command 5, so a write goes to whichever entry the last
	 * selection found.
	 */
	RequestEntry activeView;
	
	public static VmCommandManager getInstance() {
		if (instance == null) {
			instance = new VmCommandManager();
		}
		return instance;
	}

	VmCommandManager() {
	}

	void setHost(ViewerFrame host) {
		this.host = host;
		vmConnection = host.getDeviceClient();
	}

	boolean hasCapability() {
		return host.getSession().getConnection().hasFeature(ProductProfile.FEATURE_VIRTUAL_MEDIA);
	}

	/**
	 * Also drops the shared instance, so the next getInstance builds a fresh manager with no host.
	 */
	public void close() {
		vmConnection.dealVMCommand(2, null);
		disconnect();
		instance = null;
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		try {
			if (!connected)
				return;

			connected = false;
			host.getDeviceClient().dealVMCommand(2, null);
		}
		catch (Exception ex) {
		}
	}

	public ResourceList fetchInfo() {
		// Command 6 fills this fresh message, and only its session field is returned.
		DongleMessage w = new DongleMessage();
		vmConnection.dealVMCommand(6, w);
		return w.session;
	}

	/**
	 * Returns 0 when command 1 gives status 0 and 2 for any other status. It reuses the one shared
	 * request object, overwriting its ready flag and queue each time.
	 */
	public int connect(Vector queue, boolean ready) {
		int status = -1;

		request.ready = ready;
		request.queue = queue;
		// The device may ask for sectors before command 1 returns, and dispatch serves only a
		// connected manager.
		connected = true;
		status = vmConnection.dealVMCommand(1, request);
		
		if (status == 0) {
			return 0;
		}
		else {
			connected = false;
			return 2;
		}
	}
	
	DongleMessage requestView (int deviceId, int secId, int secCount, RequestRegistry connection) {
		// Returns the sectors read from the entry for this device, or null when no entry is
		// registered under that id.
		RequestEntry request = connection.getRequest(deviceId);
		if (request != null) {
			return request.readBlocks(secId, secCount);
		}
		return null;
	}
	
	void sendData(byte[] data, int length, int sequence,	RequestRegistry connection) {
		if (activeView != null) {
			activeView.write(data, length, sequence);
		}
		
	}

	void selectView (int id, int secId, int secCount, RequestRegistry connection) {
		// If the id has no entry, activeView becomes null and later command 5 data is dropped.
		activeView = connection.getRequest(id);
		if (activeView != null) {
			activeView.prepareWrite(secId, secCount);
		}
	}
	
	/**
	 * Copies the header fields from the device's request onto the reply so the reply echoes its
	 * id, sector range, command and sequence.
	 */
	void copyState(DongleMessage src, DongleMessage dst) {
		if (dst == null)
			return;
		
		dst.deviceId = src.deviceId;
		dst.sData1 = src.sData1;
		dst.sData2 = src.sData2;
		dst.cData1 = src.cData1;
		dst.cData2 = src.cData2;
		dst.dongle = src.dongle;
		dst.secId = src.secId;
		dst.secCount = src.secCount;
		dst.command = src.command;
		dst.reserved1 = src.reserved1;
		dst.reserved2 = src.reserved2;
		dst.reserved3 = src.reserved3;
		dst.sequence = src.sequence;
	}
	
	public DongleMessage dispatch (int command, DongleMessage message) {
		DongleMessage returnValue = null;
		switch (command) {
		case 3:
			returnValue = requestView(message.deviceId, message.secId, message.secCount, message.connection);
			copyState(message, returnValue);
			break;
		case 4:
			instance.selectView(message.deviceId, message.secId, message.secCount, message.connection);
			break;
		case 5:
			// The message's status field is passed on as the write sequence number.
			sendData(message.payload, message.length, message.status, message.connection);
			break;
		default:
			break;
		}
		return returnValue;

	}
}
