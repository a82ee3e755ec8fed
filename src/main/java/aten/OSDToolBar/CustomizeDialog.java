/*
 * Lets the user edit the snapshot, OSD style and control-panel icon settings held in the shared
 * VSData object from OSDToolBar. The constructor builds the form and takes the settings object.
 * showDialog wires up the listener classes, fills the controls through loadControls and shows a
 * modal dialog. Edits stay in the controls and in the local iconConfig array until the OK action
 * runs applySettings, which checks the directory, writes everything back, pushes the settings to
 * the first device and refreshes the OSD. isConfirmed reports whether that write happened.
 */
package aten.OSDToolBar;

import aten.CC2000Client.CC2000ClientHandler;
import aten.Setting.VSData;
import aten.Setting.VideoViewController;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

public class CustomizeDialog {

    CustomizeDialog() {
        setupUI();
        confirmed = false;
        // getInstance is called before the static videoSettings field is read; the instance it
        // returns is not kept.
        OSDToolBar.getInstance();
        // This is the shared object itself, not a copy, so applySettings changes the settings that
        // other code reads.
        settings = OSDToolBar.videoSettings;
    }
    private JButton cancelButton;
    private JButton okButton;
    private JRadioButton pngButton;
    private JRadioButton jpegButton;
    JSlider qualitySlider;
    private JButton browseButton;
    JTextField pathField;
    private JPanel rootPanel;
    /**
     * Null until showDialog creates it; the action classes use it as the parent for child windows
     * and to close the dialog.
     */
    JDialog dialog;
    VSData settings;
    private JPanel qualityPanel;
    /**
     * Set true only by a successful applySettings; the constructor and loadControls reset it to
     * false.
     */
    boolean confirmed;
    private JCheckBox transparentBox;
    private JCheckBox iconBox;
    private JCheckBox showChannelBox;
    private JList controlPanelList;
    /**
     * One flag per list row, by list position, not by IconConfig index; the renderer and the
     * toggle listener share this exact array, and its values reach the settings only on apply.
     */
    private boolean[] iconConfig;
    private JPanel busInfoPanel;
    private JPanel snapshotPanel;

    boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Copies the current settings into the controls and builds the icon list; showDialog calls it
     * after the listeners are attached.
     */
    void loadControls() {
        int[] reverseButtonMap = OSDToolBar.getInstance().reverseButtonMap;
        Object[][] buttonData = OSDToolBar.getInstance().getButtonData();
        // The last four rows of the button data get no list entry; the button data needs at least
        // four rows, or this array size is negative and the call throws.
        iconConfig = new boolean[buttonData.length - 4];

        Vector names = new Vector();
        for (int i = 0; i < buttonData.length - 4; i++) {
            names.add(buttonData[i][0]);
            // reverseButtonMap turns a list position into an IConConfig slot: if
            // reverseButtonMap[2] is 5, row 2's box shows IconConfig[5], and applySettings writes
            // it back to the same slot.
            iconConfig[i] = settings.IconConfig[reverseButtonMap[i]];
        }
        // The renderer and the toggle listener get the same array, so a toggle shows up on the
        // repaint that toggleSelected asks for.
        ChannelCellRenderer renderer = new ChannelCellRenderer(iconConfig);
        CheckToggleListener ctl = new CheckToggleListener(controlPanelList, iconConfig);
        // These listeners are added on each call, so every call registers one more pair on the
        // list.
        controlPanelList.addMouseListener(ctl);
        controlPanelList.addKeyListener(ctl);
        controlPanelList.setListData(names);
        controlPanelList.setCellRenderer(renderer);
        controlPanelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        confirmed = false;

        // A stored "." leaves the field blank, and applySettings reads a blank field as "." again.
        if (!settings.snapShotDirectory.equals(".")) {
            pathField.setText(settings.snapShotDirectory);
        }

        // Any format other than "PNG" selects JPEG. setSelected fires no action event, so the
        // slider state is set here rather than by the slider actions.
        if (settings.snapShotFormat.equals("PNG")) {
            pngButton.setSelected(true);
            qualitySlider.setEnabled(false);
        } else {
            jpegButton.setSelected(true);
            qualitySlider.setEnabled(true);
        }

        // The change listener is already attached, but setValue fires nothing when the value is
        // unchanged, so the title is also updated directly.
        qualitySlider.setValue(settings.snapShotQuality);
        updateQualityLabel(settings.snapShotQuality);

        if (settings.osdIconMode) {
            iconBox.setSelected(true);
        } else {
            iconBox.setSelected(false);
        }

        transparentBox.setSelected(settings.osdTrans);

        if (settings.osdShowChannel) {
            showChannelBox.setSelected(true);
        } else {
            showChannelBox.setSelected(false);
        }

        // Models 100 and 101 hide the bus info and snapshot panels; applySettings still reads
        // their hidden controls and writes them back.
        if ((aten.AppState.model == 100)
                || (aten.AppState.model == 101)) {

            busInfoPanel.setVisible(false);
            snapshotPanel.setVisible(false);
        }

    }

    /**
     * Returns false without changing any setting when the path is not a directory; otherwise
     * writes every control back, marks the dialog confirmed and returns true.
     */
    boolean applySettings() {
        String path = pathField.getText();
        // An empty field is checked as the current directory.
        if (path.equals("")) {
            path = ".";
        }

        File file = new File(path);
        if (!file.isDirectory()) {
            JOptionPane pane = new JOptionPane("Invalid directory",
                    JOptionPane.ERROR_MESSAGE);
            // This local dialog hides the field; the error box is modal and parented to the
            // customize dialog.
            JDialog dialog = pane.createDialog(this.dialog, "Error");
            dialog.show();
            return false;
        }

        settings.snapShotDirectory = pathField.getText();

        if (pngButton.isSelected()) {
            settings.snapShotFormat = "PNG";
        } else {
            // The JPEG choice is stored as "JPG".
            settings.snapShotFormat = "JPG";
        }

        settings.snapShotQuality = qualitySlider.getValue();

        settings.osdIconMode = iconBox.isSelected();
        settings.osdTrans = transparentBox.isSelected();
        settings.osdShowChannel = showChannelBox.isSelected();

        int[] reverseButtonMap = OSDToolBar.getInstance().reverseButtonMap;
        // Inverts the mapping used in loadControls, so each list flag lands back in the IconConfig
        // slot it came from.
        for (int i = 0; i < iconConfig.length; i++) {
            settings.IconConfig[reverseButtonMap[i]] = iconConfig[i];
        }

        confirmed = true;
        // Device 0 may be null; in that case only the OSD refresh runs.
        VideoViewController vidwin = CC2000ClientHandler.getInstance().getDevice(0);
        if (vidwin != null) {
            vidwin.applyVideoSettings(settings);
        }
        CC2000ClientHandler.getInstance().refreshOsd();

        return true;
    }

    /**
     * Relies on setupUI having given qualityPanel a TitledBorder. A border is not a component, so
     * changing its title draws nothing until the panel repaints.
     */
    void updateQualityLabel(int value) {
        TitledBorder border = (TitledBorder) qualityPanel.getBorder();
        border.setTitle("JPEG Quality " + value);
        qualityPanel.repaint();
    }

    /**
     * Wires up the controls and shows the modal dialog, then returns once the dialog is closed.
     * Each call attaches another set of listeners to the same controls.
     */
    void showDialog(Frame parent) {
        // This must be assigned before any action fires, since those actions use dialog.dialog as
        // parent and for dispose.
        this.dialog = new JDialog(parent, "Customize Control Panel", true);

        // Labels mark only the two ends of the 20 to 100 range.
        Hashtable sliderLabel = new Hashtable();
        sliderLabel.put(new Integer(20), new JLabel("Lowest"));
        sliderLabel.put(new Integer(100), new JLabel("Highest"));
        qualitySlider.setLabelTable(sliderLabel);
        qualitySlider.setPaintLabels(true);
        // The group makes PNG and JPEG mutually exclusive.
        ButtonGroup formatGroup = new ButtonGroup();
        formatGroup.add(pngButton);
        formatGroup.add(jpegButton);

        pngButton.addActionListener(new SliderDisableAction(this));
        jpegButton.addActionListener(new SliderEnableAction(this));
        qualitySlider.addChangeListener(new SliderChangeListener(this));
        browseButton.addActionListener(new BrowseAction(this));
        okButton.addActionListener(new ApplyAction(this));

        cancelButton.addActionListener(new DisposeActionListener(this));

        loadControls();

        dialog.getContentPane().add(rootPanel);
        dialog.setSize(670, 600);
        dialog.setLocationRelativeTo(parent);
        // For a modal dialog this call blocks until ApplyAction or the cancel listener closes it;
        // the caller can then check isConfirmed.
        dialog.setVisible(true);
    }

    // Builds the form layout of the dialog.
    private void setupUI() {
        rootPanel = new JPanel();
        rootPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        // Two columns: the icon list on the left and the stacked setting panels on the right.
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(10, 10, 10, 10), -1, -1, false, false));
        rootPanel.add(panel1, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        final JPanel panel2 = new JPanel();
        // Right-hand rows, top to bottom: control panel style, bus info, snapshot, a stretching
        // spacer, then the OK and Cancel row.
        panel2.setLayout(new GridLayoutManager(5, 1, new Insets(5, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(0, 1, 1, 1, 0, 3, 3, 3, null, null, null));
        snapshotPanel = new JPanel();
        snapshotPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 10, 10, 10), -1, -1, false, false));
        panel2.add(snapshotPanel, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        snapshotPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Snapshot"));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 3, new Insets(10, 10, 10, 10), -1, -1, false, false));
        snapshotPanel.add(panel3, new GridConstraints(0, 1, 1, 1, 0, 3, 3, 3, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("Path:");
        panel3.add(label1, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, new Dimension(40, -1), null));
        pathField = new JTextField();
        panel3.add(pathField, new GridConstraints(0, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        browseButton = new JButton();
        browseButton.setText("Browse");
        panel3.add(browseButton, new GridConstraints(0, 2, 1, 1, 0, 1, 3, 0, null, null, null));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        snapshotPanel.add(panel4, new GridConstraints(1, 1, 1, 1, 0, 3, 3, 3, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel4.add(spacer1, new GridConstraints(0, 1, 1, 1, 0, 1, 0, 1, null, null, null));
        qualityPanel = new JPanel();
        qualityPanel.setLayout(new GridLayoutManager(1, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        panel4.add(qualityPanel, new GridConstraints(0, 2, 1, 1, 0, 3, 3, 3, null, null, null));
        qualityPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "JPEG Quality"));
        // The minimum here is 20 and JSlider's default maximum is 100; snapping to minor ticks of
        // 2 keeps values on even steps, such as 80 or 82.
        qualitySlider = new JSlider();
        qualitySlider.setValue(80);
        qualitySlider.setPaintTicks(true);
        qualitySlider.setPaintTrack(true);
        qualitySlider.setMinimum(20);
        qualitySlider.setSnapToTicks(true);
        qualitySlider.setMinorTickSpacing(2);
        qualitySlider.setInverted(false);
        qualitySlider.setPaintLabels(false);
        qualitySlider.setValueIsAdjusting(false);
        qualitySlider.setMajorTickSpacing(10);
        qualitySlider.setToolTipText("");
        qualityPanel.add(qualitySlider, new GridConstraints(0, 0, 1, 1, 8, 1, 6, 0, null, null, null));
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new GridLayoutManager(2, 2, new Insets(10, 10, 10, 10), -1, -1, false, false));
        panel4.add(panel5, new GridConstraints(0, 0, 1, 1, 0, 3, 0, 3, null, null, null));
        panel5.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Format"));
        jpegButton = new JRadioButton();
        jpegButton.setText("JPEG");
        panel5.add(jpegButton, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        pngButton = new JRadioButton();
        pngButton.setText("PNG");
        panel5.add(pngButton, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        final JPanel panel6 = new JPanel();
        panel6.setLayout(new GridLayoutManager(1, 2, new Insets(0, 10, 0, 0), -1, -1, false, false));
        panel2.add(panel6, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 0, null, null, null));
        panel6.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Control Panel Style"));
        iconBox = new JCheckBox();
        iconBox.setText("Icon");
        panel6.add(iconBox, new GridConstraints(0, 1, 1, 1, 8, 0, 3, 0, null, null, null));
        transparentBox = new JCheckBox();
        transparentBox.setText("Transparent");
        panel6.add(transparentBox, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        busInfoPanel = new JPanel();
        busInfoPanel.setLayout(new GridLayoutManager(1, 2, new Insets(5, 10, 5, 0), -1, -1, false, false));
        panel2.add(busInfoPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 0, null, null, null));
        busInfoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Bus Info"));
        showChannelBox = new JCheckBox();
        showChannelBox.setText("Show Channel/User Numbers");
        busInfoPanel.add(showChannelBox, new GridConstraints(0, 1, 1, 1, 8, 0, 3, 0, null, null, null));
        final Spacer spacer2 = new Spacer();
        panel2.add(spacer2, new GridConstraints(3, 0, 1, 1, 0, 2, 1, 6, null, null, null));
        final JPanel panel7 = new JPanel();
        // Spacers in columns 0 and 4 sit on each side of the buttons, and the middle spacer asks
        // for a 50-pixel gap between OK and Cancel.
        panel7.setLayout(new GridLayoutManager(1, 5, new Insets(10, 0, 10, 0), -1, -1, false, false));
        panel2.add(panel7, new GridConstraints(4, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        okButton = new JButton();
        okButton.setText("OK");
        panel7.add(okButton, new GridConstraints(0, 1, 1, 1, 0, 1, 0, 0, null, new Dimension(100, -1), null));
        cancelButton = new JButton();
        cancelButton.setText("Cancel");
        panel7.add(cancelButton, new GridConstraints(0, 3, 1, 1, 0, 1, 0, 0, null, new Dimension(100, -1), null));
        final Spacer spacer3 = new Spacer();
        panel7.add(spacer3, new GridConstraints(0, 0, 1, 1, 0, 1, 6, 1, null, null, null));
        final Spacer spacer4 = new Spacer();
        panel7.add(spacer4, new GridConstraints(0, 4, 1, 1, 0, 1, 6, 1, null, null, null));
        final Spacer spacer5 = new Spacer();
        panel7.add(spacer5, new GridConstraints(0, 2, 1, 1, 0, 1, 0, 1, null, new Dimension(50, -1), null));
        final JScrollPane scrollPane1 = new JScrollPane();
        // The list scrolls inside a titled pane; its data and renderer come later, from
        // loadControls.
        panel1.add(scrollPane1, new GridConstraints(0, 0, 1, 1, 0, 3, 7, 7, null, null, null));
        scrollPane1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Control Panel"));
        controlPanelList = new JList();
        controlPanelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollPane1.setViewportView(controlPanelList);
    }
}
