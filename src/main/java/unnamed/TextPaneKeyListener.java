/*
 * Handles Enter and Escape typed in an address text pane. Enter turns line breaks into spaces,
 * trims the text and passes it to Main.parseAddress: 0 closes the dialog, otherwise the cleaned
 * text is written back. Escape (character 27) closes the dialog.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextPane;

class TextPaneKeyListener extends KeyAdapter
{
  final JTextPane  textPane;
  final Main main;

  TextPaneKeyListener(Main main, JTextPane tp)
  {
    this.main = main;
    this.textPane = tp;
  }

  @Override
  public void keyTyped(KeyEvent e)
  {
    if(e.getKeyChar() == '\n')
    {
      String text = textPane.getText();
      text = textPane.getText().replace('\n',' ').replace('\r',' ').trim();
      if(main.parseAddress(text)==0)
      {
        main.closeDialog();
        return;
      }
      textPane.setText(text);
    }
    if(e.getKeyChar() == 27)
    {
      main.closeDialog();
      return;
    }
  }
}
