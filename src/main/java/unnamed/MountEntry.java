package unnamed;

/**
 * Plain field holder; every new entry starts with selected false.
 */
class MountEntry {
   int index;
   String label;
   int size;
   int offset;
   int count;
   int flags;
   boolean selected;

   MountEntry() {
      this.selected = false;
   }
}
