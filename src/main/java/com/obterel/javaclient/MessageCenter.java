package com.obterel.javaclient;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The message board: chat between the users of one device. The list shows the device's users
 * with their states; a message goes to the users chosen in the list ("All Users" for everyone).
 */
public class MessageCenter extends JDialog implements ActionListener
{
    final ViewerFrame viewer;
    Vector users = new Vector();
    JList userList = new JList();
    JTextArea history = new JTextArea();
    JTextField input = new JTextField();
    JButton sendButton = new JButton("Send");
    private String summary = "";
    private boolean reset;

    public MessageCenter(ViewerFrame viewer)
    {
        super(viewer, "Message Board", false);
        this.viewer = viewer;
        history.setEditable(false);
        history.setLineWrap(true);
        // The device takes messages of up to 896 bytes.
        input.setDocument(new HexDocument(896, 0));
        userList.setCellRenderer(new UserListCellRenderer());
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(history),
                new JScrollPane(userList));
        split.setDividerLocation(260);
        split.setResizeWeight(0.7);
        JPanel inputPanel = new JPanel(new BorderLayout());
        inputPanel.add(input, BorderLayout.CENTER);
        inputPanel.add(sendButton, BorderLayout.EAST);
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(inputPanel, BorderLayout.SOUTH);
        sendButton.addActionListener(this);
        input.addActionListener(this);
        setSize(420, 320);
        setLocationRelativeTo(viewer);
        ClientContext.getInstance().getSettings().register(getContentPane());
    }

    /**
     * Takes an event from the device: the user list (1), a message (2, which brings the window up)
     * or a user's changed state (3 to 6).
     */
    public synchronized void addMessage(InputEvent e)
    {
        if (e.users != null)
            users = e.users;
        switch (e.type)
        {
        case 1:
            summary = (users.size() - 1) + " user(s)";
            break;
        case 2:
            history.append(e.text);
            history.setCaretPosition(history.getDocument().getLength());
            summary = e.text.trim().replace("\r\n", " ");
            if (!isVisible())
            {
                refresh();
                setVisible(true);
                reset = true;
            }
            break;
        default:
            if (e.user != null)
                summary = e.user.toString();
        }
        userList.repaint();
    }

    /** True once after a message brought the window up over the video. */
    public synchronized boolean needsReset()
    {
        boolean result = reset;
        reset = false;
        return result;
    }

    public String getSummary()
    {
        return summary;
    }

    /** Shows the device's current users. */
    public void refresh()
    {
        Object[] selected = userList.getSelectedValues();
        userList.setListData(users);
        if (selected.length == 0 && users.size() > 0)
            userList.setSelectedIndex(0);
    }

    /** Send: the text goes to the chosen users and is echoed in the history. */
    public void actionPerformed(ActionEvent evt)
    {
        String text = input.getText();
        Object[] recipients = userList.getSelectedValues();
        if (text.length() == 0 || recipients.length == 0)
            return;
        InputEvent e = new InputEvent();
        e.type = 2;
        e.text = text;
        e.recipients = recipients;
        e.users = users;
        for (int i = 0; i < users.size(); i++)
        {
            ConnectionInfo user = (ConnectionInfo) users.get(i);
            if (user.isViewer())
                e.userId = user.port;
        }
        viewer.getDeviceClient().sendMessageBoardEvent(e);
        history.append(ClientContext.getInstance().getLatest().getUsername() + ":\r\n" + text + "\r\n");
        input.setText("");
    }
}
