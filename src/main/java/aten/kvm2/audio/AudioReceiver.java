/*
 * Receives RTP audio streams for one instance and turns each into a media player.
 * registerDepacketizer registers the decrypting decoder as a codec and stores its first input
 * format; configure derives port and payload type from the instance id; startReceiving then opens
 * the RTP session with that format and subscribes to its stream events. update creates a
 * StreamSession for each new stream and closes and drops it again on bye or timeout, keeping the
 * sessions in a map keyed by stream. shutdown closes every player and the session.
 */
package aten.kvm2.audio;

import com.sun.media.rtp.RTPSessionMgr;

import java.awt.Component;
import java.awt.Label;
import java.net.InetAddress;
import java.util.HashMap;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Format;
import javax.media.Manager;
import javax.media.Player;
import javax.media.PlugInManager;
import javax.media.control.BufferControl;
import javax.media.protocol.DataSource;
import javax.media.rtp.Participant;
import javax.media.rtp.ReceiveStream;
import javax.media.rtp.ReceiveStreamListener;
import javax.media.rtp.SessionAddress;
import javax.media.rtp.event.ByeEvent;
import javax.media.rtp.event.NewReceiveStreamEvent;
import javax.media.rtp.event.ReceiveStreamEvent;
import javax.media.rtp.event.RemotePayloadChangeEvent;
import javax.media.rtp.event.StreamMappedEvent;
import javax.media.rtp.event.TimeoutEvent;
import javax.swing.JPanel;

public class AudioReceiver 
    implements ControllerListener, ReceiveStreamListener{
	
    private String address;
    private int port;
    private int ttl;

    private RTPSessionMgr sessionManager;
    /**
     * Maps each ReceiveStream to the StreamSession holding its player, data source and panel.
     */
    HashMap players=new HashMap();
    String localName;
    PayloadListener listener=null;

    /**
     * Static, so it is shared by every receiver; registerDepacketizer sets it and startReceiving
     * hands it to the session manager, so registration has to come first.
     */
    static Format payloadFormat=null;
    /**
     * Holds the instance id given to configure and is passed to the listener after each new
     * stream.
     */
    int payloadType;
    int bufferSize=0;
 
 // create the audio decoder and register it as a codec plugin
 public static boolean registerDepacketizer() {
  AudioDecoder plugIn;

  // construct audio decoder
  try {
   plugIn = new AudioDecoder();
  }
  catch(Exception e) {
   if ( AudioConstants.enabled ) {
    System.err.println("Cannot instantiate MyAudioDepacketizer: " + e);
   }

   // On either failure payloadFormat is left as it was and false is returned.
   return false;
  }

  // register audio decoder
  try {
   PlugInManager.addPlugIn( plugIn.getClass().getName(), 
       plugIn.getSupportedInputFormats(), 
       plugIn.getSupportedOutputFormats(null), 
       PlugInManager.CODEC );
  }
  catch(Exception e) {
   if ( AudioConstants.enabled ) {
    System.err.println("Cannot register MyAudioDepacketizer: " + e);   
   }

   return false;        
  }

  // take the payload format supported by the new plugin
  payloadFormat = plugIn.getSupportedInputFormats()[0];

  // report payload instance and format
  if (AudioConstants.enabled) {
   System.err.println( "Media Receiver Registered payload " + 
       AudioConstants.payloadType + " as: " + payloadFormat );
  }

  return true;
 }


 // configure from the passed address and instance id
 public void configure(String destAddress, int instanceId) {
  this.address = destAddress;
  // Ports step by two per instance: instance 3 listens on 9100 + 6 = 9106. The TTL is fixed at 16.
  this.port=9100 + instanceId *2;
  
  this.ttl= 16;  
  payloadType=instanceId;
  if (AudioConstants.enabled)
  System.out.println("Listen from "+destAddress+":"+port);
 }

 // initialize and start the rtp session
 public boolean startReceiving() {
  try {
   if (AudioConstants.enabled)
    System.out.println("Initilizing for receive...");
   
   SessionAddress  sessionAddressLocal  = new SessionAddress();
   SessionAddress  sessionAddressRemote;

   // initialize session manager
   sessionManager = (RTPSessionMgr) RTPSessionMgr.newInstance(); 

   sessionManager.addFormat( payloadFormat, 
       AudioConstants.payloadType );

   // Stream events then arrive in update, which creates players for new streams and releases them
   // on bye or timeout.
   sessionManager.addReceiveStreamListener(this);
   
   // construct session address from passed one 
   InetAddress  destAdd   = InetAddress.getByName(address);
   // For a multicast group both ends use the group address with the TTL; otherwise the local end
   // is this host and the remote end the given address, both on the same port.
   if ( destAdd.isMulticastAddress() ) {
    // local and remote address pairs are identical 
    sessionAddressLocal   = new SessionAddress( destAdd,
        port,
        ttl       );
    sessionAddressRemote  = new SessionAddress( destAdd,
        port,
        ttl       );
   }
   else {
    sessionAddressLocal   = new SessionAddress( InetAddress.getLocalHost(), 
        port );    
    sessionAddressRemote  = new SessionAddress( destAdd,
        port  );    
   }
   
   // initialize passed session 
   sessionManager.initialize( sessionAddressLocal );

   BufferControl bc = (BufferControl)sessionManager.getControl(
       "javax.media.control.BufferControl");

   // The remote target is added only when the session offers a BufferControl; without it the
   // session is initialised, no target is added, and true is still returned.
   if (bc != null) {
    // start session
    sessionManager.addTarget(sessionAddressRemote );
   }
   
   return true;
  }
  catch(Exception e) {
   if ( AudioConstants.enabled ) {
    System.err.println( "Cannot create the RTP Session: " + 
        e.getMessage()   );
   }

   return false;
  }
 }
 

 
 // close all players and the session manager
 public void shutdown() {
  if ( AudioConstants.enabled ) {
   System.out.println( "Closing manager..." );
  }
  Object[] objs=players.values().toArray();
  
  for (int i=0;i<objs.length;i++)
  {
	  StreamSession ss=(StreamSession) objs[i];
 	 ss.getPlayer().close();
  }
  // The session manager is closed and disposed only if startReceiving created it, and the field is
  // cleared so a second shutdown skips this step.
  if (sessionManager!=null)
  {
  sessionManager.closeSession("RTP Session Terminated");
  sessionManager.dispose();
  sessionManager=null;
  }
 }
 public String getAddress() {
	  return address;
	 }

	 public void setAddress(String address) {
	  this.address = address;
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
	 /**
	  * Acts only on the first session in the map's iteration order; returns true only when that
	  * player was started, and false when it was stopped or no player exists.
	  */
	 public boolean setPlaying(boolean playing)
	 {   
			 Object[] objs=players.values().toArray();
		     if (objs==null ||objs.length==0)
		     	return false;
		     StreamSession s=(StreamSession) objs[0];
		     Player p=null;
		     if (s!=null)
		     	p=s.getPlayer();
		     if (p==null)
		     	return false;
		     if (playing)
		     {
		      	p.start();
		      	return true;
		     }
		      p.stop();
		      return false;
		     
	 }
	 
	 public int getBufferSize() {
	  return bufferSize;
	 }

	 public void setBufferSize(int bufferSize) {
	  this.bufferSize = bufferSize;
	 }
	 /**
	  * Realizes a player for the new stream, puts it in a panel labelled with the participant's
	  * CNAME (or a default label when there is no participant) and records it under the stream,
	  * marked inactive. Any exception while creating the player abandons the stream without
	  * recording it.
	  */
	 protected void handleNewStream(ReceiveStreamEvent e)
	 {

	  Player player = null;
	  ReceiveStream receiveStream=null;
	  DataSource ds = null;
	  Participant participant=null;
	  String cname = "Media Over the Net";
	  Component controlPanel = null;

	  try {
	   receiveStream=e.getReceiveStream();
	   ds = receiveStream.getDataSource();
	   participant=receiveStream.getParticipant();
	   if (participant!=null)
		   cname=participant.getCNAME();
	   // Create a player by passing the datasource to the Media Manager.
	   player = Manager.createRealizedPlayer(ds);
	   if ( (AudioConstants.enabled) ) {
	   System.out.println("Participant:"+participant+ds+receiveStream);
	    System.out.println( "created player " + player + " from " + cname );
	   }

	  } catch (Exception ee) {
	   if ( (AudioConstants.enabled) ) {
	    System.err.println( "NewReceiveStreamEvent mmm  exception " + ee);
	   }

	   return;
	  }

	  if (player == null)
	   return;

	  // Get the control panel of the player.
	  controlPanel = player.getControlPanelComponent();

	  // Create a panel to contain the name and the control panel.

	   JPanel jp = new JPanel();
	   jp.add( new Label(cname) );
	   // A player may return a null control panel, and then only the name is added.
	   if (controlPanel != null)
	    jp.add (controlPanel);
	    StreamSession session=new StreamSession();
	    
	    session.setPlayer(player);
	    session.setDataSource(ds);
	    session.setComponent(jp);
	    session.setActive(false);
	    session.setReceiveStream(receiveStream);
	    session.setParticipant(participant);
	    // Keyed by the stream, so handleStreamBye finds the session directly, while
	    // handleParticipantBye has to scan by CNAME.
	    players.put(receiveStream,session);

	  player.addControllerListener(this);

	  // The listener receives this receiver's payloadType, which is the configured instance id,
	  // not the RTP payload type of the stream.
	  if (listener!=null)
	  listener.onPayloadType(payloadType );
	 }

		public AudioReceiver() {
			super();
		}
		/**
		 * @param listener The listener to set.
		 */
		public void setListener(PayloadListener listener) {
			this.listener = listener;
		}
		/**
		 * @param initName The local name to set.
		 */
		public void setLocalName(String initName) {
			this.localName = initName;
		}
		  
		 public void controllerUpdate(ControllerEvent arg0) {
			
		 }
		 /**
		 * @return the number of players
		 */
		public int getPlayerCount() {
			return players.size();
		}
		/**
		 * A payload change is only logged and ignored, a new stream gets a player, and a mapped
		 * stream is only logged. A bye names either a leaving participant or a single stream, and
		 * a timeout names a stream; each of these then ends in the matching release method below.
		 */
		public void update( ReceiveStreamEvent event ) {
			Participant    participant = null;
			ReceiveStream  stream      = null;
			 
			if ( event instanceof RemotePayloadChangeEvent ) {
			 if ( AudioConstants.enabled ) {
			  System.err.println("  - Received an RTP PayloadChangeEvent.");
			  System.err.println("Sorry, cannot handle payload change.");
			 }

			 return;
			}
			else if (event instanceof NewReceiveStreamEvent) {
				if ( (AudioConstants.enabled) ) {
					System.out.println("New receive stream"+event);
				}
			 onNewReceiveStream(event);
			}
			else if (event instanceof StreamMappedEvent) {
				if (  AudioConstants.enabled ) {
					System.out.println("Mapped receive stream"+event);
				}
				
			}
			else if ( event instanceof ByeEvent ) {
			 if ( ((ByeEvent) event).participantLeaving() ) {
			  participant = ((ByeEvent) event).getParticipant();
			 }
			 else {
			  stream = ((ByeEvent) event).getReceiveStream();
			 }
			}
			else if (event instanceof TimeoutEvent) {
			 stream = ((TimeoutEvent) event).getReceiveStream();
			}

			if ( stream != null ) {
			 handleStreamBye(stream);
			}
			
			if ( participant != null ) {
			 handleParticipantBye(participant);
			}
		}
		protected void onNewReceiveStream(ReceiveStreamEvent e) {
			Participant p=e.getParticipant();
			handleNewStream(e);
		}
		
		/**
		 * Case-insensitive match on the participant's CNAME; returns the first hit in map order,
		 * or null for a null name or no match. Sessions without a participant are skipped.
		 */
		protected StreamSession findPlayerByCname(String cname)
		{
			if (cname==null)
				return null;
			Object[] objs=players.values().toArray();
			for (int i=0;i<objs.length;i++)
			{
				StreamSession ap=(StreamSession) objs[i];
				if (ap!=null && ap.getParticipant()!=null)
					if (cname.equalsIgnoreCase(ap.getParticipant().getCNAME()))
						return ap;
			}
			return null;
		}
		 
		 protected void logPlayerCount(StreamSession ap)
		 {
		  
		   if ( AudioConstants.enabled ) {

		    System.out.println( "Number of players:" + players.size() );
		   }
		 }
		 
		 
		 /**
		  * Releases only the first session whose participant has this CNAME; its player is closed
		  * before the entry is removed.
		  */
		 protected void handleParticipantBye(Participant p)
		 {
			 
		   StreamSession info = null;

		   if ( AudioConstants.enabled ) {
		    System.out.println( "deal Bye Event" );
		   }
		   // take out appropriate corresponding player
		   info=findPlayerByCname(p.getCNAME());
		   if(info==null)
		    return;
		   
		   info.getPlayer().close();
		   players.remove( info.getReceiveStream());
		   
		   logPlayerCount(info);
		 }
		 /**
		  * Looks the session up directly by stream; an unknown stream is ignored.
		  */
		 protected void handleStreamBye(ReceiveStream s)
		 {
			 
		   StreamSession info = null;

		   if ( AudioConstants.enabled ) {
		    System.out.println( "deal Bye Event" );
		   }
		   // take out appropriate corresponding player
		   info=(StreamSession) players.get( s );
		   if(info==null)
		    return;
		   
		   players.remove( info.getReceiveStream());
		   
		   info.getPlayer().close();
		   logPlayerCount(info);
		 }
	 
}
