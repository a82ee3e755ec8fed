package unnamed;

/**
 * Hides data bytes in a buffer of random bytes as a chain of 4-byte cells: bytes 0-1 of a cell
 * hash to the next cell, bytes 2-3 carry one data byte XORed with the previous cell's first two
 * bytes.
 */
public class TMud
{
	int size;
	byte buffer[];
	byte marker;
	public TMud()
	{
		String stopFlag = "CLSSTOPFLAG";
		marker=10;
	}
	byte randomByte()
	{
		double random;
		random=Math.random();
		return((byte)(random*255.0));
	}
	/**
	 * Mixes nibbles of the two bytes into a position in 0..size-1. Example: 0x12,0x34 gives
	 * (0x13*0x1d9+0x24)%size; with size 2048 that is 8979%2048 = 787.
	 */
	int hashPair(byte byte1, byte byte2)
	{
		return(((((byte1&0xf0)|(byte2>>4&0xf))&0x7f)*0x1d9+(((byte1<<4)&0xf0)|(byte2&0xf)))%size);
	}
	/**
	 * Returns 0 when p1 would overlap the header (0-3), the last three bytes, or any of the first
	 * shift cells already on the chain; 1 when it is free.
	 */
	int checkPosition(int p1, int shift)
	{
		int addr;
		addr=0;
		if(p1==addr)
			return(0);
		addr++;
		if(p1==addr)
			return(0);
		addr++;
		if(p1==addr)
			return(0);
		addr++;
		if(p1==addr)
			return(0);
		if(p1==size-3)
			return(0);
		if(p1==size-2)
			return(0);
		if(p1==size-1)
			return(0);

		// With no cells placed yet only the fixed regions are checked.
		if(shift==0)
			return(1);
		addr=0;
		for(int i=0; i<shift; i++)
		{
			addr=hashPair(buffer[addr], buffer[addr+1]);
			if(p1==addr-3)
				return(0);
			if(p1==addr-2)
				return(0);
			if(p1==addr-1)
				return(0);
			if(p1==addr+0)
				return(0);
			if(p1==addr+1)
				return(0);
			if(p1==addr+2)
				return(0);
			if(p1==addr+3)
				return(0);
		}
		return(1);
	}
	public void setSize(int size1)
	{
		size=size1;
	}
	/**
	 * Fills buffer1 with size random bytes, then writes len data bytes along a hash chain starting
	 * at the bytes at 0 and 1. Returns the end of the highest cell used; buffer1 must hold at
	 * least size bytes.
	 */
	public int encode(byte buffer1[], byte data[], int len)
	{
		int ptr=0;
		int last;
		int next;
		int highest;
		next=highest=0;
		boolean done;
		buffer=buffer1;
		for(int i=0; i<size; i++)
		{
			buffer[i]=randomByte();
		}
		// Bytes 2 and 3 are random and derive the end-of-chain marker pair nda/ndb; decode
		// rebuilds the same pair from them.
		byte stop1=buffer[2];
		byte stop2=buffer[3];
		byte nda=(byte)(~(((stop2<<4)&0xf0)|(stop1>>4&0xf)));
		byte ndb=(byte)(~((stop2&0xf0)|(stop1&0xf)));
		for(int i=0;i<len;i++)
		{
			done=false;
			// If the next cell collides, the current cell's link bytes are re-randomized and the
			// hash retried, so this loop ends only when a free cell is found.
			while(false==done)
			{
				next=hashPair(buffer[ptr], buffer[ptr+1]);
				last=next;
				if(1==checkPosition(next, i))
				{
					done=true;
					// Re-randomizes until the stored pair differs from the end marker, so a data
					// cell is never mistaken for the end.
					do
					{
						buffer[next+2]=randomByte();
						buffer[next+3]=randomByte();

						byte first=(byte)(((buffer[next+2]&0xf0)|(data[i]>>4&0xf))^buffer[ptr]);
						byte second=(byte)(((buffer[next+3]&0xf)|((data[i]<<4)&0xf0))^buffer[ptr+1]);
						buffer[next+2]=first;
						buffer[next+3]=second;
					}while((buffer[next+2]==nda)&&(buffer[next+3]==ndb));
					ptr=last;
					if(highest<next)
						highest=next;
				}
				else
				{
					buffer[ptr]=randomByte();
					buffer[ptr+1]=randomByte();
				}
			}
		}
		// terminate the chain
		done=false;
		while(false==done)
		{
			next=hashPair(buffer[ptr], buffer[ptr+1]);
			last=next;
			if(1==checkPosition(next, len))
			{
				done=true;
				buffer[next+2]=(byte)(~(((stop2<<4)&0xf0)|(stop1>>4&0xf)));
				buffer[next+3]=(byte)(~((stop2&0xf0)|(stop1&0xf)));
			}
			else
			{
				buffer[ptr]=randomByte();
				buffer[ptr+1]=randomByte();
			}
		}
		if(highest<next)
			highest=next;
		// The last cell starts at highest and spans four bytes.
		return(highest+1+1+1+1); // highest position plus its four bytes
	}
	/**
	 * Walks the chain written by encode, writing one byte per cell into data. len bounds the
	 * positions read; returns the byte count, or -1 when a link points at len-3 or beyond.
	 */
	public int decode(byte buffer1[], byte data[], int len)
	{
		boolean finish=false;
		int dptr=0;
		int ptr=0;
		int last=0;
		int next=0;
		
		buffer=buffer1;
		byte stop1=buffer[2];
		byte stop2=buffer[3];
		byte nda=(byte)(~(((stop2<<4)&0xf0)|(stop1>>4&0xf)));
		byte ndb=(byte)(~((stop2&0xf0)|(stop1&0xf)));
		
		byte first=buffer[ptr];
		byte second=buffer[ptr+1];
		ptr=hashPair(first, second);
		if(ptr>=len-3)
			return(-1);
		next=ptr;
		while(finish==false)
		{
			// The marker pair ends the walk before it is decoded as data.
			if((buffer[next+2]==nda)&&(buffer[next+3]==ndb))
			{
				finish=true;
				continue;
			}
			first=(byte)(buffer[next+2]^buffer[last]);
			second=(byte)(buffer[next+3]^buffer[last+1]);
			// Joins the low nibble of first with the high nibble of second, undoing the split done
			// by encode.
			data[dptr++]=(byte)(((first<<4)&0xf0)|((second>>4)&0xf));
			if(ptr<next)
			{
				ptr=next;
			}
			last=next;
			next=hashPair(buffer[next],buffer[next+1]); // move to next
			if(next>=len-3)
			{
				return(-1);
			}
			if(ptr<next)
			{
				ptr=next;
			}
		}
		return(dptr);
	}
	public static void main(String args[])
	{
		TMud encoder;
		encoder=new TMud();
		encoder.setSize(2048);
		byte data[]=new byte[256];
		// The buffer is larger than size, so the cells near the end stay in range.
		byte buffer[]=new byte[3096];
		for(int i=0;i<10;i++)
		{
			data[i]=(byte)(200+i);
		}
		int len;
		len=encoder.encode(buffer, data, 10);
		encoder.decode(buffer, data, len);
	}
}
