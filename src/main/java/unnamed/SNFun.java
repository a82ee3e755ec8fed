/*
 * Gets a serial number, either from sn.dat or from an SNWin dialog, and checks typed input against
 * a checksum held in its last five characters. loadSerial drives the flow, and checkSerial and
 * rotateLeft compute the check. Accepted input is saved back to sn.dat with the top bit of each
 * byte flipped.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;

public class SNFun
{
	private OutputStream out;
	private InputStream in;
	private byte [] fileBuffer = new byte[60];
	private byte [] inputBytes;
	public byte [] serial = new byte[60];

	public byte [] getSerial()
	{
		return serial;
	}
	
   	/**
   	 * Rotates a 16-bit value left n times, moving the top bit into bit 0; for example, 0x8001
   	 * rotated once gives 0x0003.
   	 */
   	short rotateLeft(short v, short n)
	{
		for (int i = 0; i < n; i++)
			if ((v & 0x8000) != 0)
			v = (short) (0x1 | ((0xFFFF & (v << 1))));
			else
			v = (short) (0xFFFF & (v << 1));
		return v;
	}
	
	/**
	 * Sums each of the first 15 bytes rotated left by its position, 1 to 15, and adds
	 * AppConfig.colorDepth unless it is 1. It then requires sn[15..19] to be the sum's low five
	 * hex digits, least significant first, in uppercase; a sum of 0x1A3 must be followed by 3, A,
	 * 1, 0, 0.
	 */
	boolean checkSerial(byte[] sn)
	{
		int checksum = 0;

	    	for (int i = 1; i < 16; i++)
		    checksum += (0xFFFF & rotateLeft( (short) (sn[i - 1] & 0xFF), (short) i));
			    
	    	if (AppConfig.colorDepth != 1)
	    		checksum += AppConfig.colorDepth;

	    	for (int i = 0; i < 5; i++)
	    	{
	      	    byte b = (byte) (checksum & 0x0f);

	      	    if (b < 10)
		      b = (byte) (('0') + (0xFF & b));
	      	    else
		      b = (byte) (('A') + (0xFF & b) - 10);

	      	    checksum = checksum >> 4;
	      	    if (b != sn[15 + i])
	      	    	return false;
	    	}

		return true;
	}
	
	// return value: 0 - exit
	//	 	 1 - sn input is OK
	public int loadSerial()
	{
		int i;

		// load SN and check whether it is correct
		try
		{
			// if sn.dat exists, no need to read user input
			in = new FileInputStream("sn.dat");
			// A readable sn.dat is accepted as it is, without going through checkSerial.
			in.read(fileBuffer, 0, 15);
			for (i = 0; i < 15; i++)
				serial[i] = (byte)((fileBuffer[i] & 0xFF) ^ 0x80);
			return 1;
		}
	   	catch (Exception e)
		{

		}

		// sn.dat could not be read
		SNWin snWin = new SNWin();

		while (true)
		{
			snWin.show();
			// A result of 0 from the dialog means cancel, and loadSerial returns 0.
			if (snWin.result == 0)	// 0: canceled
			{
				return 0;			
			}
			
			inputBytes = snWin.serialText.getBytes();
			for (i = 0; i < inputBytes.length; i++)
				serial[i] = inputBytes[i];
	
			boolean b = false;
	
			// Only in this mode is one built-in value also accepted, by exact byte match.
			if (AppConfig.colorDepth == 9)
			{
				// placeholder for the built-in serial number
				byte [] demoSN = {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '0', '0', '0', '0', '0', '0', '0', '0', '0'};

				if (inputBytes.length == demoSN.length)
				{
					b = true;
					for (i = 0; i < demoSN.length; i++)
						if (inputBytes[i] != demoSN[i])
						{
							b = false;
							break;
						}
				}
			}		
	
			if (b || checkSerial(serial) == true)
				break;
			else
				JOptionPane.showMessageDialog(null, "The serial number is incorrect, please check\n the serial number and try again.", "Message", JOptionPane.ERROR_MESSAGE);
		}

		// Only the first 15 bytes are stored, each with its top bit flipped, which the load above
		// undoes.
		for (i = 0; i < 15; i++)
			fileBuffer[i] = (byte)((serial[i] & 0xFF) ^ 0x80);		

		try
		{
	     		out = new FileOutputStream("sn.dat");
			out.write(fileBuffer, 0, 15);
		}
		catch (Exception ee)
		{
			System.out.println("Fail to write.");
		}

		return 1;
	}
	
	public static void main(String [] args)
	{
		int tmp;
		tmp = new SNFun().loadSerial();
		System.out.println("tmp=" + tmp);
	}
}
