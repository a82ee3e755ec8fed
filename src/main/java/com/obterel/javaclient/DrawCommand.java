package com.obterel.javaclient;

/**
 * One drawing request for the on-screen display: what to draw (type, subType), on which layer,
 * where (left, top, right, bottom, destX, destY), how (flags, extFlags, style, layout, colour)
 * and with what (data, the first length bytes).
 */
public class DrawCommand
{
	public int type;
	public int subType;
	public int layer;
	public int option;
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int destX;
	public int destY;
	public int imageId;
	public int cacheId;
	public int flags;
	public int extFlags;
	public int style;
	public int red;
	public int green;
	public int blue;
	public int transparent;
	public int layout;
	public int length;
	public byte[] data;
}
