/*
 * Main launcher window: it lists servers found on the network in a table, lets the user pick one
 * or type an IP and port, and logs in through ClientFrame.session. The constructor builds the
 * form, restores the saved IP and port, rebinds table keys and starts ServerDiscoveryThread. That
 * thread calls back into validatePort, clearServers and updateServerEntry. The servers Vector is
 * shared by the table model, the discovery thread and ServerSelectionListener. Login, logout and
 * the feature buttons all go through setConnected, which enables buttons according to bits of
 * session.profileFlags.
 */
package alvodor;

import java.awt.Image;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

public class MainWindow extends javax.swing.JFrame {

    /**
     * Table model over servers; the table only shows list changes after fireTableDataChanged is
     * called on it.
     */
    EntryTableModel model;
    final String[] columnNames = {"Name", "IP", " "};
    /**
     * RowEntry rows shown in the table. updateServerEntry and clearServers change it from the
     * discovery thread, and ServerSelectionListener reads it by row index.
     */
    Vector servers;    
    /**
     * Loop flag for ServerDiscoveryThread. onClose sets it false, which ends discovery once the
     * current receive returns or times out.
     */
    boolean running;
    /**
     * Always this window; the discovery thread calls frame.isActive() to decide whether to probe
     * again.
     */
    JFrame frame;
    Object lock = new Object();       
    /**
     * Non-null only while onExitMacro is showing the dialog; forwardToMacro drops any data that
     * arrives at other times.
     */
    CExitMacro exitMacro = null;
    /**
     * Last port value checked by validatePort. It starts at -1 so that the first invalid value is
     * always reported.
     */
    int lastPort = -1;
    /**
     * Set only while showLoginDialog runs; getLoginDialog returns null at any other time.
     */
    AdminUtilityDialog loginDialog = null;
    
    public MainWindow() {
        
        this.frame = this;
        
        this.servers = new Vector();                                
        this.model = new EntryTableModel(this, this.servers);
        this.loggedOut = true;
        
        // Must be true before the discovery thread starts below, or its loop would end at once.
        this.running = true;                                
        
        initComponents();
        
        // The window icon is set only when feature 3 is off and an icon path is configured.
        if ((!ProductConfig.isFeatureEnabled(3)) &&
                (ProductConfig.iconPath != null))
        {
            Image img = new ImageIcon(getClass().getResource(ProductConfig.iconPath)).getImage();
            setIconImage(img);
        }
                
        //set various data
        this.scrollPane.getViewport().setBackground(java.awt.Color.white);
                
        // With single selection, getMinSelectionIndex in ServerSelectionListener is the one
        // selected row.
        this.serverTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.serverTable.setColumnSelectionAllowed(false);
        
        this.serverTable.getSelectionModel().addListSelectionListener(new ServerSelectionListener(this));
        // Replaces the DISPOSE_ON_CLOSE set in initComponents. Both window adapters run on close:
        // HideOnCloseAdapter stops discovery and hides the window, and ExitOnCloseAdapter2
        // disposes it and exits the JVM.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        this.frame.addWindowListener(new ExitOnCloseAdapter2(this));
                
        // The LengthLimitDocument filters are installed before the setText calls below, so the
        // restored values go through the same filters as typed input.
        ipField.setDocument(new LengthLimitDocument(64, 0));
        portField.setDocument(new LengthLimitDocument(5, 2));
                        
        //load ip and port data from the settings
        String ip = ClientFrame.settings.getIp();
        String port;
        
        // A missing or empty saved port falls back to "9000"; the saved IP is used as it is.
        port = ClientFrame.settings.getPort();
        if(port == null) port = "";
        if(port.length() == 0) port = "9000";
        
        ipField.setText(ip);
        portField.setText(port);
                
        setLocationRelativeTo(null);
        if (!ProductConfig.isFeatureEnabled(2))
        {
            this.setTitle(ProductConfig.productName);
        }
        else
        {
            this.setTitle(ProductConfig.productName + " JavaClient");
        }
        this.getRootPane().setDefaultButton(loginButton);
        this.loginButton.requestFocus();       
        
        // The table's ancestor input map supplies the action keys already bound to Tab, Shift+Tab
        // and Enter. Putting new actions under those keys makes Tab and Shift+Tab move focus
        // through FocusAction instead of moving between cells. Enter goes through LoginAction,
        // which calls onLogin only when the Login button is enabled and both fields are non-empty.
        InputMap map = this.serverTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        KeyStroke tabKey = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
        KeyStroke shiftTabKey = KeyStroke.getKeyStroke("shift TAB");
        KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
               
        AbstractAction enterAction = new LoginAction(this);
        FocusAction tabAction = new FocusAction(this, true);
        FocusAction shiftTabAction = new FocusAction(this, false);
        
        this.serverTable.getActionMap().put(map.get(tabKey), tabAction);
        this.serverTable.getActionMap().put(map.get(shiftTabKey), shiftTabAction);
        this.serverTable.getActionMap().put(map.get(enterKey), enterAction);
        
        // Discovery runs on its own thread from here until running becomes false; both constructor
        // arguments are this window.
        Thread thread = new ServerDiscoveryThread(this, this);
        thread.start();
        
        ClientFrame.windowRegistry.register(this.getContentPane());
        ClientFrame.windowRegistry.refresh();        
    }        
    
    @Override
    public void setVisible(boolean b)
    {
        super.setVisible( b );
        
        // Larger grids switch to manual column widths. The width is read after super.setVisible so
        // the table has its laid-out size; for example, a width of 440 gives columns of 213, 146
        // and 80.
        if( ProductConfig.gridSize > 16 )
        {
            this.serverTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
            int width = this.serverTable.getWidth();
            this.serverTable.getColumnModel().getColumn(0).setPreferredWidth(width * 2 / 3 - 80);
            this.serverTable.getColumnModel().getColumn(1).setPreferredWidth(width * 1 / 3);
            this.serverTable.getColumnModel().getColumn(2).setPreferredWidth(80);
        }
    }
    
    /**
     * Passes raw bytes to the exit macro dialog, but only while onExitMacro is showing it.
     */
    void forwardToMacro(byte[] buffer, int offset, int length)
    {
        if (this.exitMacro != null)
        {
            this.exitMacro.loadMacros(buffer, offset, length);
        }
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */    
    private void initComponents() {
        serverListLabel = new javax.swing.JLabel();
        scrollPane = new javax.swing.JScrollPane();
        serverTable = new javax.swing.JTable();
        serverPanel = new javax.swing.JPanel();
        loginButton = new javax.swing.JButton();
        ipLabel = new javax.swing.JLabel();
        logoutButton = new javax.swing.JButton();
        ipField = new javax.swing.JTextField();
        portLabel = new javax.swing.JLabel();
        portField = new javax.swing.JTextField();
        remoteViewButton = new javax.swing.JButton();
        exitMacroButton = new javax.swing.JButton();
        adminButton = new javax.swing.JButton();
        passwordButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setLocationByPlatform(true);
        setResizable(false);
        // Routes window closing to onClose.
        addWindowListener(new HideOnCloseAdapter(this));
        // Null layout throughout. The server panel also has a null layout, so its children's
        // bounds are relative to the panel, not the frame.
        getContentPane().setLayout(null);

        serverListLabel.setText("Server List:");
        getContentPane().add(serverListLabel);
        serverListLabel.setBounds(20, 10, 210, 14);

        scrollPane.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        serverTable.setModel(model);
        serverTable.setShowHorizontalLines(false);
        serverTable.setShowVerticalLines(false);
        serverTable.getTableHeader().setReorderingAllowed(false);
        scrollPane.setViewportView(serverTable);

        getContentPane().add(scrollPane);
        scrollPane.setBounds(20, 30, 440, 130);

        serverPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Server:"));
        serverPanel.setLayout(null);

        loginButton.setFont(this.loginButton.getFont());
        loginButton.setText("Login");
        getRootPane().setDefaultButton(loginButton);
        loginButton.addActionListener(new EditActionListener(this));

        serverPanel.add(loginButton);
        loginButton.setBounds(10, 90, 100, 23);

        ipLabel.setText("IP:");
        serverPanel.add(ipLabel);
        ipLabel.setBounds(20, 20, 60, 14);

        logoutButton.setFont(this.logoutButton.getFont());
        logoutButton.setText("Logout");
        logoutButton.setEnabled(false);
        logoutButton.addActionListener(new DeleteActionListener(this));

        serverPanel.add(logoutButton);
        logoutButton.setBounds(120, 90, 100, 23);

        serverPanel.add(ipField);
        ipField.setBounds(90, 20, 130, 20);

        portLabel.setText("Port:");
        serverPanel.add(portLabel);
        portLabel.setBounds(20, 50, 70, 14);

        serverPanel.add(portField);
        portField.setBounds(90, 50, 130, 20);

        getContentPane().add(serverPanel);
        serverPanel.setBounds(20, 170, 240, 130);

        remoteViewButton.setFont(this.remoteViewButton.getFont());
        remoteViewButton.setText("Remote View");
        remoteViewButton.setEnabled(false);
        remoteViewButton.addActionListener(new RefreshActionListener(this));

        getContentPane().add(remoteViewButton);
        remoteViewButton.setBounds(280, 180, 180, 23);

        exitMacroButton.setFont(this.exitMacroButton.getFont());
        exitMacroButton.setText("Exit Macro");
        exitMacroButton.setEnabled(false);
        exitMacroButton.addActionListener(new ClearActionListener(this));

        getContentPane().add(exitMacroButton);
        exitMacroButton.setBounds(280, 240, 180, 23);

        adminButton.setFont(this.adminButton.getFont());
        adminButton.setText("Admin Utility");
        adminButton.setEnabled(false);
        adminButton.addActionListener(new CloseActionListener(this));
        getContentPane().add(adminButton);
        adminButton.setBounds(280, 270, 180, 23);

        passwordButton.setFont(this.passwordButton.getFont());
        passwordButton.setText("Change Password");
        passwordButton.setEnabled(false);
        passwordButton.addActionListener(new ChangePasswordListener(this));
        getContentPane().add(passwordButton);
        passwordButton.setBounds(280, 210, 180, 23);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a 482x337 window; the constructor later calls setLocationRelativeTo(null), which
        // centers it again.
        setBounds((screenSize.width-482)/2, (screenSize.height-337)/2, 482, 337);
    }

    /**
     * Parses the port field and accepts only 1..65535; an empty field counts as 0 and fails. The
     * error dialog appears when showError is true or when the value differs from the previous
     * call. So the discovery thread's silent check after each timeout reports a bad value once:
     * with "0" typed, the first check shows the message and later checks stay quiet until the text
     * changes. lastPort is updated on every call, whether the value is valid or not.
     */
    boolean validatePort(boolean showError)
    {
        boolean valid = true;
        String number = this.portField.getText();
        int value = 0;        

        if (number.length() > 0)
        {
            value = Integer.parseInt(number);
        }
        if ((value < 1) || (value > 65535))
        {
            valid = false;
        }
        else
        {
            valid = true;
        }                
        if (((value != lastPort) || showError) && (!valid))
        {
            ByteUtil.showMessage(this,
                    "Please enter an integer between 1 and 65535.",
                    "Message", JOptionPane.INFORMATION_MESSAGE);
            this.portField.selectAll();
            this.portField.requestFocus();
        }
        this.lastPort = value;

        return valid;
    }  
    
    /**
     * Asks for confirmation only when profileFlags bit 0x100 is set; answering No leaves the
     * session untouched.
     */
    void onLogout(java.awt.event.ActionEvent evt)
    {
        if ( ( ClientFrame.session.profileFlags & 0x100 ) != 0 )
        {
            if (ByteUtil.showOptionMessage(this,
                    "Server will be reset if you logout, are you sure to reset at this time?",
                    "Message", JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE) == JOptionPane.NO_OPTION)
            {
                return;
            }
        }

        // Releases resources on the current ClientFrame instance while it still exists, resets the
        // buttons to the logged-out state and only then clears the instance.
        ClientFrame.getInstance().releaseResources();
        this.setConnected(false);
        ClientFrame.clearInstance();                
    }
    
    /**
     * Checks the port with an error dialog, saves IP and port to settings, then connects and logs
     * in. The settings are saved before connecting, so a failed connect still remembers them. A
     * failed connect returns with the buttons and loggedOut unchanged; the login result decides
     * whether setConnected enables the session buttons.
     */
    void onLogin(java.awt.event.ActionEvent evt)
    {    
        String ip = this.ipField.getText();
        String port = this.portField.getText();
        
        //check if the port is valid
        //if it isn't bail
        if(!this.validatePort(true)) return;
        
        //store the ip and port data if the port is valid
        ClientFrame.settings.setIp(ip);
        ClientFrame.settings.setPort(port);
        
        this.serverIp = ip;
        // validatePort has already parsed this same text into 1..65535, so this yields the same
        // value.
        this.serverPort = Integer.parseInt(port);
        
        //Connect to server and initiate logging in if everything is fine
        if (!ClientFrame.session.connect(this.serverIp, this.serverPort))
        {            
            return;
        }

        // Cleared only after a successful connect, even if the login that follows fails.
        this.loggedOut = false;

        if (ClientFrame.session.login())
        {
            ClientFrame.getInstance().attachViews();
            ByteUtil.sleepMillis(1000);
            this.setConnected(true);
        }
        else
        {
            this.setConnected(false);
        }
        
    }    
    
    /**
     * On connect, buttons follow profileFlags bits: 4 for Admin Utility, 2 for Exit Macro, 1 for
     * Remote View and 0x200 for Change Password, while Login and Logout swap. For example, flags
     * 0x205 enable Admin Utility, Remote View and Change Password but not Exit Macro. When bit 1
     * is clear, Remote View keeps whatever state it had. Disconnecting disables every session
     * button and enables Login again.
     */
    public void setConnected(boolean connected)
    {
        if (connected)
        {
            int profile = ClientFrame.getInstance().session.profileFlags;
            if ((profile & 4) != 0)
            {
                this.adminButton.setEnabled(true);
            }
            else
            {
                this.adminButton.setEnabled(false);
            }

            if ((profile & 2) != 0)
            {
                this.exitMacroButton.setEnabled(true);
            }
            else
            {
                this.exitMacroButton.setEnabled(false);
            } 

            if ((profile & 1) != 0)
            {
                this.remoteViewButton.setEnabled(true);
            }                  

            this.logoutButton.setEnabled(true);
            this.loginButton.setEnabled(false);
            
            if ((ClientFrame.session.profileFlags & 0x200) != 0)
            {
                this.passwordButton.setEnabled(true);
            }
            else
            {
                this.passwordButton.setEnabled(false);
            }
        }
        else
        {         
            this.adminButton.setEnabled(false);
            this.exitMacroButton.setEnabled(false);
            this.remoteViewButton.setEnabled(false);

            this.logoutButton.setEnabled(false);
            this.loginButton.setEnabled(true);          
                        
            this.exitMacroButton.setEnabled(false);
            
            this.passwordButton.setEnabled(false);  
        }
    }
    
    /**
     * Ends the discovery loop through running and hides the window.
     */
    void onClose(java.awt.event.WindowEvent evt)
    {
        this.running = false;
        this.setVisible(false);
    }
            
    /**
     * Gives the display back to ClientFrame in this order: show it, hide this window, reset its
     * overlay and restart the viewer.
     */
    final void onReturnToMain(java.awt.event.ActionEvent evt)
    {            
        ClientFrame.getInstance().setVisible(true);
        //close ourselves
        this.setVisible(false);
        ClientFrame.getInstance().overlay.reset();
        ClientFrame.session.startViewer();        
    }
    
   final void onExitMacro(java.awt.event.ActionEvent evt)
    {
        //set exit macro to be visible, and nullify it after it has
        //closed down
        this.exitMacro = new CExitMacro(this, true);
        // exitMacro is set only around this setVisible call, so forwardToMacro reaches the dialog
        // only while this call is running.
        this.exitMacro.setVisible(true);
        this.exitMacro = null;
    }
    
    final void onRemoteView(java.awt.event.ActionEvent evt)
    {
        ClientFrame.session.openAdminUtility();
    }
    
    /**
     * Opens ChangePasswordDialog with the session user name and device state. If the user
     * confirms, the new password goes to session.changePassword. Any exception there is shown as a
     * failure message and does not propagate.
     */
    final void onChangePassword(java.awt.event.ActionEvent evt)
    {
        //show the change password dialog and change the session password if it
        //applies
        ClientFrame.getInstance();
        ChangePasswordDialog dialog = new ChangePasswordDialog(this, true, ClientFrame.session.userName, ClientFrame.getInstance().deviceState);
        
        if (dialog.isConfirmed())
        {
            try
            {
                ClientFrame.getInstance();
                ClientFrame.session.changePassword(dialog.getPassword());
                
                ByteUtil.showMessage(this, "Password changed successfully",
                                "Message", JOptionPane.INFORMATION_MESSAGE);                
            }
            catch (Exception e)
            {
                ByteUtil.showMessage(this, "Changed password failed",
                                "Message", JOptionPane.INFORMATION_MESSAGE);
            }
            
        }
    }
    
    /**
     * Shows an AdminUtilityDialog for the given data and returns its showAndConfirm result. The
     * dialog is reachable through getLoginDialog only while that call runs.
     */
    public boolean showLoginDialog(UserDataFile data)
    {
        this.loginDialog = new AdminUtilityDialog(this, true, data);
        
        boolean shown = this.loginDialog.showAndConfirm();
        this.loginDialog = null;
        return shown;
    }
    
    public AdminUtilityDialog getLoginDialog()
    {
        return this.loginDialog;
    }
    
    /**
     * Empties the shared list and refreshes the table; the discovery thread calls this when the
     * port field is invalid.
     */
    void clearServers()
    {
        servers.clear();
        model.fireTableDataChanged();
    }
    
    /**
     * Merges one discovery reply into servers. A row with the same address is refreshed only when
     * the reply's port text equals the port field. Rows not refreshed within 6000 ms are collected
     * and removed after the scan, and an unmatched reply is appended only if its port text matches
     * the field. For example, with the field at "9000", a reply carrying port 9000 refreshes or
     * adds its row, while one carrying 9001 is neither added nor counted as a refresh.
     */
    void updateServerEntry(RowEntry rowEntry)
    {
        boolean found = false;
        boolean changed = false;
        int size, i;
        long time = System.currentTimeMillis();
        Vector list = new Vector();
        // The local named password holds the port field text, which is compared with the reply's
        // port string stored in comment.
        String password = this.portField.getText();
        
        for(i = 0, size = this.servers.size(); i < size; i++)
        {
            RowEntry entry = (RowEntry)servers.get(i);
            if(entry.address.equals(rowEntry.address) &&
                    (rowEntry.comment.equals(password)) )
            {
                entry.timestamp = System.currentTimeMillis();
                found = true;
            }
            else
            {
                // 3000*2 is 6000 ms. This check runs only when a reply arrives, so rows age out
                // only while some server is still answering.
                if (time - entry.timestamp > 3000*2)
                {
                    list.add(entry);
                }
            }
        }

        // Remove stale entries
        for (i = 0, size = list.size(); i < size; i++)
        {
            RowEntry entry = (RowEntry) list.get(i);
            servers.remove(entry);
            changed = true;
        }


        if (!found)
        {
            if (rowEntry.comment.equals(password))
            {
                rowEntry.timestamp = System.currentTimeMillis();
                servers.add(rowEntry);
                changed = true;
            }
        }

        if (changed)
        {
            model.fireTableDataChanged();
        }
        model.fireTableDataChanged();

        list.clear();
    }

    /**
     * Disposes the window and then ends the JVM with status 0, which also stops the discovery
     * thread.
     */
    final void exitApplication()
    {
        this.dispose();                
        System.exit(0);
    }
    
    // Variables declaration
    private javax.swing.JButton adminButton;
    private javax.swing.JButton passwordButton;
    private javax.swing.JButton exitMacroButton;
    private javax.swing.JButton remoteViewButton;
    private javax.swing.JLabel ipLabel;
    private javax.swing.JLabel portLabel;
    private javax.swing.JLabel serverListLabel;
    private javax.swing.JPanel serverPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JButton logoutButton;
    /**
     * Package-private so LoginAction and ServerSelectionListener can read or set these fields
     * directly.
     */
    javax.swing.JButton loginButton;
    javax.swing.JTextField portField;
    javax.swing.JTextField ipField;
    private javax.swing.JTable serverTable;
    // End of variables declaration
    
    public String serverIp;
    /**
     * Set by onLogin from the checked fields just before connecting.
     */
    public int serverPort;
    public boolean loggedOut;    
}
