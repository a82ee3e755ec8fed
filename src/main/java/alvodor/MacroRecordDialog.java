/*
 * Builds a small non-modal toolbar window with Record, Done, Cancel and Show buttons in one
 * 25-pixel row, all wired to one listener supplied by the caller. The listener tells them apart by
 * action command: Record sends RecordControl, and the others send their own label. The close
 * button does nothing by default; RecordDialogCloseListener hides the window instead, and the
 * dialog is registered with ClientFrame.windowRegistry.
 */
package alvodor;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class MacroRecordDialog extends JDialog
{
   public JButton recordButton = new JButton("Record");
   JButton doneButton = new JButton("Done");
   JButton cancelButton =  new JButton("Cancel");
   JButton showButton =  new JButton("Show");
   JFrame frame = new JFrame();
   static int recordCount = 0;
   /**
    * Static, so every instance shares the last value passed to setState.
    */
   static int state = 0;
   static final int BUTTON_ROW_HEIGHT = 30;
   static final int COLUMN_HEIGHT = 30;
   MacroRecordDialog  self = this;

   public MacroRecordDialog(JFrame frame, ActionListener listener)
   {
      super(frame, "Macro", false);
      recordButton.setMargin(new Insets(0, 0, 0, 0));
      doneButton.setMargin(new Insets(0, 0, 0, 0));
      cancelButton.setMargin(new Insets(0, 0, 0, 0));
      showButton.setMargin(new Insets(0, 0, 0, 0));
      // The buttons sit side by side at x = 0, 50, 100 and 150, each 50 wide, filling 200 of the
      // 210-pixel width set below.
      recordButton.setBounds(0, 0, 50, 25);
      doneButton.setBounds(50, 0, 50, 25);
      cancelButton.setBounds(100, 0, 50, 25);
      showButton.setBounds(150, 0, 50, 25);
      recordButton.addActionListener(listener);
      recordButton.setActionCommand("RecordControl");
      doneButton.setActionCommand(doneButton.getText());
      doneButton.addActionListener(listener);
      cancelButton.addActionListener(listener);
      cancelButton.setActionCommand(cancelButton.getText());
      showButton.addActionListener(listener);
      showButton.setActionCommand(showButton.getText());
      setDefaultCloseOperation(0);
      setFocusable(true);
      getContentPane().setLayout(null);
      getContentPane().add(recordButton);
      getContentPane().add(doneButton);
      getContentPane().add(cancelButton);
      getContentPane().add(showButton);
      setResizable(false);
      setSize(210, 60);
      // place the dialog at the parent's top-left corner
      Rectangle rectangle = getParent().getBounds();
      int i = rectangle.x;
      int j = rectangle.y;
      setLocation(new Point(i, j));
      addWindowListener(new RecordDialogCloseListener(this));
      ClientFrame.windowRegistry.register(this);
   }

   /**
    * Whatever i is, the Record button is relabelled with the translated Clear text.
    */
   public void setState(int i)
   {
      state = i;
      Localizer localizer = Localizer.getInstance();
      recordButton.setText(localizer.translate("Clear"));
   }
}
