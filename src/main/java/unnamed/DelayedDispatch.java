/*
 * Waits one second, then takes the ScanFrame at index from the server through getSequenceUnlocked
 * and queues its events when the server's target is a KeyEventSender; any exception, interruption
 * included, is only printed.
 */
package unnamed;

class DelayedDispatch implements Runnable {

    final int index;
    final BladeServer server;

    DelayedDispatch(BladeServer bladeServer, int i) {
        server = bladeServer;
        index = i;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000L);
            ScanFrame frame = server.getSequenceUnlocked(index);
            if (server.target instanceof KeyEventSender) {
                KeyEventSender sender = (KeyEventSender) server.target;
                sender.queueEvents(frame);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
