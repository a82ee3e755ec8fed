/*
 * Moves a panel into a new window: disposes the old frame, places the panel in a frame from
 * GraphicsPerformanceTest.createFrame(true), and packs and shows it. Closing the new frame
 * disposes only that frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

final class ReopenWindowListener implements ActionListener
{
  final JFrame oldFrame;
  final JPanel panel;
  
  ReopenWindowListener(JFrame oldFrame, JPanel panel)
  {
    this.oldFrame = oldFrame;
    this.panel = panel;
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    oldFrame.dispose();
    JFrame frame = GraphicsPerformanceTest.createFrame(true);
    frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    frame.getContentPane().add(panel);
    frame.pack();
    frame.setVisible(true);
  }
}
