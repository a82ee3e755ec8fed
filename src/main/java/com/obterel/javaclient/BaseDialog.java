package com.obterel.javaclient;

import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

/**
 * Base of the login windows: the server list filled by UDP discovery, the login through the
 * product chosen at start, and the session that opens the remote view and the product's dialogs.
 */
public class BaseDialog extends JFrame
{
    Vector servers = new Vector();
    DefaultTableModel serverModel;
    /** The discovery thread runs while this is true. */
    boolean searching = true;
    ProductInterface product;
    VideoSession session;
    private String lastPort;

    public BaseDialog()
    {
        product = ClientContext.getInstance().getStore().getHandler();
        session = new VideoSession(product, this);
    }

    /**
     * Creates the server table's model with the given columns (name, address, blank) and starts
     * discovery when the product answers it.
     */
    void setColumnNames(String[] names)
    {
        serverModel = new DefaultTableModel(names, 0)
        {
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }

            public int getRowCount()
            {
                return servers == null ? 0 : servers.size();
            }

            public Object getValueAt(int row, int column)
            {
                ServerEntry entry = (ServerEntry) servers.get(row);
                return column == 0 ? entry.name : column == 1 ? entry.address : null;
            }
        };
        ServerListInterface list = product.getServerListInterface();
        if (list != null)
            new DiscoveryThread(this, list).start();
    }

    /** Enter in the table or the field logs in; Tab leaves the table. */
    void bindEnterKey(JTable table, LoginAction action, JTextField field)
    {
        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enter, "login");
        table.getActionMap().put("login", action);
        table.setFocusTraversalKeys(java.awt.KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        table.setFocusTraversalKeys(java.awt.KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
        field.getInputMap().put(enter, "login");
        field.getActionMap().put("login", action);
    }

    /**
     * Checks the port (the message shows when showError is set or the value changed), asks for
     * user name and password and logs in. Returns 0 on success, a negative value otherwise.
     */
    int validateCredentials(String ip, String port, boolean showError)
    {
        if (!continueSearch(showError, port))
            return -1;
        LoginDialog dialog = new LoginDialog(this, true);
        dialog.setVisible(true);
        if (dialog.cancelled)
            return -1;
        LoginInfo info = ClientContext.getInstance().getLatest();
        info.setHost(ip);
        info.setPort(port);
        info.setUsername(dialog.username);
        info.setPassword(dialog.password);
        info.setConnection(ClientContext.getInstance().getCurrent());
        int status = session.login(info);
        if (status < 0)
            SystemUtils.showMessage(this, session.getLoginError(), "Message", -1);
        return status;
    }

    /** Whether discovery goes on: the port typed in is a number from 1 to 65535. */
    boolean continueSearch(boolean showError)
    {
        return continueSearch(showError, null);
    }

    private boolean continueSearch(boolean showError, String port)
    {
        if (port == null)
            port = ClientContext.getInstance().getFileStore().getPort();
        if (port == null)
            port = "";
        int value = 0;
        try
        {
            value = Integer.parseInt(port);
        }
        catch (NumberFormatException ex)
        {
        }
        boolean valid = value >= 1 && value <= 65535;
        if (!valid && (showError || !port.equals(lastPort)))
            SystemUtils.showMessage(this, "Please enter an integer between 1 and 65535.", "Message", -1);
        lastPort = port;
        return valid;
    }

    int getSearchPort()
    {
        return Integer.parseInt(ClientContext.getInstance().getFileStore().getPort());
    }

    void resetSearch()
    {
        servers.clear();
        serverModel.fireTableDataChanged();
    }

    /** Adds a discovered server, or keeps it when it is listed already. */
    void addServer(ServerEntry entry)
    {
        if (entry.port == null)
            entry.port = entry.versionText;
        for (int i = 0; i < servers.size(); i++)
        {
            ServerEntry known = (ServerEntry) servers.get(i);
            if (known.address.equals(entry.address) && known.port.equals(entry.port))
                return;
        }
        servers.add(entry);
        serverModel.fireTableDataChanged();
    }

    public void updateConnectionState(boolean connected)
    {
    }

    /** Logs out of the device. */
    public void logout()
    {
        disconnect();
    }

    public void disconnect()
    {
        session.disconnect();
    }

    /** The connection was lost: the window shows the logged-out state. */
    public void release()
    {
        updateConnectionState(false);
    }
}
