/*
 * Decrypts 48-byte encrypted audio blocks into 33-byte encoded frames and decodes them with the
 * inherited decoder into 8 kHz linear audio, acting as a codec plugin. process lays the decrypted
 * frames back to back in a work buffer, then decodes the whole buffer in one call. A static key,
 * filled by setKey, is shared by every instance; each instance reads it once, on its first
 * decrypt, and keeps that key afterwards.
 */
package aten.kvm2.audio;

import com.ibm.media.codec.audio.gsm.JavaDecoder;

import javax.media.Buffer;

import com.obterel.javaclient.BlockCipher;
import javax.media.format.AudioFormat;

/**
 * Decoder that decrypts each incoming frame with AES before decoding it.
 */

public class AudioDecoder extends JavaDecoder {
	public static final int KEY_SIZE=16;
	 public static final int ENCODED_FRAME_SIZE=33;
	 public static final int INPUT_FRAME_SIZE=48;

    private BlockCipher cipher;
    private boolean keyed=false;
    private static byte[] key=new byte[KEY_SIZE*2];

    public AudioDecoder() {
        supportedInputFormats = new AudioFormat[] {
            new AudioFormat(AudioConstants.rtpEncodingName,8000.0,8,
                    1),
                    new AudioFormat(AudioConstants.encodingName,8000.0,8,
                    1)
            
        };

        defaultOutputFormats = new AudioFormat[] {
            new AudioFormat(AudioFormat.LINEAR,8000.0,8,
                    1)};

        // PLUGIN_NAME's set in JavaDecoder - but override it here.
        PLUGIN_NAME = "Custom Audio Decoder";
        cipher = new BlockCipher();
        keyed=false;
    }
public  int process(Buffer inBuffer, Buffer outBuffer) 
    {
	 byte[] decodeBuff;
	  
        if (!checkInputBuffer(inBuffer)) {
            
            return BUFFER_PROCESSED_FAILED;
        }

        if (isEOM(inBuffer)) {
            propagateEOM(outBuffer);
            return BUFFER_PROCESSED_OK;
        }
        
        int inputDataLength = inBuffer.getLength();
  
        // each encrypted input frame decrypts to one encoded frame
        int numFrames = (inputDataLength / INPUT_FRAME_SIZE);
        
        // For a 100-byte input, numFrames is 2, so 66 encoded bytes go to decode and the last 4
        // input bytes are never read.
        int outputDataLength =numFrames* ENCODED_FRAME_SIZE;
        int samples = 
            calculateOutputSize(outputDataLength);

        byte[] inData = (byte[])inBuffer.getData();
        byte[] outData = validateByteArraySize(outBuffer,samples);
        decodeBuff=new byte[inputDataLength];
        int inOffset = 0;
        int outOffset = 0;

        for (int i=0;i<numFrames;i++)
        {
        	 // Frame i is read at the buffer's own offset plus i*48 and written at i*33, so the
        	 // decrypted frames lie contiguously from index 0 of decodeBuff.
        	 decryptFrame(inData, i*INPUT_FRAME_SIZE + inBuffer.getOffset(),
     	            decodeBuff, i*ENCODED_FRAME_SIZE,
     	        INPUT_FRAME_SIZE);
        }
 
        
        decode( decodeBuff  , 0,
            outData, 0 , outputDataLength);
         
         
        
        updateOutput(outBuffer, outputFormat, samples, 0);
       
        return BUFFER_PROCESSED_OK;    
    }
    protected int decryptFrame(byte[] in,int inOffset,byte[] out,int outOffset,int ilen)
    {
    byte[] input=in;
    // With a nonzero offset the block is first copied to a fresh array starting at 0, and a
    // nonzero output offset decrypts into a scratch array that is copied into out afterwards, so
    // the cipher always works from index 0.
    if (inOffset!=0)
    {
    	input=new byte[in.length-inOffset+10];
		System.arraycopy(in, inOffset, input, 0, ilen);
    }
    byte[] output=out;
    if (outOffset!=0)
    {
    	output=new byte[out.length-outOffset+10];
    }
	 // set up the cipher with the shared key on first use
	 if ( !keyed)
		 {
				cipher.init(1,key,2,null);
				keyed=true;
			
		 }
			int c =cipher.decrypt(input,ilen,output);
			if (outOffset!=0)
			{
				System.arraycopy(output,0,out,outOffset,c);
			}
			return c;

    }

	/**
	 * @param newkey the key bytes to use
	 */
	public static void setKey(byte[] newkey) {
		// Copies newkey over the start of the 32-byte static key; a longer array makes arraycopy
		// throw, and a shorter one leaves the remaining bytes unchanged.
		System.arraycopy(newkey, 0,key, 0, newkey.length);
		
	}

	
}
