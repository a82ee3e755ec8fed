/*
 * Wraps a MacroData with its id and type and converts it to and from a byte packet. getMacroBytes
 * writes the id, the UTF-8 name, a length-prefixed block of encoded keys, the type byte and the
 * macro text. Type 2 uses getSnMacroBytes, which packs state, hotkey keys and a raw macro array
 * instead. setMacroBytes reads id, name and length into a fresh MacroData. It decodes keys for
 * type 0 or passes other types to setNonKNMacro, advancing the shared pos cursor.
 */
package aten.Macro;

import java.io.Serializable;
import java.util.Vector;

import aten.BinaryCodec;

public class SysMacro implements Serializable {
    private MacroData macroData;
    private int macroId;
    private int macroType = 0;

    public SysMacro()
    {
        macroId = -1;  
    }

    public SysMacro(int id)
    {
        macroId = id;
    }

    public int getMacroId()
    {
        return macroId;
    }
    
    public MacroData getMacroData()
    {
        return macroData;
    }
    
    public String getMacroName()
    {
        return macroData.getName();
    }
    
    public void setMacroData(MacroData m)
    {
        macroData=m;
        // macroType is copied here, so the packet layout chosen by getMacroBytes follows the last
        // MacroData set; a null argument throws.
        macroType = macroData.macroType;
    }
    
    public void setMacroName(String name)
    {
    }

    public byte[] getMacroBytes()
    {
        if(macroType==2)
        {
            return getSnMacroBytes();          
        }
        
        MacroData m = macroData;
        int size=0;
        MacroManager mgr = MacroManager.getInstance();
        // The 10240-byte buffer is replaced by one of 5 bytes per step plus one when that would be
        // larger.
        byte[] keys=new byte[10240];
        Vector kbms = m.getMacrokey();
        int kbSize=5*kbms.size();
        if(kbSize>keys.length)
        {
            keys=new byte[kbSize+1];
        }
        int kbLen=mgr.encodeKeys(kbms, keys,0);
        size+=kbLen;      
        
        int macroNameLen = 0;
        try
        {
        	String s = macroData.getName();
        	macroNameLen = s.getBytes("UTF8").length;
        }
        catch (Exception e)
        {
        }
     
        // For example, a 4-byte name, 10 key bytes and 6 characters of macro text give
        // 2+4+2+2+10+1+2+6 = 29 bytes.
        int totalLen = 2+macroNameLen+2+2+size+1+2+macroData.getMacroKeyString().length();        
        byte[] pkt=new byte[totalLen];
        BinaryCodec.putShort(pkt,0,(short)m.macroId);        
        int[] p=new int[1];
        // BinaryCodec's string writers advance p[0] in place, while putShort takes a plain offset,
        // so p[0] is moved by hand after it.
        p[0]=2;//
        BinaryCodec.putEncodedString(pkt,p,macroData.getName(),"UTF8");        
        BinaryCodec.putShort(pkt,p[0],(short)size);
        p[0]+=2;
        System.arraycopy(keys, 0, pkt, p[0], kbLen);
        p[0]+=kbLen;
        pkt[p[0]]=(byte)(macroType&0xff);
        p[0]+=1;
        
        BinaryCodec.putString(pkt,p,macroData.getMacroKeyString());       
        
        return pkt;
    }
    
    
    private byte[] getSnMacroBytes()
    {
        MacroData m = macroData;
        
        // The 2+2+4 and 2+2 additions total 12, matching the three 4-byte ints written below for
        // state, hotkey length and macro length.
        int size=0;
        size+=2;
        size+=2;
        int state=macroData.state;
        size+=4;
        
        MacroManager mgr = MacroManager.getInstance();
        byte[] hotkey=new byte[10240];        
        Vector kbms = m.getHotkey();
        int hkSize=5*kbms.size();
        if(hkSize>hotkey.length)
        {
            hotkey=new byte[hkSize+1];
        }
        int hotKeyLen=mgr.encodeKeys(kbms, hotkey,0);
        size+=hotKeyLen; 
        
        size+=2;
        size+=2;
        
        kbms = m.getMacrokey();
        byte[] muacroBuf=null;
        if(kbms.size()>=1)
        {
            muacroBuf=(byte[])kbms.elementAt(0);            
        }       
        
        int mkSize=0;
        if(muacroBuf!=null)
        {
            mkSize=muacroBuf.length;
        }
        size+=mkSize;
        
        // The name is counted with String.length and written with putString, not as UTF-8 as in
        // getMacroBytes.
        int totalLen = 2+macroData.getName().length()+2+2+size+1+2+macroData.getMacroKeyString().length();          
        byte[] pkt=new byte[totalLen];
        
        BinaryCodec.putShort(pkt,0,(short)m.macroId);        
        int[] p=new int[1];
        p[0]=2;
        BinaryCodec.putString(pkt,p,macroData.getName());
        BinaryCodec.putShort(pkt,p[0],(short)size);
        p[0]+=2;
        BinaryCodec.putInt(pkt,p[0],state);
        p[0]+=4;
        BinaryCodec.putInt(pkt,p[0],hotKeyLen);
        p[0]+=4;
        System.arraycopy(hotkey, 0, pkt, p[0], hotKeyLen);
        p[0]+=hotKeyLen;
        
        BinaryCodec.putInt(pkt,p[0],mkSize);
        p[0]+=4;
        // A missing raw array is written as a zero length with no data.
        if(muacroBuf!=null)
        {
			System.arraycopy(muacroBuf, 0, pkt, p[0], mkSize);
			p[0] += mkSize;
        }

        pkt[p[0]]=(byte)(macroType&0xff);
        p[0]+=1;

        BinaryCodec.putString(pkt,p,macroData.getMacroKeyString());       
        
        return pkt;   
    }
    
    private int setNonKNMacro(byte[] data, int[] pos, int len)
    {
        // Only type 2 copies len bytes at pos[0] as the raw macro and moves pos past them and the
        // type byte; other non-zero types leave pos unchanged and still return 0.
        if(macroType==2)
        {
            int end=pos[0]+len;
	        byte[] m=new byte[len];
	        System.arraycopy(data, pos[0], m,0,len);
	        
	        macroData.macrokey.add(m);
	        
	        pos[0]=end+1;//skip macro type
        }
        
        
        return 0;//ok
    }
    
    public int setMacroBytes(byte[] data, int[] pos, boolean encryptionMacro)
    {    
        macroId = BinaryCodec.readShort(data, pos);    
        String s="";
        s=BinaryCodec.readString(data, pos,"UTF8");
        
        int len = BinaryCodec.readShort(data, pos);      
        // The check keeps pos + len inside data, so the type byte after the keys can be read. For
        // example, with 20 bytes and pos 10, len 9 passes and len 10 returns -1. pos is then
        // already past the id, name and length.
        if (len < 0 || pos[0] < 0 || len >= data.length - pos[0])
        {
            return -1;
        }

        int pos2=pos[0]+len;
        macroData = new MacroData(s);
        macroData.macroId = this.macroId;
        // The type byte follows the key block, so it is read ahead at pos[0] + len to choose the
        // decoding path.
        macroType=data[pos2];
        macroData.macroType = (byte)macroType;
        if(macroType!=0)
        {
            return setNonKNMacro(data, pos, len);
        }
        
        // Type 0 decodes len bytes into the new MacroData's macro keys, then moves pos past the
        // keys and the type byte.
        MacroManager.decodeKeys(macroData.getMacrokey(),data, pos[0], len);
        pos[0]+=len; 

        macroType=data[pos[0]];
        pos[0]+=1;
                
        return 0;//ok
    }
    
}
