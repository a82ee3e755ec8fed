package unnamed;

import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Lets a dialog survive suspend and resume of the main window by disposing it and recreating it
 * later.
 */
public class BaseDialog implements StatusListener {
   JDialog dialog;
   Point location;
   private boolean wasVisible = false;
   JFrame frame;

   public void registerListener() {
      JCs9k.getInstance().mainWindow.addStatusListener(this);
   }

   boolean isDialogVisible() {
      return this.dialog != null?this.dialog.isVisible():false;
   }

   void showDialog(boolean visible) {
   }

   // Hides and disposes the dialog, remembering its visibility and position
   @Override
   public void onConfirm(StatusEvent event) {
      // Read before the dialog is set to null below.
      this.wasVisible = this.isDialogVisible();
      if(this.dialog != null) {
         this.dialog.setVisible(false);
         this.dialog.dispose();
         // The position is read after dispose and kept for onCancel.
         this.location = this.dialog.getLocation();
      }

      this.dialog = null;
   }

   // Re-creates the dialog at its previous position if it was visible
   @Override
   public void onCancel(StatusEvent event) {
      if(this.wasVisible) {
         // Depends on showDialog assigning a new dialog; the empty base version leaves it null,
         // and setLocation would then throw.
         this.showDialog(this.wasVisible);
         this.dialog.setLocation(this.location);
      }

   }

   JFrame getFrame() {
      return JCs9k.getInstance().mainWindow.getActiveFrame();
   }

   @Override
   public void onClose(StatusEvent event) {
      this.showDialog(false);
   }
}
