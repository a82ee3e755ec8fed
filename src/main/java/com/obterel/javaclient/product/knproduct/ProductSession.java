/*
 * Builds the session's outgoing protocol messages and tracks the requests they start. sendBatch
 * registers one job per file with the RequestRegistry, sends one message describing them all, and
 * files the job ids under the current dongle byte. handleReply closes those jobs when a kind 2
 * reply carries the same byte. dispatchRequest passes a request to the product listener and sends
 * any reply in pieces through sendChunked, sendFramed and sendRaw. init must run first, since it
 * allocates sendBuffer, which every sender overwrites.
 */
package com.obterel.javaclient.product.knproduct;

import com.obterel.javaclient.AppletParams;
import com.obterel.javaclient.DongleMessage;
import com.obterel.javaclient.FileSystemImageJob;
import com.obterel.javaclient.RequestEntry;
import com.obterel.javaclient.RequestRegistry;
import com.obterel.javaclient.ResourceHeader;
import com.obterel.javaclient.SystemUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;

public class ProductSession {
	KNProductImp productImp;
	JFrame                frame;
	int                  sequence;
	/**
	 * Maps a dongle byte to the Vector of job ids sent under it; a later batch with the same byte
	 * replaces the earlier list.
	 */
	Map              pendingByPacket = new LinkedHashMap();
	private RequestRegistry callback;
	byte[]        sendBuffer;
	byte[]     receiveBuffer = new byte[2048];

	public static final int MODE_NONE = 0;

	public static final int MODE_LIST    = 1;
	public static final int MODE_OPEN    = 2;
	public static final int MODE_CLOSE   = 3;
	public static final int MODE_REFRESH = 4;


	void init(KNProductImp productImp, JFrame frame,RequestRegistry param) {
		this.frame = frame;
		this.productImp      = productImp;
		this.sequence = 0;
		this.callback  = param;
		this.sendBuffer   = new byte[2048];
	}

	void notifyParent() {
		callback.closeAll(productImp.m_parent);
	}


	int sendRaw(byte[] message, int offset, int length) {
		// When crypt channel 2 is on, the bytes are encoded through an AppletParams holder and
		// sent encrypted; otherwise they go out unchanged.
		if (productImp.getCryptCenter().isEnabled(2)) {
			AppletParams heap = new AppletParams();
			heap.data = message;
			heap.length = length;
			heap.offset = offset;
			productImp.getCryptCenter().encode(2, heap);
			return this.productImp.sendEncryptData(heap);
		}
		return this.productImp.sendBytes(message, offset, length);
	}

	public void sendBatch(Vector files, boolean bit7) {
		int count = files.size();

		// Twelve header bytes, then a 16-byte record per file; byte 0 holds the length minus 2,
		// e.g. 2 files give 44 and 42.
		int totalLen = 12 + count * 16;
		sendBuffer[0] = (byte)(totalLen - 2);
		sendBuffer[1] = 0;
		sendBuffer[2] = 0;
		sendBuffer[3] = 6;

		sendBuffer[4] = this.productImp.vmprotocoldata.dongle;
		sendBuffer[5] = 6;

		sendBuffer[6] = this.productImp.vmprotocoldata.sData1;
		sendBuffer[7] = this.productImp.vmprotocoldata.sData2;
		sendBuffer[8] = this.productImp.vmprotocoldata.cData1;
		sendBuffer[9] = this.productImp.vmprotocoldata.cData2;

		sendBuffer[10] = 1;

		sendBuffer[11] = (byte)count;
		if (bit7) {
			sendBuffer[11] = (byte)(sendBuffer[11] | 0x80);
		}
		int off = 12;

		boolean allOk = true;

		Vector pending = new Vector();

		for (int i = 0; i < count; i++) {
			FileSystemImageJob job = new FileSystemImageJob();
			int id = this.sequence;
			this.sequence += 1;
			job.setId(id);

			ResourceHeader rh = (ResourceHeader)files.get(i);
			// offset 1 describes a path, with sectorSize 1 choosing method 6 over 5; offset 0
			// describes an image, method 2 when the label ends in img in any case, else 7.
			if (rh.offset == 1) {
				if (rh.sectorSize == 1) {
					job.setProgress(2147200000);
					job.setMethod(6);
				} else {
					job.setProgress(2147200000);
					job.setMethod(5);
				}
				job.setPath(rh.label);
			} else if (rh.offset == 0) {
				if (rh.label.toLowerCase().endsWith("img"))
					job.setMethod(2);
				else {
					job.setMethod(7);
				}

				job.setImageName(rh.label);
			}
			// A negative addRequest result fails the batch: nothing is sent and no ids are filed.
			if (callback.addRequest(job) < 0) {
				allOk = false;
			}
			else {
				RequestEntry entry = callback.getRequest(id);
				if (entry != null) {
					// Record: job progress divided by bytes per sector, bytes per sector and
					// sectorSize as big-endian ints, the two sData bytes, then the 16-bit id.
					SystemUtils.writeBigEndianInt(sendBuffer, off, (int) (job.getProgress() / entry.getGeometry().bytesPerSector));
					off += 4;
					SystemUtils.writeBigEndianInt(sendBuffer, off, entry.getGeometry().bytesPerSector);
					off += 4;
					SystemUtils.writeBigEndianInt(sendBuffer, off, rh.sectorSize);
					off += 4;
					sendBuffer[off] = this.productImp.vmprotocoldata.sData1; off++;
					sendBuffer[off] = this.productImp.vmprotocoldata.sData2; off++;
					SystemUtils.writeBigEndianShort(sendBuffer, off, id); off += 2;

					pending.add(new Integer(id));
				}
			}
		}

		if (allOk) {
			int key = this.productImp.vmprotocoldata.dongle & 0xFF;
			pendingByPacket.put(new Integer(key), pending);
			sendRaw(sendBuffer, 0, totalLen);
		}
	}

	void sendAck() {
		// Same layout as a batch with no files: 12 bytes, length byte 10, and bytes 10 and 11
		// zero.
		sendBuffer[0] = 10;
		sendBuffer[1] = 0;
		sendBuffer[2] = 0;
		sendBuffer[3] = 6;

		sendBuffer[4] = this.productImp.vmprotocoldata.dongle;
		sendBuffer[5] = 6;

		sendBuffer[6] = this.productImp.vmprotocoldata.sData1;
		sendBuffer[7] = this.productImp.vmprotocoldata.sData2;
		sendBuffer[8] = this.productImp.vmprotocoldata.cData1;
		sendBuffer[9] = this.productImp.vmprotocoldata.cData2;

		sendBuffer[10] = 0;
		sendBuffer[11] = 0;

		sendRaw(sendBuffer, 0, 12);
	}

	void handleReply(DongleMessage reply, int kind) {

		if (kind == 2) {
			if (pendingByPacket.size() > 0) {
				// Only kind 2 replies are acted on; the entry is removed after its jobs close, so
				// a repeated reply finds nothing.
				int key = reply.dongle & 0xFF;
				Vector pending = (Vector)pendingByPacket.get(new Integer(key));
				if (pending != null) {
					int count = pending.size();
					for (int i = 0; i < count; i++) {
						Integer id = (Integer)pending.get(i);
						callback.closeRequest(this.frame, id.intValue());
					}
					pendingByPacket.remove(new Integer(key));
				}
			}
		}
	}

	protected void dispatchRequest(DongleMessage request) {
		// deviceId is taken from cData before the listener sees the message; only this command's
		// reply is sent back.
		request.deviceId = request.getCData();
		DongleMessage reply = this.productImp.productlistener.handleVMCommand(this.productImp.id, 3, request);
		if (reply != null) {
			reply.logFields();
			sendChunked(reply);
		}
		reply = null;
	}

	void notifyUpdate(DongleMessage request) {
		request.deviceId = request.getCData();
		this.productImp.productlistener.handleVMCommand(this.productImp.id, 4, request);
	}

	void notifyRemove(DongleMessage request) {
		request.deviceId = request.getCData();
		this.productImp.productlistener.handleVMCommand(this.productImp.id, 5, request);
	}

	protected void sendChunked(DongleMessage notice)
	{
		// status holds the payload size and length its start in payload; e.g. 2000 bytes go out as
		// pieces of 950, 950 and 100, each after a 6-byte header.
		int total = notice.status;
		int fullLen = 12 + total;
		int maxBody = 950;

		int fullParts = total / maxBody;
		if (total % maxBody > 0) fullParts++;

		for (int part = 0; part < fullParts; part++) {
			int off = 0;
			int thisBody = maxBody;
			if ((part + 1) * maxBody > total) {
				thisBody = total - part * maxBody;
			}

			sendBuffer[off]     = notice.dongle;
			sendBuffer[(off+1)] = 2;
			sendBuffer[(off+2)] = notice.sData1;
			sendBuffer[(off+3)] = notice.sData2;
			sendBuffer[(off+4)] = notice.cData1;
			sendBuffer[(off+5)] = notice.cData2;
			off += 6;

			System.arraycopy(notice.payload,
				notice.length + part * maxBody,
				sendBuffer, off, thisBody);

			sendFramed(sendBuffer, off + thisBody);
		}
	}

	// Prefixes the data with a little-endian total length and the 0x00 0x06 marker.
	private int sendFramed(byte[] data, int size)
	{
		if (size <= 0) {
			return size;
		}

		int off = 0;
		int totalSize = size + 2;
		// receiveBuffer is scratch space and grows to size + 50 when too small; e.g. size 956
		// gives a length prefix of 958, bytes 0xBE 0x03.
		if (this.receiveBuffer.length < size + 50) {
			this.receiveBuffer = new byte[size + 50];
		}

		this.receiveBuffer[off] = (byte)(totalSize & 0xFF); off++;
		this.receiveBuffer[off] = (byte)(totalSize >> 8 & 0xFF); off++;

		this.receiveBuffer[off] = 0; off++;
		this.receiveBuffer[off] = 6; off++;

		System.arraycopy(data, 0, this.receiveBuffer, off, size);
		return sendRaw(this.receiveBuffer, 0, off + size);
	}
}
