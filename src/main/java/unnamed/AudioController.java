package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.media.format.AudioFormat;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import aten.kvm2.audio.AudioDecoder;
import aten.kvm2.audio.AudioReceiver;
import aten.kvm2.audio.AudioTransmitter;
import aten.kvm2.audio.CustomPacketizer;
import aten.kvm2.audio.PayloadListener;

public class AudioController implements PayloadListener,ImageSink {
   byte senderId;
   byte flags;
   int messageType;
   byte[] payload;
   String payloadText;
   ChatWindow panel;
   private static AudioController instance;

   HashMap ports = new HashMap();
   HashMap receivers = new HashMap();
   private ChatUser localPort = null;
   public static boolean useEncryption = true;

   ChatUserListener listener = null;

   Object audioFormat;
   int selectedIndex;


   int localId = 0;
   int activePortId = -1;

   AudioTransmitter audioDevice;
   /** The voice chat's multicast group; the setting unnamed.audio.group points it elsewhere. */
   static final String GROUP = System.getProperty("unnamed.audio.group", "235.1.1.1");

   boolean initStarted = false;
   boolean formatReady = false;
   boolean deviceReady = false;
   boolean audioAvailable = true;


   public static final int MAX_PACKET_SIZE = 1024;
   public static final int LENGTH_OFFSET = 6;
   public static final int HEADER_SIZE = 7;
   public static final int FRAGMENT_SIZE = 896;

   public static final int EVENT_CODE_0 = 0;
   public static final int EVENT_CODE_1 = 1;
   public static final int EVENT_CODE_2 = 2;
   public static final int EVENT_CODE_3 = 3;
   public static final int EVENT_CODE_4 = 4;
   public static final int EVENT_CODE_5 = 5;

   public static AudioController getInstance() {
      if (instance == null) {
         instance = new AudioController();
      }
      return instance;
   }

   protected AudioController() {
      panel = ChatWindow.getInstance();
      localPort = ChatUser.createAllUsers();
      ports.put(new Integer(localPort.getAccessLevel()),localPort);
   }



   protected void setListener(ChatUserListener listener) {
      this.listener = listener;
   }


   public void handleMessage(byte senderId,byte flags,int messageType,byte[] payload) {
      this.senderId = senderId;
      this.flags = flags;
      this.messageType = messageType;
      this.payload = payload;

      payloadText = new String(payload);
      switch (messageType) {
         case EVENT_CODE_0     : switchPort();      break;
         case EVENT_CODE_1     : refreshPortList(); break;
         case EVENT_CODE_5     : onReset();         break;
         default:
      }
   }

   public void refreshAudio() {
      if (ScreenPanel.getInstance().isActive()) {
         return;
      }

      panel.showDialog(true);
   }

   protected void switchPort() {
      ChatUser p;

      if (!panel.getCurrentUser().isBusy() && !ScreenPanel.getInstance().isActive()
                                           && !panel.chatMode) {
         panel.switchToMainPanel(true);
         refreshAudio();
      }
         
      p = (ChatUser)ports.get(new Integer(senderId));
      if (senderId==0)     
         panel.appendMessage(p,payloadText,5);
      else if (senderId!=localId)
         panel.appendMessage(p,payloadText,1);
   }


   /**
    * Update status of this control
    * and of the listed users
    */
   protected void updateStatus() {
      if (activePortId<0) return;

      ChatUser p =(ChatUser)ports.get(new Integer(activePortId));
      if (p==null) return;

      int mode = -1;
      if (p.isOccupyingKvm()) {
         if (!p.isSelfFlag()) {
            ScreenPanel.getInstance().updateView(false);
         }
         mode = 3;
         panel.showStatus(p+" occupied KVM");
         if (listener!=null)
            listener.onItemUpdate(3,p);
      }
      if (p.isOccupyingKm()) {
         mode = 4;
         panel.showStatus(p+" occupied KM");
         if (listener!=null)
            listener.onItemUpdate(4,p);
      }
      if (mode==-1) {
         activePortId = -1;
         mode = 0; // free

         panel.showStatus(" ");
         if (listener!=null)
            listener.onItemUpdate(0,p);
      }

      for (Iterator i=ports.entrySet().iterator(); i.hasNext();) {
         Map.Entry e = (Map.Entry)i.next();
         p = (ChatUser) e.getValue();

         if (p.isNoAccess()) continue;

         if (p.getAccessLevel()==activePortId) continue;
         
         if (p.isBusy())
            p.setMode(0x80|mode);
         else
            p.setMode(mode);             
      }
   }

   /**
    * Refresh port list
    */
   protected void refreshPortList() {
      ChatUser p =null;
      byte[] usersBuffer;
      ChatUser selectedUser = panel.getSelectedUser();
      this.selectedIndex = panel.userList.getSelectedIndex();
      panel.resetList();
      ports.clear();

      ports.put(new Integer(localPort.getAccessLevel()),localPort);
      panel.addEntry(localPort);

      usersBuffer = payload;
      boolean occupying=false;
      for (int i=0; i<usersBuffer.length && (i+ChatUser.getDefaultValue()<=usersBuffer.length); i+=ChatUser.getDefaultValue()) {
         p = ChatUser.parseUser(usersBuffer,i);
         if (p.isOccupyingKvm() || p.isOccupyingKm()) {
            occupying = true;
         }
         panel.addEntry(p);
         if (p.getAccessLevel()==localId) {
            p.setSelf(true);

            panel.setCurrentUser(p);
            if (AppConfig.verboseLogging)      start2();
            if (p.isNoAccess())
               listener.onItemUpdate(5,p);
         }
         if (p.isOccupying()) {
            activePortId = p.getAccessLevel();
         }
         ports.put(new Integer(p.getAccessLevel()),p);
      }
      
      if (!occupying && (activePortId>=0) && (listener!=null))
       listener.onItemUpdate(0,p);
      updateStatus();

      panel.updateButtons();
      panel.selectUser(0);

      if (selectedUser!=null) {
         for (int i=0; i<panel.userList.getModel().getSize(); i++) {
            if (((ChatUser)panel.userList.getModel().getElementAt(i)).getAccessLevel()
                    == selectedUser.getAccessLevel()) {
               panel.selectUser(i);
               break;
            }
         }
      }

      if (AppConfig.verboseLogging && formatReady && audioAvailable) {
         pruneReceivers();
         updateReceivers();
      }
      if (ScreenPanel.getInstance().isActive()) return;

      panel.mainPanel.repaint();
   }

   /**
    * Remove receivers whose ports are gone
    */
   protected void pruneReceivers() {
      synchronized (receivers) {
         for (Iterator i=receivers.entrySet().iterator(); i.hasNext();) {
            final Map.Entry e = (Map.Entry)i.next();
            final Integer key = (Integer)e.getKey();
            final ChatUser p = (ChatUser)ports.get(key);
            if (p==null)
               i.remove();
         }
      }
   }

   /**
    * Update some received info from receivers
    */
   protected void updateReceivers() {
      for (Iterator i=ports.entrySet().iterator(); i.hasNext();) {
         Map.Entry e = (Map.Entry)i.next();
         ChatUser p = (ChatUser) e.getValue();

         if (p.isSelf()) {
            if (audioDevice != null)
               p.setSessionFlags(audioDevice.getGain());
            continue;
         }
         if (!p.isGroup()) {
            AudioReceiver r = (AudioReceiver)getReceiver(p);
            p.setSessionFlags(r.getBufferSize());
         }
      }
   }

   protected void onReset() {
   }


   /**
    * Receive user status
    * @param portId int
    * @param buf byte[]
    * @param type int
    */
   protected void handleStatusPacket(int portId,byte[] buf,int type) {
    ChatUser p;
    int mode;

    switch (buf[0]) {
     case 0:
      localId = buf[1];
      break;
     case 1:
     case 2:
      p =(ChatUser)ports.get(new Integer(portId));
      if (p==null) return;

      mode = buf[1];
      p.setMode(mode);
      if (p.isOccupying()) {
         activePortId = portId;
      }
      updateStatus();
      panel.updateButtons();
      panel.refreshUser(p);
      break;
     default:
    }
   }

   /**
    * Receive events
    * @param portId int
    * @param id int
    * @param subId int
    * @param deviceId int
    */
   protected void handleEvent(int portId,int id,int subId,int deviceId) {
    switch (id) {
     case 9:
      this.panel.reportAccessRequest(subId,deviceId);
      break;
     default:
    }
   }

   /**
    * Handle an audio request from a port;
    * the user is asked whether to accept it
    * @param subId int
    */
   protected void handleAudioEvent(int portId,int id,int subId) {
      ChatUser port = null;

      if (id!=localId) return;
      port=(ChatUser)ports.get(new Integer(portId));
      if (port==null) return;

      boolean abort = panel.confirmTalkRequest(port);
      if (abort) {
         if (audioDevice.getGain()==0)
            audioDevice.toggleTransmit();
         panel.getCurrentUser().setSessionFlags(1);
      }
      sendStatus(port,abort);

      panel.userList.invalidate();
      panel.userList.repaint();

   }

   /**
    * Start playing audio from a port
    * @param subId int
    */
   protected void handleAudioStart(int id,int portId,int subId) {

      if (id!=localId) return;
      final ChatUser p = (ChatUser) ports.get(new Integer(portId));
      if (p==null) return;

      AudioReceiver r = (AudioReceiver)receivers.get(new Integer(portId));
      r.setPlaying(true);

      p.setSessionFlags(0x81);

      SwingUtilities.updateComponentTreeUI(panel.userList);
   }
   /**
    * Send text
    * @param type byte
    * @param text String
    */
   public void sendText(byte type, String text) {
      byte[] buf = text.getBytes();

      int offset = 0;
      byte[] buf2;

      buf2 = new byte[buf.length + 8]; // type, flag, 4-byte value, last packet flag
      buf2[offset+0] = type;
      buf2[offset+1] = (byte)(1);
      offset+=2;

      putInt(buf2, offset, 0);
      offset+=4;
      buf2[offset] = 0;
      offset+=1;
      System.arraycopy(buf, 0, buf2, offset, buf.length);
      sendFragmented(buf2, offset+buf.length, 8);
   }

   /**
    * Send commands
    * @param type int
    */
   public void sendCommand(int type) {
      byte[] buf = new byte[1];
      buf[0] = (byte)type;
      sendPacket(buf, 1, 9);
   }

   /**
    * Send access level and status
    * @param p ChatUser
    */
   public void sendPortInfo(ChatUser p) {
      int mode = p.getStatusByte();
      byte[] buf = new byte[3];
      buf[0] = (byte)p.getAccessLevel();
      buf[1] = 1;
      buf[2] = (byte)mode;
      sendPacket(buf, 3, 10);
   }

   /**
    * Send a request to the given port
    * @param port ChatUser
    */
   protected void sendKvmInfo(ChatUser port) {
      byte[] buf = new byte[8];
      buf[0] = (byte)(localId);
      buf[1] = 0;
      buf[2] = (byte)(port.getAccessLevel());
      buf[3] = 0;

      sendPacket(buf, buf.length, 11);
   }

   /**
    * Send the answer to a request of the given port
    * @param port ChatUser
    * @param req boolean
    */
   protected void sendStatus(ChatUser port, boolean req) {
      byte[] buf = new byte[8];
      buf[0] = (byte)(port.getAccessLevel());
      buf[1] = 0;
      buf[2] = (byte)(localId);
      buf[3] = 0;
      if (req) putInt(buf, 4, 1);
      else putInt(buf, 4, 0);

      sendPacket(buf, buf.length, 12);
   }

   /**
    * Split messages for sending out
    * @param buf2 byte[]
    * @param blockSize int
    * @param type int
    */
   protected void sendFragmented(byte[] buf2,int blockSize,int type) {
      if (blockSize>MAX_PACKET_SIZE) {
         int dataSize = blockSize-HEADER_SIZE;
         buf2[HEADER_SIZE-1] = 0; // not last packet
         int totalSize = dataSize/FRAGMENT_SIZE;

         for (int j=0; j<totalSize; j++) {
            sendPacket(buf2, MAX_PACKET_SIZE, type);
            System.arraycopy(buf2, j*FRAGMENT_SIZE, buf2, HEADER_SIZE, FRAGMENT_SIZE);
            JCs9k.sleepQuietly(1);
         }
         buf2[HEADER_SIZE-1] = 1; // last packet
         sendPacket(buf2, HEADER_SIZE+dataSize%FRAGMENT_SIZE,
                    type);
      }
      else  {
         buf2[HEADER_SIZE-1] = 1; // last packet
         sendPacket(buf2, blockSize, type);
      }
   }

   public void putInt(byte[] buffer,int off,int value) {
      buffer[off+0] = (byte) ((value & 0xff000000) >> 24);
      buffer[off+1] = (byte) ((value & 0xff0000) >> 16);
      buffer[off+2] = (byte) ((value & 0xff00) >> 8);
      buffer[off+3] = (byte) ((value & 0xff) >> 0);
   }


  /**
    * Send message to device
    * @param data byte[]
    * @param blockSize int
    * @param type int
    */
   public void sendPacket(byte[] data, int blockSize, int type) {
      if ( blockSize <= 0 ) return;
      int offset = 0;

      blockSize+=LENGTH_OFFSET;
      byte[] code = new byte[blockSize+44];

      code[offset] = (byte) (blockSize & 0xFF);
      code[offset+1] = (byte) ((blockSize  >> 8) & 0xFF);

      offset+=2;
      code[offset] = 0;
      code[offset+1] = 4;

      offset+=2;
      code[offset+0] = (byte) ((type & 0xff00) >> 8);
      code[offset+1] = (byte) ((type & 0xff) >> 0);

      offset+=2;
      code[offset+0] = (byte) (((blockSize-LENGTH_OFFSET) & 0xff00) >> 8);
      code[offset+1] = (byte) (((blockSize-LENGTH_OFFSET) & 0xff) >> 0);

      offset+=2;
      System.arraycopy(data, 0, code, offset, blockSize-LENGTH_OFFSET);
      offset+=blockSize-LENGTH_OFFSET;

      byte[] buf = code;
      if (useEncryption) {
         byte[] buf2 = new byte[code.length+10];
         byte[] buf3 = new byte[code.length+10];
         JCs9k mApp = JCs9k.getInstance();

         int len = mApp.sessionKeys.encrypt(buf3, 0, code,
                                      2, offset-2);
         len = mApp.aesCipher.encrypt(buf3, len, buf2);

         System.arraycopy(buf2, 0, code, 2, len);
         code[0] = (byte)(len & 0xFF);
         code[1] = (byte)((len >> 8) & 0xFF);
         code[1] |= (byte) 8;
         offset = 2+len;
         buf = code;
      }
      JCs9k.getInstance().comm.sender.send(buf, offset);
   }



   /**
    * Handle status change of the talk key
    * @param current ChatUser
    */
   public synchronized void requestTalk(ChatUser current) {
      if (!deviceReady)
         return;

      AudioReceiver audioReceiver;
      if (current.isSelf()) {
         if (audioDevice.toggleTransmit())
            current.setSessionFlags(1); // transmit on
         else
            current.setSessionFlags(0);

         audioDevice.setGain(current.getSessionFlags());
      }
      else {
         audioReceiver = (AudioReceiver)getReceiver(current);
         int velocity = current.getSessionFlags();
         switch (velocity & 0x7F) {
            case 0 :
               sendKvmInfo(current);
               break;
            case 1:
               audioReceiver.setPlaying(false);
               current.setSessionFlags(0x80);
               break;
            case 2:
               current.setSessionFlags(0|(velocity&0x80));
               break;
            default:
         }
         audioReceiver.setBufferSize(current.getSessionFlags());
      }
      SwingUtilities.updateComponentTreeUI(panel.userList);
   }

   protected Object getReceiver(ChatUser port) {
      AudioReceiver receiver;
      final ChatUser peer = port;

      if (!audioAvailable) return null;

      synchronized (receivers) {
         receiver = (AudioReceiver)receivers.get(new Integer(port.getAccessLevel()));
         if (receiver!=null) return receiver;

         receiver = new AudioReceiver();
         receivers.put(new Integer(port.getAccessLevel()),receiver);
      }

      new Thread(new ReceiverStarter(this,receiver,peer)).start();

      return receiver;
   }

   /**
    * Sets up and starts a receiver for the given port.
    */
   protected void initReceiver(AudioReceiver receiver,ChatUser port) {
      System.out.println("Create Receiver");
      waitForDevice();

      long st = System.currentTimeMillis();

      receiver.setLocalName(audioDevice.getCname());
      receiver.setListener(this);
      receiver.configure(GROUP,port.getAccessLevel());
      receiver.startReceiving();

      System.out.println("My name is "+audioDevice.getCname());

      long now = System.currentTimeMillis();
      long dur = now-st;
      System.out.println("Init audio device needs "+dur/1000+" seconds");
   }

   private boolean createAudioFormat() {
      // Create a gsm/rtp format for later use.
      try{
         audioFormat  =new AudioFormat(AudioFormat.GSM_RTP
            ,8000,8,1);
      }
      catch (NoClassDefFoundError e) {
         JOptionPane.showMessageDialog(ViewerWindow.getMainFrame(),"You don't have JMF to support audio");
         System.out.println("the JMF test is failed");
         System.out.println(e);
         return false;
      }
      return true;
   }

   public void start2() {
      if (initStarted) return;

      initStarted = true;
      if (!createAudioFormat()) return;

      formatReady = true;
      panel.setChatHost(this);

      // audio device initialisation runs on its own thread
      new Thread(new AudioInitTask(this)).start();
   }

   void initAudioDevice() {
      long st = System.currentTimeMillis();

      panel.showStatus("Init audio device...");

      byte[] keyBytes = new byte[32];
      for (int i=0; i<keyBytes.length; i++) keyBytes[i] = (byte)i;
      CustomPacketizer.setKey(keyBytes);
      AudioDecoder.setKey(keyBytes);
      AudioTransmitter.registerPacketizers();
      AudioReceiver.registerDepacketizer();
      audioDevice = new AudioTransmitter();

      audioDevice.configure(GROUP,this.panel.getCurrentUser().getAccessLevel());
      if (!audioDevice.transmitMicrophone()) {
         audioAvailable = false;
         panel.showStatus("No audio device");
         return;
      }
      deviceReady = true;
      panel.showStatus("");

      long now = System.currentTimeMillis();
      long dur = now-st;
      System.out.println("Init audio device needs "+dur/1000+" seconds");

   }

   public void waitForDevice() {
      while (!deviceReady)
         JCs9k.sleepQuietly(100);
   }



   void reset() {
      instance = null;
   }

   /**
    * When a new user is coming
    *
    * @param ssrc int
    */
   public synchronized void onPayloadType(int ssrc) {
      System.out.println("New user is coming:"
                         +ssrc);
      AudioReceiver receiver;
      ChatUser cuser = null;

      cuser = (ChatUser) ports.get(new Integer(ssrc));
      if (cuser==null) return;

      receiver = (AudioReceiver)getReceiver(cuser);

      cuser.setSessionFlags(cuser.getSessionFlags()|0x80);
      if ((cuser.getSessionFlags()&0x7F)==2) {
         if (receiver.setPlaying(true))
            cuser.setSessionFlags(0x81);

      }
      receiver.setBufferSize(cuser.getSessionFlags());
      SwingUtilities.updateComponentTreeUI(panel.userList);
   }
}
