package com.obterel.javaclient;

import java.io.Serializable;

public class BlockIndex implements Serializable
{
    private int capacity;
    private int size;
    private int growth;

    private int [] keys = null;
    private int [] values = null;

    // Returns the index of key, or -(insertion point) - 1 when it is absent
    static public int binarySearch(int[] a, int fromIndex, int toIndex, int key) {
        int lower = fromIndex;
        int upper = toIndex;
        int mid=(lower+upper)>>1;
        if (a[mid]>key) {
            if (fromIndex<=mid-1)
                return binarySearch(a, fromIndex, mid-1, key);
        } else if (a[mid]<key) {
            if (mid+1<=toIndex)
                return binarySearch(a, mid+1, toIndex, key);
        }
        if (a[mid]==key)
            return mid;
        if (a[mid]>key)
            return -mid-1;
        else
            return -mid-2;
    }

    BlockIndex()
    {
        this(10);
    }

    BlockIndex(int capacity)
    {
        this.capacity = capacity;

        this.keys = new int [this.capacity];
        this.values = new int [this.capacity];

        this.size = 0;
        this.growth = 2;
    }

    void add(int key)
    {
        if (this.size == this.capacity)
        {
            growth *= 2;
            this.capacity += growth;

            int [] newIndices = new int [this.capacity];
            System.arraycopy(this.keys, 0, newIndices, 0, this.keys.length);

            this.keys = newIndices;
        }

        int idx = this.indexOf(key);
        if (idx < 0)
        {
            idx = -idx - 1;

            if (this.size > 0)
                System.arraycopy(this.keys, idx, this.keys, idx + 1, this.size - idx);

            this.size++;
        }

        this.keys[idx] = key;
    }

    void put(int key, int value)
    {
        if (this.size == this.capacity)
        {
            growth *= 2;
            this.capacity += growth;

            int [] newIndices = new int [this.capacity];
            int [] newValues = new int [this.capacity];
            System.arraycopy(this.keys, 0, newIndices, 0, this.keys.length);
            System.arraycopy(this.values, 0, newValues, 0, this.values.length);

            this.keys = newIndices;
            this.values = newValues;
        }

        int idx = this.indexOf(key);
        if (idx < 0)
        {
            idx = -idx - 1;

            if (this.size > 0)
            {
                System.arraycopy(this.keys, idx, this.keys, idx + 1, this.size - idx);
                System.arraycopy(this.values, idx, this.values, idx + 1, this.size - idx);
            }

            this.size++;
        }

        this.keys[idx] = key;
        this.values[idx] = value;
    }

    int size()
    {
        return this.size;
    }

    int indexOf(int key)
    {
        if (this.size == 0)
            return -1;

        return binarySearch(this.keys, 0, this.size - 1, key);
    }

    int keyAt(int index)
    {
        return this.keys[index];
    }

    int valueAt(int index)
    {
        return this.values[index];
    }
}
