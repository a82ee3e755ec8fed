package com.obterel.javaclient;

import unnamed.SNFun;

public class SerialCipher {
    Int2048Bits state;

    private static Int2048Bits modulus;
    private static Int2048Bits exponent;
    private static Int2048Bits publicKey;
    private static Int2048Bits privateKey;
    public byte [] sessionKey;
    public byte [] sessionIv;
    public byte [] sessionMac;
    public byte [] digest;
    byte[] serialNumber;

    public byte[] getSerialNumber() {
        return this.serialNumber;
    }

    public SerialCipher(byte[] cRandom, byte[] serialNumber,byte mode)
    {
        // placeholder: 32 words of the modulus
        int[] init_modulus= new int[32];
        int[] init_exponent= new int[]{0x00000000,0x00000007};
        this.modulus = new Int2048Bits();
        this.exponent = new Int2048Bits();
        this.publicKey = new Int2048Bits();
        this.privateKey = new Int2048Bits();
        this.modulus.loadWords(init_modulus,32);
        this.exponent.loadWords(init_exponent,2);
        this.state = new Int2048Bits();
        this.state.clearLowRandomizeHigh();
        if(serialNumber==null) {
            SNFun serialSource = new SNFun();
            serialSource.loadSerial();
            this.serialNumber = serialSource.getSerial();
        } else {
            this.serialNumber = serialNumber;
        }
        // serial number bytes 0..14
        this.state.words[33] = (int)(this.serialNumber[0+0]&0xFF)     | (int)(this.serialNumber[1+0]&0xFF)<<8
                             | (int)(this.serialNumber[2+0]&0xFF)<<16 | (int)(this.serialNumber[3+0]&0xFF)<<24;
        this.state.words[34] = (int)(this.serialNumber[0+4]&0xFF)     | (int)(this.serialNumber[1+4]&0xFF)<<8
                             | (int)(this.serialNumber[2+4]&0xFF)<<16 | (int)(this.serialNumber[3+4]&0xFF)<<24;
        this.state.words[35] = (int)(this.serialNumber[0+8]&0xFF)     | (int)(this.serialNumber[1+8]&0xFF)<<8
                             | (int)(this.serialNumber[2+8]&0xFF)<<16 | (int)(this.serialNumber[3+8]&0xFF)<<24;
        this.state.words[36] = (int)(this.serialNumber[0+12]&0xFF)    | (int)(this.serialNumber[1+12]&0xFF)<<8
                             | (int)(this.serialNumber[2+12]&0xFF)<<16;


        // mode byte, then client random bytes 0..9, then a final 0x01 byte
        this.state.words[37] =  (int)(mode)                           | (int)(cRandom[0]&0xFF)<<8
                              | (int)(cRandom[1]&0xFF)<<16            | (int)(cRandom[2]&0xFF)<<24;
        this.state.words[38] =  (int)(cRandom[3]&0xFF)                | (int)(cRandom[4]&0xFF)<<8
                              | (int)(cRandom[5]&0xFF)<<16            | (int)(cRandom[6]&0xFF)<<24;
        this.state.words[39] =  (int)(cRandom[7]&0xFF)    | (int)(cRandom[8]&0xFF)<<8
                              | (int)(cRandom[9]&0xFF)<<16 |0x01000000;

        this.sessionKey = new byte[8];
        this.sessionIv = new byte[8];
        this.sessionMac = new byte[4];
        this.digest = new byte[32];
    }

    public int encrypt(byte[] InBuf, int in_len,byte[] OutBuf,int out_offset) {
        Int2048Bits displayMessage = new Int2048Bits();
        displayMessage.clearLowRandomizeHigh();
        int h_in_len = (int) ((in_len + 3) / 4);
        // pack the input little-endian into words 33 and up
        for (int i = 0; i < h_in_len * 4; i += 4) {
            displayMessage.words[32 + i / 4 + 1] = (int) (InBuf[i + 0] & 0xFF)     | (int) (InBuf[i + 1] & 0xFF) << 8
                                                 | (int) (InBuf[i + 2] & 0xFF)<<16 | (int) (InBuf[i + 3] & 0xFF) << 24;
        }

        this.modExp(displayMessage, displayMessage, SerialCipher.publicKey, this.privateKey);

        for (int i = 32; i < 64; i++) {
            OutBuf[out_offset + (i - 32) * 4 + 0] = (byte) (displayMessage.words[i] & 0xFF);
            OutBuf[out_offset + (i - 32) * 4 + 1] = (byte) (displayMessage.words[i] >>> 8 & 0xFF);
            OutBuf[out_offset + (i - 32) * 4 + 2] = (byte) (displayMessage.words[i] >>> 16 & 0xFF);
            OutBuf[out_offset + (i - 32) * 4 + 3] = (byte) (displayMessage.words[i] >>> 24 & 0xFF);
        }
        return 128;
    }

	public int computeKeyBlock(byte[] OutBuf,int out_offset){
        Int2048Bits displayMessage = new Int2048Bits();
        this.modExp(displayMessage, this.state, this.modulus, this.exponent);

        for (int i = 32; i < 64; i++) {
            OutBuf[out_offset + (i - 32) * 4 + 0] = (byte) (displayMessage.words[i] & 0xFF);
            OutBuf[out_offset + (i - 32) * 4 + 1] = (byte) (displayMessage.words[i] >>> 8 & 0xFF);
            OutBuf[out_offset + (i - 32) * 4 + 2] = (byte) (displayMessage.words[i] >>> 16 & 0xFF);
            OutBuf[out_offset + (i - 32) * 4 + 3] = (byte) (displayMessage.words[i] >>> 24 & 0xFF);
        }
		return 128;

	}

    public boolean verify(byte[] InBuf, int readStage, int r_n, int low){
        Int2048Bits displayMessage = new Int2048Bits();
        Int2048Bits temp = new Int2048Bits();
        int [] myModulus = new int [ 32 ];

        for(int i=0;i<32;i++) {
            myModulus[i] = (int) (InBuf[i * 4 + 0 + readStage] & 0xFF)     | (int) (InBuf[i * 4 + 1 + readStage] & 0xFF) << 8
                         | (int) (InBuf[i * 4 + 2 + readStage] & 0xFF) <<16| (int) (InBuf[i * 4 + 3 + readStage] & 0xFF) << 24;
        }
        displayMessage.loadWords(myModulus,32);
        this.modExpSwap(displayMessage, displayMessage, this.modulus, this.exponent);


        temp.setLow(low);
        this.add(this.state,this.state,temp);

        return SerialCipher.equalsBig(displayMessage, this.state);
    }

    public void loadKeys(byte[] InBuf,int inOffset,int in_len){
        Int2048Bits displayMessage = new Int2048Bits();
        int [] pubkey = new int [32];
        SerialCipher.publicKey.clear();
        this.privateKey.clear();

        for(int i=0;i<32;i++){
            pubkey[i] = (int)(InBuf[inOffset + i*4+0]&0xFF)     | (int)(InBuf[inOffset + i*4+1]&0xFF)<<8
                      | (int)(InBuf[inOffset + i*4+2]&0xFF)<<16 | (int)(InBuf[inOffset + i*4+3]&0xFF)<<24;
        }
        displayMessage.loadWords(pubkey,32);
        this.modExpSwap(displayMessage, displayMessage, this.modulus, this.exponent);

        for(int i=46;i<64;i++){
            SerialCipher.publicKey.words[i-16+2]= displayMessage.words[i];
        }
        for(int i=0;i<32;i++){
            pubkey[i] = (int)(InBuf[inOffset + (i+32)*4+0]&0xFF)     | (int)(InBuf[inOffset + (i+32)*4+1]&0xFF)<<8
                      | (int)(InBuf[inOffset + (i+32)*4+2]&0xFF)<<16 | (int)(InBuf[inOffset + (i+32)*4+3]&0xFF)<<24;
        }
        displayMessage.loadWords(pubkey,32);
        this.modExpSwap(displayMessage, displayMessage, this.modulus, this.exponent);

        for(int i=50;i<64;i++){
            SerialCipher.publicKey.words[i]=displayMessage.words[i];
        }
        this.privateKey.words[62]=displayMessage.words[32];
        this.privateKey.words[63]=displayMessage.words[33];


        return;
    }
    public int decryptKeys(byte[] OutBuf,int out_offset,byte[] headerBlock,byte[] packetBlock){
        Int2048Bits displayMessage= new Int2048Bits();
        displayMessage.clearLowRandomizeHigh();

        displayMessage.words[33]= (int)(headerBlock[0+0]&0xFF)      | (int)(headerBlock[1+0]&0xFF)<<8
                                | (int)(headerBlock[2+0]&0xFF)<<16  | (int)(headerBlock[3+0]&0xFF)<<24;

        displayMessage.words[34]= (int)(headerBlock[0+4]&0xFF)      | (int)(headerBlock[1+4]&0xFF)<<8
                                | (int)(headerBlock[2+4]&0xFF)<<16  | (int)(headerBlock[3+4]&0xFF)<<24;

        displayMessage.words[35]= (int)(headerBlock[0+8]&0xFF)      | (int)(headerBlock[1+8]&0xFF)<<8
                                | (int)(headerBlock[2+8]&0xFF)<<16  | (int)(headerBlock[3+8]&0xFF)<<24;

        displayMessage.words[36]= (int)(headerBlock[0+12]&0xFF)     | (int)(headerBlock[1+12]&0xFF)<<8
                                | (int)(headerBlock[2+12]&0xFF)<<16 | (int)(headerBlock[3+12]&0xFF)<<24;

        displayMessage.words[37]= (int)(packetBlock[0]&0xFF)        | (int)(packetBlock[0+1]&0xFF)<<8
                                | (int)(packetBlock[0+2]&0xFF)<<16  | (int)(packetBlock[0+3]&0xFF)<<24;

        displayMessage.words[38]= (int)(packetBlock[0+4]&0xFF)      | (int)(packetBlock[0+5]&0xFF)<<8
                                | (int)(packetBlock[0+6]&0xFF)<<16  | (int)(packetBlock[0+7]&0xFF)<<24;

        displayMessage.words[39]= (int)(packetBlock[0+8]&0xFF)      | (int)(packetBlock[0+9]&0xFF)<<8
                                | (int)(packetBlock[0+10]&0xFF)<<16 | (int)(packetBlock[0+11]&0xFF)<<24;

        displayMessage.words[40]= (int)(packetBlock[0+12]&0xFF)     | (int)(packetBlock[0+13]&0xFF)<<8
                                | (int)(packetBlock[0+14]&0xFF)<<16 | (int)(packetBlock[0+15]&0xFF)<<24;

        displayMessage.words[41]= (int)(packetBlock[0+16]&0xFF)     | (int)(packetBlock[0+17]&0xFF)<<8
                                | (int)(packetBlock[0+18]&0xFF)<<16 | (int)(packetBlock[0+19]&0xFF)<<24;

        displayMessage.words[42]= (int)(packetBlock[0+20]&0xFF)     | (int)(packetBlock[0+21]&0xFF)<<8
                                | (int)(packetBlock[0+22]&0xFF)<<16 | (int)(packetBlock[0+23]&0xFF)<<24;

        displayMessage.words[43]= (int)(packetBlock[0+24]&0xFF)     | (int)(packetBlock[0+25]&0xFF)<<8
                                | (int)(packetBlock[0+26]&0xFF)<<16 | (int)(packetBlock[0+27]&0xFF)<<24;

        displayMessage.words[44]= (int)(packetBlock[0+28]&0xFF)     | (int)(packetBlock[0+29]&0xFF)<<8
                                | (int)(packetBlock[0+30]&0xFF)<<16 | (int)(packetBlock[0+31]&0xFF)<<24;

        this.modExp(displayMessage, displayMessage, SerialCipher.publicKey, this.privateKey);


        for (int i = 32; i < 64; i++) {
            OutBuf[out_offset + (i - 32) * 4 + 0] = (byte) (displayMessage.words[i] & 0xFF);
            OutBuf[out_offset + (i - 32) * 4 + 1] = (byte) (displayMessage.words[i] >>> 8 & 0xFF);
            OutBuf[out_offset + (i - 32) * 4 + 2] = (byte) (displayMessage.words[i] >>> 16 & 0xFF);
            OutBuf[out_offset + (i - 32) * 4 + 3] = (byte) (displayMessage.words[i] >>> 24 & 0xFF);
        }
        return 128;
    }

    public void deriveSessionKeys(byte[] InBuf,int inOffset,int in_len){
        int [] keyExchangeBlock = new int[32];
        Int2048Bits displayMessage = new Int2048Bits();
        for(int i=0;i<32;i++){
            keyExchangeBlock[i] = (int)(InBuf[inOffset + i*4+0]&0xFF)     | (int)(InBuf[inOffset + i*4+1]&0xFF)<<8
                                | (int)(InBuf[inOffset + i*4+2]&0xFF)<<16 | (int)(InBuf[inOffset + i*4+3]&0xFF)<<24;
        }
        displayMessage.loadWords(keyExchangeBlock,32);
        this.modExpSwap(displayMessage, displayMessage, SerialCipher.publicKey, this.privateKey);
        this.sessionKey[0]=(byte)(displayMessage.words[33]&0xFF);this.sessionKey[1]=(byte)(displayMessage.words[33]>>>8&0xFF);
        this.sessionKey[2]=(byte)(displayMessage.words[33]>>>16&0xFF);this.sessionKey[3]=(byte)(displayMessage.words[33]>>>24&0xFF);
        this.sessionKey[4]=(byte)(displayMessage.words[34]&0xFF);this.sessionKey[5]=(byte)(displayMessage.words[34]>>>8&0xFF);
        this.sessionKey[6]=(byte)(displayMessage.words[34]>>>16&0xFF);this.sessionKey[7]=(byte)((displayMessage.words[34]>>>24)&0xFF);

        this.sessionIv[0]=(byte)(displayMessage.words[35]&0xFF);this.sessionIv[1]=(byte)(displayMessage.words[35]>>>8&0xFF);
        this.sessionIv[2]=(byte)(displayMessage.words[35]>>>16&0xFF);this.sessionIv[3]=(byte)((displayMessage.words[35]>>>24)&0xFF);
        this.sessionIv[4]=(byte)(displayMessage.words[36]&0xFF);this.sessionIv[5]=(byte)(displayMessage.words[36]>>>8&0xFF);
        this.sessionIv[6]=(byte)(displayMessage.words[36]>>>16&0xFF);this.sessionIv[7]=(byte)((displayMessage.words[36]>>>24)&0xFF);

        this.sessionMac[0]= (byte)(displayMessage.words[37]&0xFF);this.sessionMac[1]= (byte)(displayMessage.words[37]>>>8&0xFF);
        this.sessionMac[2]= (byte)(displayMessage.words[37]>>>16&0xFF);this.sessionMac[3]= (byte)((displayMessage.words[37]>>>24)&0xFF);
        int SumDigest = 0;
        for(int i=0;i<8;i++){
            this.digest[i*4+0] = (byte)(displayMessage.words[32+i] & 0xFF);
            this.digest[i*4+1] = (byte)(displayMessage.words[32+i] >>> 8 & 0xFF);
            this.digest[i*4+2] = (byte)(displayMessage.words[32+i] >>> 16 & 0xFF);
            this.digest[i*4+3] = (byte)(displayMessage.words[32+i] >>> 24 & 0xFF);
            SumDigest = SumDigest+ displayMessage.words[32+i];
        }
        this.digest[0] = (byte)(SumDigest & 0xFF);
        this.digest[1] = (byte)(SumDigest >>> 8 & 0xFF);
        this.digest[2] = (byte)(SumDigest >>> 16 & 0xFF);
        this.digest[3] = (byte)(SumDigest >>> 24 & 0xFF);
    }
    //--------------------------------------------------------------------------------------------------
    // LOW LEVEL FUNCTIONS
    public static void modExp(Int2048Bits result,Int2048Bits src, Int2048Bits mod, Int2048Bits exp){
        Int2048Bits srcBigInteger = new Int2048Bits();
        SerialCipher.copy(srcBigInteger, src);
        SerialCipher.modPow(result, srcBigInteger, exp, mod);
    }
    public static void modExpSwap(Int2048Bits result,Int2048Bits src, Int2048Bits mod, Int2048Bits exp){
        Int2048Bits srcBigInteger = new Int2048Bits();
        SerialCipher.copy(srcBigInteger, src);
        SerialCipher.modPow(result, srcBigInteger, exp, mod);
    }
    public static boolean isGreater( Int2048Bits x, Int2048Bits y ){
        int _32BIT_WORDS_ = 2048 / 32;
        //Check if both are of same sign
        if( x.isNegative() ){
            if( y.isNegative() ){
                for(int i=0; i < _32BIT_WORDS_; i++){
                    if( (x.words[i]&0xffffffffL ) > (y.words[i]&0xffffffffL) ){
                        return true;
                    }else if( (x.words[i]&0xffffffffL ) < (y.words[i]&0xffffffffL) ){
                        return false;
                    }
                }
            }else{
                return false;
            }
        }else{
            if( y.isPositive() ){
                for(int i=0; i < _32BIT_WORDS_; i++ ){
                    if( (x.words[i]&0xffffffffL ) > (y.words[i]&0xffffffffL) ){
                        return true;
                    }else if( (x.words[i]&0xffffffffL ) < (y.words[i]&0xffffffffL) ){
                        return false;
                    }
                }

            }else{
                return true;
            }
        }
        return false;
    }
    public static boolean equalsBig( Int2048Bits x, Int2048Bits y ){
        int _32BIT_WORDS_ = 2048 / 32;

        for(int i=0; i < _32BIT_WORDS_; i++){
            if(x.words[i] != y.words[i]){
                return false;
            }
        }
        return true;
    }
    public static void copy( Int2048Bits x, Int2048Bits y ){
        int i;
        int _32BIT_WORDS_ = 2048 / 32;

        for( i=0; i < _32BIT_WORDS_; i++ ){
            x.words[i] = y.words[i];
        }
    }
    public static void add(Int2048Bits result, Int2048Bits x, Int2048Bits y){
        int i, carry=0;
        long tempU;
        int _32BIT_WORDS_ = 2048 / 32;

        for(i=_32BIT_WORDS_-1; i >= 0; i--){
            tempU = (x.words[i]&0xffffffffL) +  (y.words[i]&0xffffffffL) + carry;
            //Get the lower 32 bits of the uLong
            result.words[i] = (int)tempU;
            carry = (int)(tempU >>> 32);
        }
    }
    public static void subtract( Int2048Bits result, Int2048Bits x, Int2048Bits y ){
        Int2048Bits dest2 = new Int2048Bits();
        SerialCipher.copy( dest2, y);
        dest2.negate();
        add( result, x, dest2);
    }
    public static void multiply(Int2048Bits result, Int2048Bits src1,Int2048Bits src2){
        int i=0,j, k;
        long tempU;
        int _32BIT_WORDS_ = 2048 / 32;

        char src1Neg, src2Neg;
        int carry=0;
        int loIndx, hiIndx;
        Int2048Bits tempSrc01 = new Int2048Bits();
        Int2048Bits tempSrc02 = new Int2048Bits();
        src1Neg = src1.words[0]<0 ? (char)1 :  (char)0;
        src2Neg = src2.words[0]<0 ? (char)1 :  (char)0;
        SerialCipher.copy( tempSrc01, src1 );
        tempSrc01.abs();
        SerialCipher.copy( tempSrc02, src2);
        tempSrc02.abs();

        result.clear();

        for(i=0; i < _32BIT_WORDS_; i++){
            if( tempSrc01.words[i] ==0 )
                continue;
            else
                break;
        }
        loIndx = i;
        for(i=0; i < _32BIT_WORDS_; i++){
            if( tempSrc02.words[i] ==0 )
                continue;
            else
                break;
        }
        hiIndx = i;

        if( loIndx == 64 || hiIndx == 64 )
            return;

        for(i=_32BIT_WORDS_-1; i >=hiIndx; i--){
            carry = 0;
            for(j=_32BIT_WORDS_-1, k=i-(_32BIT_WORDS_-1-j); j >= loIndx; j--, k--){

                tempU = (result.words[k] &0xffffffffL) + (tempSrc01.words[j] &0xffffffffL) * (tempSrc02.words[i] &0xffffffffL) + (carry&0xffffffffL);
                result.words[k] = (int)tempU;
                carry = (int)(tempU >>> 32);
            }

            while( carry != 0 && j >= 0 ){
                tempU = (result.words[k] &0xffffffffL) + (carry&0xffffffffL);
                result.words[k] = (int)tempU;
                carry = (int)(tempU >>> 32);
                j--;
                k--;
            }
        }
        if( (src1Neg ^ src2Neg) != 0 )
            result.negate();
    }
    public static void divide(Int2048Bits result,Int2048Bits src1,Int2048Bits src2){
        int i=0, j, c;
        char src1Neg, src2Neg;
        Int2048Bits bigIntegerSrc01 = new Int2048Bits();
        Int2048Bits bigIntegerSrc02 = new Int2048Bits();
        int _32BIT_WORDS_ = 2048 / 32;
        int _32BIT_BITS_ = 32;
        src1Neg = src1.words[0]<0 ? (char)1 :  (char)0;
        src2Neg = src2.words[0]<0 ? (char)1 :  (char)0;

        SerialCipher.copy( result, src1);
        result.abs();
        SerialCipher.copy( bigIntegerSrc01, src2);
        bigIntegerSrc01.abs();
        bigIntegerSrc02.clear();
        for(i=0; i < _32BIT_WORDS_; i++){
            if( result.words[i] ==0 )
                continue;
            else
                break;
        }
        c = (_32BIT_WORDS_ - i)*_32BIT_BITS_;
        //Left shift the src1
        if( i > 0 ){
            j = 0;
            while( i < _32BIT_WORDS_)
                result.words[j++] = result.words[i++];
            while( j < _32BIT_WORDS_)
                result.words[j++] = 0;
        }
        while( c-- > 0 ){
            bigIntegerSrc02.shiftLeft(result.shiftLeft(0));
            if(!isGreater(bigIntegerSrc01, bigIntegerSrc02 ) ){
                SerialCipher.subtract(bigIntegerSrc02, bigIntegerSrc02, bigIntegerSrc01 );
                result.increment();
            }
        }

        if( (src1Neg ^ src2Neg) != 0 )
            result.negate();
    }
    public static void modulo(Int2048Bits result, Int2048Bits src1, Int2048Bits src2){
        int i=0, j, c;
        char src1Neg;
        Int2048Bits bigIntegerSrc01 = new Int2048Bits();
        Int2048Bits bigIntegerSrc02 = new Int2048Bits();
        int _32BIT_WORDS_ = 2048 / 32;
        int _32BIT_BITS_ = 32;
        src1Neg = src1.words[0]<0 ? (char)1 :  (char)0;

        SerialCipher.copy( bigIntegerSrc01, src1);
        bigIntegerSrc01.abs();
        SerialCipher.copy( bigIntegerSrc02, src2);
        bigIntegerSrc02.abs();
        result.clear();

        for(i=0; i < _32BIT_WORDS_; i++){
            if( bigIntegerSrc01.words[i] == 0 )
                continue;
            else
                break;
        }
        c = (_32BIT_WORDS_ - i)*_32BIT_BITS_;
        //Left shift the src1
        if( i > 0 ){
            j = 0;
            while( i < _32BIT_WORDS_)
                bigIntegerSrc01.words[j++] = bigIntegerSrc01.words[i++];
            while( j < _32BIT_WORDS_)
                bigIntegerSrc01.words[j++] = 0;
        }
        while( c-- > 0 ){
            result.shiftLeft(bigIntegerSrc01.shiftLeft(0));
            if(!isGreater(bigIntegerSrc02,result)){
                SerialCipher.subtract(result, result, bigIntegerSrc02 );
            }
        }
        if( src1Neg != 0 )
            result.negate();
    }

    public static void modPow(Int2048Bits dest,Int2048Bits srcBigInteger,Int2048Bits expBigInteger,Int2048Bits modBigInteger){
        int i, j;
        int wIndx, bIndx;
        dest.setOne();
        for(i=0;;i++){
            if(expBigInteger.words[i] == 0 ){
                continue;
            }else{
                break;
            }
        }
        for(j=i; j<63; j++){
            wIndx=expBigInteger.words[j];
            for( bIndx=0; bIndx<32; bIndx++, wIndx<<=1){
                if( wIndx < 0 ){
                    multiply(dest, dest, srcBigInteger);
                    modulo(dest, dest, modBigInteger);
                    multiply( dest, dest, dest );
                    modulo( dest, dest, modBigInteger);
                }else{
                    multiply( dest, dest, dest );
                    modulo( dest, dest, modBigInteger );
                }
            }
        }

        wIndx = expBigInteger.words[j];
        for( bIndx=0; bIndx<31; bIndx++, wIndx<<=1){
            if( wIndx < 0 ){
                multiply( dest, dest, srcBigInteger );
                modulo( dest, dest, modBigInteger );
                SerialCipher.multiply( dest, dest, dest );
                SerialCipher.modulo( dest, dest, modBigInteger );
            }else{
                SerialCipher.multiply( dest, dest, dest );
                SerialCipher.modulo( dest, dest, modBigInteger );
            }
        }
        if( wIndx < 0 ){
            SerialCipher.multiply(dest, dest, srcBigInteger);
            SerialCipher.modulo(dest, dest, modBigInteger);
        }

    }

}
