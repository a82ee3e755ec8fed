/*
 * Shows a modal dialog that edits the toolbar item set and the snapshot options held in the main
 * application's mode data. The constructor only builds the Swing components. showDialog then
 * attaches the listeners, calls loadSettings to copy the stored values into the widgets, and
 * blocks while the dialog is open. The OK listener calls applySettings, which checks the path and
 * writes the widgets back into the same settings object before the dialog is disposed; Cancel
 * disposes it without writing. The listener classes reach back into this object's package-visible
 * fields.
 */
package unnamed;

import java.io.File;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

/** Dialog for changing control panel settings. */
public class ControlPanelSettingsDialog
{
  private javax.swing.JButton cancelButton;
  private javax.swing.JButton okButton;
  private javax.swing.JRadioButton pngRadio;
  private javax.swing.JRadioButton jpegRadio;
  /**
   * Package-visible so the slider enabler, disabler and quality listeners can reach it.
   */
  javax.swing.JSlider jpegQualitySlider;
  private javax.swing.JButton browseButton;
  /**
   * Written by the browse listener and read by applySettings.
   */
  javax.swing.JTextField pathField;
  private javax.swing.JPanel contentPanel;
  /**
   * Created anew by each showDialog call; the OK and Cancel listeners dispose it.
   */
  javax.swing.JDialog dialog;
  /**
   * The same object the main application's input handler holds, so whatever applySettings writes
   * here is what the rest of the program reads.
   */
  VModeData settings;
  private javax.swing.JPanel jpegBorderPanel;
  JCs9k viewer;
  /**
   * Set only by a successful applySettings and reset by loadSettings, so it reflects the most
   * recent opening of the dialog.
   */
  boolean confirmed;
  private javax.swing.JCheckBox iconCheckBox;
  private javax.swing.JCheckBox channelNumbersCheckBox;
  private javax.swing.JList controlPanelList;
  /**
   * One flag per visible list row. The same array is handed to the cell renderer and the toggle
   * listener, and applySettings reads it back.
   */
  private boolean[] enabledItems;
  /**
   * Working copy of settings.toolbarButtons, indexed by position in the default item list.
   */
  private boolean[] allItems;
  /**
   * Maps each visible list row to its position in the default item list, and so to its index in
   * allItems.
   */
  private int[] rowItems;


  /**
   * The widgets are built first; the settings and viewer references are only captured here, and
   * nothing is loaded into the widgets until showDialog runs.
   */
  ControlPanelSettingsDialog(JCs9k mainApp)
  {
    buildUi();
    confirmed = false;
    settings = mainApp.inputHandler.modeData;
    viewer = mainApp;
  }
  
  
  /** Tells if the settings have been changed i.e. user pushed Ok. */
  boolean isConfirmed()
  {
    return confirmed;
  }

  
  void loadSettings()
  {
    String[] defaultItems = {
      "Always On Top",
      "Macro",
      "Video Settings",
      "Video Auto-Sync",
      "Screen Mode",
      "Snapshot",
      "Message Board",
      "Ctrl+Alt+Del",
      "Set To Grayscale",
      "Virtual Media",
      "Zoom",
      "On-screen Keyboard",
      "Mouse Pointer",
      "Mouse Sync Mode",
      "Speaker",
      "Macro List",
      "Customize Control Panel",
    };
    
    // The full copy has the same length as the settings array; the list rows index into
    // enabledItems by position.
    allItems = new boolean[settings.toolbarButtons.length];
    // The copy is written back only in applySettings, so toggles made before Cancel never reach
    // the settings.
    System.arraycopy(settings.toolbarButtons, 0, allItems, 0, 
      allItems.length);
    
    java.util.Vector itemNames = new java.util.Vector();
    for(int i = 0; i < defaultItems.length; i++)
    {
      itemNames.add(defaultItems[i]);
    }
    // Feature-gated items are removed by name, and the remaining rows keep the default order, so
    // row numbers can differ from positions in allItems.
    if(!AppConfig.isDepthEnabled(4))
    {
      itemNames.remove("Snapshot");
    }
    if(!AppConfig.isDepthEnabled(6))
    {
      itemNames.remove("Sound");
    }
    if(!AppConfig.isDepthEnabled(5))
    {
      itemNames.remove("Video Auto-Sync");
    }
    enabledItems = new boolean[itemNames.size()];
    rowItems = new int[itemNames.size()];
    java.util.List allNames = java.util.Arrays.asList(defaultItems);
    // Example: with only "Snapshot" removed, row 5 is "Message Board", so rowItems[5] = 6 and
    // enabledItems[5] = allItems[6]. Every toolbarButtons entry up to the highest kept position
    // must exist.
    for(int i = 0; i < rowItems.length; i++)
    {
      rowItems[i] = allNames.indexOf(itemNames.get(i));
      enabledItems[i] = allItems[rowItems[i]];
    }
    
    // Both helpers get the enabledItems array itself, so what the user sets in the list is what
    // applySettings finds.
    com.obterel.javaclient.CheckBoxListCellRenderer cellRenderer = new com.obterel.javaclient.CheckBoxListCellRenderer(enabledItems);
    com.obterel.javaclient.ListToggleListener listPlugin = new com.obterel.javaclient.ListToggleListener(controlPanelList, 
      enabledItems);
    
    controlPanelList.addMouseListener(listPlugin);
    controlPanelList.addKeyListener(listPlugin);
    controlPanelList.setListData(itemNames);
    controlPanelList.setCellRenderer(cellRenderer);
    controlPanelList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    
    confirmed = false;

    // "." is left out of the field, so the field stays empty as built.
    if(!settings.snapshotPath.equals("."))
    {
      pathField.setText(settings.snapshotPath);
    }

    // Any format other than "PNG" selects JPEG and enables the slider.
    if(settings.snapshotFormat.equals("PNG"))
    {
      pngRadio.setSelected(true);
      jpegQualitySlider.setEnabled(false);
    }
    else
    {
      jpegRadio.setSelected(true);
      jpegQualitySlider.setEnabled(true);
    }
    jpegQualitySlider.setValue(settings.jpegQuality);
    iconCheckBox.setSelected(settings.showIcon);
    channelNumbersCheckBox.setSelected(settings.showChannelNumbers);
    // A JSlider sends a change event only when its value actually changes, so the title is set
    // directly here for the case where the stored quality matches the slider's current value.
    updateJpegTitle(settings.jpegQuality);
  }

  
  /** Applies the settings. If successful, returns true. 
   * If failed to apply, an error was displayed, 
   * so you probably should not close the dialog. 
   */
  boolean applySettings()
  {
    // Check snapshot path.
    String path = this.pathField.getText();
    // An empty field is checked as the current directory.
    if(path.equals("")) { path = "."; }
    
    File file = new File(path);
    // On an invalid directory nothing is written to the settings, and returning false keeps the
    // dialog open.
    if(!file.isDirectory())
    {
      javax.swing.JOptionPane errorPane = new javax.swing.JOptionPane(
       "Invalid directory",
       javax.swing.JOptionPane.ERROR_MESSAGE,
       javax.swing.JOptionPane.DEFAULT_OPTION,
       null
      );
      
      // The error dialog is a child of this dialog and blocks until dismissed.
      errorPane.createDialog(dialog, "Error").show();
      return false;
    }
    

    settings.snapshotPath = pathField.getText();
    if(pngRadio.isSelected())
    {
      settings.snapshotFormat = "PNG";
    }
    else
    {
      settings.snapshotFormat = "JPG";
    }


    // The quality is stored even when PNG is chosen, so it survives a later switch back to JPEG.
    settings.jpegQuality = jpegQualitySlider.getValue();
    settings.showIcon = iconCheckBox.isSelected();
    settings.showChannelNumbers = channelNumbersCheckBox.isSelected();
    
    // Just copy the checkbox values back to settings.
    for(int i = 0; i < rowItems.length; i++)
    {
      // Reverses the loadSettings mapping; positions that have no row, such as a gated-out item,
      // keep the value they were loaded with.
      allItems[rowItems[i]] = enabledItems[i];
    }
    System.arraycopy(allItems, 0, settings.toolbarButtons, 0, 
      allItems.length);
    
    confirmed = true;
    // The toolbar's icon style is applied at once; the toolbar items are only stored in the
    // settings here.
    viewer.mainWindow.toolPanel.setIconStyle(settings.showIcon);
    return true;
  }
  
  /**
   * The cast relies on jpegBorderPanel having the TitledBorder set in buildUi. The repaint is
   * needed because changing the title does not redraw the panel.
   */
  void updateJpegTitle(int quality)
  {
    ((javax.swing.border.TitledBorder)jpegBorderPanel.getBorder()).setTitle(
      "JPEG Quality " + quality);
    jpegBorderPanel.repaint();
  }
  
  void showDialog(java.awt.Frame parent)
  {
    // Modal, so the setVisible call at the end of this method does not return until the dialog is
    // disposed.
    dialog = new javax.swing.JDialog(parent, "Customize Control Panel", true);

    java.util.Hashtable t = new java.util.Hashtable();
    // Labels sit at the two ends of the range: 20 is the minimum set in buildUi, and 100 is
    // JSlider's default maximum.
    t.put(new Integer(20), new javax.swing.JLabel("Lowest"));
    t.put(new Integer(100), new javax.swing.JLabel("Highest"));
    jpegQualitySlider.setLabelTable(t);
    jpegQualitySlider.setPaintLabels(true);
    
    // The group makes the two radio buttons mutually exclusive; the enabler and disabler listeners
    // only keep the slider's state in step.
    javax.swing.ButtonGroup group = new javax.swing.ButtonGroup();
    group.add(pngRadio);
    group.add(jpegRadio);
    
    // Listeners go in before loadSettings, so the slider value loadSettings sets already updates
    // the title.
    pngRadio.addActionListener(new JpegSliderDisabler(this));
    jpegRadio.addActionListener(new JpegSliderEnabler(this));
    jpegQualitySlider.addChangeListener(new JpegQualityChangeListener(this));
    browseButton.addActionListener(new SnapshotBrowseListener(this));
    okButton.addActionListener(new ApplyAndCloseListener(this));
    cancelButton.addActionListener(new CancelListener(this));
    
    ToolbarPanel vview = viewer.mainWindow.toolPanel;

    loadSettings();
    
    
    dialog.getContentPane().add(contentPanel);
    dialog.setSize(670, 600);
    dialog.setLocationRelativeTo(parent);
    // Blocks until OK or Cancel disposes the dialog; afterwards isConfirmed reports the outcome.
    dialog.setVisible(true);
  }
  
  
  
  /** Initialize the contents of the frame.*/
  private void buildUi()
  {
    // Two rows, with content only in the top one. It holds the checkbox list on the left and a
    // column of five rows on the right: style, bus info, snapshot, a spacer, and the buttons.
    this.contentPanel = new javax.swing.JPanel();
    this.contentPanel.setLayout(new GridLayoutManager(2, 1, new java.awt.Insets(0, 0, 0, 0), -1, -1, false, false));
    
    java.awt.Container c0 = new javax.swing.JPanel();
    c0.setLayout(new GridLayoutManager(1, 2, new java.awt.Insets(10, 10, 10, 10), -1, -1, false, false));
    // For GridConstraints the first two arguments are the row and the column, and the next two are
    // the spans.
    this.contentPanel.add(c0, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    
    java.awt.Container c0a = new javax.swing.JPanel();
    c0a.setLayout(new GridLayoutManager(5, 1, new java.awt.Insets(5, 0, 0, 0), -1, -1, false, false));
    c0.add(c0a, new GridConstraints(0, 1, 1, 1, 0, 3, 3, 3, null, null, null));
    

    javax.swing.JPanel b1 = new javax.swing.JPanel();
    b1.setLayout(new GridLayoutManager(3, 2, new java.awt.Insets(0, 10, 10, 10), -1, -1, false, false));
    // The snapshot group has the path row and, below it, the format and quality row, both in its
    // second column.
    c0a.add(b1, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    b1.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Snapshot"));
    
    java.awt.Container c1a = new javax.swing.JPanel();
    c1a.setLayout(new GridLayoutManager(1, 3, new java.awt.Insets(10, 10, 10, 10), -1, -1, false, false));
    b1.add(c1a, new GridConstraints(0, 1, 1, 1, 0, 3, 3, 3, null, null, null));
    
    
    javax.swing.JLabel pathLabel = new javax.swing.JLabel();
    pathLabel.setText("Path:");
    c1a.add(pathLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, new java.awt.Dimension(40, -1), null));
    
    this.pathField = new javax.swing.JTextField();
    // The text field is the only widget in the path row given a preferred width (150) and a
    // different size policy from the Browse button.
    c1a.add(this.pathField, new GridConstraints(0, 1, 1, 1, 8, 1, 6, 0, null, new java.awt.Dimension(150, -1), null));
    
    this.browseButton = new javax.swing.JButton();
    this.browseButton.setText("Browse");
    c1a.add(this.browseButton, new GridConstraints(0, 2, 1, 1, 0, 1, 3, 0, null, null, null));
    
    
    java.awt.Container c1b = new javax.swing.JPanel();
    c1b.setLayout(new GridLayoutManager(1, 3, new java.awt.Insets(0, 0, 0, 0), -1, -1, false, false));
    b1.add(c1b, new GridConstraints(1, 1, 1, 1, 0, 3, 3, 3, null, null, null));
    
    // The spacer in the middle column separates the format box on the left from the quality box on
    // the right.
    c1b.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 0, 1, null, null, null));
    
    this.jpegBorderPanel = new javax.swing.JPanel();
    this.jpegBorderPanel.setLayout(new GridLayoutManager(1, 1, new java.awt.Insets(10, 10, 10, 10), -1, -1, false, false));
    c1b.add(this.jpegBorderPanel, new GridConstraints(0, 2, 1, 1, 0, 3, 3, 3, null, null, null));
    // updateJpegTitle later casts this border, so it has to stay a TitledBorder.
    this.jpegBorderPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "JPEG Quality"));
    
    this.jpegQualitySlider = new javax.swing.JSlider();
    this.jpegQualitySlider.setPaintLabels(false);
    // The range runs from 20 to the default 100. With snapping and a minor tick spacing of 2,
    // dragging settles on a tick value.
    this.jpegQualitySlider.setMinimum(20);
    this.jpegQualitySlider.setValue(80);
    this.jpegQualitySlider.setSnapToTicks(true);
    this.jpegQualitySlider.setPaintTicks(true);
    this.jpegQualitySlider.setPaintTrack(true);
    this.jpegQualitySlider.setMajorTickSpacing(10);
    this.jpegQualitySlider.setInverted(false);
    this.jpegQualitySlider.setToolTipText("");	
    this.jpegQualitySlider.setMinorTickSpacing(2);
    this.jpegQualitySlider.setValueIsAdjusting(false);
    this.jpegBorderPanel.add(this.jpegQualitySlider, new GridConstraints(0, 0, 1, 1, 8, 1, 6, 0, null, null, null));
    
    
    javax.swing.JPanel b2 = new javax.swing.JPanel();
    b2.setLayout(new GridLayoutManager(2, 2, new java.awt.Insets(10, 10, 10, 10), -1, -1, false, false));
    c1b.add(b2, new GridConstraints(0, 0, 1, 1, 0, 3, 0, 3, null, null, null));
    b2.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Format"));
    
    this.jpegRadio = new javax.swing.JRadioButton();
    this.jpegRadio.setText("JPEG");
    b2.add(this.jpegRadio, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));
    
    this.pngRadio = new javax.swing.JRadioButton();
    this.pngRadio.setText("PNG");
    b2.add(this.pngRadio, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
    
    javax.swing.JPanel b3 = new javax.swing.JPanel();
    b3.setLayout(new GridLayoutManager(1, 2, new java.awt.Insets(0, 10, 0, 0), -1, -1, false, false));
    c0a.add(b3, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 0, null, null, null));
    b3.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Control Panel Style"));
    
    this.iconCheckBox = new javax.swing.JCheckBox();
    this.iconCheckBox.setText("Icon");
    b3.add(this.iconCheckBox, new GridConstraints(0, 1, 1, 1, 8, 0, 3, 0, null, null, null));
    
    javax.swing.JPanel b4 = new javax.swing.JPanel();
    b4.setLayout(new GridLayoutManager(1, 2, new java.awt.Insets(5, 10, 5, 0), -1, -1, false, false));
    c0a.add(b4, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 0, null, null, null));
    b4.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Bus Info"));
    
    this.channelNumbersCheckBox = new javax.swing.JCheckBox();
    this.channelNumbersCheckBox.setText("Show Channel/User Numbers");
    b4.add(this.channelNumbersCheckBox, new GridConstraints(0, 1, 1, 1, 8, 0, 3, 0, null, null, null));
    
    // A spacer row between the option groups and the buttons takes up the leftover height.
    c0a.add(new Spacer(), new GridConstraints(3, 0, 1, 1, 0, 2, 1, 6, null, null, null));
    
    
    java.awt.Container c1a3 = new javax.swing.JPanel();
    c1a3.setLayout(new GridLayoutManager(1, 5, new java.awt.Insets(10, 0, 10, 0), -1, -1, false, false));
    // The button row has five columns: outer spacers in columns 0 and 4 centre OK (column 1) and
    // Cancel (column 3), with a 50-pixel spacer in column 2 between them.
    c0a.add(c1a3, new GridConstraints(4, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    
    
    this.okButton = new javax.swing.JButton();
    this.okButton.setText("OK");
    c1a3.add(this.okButton, new GridConstraints(0, 1, 1, 1, 0, 1, 0, 0, null, new java.awt.Dimension(100, -1), null));
    
    
    this.cancelButton = new javax.swing.JButton();
    this.cancelButton.setText("Cancel");
    c1a3.add(this.cancelButton, new GridConstraints(0, 3, 1, 1, 0, 1, 0, 0, null, new java.awt.Dimension(100, -1), null));
    
    
    c1a3.add(new Spacer(), new GridConstraints(0, 0, 1, 1, 0, 1, 6, 1, null, null, null));
    
    
    c1a3.add(new Spacer(), new GridConstraints(0, 4, 1, 1, 0, 1, 6, 1, null, null, null));
    
    
    c1a3.add(new Spacer(), new GridConstraints(0, 2, 1, 1, 0, 1, 0, 1, null, new java.awt.Dimension(50, -1), null));
    
    
    javax.swing.JScrollPane scrollPane1 = new javax.swing.JScrollPane();
    // The scroll pane is the only component placed in column 0 of the outer row, where the toolbar
    // item list sits.
    c0.add(scrollPane1, new GridConstraints(0, 0, 1, 1, 0, 3, 7, 7, null, null, null));
    scrollPane1.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Control Panel"));
    
    this.controlPanelList = new javax.swing.JList();
    // loadSettings sets this again when it fills the list.
    this.controlPanelList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    scrollPane1.setViewportView(this.controlPanelList);
  }
}
