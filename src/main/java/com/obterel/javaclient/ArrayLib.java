/*
 * Static helpers that return new arrays instead of changing their input. The append, insert and
 * remove operations copy into a fresh array made with the input's runtime component type, so the
 * result can be cast back to the caller's own array type. Most Object[] methods reject a null
 * array through ArgumentNullException. unique and union remove duplicates through a Hashtable.
 * subArray and remove can hand back the input array itself. selfTest runs several operations on
 * empty arrays, and main prints its outcome.
 */
package com.obterel.javaclient;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;

/**
Contains static functions operating on arrays.
*/
public final class ArrayLib {

  public static void main(String[] args) {
    System.out.println(selfTest(args));
  }

  /**
   * Runs insertInt, append, insert and removeAt on empty or one-element arrays. Any exception is
   * printed and makes the result false, so true means none of them threw.
   */
  public static boolean selfTest(String[] args) {
    try {
      insertInt(new int[0], 0, 0);
      String[] a0 = (String[]) append(new String[0], "");
      String[] b1 = (String[]) insert(new String[0], "", 0);
      String[] c = (String[]) removeAt(new String[] {""}, 0);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    return true;
  }

  public static Object[] append(Object[] a, Object o) {
    ArgumentNullException.checkNotNull(a);
    ArgumentNullException.checkNotNull(o);

    // The new array takes the input's runtime component type, which is why the cast to String[] in
    // selfTest succeeds; a plain new Object[] would fail that cast.
    Object[] a2 = (Object[]) Array.newInstance(a.getClass().getComponentType(), a.length + 1);

    System.arraycopy(a, 0, a2, 0, a.length);
    a2[a.length] = o;

    return a2;
  }

  public static int[] appendInt(int[] a, int o) {
    // A null array is treated as empty, so appendInt(null, 5) gives {5}.
    if (a == null) return new int[] {o};
    int n = a.length;
    int[] a2 = new int[n + 1];
    System.arraycopy(a, 0, a2, 0, n);
    a2[n] = o;
    return a2;
  }

  public static boolean contains(Object[] a, Object o) {
    ArgumentNullException.checkNotNull(a);
    for (int i = 0; i < a.length; ++i) {
      if (ObjectUtils.objectsEqual(a[i], o)) return true;
    }
    return false;
  }

  public static boolean equalArrays(Object[] a, Object[] b) {
    // Two null arrays count as equal, but a single null does not. Elements are compared with
    // equals(), and a null element matches only null.
    if (a == null) return b == null;
    if (b == null) return false;
    if (a.length != b.length) return false;
    for (int i = 0; i < a.length; ++i) {
      Object oa = a[i];
      Object ob = b[i];
      if (oa == null) {
        if (ob != null) return false;
      } else {
        if (!oa.equals(ob)) return false;
      }
    }
    return true;
  }

  public static int[] insertInt(int[] a, int o, int index) {
    ArgumentNullException.checkNotNull(a);
    // index may equal a.length, which appends. For example, insertInt({1, 2}, 9, 1) copies {1},
    // writes 9, then copies {2}, giving {1, 9, 2}.
    if (index < 0 || index > a.length)
      throw new IllegalArgumentException("index out of range:  " + index);
    int n = a.length;
    int[] a2 = new int[n + 1];
    System.arraycopy(a, 0, a2, 0, index);
    a2[index] = o;
    System.arraycopy(a, index, a2, index + 1, n - index);
    return a2;
  }

  public static Object[] insert(Object[] a, Object o, int index) {
    ArgumentNullException.checkNotNull(a);
    ArgumentNullException.checkNotNull(o);
    // Uses the same index rule as insertInt, but an out-of-range index raises
    // IndexOutOfBoundsException instead.
    if (index < 0 || index > a.length) throw new IndexOutOfBoundsException("index out of range:  " + index);
    Object[] a2 = (Object[]) Array.newInstance(a.getClass().getComponentType(), a.length + 1);
    System.arraycopy(a, 0, a2, 0, index);
    a2[index] = o;
    System.arraycopy(a, index, a2, index + 1, a.length - index);
    return a2;
  }

  public static Object[] prepend(Object[] a, Object o) {
    ArgumentNullException.checkNotNull(a);
    ArgumentNullException.checkNotNull(o);

    Object[] a2 = (Object[]) Array.newInstance(a.getClass().getComponentType(), a.length + 1);
    // Copying to offset 1 leaves slot 0 free for the new element.
    System.arraycopy(a, 0, a2, 1, a.length);
    a2[0] = o;
    return a2;
  }

  public static void printAll(Object[] a) {
    for (int i = 0; i < a.length; ++i) {
      System.out.println(a[i]);
    }
  }

  public static Object[] removeAt(Object[] a, int index) {
    ArgumentNullException.checkNotNull(a);
    // Unlike insert, index must be strictly below a.length, so an empty array always throws.
    if (index < 0 || index >= a.length) throw new ArrayIndexOutOfBoundsException(index);
    Object[] a2 = (Object[]) Array.newInstance(a.getClass().getComponentType(), a.length - 1);
    System.arraycopy(a, 0, a2, 0, index);
    // a2.length - index is the number of elements after the removed one. For example, removing
    // index 1 from {x, y, z} copies x, then copies z into slot 1.
    System.arraycopy(a, index + 1, a2, index, a2.length - index);
    return a2;
  }

	/**
	 * Removes an object from an array using reference equality.  If the
	 * object is not found in the array, returns an array that has the
	 * same exact instance as the specified array.
	 */
	public static Object[] remove(Object[] a, Object o)
	{
		ArgumentNullException.checkNotNull(a);
		int i;
		int n = -1;

		// Only the first element that is the same reference as o is removed; equal but distinct
		// objects are left alone.
		for (i = 0; i < a.length; i++)
		{
			if (a[i] == o)
			{
				n = i;
				break;
			}
		}

		if (n > -1)
			return removeAt(a, n);
		else
			return a;
	}

  /**
  Removes duplicate elements from an array, using equals().
  */
  public static Object[] unique(Object[] a) {
    ArgumentNullException.checkNotNull(a);
    // Each element is both key and value, so equal elements collapse to one entry holding the last
    // occurrence. Hashtable rejects null keys, so a null element throws NullPointerException. The
    // output order follows the Hashtable's enumeration, not the input.
    Hashtable h = new Hashtable();
    for (int i = 0; i < a.length; ++i) {
      h.put(a[i], a[i]);
    }
    Object[] a2 = (Object[]) Array.newInstance(a.getClass().getComponentType(), h.size());
    int i = 0;
    for (Enumeration e = h.elements(); e.hasMoreElements();) {
      a2[i++] = e.nextElement();
    }
    return a2;
  }

  public static Object[] subArray(Object[] a, int start, int count) {
    ArgumentNullException.checkNotNull(a);
    // A range covering the whole array returns the same instance, so writes to the result also
    // change a. A bad start or count makes newInstance or arraycopy throw.
    if (start == 0 && count == a.length) return a;
    Object[] a2 = (Object[]) Array.newInstance(a.getClass().getComponentType(), count);
    System.arraycopy(a, start, a2, 0, count);
    return a2;
  }

  public static Object[] tail(Object[] a, int start) {
    // Takes everything from start to the end, so tail(a, 0) returns a itself.
    return subArray(a, start, a.length - start);
  }

  public static Object[] union(Object[] a, Object[] b) {
    // A null side is ignored and the other array is still de-duplicated; if both are null, the
    // result is null.
    if (a == null) {
      if (b == null) return null;
      else return unique(b);
    } else {
      if (b == null) return unique(a);
    }
    Class classA = a.getClass().getComponentType();
    Class classB = b.getClass().getComponentType();
    // The component types must be identical, not just compatible, because the result is created
    // with a's type.
    if (classA != classB) throw new IllegalArgumentException("arrays of different component types");
    // Both arrays go into one Hashtable, as in unique, so duplicates within and across them
    // collapse and the order is not kept.
    Hashtable h = new Hashtable();
    for (int i = 0; i < a.length; ++i) {
      h.put(a[i], a[i]);
    }
    for (int i = 0; i < b.length; ++i) {
      h.put(b[i], b[i]);
    }
    Object[] a2 = (Object[]) Array.newInstance(classA, h.size());
    int i = 0;
    for (Enumeration e = h.elements(); e.hasMoreElements();) {
      a2[i++] = e.nextElement();
    }
    return a2;
  }

  private ArrayLib() { }
}
