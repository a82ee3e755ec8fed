package com.obterel.javaclient;

public class CipherKey extends CipherCore{

    private byte[] keyLeft = new byte[8];
    private byte[] keyRight = new byte[8];
    private int decryptCounter;
    private int counter;
    byte[] inBlock = new byte[8];
    byte[] outBlock = new byte[8];

    byte[] work = new byte[8];
    byte[] maskKey = new byte[8];

    public CipherKey(byte[] initKey, byte[] loadIV,
                    byte[] cbEncrypt)
    {
        this.init(initKey,loadIV, cbEncrypt);
    }

    public void init(byte[] initKey, byte[] loadIV,
                    byte[] cbEncrypt)
    {
        //Copy Key
        for(int i=0;i<8;i++){
            this.keyLeft[i] = initKey[i];
            this.keyRight[i] = loadIV[i];
        }
        // Init Counter
        this.counter = ((int)cbEncrypt[0]&0xFF)     | (((int)cbEncrypt[1]&0xFF)<< 8)
                     | (((int)cbEncrypt[2]&0xFF)<<16 ) | (((int)cbEncrypt[3]&0xFF)<<24);

        this.decryptCounter = this.counter;

    }

    public synchronized int encrypt(byte[] OutBuf, int out_offset,byte[] InBuf,int in_offset,int inLen)
    {


        int n_block ;
        if(inLen%8 > 0) n_block = inLen/8 + 1;
        else n_block = inLen / 8;
        for(int n=0;n<n_block;n++) {
            for(int i=0;i<8;i++)
                this.inBlock[i] = InBuf[n*8+i+in_offset];
            this.encryptBlock(this.outBlock, this.inBlock);
            for(int i=0;i<8;i++)
                OutBuf[n*8+i+out_offset]=this.outBlock[i];
        }

        return n_block*8;
    }

    public synchronized void decrypt(byte[] OutBuf,byte[] InBuf, int offset,int inLen)
    {

        int n_block = inLen / 8;
        for(int n=0;n<n_block;n++) {
            for(int i=0;i<8;i++)
                this.inBlock[i] = InBuf[n*8+i+offset];
            this.decryptBlock(this.outBlock, this.inBlock);
            for(int i=0;i<8;i++)
                OutBuf[n*8+i]=this.outBlock[i];
        }

        return;
    }

    // The counter block encrypted under keyRight gives the mask key for this block
     private void encryptBlock(byte[] out, byte[] in)
    {
        this.work[3] = this.work[2] = this.work[1] = this.work[0] = 0;
        this.work[4] = (byte)(this.counter&0xFF);
        this.work[5] = (byte)(this.counter>>>8&0xFF);
        this.work[6] = (byte)((this.counter>>>16)&0xFF);
        this.work[7] = (byte)((this.counter>>>24)&0xFF);
        this.counter++;
        CipherCore.setKey(this.keyRight);
        CipherCore.encrypt(this.maskKey, this.work);
        for (int i = 0; i < 8; i++) {
            this.work[i] = in[i];
        }
        CipherCore.setKey(this.keyLeft);
        CipherCore.encrypt(out, this.work);
        for (int i = 0; i < 8; i++) {
            this.work[i] = out[i];
        }
        CipherCore.setKey(this.maskKey);
        CipherCore.encrypt(out, this.work);
        return;

    }
    private void decryptBlock(byte[] out, byte[] in)
    {
        this.work[3] = this.work[2] = this.work[1] = this.work[0] = 0;
        this.work[4] = (byte)(this.decryptCounter&0xFF);
        this.work[5] = (byte)(this.decryptCounter>>>8&0xFF);
        this.work[6] = (byte)((this.decryptCounter>>>16)&0xFF);
        this.work[7] = (byte)((this.decryptCounter>>>24)&0xFF);
        this.decryptCounter++;
        CipherCore.setKey(this.keyRight);
        CipherCore.encrypt(this.maskKey, this.work);
        for (int i = 0; i < 8; i++) {
            this.work[i] = in[i];
        }
        CipherCore.setKey(this.maskKey);
        CipherCore.decrypt(out, this.work);
        for (int i = 0; i < 8; i++) {
            this.work[i] = out[i];
        }
        CipherCore.setKey(this.keyLeft);
        CipherCore.decrypt(out, this.work);
        return;

    }
};
