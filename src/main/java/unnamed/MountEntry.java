package unnamed;

/**
 * Plain field holder; every new entry starts with enabled false.
 */
class MountEntry {
   int index;
   String path;
   int status;
   int offset;
   int length;
   int flags;
   boolean enabled;
   int minSize;
   int maxSize;
   int volumeSize;

   MountEntry() {
      this.enabled = false;
   }
}
