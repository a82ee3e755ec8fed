/*
 * Provides the server login dialog: choosing a table row fills the IP and port fields, and login
 * validates the values and, on success, saves them. initialize must run after construction: it
 * builds the absolutely positioned components, wires the listeners, loads the saved server and
 * port, and registers the content pane for translation. updateConnectionState then controls which
 * action buttons are visible and enabled, based on product features, access rights and the
 * connection flag. The action buttons forward to methods on the session.
 */
package com.obterel.javaclient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

public class ServerLoginFrame extends BaseDialog {

	final String[] columnNames={"Name","IP"," "};
	/**
	 * updateConnectionState compares this with its argument to detect a lost connection.
	 */
	boolean connected; //last known connection status

	public void initialize() {
		
		// The column names go to the base dialog before the table is built and given serverModel;
		// the third header is a single space.
		super.setColumnNames(columnNames);
		createComponents();
		
		connected=false;
        tableScrollPane.getViewport().setBackground(Color.white);
        serverTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        serverTable.setColumnSelectionAllowed(false);

        serverTable.getSelectionModel().addListSelectionListener(new ServerSelectionListener(this));
        
        ipField.setDocument(new HexDocument(64,0));
        portField.setDocument(new HexDocument(5,2));
        
        String defaultIP=ClientContext.getInstance().getFileStore().getServer();
        String defaultPort=ClientContext.getInstance().getFileStore().getPort();
       
        // Only the port gets a fallback, 9000; the IP field takes whatever the file store returns.
        if(defaultPort==null||defaultPort.length()==0) {
        	defaultPort="9000";
        }

        ipField.setText(defaultIP);
        portField.setText(defaultPort);
        
        // Registering loginButton as the root pane's default button makes Enter trigger login in
        // fields that don't consume it.
        getRootPane().setDefaultButton(loginButton);
        loginButton.requestFocus();
    	
        LoginAction loginAction=new LoginAction(this);
        // Enter on the table and on the port field goes through LoginAction, which ignores it
        // while login is disabled or a field is empty.
        bindEnterKey(serverTable,loginAction,portField);
        
        // Translation runs after every label and button text is set, so all of them are covered.
        ClientContext.getInstance().getSettings().register(getContentPane());
        ClientContext.getInstance().getSettings().translateAll();
        
        // connected is still false here, so this call sets the first button states without showing
        // the lost-connection message.
        updateConnectionState(false);
	}

	/**
	 * Creates and places every component; initialize calls it before it wires listeners or sets
	 * field text.
	 */
	private void createComponents() {
		serverListLabel=new JLabel();
        tableScrollPane=new JScrollPane();
        serverTable=new JTable();
        serverPanel=new JPanel();
        loginButton=new JButton();
        ipLabel=new JLabel();
        logoutButton=new JButton();
        ipField=new JTextField();
        portLabel=new JLabel();
        portField=new JTextField();
        remoteViewButton=new JButton();
        exitMacroButton=new JButton();
        adminButton=new JButton();
        changePasswordButton=new JButton();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setLocationByPlatform(true);
        setResizable(false);
        // With a null layout every component needs explicit setBounds or it stays invisible at
        // size zero.
        getContentPane().setLayout(null);

        serverListLabel.setText("Server List:");
        getContentPane().add(serverListLabel);
        serverListLabel.setBounds(20, 10, 210, 14);

        tableScrollPane.setBorder(BorderFactory.createEtchedBorder());
        tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        serverTable.setModel(serverModel);
        serverTable.setShowHorizontalLines(false);
        serverTable.setShowVerticalLines(false);
        serverTable.getTableHeader().setReorderingAllowed(false);
        tableScrollPane.setViewportView(serverTable);

        getContentPane().add(tableScrollPane);
        tableScrollPane.setBounds(20, 30, 440, 130);

        serverPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Server"));
        serverPanel.setLayout(null);

        loginButton.setFont(loginButton.getFont());
        loginButton.setText("Login");
        getRootPane().setDefaultButton(loginButton);
        loginButton.addActionListener(new LoginButtonListener(this));

        serverPanel.add(loginButton);
        loginButton.setBounds(10, 90, 100, 23);

        ipLabel.setText("IP:");
        serverPanel.add(ipLabel);
        ipLabel.setBounds(20, 20, 60, 14);

        logoutButton.setFont(logoutButton.getFont());
        logoutButton.setText("Logout");
        logoutButton.setEnabled(false);
        logoutButton.addActionListener(new LogoutButtonListener(this));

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

        remoteViewButton.setFont(remoteViewButton.getFont());
        remoteViewButton.setText("Remote View");
        remoteViewButton.setEnabled(false);
        remoteViewButton.addActionListener(new RemoteViewButtonListener(this));

        getContentPane().add(remoteViewButton);
        remoteViewButton.setBounds(280, 180, 180, 23);

        exitMacroButton.setFont(exitMacroButton.getFont());
        exitMacroButton.setText("Exit Macro");
        exitMacroButton.setEnabled(false);
        exitMacroButton.addActionListener(new ExitMacroButtonListener(this));

        getContentPane().add(exitMacroButton);
        exitMacroButton.setBounds(280, 240, 180, 23);

        adminButton.setFont(adminButton.getFont());
        adminButton.setText("Admin Utility");
        adminButton.setEnabled(false);
        adminButton.addActionListener(new AdminUtilityButtonListener(this));

        getContentPane().add(adminButton);
        adminButton.setBounds(280, 270, 180, 23);

        changePasswordButton.setFont(changePasswordButton.getFont());
        changePasswordButton.setText("Change Password");
        changePasswordButton.setEnabled(false);
        changePasswordButton.addActionListener(new ChangePasswordButtonListener(this));

        getContentPane().add(changePasswordButton);
        changePasswordButton.setBounds(280, 210, 180, 23);

        Dimension screenSize =Toolkit.getDefaultToolkit().getScreenSize();
        int frameWidth=482;
        int frameHeight=337;
        // Centers the frame, for example on a 1920x1080 screen x=(1920-482)/2=719 and
        // y=(1080-337)/2=371.
        setBounds((screenSize.width-frameWidth)/2,(screenSize.height-frameHeight)/2, frameWidth, frameHeight);
	}

	void onLogoutAction(ActionEvent e) {
		disconnect();
	}
	
	/**
	 * The flag is cleared before updateConnectionState(false), so a requested disconnect shows no
	 * "Lost server connection" message.
	 */
	@Override
	public void disconnect() {
		connected=false;
		updateConnectionState(false);
		super.disconnect();
	}

	void onLoginClicked(ActionEvent e) {
        String ip=ipField.getText();
        String port=portField.getText();
        // Only status 0 counts as success; any other value leaves the saved settings and the
        // buttons unchanged.
        int status=validateCredentials(ip,port,true);
        
        if(status==0) {
        	ClientContext.getInstance().getFileStore().setServer(ip);
        	ClientContext.getInstance().getFileStore().setPort(port);
            updateConnectionState(true);
        }
    }

	/**
	 * Button visibility depends only on features 1001, 1002 and 1003, whatever the connection
	 * state. Enablement while connected follows access values 1 (admin), 8 (exit macro), 2 (remote
	 * view) and 4 (change password). The remote view button stays visible in every case.
	 */
	@Override
	public void updateConnectionState(boolean connected) {
		
		if(product.supportFeature(1001)) {
			adminButton.setVisible(true);
		}else{
			adminButton.setVisible(false);
		}

		if(product.supportFeature(1002)) {
			exitMacroButton.setVisible(true);
		}else{
			exitMacroButton.setVisible(false);
		}
		
		if(product.supportFeature(1003)) {
			changePasswordButton.setVisible(true);
		}else{
			changePasswordButton.setVisible(false);
		}
		
		// The message appears only on a change from connected to disconnected, not on repeated
		// false calls.
		if(this.connected==true&&connected==false) {
			SystemUtils.showMessage(this,"Lost server connection.","Message",-1);
		}
		this.connected=connected;
		
		if(connected) {
			if(product.hasAccess(1)) {
        		 adminButton.setEnabled(true);
        	}else{
        		 adminButton.setEnabled(false);
        	}
			
			if(product.hasAccess(8)) {
        		 exitMacroButton.setEnabled(true);
        	}else{
        		 exitMacroButton.setEnabled(false);
        	}

        	if(product.hasAccess(2)) {
        		 remoteViewButton.setEnabled(true);
        	}else{
        		 remoteViewButton.setEnabled(false);
        	}

        	logoutButton.setEnabled(true);
            loginButton.setEnabled(false);

        	if(product.hasAccess(4)) {
       		 	changePasswordButton.setEnabled(true);
        	}else{
        		changePasswordButton.setEnabled(false);
        	}
        	
        }else{
            // While disconnected every action button is off and only login is enabled.
            adminButton.setEnabled(false);
            exitMacroButton.setEnabled(false);
            remoteViewButton.setEnabled(false);
            logoutButton.setEnabled(false);
            loginButton.setEnabled(true);            
            exitMacroButton.setEnabled(false);
            changePasswordButton.setEnabled(false);
        }
		
		
		
	}
	


    /**
     * Goes through the base dialog's logout, while onLogoutAction goes through this class's
     * disconnect override.
     */
    final void onLogoutClicked(ActionEvent e) {
    	logout();
    }

	
	/**
	 * These handlers call the session without checking the connection; they rely on
	 * updateConnectionState having disabled the buttons.
	 */
	final void onRemoteViewClicked(ActionEvent e) {
		session.startVideo();
    }
	
	final void onExitMacroClicked(ActionEvent e) {
		session.openSetupDialog();
	}

	final void onAdminUtilityClicked(ActionEvent e) {
		session.openMainDialog();
	}

	final void onChangePasswordClicked(ActionEvent e) {
		session.openAboutDialog();
	}

    private JPanel serverPanel;
    
    private JButton adminButton;
    
    private JLabel ipLabel;
    
    private JButton exitMacroButton;
    
    private JLabel portLabel;
    
    private JScrollPane tableScrollPane;
    
    private JLabel serverListLabel;
    
    private JButton logoutButton;
    
    private JButton changePasswordButton;
    
    private JButton remoteViewButton;
    
    private JTable serverTable;
    

	
	/**
	 * LoginAction and ServerSelectionListener read these three fields, so they are
	 * package-private.
	 */
	JButton loginButton;
	
	JTextField portField;
	
	JTextField ipField;
}
