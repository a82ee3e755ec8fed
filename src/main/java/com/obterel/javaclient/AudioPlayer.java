/*
 * Plays 16-bit stereo PCM audio by queueing packets passed to writeSamples and letting a worker
 * thread copy them to a SourceDataLine. open sets up the line and fills freeQueue with poolSize
 * reusable AudioBuffer chunks. startPlayback starts the line and the worker, and run moves chunks
 * from filledQueue to the line and back to freeQueue. queuedBytes counts payload bytes waiting in
 * filledQueue; writeSamples and run change it only while holding the filledQueue lock. Until open
 * succeeds, startPlayback, stopPlayback and writeSamples do nothing.
 */
package com.obterel.javaclient;

import unnamed.AudioBuffer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public class AudioPlayer extends Thread {

	public static final float SAMPLE_RATE_LOW=22050f;
	public static final float SAMPLE_RATE_HIGH=44100f;
	
	private final boolean strictMode=true;
	
	float sampleRate;	
	int bitsPerSample;	
	int channels;
	boolean signed;
	boolean bigEndian;	
	int bufferSize;
	
	SourceDataLine line;
	boolean opened;
	
	byte[] pcmBuffer;
	
	volatile boolean playing;
	
	private Thread worker;
		
	LinkedQueue filledQueue;
	LinkedQueue freeQueue;

	int poolSize;
	int queuedBytes;
	int prebufferBytes;
	
	boolean resetOnUnderrun;
	
	public AudioPlayer() {
		sampleRate=SAMPLE_RATE_LOW;
		poolSize=100;
		bufferSize=1024*1024; 
		bitsPerSample=16;
		opened=false;
        channels=2;
        signed=true;
        bigEndian=true;
        queuedBytes=0;
		// Bytes in 250 ms of audio at 4 bytes per frame (two 16-bit channels), for example
		// 22050*4*0.25 = 22050 bytes at the low rate.
		prebufferBytes=(int)(sampleRate*4*0.25);
		resetOnUnderrun=true;
	}
	
	public boolean open(float sampleRate) {
		
		try{			
			this.sampleRate=sampleRate;
			// The prebuffer target is recomputed from the new rate, for example 44100*4*0.25 =
			// 44100 bytes at the high rate.
			this.prebufferBytes=(int)(sampleRate*4*0.25);//0.25=250ms
			
			AudioFormat format=createFormat(this.sampleRate,bitsPerSample,channels,signed,bigEndian);

			line=(SourceDataLine)AudioSystem.getLine(new DataLine.Info(SourceDataLine.class,format,bufferSize));
			line.open(format);
			// opened is set only after line.open succeeds, so a failed open leaves every public
			// method a no-op.
			opened=true;
			playing=false;
			
	        filledQueue=new LinkedQueue();
	        freeQueue=new LinkedQueue();
	        		
			for(int i=0;i<poolSize;i++){
				AudioBuffer chunk=new AudioBuffer(this);				
				freeQueue.enqueue(chunk);
			}
			
			return true;
			
		}catch(Exception e) {
            return false;
		}
	}

	@Override
	public void run() {
		
		boolean playCache;
		AudioBuffer chunk;
		long waitStart;
		
		playCache=false;
		waitStart=0;
		
		while(playing) {
			
			// On an empty queue, poll every 20 ms; with resetOnUnderrun the next data must
			// prebuffer again before playback resumes.
			if(filledQueue.getSize()<=0) {
				SystemUtils.sleepMillis(20);
				if(resetOnUnderrun) {
					playCache=false;
					waitStart=0;
				}
				continue;
			}
			
			// Playback waits until at least prebufferBytes are queued; once reached, playCache
			// keeps it going without waiting again.
			if(!playCache&&queuedBytes<prebufferBytes) {
				SystemUtils.sleepMillis(1);				
				filledQueue.getSize();
				
				//if prebuffering does not complete within one second,
				//drop all queued chunks and start over
				if(waitStart==0) {
					waitStart=System.currentTimeMillis();
				}
				
				// If prebuffering stalls for more than one second, all queued chunks go back to
				// the free pool and queuedBytes starts again from zero.
				if(System.currentTimeMillis()-waitStart>1000) {
					synchronized(filledQueue){
						while(filledQueue.getSize()>0) {
							chunk=(AudioBuffer)filledQueue.dequeue();
							freeQueue.enqueue(chunk);
						}
						line.flush();
						queuedBytes=0;
					}
					waitStart=0;
				}
				continue;
				
			}else{
				playCache=true;
				waitStart=0;
			}
							
			// line.write can block here while the lock is held, so writeSamples waits until the
			// chunk has been written.
			synchronized(filledQueue){
				chunk=(AudioBuffer)filledQueue.dequeue();
				writeToLine(chunk.data,0,chunk.length);
				freeQueue.enqueue(chunk);
				queuedBytes-=chunk.length;
			}
		}
	}
	
	public void startPlayback() {
		if(opened) {
			line.start();
			playing=true;
			if(worker==null||!worker.isAlive()) {
				// A Thread can be started only once, so after the first run a new Thread wraps
				// this object as its Runnable.
				worker=(getState()==Thread.State.NEW)?this:new Thread(this);
				worker.start();
			}
		}
	}
	
	public void setResetOnUnderrun(boolean value) {
		resetOnUnderrun=value;
	}
	
	public void stopPlayback() {
		if(opened) {
			// drain returns once the line has played its buffered data; clearing playing then ends
			// the run loop at its next check.
			line.drain();
			line.stop();
			playing=false;
		}
	}	
	
	public void writeSamples(byte[] data,int offset,int length) {
		
		if(!opened) {
			return;
		}
		
		// A packet whose first two bytes are not both zero is dropped; the payload follows them,
		// so a 1026-byte packet queues 1024 bytes.
		if(data[offset]!=0x00||data[offset+1]!=0x00) {
			return;
		}
		
		AudioBuffer chunk;
		
		synchronized(filledQueue){			
		    // When the pool is empty a new chunk is allocated; run later returns it to freeQueue,
		    // so the pool grows.
		    if(freeQueue.isEmpty()) {
			    chunk=new AudioBuffer(this);
		    }else{
			     chunk=(AudioBuffer)freeQueue.dequeue();
		    }
	
		    chunk.fill(data,offset+2,length-2);		
		    filledQueue.enqueue(chunk);
		    queuedBytes+=(length-2);	    
		}
	}
	
	void writeToLine(byte[] data,int offset,int length) {
		// SourceDataLine.write may accept fewer bytes than requested, so the loop repeats; run
		// always passes offset 0.
		int writen=offset;
		while(writen<length){
			writen+=line.write(data,writen,length-writen);
		}	
	}
	
	public static AudioFormat createFormat(float sampleRate,int bitsPerSample,int channels,boolean signed,boolean bigEndian) {
		return new AudioFormat(sampleRate,bitsPerSample,channels,signed,bigEndian);
	}

}
