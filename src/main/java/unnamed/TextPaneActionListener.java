/*
 * On an action event, hands the text pane's full text to Main.parseAddress and closes Main's
 * dialog when that returns 0. Any other result leaves the dialog open.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextPane;

class TextPaneActionListener implements ActionListener
{
  final JTextPane textPane;
  final Main main;

  TextPaneActionListener(Main main, JTextPane textPane)
  {
    this.main = main;
    this.textPane = textPane;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    String text = textPane.getText();
    if(main.parseAddress(text)==0)
    {
      main.closeDialog();
      return;
    }
  }
}
