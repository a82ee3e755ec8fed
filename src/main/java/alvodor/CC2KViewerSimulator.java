/*
 * Fills the static AppState connection fields, secret, key and IV with fixed values, then creates
 * and starts an IP8000Session.
 */
package alvodor;

import aten.AppState;

public class CC2KViewerSimulator {

   public static void main(String args[]) {
      AppState.port = 9000;
      AppState.host = "10.0.0.155";
      AppState.username = "administrator";

      String password = "1234567890abcdef";
      AppState.secret = password.getBytes();
      AppState.key = new byte[16];
      AppState.iv = new byte[16];

      for (int i = 0; i < 16; i++) {
         AppState.key[i] = (byte) (i + 1);
         AppState.iv[i] = (byte) (i + 1);
      }

      IP8000Session session = new IP8000Session();
      session.start();
   }

}
