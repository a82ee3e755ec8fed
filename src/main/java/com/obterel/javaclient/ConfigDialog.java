/*
 * Settings dialog that lets the user choose which toolbar entries are visible and edit display
 * style, screen, scrolling, user-info, keyboard and snapshot options. The constructor builds the
 * widgets in initComponents, then loadSettings copies the current ClientSettings values and the
 * owner's toolbar items into them. Nothing is written to ClientSettings until OK is pressed. OK
 * runs applyChanges, which checks the snapshot directory, writes every option back, sets confirmed
 * and then lets the dialog close; Cancel or closing the window only disposes it. Check states for
 * the list are kept in the selected array, which is handed to the list's renderer and toggle
 * listener and copied back into the button-visibility bytes by applyChanges.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;

/**
 * Edits one ClientSettings object on behalf of the owning ViewerFrame, whose toolbar, session
 * connection and device client decide which list entries appear.
 */
public class ConfigDialog extends JDialog {
    
    ClientSettings settings;
    ViewerFrame owner;
    /**
     * Array returned by getButtonVisibles, where a nonzero byte means visible; applyChanges
     * overwrites its entries with 1 or 0, index for index with selected.
     */
    private byte [] settingBytes;
    /**
     * One flag per settingBytes entry, same length and order, built in loadSettings; applyChanges
     * depends on loadSettings having run first.
     */
    private boolean [] selected;
    /**
     * Reset to false by each loadSettings call and set to true only when applyChanges passes the
     * directory check, so Cancel, window close or a rejected path leave it false.
     */
    boolean confirmed = false;
    /**
     * Makes the PNG and JPEG buttons mutually exclusive; it is a field initializer, so it already
     * exists when initComponents adds the buttons to it.
     */
    private ButtonGroup formatGroup = new ButtonGroup();
    /** Creates new form ConfigDialog */
    public ConfigDialog(ViewerFrame owner, boolean modal, ClientSettings settings) {
        super(owner, modal);
        this.owner = owner;
        this.settings = settings;
        initComponents();
        // Runs after initComponents, so the channel label replaces the fixed "Show User Numbers"
        // caption that initComponents set.
        userNumbersBox.setText(ClientContext.getInstance().getCurrent().getChannelLabel());
        
        // loadSettings reads and sets the components, so it has to follow initComponents.
        loadSettings();
        // Centering comes after initComponents has packed the dialog, so the final size is used.
        this.setLocationRelativeTo(owner);

        SystemUtils.bindEscapeButton(this.getRootPane(), okButton, cancelButton);
        ClientContext.getInstance().getSettings().translateContainer(mainPanel);
        okButton.setText(AppState.getInstance().translate(okButton.getText()));
        cancelButton.setText(AppState.getInstance().translate(cancelButton.getText()));
        // The list pane sits in the content pane beside mainPanel rather than inside it, so its
        // titled border is rebuilt here with a translated caption, replacing the one from
        // initComponents.
        listScrollPane.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            AppState.getInstance().translate("Customize Control Panel")));
        setTitle(AppState.getInstance().translate("Customize Control Panel"));    }
    
    /**
     * Appends port entries only when the device client reports feature 100, and needs the port
     * item array to hold at least eight entries. Indices 0 to 3 are each added when enabled and
     * feature 18 is supported; indices 4, 5, 6 and 7 are then checked against features 19, 20, 21
     * and 22 in turn. For example, with 18 unsupported and only 19 supported, at most item 4 is
     * appended.
     */
    private void addOptionalEntries(Vector vToAdd)
    {
        
        if( owner.getDeviceClient().supportFeature( 100 ) )
        {
            ListItem[] items = owner.getToolbar().getPortItems();
            
            // i starts at 4, so the loop covers items 0 to 3 and the later checks continue from
            // index 4, stepping i after each one.
            int i=4;
            for(int j=0;j<i;j++)
            {
                if(items[j].enabledFlag && 
                        owner.getDeviceClient().supportFeature(18))
                    vToAdd.add(items[j]);
            }
            
            if(items[i].enabledFlag && 
                    owner.getDeviceClient().supportFeature(19))
                vToAdd.add(items[i]);
            i++;
            
            if(items[i].enabledFlag && 
                    owner.getDeviceClient().supportFeature(20))
                vToAdd.add(items[i]);
            i++;
            
            if(items[i].enabledFlag && 
                    owner.getDeviceClient().supportFeature(21))
                vToAdd.add(items[i]); 
            i++;
            
            if(items[i].enabledFlag && 
                    owner.getDeviceClient().supportFeature(22))
                vToAdd.add(items[i]); 
        }
    }
    
    /**
     * Copies every stored option into the controls and rebuilds the list entries from the owner's
     * toolbar.
     */
    void loadSettings()
    {

        settingBytes = settings.getButtonVisibles();
        selected = new boolean[settingBytes.length];
        // A nonzero byte becomes a checked flag, so bytes {1, 0, 2} give {true, false, true}.
        for(int i=0;i< settingBytes.length;i++)
        {
            if( settingBytes[i]!= 0 )
                selected[i] = true;
            else
                selected[i] = false;
        }

        Vector vToAdd = new Vector();
        //cache button visibles
        ListItem [] items = owner.getToolbar().getToolbarItems();
        // Entries follow toolbar order. Every enabled item is added, except that an About item
        // also needs the connection's FEATURE_ABOUT. The optional port entries go in right after
        // any item whose command is PlayMacro, checked case-insensitively, whether or not that
        // item is itself enabled.
        for(int i=0;i<items.length;i++)
        {
            if(items[i].enabledFlag)
            {    
                // A null command never matches About, so such an item is added whenever it is
                // enabled.
                if( items[i].actionCommand == null || !items[i].actionCommand.equalsIgnoreCase("About") )
                    vToAdd.add(items[i]);
                else
                {
                    if(owner.getSession().getConnection().hasFeature( ProductProfile.FEATURE_ABOUT ) )
                        vToAdd.add(items[i]);
                }
            }
            if(items[i].actionCommand != null && items[i].actionCommand.equalsIgnoreCase("PlayMacro"))
                addOptionalEntries(vToAdd);
        }
        
        // The renderer and the toggle listener get the same selected array that applyChanges later
        // copies into settingBytes.
        CheckBoxListCellRenderer renderer = new CheckBoxListCellRenderer(selected);
        ListToggleListener listener = new ListToggleListener(optionList, selected);
        optionList.addMouseListener(listener);
        optionList.addKeyListener(listener);
        // Replaces the placeholder model that initComponents installed.
        optionList.setListData(vToAdd);
        optionList.setCellRenderer(renderer);
        optionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);   //allows us to change the value in selected 

        iconBox.setSelected(settings.isIconMode());
        transparentBox.setSelected(settings.isTransparentMode());
        // The two scrolling buttons mirror one stored flag: true selects Mouse Movement, false
        // selects Scroll Bar.
        mouseMoveButton.setSelected( settings.getStoredRoamVideo() );
        scrollBarButton.setSelected(! settings.getStoredRoamVideo() );
        fullScreenBox.setSelected( settings.getStoredFullScreen() );
        keyboardBox.setSelected(settings.isPassThrough());
        // confirmed goes back to false each time the controls are reloaded.
        confirmed = false;
        
        // For a stored path of ".", the field is left empty.
        if( !settings.getSnapshotPath().equals(".") )
            pathField.setText(settings.getSnapshotPath());
        else
            pathField.setText("");
        
        // Format 1 selects PNG and disables the quality slider, and format 0 selects JPEG and
        // enables it. Any other value selects neither button and leaves the slider's enabled state
        // unchanged.
        if( settings.getSnapFormat() == 1 ) {
            pngButton.setSelected(true);
            qualitySlider.setEnabled( false );
        }
        else if( settings.getSnapFormat() == 0 ) {
            jpegButton.setSelected(true);
            qualitySlider.setEnabled( true );
        }
        // The slider runs from 20 to the JSlider default maximum of 100, so an out-of-range stored
        // quality is clamped: a stored 10 shows as 20. The label reads the slider back rather than
        // the stored value, so both show the same number.
        qualitySlider.setValue( settings.getSnapQuality() );
        qualityValueLabel.setText("" + qualitySlider.getValue());
        
        if( settings.isShowUserInfo() ) {
            userNumbersBox.setSelected( true );
        }
        else
        {
            userNumbersBox.setSelected( false );
        }

    }
     
     
    /**
     * Validates the snapshot directory before anything else and returns false with no setter
     * called, so a rejected path leaves settings unchanged. An empty field is checked as ".", the
     * working directory, but the field text itself is what gets stored, so an empty field is saved
     * as an empty string.
     */
    boolean applyChanges() 
    {    
        String root = pathField.getText();
        if( root.equals("") )
            root = ".";
        
        File f = new File(root);
        // isDirectory is false both for a missing path and for an ordinary file, so both cases get
        // the same message.
        if( !f.isDirectory() ) {
            JOptionPane.showMessageDialog(this, "Invalid directory" );
            return false;
        }
        settings.setSnapshotPath( pathField.getText() );
        // With neither format button selected, the stored format is left as it was. The slider
        // value is saved in every case, even while the slider is disabled for PNG.
        if( pngButton.isSelected() )
            settings.setSnapFormat( 1 );
        else if( jpegButton.isSelected() )
            settings.setSnapFormat( 0 );
        settings.setSnapQuality( qualitySlider.getValue() );
        
        settings.setIconMode(iconBox.isSelected());
        settings.setTransparentMode(transparentBox.isSelected());
        // Mouse Movement selected stores true and Scroll Bar stores false, the reverse of how
        // loadSettings set the pair.
        settings.setRoamVideo( mouseMoveButton.isSelected() );
        settings.setFullScreen( fullScreenBox.isSelected()  );
        settings.setShowUserInfo(userNumbersBox.isSelected());
        settings.setPassThrough( keyboardBox.isSelected() );
        // Converts the flags back to bytes in place, in the array read during loadSettings: true
        // becomes 1 and false becomes 0, so a loaded 2 that stayed checked is written back as 1.
        for(int i=0;i<selected.length;i++)
        {
            if(selected[i]==true)
                settingBytes[i]=1;
            else
                settingBytes[i]=0;
        }

        // Set last, after every value has been written.
        confirmed = true;
        return true;
    }
    
    
    /**
     * Reports whether the last OK press passed validation and applied the changes.
     */
    public boolean isConfirmed() {
        return confirmed;
    }
    private JButton browseButton;
    private JButton cancelButton;
    private JCheckBox fullScreenBox;
    private JCheckBox iconBox;
    private JCheckBox keyboardBox;
    private JLabel lowLabel;
    private JCheckBox userNumbersBox;
    private JCheckBox transparentBox;
    private JPanel formatPanel;
    private JLabel highLabel;
    private JRadioButton jpegButton;
    private JScrollPane listScrollPane;
    private JPanel mainPanel;
    private JRadioButton mouseMoveButton;
    private JButton okButton;
    private JList optionList;
    private JLabel pathLabel;
    private JTextField pathField;
    private JPanel snapshotPanel;
    private JRadioButton pngButton;
    private JPanel screenPanel;
    private JPanel qualityPanel;
    private JLabel qualityValueLabel;
    private JSlider qualitySlider;
    private JRadioButton scrollBarButton;
    private JPanel scrollPanel;
    private JPanel keyboardPanel;
    private ButtonGroup scrollGroup;
    private JPanel stylePanel;
    private JPanel userInfoPanel;
    /**
     * Creates every widget, attaches the listeners and builds nested GroupLayouts from the
     * swing-layout library: the list pane on the left, and on the right mainPanel, which stacks
     * the style, screen, scrolling, user-info, snapshot and keyboard panels above OK and Cancel.
     * The captions set here are the untranslated texts the constructor then translates, and
     * loadSettings overwrites the control states.
     */
    private void initComponents() {
        scrollGroup = new ButtonGroup();
        listScrollPane = new javax.swing.JScrollPane();
        optionList = new javax.swing.JList();
        mainPanel = new javax.swing.JPanel();
        stylePanel = new javax.swing.JPanel();
        iconBox = new javax.swing.JCheckBox();
        transparentBox = new javax.swing.JCheckBox();
        userInfoPanel = new javax.swing.JPanel();
        userNumbersBox = new javax.swing.JCheckBox();
        snapshotPanel = new javax.swing.JPanel();
        pathLabel = new javax.swing.JLabel();
        pathField = new javax.swing.JTextField();
        browseButton = new javax.swing.JButton();
        formatPanel = new javax.swing.JPanel();
        pngButton = new javax.swing.JRadioButton();
        jpegButton = new javax.swing.JRadioButton();
        qualityPanel = new javax.swing.JPanel();
        qualitySlider = new javax.swing.JSlider();
        lowLabel = new javax.swing.JLabel();
        highLabel = new javax.swing.JLabel();
        qualityValueLabel = new javax.swing.JLabel();
        screenPanel = new javax.swing.JPanel();
        fullScreenBox = new javax.swing.JCheckBox();
        scrollPanel = new javax.swing.JPanel();
        mouseMoveButton = new javax.swing.JRadioButton();
        scrollBarButton = new javax.swing.JRadioButton();
        keyboardPanel = new javax.swing.JPanel();
        keyboardBox = new javax.swing.JCheckBox();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing the window disposes the dialog without calling applyChanges, so it has the same
        // effect as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Control Panel");
        listScrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Control Panel"));
        // Five-entry placeholder model that shows until loadSettings sets the real list data.
        optionList.setModel(new PlaceholderListModel(this));
        listScrollPane.setViewportView(optionList);

        stylePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Control Panel Style"));
        iconBox.setText("Icon");

        transparentBox.setText("Transparent");

        org.jdesktop.layout.GroupLayout layoutBuilder3 = new org.jdesktop.layout.GroupLayout(stylePanel);

        stylePanel.setLayout(layoutBuilder3);

        layoutBuilder3.setHorizontalGroup(layoutBuilder3.createParallelGroup(1)
        .add(2, layoutBuilder3.createSequentialGroup()
        .add(14, 14, 14)
        .add(transparentBox)
        .addPreferredGap(0, 85, Short.MAX_VALUE)
        .add(iconBox)
        .add(133, 133, 133)));

        layoutBuilder3.setVerticalGroup(layoutBuilder3.createParallelGroup(1)
        .add(layoutBuilder3.createSequentialGroup()
        .add(layoutBuilder3.createParallelGroup(3)
        .add(iconBox)
        .add(transparentBox))
        .addContainerGap(2, Short.MAX_VALUE)));

        userInfoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "User Info"));
        userNumbersBox.setText("Show User Numbers");

        org.jdesktop.layout.GroupLayout layoutBuilder9 = new org.jdesktop.layout.GroupLayout(userInfoPanel);

        userInfoPanel.setLayout(layoutBuilder9);

        layoutBuilder9.setHorizontalGroup(layoutBuilder9.createParallelGroup(1)
        .add(layoutBuilder9.createSequentialGroup()
        .add(18, 18, 18)
        .add(userNumbersBox)
        .addContainerGap(225, Short.MAX_VALUE)));

        layoutBuilder9.setVerticalGroup(layoutBuilder9.createParallelGroup(1)
        .add(userNumbersBox));

        snapshotPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Snapshot"));
        pathLabel.setText("Path:");

        // Loaded values always overwrite this text.
        pathField.setText("jTextField1");

        browseButton.setText("Browse");
        // Clicks reach onBrowseClicked through BrowseActionListener.
        browseButton.addActionListener(new BrowseActionListener(this));

        formatPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Format"));
        formatGroup.add(pngButton);
        pngButton.setText("PNG");
        pngButton.addChangeListener(new PngFormatListener(this));

        formatGroup.add(jpegButton);
        jpegButton.setText("JPEG");
        jpegButton.addChangeListener(new JpegFormatListener(this));

        org.jdesktop.layout.GroupLayout layoutBuilder11 = new org.jdesktop.layout.GroupLayout(formatPanel);

        formatPanel.setLayout(layoutBuilder11);

        layoutBuilder11.setHorizontalGroup(layoutBuilder11.createParallelGroup(1)
        .add(layoutBuilder11.createSequentialGroup()
        .addContainerGap()
        .add(layoutBuilder11.createParallelGroup(1)
        .add(pngButton)
        .add(jpegButton))
        .addContainerGap(14, Short.MAX_VALUE)));

        layoutBuilder11.setVerticalGroup(layoutBuilder11.createParallelGroup(1)
        .add(layoutBuilder11.createSequentialGroup()
        .addContainerGap()
        .add(pngButton)
        .addPreferredGap(0)
        .add(jpegButton)
        .addContainerGap(22, Short.MAX_VALUE)));

        qualityPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "JPEG Quality "));
        // Minimum 20 and the default maximum 100. The starting value of 75 matches the label text
        // set below, and loadSettings overwrites both.
        qualitySlider.setMinimum(20);
        qualitySlider.setValue(75);
        qualitySlider.addChangeListener(new ModelChangeListener(this));

        lowLabel.setText("Lowest");

        highLabel.setText("Highest");

        qualityValueLabel.setText("75");

        org.jdesktop.layout.GroupLayout layoutBuilder16 = new org.jdesktop.layout.GroupLayout(qualityPanel);

        qualityPanel.setLayout(layoutBuilder16);

        // The slider stretches with the panel, with its preferred width at 231. Beneath it, the
        // Lowest and Highest labels sit at its ends with a stretchable gap between them, and the
        // value label is indented 72 pixels above it.
        layoutBuilder16.setHorizontalGroup(layoutBuilder16.createParallelGroup(1)
        .add(2, layoutBuilder16.createSequentialGroup()
        .add(layoutBuilder16.createParallelGroup(2)
        .add(1, qualitySlider,
            -1 /* GroupLayout.DEFAULT_SIZE*/,
            231, Short.MAX_VALUE)
        .add(layoutBuilder16.createSequentialGroup()
        .add(16, 16, 16)
        .add(lowLabel,
            -2 /* GroupLayout.PREFERRED_SIZE*/,
            66,
            -2 /* GroupLayout.PREFERRED_SIZE*/)
        .addPreferredGap(0, 113, Short.MAX_VALUE)
        .add(highLabel))
        .add(1, layoutBuilder16.createSequentialGroup()
        .add(72, 72, 72)
        .add(qualityValueLabel)))
        .addContainerGap()));

        layoutBuilder16.setVerticalGroup(layoutBuilder16.createParallelGroup(1)
        .add(layoutBuilder16.createSequentialGroup()
        .add(qualityValueLabel)
        .addPreferredGap(0)
        .add(qualitySlider,
            -2 /* GroupLayout.PREFERRED_SIZE*/,
            19,
            -2 /* GroupLayout.PREFERRED_SIZE*/)
        .addPreferredGap(1)
        .add(layoutBuilder16.createParallelGroup(3)
        .add(lowLabel)
        .add(highLabel))
        .addContainerGap(-1 /* GroupLayout.DEFAULT_SIZE*/, Short.MAX_VALUE)));

        org.jdesktop.layout.GroupLayout layoutBuilder4 = new org.jdesktop.layout.GroupLayout(snapshotPanel);

        snapshotPanel.setLayout(layoutBuilder4);

        // One row holds the path label (34 wide), the field (181 wide) and the Browse button. The
        // format and quality panels sit side by side below that row, and only the quality panel
        // stretches horizontally.
        layoutBuilder4.setHorizontalGroup(layoutBuilder4.createParallelGroup(1)
        .add(layoutBuilder4.createSequentialGroup()
        .addContainerGap()
        .add(layoutBuilder4.createParallelGroup(1)
        .add(layoutBuilder4.createSequentialGroup()
        .add(formatPanel,
            -2 /* GroupLayout.PREFERRED_SIZE*/,
            -1 /* GroupLayout.DEFAULT_SIZE*/,
            -2 /* GroupLayout.PREFERRED_SIZE*/)
        .addPreferredGap(1)
        .add(qualityPanel,
            -1 /* GroupLayout.DEFAULT_SIZE*/,
            -1 /* GroupLayout.DEFAULT_SIZE*/,
            Short.MAX_VALUE))
        .add(layoutBuilder4.createSequentialGroup()
        .add(pathLabel,
            -2 /* GroupLayout.PREFERRED_SIZE*/,
            34,
            -2 /* GroupLayout.PREFERRED_SIZE*/)
        .addPreferredGap(0)
        .add(pathField,
            -2 /* GroupLayout.PREFERRED_SIZE*/,
            181,
            -2 /* GroupLayout.PREFERRED_SIZE*/)
        .addPreferredGap(1)
        .add(browseButton)))
        .addContainerGap()));

        layoutBuilder4.setVerticalGroup(layoutBuilder4.createParallelGroup(1)
        .add(layoutBuilder4.createSequentialGroup()
        .add(layoutBuilder4.createParallelGroup(3)
        .add(pathField,
            -2 /* GroupLayout.PREFERRED_SIZE*/,
            -1 /* GroupLayout.DEFAULT_SIZE*/,
            -2 /* GroupLayout.PREFERRED_SIZE*/)
        .add(browseButton)
        .add(pathLabel))
        .addPreferredGap(0)
        .add(layoutBuilder4.createParallelGroup(1,
            false)
        .add(formatPanel,
   -1 /* GroupLayout.DEFAULT_SIZE*/, -1 /* GroupLayout.DEFAULT_SIZE*/, Short.MAX_VALUE)
        .add(qualityPanel,
   -1 /* GroupLayout.DEFAULT_SIZE*/, -1 /* GroupLayout.DEFAULT_SIZE*/, Short.MAX_VALUE))
        .addContainerGap(-1 /* GroupLayout.DEFAULT_SIZE*/, Short.MAX_VALUE)));

        screenPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Screen Options"));
        fullScreenBox.setText("Full Screen");

        org.jdesktop.layout.GroupLayout layoutBuilder18 = new org.jdesktop.layout.GroupLayout(screenPanel);

        screenPanel.setLayout(layoutBuilder18);

        layoutBuilder18.setHorizontalGroup(layoutBuilder18.createParallelGroup(1)
        .add(layoutBuilder18.createSequentialGroup()
        .add(15, 15, 15)
        .add(fullScreenBox,
            -2 /* GroupLayout.PREFERRED_SIZE*/,
            135,
            -2 /* GroupLayout.PREFERRED_SIZE*/)
        .addContainerGap(214, Short.MAX_VALUE)));

        layoutBuilder18.setVerticalGroup(layoutBuilder18.createParallelGroup(1)
        .add(layoutBuilder18.createSequentialGroup()
        .add(fullScreenBox)
        .addContainerGap(-1 /* GroupLayout.DEFAULT_SIZE*/, Short.MAX_VALUE)));

        scrollPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Scrolling Method"));
        // Both scrolling buttons join scrollGroup, so at most one can be selected at a time.
        scrollGroup.add(mouseMoveButton);
        mouseMoveButton.setText("Mouse Movement");

        scrollGroup.add(scrollBarButton);
        scrollBarButton.setText("Scroll Bar");

        org.jdesktop.layout.GroupLayout layoutBuilder17 = new org.jdesktop.layout.GroupLayout(scrollPanel);

        scrollPanel.setLayout(layoutBuilder17);

        layoutBuilder17.setHorizontalGroup(layoutBuilder17.createParallelGroup(1)
        .add(layoutBuilder17.createSequentialGroup()
        .add(15, 15, 15)
        .add(mouseMoveButton)
        .add(62, 62, 62)
        .add(scrollBarButton)
        .addContainerGap(109, Short.MAX_VALUE)));

        layoutBuilder17.setVerticalGroup(layoutBuilder17.createParallelGroup(1)
        .add(layoutBuilder17.createParallelGroup(3)
        .add(mouseMoveButton)
        .add(scrollBarButton)));

        keyboardPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Keyboard Pass Through"));
        keyboardBox.setText("Enable");

        org.jdesktop.layout.GroupLayout layoutBuilder1 = new org.jdesktop.layout.GroupLayout(keyboardPanel);

        keyboardPanel.setLayout(layoutBuilder1);

        layoutBuilder1.setHorizontalGroup(layoutBuilder1.createParallelGroup(1)
        .add(layoutBuilder1.createSequentialGroup()
        .add(14, 14, 14)
        .add(keyboardBox)
        .addContainerGap(293, Short.MAX_VALUE)));

        layoutBuilder1.setVerticalGroup(layoutBuilder1.createParallelGroup(1)
        .add(keyboardBox));

        okButton.setText("OK");
        okButton.addActionListener(new ConfigOkListener(this));

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ConfigCancelListener(this));

        org.jdesktop.layout.GroupLayout layoutBuilder7 = new org.jdesktop.layout.GroupLayout(mainPanel);

        mainPanel.setLayout(layoutBuilder7);

        layoutBuilder7.setHorizontalGroup(layoutBuilder7.createParallelGroup(1)
        .add(layoutBuilder7.createSequentialGroup()
        .addContainerGap()
        .add(layoutBuilder7.createParallelGroup(1)
        .add(keyboardPanel,
   -1 /* GroupLayout.DEFAULT_SIZE*/, -1 /* GroupLayout.DEFAULT_SIZE*/, Short.MAX_VALUE)
        .add(screenPanel,
   -1 /* GroupLayout.DEFAULT_SIZE*/, -1 /* GroupLayout.DEFAULT_SIZE*/, Short.MAX_VALUE)
        .add(stylePanel,
   -1 /* GroupLayout.DEFAULT_SIZE*/, -1 /* GroupLayout.DEFAULT_SIZE*/, Short.MAX_VALUE)
        .add(scrollPanel,
   -1 /* GroupLayout.DEFAULT_SIZE*/, -1 /* GroupLayout.DEFAULT_SIZE*/, Short.MAX_VALUE)
        .add(userInfoPanel,
   -1 /* GroupLayout.DEFAULT_SIZE*/, -1 /* GroupLayout.DEFAULT_SIZE*/, Short.MAX_VALUE)
        .add(snapshotPanel,
   -1 /* GroupLayout.DEFAULT_SIZE*/, -1 /* GroupLayout.DEFAULT_SIZE*/, Short.MAX_VALUE)
        .add(layoutBuilder7.createSequentialGroup()
        .add(okButton,
            -2 /* GroupLayout.PREFERRED_SIZE*/,
            113,
            -2 /* GroupLayout.PREFERRED_SIZE*/)
        .add(47, 47, 47)
        .add(cancelButton,
            -2 /* GroupLayout.PREFERRED_SIZE*/,
            102,
            -2 /* GroupLayout.PREFERRED_SIZE*/)))
        .addContainerGap()));

        // The style panel, preferred height 51, is the only section allowed to grow vertically;
        // every other section and the button row keep their preferred heights.
        layoutBuilder7.setVerticalGroup(layoutBuilder7.createParallelGroup(1)
        .add(2, layoutBuilder7.createSequentialGroup()
        .add(stylePanel,
            -1,
            51,
            Short.MAX_VALUE)
        .add(5, 5, 5)
        .add(screenPanel,
            -2 /* GroupLayout.PREFERRED_SIZE*/,
            -1 /* GroupLayout.DEFAULT_SIZE*/,
            -2 /* GroupLayout.PREFERRED_SIZE*/)
        .addPreferredGap(0)
        .add(scrollPanel,
            -2 /* GroupLayout.PREFERRED_SIZE*/,
            -1 /* GroupLayout.DEFAULT_SIZE*/,
            -2 /* GroupLayout.PREFERRED_SIZE*/)
        .addPreferredGap(1)
        .add(userInfoPanel,
            -2 /* GroupLayout.PREFERRED_SIZE*/,
            -1 /* GroupLayout.DEFAULT_SIZE*/,
            -2 /* GroupLayout.PREFERRED_SIZE*/)
        .addPreferredGap(0)
        .add(snapshotPanel,
            -2 /* GroupLayout.PREFERRED_SIZE*/,
            -1 /* GroupLayout.DEFAULT_SIZE*/,
            -2 /* GroupLayout.PREFERRED_SIZE*/)
        .addPreferredGap(0)
        .add(keyboardPanel,
            -2 /* GroupLayout.PREFERRED_SIZE*/,
            -1,
            -2 /* GroupLayout.PREFERRED_SIZE*/)
        .addPreferredGap(1)
        .add(layoutBuilder7.createParallelGroup(3)
        .add(okButton)
        .add(cancelButton))
        .addContainerGap()));

        org.jdesktop.layout.GroupLayout layoutBuilder0 = new org.jdesktop.layout.GroupLayout(getContentPane());
        this.getContentPane().setLayout(layoutBuilder0);

        // The list pane keeps a fixed width of 253 and height of 493, while mainPanel takes the
        // remaining width at its preferred height.
        layoutBuilder0.setHorizontalGroup(layoutBuilder0.createParallelGroup(1)
        .add(layoutBuilder0.createSequentialGroup()
        .addContainerGap()
        .add(listScrollPane,
            -2 /* GroupLayout.PREFERRED_SIZE*/,
            253,
            -2 /* GroupLayout.PREFERRED_SIZE*/)
        .addPreferredGap(0)
        .add(mainPanel,
   -1 /* GroupLayout.DEFAULT_SIZE*/, -1 /* GroupLayout.DEFAULT_SIZE*/, Short.MAX_VALUE)
        .addContainerGap()));

        layoutBuilder0.setVerticalGroup(layoutBuilder0.createParallelGroup(1)
        .add(layoutBuilder0.createSequentialGroup()
        .addContainerGap()
        .add(layoutBuilder0.createParallelGroup(1)
        .add(mainPanel,
            -2 /* GroupLayout.PREFERRED_SIZE*/,
            -1 /* GroupLayout.DEFAULT_SIZE*/,
            -2 /* GroupLayout.PREFERRED_SIZE*/)
        .add(listScrollPane,
            -2 /* GroupLayout.PREFERRED_SIZE*/,
            493,
            -2 /* GroupLayout.PREFERRED_SIZE*/))
        .addContainerGap(-1 /* GroupLayout.DEFAULT_SIZE*/, Short.MAX_VALUE)));

        // Sizes the dialog to these layouts; the constructor's centering relies on this size.
        this.pack();
    }

    /**
     * Copies the slider's current value into the label, so a value of 60 becomes the text "60".
     */
    void onQualityChanged(ChangeEvent evt)
    {
        qualityValueLabel.setText("" + qualitySlider.getValue());
    }
    
    /**
     * When applyChanges returns false, the dialog stays open after the message so the path can be
     * corrected.
     */
    void onOkClicked(ActionEvent evt) {
        if( applyChanges() )
        {
            this.dispose();
        }
    }

    
    /**
     * Disposes without calling applyChanges, so settings and confirmed stay as they were.
     */
    void onCancelClicked(ActionEvent evt) {
        this.dispose();
    }

    /**
     * The quality slider is disabled only while PNG is selected; with JPEG or with neither button
     * selected it is enabled.
     */
    void onFormatChanged(ChangeEvent evt) {
        boolean enable = true;
        if( pngButton.isSelected() ) {
            enable = false;
        }
        qualitySlider.setEnabled( enable );        
    }
    
    /**
     * Opens a directories-only chooser starting at the stored snapshot path, not at the text now
     * in the field. Approving writes the chosen path into the field only; settings change later,
     * when OK passes applyChanges.
     */
    final void onBrowseClicked(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(new File(settings.getSnapshotPath()));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int n = chooser.showOpenDialog(this);
        if( n == JFileChooser.APPROVE_OPTION ) {
            pathField.setText(chooser.getSelectedFile().getPath());
        }
    }
}
