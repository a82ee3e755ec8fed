package com.obterel.javaclient.product.knproduct;

/**
 * One medium of a USB-redirection mount list (DongleController): its request id, option, mode
 * (0 image, 1 file, 2 directory) and whether it is a test mount still pending.
 */
class MountRecord {
    boolean test;
    boolean pending;
    int option;
    int requestId;
    int mode;
}
