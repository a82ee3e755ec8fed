/*
 * Video-session settings: bandwidth, quality and colour fields, a table of curve point pairs,
 * snapshot and on-screen options, and a Properties map. clone builds a fresh instance through the
 * constructor and copies the fields into it, making new arrays for the curves. equals compares the
 * same fields one by one. loadPoints and savePoints move curves 11 to 15 between the table and a
 * flat array of 16-bit values, walking the table in the same order so that one reverses the other.
 */
package aten.Setting;

import aten.CC2000Client.CC2000ClientShell;

import aten.BinaryCodec;

import java.io.Serializable;
import java.util.Properties;

public class VSData implements Serializable , Cloneable
{
	public static final int MAX_HOTKEYS = 10;
	public static final int MAX_HOTKEY_KEYS = 32;

	public int BandWidthEnable;
	public int BandWidthControl;
	public int DTC=4;
	public int Quality=75;
	public int RedFix;
	public int GreenFix;
	public int BlueFix;
	public int lastcurveindex=0;
	public int lastrefreshseconds=10;
	public boolean enableautorefresh=false;
	public int tc=6;
	public boolean GreyModeEnable=false;

	// Curve point pairs; -1 marks an unset value
	public int[][][] points =
	{
		{{0,0},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},
	 	 {-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{0xff,0xff}},
		{{0,0},{-1,0},{-1,3},{-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{133,106},{-1,108},{-1,83},
		 {-1,-1},{-1,-1},{-1,-1},{218,255},{-1,255},{-1,254}},
		{{-1,1},{-1,2},{29,2},{-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{133,106},{-1,108},{-1,83},
		 {-1,-1},{-1,-1},{-1,-1},{228,255},{-1,255},{-1,254}},
		{{0,0},{-1,-1},{-1,-1},{-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{-1,106},{142,100},{-1,83},
		 {-1,-1},{-1,-1},{-1,-1},{224,255},{-1,255},{-1,254}},
		{{-1,0},{-1,0},{24,0},{-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{-1,106},{142,100},{-1,83},
		 {-1,-1},{-1,-1},{-1,-1},{229,255},{-1,255},{-1,254}},
		{{0,0},{-1,-1},{-1,-1},{-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{-1,106},{147,96},{-1,83},
		 {-1,-1},{-1,-1},{-1,-1},{224,255},{-1,255},{-1,254}},
		{{-1,2},{20,0},{-1,1},{-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{-1,106},{147,96},{-1,83},
		 {-1,-1},{-1,-1},{-1,-1},{-1,255},{235,255},{-1,254}},
		{{0,0},{-1,-1},{-1,-1},{-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{-1,106},{-1,92},{152,91},
		 {-1,-1},{-1,-1},{210,255},{-1,255},{-1,255},{-1,254}},
		{{-1,0},{15,1},{-1,-1},{-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{-1,106},{-1,92},{152,91},
		 {-1,-1},{-1,-1},{-1,255},{-1,255},{240,255},{-1,254}},
		{{0,0},{-1,-1},{-1,-1},{-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{-1,106},{-1,92},{156,86},
		 {-1,-1},{-1,-1},{204,254},{-1,255},{-1,255},{-1,254}},
		{{-1,0},{10,0},{-1,-1},{-1,207},{-1,170},{-1,158},{-1,165},{-1,119},{-1,106},{-1,92},{156,86},
		 {-1,-1},{-1,-1},{-1,255},{-1,255},{245,255},{-1,254}},
		{{0,0},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},
		 {-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{255,255}},
		{{0,0},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},
		 {-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{255,255}},
		{{0,0},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},
		 {-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{255,255}},
		{{0,0},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},
		 {-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{255,255}},
		{{0,0},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},
		 {-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{255,255}},
};


	/**
	 * The constructor replaces this initial value with CC2000ClientShell.getAppDir().
	 */
	public String snapShotDirectory=".";
	public String snapShotFormat="JPG";
	public int snapShotQuality = 75;

	/**
	 * The constructor allocates 47 entries, all true; clone and equals index the other instance up
	 * to this array's length, so both instances must keep the same size.
	 */
	public boolean[] IconConfig ;

	public int softkeyboardindex=1;
	public int softkeyboardOSIdx=0;
	public int cursorMode=1;
	public int scalemode=0;
	public boolean osdIconMode = false;
	public boolean osdShowChannel = true;
	public boolean osdTrans = true;
	/**
	 * clone copies the copy's length and equals loops over this one's length, so both rely on four
	 * entries on each side.
	 */
	public int[] reserved1 = new int[4];

	public int lastnetworkindex=3;

 	/**
 	 * Compared first in equals; clone uses Properties.clone, which copies the key-value table but
 	 * not the keys and values themselves.
 	 */
 	public Properties teminalProps = new Properties();
	public static final int DataVersion = 30;

	public VSData()
	{
		// default data
		snapShotDirectory = CC2000ClientShell.getAppDir();
		// clone depends on this allocation, since it copies into newData.IconConfig without
		// creating that array.
		IconConfig =new boolean[47];
		for (int i=0; i< IconConfig.length; i++)
		{
			IconConfig[i]=true;
		}
	}

	public static VSData backupData = null;

	/**
	 * Allocates fresh second- and third-level arrays in dest for each src entry, so dest shares no
	 * rows with src. dest must have at least src.length slots, or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	void copyArrays(int[][][] src, int[][][] dest)
	{
		for (int i=0; i< src.length; i++)
		{
			dest[i] = new int [src[i].length][];
			for (int j=0; j< src[i].length; j++)
			{
				dest[i][j]= new int[src[i][j].length];
				System.arraycopy(src[i][j],0,dest[i][j],0,src[i][j].length);
			}
		}
	}

	public int[][][] getCurveData()
	{
		// A new top-level array sized to points lets copyArrays fill it, so callers get curves
		// they can change without touching this object.
		int[][][] x = new int[points.length][][];
		copyArrays(points,x);
		return x;
	}

	public void setCurveData(int[][][] x)
	{
		// Copies into the existing points array. A table with more than its 16 curves throws, and
		// a shorter one leaves the remaining curves as they were.
		copyArrays(x,points);
	}

	public Object clone()
	{
		// Going through the constructor gives the copy its own IconConfig and reserved1 arrays to
		// copy into. snapShotDirectory is reset there and overwritten below.
		VSData newData = new VSData();
		newData.BandWidthEnable = this.BandWidthEnable;
		newData.BandWidthControl = this.BandWidthControl;
		newData.DTC = this.DTC;
		newData.Quality = this.Quality;
		newData.RedFix = this.RedFix;
		newData.GreenFix = this.GreenFix;
		newData.BlueFix = this.BlueFix;
		newData.lastcurveindex = this.lastcurveindex;
		newData.lastrefreshseconds = this.lastrefreshseconds;
		newData.enableautorefresh = this.enableautorefresh;
		newData.tc = this.tc;
		newData.GreyModeEnable = this.GreyModeEnable;
		// getCurveData returns new arrays, so editing the clone's curves leaves this object's
		// curves intact.
		newData.points = this.getCurveData();
		System.arraycopy(IconConfig, 0, newData.IconConfig, 0, IconConfig.length);
		newData.snapShotDirectory = this.snapShotDirectory;
		newData.snapShotFormat = this.snapShotFormat;
		newData.snapShotQuality = this.snapShotQuality;
		newData.softkeyboardindex = this.softkeyboardindex;
		newData.softkeyboardOSIdx = this.softkeyboardOSIdx;
		newData.cursorMode = this.cursorMode;
		newData.osdIconMode = this.osdIconMode;
		newData.osdTrans = this.osdTrans;
 		newData.osdShowChannel = this.osdShowChannel;
 		newData.scalemode = this.scalemode;
 		newData.lastnetworkindex = this.lastnetworkindex;
 		System.arraycopy(reserved1,0,newData.reserved1,0,newData.reserved1.length);
 		newData.teminalProps = (Properties)this.teminalProps.clone();
		return newData;
	}
	public boolean equals(Object obj)
	{
		if (obj==null) return false;
		VSData newData = (VSData)obj;
 		// Properties.equals compares the two key-value maps entry by entry.
 		if (!this.teminalProps.equals(newData.teminalProps)) return false;

		if (BandWidthEnable != newData.BandWidthEnable) return false;
		if (BandWidthControl != newData.BandWidthControl) return false;
		if (DTC != newData.DTC) return false;
		if (Quality != newData.Quality) return false;
		if (RedFix != newData.RedFix) return false;
		if (GreenFix != newData.GreenFix) return false;
		if (BlueFix != newData.BlueFix) return false;
		if (lastcurveindex != newData.lastcurveindex) return false;
		if (lastrefreshseconds != newData.lastrefreshseconds) return false;
		if (enableautorefresh != newData.enableautorefresh) return false;
		if (tc != newData.tc) return false;
		if (GreyModeEnable != newData.GreyModeEnable) return false;

		// Two nulls match here, while one null against a string does not.
		if (newData.snapShotDirectory == null ? snapShotDirectory != null : !newData.snapShotDirectory.equals(snapShotDirectory)) return false;
		if (newData.snapShotFormat == null ? snapShotFormat != null : !newData.snapShotFormat.equals(snapShotFormat)) return false;
		if (newData.snapShotQuality != snapShotQuality) return false;
		if (newData.softkeyboardindex != softkeyboardindex) return false;
		if (newData.softkeyboardOSIdx != softkeyboardOSIdx) return false;
		if (newData.cursorMode != cursorMode) return false;
		if (newData.scalemode != scalemode) return false;

		if (newData.osdIconMode != osdIconMode) return false;
		if (newData.osdTrans != osdTrans) return false;
		if (newData.osdShowChannel != osdShowChannel) return false;

		if (newData.lastnetworkindex != lastnetworkindex) return false;

		for (int i=0; i< reserved1.length; i++)
		{
			if (newData.reserved1[i] != reserved1[i]) return false;
		}

		int[][][] aData =this.points;
		int[][][] bData = newData.points;
		// Curves are compared by shape as well as content, so tables whose curve count or row
		// sizes differ are unequal.
		if (aData.length!= bData.length) return false;
		for (int i=0; i< IconConfig.length; i++)
		{
			if (IconConfig[i] != newData.IconConfig[i]) return false;
		}
		for (int i=0; i< aData.length; i++)
		{
			if (aData[i].length!= bData[i].length) return false;
			for (int j=0; j< aData[i].length; j++)
			{
				if (aData[i][j].length!= bData[i][j].length) return false;
				for (int k=0; k< aData[i][j].length; k++)
				{
					if (aData[i][j][k]!= bData[i][j][k]) return false;
				}
			}
		}
		return true;
	}

	// Curves 11 to 15 are stored as consecutive 16-bit values
	public void loadPoints(byte[] data)
	{
		// A null array leaves the curves unchanged.
		if (data==null) return;
		// The walk starts at curve 11 and fills each curve's 17 pairs value by value, x then y,
		// before moving on. So 68 bytes fill one curve, and 340 bytes fill curves 11 to 15.
		int index=11;
		int count1 = 0;
		int count2 = 0;

		for (int i=0; i< data.length; i+=2)
		{
			// The one-element array carries the offset into BinaryCodec.readShort. The cast to
			// short keeps the sign, so a read value of 0xFFFF becomes -1, the unset marker.
			short a = (short)BinaryCodec.readShort(data, new int[] {i});
			points[index][count1][count2] = a;
			count2++;
			if (count2>=points[index][count1].length)
			{
				count2 =0;
				count1++;
			}
			// Input longer than 340 bytes moves index to 16, beyond the table, and throws
			// ArrayIndexOutOfBoundsException on the next read. Shorter input leaves the later
			// values unchanged.
			if (count1>=points[index].length)
			{
				index++;
				count1=0;
				count2=0;
			}
		}
	}
	public byte[] savePoints()
	{
		// The size comes from curve 0's shape: 17 pairs × 2 values × 2 bytes × 5 curves = 340
		// bytes. It assumes curves 11 to 15 have that same shape.
		byte[] data = new byte[points[0].length*points[0][0].length*2*5];
		int index=11;
		int count1 = 0;
		int count2 = 0;

		for (int i=0; i< data.length; i+=2)
		{
			// The cast keeps the low 16 bits, so the -1 marker is stored as 0xFFFF, which
			// loadPoints turns back into -1.
			BinaryCodec.putShort(data,i,(short)points[index][count1][count2]);
			count2++;
			if (count2>=points[index][count1].length)
			{
				count2 =0;
				count1++;
			}
			// With 340 bytes the loop ends just as curve 15 is finished; index then becomes 16 and
			// is never read.
			if (count1>=points[index].length)
			{
				index++;
				count1=0;
				count2=0;
			}
		}
		return data;
	}
 }
