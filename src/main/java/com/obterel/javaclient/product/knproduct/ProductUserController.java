package com.obterel.javaclient.product.knproduct;

import com.obterel.javaclient.ConnectionInfo;
import com.obterel.javaclient.InputEvent;
import com.obterel.javaclient.ProductListener;
import com.obterel.javaclient.SystemUtils;

import java.util.Vector;

/**
 * Handles the user-list, message-board and speaker/selection traffic of one product connection. It
 * keeps per-packet state in fields, so packets must be handled one at a time.
 */
public class ProductUserController {
  byte targetId, subCommand;
  int command;
  byte[] payload;
  String text;
  public static boolean encryptEnabled= true;

  InputEvent message; //for callback
  static final int RECORD_SIZE=32; //sizeof structure
  public static final int FLAG_SELECTED= 1, FLAG_ACTIVE=2, FLAG_OFFLINE=128;
  private Vector userList;        // shortcut
  ProductListener productListener;
  KNProductImp p;   // parent product
  ConnectionInfo selectedUser;
  int selfId=0, speakerId = -1;

  public static final int
          MAX_PAYLOAD           = 1024,        // packet size for chunked I/O
          CHUNK_TYPE_FIRST      =6,
          CHUNK_TYPE_LAST       =7,
          CHUNK_SIZE            =896,
          ACTION_NONE           =0,
          ACTION_LIST           =1, // user list
          ACTION_MESSAGE        =2,
          ACTION_NOTIFY         =3,
          ACTION_FLAGS          =4,
          ACTION_TEXT           =5; // direct text message

  ProductUserController(KNProductImp ap){
    message=new InputEvent();
    p=ap; productListener=p.productlistener; userList=p.m_UserList;
  }

  /**
   * Stores the packet fields before dispatching, because notifyMessage and loadUserList read them
   * from the fields. Unknown commands are ignored.
   */
  public void handlePacket(byte target, byte subcommand, int command, byte[] payload){
    targetId= target; subCommand= subcommand; this.command = command; this.payload= payload;
    // Decodes with the platform default charset, so the whole payload, including any trailing zero
    // bytes, ends up in the message text.
    text= new String(payload); // to text
    switch (command) {
      case ACTION_LIST:  loadUserList(); break;	// get the user list
      case ACTION_NONE:  notifyMessage(false); break; // message
      case ACTION_TEXT:  notifyMessage(true); break; // direct message
      default: break;
    }
  }

  /**
   * Users are keyed by their port field, and the first match wins if a port appears twice. Returns
   * null when no user matches.
   */
  ConnectionInfo findUser(int targetId) {
    for(int i=0; i < userList.size(); i++) {
      ConnectionInfo user= (ConnectionInfo)userList.get(i);
      if(user.port == targetId) return user;
    }
    return null;
  }

  protected void notifyMessage(boolean direct){ //message_board notification
    ConnectionInfo user=findUser(targetId);
    if(user != null) message.text=user.hostName + ":\r\n"+ text;
    else message.text= text;
    // Flags end up as 2 for a direct message, 0 for a message from a viewer, and 1 otherwise. The
    // later checks override the earlier ones.
    message.type= 2;
    // The check runs on the raw text, not on the prefixed message text, so the line break is added
    // exactly once.
    if(!text.endsWith("\r\n")) message.text+= "\r\n";
    message.users=userList; message.messageType=1;
    if(user!=null && user.isViewer()) message.messageType=0;
    if(direct) message.messageType=2;
    productListener.onMessageBoardEvent(p.id, message);
  }

  protected void deselectOthers()  {  //if speaker changed
    // A negative speakerId means there is no speaker, and then nothing is cleared.
    if(speakerId <0) return;
    int count=userList.size();
    for(int i=0; i<count; i++){
      ConnectionInfo user= (ConnectionInfo)userList.get(i);
      if( user.port != speakerId){
        user.setVisible(false);
        user.setStopped(false);
      }
    }
  }

  /**
   * The offline bit only toggles enabled. Selected takes priority over active, so stopped is left
   * untouched while the user is visible.
   */
  void setUserFlags(ConnectionInfo user, int flags){
    if((flags & FLAG_OFFLINE)!=0) user.setEnabled(false);
    else user.setEnabled(true);
    if((flags & FLAG_SELECTED)!=0) user.setVisible(true);
    else{
      user.setVisible(false);
      if((flags & FLAG_ACTIVE)!=0) user.setStopped(true);
      else user.setStopped(false);
    }
  }
  /**
   * This is the inverse of setUserFlags. A visible user never reports FLAG_ACTIVE, even when
   * stopped.
   */
  int getUserFlags(ConnectionInfo user){
    int flags=0;
    if(!user.isEnabled()) flags |= FLAG_OFFLINE;
    if(user.isVisible()) flags |= FLAG_SELECTED;
    else if(user.isStopped()) flags |= FLAG_ACTIVE;
    return flags;
  }

  /**
   * Each record is RECORD_SIZE bytes: name at 0..16, four address bytes at 20, port at 24, flags
   * at 28. If no zero byte is found within the 17 name bytes, the name stays empty.
   */
  ConnectionInfo parseUser(byte[] buffer, int offs) {
    ConnectionInfo user= new ConnectionInfo();
    user.hostName="";
    for(int i= offs+0; i < offs+17; i++){
      if (buffer[i]==0){
        user.hostName=new String(buffer, offs, i-offs);
        break;
      }
    }
    user.ipAddress= SystemUtils.bytesToDottedDecimal(buffer, offs+20, 4);
    // The port is a signed byte, so values above 127 become negative and will not match an id of
    // 255.
    user.port= buffer[offs+24];
    byte flags= buffer[offs+28];
    if(user.port == selfId) {
      user.setMode(4);
      selectedUser= user;
    }
    else user.setMode(2);
    setUserFlags(user, flags);
    return user;
  }

  protected void loadUserList() {
    userList.clear();
    // The synthetic "All Users" entry with id 255 always heads the list. The list is cleared
    // first, so a reload replaces every entry.
    userList.add(new ConnectionInfo(255, "All Users", 8));
    byte[] buffer= this.payload;
    // A trailing partial record shorter than 32 bytes is skipped. An empty payload yields only the
    // "All Users" entry.
    for(int offs= 0; offs < buffer.length && (offs+RECORD_SIZE) <= buffer.length; offs+= RECORD_SIZE){
      ConnectionInfo user= parseUser(buffer, offs);
      userList.add(user);
    }
    // A fresh event object is used so that the listener's earlier reference is not mutated
    // afterwards.
    message= new InputEvent();
    message.type= 1;
    message.users=userList;
    productListener.onMessageBoardEvent(p.id, message); //send user list to app
  }

  ConnectionInfo getUser(int id) {
    int count= userList.size();
    for(int i= 0; i < count; i++){
      ConnectionInfo user= (ConnectionInfo)userList.get(i);
      if(user.port == id) return user;
    }
    return null;
  }

  protected void handleStatusUpdate(int user_id, byte[] payload, int offs, int flags) {
    // Byte 0 selects the action. A value of 0 sets selfId, which parseUser later compares against
    // each user's port.
    switch (payload[offs+0]) {               // process object subCommand
      case ACTION_NONE:  // get own id
        selfId=(int)payload[offs+1]; break;
      case 1:
      case 2:
        ConnectionInfo user= getUser(user_id);
        if(user==null) return;
        // The three states are captured before the update, so the listener is called only for
        // states that actually changed, at most three times.
        int newFlags=payload[offs+1] & 0xff;
        boolean changeEnable, changeSelect, changeActive; //compare changes
        changeEnable= user.isEnabled(); changeSelect= user.isVisible(); changeActive=user.isStopped();
        setUserFlags(user, newFlags);
        // The user becomes speaker if selected or active. The user is cleared only when it was the
        // speaker.
        if(user.isStopped() || user.isVisible()) speakerId= user_id;
        else if(speakerId==user_id) speakerId=-1;
        deselectOthers();
        message.users=userList; message.userId= user_id;
        if(changeEnable != user.isEnabled()){
          message.type= 3;
          productListener.onMessageBoardEvent(p.id, message);
        }
        if(changeSelect != user.isVisible()){ //call back only if change
          message.type= 4;
          message.user= user;
          productListener.onMessageBoardEvent(p.id, message);
        }
        if(changeActive != user.isStopped()){
          message.type= 5;
          message.user= user;
          productListener.onMessageBoardEvent(p.id, message);
        }
        break;

    }
  }

  public void sendText(byte subCommand, String text){
    byte[] src_text = text.getBytes();
    int len=src_text.length, ofs=0;
    // This strips a trailing CR or LF. An empty string throws here because index len-1 is -1.
    if (src_text[len-1] == 13) len--;
    if (src_text[len-1] == 10) len--; // Trim last line break
    // The 7-byte header is subcommand, 1, a 4-byte zero, and a slot at index 6 that sendChunked
    // overwrites with the last-chunk marker.
    byte frame[]= new byte[len+8];
    frame[ofs++]= subCommand;
    frame[ofs++]= 1;
    writeInt32(frame, ofs, 0); ofs+=4;
    frame[ofs++]= 0;
    System.arraycopy(src_text, 0, frame, ofs, len); ofs+=len;
    sendChunked(frame, ofs, 8);
  }

  public void sendStatus(int status) {
    byte[] buf=new byte[1];
    buf[0] = (byte) status;
    sendFrame(buf, 1, 9);
  }

  public void sendUserFlags(ConnectionInfo user) {
    int flags=getUserFlags(user); //send user flags
    byte[] frame= new byte[3]; int ofs=0;
    frame[ofs++]=  (byte)user.port;
    frame[ofs++]= 1;
    frame[ofs++]= (byte) flags;
    sendFrame(frame, ofs, 10);
  }

  /**
   * Frames of up to MAX_PAYLOAD bytes go out whole with frame[6]=1. Longer ones are sent as
   * repeated writes of the 7-byte header plus CHUNK_SIZE bytes, and the final write has frame[6]=1.
   */
  protected void sendChunked(byte[] frame, int len, int command) { //send a large command
    if(len > MAX_PAYLOAD){
      int chunkLen= len - 7;
      frame[6]= 0;
      for(int pos=0; pos < chunkLen / CHUNK_SIZE; pos++){
        sendFrame(frame, 7+CHUNK_SIZE, command);
        System.arraycopy(frame, 7+((pos+1)*CHUNK_SIZE), frame, 7, Math.min(CHUNK_SIZE, chunkLen-((pos+1)*CHUNK_SIZE)));
        SystemUtils.sleepMillis(1);
      }
      frame[6]= 1;
      // Worked example: len 2000 gives chunkLen 1993, which is 2 full chunks of 896. The final
      // write is 7+201 = 208 bytes.
      sendFrame(frame, 7+(chunkLen % CHUNK_SIZE), command);
    }
    else {
      frame[6]= 1;
      sendFrame(frame, len, command);
    }
  }

  /**
   * Writes a big-endian integer, most significant byte first.
   */
  public void writeInt32(byte[] buf, int ofs, int val)  {

    buf[ofs+0] = (byte) ((val & 0xff000000) >> 24);
    buf[ofs+1] = (byte) ((val & 0x00ff0000) >> 16);
    buf[ofs+2] = (byte) ((val & 0x0000ff00) >> 8);
    buf[ofs+3] = (byte) (val & 0x000000ff);
  }

  public void sendFrame(byte[] pkt_buffer, int len, int command) {
    if (len <= 0) return;
    int ofs=0;
    // The length prefix is written little-endian, while the command and payload length are
    // big-endian.
    int sub_len= len+6;
    byte[] frame= new byte[len+50];
    frame[ofs++]= (byte) (sub_len & 0xff);
    frame[ofs++]= (byte) ((sub_len >> 8) & 0xff);
    frame[ofs++]= (byte)0x00;      frame[ofs++]= (byte)0x04; // header of KN packet
    frame[ofs++]= (byte)((command & 0x0000ff00) >> 8) ;
    frame[ofs++]= (byte) (command & 0x000000ff);

    frame[ofs++]= (byte)((len & 0x0000ff00) >> 8) ;
    frame[ofs++]= (byte) (len & 0x000000ff);

    System.arraycopy(pkt_buffer, 0, frame, ofs, len); ofs+=len;

    if(encryptEnabled) {         // encrypt data
      byte[]buff_temp0=new byte[frame.length+10];
      byte[]buff_temp1=new byte[frame.length+10];
      // Encryption starts after the 2-byte length. The cipher output overwrites frame from index
      // 2, and the new length j replaces the prefix.
      int j=p.jDES.encrypt(buff_temp0,0,frame,2,ofs-2);
      j=p.aes.encrypt(buff_temp0,j,buff_temp1);
      System.arraycopy(buff_temp1,0,frame,2,j);
      ofs=0;
      frame[ofs++]= (byte) (j & 0xff);
      frame[ofs++]= (byte) ((j>>8) & 0xff);
      // Setting 0x08 in the length high byte flags the frame as encrypted, so the encrypted length
      // must stay below 0x800.
      frame[ofs-1] |= (byte)0x08;   // mark as encrypted
      ofs += j;
    }

    p.sendBytes(frame,0,ofs);

  }

  public int dispatchCommand(InputEvent ev){   //send user events
    switch(ev.type){
      case 2:
        // Once the master is selected, the text goes to everyone and further per-user sends stop.
        for(int i=0; i < ev.recipients.length; i++) {
          ConnectionInfo user= (ConnectionInfo)ev.recipients[i];
          byte targetId= (byte) user.port;
					if(user.isMaster()) {
            sendText( (byte)0, ev.text); //send to all users
            return 0;  //exit
          }
					else sendText( targetId, ev.text); //send to this user
        }
        break;
      case 3:
        if(ev.flag != 0) selectedUser.setEnabled(true);
        else selectedUser.setEnabled(false);
				sendUserFlags(selectedUser); //send internal user change
        break;

      case 4:
        if(ev.flag != 0) sendCommand(FLAG_SELECTED);
        else sendCommand(0);
        break;

      case 5:
        if(ev.flag != 0) sendCommand(FLAG_ACTIVE);
        else sendCommand(0);
        break;

			default:break;
    }
    return 0;
  }

  protected void sendCommand(int cmd){
    // The selected user's offline state is always carried along in the status byte.
    if(!selectedUser.isEnabled()) cmd |= FLAG_OFFLINE;
    sendStatus(cmd);
  }

}
