/*
 * A small non-modal window titled "Macro" with Record, Done, Cancel and Show buttons in a row. The
 * window is built on the first request to show it, then only shown and hidden. Its position is
 * kept across hides, and on the first show it is taken from the viewer's top-left corner.
 */
package unnamed;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class RecordDialog extends BaseDialog
{
  public JButton recordButton = new JButton("Record");
  JButton doneButton = new JButton("Done");
  JButton cancelButton = new JButton("Cancel");
  JButton showButton = new JButton("Show");

  JFrame dialogFrame = new JFrame();

  static int count = 0;
  static int mode = 0;
  static final int DEFAULT_X = 30;
  static final int DEFAULT_Y= 30;

  RecordDialog self = this;

  public RecordDialog(ActionListener listener)
  {
    recordButton.setMargin(new Insets(0,0,0,0));
    doneButton.setMargin(new Insets(0,0,0,0));
    cancelButton.setMargin(new Insets(0,0,0,0));
    showButton.setMargin(new Insets(0,0,0,0));

    recordButton.setBounds(0,0,50,25);
    doneButton.setBounds(50,0,50,25);
    cancelButton.setBounds(100,0,50,25);
    showButton.setBounds(150,0,50,25);

    // All four buttons report to the one listener. Only Record gets an explicit action command;
    // the others report their label text, which is JButton's default.
    recordButton.addActionListener(listener);
    recordButton.setActionCommand("RecordControl");
    doneButton.addActionListener(listener);
    cancelButton.addActionListener(listener);
    showButton.addActionListener(listener);
  }

  @Override
  void setDialogVisible(boolean enable) {
    if (enable) {
      if (window != null) {
        window.setVisible(true);
        return;
      } else {
        window= new JDialog(getOwnerFrame(), "Macro", false);
        // Closing is left to RecordDialogCloseListener, which hides the window so it can be shown
        // again.
        window.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        window.setFocusable(true);
        window.getContentPane().setLayout(null);
        window.getContentPane().add(recordButton);
        window.getContentPane().add(doneButton);
        window.getContentPane().add(cancelButton);
        window.getContentPane().add(showButton);
        window.setResizable(false);
        window.setSize(210,60);

        if (lastLocation == null) {
          Rectangle newBounds = JCs9k.getInstance().mainWindow.viewer.getBounds();
          int xposition = newBounds.x;
          int yposition = newBounds.y;
          lastLocation = new Point(xposition, yposition);
        }

        window.setLocation(lastLocation);
        window.addWindowListener(new RecordDialogCloseListener(this));
        initDialog();
        window.setVisible(true);
      }
    } else {
      if (window != null  ) {
        lastLocation = window.getLocation();
        window.setVisible(false);
      }
    }
  }

  /**
   * mode is static, so every RecordDialog shares it. The Record label becomes Clear whatever value
   * is passed.
   */
  public void setMode(int mode)
  {
    RecordDialog.mode = mode;
    recordButton.setText("Clear");
  }

  public static void showRecorder()
  {
    // Swing ignores the null listener, so this recorder's buttons have no action handlers.
    RecordDialog recordDialog = new RecordDialog(null);
    recordDialog.setDialogVisible(true);
  }

  public void setDialogTitle( String s )
  {
    // Does nothing until the window has been built by the first show.
    if( window != null)
      window.setTitle(s);
  }
}
