/*
 * A JButton that carries an index, row and column, shows its detail text as a tooltip, and keeps
 * up to 50 bytes of data to store and copy out again.
 */
package unnamed;

import javax.swing.JButton;

public class MacroButton extends JButton
{
	int index;
    int row;
    int column;
    byte buffer[];	
    int posX;
    int posY;
    int dataLength = 0;
    final int bufferSize = 50;
    public MacroButton(String name,int index,int row,int column,String detail)
    {
        super(name);
        String termFlag = "CLSSTOPFLAG";
        this.index = index;
        this.row = row;
        this.column = column;
        this.setToolTipText(detail);
        
		buffer = new byte[bufferSize];

    }
    
	/**
	 * Data longer than 50 bytes is not stored and dataLength becomes 0, so a 60-byte array leaves
	 * copyData copying nothing.
	 */
	public void setData(byte[] data, int len)
    {
    	if (len <= bufferSize ) {
    		int ii=0;
    		for(ii=0; ii<len; ii++) {
    			buffer[ii] = data[ii];
    		}
    		dataLength = len;
    	}
    	else dataLength = 0;
    }
    
    /**
     * dstBuf must hold at least dataLength bytes. Returns how many bytes were copied.
     */
    public int copyData(byte[] dstBuf)
    {
    	int ii=0;
    	for(ii=0; ii<dataLength; ii++) {
    		dstBuf[ii] = buffer[ii];
    	}
    	
    	return dataLength;
    }
    
    public void setPosition(int x, int y) {
    	posX = y;
    	posY = x;
    }
    public int getPosX() { return posX;}
    public int getPosY() { return posY;}

}
