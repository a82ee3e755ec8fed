/*
 * Maps int keys to int values in two parallel arrays sorted by key, with size counting the used
 * slots. Lookups run binarySearch over the used range. Inserting finds the key's slot or its
 * encoded insertion point; a new key shifts the later entries up one slot, while an existing key
 * is overwritten in place. When the arrays are full, capacity grows by an increment that doubles
 * each time.
 */
package unnamed;

import java.io.Serializable;

public class SortedIntMap implements Serializable {
	private int[] keys = null;
	private int[] values = null;
	private int capacity;
	private int size;
	private int growth;

	// Returns the index of key, or -(insertion point) - 1 when it is absent.
	public static int binarySearch(int[] array, int low, int high, int key) {
		// Example: searching for 5 in [1, 3, 7], mid 1 holds 3 < 5, so the search moves to 2..2.
		// There 7 > 5 with no room below, giving -2 - 1 = -3, insertion point 2. The -mid - 2
		// branch encodes insertion point mid + 1 when the key exceeds everything left.
		int mid = (low + high) >> 1;
		int midValue = array[mid];
		if (midValue > key && low <= mid - 1) {
			return binarySearch(array, low, mid - 1, key);
		} else if (midValue < key && mid + 1 <= high) {
			return binarySearch(array, mid + 1, high, key);
		} else if (midValue == key) {
			return mid;
		} else {
			return midValue > key ? -mid - 1 : -mid - 2;
		}
	}

	SortedIntMap() {
		this(10);
	}

	SortedIntMap(int initialCapacity) {
		this.capacity = initialCapacity;
		this.keys = new int[this.capacity];
		this.values = new int[this.capacity];
		this.size = 0;
		this.growth = 2;
	}

	/**
	 * Works like put but touches only keys; the values array is neither grown nor shifted.
	 */
	void insertKey(int key) {
		if (this.size == this.capacity) {
			// From the initial 10 with growth 2, the first full insert gives growth 4 and capacity
			// 14, the next gives growth 8 and capacity 22.
			this.growth *= 2;
			this.capacity += this.growth;
			int[] newKeys = new int[this.capacity];
			System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
			this.keys = newKeys;
		}

		int index = this.indexOf(key);
		if (index < 0) {
			index = -index - 1;
			if (this.size > 0) {
				// Shifts the size - index entries from index up one slot; the growth step above
				// guarantees the spare slot.
				System.arraycopy(this.keys, index, this.keys, index + 1, this.size - index);
			}

			++this.size;
		}

		this.keys[index] = key;
	}

	void put(int key, int value) {
		if (this.size == this.capacity) {
			this.growth *= 2;
			this.capacity += this.growth;
			int[] newKeys = new int[this.capacity];
			int[] newValues = new int[this.capacity];
			System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
			System.arraycopy(this.values, 0, newValues, 0, this.values.length);
			this.keys = newKeys;
			this.values = newValues;
		}

		int index = this.indexOf(key);
		if (index < 0) {
			index = -index - 1;
			if (this.size > 0) {
				System.arraycopy(this.keys, index, this.keys, index + 1, this.size - index);
				System.arraycopy(this.values, index, this.values, index + 1, this.size - index);
			}

			++this.size;
		}

		this.keys[index] = key;
		this.values[index] = value;
	}

	int getSize() {
		return this.size;
	}

	int indexOf(int key) {
		// An empty map reports -1, which decodes to insertion point 0.
		return this.size == 0 ? -1 : binarySearch(this.keys, 0, this.size - 1, key);
	}

	int keyAt(int index) {
		return this.keys[index];
	}

	int valueAt(int index) {
		return this.values[index];
	}
}
