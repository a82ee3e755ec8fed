/*
 * Runs the applet's startSession on a new thread instead of the caller's.
 */
package unnamed;

class SessionThread extends Thread {
   final LoginApplet owner;

   SessionThread(LoginApplet applet) {
      this.owner = applet;
   }

   @Override
   public void run() {
      this.owner.startSession();
   }
}
