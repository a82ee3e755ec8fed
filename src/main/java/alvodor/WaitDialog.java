/*
 * Small dialog showing a fixed "Please wait ..." label that the user cannot close from the window
 * frame; it is registered with the client's window registry once it is built.
 */
package alvodor;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class WaitDialog extends JDialog
{

    public WaitDialog(Frame parent, String message, boolean modal)
    {
        super(parent, modal);

        initLayout();
        // When message is null, the default title "Apply" set in initLayout is kept.
        if (message != null)
        {
            setTitle(message);
        }
        ClientFrame.windowRegistry.register(this);
    }

    private void initLayout()
    {
        statusLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Apply");

        statusLabel.setText("Please wait ...");

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        // In swing-layout's GroupLayout, -2 is PREFERRED_SIZE, so the label keeps its 152 by 34
        // size. Horizontally there is a 27 pixel leading gap and a trailing gap of at least 49;
        // vertically the bottom gap is at least 24, and 32767 lets the trailing gaps stretch.
        layout.setHorizontalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().add(0x1b, 0x1b, 0x1b).add(statusLabel, -2, 152, -2).addContainerGap(0x31, 32767)));


        layout.setVerticalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().addContainerGap().add(statusLabel, -2, 34, -2).addContainerGap(0x18, 32767)));

        pack();
    }
    private JLabel statusLabel;
}
