/*
 * Runs the chat window: a lazily built singleton dialog that switches between a compact HTML info
 * panel and the full chat layout of history, user list, input box, status line and a toolbar of
 * chat, KVM and KM toggles. Helper listeners call back into its package-private fields and
 * methods. Outgoing text, access requests and mode changes go through the AudioController
 * instance, and results come back through reportAccessResult, appendMessage and the list methods.
 * initialize must run before the dialog content is used, and sendAccessRequest, sendModeChange and
 * reportAccessResult expect currentUser to have been set through setCurrentUser.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class ChatWindow extends BaseDialog {

    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    JToolBar toolBar = new JToolBar();
    /**
     * The tooltip pairs are ordered differently: kvmTooltips[0] offers occupying, while
     * kmTooltips[0] offers releasing, as updateButtons uses them.
     */
    String[] kvmTooltips = {"Occupy KVM", "Release KVM"};
    JToggleButton kvmToggle = new JToggleButton();
    String[] kmTooltips = {"Release KM", "Occupy KM"};
    JToggleButton kmToggle = new JToggleButton();
    String[] chatTooltips = {"Enable Chat", "Disable Chat"};
    JToggleButton chatToggle = new JToggleButton();
    int gap = 5;
    JPanel infoPanel = new JPanel();
    JEditorPane infoPane = new JEditorPane();
    /**
     * True while the chat layout is shown; internalSwitchToMainPanel compares against it to skip
     * repeated switches, and showInfo uses it to choose between the status line and the info pane.
     */
    boolean chatMode = false;
    GridBagPanel mainPanel = new GridBagPanel();
    EmptyBorder panelBorder = new EmptyBorder(5, 5, 5, 5);
    JTextPane chatPane = new JTextPane();
    StyledDocument chatDocument = chatPane.getStyledDocument();
    JTextArea inputArea = new JTextArea("");
    DefaultListModel userModel = new DefaultListModel();
    JList userList = new JList(userModel);
    JButton sendButton = new JButton("Send");
    JLabel statusLabel = new JLabel("");
    private static ChatWindow instance=null;
    /**
     * Shared across the process along with instance; disposeWindow clears both, so the next
     * getInstance builds a fresh window.
     */
    private static MethodInvoker router=null;
    AudioController connection;
    /**
     * Indexed by the STYLE_ constants and by the level argument of appendMessage.
     */
    SimpleAttributeSet[] styles;
    ChatUser currentUser = null;
    JToggleButton hideUserListToggle = new JToggleButton("Hide Userlist");
    JSplitPane splitPane;
    JScrollPane userScroll;
    ImageSink chatHost = null;
    // indices into the message styles
    public static final int STYLE_BLUE = 0;
    public static final int STYLE_BLACK = 1;
    public static final int STYLE_GREEN = 2;
    public static final int STYLE_RED = 3;
    public static final int STYLE_PINK = 3;
    public static final int STYLE_PLAIN = 4;
    public static final int STYLE_DEFAULT = 5;
    int iconSize = 18;
    /**
     * Size restored when returning to the chat layout; updated whenever the window leaves it
     * larger than 300 pixels in either dimension.
     */
    Dimension savedSize = null;
    Dimension defaultSize = null;

    public static ChatWindow getInstance() {
        if (instance == null) {
            instance = new ChatWindow();
        }
        return instance;
    }

    /**
     * The router is created once, bound to the singleton, and reused by switchToMainPanel.
     */
    public MethodInvoker getRouter() {
        if (router == null) {
            router = new MethodInvoker(getInstance());
        }
        return router;
    }

    private ChatWindow() {
    }

    protected void initStyles() {
        // Seven slots; index 6 receives no colour and keeps default attributes.
        styles = new SimpleAttributeSet[7];
        for (int i = 0; i < styles.length; i++) {
            styles[i] = new SimpleAttributeSet();
        }
        StyleConstants.setForeground(styles[0], Color.blue);
        StyleConstants.setForeground(styles[1], Color.black);
        StyleConstants.setForeground(styles[2], Color.green);
        StyleConstants.setForeground(styles[3], Color.red);
        StyleConstants.setForeground(styles[3], Color.pink);
        StyleConstants.setForeground(styles[5], Color.black);
        StyleConstants.setForeground(styles[4], Color.black);
    }

    /**
     * initInfoPanel must come before the switch, because the switch removes infoPanel from the
     * dialog. savedSize is assigned only after the switch, so that first switch finds it null and
     * leaves the dialog size alone.
     */
    public void initialize() {
        initStyles();
        initComponents();
        initInfoPanel();
        toolBar.setSize(100, 100);
        toolBar.setFloatable(false);
        switchToMainPanel(true);
        savedSize = new Dimension(380, 480);
        defaultSize = new Dimension(savedSize);
        super.registerListener();
    }

    protected void initComponents() {
        mainPanel.setBorder(panelBorder);
        int width = 100;
        int sideWidth = 45;
        int inputHeight = 60;
        int statusHeight = 20;
        int listHeight = width;
        infoPane.setContentType("text/html");
        JScrollPane scroll = new JScrollPane(chatPane);
        scroll.setWheelScrollingEnabled(true);
        scroll.setPreferredSize(new Dimension(width, listHeight));
        scroll.setAutoscrolls(true);
        userList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        userScroll = new JScrollPane(userList);
        userScroll.setPreferredSize(new Dimension(sideWidth, listHeight));
        userScroll.setMaximumSize(new Dimension(200, 10000));
        userList.setCellRenderer(new UserCellRenderer());
        // The history takes the left side and the user list the right; a resize weight of 0.7
        // gives the history 70 percent of any extra width.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scroll, userScroll);
        splitPane.setDividerLocation(235);
        splitPane.setDividerSize(8);
        splitPane.setResizeWeight(0.7);
        splitPane.setContinuousLayout(true);
        splitPane.setOneTouchExpandable(true);
        mainPanel.addFilledComponent(splitPane, 1, 1, 3, 2, GridBagConstraints.BOTH, 1.0, 1.0);
        JPanel occupiedPanel = new JPanel();
        occupiedPanel.setLayout(new BoxLayout(occupiedPanel, BoxLayout.Y_AXIS));
        occupiedPanel.add(new JLabel("Occupied area"));
        occupiedPanel.add(new JLabel("Occupied area2"));
        JScrollPane inputScroll = new JScrollPane(inputArea);
        inputScroll.setPreferredSize(new Dimension(width, inputHeight));
        mainPanel.addFilledComponent(inputScroll, 3, 1, 2, 1, GridBagConstraints.HORIZONTAL, 1.0, 1.0);
        sendButton.setPreferredSize(new Dimension(sideWidth, inputHeight));
        mainPanel.addFilledComponent(sendButton, 3, 3, 1, 1, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
        statusLabel.setPreferredSize(new Dimension(width, statusHeight));
        statusLabel.setText("");
        statusLabel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        mainPanel.addFilledComponent(statusLabel, 4, 1, 3, 1, GridBagConstraints.HORIZONTAL, 1.0, 1.0);
        mainPanel.repaint();
        chatPane.setEditable(false);
        inputArea.setLineWrap(true);
        LimitedDocument doc = new LimitedDocument(896);
        inputArea.setDocument(doc);
        // The key listener sends on Enter and keeps sendButton enabled only while there is text,
        // so the button starts disabled below.
        inputArea.addKeyListener(new ChatKeyListener(this));
        sendButton.setMargin(new Insets(0, 0, 0, 0));
        sendButton.setEnabled(false);
        sendButton.addActionListener(new SendButtonListener(this));
        // The toolbar icons reuse the list renderer's images, scaled to iconSize (18) pixels
        // square.
        kvmToggle.setIcon(new ImageIcon(UserCellRenderer.occupiedIcon.getImage().getScaledInstance(iconSize, iconSize, Image.SCALE_DEFAULT)));
        kvmToggle.addActionListener(new KvmToggleListener(this));
        kmToggle.setIcon(new ImageIcon(UserCellRenderer.singleOperateIcon.getImage().getScaledInstance(iconSize, iconSize, Image.SCALE_DEFAULT)));
        // kmToggle gets two listeners; the first does nothing and the second sends the KM request.
        kmToggle.addActionListener(new NoOpActionListener(this));
        kmToggle.addActionListener(new KmToggleListener(this));
        chatToggle.setToolTipText(chatTooltips[1]);
        chatToggle.setIcon(new ImageIcon(UserCellRenderer.busyIcon.getImage().getScaledInstance(iconSize, iconSize, Image.SCALE_DEFAULT)));
        chatToggle.addActionListener(new ChatToggleListener(this));
        hideUserListToggle.addActionListener(new UserListToggleListener(this));
        userList.addMouseListener(new UserListMouseListener(this));
        toolBar.add(chatToggle);
        toolBar.add(kvmToggle);
        toolBar.add(kmToggle);
    }

    /**
     * YES_NO_OPTION returns YES_OPTION, which has the same value as OK_OPTION, so Yes returns
     * true; No or closing the prompt returns false.
     */
    public boolean confirmTalkRequest(ChatUser potentialUser) {
        if (JOptionPane.showConfirmDialog(dialog, "Do you want to accept the talking request from "
                + potentialUser.getDisplayName(), "Talking request",
                JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
            return true;
        } else {
            return false;
        }
    }

    protected void initInfoPanel() {
        infoPane.setEditable(false);
        infoPane.setEnabled(true);
        infoPane.addHyperlinkListener(createHyperlinkListener());
        infoPanel.add(infoPane);
    }

    public HyperlinkListener createHyperlinkListener() {
        return new HyperlinkHandler(this);
    }

    /**
     * Goes through the router by method name rather than calling internalSwitchToMainPanel
     * directly; Boolean.TYPE matches that method's primitive boolean parameter.
     */
    public void switchToMainPanel(boolean main) {
        Class[] argTypes = new Class[]{Boolean.TYPE};
        getRouter().invoke("internalSwitchToMainPanel", argTypes, new Boolean(main));
    }

    public void internalSwitchToMainPanel(boolean chat) {
        // Repeated calls for the current layout change nothing, so the stored size is only
        // captured or restored on real transitions.
        if (chatMode == chat) {
            return;
        }
        chatMode = chat;
        if (chat) {
            dialog.getContentPane().remove(infoPanel);
            dialog.getContentPane().add(mainPanel, BorderLayout.CENTER);
            dialog.getContentPane().add(toolBar, BorderLayout.PAGE_START);
            Dimension d = dialog.getSize();
            // Example: leaving the chat layout at 380x480 saves that size and shrinks to 200x150;
            // coming back, 200 is below 250, so 380x480 is restored.
            if ((d.width < 250 || d.height < 250) && savedSize != null) {
                dialog.setSize(savedSize);
            }
            inputArea.requestFocusInWindow();
        } else {
            dialog.getContentPane().remove(mainPanel);
            dialog.getContentPane().remove(toolBar);
            dialog.getContentPane().add(infoPanel, BorderLayout.CENTER);
            Dimension d = dialog.getSize();
            // Sizes of 300 or less in both dimensions are not saved, so a small dialog does not
            // overwrite the last good size.
            if (d.width > 300 || d.height > 300) {
                savedSize = d;
            }
            dialog.setSize(200, 150);
        }
    }

    /**
     * Sets the KVM and KM toggles from the current user's mode: no access or locked disables both;
     * KVM occupation enables only the KVM toggle, selected; view-only disables both; otherwise
     * both are enabled, unless the user holds KM, which selects KM and disables KVM. This also
     * re-enables toggles that the toggle listeners disabled while a request was pending.
     */
    protected void updateButtons() {
        if (currentUser == null) {
            return;
        }
        if (currentUser.isNoAccess() || currentUser.isLocked()) {
            kvmToggle.setSelected(false);
            kmToggle.setSelected(false);
            kvmToggle.setEnabled(false);
            kvmToggle.setToolTipText("No Access");
            kmToggle.setEnabled(false);
            kmToggle.setToolTipText("No Access");
        } else if (currentUser.isOccupyingKvm()) {
            kvmToggle.setToolTipText(kvmTooltips[1]);
            kmToggle.setToolTipText("No Access");
            kvmToggle.setSelected(true);
            kvmToggle.setEnabled(true);
            kmToggle.setEnabled(false);
            kvmToggle.setSelected(true);
            kmToggle.setSelected(false);
        } else {
            kvmToggle.setToolTipText(kvmTooltips[0]);
            if (currentUser.isViewOnly()) {
                kmToggle.setToolTipText("View Only");
                kmToggle.setSelected(true);
                kvmToggle.setSelected(false);
                kmToggle.setSelected(false);
                kmToggle.setEnabled(false);
                kvmToggle.setEnabled(false);
            } else {
                kvmToggle.setEnabled(true);
                kmToggle.setEnabled(true);
                if (currentUser.isOccupyingKm()) {
                    kvmToggle.setSelected(false);
                    kvmToggle.setEnabled(false);
                    kmToggle.setSelected(true);
                    kmToggle.setToolTipText(kmTooltips[0]);
                } else {
                    kvmToggle.setSelected(false);
                    kmToggle.setSelected(false);
                    kmToggle.setToolTipText(kmTooltips[1]);
                }
            }
        }
    }

    /**
     * Hides or shows the user list by detaching and reattaching its scroll pane on the split pane.
     */
    public void setUserListVisible(boolean visible) {
        if (visible) {
            splitPane.add(userScroll);
        } else {
            splitPane.remove(userScroll);
        }
    }

    /**
     * Refreshes the toggles at once, since their state is derived from this user.
     */
    public void setCurrentUser(ChatUser self) {
        currentUser = self;
        updateButtons();
    }

    public ChatUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Appends obj to the list model, and the list draws it through UserCellRenderer; addListEntry
     * and addListItem do the same.
     */
    public void addEntry(Object obj) {
        Class[] argTypes = new Class[]{Object.class};
        appendListItem(obj);
    }

    public void appendListItem(Object obj) {
        userModel.addElement(obj);
    }

    public void addListEntry(Object obj) {
        Class[] argTypes = new Class[]{Object.class};
        addListItem(obj);
    }

    public void addListItem(Object obj) {
        userModel.addElement(obj);
    }

    public void resetList() {
        clearList();
    }

    public void clearList() {
        userModel.clear();
    }

    public void showStatus(String status) {
        Class[] argTypes = new Class[]{String.class};
        setStatusText(status);
    }

    public void setStatusText(String status) {
        statusLabel.setText(status);
    }

    /**
     * Repaints the whole list rather than one cell, so changed flags of any user show.
     */
    public void refreshUser(ChatUser user) {
        Class[] argTypes = new Class[]{ChatUser.class};
        repaintUser(user);
    }

    public void repaintUser(ChatUser user) {
        userList.repaint();
    }

    public ChatUser getSelectedUser() {
        return (ChatUser) userList.getSelectedValue();
    }

    public void selectUser(int i) {
        userList.setSelectedIndex(i);
    }

    /**
     * Ignores empty text and a lone line break. The message goes out with the selected user's
     * access level, or LEVEL_NONE when nothing is selected, and is echoed locally in style 0
     * (blue) under the current user before it is sent.
     */
    protected void sendMessage(String content) {
        if (content.length() < 1) {
            return;
        }
        if (content.equals("\n") || content.equals("\r\n") || content.equals("\n\r")) {
            return;
        }

        ChatUser receiver = (ChatUser) userList.getSelectedValue();
        int accessLevel;
        if (receiver == null) {
            accessLevel = ChatUser.LEVEL_NONE;
        } else {
            accessLevel = receiver.getAccessLevel();
        }
        appendMessage(currentUser, content, 0);
        if (connection == null) {
            connection = AudioController.getInstance();
        }
        // One trailing \n and then one trailing \r are cut, so "hi\r\n" is sent as "hi", while
        // "hi\n\r" loses only the \r.
        if (content.endsWith("\n")) {
            content = content.substring(0, content.length() - 1);
        }
        if (content.endsWith("\r")) {
            content = content.substring(0, content.length() - 1);
        }
        // The access level is narrowed to one byte for sending.
        connection.sendText((byte) accessLevel, content);
        inputArea.requestFocus();
    }

    /**
     * dataTag is a mode constant; when the current user is busy, FLAG_BUSY is added so the request
     * carries that state, e.g. MODE_KM while busy sends 0x82.
     */
    protected void sendAccessRequest(int dataTag) {
        if (connection == null) {
            connection = AudioController.getInstance();
        }
        int flags = dataTag;
        if (currentUser.isBusy()) {
            flags = dataTag | ChatUser.FLAG_BUSY;
        }
        connection.sendCommand(flags);
    }

    /**
     * STATE_OFF disables chat: the toggle shows selected and the user is marked busy before the
     * updated user is sent with sendPortInfo.
     */
    protected void sendModeChange(int status) {
        if (connection == null) {
            connection = AudioController.getInstance();
        }
        updateChatToggle(status);
        if (status == STATE_OFF) {
            currentUser.setBusy(true);
        } else {
            currentUser.setBusy(false);
        }
        connection.sendPortInfo(currentUser);
    }

    /**
     * Selected means chat is off; the tooltip then offers the opposite action.
     */
    public void updateChatToggle(int status) {
        if (status == STATE_OFF) {
            chatToggle.setToolTipText(chatTooltips[0]);
            chatToggle.setSelected(true);
            currentUser.setBusy(true);
        } else {
            chatToggle.setToolTipText(chatTooltips[1]);
            chatToggle.setSelected(false);
            currentUser.setBusy(false);
        }
    }

    public void showMessage(String message) {
        Class[] argTypes = new Class[]{String.class};
        showInfo(message);
    }

    /**
     * In the chat layout the text goes to the status line instead. Otherwise it is cut into
     * 20-character lines inside one HTML link, e.g. 45 characters give lines of 20, 20 and 5;
     * clicks on the link reach the HyperlinkHandler set up in initInfoPanel.
     */
    public void showInfo(String message) {
        if (chatMode) {
            showStatus(message);
            return;
        }
        String head = "<html><body><a href=\"link\">";
        String infoMessage = "";
        int from = 0;
        int to;
        // break the message into lines of at most 20 characters
        for (; from < message.length();) {
            to = from + 20;
            if (to > message.length()) {
                to = message.length();
            }
            infoMessage += message.substring(from, to) + "<br>";
            from = to;
        }
        String tail = "</a></body></html>";
        String content = head + infoMessage + tail;
        infoPane.setText(content);
    }

    /**
     * accessLevel is used only as an index into styles; sendMessage passes 0, the blue style.
     */
    public void appendMessage(ChatUser sender, String content, int accessLevel) {
        Class[] argTypes = new Class[]{ChatUser.class, String.class, Integer.class};
        Object[] args = new Object[]{sender, content, new Integer(accessLevel)};
        appendStyledMessage(sender, content, new Integer(accessLevel));
    }

    /**
     * Prefixes the sender's display name and a colon, or shows the content bare when sender is
     * null.
     */
    public void appendStyledMessage(ChatUser sender, String content, Integer accessLevel) {
        int level = accessLevel.intValue();
        String ret = content;
        if (sender != null) {
            ret = sender.getDisplayName() + ":" + content;
        }
        try {
            String line = chatPane.getText();
            int length = line.getBytes().length + ret.getBytes().length;
            // drop the oldest lines once the history exceeds 128 KB
            if (length > 131072) {
                // The cut ends at the first line break after the excess, so whole lines go.
                // Example: 131000 bytes held plus 200 new gives an excess of 128; with the next
                // break 10 further on, the first 138 characters are removed.
                int excess = length - 131072;
                byte[] old = line.getBytes();
                if (old.length > excess) {
                    int sliceEnd = excess + new String(old, excess, line.getBytes().length - excess).indexOf("\n");
                    chatDocument.remove(0, sliceEnd);
                }
            }
            chatDocument.insertString(chatDocument.getLength(), ret, styles[level]);
            // A line break is added only when the message lacks one, so each message takes its own
            // line.
            if (!ret.endsWith("\n") && !ret.endsWith("\r")) {
                chatDocument.insertString(chatDocument.getLength(), "\n", styles[level]);
            }
            // Moving the caret to the end scrolls the pane to the newest message.
            chatPane.setCaretPosition(chatPane.getDocument().getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first argument carries the requested mode bits, the second the outcome.
     */
    public void reportAccessRequest(int failure, int flags) {
        Class[] argTypes = new Class[]{Integer.class, Integer.class};
        Object[] args = new Object[]{new Integer(failure), new Integer(flags)};
        reportAccessResult(new Integer(failure), new Integer(flags));
    }

    /**
     * Builds the status text from the request and its outcome. Mode bits of 0 mean a release,
     * described from the current user's occupation; otherwise the KVM and KM bits pick the
     * wording. An outcome of LEVEL_NONE counts as success: arguments 0x02 and 0 give "Request
     * occupy KM successful."
     */
    public void reportAccessResult(Integer failure, Integer flags) {
        String message = "Request ";
        int f = failure.intValue();
        int ret = flags.intValue();
        // The busy bit is masked off first, so 0x80 still reads as a release.
        int isRelease = f & 0x7f;
        if (isRelease == 0) {
            message += "release ";
            if (currentUser.isOccupyingKvm()) {
                message += "occupy KVM";
            }
            if (currentUser.isOccupyingKm()) {
                message += "occupy KM";
            }
        } else {
            if ((f & ChatUser.MODE_KVM) != 0) {
                message += "occupy KVM";
            }
            if ((f & ChatUser.MODE_KM) != 0) {
                message += "occupy KM";
            }
        }
        // The buttons are refreshed from the current user.
        if (ret == ChatUser.LEVEL_NONE) {
            message += " successful.";
        } else {
            message += " failed.";
        }
        showStatus(message);
        updateButtons();
    }

    public void setChatHost(ImageSink host) {
        chatHost = host;
    }

    /**
     * The dialog is built on first show, non-modal and owned by the main window's active frame;
     * ChatCloseListener turns closing into hiding.
     */
    @Override
    void showDialog(boolean blnVisible) {
        if (blnVisible) {
            if (dialog != null) {
                dialog.setVisible(true);
            } else {
                JCs9k.getInstance().mainWindow.viewerFrame.
                        getInputContext().getLocale();
                dialog =
                        new JDialog(JCs9k.getInstance().mainWindow.
                        getActiveFrame(),
                        "Message Board", false);
                dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                dialog.getContentPane().setLayout(new BorderLayout());
                dialog.setSize(savedSize);
                dialog.addWindowListener(new ChatCloseListener(this));
                // Resetting chatMode lets the following switch fill the new content pane instead
                // of returning early.
                chatMode = false;
                switchToMainPanel(true);
                dialog.setVisible(true);
            }
        } else {
            if (dialog != null) {
                dialog.setVisible(false);
            }
        }
    }

    /**
     * Besides disposing the dialog, resets the AudioController and drops the static instance and
     * router, so the next getInstance starts from a fresh window.
     */
    void disposeWindow() {
        if (dialog != null) {
            dialog.dispose();
        }
        AudioController.getInstance().reset();
        router = null;
        instance = null;
        dialog = null;
    }
}
