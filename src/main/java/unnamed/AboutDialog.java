package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;


public class AboutDialog extends JDialog
{
    

    public AboutDialog(JFrame owner)
    {
        super(owner, true);
        okButton = new JButton();
        copyrightLabel = new JLabel();
        versionLabel = new JLabel();
        logoLabel = new JLabel();
        // Any exception during layout, such as a failed icon load, is printed and also skips
        // centering, so the dialog stays at its default location.
        try
        {
            initComponents();
            centerOnScreen();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initComponents()
    {
        okButton.setBounds(new Rectangle(297, 15, 70, 27));
        okButton.setText("OK");
        okButton.addActionListener(new ActionDelegate(this));
        okButton.setMnemonic('o');
        okButton.setFont(DIALOG_FONT);
        // 1 is WindowConstants.HIDE_ON_CLOSE, so the title-bar close button only hides the dialog,
        // while the OK button disposes it.
        setDefaultCloseOperation(1);
        setResizable(false);
        setTitle("About");
        getContentPane().setLayout(null);
        copyrightLabel.setText("Copyright (C) 2004  Sample Hardware Corp.");
        copyrightLabel.setBounds(new Rectangle(13, 57, 293, 29));
        copyrightLabel.setFont(DIALOG_FONT);
        versionLabel.setText("Java Client Version " + AppConfig.version);
        versionLabel.setBounds(new Rectangle(80, 11, 200, 29));
        versionLabel.setFont(DIALOG_FONT);
        logoLabel.setIcon(null);
        logoLabel.setIconTextGap(4);
        logoLabel.setText("");
        logoLabel.setBounds(new Rectangle(13, 6, 80, 47));
        // The path is resolved relative to the unnamed package, so the image must be at
        // unnamed/resources/images/logo.jpg on the class path.
        URL iconURL = unnamed.AboutDialog.class.getResource("resources/images/logo.jpg");
        logoIcon = new ImageIcon(iconURL);
        logoLabel.setDisabledIcon(null);
        logoLabel.setIcon(logoIcon);
        setSize(new Dimension(377, 113));
        getContentPane().add(logoLabel, null);
        getContentPane().add(versionLabel, null);
        getContentPane().add(okButton, null);
        getContentPane().add(copyrightLabel, null);
    }

    void onOkClicked(ActionEvent e)
    {
        dispose();
    }

    public void centerOnScreen()
    {
        int x = 0;
        int y = 0;
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension sd = toolkit.getScreenSize();
        Dimension wd = getSize();
        // Example: a 1024x768 screen and the 377x113 size set in initComponents give a location of
        // (323, 327).
        setLocation((int)(sd.getWidth() - wd.getWidth()) / 2, (int)(sd.getHeight() - wd.getHeight()) / 2);
    }

    JButton okButton;
    JLabel copyrightLabel;
    JLabel versionLabel;
    JLabel logoLabel;
    ImageIcon logoIcon;
    public static final Font DIALOG_FONT = new Font("Dialog", 0, 10);
}
