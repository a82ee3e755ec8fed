/*
 * Public holder pairing a 16-byte buffer, made by the constructor, with an object value that
 * starts null.
 */
package aten.utils;

public class Slot{
  public byte[] bytes = null;
  public Object value = null;

  public Slot(){
	super();
	bytes = new byte[16];
	value = null;
  }
}
