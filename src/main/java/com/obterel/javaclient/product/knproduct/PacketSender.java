package com.obterel.javaclient.product.knproduct;

import com.obterel.javaclient.AppletParams;
import com.obterel.javaclient.SystemUtils;

/**
 * Builds and sends movement packets: it encodes the left/right deltas as greedy runs of step sizes
 * taken from quantised run tables.
 */
public class PacketSender {
    KNProductImp p;
    long lastFlushTime;
    private byte[] packetBuffer = new byte[1460];
    int prevLeft=0, prevRight=0, channel;

    private static final int RUN_TABLE_SIZE = 128, BIT_TABLE_SIZE = 128;
    /**
     * Row i holds step 127-i, so the greedy scan tries the largest step first. A count of 0
     * disables that step.
     */
    private int[][] runTableA, runTableB; //[][0]=step, [1]=count
    private int[][] runBuffer = new int[1000][2];
    private boolean hasLargeRun;
    byte[] sendBuffer = new byte[256];
    boolean encrypt;
    int[] quantTable= new int[BIT_TABLE_SIZE];
    int targetLeft, targetRight, extraA, extraB;
    boolean idle=true;
    int[] tempTable= new int[BIT_TABLE_SIZE];

    PacketSender(KNProductImp ap, boolean useEncrypt){
        encrypt=useEncrypt;
        p= ap;
        runTableA= new int[RUN_TABLE_SIZE][2];
        runTableB= new int[RUN_TABLE_SIZE][2];

        for(int i=0; i<RUN_TABLE_SIZE; i++) runTableA[i][0]=127-i;
        for(int i=0; i<RUN_TABLE_SIZE; i++) runTableB[i][0] = 127-i;
        initQuantTable(); //default
        for (int i=0; i<RUN_TABLE_SIZE; i++) runTableA[i][1] = quantTable[127-i];
        for (int i=0; i<RUN_TABLE_SIZE; i++) runTableB[i][1] = quantTable[127-i];
        hasLargeRun=false;
    }

    void initQuantTable(){
        quantTable[0] = 0;
			  quantTable[1] = 1;
        quantTable[2] = 1;
        quantTable[3] = 1;
        quantTable[4] = 1;
        for(int i = 5; i < BIT_TABLE_SIZE; i++) quantTable[i] = 1;
				quantTable[86] = 0;
        quantTable[127] = 0;
    }

    /**
     * The buffer offset is passed to the cipher, but the plain branch always sends from offset 0.
     */
    private int sendPacket(byte[] buf, int ofs, int len){
        if(p.getCryptCenter().isEnabled(2)){
            AppletParams msg= new AppletParams();
						msg.data=buf; msg.length= len; msg.offset=ofs;
						p.getCryptCenter().encode(2,msg);
						return p.sendEncryptData(msg); //send encrypted
         } else  return p.sendBytes(buf, 0, len);
    }

    public synchronized int sendPayload(byte[] payload, int Offs, int len){
        if(len > 0){
            len= p.framePayload(payload, Offs, len, encrypt, sendBuffer);
            sendPacket(sendBuffer, 0, len);
        }
        return len;
    }

    void flushIfDue(){   //check timings
        if(System.currentTimeMillis()-lastFlushTime > 20) {
            flush();
            lastFlushTime = System.currentTimeMillis();
        }
    }

    /**
     * Bit 0 of mask adds to the pending target instead of replacing it. Either way, the next flush
     * has work to do.
     */
    public synchronized void setTargets(int mask, int target_left, int target_right, int extra_a, int extra_b){
        if((mask & 1)!=0){        
					targetLeft+=target_left; /*accumulate*/ targetRight+=target_right;
				}
        else {
					targetLeft=target_left; targetRight= target_right;
				}

        extraA=extra_a; extraB=extra_b;
        idle = false;
    }
    public synchronized void setChannel(int cmd){
        channel=cmd;
        packetBuffer[0]=(byte)((8 | channel) & 0x3f);
        packetBuffer[1]=(byte) 0x00;
        packetBuffer[2]=(byte) 0x00;
        packetBuffer[3]=(byte) 0x00;
        sendPayload(packetBuffer, 0, 4);
    }

	public synchronized void sendVolume(int Volume){ 
        packetBuffer[0]=8; //prefix
        packetBuffer[1]=0;
        packetBuffer[2]=0;
        if(Volume==0) packetBuffer[3]=0;
        if(Volume>0) packetBuffer[3]=1;
        if(Volume<0) packetBuffer[3]=0x0f;
        sendPayload(packetBuffer, 0, 4);
   }
        
  public void sendPosition(int PosX, int PosY){
        byte[] buf= new byte[4];
        buf[0]=(byte) 0x56;		 //prefix
        KnVideoDecoder.encodeSize(buf, 1, PosX, PosY);
        sendPayload(buf, 0, 4);
  }
    public synchronized void flush(){
        int trg_l=targetLeft, trg_r=targetRight;
        // Targets are captured before the idle check. prevLeft and prevRight advance only after a
        // successful send.
        if(idle) return;//No change

        // Worked example: with every run count at 1, a change from 0 to 200 on the left encodes as
        // steps 127, 64, 8, 1.
        int size= encodeFrame(packetBuffer, (byte)channel, prevLeft, prevRight, 0, trg_l, trg_r, 0);
        if(size<0)return; //error
        sendPayload(packetBuffer, 0, size);
        sendPosition(extraA, extraB);
        prevLeft=trg_l; prevRight =trg_r;
        idle= true;
    }

    public synchronized void sendBlank() {
        packetBuffer[0]=24;
         packetBuffer[1]=-127;
          packetBuffer[2]=127;
           packetBuffer[3]=0;
        packetBuffer[4]=24;
         packetBuffer[5]=-127;
          packetBuffer[6]=127;
           packetBuffer[7]=0;
        packetBuffer[8]=24;
         packetBuffer[9]=-127;
          packetBuffer[10]=127;
           packetBuffer[11]=0;
        packetBuffer[12]=24;
         packetBuffer[13]=-127;
          packetBuffer[14]=127;
           packetBuffer[15]=0;
        packetBuffer[16]=24;
         packetBuffer[17]=-127;
          packetBuffer[18]=127;
           packetBuffer[19]=0;
        packetBuffer[20]=24;
         packetBuffer[21]=-127;
          packetBuffer[22]=127;
           packetBuffer[23]=0;
        packetBuffer[24]=24;
         packetBuffer[25]=-127;
          packetBuffer[26]=127;
           packetBuffer[27]=0;
        packetBuffer[28]=24;
         packetBuffer[29]=-127;
          packetBuffer[30]=127;
           packetBuffer[31]=0;
        packetBuffer[32]=24;
         packetBuffer[33]=-127;
          packetBuffer[34]=127;
           packetBuffer[35]=0;
        packetBuffer[36]=24;
         packetBuffer[37]=-127;
          packetBuffer[38]=127;
           packetBuffer[39]=0;
        packetBuffer[40]=24;
         packetBuffer[41]=-127;
          packetBuffer[42]=127;
           packetBuffer[43]=0;
        packetBuffer[44]=24;
         packetBuffer[45]=-127;
          packetBuffer[46]=127;
           packetBuffer[47]=0;
        packetBuffer[48]=24;
         packetBuffer[49]=-127;
          packetBuffer[50]=127;
           packetBuffer[51]=0;

        sendPayload(packetBuffer,0,52);

        prevLeft=0;
        prevRight=0;
    }

		public int encodeFrame(byte[]packet, byte channel, int cur_left, int cur_right,
                                     int flag, int trg_left, int trg_right, int motionFlag){

        int left=cur_left, count=0;
        if (trg_left > cur_left) {
            while(left < trg_left) {
                for(int i=0; i < RUN_TABLE_SIZE; i++) { //greedy
                    // The greedy loop only ends if some enabled step fits. Count 1 at step 1
                    // (quantTable[1]) makes any gap reachable.
                    if (runTableA[i][1]!=0 && ((left + (runTableA[i][0] * runTableA[i][1])) <= trg_left)){
                        runBuffer[count++][0]=runTableA[i][0];
                         left+=(runTableA[i][0] * runTableA[i][1]);
                         break;
                    }
                }
            }
        }
        else /*(cur_left > trg_left)*/ {
            while(left > trg_left) {      // left key
                for(int i=0; i<RUN_TABLE_SIZE; i++) { //greedy
                    if(runTableA[i][1]!=0 && ((left - (runTableA[i][0] * runTableA[i][1])) >= trg_left)){
                        runBuffer[count++][0]=-(runTableA[i][0]);
                        left-=(runTableA[i][0] * runTableA[i][1]);
                        break;
                    }
                }
            }
        }

        int right=cur_right, count2=0;
        if (trg_right > cur_right) {
            while(right < trg_right) {  // right key
                for(int i=0; i<RUN_TABLE_SIZE; i++) { //greedy
                    if (runTableB[i][1]!=0 && ((right + (runTableB[i][0] * runTableB[i][1])) <= trg_right)){
                        // Right-side signs are the reverse of the left side: increases are stored
                        // as negatives.
                        runBuffer[count2++][1]=-(runTableB[i][0]);
                        right+=(runTableB[i][0] * runTableB[i][1]);
                        break;
                    }
                }
            }
        }
        else /*(cur_right > trg_right)*/ {
            while(right > trg_right) {   // right key
                for(int i=0; i<RUN_TABLE_SIZE; i++) { //greedy
                    if (runTableB[i][1]!=0 && ((right - (runTableB[i][0] * runTableB[i][1])) >= trg_right)){
                        runBuffer[count2++][1]=(runTableB[i][0]);
                        right-=(runTableB[i][0] * runTableB[i][1]);
                        break;
                    }
                }
            }
        }
        // The shorter side is padded with 0 steps so that every 4-byte run header carries both
        // axes.
        int max_count= 0; //validate counters
        if (count > count2)  {
            for(int i=count2; i < count; i++)  runBuffer[i][1] = 0; max_count= count;
        } else {
            for(int i=count; i < count2; i++) runBuffer[i][0] = 0; max_count= count2;
        }

        if (hasLargeRun) {
            //header
            packet[0]= 86;
        }
        else {
            packet[0]= 85;
        }
        packet[1]= (byte)(trg_left & 0xFF);
        // Targets pack as 12 bits each: left low byte, then left high nibble with the right low
        // nibble, then the right's upper 8 bits.
        packet[2]= (byte)(((trg_left >>8)& 0x0F)| ((trg_right<<4)& 0xF0));
        packet[3]= (byte)((trg_right >> 4) &  0xFF);

        for(int n= 0; n < max_count; n++)
            writeRunHeader(packet,4 + (n * 4), channel , runBuffer[n][0] ,runBuffer[n][1] , 0);

        return 4 + (max_count * 4);   //(packet length)
    }

    public int writeRunHeader(byte[] pkt, int ofs, byte channel, int debt0, int debt1, int cnt) {
        int i= 0;
        // The sign bits are 0x20 for the second axis and 0x10 for the first.
        byte tmpByte=(byte)((8 | channel) & 0x3f);   //channel & prefix
        if(debt1<0) tmpByte = (byte) (tmpByte | 0x20);
        if(debt0<0) tmpByte = (byte) (tmpByte | 0x10);
        pkt[ofs]= tmpByte;
        pkt[ofs+1]=(byte)debt0;
        pkt[ofs+2]=(byte)debt1;
        pkt[ofs+3]=(byte)cnt;
        i+=4;
        return i;
   }

    public boolean updateQuantTable(int eg_total, int q_total) {
        initQuantTable();   //default
        // The tables change only if buildTable succeeds. The quantTable reset still happens either
        // way.
        if(buildTable(eg_total, q_total, quantTable) == 0)  //fill  quantized table
            return false;

        hasLargeRun= false;
        for(int i=0; i < BIT_TABLE_SIZE; i++)  {
            if(quantTable[127-i] > 1) hasLargeRun= true;
            runTableA[i][1] = quantTable[127-i];
        }
        for(int i=0; i < BIT_TABLE_SIZE; i++)  {
            runTableB[i][1] = quantTable[127-i];
        }
        return true;
    }

    /**
     * Returns how many doublings of multiplier stay below divisor, counted in 2s and capped at
     * limit. Returns 1 or 0 when even the first doubling overflows.
     */
    int computeRunLength(int divisor, int multiplier, int limit, int term) {
        int count = 0;
        if ((multiplier << 1) >= divisor) {
            if(multiplier < divisor)  {
                 return 1;
            }
            else return 0;                    // remainder not runable
        }
        while ((multiplier << 1) < divisor) {
            multiplier = multiplier << 1;
            if((count+2) > limit) { //not more then available runs
                count = limit;
                break;
            }
            if((multiplier + term) > divisor) {
                if(count!=0) return count;
                else return 1;
            }
            count += 2;
        }
        return count;
    }

    void limitEntry(int idx1, int idx0, int[] table) { //cap table[idx0] at table[idx1]
        if(table[idx0] > table[idx1]) table[idx0] =  table[idx1];
    }

    /**
     * Entries strictly between from and till become table[from] when both ends are equal, and 0
     * otherwise.
     */
    void fillRange(int from, int till, int[] table) { //with interpolation or fill zero
        int i, bit = 0;
        if(table[from] == table[till]) bit= table[from];
        for(i=from+1; i < till; i++) table[i] = bit;
    }

    int buildTable(int eg_total, int q_total, int[] table) {
        int count64,count16,count7,count5,count32=0,count8,count6;
        int fraction64,fraction16,fraction7,fraction5;
        int fraction32,fraction8,fraction6;
        int i;

        for ( i = 0; i < BIT_TABLE_SIZE; i++) tempTable[i] = 0;
        tempTable[1] = 1;
        tempTable[2] = 1;
			  if ((count64 = computeRunLength(eg_total, 64, RUN_TABLE_SIZE / 8, 0)) == 0) return 0;
			  fraction64 = eg_total - (64 * count64);
			  tempTable[64] = count64;
        if ((count16 = computeRunLength(fraction64, 16, count64, 0)) == 0) return 0;
        fraction16=fraction64-(count16*16);
        // Worked example: a remainder of 9 becomes 4 + 1 = 5.
        fraction16=(fraction16 >> 1) + (fraction16 & 1); // halve, rounding up
        tempTable[16]=count16;
        if ((count7 = computeRunLength(fraction16, 7, count16, RUN_TABLE_SIZE/16)) == 0) return 0;
        fraction7=fraction16-(count7*7);
			  tempTable[7]=count7;
			  if ((count5 = computeRunLength(fraction7, 5, count7, 0)) == 0) return 0;
            fraction5=fraction7-(count5*5);
            tempTable[5]=count5;
            if(fraction5 > 6) tempTable[3]=2;
            else tempTable[3]=1;

        if ((count32 = computeRunLength(q_total, 32, tempTable[64], 0)) ==0) return 0;
        fraction32=q_total-(count32*32);
        fraction32=(fraction32 >> 1) + (fraction32 & 1); // halve, rounding up
        tempTable[32]=count32;
        if ((count8 = computeRunLength(fraction32, 8, count32, 10)) == 0) return 0;
        fraction8 = fraction32-(count8*8);
        tempTable[8]=count8;
        if ((count6 = computeRunLength(fraction8, 6, count8, 0)) == 0) return 0;
        fraction6 = fraction8-(count6*6);
        tempTable[6] = count6;
        if(fraction6 > 8) tempTable[4]=2;
        else tempTable[4]=1;
        limitEntry(64,32, tempTable);
        limitEntry(32,16, tempTable);
        limitEntry(16,8,  tempTable);
        limitEntry(8,7,   tempTable);
        limitEntry(7,6,   tempTable);
        limitEntry(6,5,   tempTable);
        limitEntry(5,4,   tempTable);
        limitEntry(4,3,   tempTable);
        tempTable[127] = tempTable[64];
			  fillRange(64,127, tempTable);
        fillRange(32,64,  tempTable);
        fillRange(16,32,  tempTable);
        fillRange( 8,16,  tempTable);
        for(i=0; i < BIT_TABLE_SIZE; i++) table[i] = tempTable[i];
        // Step 86 is kept disabled in every table built here.
        table[86]=0;
        return 1;
    }

}
