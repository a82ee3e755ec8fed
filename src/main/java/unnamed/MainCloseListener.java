/*
 * Calls the owning Main's closeDialog when the user tries to close the window.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainCloseListener extends WindowAdapter
{
  final Main main;

  MainCloseListener(Main main)
  {
    this.main = main;
  }

  @Override
  public void windowClosing(WindowEvent e)
  {
    main.closeDialog();
  }
}
