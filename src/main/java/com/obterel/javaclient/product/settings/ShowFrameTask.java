/*
 * Makes the given session's messageDialog visible each time run is called.
 */
package com.obterel.javaclient.product.settings;

class ShowFrameTask implements Runnable {

    final VncSession session;

    public void run() {
        session.messageDialog.setVisible(true);
    }

    ShowFrameTask(VncSession vncsession) {
        session = vncsession;
    }
}
