package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Login window of the second dialog version: the device's address and port are typed in, Login
 * asks for user name and password and opens the remote view at once.
 */
public class ViewerWindowV2 extends BaseDialog implements ActionListener
{
    JTextField ipField;
    JTextField portField;
    JButton loginButton;
    JButton exitButton;

    public void initialize()
    {
        ipField = new JTextField();
        portField = new JTextField();
        loginButton = new JButton("Login");
        exitButton = new JButton("Exit");
        ipField.setDocument(new HexDocument(64, 0));
        portField.setDocument(new HexDocument(5, 2));

        setTitle(ClientContext.getInstance().getCurrent().getProductName());
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setResizable(false);
        getContentPane().setLayout(null);
        JLabel ipLabel = new JLabel("IP:");
        JLabel portLabel = new JLabel("Port:");
        getContentPane().add(ipLabel);
        ipLabel.setBounds(20, 20, 60, 14);
        getContentPane().add(ipField);
        ipField.setBounds(90, 20, 150, 20);
        getContentPane().add(portLabel);
        portLabel.setBounds(20, 50, 60, 14);
        getContentPane().add(portField);
        portField.setBounds(90, 50, 150, 20);
        getContentPane().add(loginButton);
        loginButton.setBounds(20, 90, 105, 23);
        getContentPane().add(exitButton);
        exitButton.setBounds(135, 90, 105, 23);
        loginButton.addActionListener(this);
        exitButton.addActionListener(this);
        getRootPane().setDefaultButton(loginButton);
        setSize(270, 160);
        setLocationRelativeTo(null);

        // The last server and port are offered again; an empty port falls back to 9000.
        String port = ClientContext.getInstance().getFileStore().getPort();
        ipField.setText(ClientContext.getInstance().getFileStore().getServer());
        portField.setText(port == null || port.length() == 0 ? "9000" : port);
        ClientContext.getInstance().getSettings().register(getContentPane());
        ClientContext.getInstance().getSettings().translateAll();
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == exitButton)
        {
            dispose();
            System.exit(0);
        }
        String ip = ipField.getText();
        String port = portField.getText();
        if (validateCredentials(ip, port, true) == 0)
        {
            ClientContext.getInstance().getFileStore().setServer(ip);
            ClientContext.getInstance().getFileStore().setPort(port);
            session.startVideo();
        }
    }

    /** After the remote view closes the window offers a new login. */
    public void updateConnectionState(boolean connected)
    {
        loginButton.setEnabled(!connected);
    }
}
