/*
 * Keeps parallel per-entry arrays sized together by allocate, and formats an entry as its name, a
 * bracketed one-based index and an optional suffix.
 */
package com.obterel.javaclient;

    public class IndexedEntryTable {
        public int size;
        public int ids[];
        public int indexes[];
        public int types[];
        public int offsets[];
        public String names[];
        public String suffixes[];

        /**
         * A count of zero or less leaves the arrays null, so formatEntry needs a positive count
         * allocated first.
         */
        public void allocate(int num) {
            size = num;
            if (size > 0) {
                ids = new int[size];
                indexes = new int[size];
                types = new int[size];
                offsets = new int[size];
                offsets = new int[size];
                names = new String[size];
                suffixes = new String[size];
            }
            else {
                ids = null;
                indexes = null;
                types = null;
                offsets = null;
            }
        }


        public String formatEntry(int i) {
            String e = names[i] + "/[";
            // pad the one-based number to two digits
            if (indexes[i] + 1 < 10) {
                e = e + "0";
            }
            // Name disk with index 2 gives "disk/[03]"; index 9 gives [10] without padding.
            e = e + (indexes[i] +1) + "]";
            if (suffixes[i] != null) {
                e = e + suffixes[i];
            }

            return e;
        }



    }
