package com.obterel.javaclient.product.settings;

import com.obterel.javaclient.ClientContext;
import com.obterel.javaclient.ClockView;
import com.obterel.javaclient.IpAddressPanel;
import com.obterel.javaclient.SystemUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

/**
 * The device's administration dialog: users, network, security (IP and MAC filters), time, log
 * and access options of the configuration the device sent (server event 13). Apply sends the
 * edited configuration back; the maintenance tab backs it up to a file, restores it, upgrades the
 * firmware and resets the device.
 */
public class AdminSettingsDialog extends JDialog {

    static final int TAB_USERS = 0;
    static final int TAB_NETWORK = 1;
    static final int TAB_SECURITY = 2;
    static final int TAB_TIME = 3;
    static final int TAB_LOG = 4;
    static final int TAB_ACCESS = 5;
    static final int TAB_MAINTENANCE = 6;
    static final int MAX_CONFIG_SIZE = 65536;

    final ProfileFile config;
    final VncSession session;
    boolean fileLoaded;
    boolean verified;
    JTabbedPane tabbedPane = new JTabbedPane();
    JLabel messageLabel = new JLabel();
    JLabel statusLabel2 = new JLabel();

    DefaultListModel userModel = new DefaultListModel();
    JList userList = new JList(userModel);
    JTextField userNameField = new JTextField(16);
    JPasswordField userPasswordField = new JPasswordField(16);
    JTextField userDescriptionField = new JTextField(16);
    JComboBox levelCombo = new JComboBox(new String[] {"Administrator", "User"});

    JCheckBox dhcpCheck = new JCheckBox("Obtain IP address automatically");
    IpAddressPanel ipField = new IpAddressPanel();
    IpAddressPanel maskField = new IpAddressPanel();
    IpAddressPanel gatewayField = new IpAddressPanel();
    JTextField portField = new JTextField(6);
    JTextField ldapPortField = new JTextField(6);
    JLabel macLabel = new JLabel();
    JRadioButton[] modeButtons = {new JRadioButton("Mode 0"), new JRadioButton("Mode 1"), new JRadioButton("Mode 2")};

    DefaultListModel ipFilterModel = new DefaultListModel();
    JList ipFilterList = new JList(ipFilterModel);
    DefaultListModel macFilterModel = new DefaultListModel();
    JList macFilterList = new JList(macFilterModel);
    JCheckBox[] filterChecks = new JCheckBox[8];

    ClockView clock = new ClockView();
    JTextArea logArea = new JTextArea(12, 40);

    JCheckBox enabledCheck = new JCheckBox("Enable remote access");
    JCheckBox lockedCheck = new JCheckBox("Lock login after failures");
    JCheckBox readOnlyCheck = new JCheckBox("View only");
    JCheckBox encryptionCheck = new JCheckBox("Encrypt all traffic");

    JTextField configFileField = new JTextField(24);
    JPasswordField backupPasswordField = new JPasswordField(12);
    JTextField firmwareFileField = new JTextField(24);

    public AdminSettingsDialog(JFrame parent, ProfileFile config, VncSession session) {
        super(parent, "Admin Utility", true);
        this.config = config;
        this.session = session;
        initComponents();
        fileLoaded = true;
        refreshSettings();
        pack();
        setLocationRelativeTo(parent);
        ClientContext.getInstance().getSettings().register(this);
    }

    private void initComponents() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        tabbedPane.setModel(new GuardedSelectionModel(this));

        userList.addListSelectionListener(new SelectionRelay(this));
        levelCombo.addActionListener(new SelectAdminUserRelay(this));
        userPasswordField.addKeyListener(new KeyReleaseListener(this));
        tabbedPane.addTab("Users", column(new JScrollPane(userList),
                row(new JLabel("Username:"), userNameField), row(new JLabel("Password:"), userPasswordField),
                row(new JLabel("Description:"), userDescriptionField), row(new JLabel("Level:"), levelCombo),
                row(button("Add", new AddUserRelay(this)), button("Update", new EditUserRelay(this)),
                        button("Delete", new ClearSectionListener(this)), button("Clear", new ClearUserFormRelay(this)),
                        button("First", new LoadDefaultUserRelay(this)), button("Save", new SaveUsersRelay(this)))));

        ButtonGroup modes = new ButtonGroup();
        modeButtons[0].addActionListener(new ForwardSelectModeZero(this));
        modeButtons[1].addActionListener(new ForwardSelectModeOne(this));
        modeButtons[2].addActionListener(new SelectModeTwoListener(this));
        for (JRadioButton b : modeButtons) {
            modes.add(b);
        }
        dhcpCheck.addActionListener(new EnableOptionRelay(this));
        portField.addActionListener(new PortChangedListener(this));
        tabbedPane.addTab("Network", column(dhcpCheck, row(new JLabel("IP address:"), ipField),
                row(new JLabel("Subnet mask:"), maskField), row(new JLabel("Gateway:"), gatewayField),
                row(new JLabel("MAC address:"), macLabel),
                row(new JLabel("Port:"), portField, button("Default", new PortRefreshListener(this)),
                        button("Set", new PortSavedListener(this))),
                row(new JLabel("Directory port:"), ldapPortField, button("389", new SslPort389Listener(this)),
                        button("636", new SslPort636Listener(this))),
                row(modeButtons[0], modeButtons[1], modeButtons[2], button("Normal", new SetModeOneListener(this)),
                        button("Secure", new SetModeTwoListener(this))),
                row(button("Save", new SaveNetworkListener(this)))));

        ActionListener[] toggles = {new FilterToggle1Listener(this), new FilterToggle2Listener(this),
            new FilterToggle3Listener(this), new FilterToggle4Listener(this), new FilterToggle5Listener(this),
            new FilterToggle6Listener(this), new FilterToggle7Listener(this), new FilterToggle8Listener(this)};
        JPanel checks = new JPanel(new GridLayout(2, 4));
        for (int i = 0; i < filterChecks.length; i++) {
            filterChecks[i] = new JCheckBox(i == 0 ? "IP filter" : i == 1 ? "MAC filter" : "Option " + (i + 1));
            filterChecks[i].addActionListener(toggles[i]);
            checks.add(filterChecks[i]);
        }
        tabbedPane.addTab("Security", column(checks, new JScrollPane(ipFilterList),
                row(button("Add", new ForwardAddIpFilter(this)), button("Edit", new ForwardEditIpFilter(this)),
                        button("Remove", new ForwardRemoveIpFilter(this)), button("Up", new ForwardIpFilterMoveUp(this)),
                        button("Down", new ForwardIpFilterMoveDown(this))),
                new JScrollPane(macFilterList),
                row(button("Add", new ForwardAddMacFilter(this)), button("Edit", new ForwardEditMacFilter(this)),
                        button("Remove", new ForwardRemoveMacFilter(this)), button("Save", new SaveSecurityListener(this)))));

        tabbedPane.addTab("Time", column(clock, row(button("Now", new TimeSectionListener(this)),
                button("Save", new SaveTimeListener(this)))));

        logArea.setEditable(false);
        tabbedPane.addTab("Log", column(new JScrollPane(logArea), row(button("Refresh", new ForwardLogSectionSelected(this)),
                button("Save As...", new SaveLogListener(this)))));

        enabledCheck.addActionListener(new FirstAccessOptionsRelay(this));
        lockedCheck.addActionListener(new SecondAccessOptionsRelay(this));
        readOnlyCheck.addActionListener(new ThirdAccessOptionsRelay(this));
        encryptionCheck.addActionListener(new FourthAccessOptionsRelay(this));
        tabbedPane.addTab("Access", column(enabledCheck, lockedCheck, readOnlyCheck, encryptionCheck,
                row(button("Save", new SaveSystemRelay(this)))));

        tabbedPane.addTab("Maintenance", column(
                row(new JLabel("Configuration file:"), configFileField, button("Browse...", new BrowseConfigFileRelay(this))),
                row(new JLabel("File password:"), backupPasswordField),
                row(button("Backup", new BackupConfigRelay(this)), button("Restore", new RestoreConfigRelay(this))),
                row(new JLabel("Firmware file:"), firmwareFileField, button("Browse...", new BrowseFirmwareFileRelay(this))),
                row(button("Upgrade", new UpgradeFirmwareListener(this)), button("Reset to defaults", new ResetConfigRelay(this)),
                        button("Restart device", new SendResetCommandRelay(this)))));

        messageLabel.setVisible(false);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        getContentPane().add(column(row(messageLabel, statusLabel2),
                row(button("OK", new DialogButtonRelay(this)), button("Apply", new PanelButtonRelay(this)),
                        button("Reload", new ReloadConfigListener(this)), button("Close", new SettingsButtonRelay(this)))),
                BorderLayout.SOUTH);
    }

    private static JButton button(String text, ActionListener listener) {
        JButton b = new JButton(text);
        b.addActionListener(listener);
        return b;
    }

    private static JPanel row(JComponent... items) {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (JComponent c : items) {
            p.add(c);
        }
        return p;
    }

    private static JPanel column(JComponent... items) {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        for (JComponent c : items) {
            p.add(c);
        }
        return p;
    }

    // ---- configuration <-> fields

    /** Fills every tab from the configuration. */
    void refreshSettings() {
        userModel.clear();
        for (Object u : config.users) {
            userModel.addElement(u);
        }
        dhcpCheck.setSelected(config.isEnabled());
        ipField.setReversedAddress(config.keyA);
        maskField.setReversedAddress(config.keyB);
        gatewayField.setReversedAddress(config.keyC);
        macLabel.setText(config.getSerial());
        portField.setText(Integer.toString(config.pinNumber));
        ldapPortField.setText(Integer.toString(config.limitA));
        modeButtons[Math.min(config.getMode(), 2)].setSelected(true);

        ipFilterModel.clear();
        for (int i = 0; i < config.anmsCountC && i < config.anmsKeys.length; i++) {
            ipFilterModel.addElement(new IpRange(config.anmsKeys[i].clone(), config.anmsValues[i].clone()));
        }
        macFilterModel.clear();
        for (int i = 0; i < config.anmsEntryCount && i < config.anmsEntries.length; i++) {
            macFilterModel.addElement(new MacAddress(config.anmsEntries[i].clone()));
        }
        for (int i = 0; i < filterChecks.length; i++) {
            filterChecks[i].setSelected((config.anmsModeA & (1 << i)) != 0);
        }
        enabledCheck.setSelected(config.getType() != 0);
        lockedCheck.setSelected(config.isLocked());
        readOnlyCheck.setSelected(config.isReadOnly());
        encryptionCheck.setSelected(config.getCategory() != 0);
        clock.setTime(Calendar.getInstance());
    }

    /** Copies every tab's fields into the configuration. */
    void applySettings() {
        config.users.clear();
        for (int i = 0; i < userModel.size(); i++) {
            config.users.add(userModel.get(i));
        }
        config.setEnabled(dhcpCheck.isSelected());
        copyAddress(ipField, config.keyA);
        copyAddress(maskField, config.keyB);
        copyAddress(gatewayField, config.keyC);
        config.pinNumber = parsePort(portField, config.pinNumber);
        config.limitA = parsePort(ldapPortField, config.limitA);
        for (int i = 0; i < modeButtons.length; i++) {
            if (modeButtons[i].isSelected()) {
                config.setMode(i);
            }
        }
        config.anmsCountC = ipFilterModel.size();
        for (int i = 0; i < ipFilterModel.size(); i++) {
            IpRange range = (IpRange) ipFilterModel.get(i);
            range.copyAddressATo(config.anmsKeys[i]);
            range.copyAddressBTo(config.anmsValues[i]);
        }
        config.anmsEntryCount = macFilterModel.size();
        for (int i = 0; i < macFilterModel.size(); i++) {
            ((MacAddress) macFilterModel.get(i)).copyMacTo(config.anmsEntries[i]);
        }
        int mode = 0;
        for (int i = 0; i < filterChecks.length; i++) {
            mode |= filterChecks[i].isSelected() ? 1 << i : 0;
        }
        config.anmsModeA = mode;
        config.setType(enabledCheck.isSelected() ? 1 : 0);
        config.setLocked(lockedCheck.isSelected());
        config.setReadOnly(readOnlyCheck.isSelected());
        config.setCategory(encryptionCheck.isSelected() ? Math.max(config.getCategory(), 1) : 0);
    }

    private static void copyAddress(IpAddressPanel field, byte[] target) {
        byte[] address = field.getReversedAddress();
        if (address != null) {
            System.arraycopy(address, 0, target, 0, 4);
        }
    }

    private static int parsePort(JTextField field, int previous) {
        try {
            return Integer.parseInt(field.getText().trim());
        } catch (NumberFormatException ex) {
            return previous;
        }
    }

    /** Checks the fields of one tab; on a fault shows why and returns false. */
    boolean validateTab(int tab) {
        String error = null;
        if (tab == TAB_USERS) {
            for (int i = 0; i < userModel.size() && error == null; i++) {
                for (int j = 0; j < i; j++) {
                    if (userModel.get(i).toString().equals(userModel.get(j).toString())) {
                        error = "The user name " + userModel.get(i) + " is used twice.";
                    }
                }
            }
        } else if (tab == TAB_NETWORK) {
            if (!dhcpCheck.isSelected() && !(ipField.readAddress(true) && maskField.readAddress(true)
                    && gatewayField.readAddress(true))) {
                error = "Invalid IP address. Please try again.";
            }
            int port = parsePort(portField, -1);
            if (error == null && (port < 1 || port > 65535)) {
                error = "The port must be a number from 1 to 65535.";
            }
        }
        if (error != null) {
            messageLabel.setText(error);
            messageLabel.setVisible(true);
            return false;
        }
        return true;
    }

    // ---- device answers

    /** The device's answer to the verification of the administrator (message 8). */
    public void setVerified(boolean valid) {
        verified = valid;
        statusLabel2.setText(valid ? "Verified" : "Verification failed");
    }

    /** A configuration the device sent again (message 9), starting at offset. */
    public void loadSettings(byte[] data, int offset) {
        byte[] copy = new byte[data.length - offset];
        System.arraycopy(data, offset, copy, 0, copy.length);
        if (config.parse(copy, copy.length)) {
            refreshSettings();
            statusLabel2.setText("Configuration reloaded");
        }
    }

    /** Sends the edited configuration to the device. */
    boolean sendSettings() {
        if (!validateTab(tabbedPane.getSelectedIndex())) {
            return false;
        }
        applySettings();
        byte[] data = new byte[MAX_CONFIG_SIZE];
        int length = config.serialize(data);
        boolean sent = session.sendEncrypted(data, length);
        statusLabel2.setText(sent ? "Settings applied" : "Failed to apply the settings");
        log(statusLabel2.getText());
        return sent;
    }

    private void log(String text) {
        logArea.append(text + "\n");
    }

    private String chooseInto(JTextField field) {
        String path = SystemUtils.chooseFile(this, 0, 0);
        if (path != null) {
            field.setText(path);
        }
        return path;
    }

    private void message(String text) {
        log(text);
        SystemUtils.showMessage(this, text, "Message", 1);
    }

    // ---- users

    LoginInfo userFromForm(LoginInfo user) {
        user.setName(userNameField.getText().trim());
        user.setAddress(new String(userPasswordField.getPassword()));
        user.setSerial(userDescriptionField.getText());
        user.setSessionId(LoginInfo.rightsFor(levelCombo.getSelectedIndex(), user.getSessionId()));
        return user;
    }

    boolean checkUserForm() {
        String error = null;
        if (userNameField.getText().trim().length() == 0) {
            error = "Please enter a user name.";
        } else {
            error = LoginInfo.validatePassword(new String(userPasswordField.getPassword()), 1, 0);
        }
        if (error != null) {
            message(error);
            return false;
        }
        return true;
    }

    final void onAddUser(ActionEvent e) {
        if (userModel.size() >= ProfileFile.MAX_USERS || !checkUserForm()) {
            return;
        }
        LoginInfo user = userFromForm(new LoginInfo());
        userModel.addElement(user);
        userList.setSelectedValue(user, true);
    }

    final void onEditUser(ActionEvent e) {
        LoginInfo user = (LoginInfo) userList.getSelectedValue();
        if (user != null && checkUserForm()) {
            userFromForm(user);
            userList.repaint();
        }
    }

    final void onClearSection(ActionEvent e) {
        int index = userList.getSelectedIndex();
        if (index >= 0) {
            userModel.remove(index);
            onClearUserForm(e);
        }
    }

    final void onClearUserForm(ActionEvent e) {
        userList.clearSelection();
        userNameField.setText("");
        userPasswordField.setText("");
        userDescriptionField.setText("");
        levelCombo.setSelectedIndex(1);
    }

    final void onLoadDefaultUser(ActionEvent e) {
        if (userModel.size() > 0) {
            userList.setSelectedIndex(0);
        }
    }

    final void onSelectAdminUser(ActionEvent e) {
        statusLabel2.setText(levelCombo.getSelectedIndex() == 0 ? "Full rights" : "User rights");
    }

    final void onSaveUsers(ActionEvent e) {
        if (validateTab(TAB_USERS)) {
            sendSettings();
        }
    }

    final void onUserSectionSelected(ActionEvent e) {
        tabbedPane.setSelectedIndex(TAB_USERS);
    }

    static void onUserSelected(AdminSettingsDialog d, ListSelectionEvent e) {
        LoginInfo user = (LoginInfo) d.userList.getSelectedValue();
        if (e.getValueIsAdjusting() || user == null) {
            return;
        }
        d.userNameField.setText(user.getName());
        d.userPasswordField.setText(user.getAddress());
        d.userDescriptionField.setText(user.getSerial());
        d.levelCombo.setSelectedIndex(Math.min(LoginInfo.checkRights(user.getSessionId()), 1));
    }

    static void onKeyReleased(AdminSettingsDialog d, KeyEvent e) {
        d.statusLabel2.setText(d.userPasswordField.getPassword().length > 31 ? "Password too long" : "");
    }

    // ---- network

    final void onSaveNetwork(ActionEvent e) {
        if (validateTab(TAB_NETWORK)) {
            sendSettings();
        }
    }

    final void onNetworkSectionSelected(ActionEvent e) {
        tabbedPane.setSelectedIndex(TAB_NETWORK);
    }

    final void onEnableOption(ActionEvent e) {
        boolean manual = !dhcpCheck.isSelected();
        ipField.setEnabled(manual);
        maskField.setEnabled(manual);
        gatewayField.setEnabled(manual);
    }

    final void onDisableOption(ActionEvent e) {
        dhcpCheck.setSelected(false);
        onEnableOption(e);
    }

    final void onPortChanged(ActionEvent e) {
        messageLabel.setVisible(false);
        validateTab(TAB_NETWORK);
    }

    final void onPortRefresh(ActionEvent e) {
        portField.setText(Integer.toString(config.pinNumber));
    }

    final void onPortSaved(ActionEvent e) {
        config.pinNumber = parsePort(portField, config.pinNumber);
    }

    final void onPortSelected(ActionEvent e) {
        portField.requestFocus();
    }

    final void onSetSslPort389(ActionEvent e) {
        ldapPortField.setText("389");
    }

    final void onSetSslPort636(ActionEvent e) {
        ldapPortField.setText("636");
    }

    final void onSelectModeZero(ActionEvent e) {
        config.setMode(0);
    }

    final void onSelectModeOne(ActionEvent e) {
        config.setMode(1);
    }

    final void onSelectModeTwo(ActionEvent e) {
        config.setMode(2);
    }

    final void onSetModeOne(ActionEvent e) {
        modeButtons[1].setSelected(true);
        onSelectModeOne(e);
    }

    final void onSetModeTwo(ActionEvent e) {
        modeButtons[2].setSelected(true);
        onSelectModeTwo(e);
    }

    // ---- security

    final void onAddIpFilter(ActionEvent e) {
        if (ipFilterModel.size() >= ProfileFile.MAX_NETS) {
            return;
        }
        IpFilterDialog d = new IpFilterDialog(this, true);
        if (d.showDialog()) {
            byte[] from = new byte[4];
            byte[] to = new byte[4];
            d.getRange(from, to);
            ipFilterModel.addElement(new IpRange(from, to));
        }
    }

    final void onEditIpFilter(ActionEvent e) {
        IpRange range = (IpRange) ipFilterList.getSelectedValue();
        if (range == null) {
            return;
        }
        IpFilterDialog d = new IpFilterDialog(this, true);
        d.setRange(range.getAddressA(), range.getAddressB());
        if (d.showDialog()) {
            byte[] from = new byte[4];
            byte[] to = new byte[4];
            d.getRange(from, to);
            range.setAddresses(from, to);
            ipFilterList.repaint();
        }
    }

    final void onRemoveIpFilter(ActionEvent e) {
        int index = ipFilterList.getSelectedIndex();
        if (index >= 0) {
            ipFilterModel.remove(index);
        }
    }

    static void onIpFilterMoveUp(AdminSettingsDialog d, ActionEvent e) {
        moveFilter(d, -1);
    }

    static void onIpFilterMoveDown(AdminSettingsDialog d, ActionEvent e) {
        moveFilter(d, 1);
    }

    private static void moveFilter(AdminSettingsDialog d, int step) {
        int index = d.ipFilterList.getSelectedIndex();
        int target = index + step;
        if (index < 0 || target < 0 || target >= d.ipFilterModel.size()) {
            return;
        }
        Object item = d.ipFilterModel.remove(index);
        d.ipFilterModel.add(target, item);
        d.ipFilterList.setSelectedIndex(target);
    }

    final void onAddMacFilter(ActionEvent e) {
        if (macFilterModel.size() >= ProfileFile.MAX_NETS) {
            return;
        }
        MacFilterDialog d = new MacFilterDialog(this, true);
        if (d.showDialog()) {
            byte[] mac = new byte[6];
            d.getMac(mac);
            macFilterModel.addElement(new MacAddress(mac));
        }
    }

    final void onEditMacFilter(ActionEvent e) {
        MacAddress mac = (MacAddress) macFilterList.getSelectedValue();
        if (mac == null) {
            return;
        }
        MacFilterDialog d = new MacFilterDialog(this, true);
        d.setMac(mac.getMac());
        if (d.showDialog()) {
            byte[] value = new byte[6];
            d.getMac(value);
            mac.setMac(value);
            macFilterList.repaint();
        }
    }

    final void onRemoveMacFilter(ActionEvent e) {
        int index = macFilterList.getSelectedIndex();
        if (index >= 0) {
            macFilterModel.remove(index);
        }
    }

    private void toggleFilter(int index) {
        if (index == 0) {
            ipFilterList.setEnabled(filterChecks[0].isSelected());
        } else if (index == 1) {
            macFilterList.setEnabled(filterChecks[1].isSelected());
        }
    }

    final void onFilterToggle1(ActionEvent e) {
        toggleFilter(0);
    }

    final void onFilterToggle2(ActionEvent e) {
        toggleFilter(1);
    }

    final void onFilterToggle3(ActionEvent e) {
        toggleFilter(2);
    }

    final void onFilterToggle4(ActionEvent e) {
        toggleFilter(3);
    }

    final void onFilterToggle5(ActionEvent e) {
        toggleFilter(4);
    }

    final void onFilterToggle6(ActionEvent e) {
        toggleFilter(5);
    }

    final void onFilterToggle7(ActionEvent e) {
        toggleFilter(6);
    }

    final void onFilterToggle8(ActionEvent e) {
        toggleFilter(7);
    }

    final void onSaveSecurity(ActionEvent e) {
        sendSettings();
    }

    final void onSecuritySectionSelected(ActionEvent e) {
        tabbedPane.setSelectedIndex(TAB_SECURITY);
    }

    final void onRefreshFilterSection(ActionEvent e) {
        refreshSettings();
    }

    // ---- time and log

    final void onTimeSectionSelected(ActionEvent e) {
        clock.setTime(Calendar.getInstance());
        clock.setTimerRunning(true);
    }

    final void onSaveTime(ActionEvent e) {
        clock.applyFields();
        log("Time set to " + clock.getFieldValue(ClockView.HOUR_FIELD) + ":"
                + clock.getFieldValue(ClockView.MINUTE_FIELD) + ":" + clock.getFieldValue(ClockView.SECOND_FIELD));
        sendSettings();
    }

    final void onLogSectionSelected(ActionEvent e) {
        tabbedPane.setSelectedIndex(TAB_LOG);
    }

    final void onSaveLog(ActionEvent e) {
        String path = SystemUtils.chooseFile(this, 0, 0);
        if (path != null) {
            try {
                Files.write(new File(path).toPath(), logArea.getText().getBytes());
            } catch (IOException ex) {
                message("Cannot write " + path);
            }
        }
    }

    // ---- access options

    final void onAccessOptionsChanged(ActionEvent e) {
        readOnlyCheck.setEnabled(enabledCheck.isSelected());
        lockedCheck.setEnabled(enabledCheck.isSelected());
    }

    final void onAllowRemoteToggled(ActionEvent e) {
        enabledCheck.setSelected(((AbstractButton) e.getSource()).isSelected());
        onAccessOptionsChanged(e);
    }

    final void onAuthToggled(ActionEvent e) {
        lockedCheck.setSelected(((AbstractButton) e.getSource()).isSelected());
    }

    final void onEncryptionToggled(ActionEvent e) {
        encryptionCheck.setSelected(((AbstractButton) e.getSource()).isSelected());
    }

    final void onLoginLockToggled(ActionEvent e) {
        lockedCheck.setSelected(((AbstractButton) e.getSource()).isSelected());
    }

    static void onReadOnlyItemChanged(AdminSettingsDialog d, ItemEvent e) {
        d.readOnlyCheck.setSelected(e.getStateChange() == ItemEvent.SELECTED);
    }

    static void onEncryptionItemChanged(AdminSettingsDialog d, ItemEvent e) {
        d.encryptionCheck.setSelected(e.getStateChange() == ItemEvent.SELECTED);
    }

    final void onSaveSystem(ActionEvent e) {
        sendSettings();
    }

    final void onSaveMisc(ActionEvent e) {
        sendSettings();
    }

    // ---- maintenance

    final void onBrowseConfigFile(ActionEvent e) {
        chooseInto(configFileField);
    }

    final void onChooseRestoreFile(ActionEvent e) {
        chooseInto(configFileField);
    }

    final void onBrowseFirmwareFile(ActionEvent e) {
        chooseInto(firmwareFileField);
    }

    final void onChooseUpgradeFile(ActionEvent e) {
        chooseInto(firmwareFileField);
    }

    /** Writes the configuration, encrypted with the file password, to the chosen file. */
    final void onBackupConfig(ActionEvent e) {
        applySettings();
        byte[] data = new byte[MAX_CONFIG_SIZE * 2];
        int length = (int) config.save(data, 0, new String(backupPasswordField.getPassword()));
        try {
            Files.write(new File(configFileField.getText()).toPath(), java.util.Arrays.copyOf(data, length));
            message("Backup completed.");
        } catch (IOException | RuntimeException ex) {
            message("Cannot write the configuration file.");
        }
    }

    /** Reads a backup made with the same file password into the dialog; Apply sends it. */
    final void onRestoreConfig(ActionEvent e) {
        try {
            byte[] data = Files.readAllBytes(new File(configFileField.getText()).toPath());
            if (config.load(ProfileFile.ALL_FLAGS, data, data.length, new String(backupPasswordField.getPassword())) <= 0) {
                message("The file is not a configuration backup, or the password is wrong.");
                return;
            }
            refreshSettings();
            message("Restore completed.");
        } catch (IOException ex) {
            message("Cannot read the configuration file.");
        }
    }

    /**
     * Sends the firmware file to the device in blocks, from a thread of its own once the wait
     * message shows; the device's result closes it.
     */
    final void onUpgradeFirmware(ActionEvent e) {
        byte[] data;
        try {
            data = Files.readAllBytes(new File(firmwareFileField.getText()).toPath());
        } catch (IOException ex) {
            message("Cannot read the firmware file.");
            return;
        }
        SwingUtilities.invokeLater(() -> new Thread(() -> sendFirmware(data)).start());
        session.showMessage("Upgrading firmware, please wait...");
    }

    private void sendFirmware(byte[] data) {
        int block = 4096;
        try {
            for (int offset = 0; offset < data.length; offset += block) {
                session.sendBlock(10, offset, data.length, data, offset, Math.min(block, data.length - offset));
            }
            log("Firmware sent: " + data.length + " bytes");
        } catch (IOException ex) {
            session.onUpgradeResult(1);
        }
    }

    final void onResetConfig(ActionEvent e) {
        session.sendCommand(2, null, null);
        log("Reset to defaults requested");
    }

    final void onSendResetCommand(ActionEvent e) {
        session.sendCommand(3, null, null);
        log("Restart requested");
    }

    /** Asks the device to verify the administrator's name and password. */
    final void onUploadConfigPair(ActionEvent e) {
        session.sendCommand(1, userNameField.getText().getBytes(), new String(userPasswordField.getPassword()).getBytes());
    }

    final void onReloadConfig(ActionEvent e) {
        refreshSettings();
    }

    // ---- dialog buttons

    final void onDialogButton(ActionEvent e) {
        if (sendSettings()) {
            dispose();
        }
    }

    final void onPanelButton(ActionEvent e) {
        sendSettings();
    }

    final void onSettingsButton(ActionEvent e) {
        dispose();
    }

    static void forwardPanelButton(AdminSettingsDialog d, ActionEvent e) {
        d.onPanelButton(e);
    }

    static void forwardReloadConfig(AdminSettingsDialog d, ActionEvent e) {
        d.onReloadConfig(e);
    }

    final void onShowAdvanced(ActionEvent e) {
        tabbedPane.setSelectedIndex(TAB_MAINTENANCE);
    }

    final void onAdvancedSectionSelected(ActionEvent e) {
        tabbedPane.setSelectedIndex(TAB_MAINTENANCE);
    }

    final void onDisplaySectionSelected(ActionEvent e) {
        tabbedPane.setSelectedIndex(TAB_ACCESS);
    }

    final void onDisplayChanged(ActionEvent e) {
        onAccessOptionsChanged(e);
    }

    final void onDisplayRefresh(ActionEvent e) {
        refreshSettings();
    }

    final void onRefreshAuxSection(ActionEvent e) {
        refreshSettings();
    }

    static void onAuxSectionApply(AdminSettingsDialog d, ActionEvent e) {
        d.sendSettings();
    }

    static void onAuxSectionRevert(AdminSettingsDialog d, ActionEvent e) {
        d.refreshSettings();
    }

    final void onCommitExtra(ActionEvent e) {
        applySettings();
    }

    final void onPlaceholderD(ActionEvent e) {
    }
}
