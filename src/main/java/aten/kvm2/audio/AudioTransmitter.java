package aten.kvm2.audio;

import com.ibm.media.codec.audio.gsm.JavaEncoder;
import com.ibm.media.codec.audio.rc.RCModule;
import com.sun.media.codec.audio.ulaw.Packetizer;
import com.sun.media.rtp.RTPSessionMgr;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Codec;
import javax.media.Control;
import javax.media.Controller;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoProcessorException;
import javax.media.PlugInManager;
import javax.media.Processor;
import javax.media.control.TrackControl;
import javax.media.format.AudioFormat;
import javax.media.format.UnsupportedFormatException;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.rtp.RTPManager;
import javax.media.rtp.SendStream;
import javax.media.rtp.rtcp.SourceDescription;
import javax.swing.JFrame;

import jmapps.util.JMFUtils;
import jmapps.util.StateHelper;

/**
 *         Transmits audio from a file or a capture device over an RTP session.
 */
public class AudioTransmitter {
        private MediaLocator    locator;
        private String          address;
        private int             port;
        private int                     ttl;
        private Processor processor = null;
        private RTPSessionMgr sessionManager;
        private  DataSource dataSource = null;
        JFrame frame;
        int level=55;
        int maxLevel=255;
        /**
         * Alternative formats kept as statics; only codecFormat, through rtpFormat, is used for
         * tracks here.
         */
        static AudioFormat gsmFormat=new AudioFormat( AudioFormat.GSM_RTP, 8000,8, 1);
        static AudioFormat g723Format=new AudioFormat( AudioFormat.G723_RTP, 8000,8, 1);
        static AudioFormat mpegFormat=new AudioFormat( AudioFormat.MPEG_RTP, 44100, 16, 2);
        static AudioFormat dviFormat=new AudioFormat( AudioFormat.DVI_RTP, 8000, 8, 1);
        static AudioFormat codecFormat=new AudioFormat( AudioConstants.rtpEncodingName, 8000,8, 1);
        static Format rtpFormat=codecFormat;
        static Format outputFormat=null;
        /**
         * Eight-bit mono at 8 kHz linear; capture devices are searched for with this format.
         */
        AudioFormat linearFormat=new AudioFormat(AudioFormat.LINEAR, 8000,8, 1);
        String cname;
        int instanceId;
        Codec gsmEncoder = new JavaEncoder();
        Codec rcModule=new RCModule();

		Codec javaEncoder = new JavaEncoder();

        Codec ulawPacketizer=new Packetizer();
        int gain=0;
        
        SendStream sendStream=null;
 // create the audio packetizer and encoder and register them as codec plugins
 public static boolean registerPacketizers() {
  // The variable names are crossed: encoder holds the CustomPacketizer and packetizer holds the
  // CustomAudioEncoder.
  CustomPacketizer encoder=null;
  CustomAudioEncoder packetizer=null;
 

  
  // construct audio packetizer and encoder
  try {
   encoder = new  CustomPacketizer();
   packetizer = new CustomAudioEncoder();
  }
  catch(Exception e) {
   if ( AudioConstants.enabled ) {
    System.err.println("Cannot instantiate MyAudioPacketizer: " + e);
   }

   return false;
  }

  // register audio packetizer and encoder
  try {
   PlugInManager.addPlugIn( encoder.getClass().getName(), 
       encoder.getSupportedInputFormats(), 
       encoder.getSupportedOutputFormats(null), 
       PlugInManager.CODEC );
  
   PlugInManager.addPlugIn( packetizer.getClass().getName(), 
       packetizer.getSupportedInputFormats(), 
       packetizer.getSupportedOutputFormats(null), 
       PlugInManager.CODEC );
  }
  catch(Exception e) {
   if ( AudioConstants.enabled ) {
    System.err.println("Cannot register MyAudioPacketizer: " + e);   
   }

   return false;        
  }
  try{
  // Commit makes the registration persist. Its failure is only printed, and registration still
  // counts as done for this run.
  PlugInManager.commit();
  }
  catch (IOException ee)
  {
	  ee.printStackTrace();
  }
  
  // take the payload format produced by the new plugin
  outputFormat = encoder.getSupportedOutputFormats(null)[0];
  RTPManager.newInstance().addFormat(outputFormat, AudioConstants.payloadType);
  // report payload instance and format
  if (AudioConstants.enabled) {
   System.err.println( "MediaSender Registered payload " + 
       AudioConstants.payloadType + " as: " + outputFormat );
  }

  return true;
 }

 // configure from the passed address and instance id
 public void configure(String destAddress, int instanceId) {
   this.address = destAddress;
   // Same formula as the receiver, 9100 + 2 × id, so a receiver and transmitter with the same id
   // share a port.
   this.port=9100 + instanceId *2;
  this.ttl= 16;
  this.instanceId=instanceId;
  if (AudioConstants.enabled)
  System.out.println("Transmit to "+destAddress+":"+port);
 }

 // create the processor and the transmitter
 public synchronized String startSending() {
        
  if ( AudioConstants.enabled ) {
   System.out.println( "Create Processor..." );
  }

  // create the processor
String errorMsg = configureProcessor();
  
  if ( errorMsg != null ) {
   return errorMsg;
  }     

  Control[] controls=processor.getControls();
  processor.getControlPanelComponent();
  System.out.println(controls);
  if ( AudioConstants.enabled ) {
   System.out.println( "Create Transmitter..." );
  }

 
  // create an RTP session to transmit the output data from the
  // processor 
  errorMsg = createTransmitter();

  if ( errorMsg != null ) // stop processor and destroy processor
  { 
   // kill processor        
   processor.close(); 
   processor = null;
   return errorMsg;
  }

  return null;
 }

 /**
	 * @return Returns the gain.
	 */
	public int getGain() {
		return gain;
	}
	/**
	 * @param gain The gain to set.
	 */
	public void setGain(int gain) {
		this.gain = gain;
	}
/**
 * True only while the processor is in the Started state; a realized but stopped processor counts
 * as false.
 */
public boolean isRealized()
 {
	 if (this.processor==null)
	 	return false;
	 if (processor.getState()==Controller.Started)
	 	return true;
	 else
	 	return false;
 }
/**
 * Returns the new state: true when transmission was just started.
 */
public boolean toggleTransmit()
 {
	 if (this.isRealized())
	 {
		 pauseTransmit();
		 return false;
	}
	 else
	 {
	 	startTransmit();
	 	return true;
 	}
 }
 /**
  * This throws if startSending did not succeed, because processor is null then.
  */
 public void startTransmit()
 {
	 if (AudioConstants.enabled)
	 	System.out.println("Begin Transmit...");
	 
	 processor.start();
	  
 }
 public void pauseTransmit()
 {
	 if (AudioConstants.enabled)	 
	 	System.out.println("Pause Transmit...");
	 processor.stop();
	 
 }
 // stop the rtp transmission and close all streams as well as session manager
 public void shutdown() {
  if (AudioConstants.enabled) {
   System.out.println( "Closing manager..." );
  }
  
  

  // kill transmitter
  if (processor != null) 
  { 
   processor.stop();
   processor.close();
   processor = null;
  }
  if (sessionManager!=null)
  {
  // sendStream can be null here if createSendStream failed while the session manager was still
  // created.
  if (sendStream!=null)
  sendStream.close();
  sendStream=null;
  sessionManager.closeSession("RTP Session Terminated");
  sessionManager.dispose();
  sessionManager=null;
  }
 }
 
  
 
 // from a data source and controlled by control panel a processor
 private String configureProcessor() {

  // cannot construct processor unless locator has been initialized
  if ( locator == null ) {
   return "Locator is null";
  }
 
  
  // create data source model from locator
  DataSource source;
  try {
   source = Manager.createDataSource( locator );
  }
  catch ( Exception e ) {
   return "Couldn't create DataSource";
  }

  // create a processor for this data source
  try {
   processor = Manager.createProcessor( source );
  }
  catch ( NoProcessorException e ) {
   return "Couldn't create processor";
  }
  catch (IOException e2) {
   return "IOException creating processor";
  }

  // wait for configuration
  StateHelper sh = new StateHelper(processor);

  // StateHelper blocks until the processor is configured; its result is not checked here.
  sh.configure();

  // get track control            
  TrackControl[] tc = processor.getTrackControls(); 

  if ( tc == null || tc.length < 1 ) {
   return "Couldn't find tracks in processor";
  }

  /////////////////////////////////
  // in configurated state now 
  /////////////////////////////////

  // set content    
  ContentDescriptor cd=new ContentDescriptor(ContentDescriptor.RAW_RTP );
  // RAW_RTP output is required so the data output can be fed into an RTP send stream.
  processor.setContentDescriptor( cd );


  Format supported[];
  Format chosenFormat=null;

  // program the tracks.
  boolean atLeastOneTrack = false;

  for (int i = 0; i < tc.length; i++) {
   Format format = tc[i].getFormat();

   if (tc[i].isEnabled()) {
    supported = tc[i].getSupportedFormats();

    // determine if current format matches the rtp format
    if (supported.length > 0) 
    {
     // chosenFormat is only logged; every enabled track is set to rtpFormat whatever it supports.
     chosenFormat = supported[0];
     for (int j = 0; j < supported.length; j++) {
      if (supported[j].matches(rtpFormat)) {
       chosenFormat = supported[j];
       break;
      }
     }

     // the track is always set to the rtp format
     tc[i].setFormat(rtpFormat);

     if (AudioConstants.enabled)
     {
      System.err.println("  The track is set to transmit as:");
      System.err.println("    " + chosenFormat);
     }
     atLeastOneTrack = true;            
    }
   }
   
  }

  if ( !atLeastOneTrack ) {
   return "Couldn't set any of the tracks to a valid RTP format";
  }

  /////////////////////////////////
  // in realization stage now
  /////////////////////////////////

  if ( !sh.realize() ) {
   return "Couldn't realize processor";
  }

  // get the output data source of the processor               
  dataSource = processor.getDataOutput();

  return null;
 }

 // create RTP sesion manager, send stream and start transmission
 private String createTransmitter() 
 {
  sessionManager=JMFUtils.createSessionManager (address,port, ttl, null);
  
   // The instance id is appended so that several transmitters on one host get different CNAMEs.
   cname = sessionManager.generateCNAME()+"_"+instanceId;
 System.out.println("My name is "+cname);
  	sessionManager.addFormat( outputFormat, AudioConstants.payloadType );
  
  try {
    // Errors here are printed and an error text is returned, so startSending reports the
    // failure.
    sendStream = sessionManager.createSendStream(dataSource, 0);
    SourceDescription descriptions[]=new  SourceDescription[1];
    descriptions[0]=new SourceDescription(SourceDescription.SOURCE_DESC_CNAME,
    		cname,1, false);
    sendStream.setSourceDescription(descriptions);
    sendStream.start();
  }
  catch (UnsupportedFormatException e1) {
   e1.printStackTrace();
   return "Unsupported format for send stream";
  }
  catch (IOException e1) {
   e1.printStackTrace();
   return "IOException creating send stream";
  }
  
  return null;
 }

/**
 * @return Returns the cname.
 */
public String getCname() {
	return cname;
}
/**
 * Transmit a file
 * 
 * @param file
 */
public void transmitFile(String file)
{
	 if (AudioConstants.enabled) 
	 System.out.println("Transmit file ");
	setLocator(new MediaLocator("file://"+ file));
	// The error text from startSending is dropped here.
	startSending();
}
public boolean transmitMicrophone()
{
	 if (AudioConstants.enabled) 
	 System.out.println("Transmit Microphone ");
	MediaLocator mediaLocator=findCaptureLocator();
	
	if (mediaLocator==null)
		return false;
	setLocator(mediaLocator);
	if (startSending()!=null)
		return false;
	return true;
}

/**
 * Find the capture device
 */
public MediaLocator findCaptureLocator() {
        CaptureDeviceInfo di = null;
        Vector devices= CaptureDeviceManager.getDeviceList(linearFormat);
        CaptureDeviceInfo info=null;
        Enumeration en=devices.elements();
        // get linear
      
           if (AudioConstants.enabled)System.out.println("Total "+devices.size()+" devices");
    while(en.hasMoreElements()){
            info=(CaptureDeviceInfo)en.nextElement();
            if (info!=null)
            {
            	di=info;            	
            	break;
            }
        }
    if (di==null)
    	return null;
        return di.getLocator();
        
}

/**
 * @return Returns the locator.
 */
public MediaLocator getLocator() {
	return locator;
}
/**
 * @param locator The locator to set.
 */
public void setLocator(MediaLocator locator) {
	this.locator = locator;
}
 public String getAddress() {
  return address;
 }

 public void setAddress(String ipAddress) {
  this.address = ipAddress;
 }

 public int getPort() {
  return port;
 }

 public void setPort(int port) {
  this.port = port;
 }

 public int getTtl() {
  return ttl;
 }

 public void setTtl(int ttl) {
  this.ttl = ttl;
 }

}
