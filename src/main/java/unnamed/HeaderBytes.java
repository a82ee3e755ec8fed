package unnamed;

/**
 * Holds the six single-byte register values. The cylinder number is split across two of them.
 */
class HeaderBytes {
    byte status;

    byte head;

    byte sector;

    byte sectorCount;

    byte cylinderHigh;

    byte cylinderLow;

    /** Combines the high and low cylinder bytes into an unsigned 16-bit value. */
    public int getCylinder() {
        return (((int) cylinderHigh & 0xff) << 8) | ((int) cylinderLow & 0xff);
    }
}
