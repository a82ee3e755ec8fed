/*
 * Maps int keys to int values in two parallel arrays, keeping keys in ascending order in the first
 * count slots so that lookups can use binary search. put and insert shift later entries right to
 * open a slot, or overwrite in place when the key is already present. Both grow the arrays by an
 * increasing step when full.
 */
package alvodor;

import java.io.Serializable;

public class SortedIntMap implements Serializable
{

    private int keys[] = null;
    private int values[] = null;
    private int capacity;
    private int count;
    private int growStep;

    SortedIntMap(int initialSize)
    {
        capacity = initialSize;
        keys = new int[capacity];
        values = new int[capacity];
        count = 0;
        growStep = 2;
    }

    SortedIntMap()
    {
        this(10);
    }

    void insert(int key)
    {
        if(count == capacity)
        {
            // The growth step doubles before each use: from the default capacity of 10, the first
            // growth adds 4 (capacity 14), the next adds 8 (22), then 16 (38).
            growStep *= 2;
            capacity += growStep;
            int temp[] = new int[capacity];
            System.arraycopy(keys, 0, temp, 0, keys.length);
            keys = temp;
        }
        int index = indexOf(key);
        if(index < 0)
        {
            index = -index - 1;
            if(count > 0)
                System.arraycopy(keys, index, keys, index + 1, count - index);
            count++;
        }
        keys[index] = key;
    }

    void put(int key, int value)
    {
        if(count == capacity)
        {
            growStep *= 2;
            capacity += growStep;
            int tempkeys[] = new int[capacity];
            int tempvalues[] = new int[capacity];
            System.arraycopy(keys, 0, tempkeys, 0, keys.length);
            System.arraycopy(values, 0, tempvalues, 0, values.length);
            keys = tempkeys;
            values = tempvalues;
        }
        int index = indexOf(key);
        if(index < 0)
        {
            index = -index - 1;
            if(count > 0)
            {
                System.arraycopy(keys, index, keys, index + 1, count - index);
                System.arraycopy(values, index, values, index + 1, count - index);
            }
            count++;
        }
        keys[index] = key;
        values[index] = value;
    }

    int size()
    {
        return count;
    }

    /**
     * Returns the key's index, or -(insertion point) - 1 when the key is absent; an empty map
     * gives -1, meaning insertion point 0.
     */
    int indexOf(int key)
    {
        return count != 0 ? binarySearch(keys, 0, count - 1, key) : -1;
    }

    int keyAt(int i)
    {
        return keys[i];
    }

    int valueAt(int i)
    {
        return values[i];
    }

    /**
     * Recursive search over haystack[lowIndex..highIndex], which must be sorted ascending and
     * non-empty; + binds before >>, so index is the midpoint. Example: searching for 5 in {3, 7}
     * checks index 0 (3 < 5), then index 1 (7 > 5, no lower range left), and returns -1 - 1 = -2,
     * which is insertion point 1.
     */
    public static int binarySearch(int haystack[], int lowIndex, int highIndex, int needle)
    {
        int index = lowIndex + highIndex >> 1;
        int currentNeedle = haystack[index];
        if(currentNeedle > needle && lowIndex <= index - 1)
            return binarySearch(haystack, lowIndex, index - 1, needle);
        if(currentNeedle < needle && index + 1 <= highIndex)
            return binarySearch(haystack, index + 1, highIndex, needle);
        if(currentNeedle == needle)
            return index;
        if(currentNeedle > needle)
            return -index - 1;
        else
            return -index - 2;
    }
}
