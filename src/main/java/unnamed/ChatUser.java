/*
 * Models one entry of the chat user list, either parsed from a fixed-layout byte record by
 * parseUser or built as the broadcast pseudo-user. One int packs the status byte (mode in bits 0
 * to 6, busy in bit 7) with the self and group bits above it. setMode rewrites only the low byte
 * and is skipped for group users, and every mode query masks that byte down to its mode before
 * comparing. The text shown in lists comes from toString, getLabel and getDisplayName, which key
 * off the address and the group bit.
 */
package unnamed;

public class ChatUser {

	private String name;
	private String address;
	private int accessLevel;
	private int flags;
	/**
	 * Held apart from flags; only isSessionBusy reads it, testing the same 0x80 bit.
	 */
	private int sessionFlags=0;
	public static final int MODE_IDLE=0;
	public static final int MODE_KVM=0x01;
	public static final int MODE_KM=0x02;
	/**
	 * Modes are compared for equality after masking, so MODE_LOCKED is its own mode even though
	 * its value has both the KVM and KM bits set.
	 */
	public static final int MODE_LOCKED=0x03;
	public static final int MODE_VIEW=0x04;
	public static final int MODE_NO_ACCESS=0x05;
	public static final int FLAG_BUSY=0x80;
	public static final int MASK_MODE=0x7F;
	public static final int FLAG_GROUP=0x8000;
	public static final int FLAG_SELF=0x4000;
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_HIGH = 2;
    public static final int LEVEL_BUSY = 128;
	/**
	 * Record layout, relative to start: name bytes in 0..16 ending at the first zero, IPv4 address
	 * in 20..23, access level at 24, status byte at 28. A name with no zero in those 17 bytes is
	 * left as the empty string. The access byte is sign-extended, so a stored 0x80 becomes -128.
	 */
	public static ChatUser parseUser(byte[] data,int start)
    {
        ChatUser parsed=new ChatUser();
        parsed.name="";
        for(int i=start+0;i<start+17;i++)
        {
            if(data[i]==0)
            {
                parsed.name=new String(data,start,i-start);
                break;
            }
        }
        parsed.address=formatIp(data,start+20,4);
        parsed.accessLevel=data[start+24];
        // The new user has no group bit, so setMode always applies here and takes the whole status
        // byte, busy bit included.
        parsed.setMode(data[start+28]);
        return parsed;
     }
    public static ChatUser createPlaceholder() {
        ChatUser user = new ChatUser();
        user.name = "ABCDEFGHJKMLMIKKK";
        user.address = "255.255.255.255";
        return user;
    }

    public static ChatUser createAllUsers()
    {
    	ChatUser all=new ChatUser();
        all=new ChatUser();
        all.setName("All Users");
        all.setAddress("0.0.0.0");
        all.setAccessLevel(0);
        all.setGroup(true);
		return all;
    }

    public void setName(String aName)
    {
        name = aName;
    }

    public String getName()
    {
        return name;
    }

    public void setAddress(String anAddress)
    {
        address = anAddress;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAccessLevel(int level)
    {
        accessLevel = level;
    }

    public int getAccessLevel()
    {
        return accessLevel;
    }

	public void setGroup(boolean group)
	{
		if(group)
		{
			flags|=FLAG_GROUP;
		}else
		{
			flags&=~FLAG_GROUP;
		}
	}

	public void setSelf(boolean self)
    {
        flags|=FLAG_SELF;
    }

    public boolean isSelfFlag() {
        if((flags&FLAG_SELF)!=0)
        {
            return true;
        }else
        {
            return false;
        }
    }

    public int getSessionFlags() {
        return sessionFlags;
    }

    public void setSessionFlags(int aMode) {
        sessionFlags= aMode;
    }

    public boolean isSessionBusy() {
        if((sessionFlags&FLAG_BUSY)!=0)
        {
            return true;
        }else
        {
            return false;
        }
    }

	public static int getDefaultValue()
	{
		return 32;
	}

    public String getDisplayName() {
        if (!isGroup()) {
            return this.toString();
        }
        else {
            return "System broadcast";
        }
    }

    public String toString()
    {
        if(!address.equals("0.0.0.0"))
        {
            return name+"@"+address;
        }else
        {
            return name;
        }
    }

    public String getLabel()
    {
        String label=toString();
        if(isSelf())
        {
            label+="(Self)";
        }
        if(isBusy())
        {
            label+="(Busy)";
        }
        if (isGroup())
        {
            label="Group user";
        }
        return label;
    }

    /**
     * Replaces the status byte and keeps bits 8 to 15 (self and group); bits above 15 are cleared.
     * Example: flags 0x4000 with mode 0x81 gives 0x4081, a self user who is busy and occupying the
     * KVM.
     */
    public void setMode(int mode)
    {
        if(!isGroup())
        {
            flags=(mode&0xFF)|(flags&0xFF00);
        }
    }

    public int getStatusByte()
    {
    	return flags&0xFF;
    }

    /**
     * Strips the busy bit, so a status of 0x82 yields MODE_KM.
     */
    protected int getMode()
    {
    	return getStatusByte()&MASK_MODE;
    }

    public void setBusy(boolean busy)
    {
    	if(busy)
    	{
        	flags|=FLAG_BUSY;
    	}else
    	{
        	flags&=~FLAG_BUSY;
    	}
    }

    public boolean isSelf()
    {
        return isSelfFlag();
    }

    public boolean isBusy()
    {
    	if((getStatusByte()&FLAG_BUSY)!=0)
    	{
    		return true;
    	}else
        {
            return false;
    	}
    }

    public boolean isNoAccess()
    {
        if(getMode()==MODE_NO_ACCESS)
        {
            return true;
        }else
        {
            return false;
        }
    }

    public boolean isOccupyingKvm()
    {
        if(getMode()==MODE_KVM)
        {
            return true;
        }else
        {
            return false;
        }
    }

    public boolean isLocked()
    {
        if(getMode()==MODE_LOCKED)
        {
            return true;
        }else
        {
            return false;
        }
    }

    public boolean isOccupyingKm()
    {
        if(getMode()==MODE_KM)
        {
            return true;
        }else
        {
            return false;
        }
    }

    public boolean isOccupying()
    {
    	return isOccupyingKm()||isOccupyingKvm();
    }

    public boolean isViewOnly()
    {
        if(getMode()==MODE_VIEW)
        {
            return true;
        }else
        {
            return false;
        }
    }

    public boolean isGroup()
    {
        if((flags&FLAG_GROUP)!=0)
        {
            return true;
        }else
        {
            return false;
        }
    }
    public boolean isIdle()
    {
        if(getMode()==MODE_IDLE)
        {
            return true;
        }else
        {
            return false;
        }
    }
    public static String formatIp(byte[] data,int start,int length)
    {
        String ret="";
        try
        {
            for(int i=0;i<length;i++)
            {
                String nextPart;
                nextPart=Integer.toString(data[i+start]&0xFF,10);
                ret+=nextPart+".";
            }
        }catch(ArrayIndexOutOfBoundsException aioobe){}
        return ret.substring(0,ret.length()-1);
    }
}
