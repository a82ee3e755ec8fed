/*
 * Builds control packets for a remote device and keeps, for each dongle id, the MountRecords of
 * the images and local resources mounted on it. Each packet body is written after byte 4 of the
 * shared sendBuffer, framed by writeHeader and passed to sendPacket, which encrypts non-control
 * packets when crypt channel 3 is on. sendList registers jobs and stores records. dispatch parses
 * incoming messages and either forwards disk traffic to the product listener, updates the device
 * list, or rekeys and closes records. init must run first, because it allocates the buffer and
 * sets the registry.
 */
package com.obterel.javaclient.product.knproduct;

import com.obterel.javaclient.AppletParams;
import com.obterel.javaclient.ClientContext;
import com.obterel.javaclient.DongleMessage;
import com.obterel.javaclient.FileSystemImageJob;
import com.obterel.javaclient.RequestEntry;
import com.obterel.javaclient.RequestRegistry;
import com.obterel.javaclient.ResourceEntry;
import com.obterel.javaclient.ResourceHeader;
import com.obterel.javaclient.ResourceList;
import com.obterel.javaclient.SystemUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;

public class DongleController {
	
	KNProductImp product;
	JFrame frame;
	byte nextSequence;
	/**
	 * Insertion-ordered map from dongle id 0..255 to its Vector of MountRecords; each successful
	 * sendList replaces the entry for that dongle.
	 */
	Map entriesByDongle = new LinkedHashMap(); // dongle id -> Vector<MountRecord>
	private RequestRegistry requests;
	byte sendBuffer[];
	
	static final int HEADER_SIZE = 4;
	
	ResourceList resources;
	int controllerId;
	int onboardUsbId;

	public static final int CMD_ZERO = 0;
	public static final int CMD_ONE = 1;
	public static final int CMD_TWO = 2;
	public static final int CMD_THREE = 3;
	public static final int CMD_FOUR = 4;
	
	/**
	 * Marks a requestId that still holds the temporary sequence byte.
	 */
	public static final int FLAG_ITEM_BIT = (1 << 15);
	
	
	
	void init (KNProductImp product,JFrame frame,RequestRegistry _requests)
	{
		this.frame = frame;
		this.product= product;
		nextSequence = 0;
		requests = _requests;
		sendBuffer = new byte[2048];
		controllerId = -1;
		resources = new ResourceList();
		onboardUsbId = -1;
	}


	void closeAll()
	{
		requests.closeAll(product.m_parent);
	}
	
	
	/**
	 * The length field counts the body plus 2, little-endian in bytes 0-1, and byte 3 is fixed at
	 * 7: a 44-byte body gives 2E 00 00 07 and a return value of 48.
	 */
	int writeHeader (byte[] data, int flen)
	{
		data[0] = (byte) (flen + 2);
		data[1] = (byte) ((flen + 2) >> 8);
		data[2] = 0;
		data[3] = 7;
		return flen + HEADER_SIZE;
	}
	
	
	/**
	 * The 44-byte body carries the controller id, which stays -1 until a type 7 message sets it,
	 * and a 32-byte zero-padded name; it goes out as a control packet, so it is never encrypted.
	 */
	void sendClientName()
	{
		int ix = HEADER_SIZE;
		sendBuffer[ix++] = 7;
		sendBuffer[ix++] = 0;
		sendBuffer[ix++] = 0;

		sendBuffer[ix++] = (byte) controllerId;

		SystemUtils.writeBigEndianInt(sendBuffer,ix,CMD_ZERO);
		ix += 4;
		SystemUtils.writeBigEndianInt(sendBuffer,ix,2);
		ix += 4;
		SystemUtils.fillBytes(sendBuffer,ix,32,0);

		String clientName = "Java Client";

		SystemUtils.copyStringBytesAt(clientName,sendBuffer,ix,clientName.length());
		ix += 32;

		int len = writeHeader(sendBuffer,ix-HEADER_SIZE);
		sendPacket(sendBuffer,0,len,true);

	}
	
	
	void sendCommand (byte type)
	{
		int ix = HEADER_SIZE;
		sendBuffer[ix++] = 10;
		sendBuffer[ix++] = product.current_dongle_id;
		sendBuffer[ix++] = type;
		sendBuffer[ix++] = 0;
		int len = writeHeader(sendBuffer,ix-HEADER_SIZE);
		sendPacket(sendBuffer,0,len,true);
	}

	
	
	synchronized int sendPacket (byte[] data,int offset,int length,boolean ctrl)
	{		
		
		if (product.getCryptCenter().isEnabled(3) && !ctrl) {
			AppletParams params = new AppletParams();
			params.data = data;
			params.length = length;
			params.offset = offset;
			
			product.getCryptCenter().encode(3, params);
			return product.sendEncryptData(params);
		}
		else {
			return product.sendBytes(data,offset,length);
		}
	}
	
	
	

	
	
	/**
	 * Each header's offset picks the kind: 1 and 0 build image jobs that are registered and
	 * announced, while 2 queues a record for an existing local resource. A sequence byte is used
	 * for every header, even kind 2, and it wraps after 256. Records are stored only if every
	 * registration succeeded. The item list is sent here only when no kind 0 or 1 header appeared;
	 * otherwise updateRecords sends it.
	 */
	public synchronized void sendList(Vector v,boolean test)
	{
		int toSend = v.size();
		
		
		boolean allSent = true;
		Vector vlist = new Vector();
		boolean hasBlankSlot = false;
		MountRecord record;
		Vector mimes = new Vector();
		
		for (int i=0; i<toSend ;++i)
		{
			FileSystemImageJob job = new FileSystemImageJob();//request object to be managed
			final byte reqId = nextSequence++;
			job.setId (reqId);
			
			ResourceHeader head = (ResourceHeader) v.get(i);
			// Kind 1 sets the fixed size 2147200000; sectorSize 1 selects method 6, and any other
			// value selects 5.
			if (head.offset == 1)
			{
				hasBlankSlot = true;
				if (head.sectorSize == 1)
				{
					job.setProgress (2147200000);
					job.setMethod(6);
				}
				else
				{
					job.setProgress (2147200000);
					job.setMethod(5);
				}
				job.setPath(head.label);	
				
			}
			
			else
			if (head.offset == 0) {
				hasBlankSlot = true;
					
					if (head.label.toLowerCase().endsWith("img"))
					{		
						job.setMethod(2);
						
					}
					else {	job.setMethod(7);	}
				
					job.setImageName(head.label);
			}

			
			else if (head.offset == 2)
			{
				record = new MountRecord();
				record.test = test;
				record.option = head.sectorSize;
				record.pending = false;
				// Here sectorCount is an index into resources.entries. Mode 0 records join vlist
				// at once, while file (1) and directory (2) records are appended after it, so they
				// come last.
				ResourceEntry dev = (ResourceEntry) resources.entries.get(head.sectorCount);
				record.requestId = dev.resource;
				int mode = 0;
				
				if (dev.isFile()) {mode = 1;}
				else if (dev.isDirectory()) mode = 2;
				record.mode = mode;
				
				if (mode == 0)
				{
					vlist.add(record);
					continue;
				}
				else
				{
					mimes.add(record);
					continue;
				}
				
			}
			int ix = HEADER_SIZE;
			sendBuffer[ix++] = 8;
			sendBuffer[ix++] = 0;
			sendBuffer[ix++] = 0;
			sendBuffer[ix++] = (byte) job.getId();
			SystemUtils.writeBigEndianInt(sendBuffer,ix,CMD_ZERO);
			ix += 4;
			SystemUtils.writeBigEndianInt(sendBuffer,ix,controllerId);
			ix += 4;

			
			int status = requests.addRequest(job);
			
			// A failure only clears allSent; later headers are still sent, but none of this call's
			// records are stored.
			if (status < 0) 
			{
				allSent = false;
				continue;
			}
			
			RequestEntry ent = requests.getRequest(reqId);
			if (ent != null) {
				
					record = new MountRecord();
					record.mode = 0;
					record.test = test;
					SystemUtils.writeBigEndianInt(sendBuffer,ix,ent.getGeometry().bytesPerSector);
					ix += 4;
					// The sector count is the size divided by bytes per sector; for example,
					// 2147200000 over 512 gives 4193750.
					SystemUtils.writeBigEndianInt(sendBuffer,ix,(int) (job.getProgress() / ent.getGeometry().bytesPerSector));
					ix += 4;
					SystemUtils.writeBigEndianInt(sendBuffer,ix,head.sectorSize);
					ix += 4;
					SystemUtils.copyStringBytesAt("Mount Item",sendBuffer,ix,"Mount Item".length());
					
					ix += "Mount Item".length();
					sendBuffer[ix++] = 0;//terminator
					// This temporary id is bit 15 plus the sequence byte; it is replaced once a
					// type 8 message with reserved1 1 reports the real id.
					record.requestId = (FLAG_ITEM_BIT) | (reqId & 255);
					record.option = head.sectorSize;
					vlist.add(record);
					
					int plen = writeHeader(sendBuffer,ix-HEADER_SIZE);
					sendPacket(sendBuffer,0,plen,false);
			}
		}

		// only when every request was registered
		if (allSent)
		{
			int returnTo = (product.current_dongle_id&255);
			
			entriesByDongle.put(new Integer(returnTo),vlist);
			boolean flag = false;
			if (mimes.size() > 0) {
				flag = true;
				for (int ix=0; ix<mimes.size(); ++ix) {
					// vlist is the same Vector already stored in the map, so these appends show up
					// there too.
					vlist.add(mimes.get(ix));
				}
			}
			
			if (hasBlankSlot == false)
			{	
				sendItemList(returnTo,flag?(byte)1:(byte)0,vlist,test);
			}
		}

	}
	
	
	/**
	 * Every record is written as a big-endian requestId and option, but the count byte is one less
	 * than the size when flag is set, and test sets its bit 7. Three records with flag 1 and test
	 * true give 0x82 and 24 record bytes.
	 */
	void sendItemList(int room,byte flag,Vector v, boolean test)
	{
		final int toSend = v.size()-(flag !=0 ?1:0);
		final int len = toSend+(flag !=0 ?1:0);
		
		int ix = HEADER_SIZE;
		sendBuffer[ix++] = 5;
		sendBuffer[ix++] = (byte) room;
		sendBuffer[ix++] = flag;
		
		if (test) sendBuffer[ix++] = (byte ) (toSend | 128);
		else sendBuffer[ix++] = (byte) toSend;
		
		MountRecord record;

		for (int i=0; i < (len); ++i)
		{
			record = (MountRecord) v.get(i);
			SystemUtils.writeBigEndianInt(sendBuffer,ix,record.requestId);
			ix += 4;
			SystemUtils.writeBigEndianInt(sendBuffer,ix,record.option);
			ix += 4;
		}

		int plen = writeHeader(sendBuffer,ix-HEADER_SIZE);
		sendPacket(sendBuffer,0,plen,false);
	}



	/**
	 * A placeholder whose sequence byte matches addInt's low byte takes newReq as its id, is
	 * rekeyed in the registry and is marked not pending. Every list that then has no pending
	 * placeholder is sent again, with flag 1 if it holds a file or directory record; this includes
	 * lists that were already complete. roomID and type are not read.
	 */
	private synchronized void updateRecords (int roomID,byte type,int addInt,int newReq)
	{
		Iterator iter = entriesByDongle.entrySet().iterator();
		
		Map.Entry entry;
		Vector v;
		int id;
		
		while (iter.hasNext())
		{
			entry = (Map.Entry) iter.next();
			v = (Vector) entry.getValue();

			if (v == null) continue;

			int len = v.size();
			boolean allRdy = true;
			boolean test = false;
			MountRecord rec;
			boolean hasImage = false;
			
			for (int i=0; i < len; ++i)
			{
				rec = (MountRecord) v.get(i);
				id = rec.requestId;
				test = rec.test;
				if (rec.mode != 0) hasImage = true;
				
				if ((id & (FLAG_ITEM_BIT)) != 0)
				{
					int key = (id & (~(FLAG_ITEM_BIT)));
					if (key == (addInt & 255)) {rec.requestId = newReq;requests.rekey(addInt,newReq);rec.pending = false;}
					if (rec.pending == true) {allRdy = false;}
				}
			}

			if (allRdy)
			{
				sendItemList(((Integer) entry.getKey()).intValue(),hasImage?(byte)1:(byte)0,v,test);
			}
		}

	}



	void sendDisconnect()
	{
		int ix = HEADER_SIZE;
		sendBuffer[ix++] = 6;
		sendBuffer[ix++] = product.current_dongle_id;
		sendBuffer[ix++] = 0;
		sendBuffer[ix++] = 0;

		int len = writeHeader(sendBuffer,ix-HEADER_SIZE);
		sendPacket(sendBuffer,0,len,false);
	}



	void closeDongleRequests (DongleMessage message)
	{
		if (entriesByDongle.size() <= 0) return;
		
		int ix = message.room &255;
		
		Vector v = (Vector) entriesByDongle.get(new Integer(ix));
		if (v == null) return;
		int len = v.size();
		
		for (int i=0; i < len; ++i)
		{
			MountRecord rec = (MountRecord) v.get(i);
			requests.closeRequest(frame,rec.requestId);
		}

		entriesByDongle.remove(new Integer(ix));
	}



	/**
	 * Only the first record whose id equals reqId exactly is closed, so a placeholder matches only
	 * with bit 15 included. Lists found empty during the scan are dropped through the iterator,
	 * which avoids a ConcurrentModificationException.
	 */
	void closeRequestById(int reqId)
	{
		Iterator iter = entriesByDongle.entrySet().iterator();

		Map.Entry entry;
		Vector v;
		int id;

		while (iter.hasNext())
		{
			entry =  (Map.Entry) iter.next();
			v = (Vector) entry.getValue();
			if (v == null) continue;
			boolean wasClosed = false;
		

			int itemNumber = v.size();
			for (int i=0; i<itemNumber ;++i)
			{
				MountRecord change = (MountRecord) v.get(i);
				id = change.requestId;

				if (reqId == id) {
					requests.closeRequest(frame,change.requestId);
					v.remove(i);
					wasClosed = true;
					break;
				}
			}
			
			
			if (v.isEmpty()) {
				iter.remove();
			}
			if (wasClosed) break;

		}

	}

	
	
	

	
	/**
	 * Read requests go to the listener as command 3, and any returned message is written back by
	 * sendPayload; commands 4 and 5 carry write start and write data and expect no reply.
	 */
	protected void relayMessage (DongleMessage message)
	{
		
		message.deviceId = message.sequence;
		DongleMessage done = product.productlistener.handleVMCommand(product.id,3,message);
		
		if (done != null) {
			done.logFields();
			sendPayload(done);
		}

	}

	void forwardWriteStart (DongleMessage message)
	{
		message.deviceId = message.sequence;
		product.productlistener.handleVMCommand(product.id,4,message);
	}

	void forwardWriteData (DongleMessage message)
	{
		message.deviceId = message.sequence;
		product.productlistener.handleVMCommand(product.id,5,message);
	}



	/**
	 * message.status is the byte count and message.length is the start offset in payload. 1300
	 * bytes go out as chunks of 512, 512 and 276, and 0 bytes send nothing. Each body is 2, the
	 * three reserved bytes, the sequence and the chunk.
	 */
	protected synchronized void sendPayload(DongleMessage message)
	{
		final int dataLen = message.status;
		final int maxChunkLen = 512;
		int chunks = dataLen / maxChunkLen;
		if ((dataLen % maxChunkLen) > 0) {chunks++;}
		int chunkLen;

		for (int i=0; i < chunks; ++i)
		{
			// write in chunks to prevent buffer overruns
			if ((i + 1) * maxChunkLen > dataLen) {
				chunkLen = dataLen - (i * maxChunkLen);
			}
			else chunkLen = maxChunkLen;

			int ix = HEADER_SIZE;
			sendBuffer[ix++] = 2;
			sendBuffer[ix++] = message.reserved1;
			sendBuffer[ix++] = message.reserved2;
			sendBuffer[ix++] = message.reserved3;
			SystemUtils.writeBigEndianInt(sendBuffer,ix,message.sequence);
			ix += 4;
			System.arraycopy (message.payload, message.length + (i*maxChunkLen), sendBuffer, ix, chunkLen);

			int plen = writeHeader(sendBuffer,ix+chunkLen-HEADER_SIZE);
			sendPacket(sendBuffer,0,plen,false);
		}

	}



	/*
	 *            incoming messages.
	 */
	void dispatch(DongleMessage message)
	{
		// Reads start at message.length and advance it; types 4, 7 and 8 also lower message.status
		// so it stays the count of bytes left.
		final int opcode = message.command;

		switch (opcode)
		{
		case 1: 
			message.room = message.reserved1; 
			message.sequence = SystemUtils.readBigEndianInt(message.payload,message.length);
			message.deviceId = message.sequence;
			message.length += 4;
			message.secId = SystemUtils.readBigEndianInt(message.payload,message.length);
			message.length += 4;
			message.secCount = SystemUtils.readBigEndianInt(message.payload,message.length);
			message.length += 4;
			message.logFields();
			
			relayMessage(message);
			
			break;
	
		case 3:
			message.room = message.reserved1;
			message.sequence = SystemUtils.readBigEndianInt(message.payload,message.length);
			message.length += 4;
			message.secId = SystemUtils.readBigEndianInt(message.payload,message.length);
			message.length += 4;
			message.secCount = SystemUtils.readBigEndianInt(message.payload,message.length);
			message.length += 4;
			message.logFields();
			forwardWriteStart(message);			
			
			break;

		case 4:
			message.room = message.reserved1;
			message.sequence = SystemUtils.readBigEndianInt(message.payload,message.length);
			message.length += 4;
			message.status -= 4;
			message.logFields();
			forwardWriteData(message);
			break;

		case 6:
			message.room = message.reserved1; // room
			closeDongleRequests(message);
			break;
			
		case 7:
		        {
			// With reserved1 1, this number becomes the controllerId used in later packets; with
			// reserved1 2 and the name On board USB devices, it becomes the parent id that type 8
			// device reports must match.
			int controllerNumber = SystemUtils.readBigEndianInt(message.payload,message.length);
			message.length += 4;
			message.status -= 4;
			SystemUtils.readBigEndianInt(message.payload,message.length);
			message.length += 4; // unused subtype field
			message.status -= 4;

			
			if (message.reserved1 == 1) {
				controllerId = controllerNumber;
			}
			else if (message.reserved1 == 2)
			{
				String resourceName = SystemUtils.readCStringAt(message.payload,message.length,message.status);
				
				if (resourceName.equalsIgnoreCase("On board USB devices")) {
					
					this.onboardUsbId = controllerNumber;
					resources.name = resourceName;
				}
			}
			break;
		        }
		case 8:
			int id = SystemUtils.readBigEndianInt(message.payload,message.length);
			message.length += 4;
			message.status -= 4;
			int parent = SystemUtils.readBigEndianInt(message.payload,message.length);
			message.length += 4;
			message.status -= 4;
			
			
			// reserved1 picks the action: 2 adds or updates a device under the on-board parent
			// (other parents are ignored), 3 removes a device, 1 rekeys a placeholder using
			// reserved3 as the sequence byte, 4 disables a device and 5 closes the request with
			// this id.
			if (message.reserved1 == 2 && parent == onboardUsbId) {
				
				ResourceEntry entry = new ResourceEntry();
				entry.resource = id;
				entry.sectorSize = SystemUtils.readBigEndianInt(message.payload,message.length);
				message.length += 4;
				message.status -=4;
				entry.flags = SystemUtils.readBigEndianInt(message.payload,message.length);
				message.length += 4;
				message.status -= 4;
				entry.sectorCount = SystemUtils.readBigEndianInt(message.payload,message.length);
				message.length += 4;
				message.status -= 4;
				entry.name = SystemUtils.readCStringAt(message.payload,message.length,message.status);
				
				resources.addOrUpdate(entry);	
				ClientContext.getInstance().getSession().logInfo("Add local device: " + entry);
			}
			else if (message.reserved1 == 3)
			{
				ClientContext.getInstance().getSession().logInfo("Remove local device: " + id);
				resources.removeById(id);
			}
			
			
			else if (message.reserved1 == 1)
			{
				byte ctrl = message.reserved3;
				
				updateRecords(message.room,message.reserved2,ctrl,id);
			}
			else if (message.reserved1 == 4)
			{
				ResourceEntry entry = resources.findById(id);
				if (entry != null) {
					entry.disable();
					
				}
				
			}
			else if (message.reserved1 == 5)
			{
				closeRequestById(id);
			}
			
			break;
		}

	}
	
}
