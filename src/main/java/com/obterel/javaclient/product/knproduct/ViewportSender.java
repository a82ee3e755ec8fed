/*
 * Sends viewport and port-selection requests to the product as small framed packets and uses the
 * replies to pace them. start sends a start packet and enables sending; once ready, tick flushes a
 * pending view at most every 100 ms. Port statuses and status notices mark the view dirty, count
 * replies and set a back-off in nextSendTime through scheduleRetry. They are also passed on as
 * TVWallEvents to the product listener.
 */
package com.obterel.javaclient.product.knproduct;

import com.obterel.javaclient.PortInfo;
import com.obterel.javaclient.TVWallEvent;

import java.awt.Dimension;

public class ViewportSender
{
	byte sendBuffer[] = new byte[50];
	int frameLength = 0;

	int viewX,viewY,viewWidth,viewHeight;
	int writePos = 0;
	byte packetBuffer[] = new byte[100];
	Dimension size = new Dimension();
	int currentTarget;
	boolean active = false;
	/**
	 * Earliest time in milliseconds for the next view send; 0 means no delay.
	 */
	long nextSendTime = 0;

	
	boolean ready = false;
	KNProductImp product;
	boolean dirty,paused;
	int pendingCount;
	boolean responded,streaming,altMode;
	long lastPollTime;
	boolean lastWasFull = false;
	int lastValue=-1;


	
	ViewportSender(KNProductImp product)
	{
		this.product = product;
		viewHeight = 0;
		viewWidth = 0;
		viewY = 0;
		viewX = 0;
		currentTarget = 0;
		paused = false;
	}
	
	
	/**
	 * Size and modes update on every call, but the start packet goes out only when not already
	 * active. start clears ready, and onPortStatus calls reset while ready is false.
	 */
	public synchronized void start(boolean mouseIn,boolean altMode, Dimension win_size)
	{
		size.width = win_size.width;
		size.height= win_size.height;
		this.streaming = mouseIn;
		this.altMode = altMode;
		pendingCount = 0;
		paused = false;
		ready = false;
		if (active) {
			return;
		}
		
		active = true;
		sendStart();
	}
	
	
	
	public synchronized void reset()
	{
		dirty = true;
		ready = true;
		lastValue=-1;
		currentTarget = 0;
		pendingCount = 0;
		responded = false;
		nextSendTime = 0;
		setTarget(-1);
		onViewChanged(-1,-1,0,0);
	
	}
	
	
	
	public synchronized void stop() {
		dirty = true;
		active = false;
		ready = false;
		sendStop();
	}
	
	public void deactivate() {
		active = false;
	}

	
	public void tick() {
		if (System.currentTimeMillis()-lastPollTime>100) {
			// flush at most once every 100ms.
			flushPending();
			lastPollTime = System.currentTimeMillis();
		}
	}

	
	void setSize(Dimension newSize)
	{
		size.width = newSize.width;
		size.height = newSize.height;
		setTarget(-1);
		nextSendTime = 0;
		dirty = true;
	}

	
	
	private synchronized void setTarget(int t)
	{
		currentTarget = t;
	}

	
	
	void setPaused(boolean paused)
	{
		this.paused = paused;
	}
	
	
	
	/**
	 * Sends only when active, ready, not paused, past nextSendTime and dirty. Setting target 0
	 * afterwards ends the -1 state in which onPortStatus ignores statuses.
	 */
	private void flushPending()
	{
		if (!active|| !ready) {
			return;
		}
		
		if (paused) {
			return;
		}
		
		if (System.currentTimeMillis() < nextSendTime) {
			return;
		}

		
		
		if (dirty == true) {
			dirty = false;
			
			sendView(currentTarget, size.width, size.height, -1);
			setTarget(0);
			onViewChanged(0,0,0,0);
		}
		
	}
	
	public synchronized void sendView (int x,int y,int w,int h)
	{

	if (paused) return;

    sendViewBlock(x,y,w,h);
		
		
	}
	
	/**
	 * Pauses view sends until the next start and marks the view dirty for the flush after that.
	 */
	public synchronized void sendPort(PortInfo portRequest)
	{
		paused = true;
		dirty = true;
		sendPortBlock(portRequest);

	}

	/**
	 * pendingCount is the number of statuses seen since the last call: up to one waits 5 s, more
	 * with none enabled and powered waits 800 ms, and otherwise there is no wait.
	 */
	protected synchronized void scheduleRetry()
	{
		// delay the next send depending on how many port statuses arrived.
		
		if (pendingCount <= 1)
		{
			nextSendTime = System.currentTimeMillis() + 5000;
		}
		else if (responded == false)
		{
			nextSendTime = System.currentTimeMillis() + 800;
		}
		else nextSendTime = 0;	

		pendingCount = 0;
		TVWallEvent tve = new TVWallEvent();
		tve.type = 5;
		product.productlistener.onTVWallEvent(product.id,tve);
		responded = false;

	}

	
	public synchronized void onPortStatus(PortInfo portStatus)
	{
	
	
		if (!ready) {reset();}
		
		pendingCount++;
			
			
			portStatus.decodeFlags();
		
		
		if (currentTarget == -1) {
			
			setTarget(-1);
			onViewChanged(-1,-1,0,0);
			return;
		}
		
		lastWasFull = false;
	
		if (portStatus.subIndex4 == 65535) {
			lastWasFull = true;
		}
		
		int portStatusValue = portStatus.getVersionNumber();
		
		// A small value after a large one rescales the old value, and then any drop counts as a
		// restart. Last 250 with new 1 becomes 2 and retries; with new 3 it does not retry.
		if (portStatusValue < 100 && lastValue >100) lastValue/=100;
		
		if (portStatusValue < lastValue) 
		{

			lastWasFull = false;
			scheduleRetry();
			lastValue = portStatus.getVersionNumber();
		}
		else lastValue = portStatus.getVersionNumber();
		
		
		// Modes 1 and 3 only mark the view dirty, unless subIndex4 is 65535; other modes report
		// the port upward, also unless subIndex4 is 65535.
		if (portStatus.accessMode==1 || portStatus.accessMode == 3) {
			if (portStatus.subIndex4 != 65535) {
				dirty = true;
			}
		}
		else {
			if (portStatus.enabled != 0 && portStatus.powerOn != 0) {
				responded = true;
			}
			if (!lastWasFull) {
				TVWallEvent event = new TVWallEvent();
				event.type = 3;
				event.portInfo = portStatus;
				product.productlistener.onTVWallEvent(product.id,event);	
			}
			return;
		}

		return;
	}

	
	
	public synchronized void onStatus(int statusType)
	{
	
		// Version tracking restarts when the last status had subIndex4 65535 or when no view has
		// gone out since reset.
		if (lastWasFull || currentTarget == -1) {
			lastValue=-1;
			scheduleRetry();
		}
		dirty = true;
		TVWallEvent event = new TVWallEvent();
		event.type = 4;
		product.productlistener.onTVWallEvent(product.id,event);	

	
	}

	
	public synchronized void onViewChanged(int targetSlot,int width ,int height,int mode)
	{

		return;
	}

	
	
	// negative values set bit 15 of the new target.
	public synchronized void sendTarget(int t)
	{
		// With currentTarget 3, t = -2 gives (2+3)|0x8000 = 0x8005, and t = 4 gives 7.
		int ctf = (currentTarget & (0x7ffff));
		
		if (t < 0)
		{
			t = ((-t) + ctf) | (1 << 15);
		}
		else t += ctf;
		
		setTarget(t);
		onViewChanged(0,0,0,0);
	}


	/**
	 * Writes eight big-endian shorts: opcode 2, the stored view rectangle, then x, y and w; h is
	 * not written.
	 */
	private synchronized void sendViewBlock(int x,int y,int w,int h)
	{

		if (!streaming) return;
		
		writePos = 0;	
		putShort(packetBuffer,writePos,2);writePos+=2;
		putShort(packetBuffer,writePos,viewX);writePos+=2;
		putShort(packetBuffer,writePos,viewY);writePos+=2;
		putShort(packetBuffer,writePos,viewWidth);writePos+=2;
		putShort(packetBuffer,writePos,viewHeight);writePos+=2;
		putShort(packetBuffer,writePos,x );writePos+=2;
		putShort(packetBuffer,writePos,y);writePos+=2;
		putShort(packetBuffer,writePos,w);writePos+=2;
		sendRaw(packetBuffer,writePos);
	}

	
	private synchronized void sendPortBlock(PortInfo request)
	{
		
		
		writePos = 0;
		
		putShort(packetBuffer,writePos,5);writePos+=2;
		putShort(packetBuffer,writePos,request.portMajor);writePos+=2;
		putShort(packetBuffer,writePos,request.subIndex1);writePos+=2;
		putShort(packetBuffer,writePos,request.subIndex2);writePos+=2;
		putShort(packetBuffer,writePos,request.subIndex3);writePos+=2;
		putShort(packetBuffer,writePos,request.subIndex4);writePos+=2;
		sendRaw(packetBuffer,writePos);
	}
	
	
	private synchronized void sendStart (){
		writePos = 0;
		putShort(packetBuffer,writePos,0);
		sendRaw(packetBuffer,2);
	}
	
	private synchronized void sendStop (){
		writePos = 0;
		putShort(packetBuffer,writePos,1);
		sendRaw(packetBuffer,2);
	}
	
	private void putShort(byte[] data,int ix,int val)
	{
		data[ix] = (byte ) ( (val & 0xff00) >> 8 );
		data[ix+1] = (byte ) ( (val & 0xff) );
	}
	
	
	/**
	 * Frames the body behind a length byte of len+2, a zero byte and big-endian opcode 2; a
	 * 16-byte view body becomes 20 bytes with length byte 18, which fits the 50-byte buffer.
	 */
	public void sendRaw(byte[] data,int len) 
	{
		if (len <= 0) return;
		writePos = 0;
		frameLength = len + 2;
		
		sendBuffer[writePos++] = (byte)frameLength; 
		sendBuffer[writePos++] = (byte)0;
		putShort(sendBuffer,writePos,2);//Opcode=2
		writePos+=2;
		
		System.arraycopy(data, 0, sendBuffer, writePos,len);
		writePos+=len;
		product.sendBytes(sendBuffer,0, writePos);
		

	}
	
	
}
