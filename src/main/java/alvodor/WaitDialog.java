package alvodor;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Status dialog that ignores the window close button and registers itself with the client window
 * registry.
 */
public class WaitDialog extends JDialog
{

    public WaitDialog(Frame parent, String message, boolean modal)
    {
        super(parent, modal);

        initLayout();
        // A non-null message replaces the default "Apply" title.
        if (message != null)
        {
            setTitle(message);
        }
        ClientFrame.windowRegistry.register(this);
    }

    private void initLayout()
    {
        statusLabel = new JLabel();

        // It can only be dismissed by code.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Apply");

        statusLabel.setText("Please wait ...");

        a.a.a.e layout = new a.a.a.e(getContentPane());
        getContentPane().setLayout(layout);

        layout.a(layout.a(1).a(layout.f().b(0x1b, 0x1b, 0x1b).a(statusLabel, -2, 152, -2).c(0x31, 32767)));


        layout.b(layout.a(1).a(layout.f().f().a(statusLabel, -2, 34, -2).c(0x18, 32767)));

        pack();
    }
    private JLabel statusLabel;
}
