/*
 * Runs the owner's sendFile on its own thread, so a whole file streams to the device without
 * blocking the caller.
 */
package com.obterel.javaclient.product.knproduct;

import java.io.RandomAccessFile;

class FileSendThread extends Thread {
	final KNProtocolHandler owner;

	final RandomAccessFile file;

	final byte[] data;

	FileSendThread(KNProtocolHandler p, RandomAccessFile file, byte[] data) {
		owner = p;
		this.file = file;
		this.data = data;
	}

	@Override
	public void run() {
		try {
			// The format check in openFile has already moved the pointer past the header, and
			// sendFile sends from the current position.
			file.seek(0);
			owner.sendFile(data, file);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
