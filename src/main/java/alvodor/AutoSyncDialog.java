/*
 * Shows a small modal "Please wait ..." dialog and treats the sync as failed if the dialog is
 * still open after 20 seconds. A one-shot timer started in the constructor fires
 * SyncTimeoutListener, which calls onSyncFailed to show a message and dispose; dispose stops the
 * timer, so closing earlier cancels that message.
 */
package alvodor;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.Timer;

public class AutoSyncDialog extends JDialog {

   Timer syncTimer;
   private JLabel waitLabel;

   public AutoSyncDialog(Dialog parent) {
      super(parent, "Auto Sync", true);
      initComponents();

      syncTimer = new Timer(20000, new SyncTimeoutListener(this));
      syncTimer.setRepeats(false);
      syncTimer.start();
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      // Centres a 200 by 68 box, overriding the size pack chose; on a 1920 by 1080 screen it lands
      // at 860, 506.
      setBounds((dim.width - 200) / 2, (dim.height - 68) / 2, 200, 68);
      ClientFrame.windowRegistry.register(this);
   }

   final void onSyncFailed() {
      ByteUtil.showMessage(this, "Sync failed !", "Message", 1);
      dispose();
   }

   @Override
   public void dispose() {
      syncTimer.stop();
      super.dispose();
   }

   private void initComponents() {
      waitLabel = new JLabel();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Auto Sync");
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      getContentPane().setLayout(null);

      waitLabel.setText("Please wait ...");
      getContentPane().add(waitLabel);
      waitLabel.setBounds(0, 10, 170, 20);

      pack();
   }

}
