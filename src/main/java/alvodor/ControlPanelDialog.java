/*
 * Settings dialog that edits an AppSettings object: which control-panel buttons are visible, icon
 * mode, whether user numbers show, and where and how snapshots are saved. The constructor builds
 * the form, then loadSettings copies the settings into it; OK runs applySettings, which checks the
 * snapshot directory, writes the values back and sets confirmed before the dialog is disposed.
 * Cancel and the window's close box dispose it without applying anything. The selected flags are
 * shared with the list's renderer and toggle listener, so clicks in the list change the same array
 * that applySettings later reads.
 */
package alvodor;

import java.awt.Frame;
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
 * Control Panel settings dialog supports visibility
 * of control buttons, icon mode and snapshot settings.
 */
public class ControlPanelDialog extends JDialog
{
	// Data
	AppSettings settings;
	/**
	 * One flag per entry of getButtonVisibles; the list renderer and toggle listener read and flip
	 * this same array.
	 */
	private boolean[] selected;
	/**
	 * The byte array from getButtonVisibles, where nonzero means visible; applySettings writes 1
	 * or 0 back into it, and no setter is called for it in this class.
	 */
	private byte[] selectionData;
	/**
	 * False until applySettings succeeds; loadSettings resets it, and Cancel or closing the window
	 * leaves it false.
	 */
	boolean confirmed = false;
	/**
	 * Holds the PNG and JPEG radios so selecting one clears the other.
	 */
	private ButtonGroup formatGroup = new ButtonGroup();

	// Form components
	private JButton browseButton;
	private JButton cancelButton;
	private JCheckBox iconCheck;
	private JCheckBox showUserNumbersCheck;
	private JButton okButton;
	private JLabel pathLabel;
	private JLabel lowestLabel;
	private JLabel highestLabel;
	private JPanel stylePanel;
	private JPanel userInfoPanel;
	private JPanel snapshotPanel;
	private JPanel formatPanel;
	private JPanel qualityPanel;
	private JPanel contentPanel;
	private JScrollPane scrollPane;
	private JLabel qualityValueLabel;
	private JList itemList;
	private JRadioButton jpegRadio;
	private JRadioButton pngRadio;
	private JSlider qualitySlider;
	private JTextField pathField;
	
	// Constructor
	public ControlPanelDialog(Frame parent, boolean modal, AppSettings settings)
	{
		super(parent, modal);
		this.settings = settings;
		// initComponents must come first: loadSettings fills the components it creates, and its
		// pack sets the size that setLocationRelativeTo uses to center the dialog.
		initComponents();
		loadSettings();
		setLocationRelativeTo(parent);
		
		// Register OK and Cancel buttons with the root pane
		ByteUtil.setupRootButtons(getRootPane(), okButton, cancelButton);
		ClientFrame.windowRegistry.register(contentPanel);
		// The texts and titles set in initComponents are passed to translate here and replaced by
		// the translated strings.
		okButton.setText(Messages.getInstance().translate(okButton.getText()));
		cancelButton.setText(Messages.getInstance().translate(cancelButton.getText()));
		scrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getInstance().translate("Customize Control Panel")));
		setTitle(Messages.getInstance().translate("Customize Control Panel"));
	}

	// Set form components to correspond to current settings
	@SuppressWarnings("unchecked")
	void loadSettings()
	{
		selectionData = settings.getButtonVisibles();
		selected = new boolean[selectionData.length];

		// Any nonzero byte counts as visible, so a stored 2 becomes true and applySettings later
		// writes it back as 1.
		for(int q=0; q<selectionData.length; q++)
			if(selectionData[q]!=0)
				selected[q] = true;
			else
				selected[q] = false;

		// Only enabled buttons are listed; disabled ButtonSpec entries still keep their slots in
		// selected and selectionData.
		Vector<ButtonSpec> temp = new Vector<ButtonSpec>();
		ButtonSpec buttons[] = ClientFrame.getInstance().overlay.buttons;
		for(int q=0; q<buttons.length; q++)
		{
			if(buttons[q].enabled)
				temp.add(buttons[q]);
		}

		CheckListRenderer renderer = new CheckListRenderer(selected);

		// Renderer and toggler get the same selected array, so a click or key toggle is drawn at
		// once and later read by applySettings; each call of loadSettings adds one more mouse and
		// key listener.
		ListToggleListener toggler =new ListToggleListener(itemList, selected);
		itemList.addMouseListener(toggler);
		itemList.addKeyListener(toggler);
		// Replaces the SampleListModel placeholder set in initComponents with the enabled buttons.
		itemList.setListData(temp);
		itemList.setCellRenderer(renderer);
		itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		iconCheck.setSelected(settings.getIconMode());

		confirmed = false;

		// Snapshot

		if( !(settings.getSnapshotPath()).equals(".") ) pathField.setText(settings.getSnapshotPath());

		// Snapshot format: 1 = PNG, 0 = JPEG
		if( settings.getSnapFormat() == 1 )
		{
			// PNG has no quality setting, so the slider is disabled; a stored format other than 0
			// or 1 selects neither radio and leaves the slider's enabled state as it was.
			pngRadio.setSelected(true);
			qualitySlider.setEnabled(false);
		}
		else if( settings.getSnapFormat() == 0 )
		{
			jpegRadio.setSelected(true);
			qualitySlider.setEnabled(true);
		}

		// The slider clamps to its range of 20 to 100, so a stored 10 shows as 20, and the label
		// copies that clamped value.
		qualitySlider.setValue(settings.getSnapQuality());
		qualityValueLabel.setText(qualitySlider.getValue()+"");
		if( settings.isShowUserInfo() )
			showUserNumbersCheck.setSelected(true);
		else
			showUserNumbersCheck.setSelected(false);
	}

	// Save settings from form components
	boolean applySettings()
	{
		{
			// An empty field is tested as "." (the working directory); a path that is not a
			// directory shows a message and returns false before any setting is changed, so OK
			// leaves the dialog open.
			String path = pathField.getText();
			if(path.equals("")) path = ".";
			File d = new File(path);
			if(!d.isDirectory())
			{
				JOptionPane.showMessageDialog(this, "Invalid directory");
				return false;
			}
			// The field text is stored as typed, so an empty field is saved as empty rather than
			// as ".".
			settings.setSnapshotPath(pathField.getText());
		}

		// If neither radio is selected, the stored format keeps its earlier value.
		if( pngRadio.isSelected() )
			settings.setSnapFormat(1);
		else if( jpegRadio.isSelected() )
			settings.setSnapFormat(0);

		settings.setSnapQuality(qualitySlider.getValue());
		settings.setIconMode(iconCheck.isSelected());
		settings.setShowUserInfo(this.showUserNumbersCheck.isSelected());
		
		// Control Panel
		for(int i=0; i<selected.length; i++)
		{
			// Each flag goes back as 1 or 0 at the same index it was read from.
			if(selected[i])
				selectionData[i] = 1;
			else
				selectionData[i] = 0;
		}

		// Set only after every value above has been written.
		confirmed = true;
		return true;
	}

	// Check if settings were confirmed
	public boolean isConfirmed()
	{
		return confirmed;
	}

	// Create and lay out form components
	private void initComponents()
	{
		scrollPane = new JScrollPane();
		itemList = new JList();
		okButton = new JButton();
		cancelButton = new JButton();
		contentPanel = new JPanel();
		stylePanel = new JPanel();
		iconCheck = new JCheckBox();
		userInfoPanel = new JPanel();
		showUserNumbersCheck = new JCheckBox();
		snapshotPanel = new JPanel();
		pathLabel = new JLabel();
		pathField = new JTextField();
		browseButton = new JButton();
		formatPanel = new JPanel();
		pngRadio = new JRadioButton();
		jpegRadio = new JRadioButton();
		qualityPanel = new JPanel();
		qualitySlider = new JSlider();
		lowestLabel = new JLabel();
		highestLabel = new JLabel();
		qualityValueLabel = new JLabel();
		
		// Closing by the window frame disposes the dialog without calling applySettings, so
		// confirmed stays false.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Control Panel");
		scrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Control Panel"));
		// Placeholder model; loadSettings replaces it through setListData.
		itemList.setModel(new SampleListModel(this));
		scrollPane.setViewportView(itemList);
		
		okButton.setText("OK");
		// Each listener class holds this dialog and calls one of its handlers: OK goes to
		// onOkClicked and Cancel to onCancelClicked.
		okButton.addActionListener(new OkButtonListener2(this));
		
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new CancelButtonListener2(this));
		
		stylePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Control Panel Style"));
		iconCheck.setText("Icon");
		// In these GroupLayout calls 1, 2 and 3 select leading, trailing and baseline alignment,
		// -1 and -2 mean default and preferred size, 32767 lets a part stretch, and
		// addPreferredGap(0) or (1) asks for a related or unrelated gap.
		org.jdesktop.layout.GroupLayout layout1 = new org.jdesktop.layout.GroupLayout(stylePanel);
		stylePanel.setLayout(layout1);
		layout1.setHorizontalGroup(layout1.createParallelGroup(1).add(layout1.createSequentialGroup().add(19, 19, 19).add(iconCheck).addContainerGap(270, 32767)));
		layout1.setVerticalGroup(layout1.createParallelGroup(1).add(layout1.createSequentialGroup().add(iconCheck).addContainerGap(-1, 32767)));
		
		userInfoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "User Info"));
		showUserNumbersCheck.setText("Show User Numbers");
		org.jdesktop.layout.GroupLayout layout2 = new org.jdesktop.layout.GroupLayout(userInfoPanel);
		userInfoPanel.setLayout(layout2);
		layout2.setHorizontalGroup(layout2.createParallelGroup(1).add(layout2.createSequentialGroup().add(18, 18, 18).add(showUserNumbersCheck).addContainerGap(197, 32767)));
		layout2.setVerticalGroup(layout2.createParallelGroup(1).add(showUserNumbersCheck));
		
		snapshotPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Snapshot"));
		pathLabel.setText("Path:");
		// Empty by default; it stays empty if the saved path is ".".
		pathField.setText("");
		browseButton.setText("Browse");
		browseButton.addActionListener(new BrowseButtonListener(this));
		
		formatPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Format"));
		formatGroup.add(pngRadio);
		pngRadio.setText("PNG");
		// Both radios share onFormatChanged, and a ChangeListener also fires on rollover and
		// press, so the handler reads pngRadio each time instead of relying on which radio fired.
		pngRadio.addChangeListener(new PngChangeListener(this));
		
		formatGroup.add(jpegRadio);
		jpegRadio.setText("JPEG");
		jpegRadio.addChangeListener(new JpegChangeListener(this));
		
		org.jdesktop.layout.GroupLayout layout3 = new org.jdesktop.layout.GroupLayout(formatPanel);
		formatPanel.setLayout(layout3);
		layout3.setHorizontalGroup(layout3.createParallelGroup(1).add(layout3.createSequentialGroup().addContainerGap().add(layout3.createParallelGroup(1).add(pngRadio).add(jpegRadio)).addContainerGap(14, 32767)));
		layout3.setVerticalGroup(layout3.createParallelGroup(1).add(layout3.createSequentialGroup().addContainerGap().add(pngRadio).addPreferredGap(0).add(jpegRadio).addContainerGap(22, 32767)));
		
		qualityPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "JPEG Quality "));
		// Minimum 20 with JSlider's default maximum of 100; 75 is the starting value until
		// loadSettings sets the stored one.
		qualitySlider.setMinimum(20);
		qualitySlider.setValue(75);
		qualitySlider.addChangeListener(new QualitySliderListener2(this));
		
		lowestLabel.setText("Lowest");
		highestLabel.setText("Highest");
		// Matches the slider's starting value of 75 before any change event updates it.
		qualityValueLabel.setText("75");
		org.jdesktop.layout.GroupLayout layout4 = new org.jdesktop.layout.GroupLayout(qualityPanel);
		qualityPanel.setLayout(layout4);
		layout4.setHorizontalGroup(layout4.createParallelGroup(1).add(layout4.createSequentialGroup().add(layout4.createParallelGroup(1).add(2, layout4.createSequentialGroup().add(16, 16, 16).add(lowestLabel, -2, 66, -2).addPreferredGap(0, 85, 32767).add(highestLabel)).add(layout4.createSequentialGroup().add(72, 72, 72).add(qualityValueLabel)).add(qualitySlider, -1, 203, 32767)).addContainerGap()));
		layout4.setVerticalGroup(layout4.createParallelGroup(1).add(layout4.createSequentialGroup().add(qualityValueLabel).addPreferredGap(0).add(qualitySlider, -2, -1, -2).addPreferredGap(0).add(layout4.createParallelGroup(3).add(lowestLabel).add(highestLabel)).addContainerGap(-1, 32767)));
		
		org.jdesktop.layout.GroupLayout layout5 = new org.jdesktop.layout.GroupLayout(snapshotPanel);
		snapshotPanel.setLayout(layout5);
		layout5.setHorizontalGroup(layout5.createParallelGroup(1).add(layout5.createSequentialGroup().addContainerGap().add(layout5.createParallelGroup(1).add(layout5.createSequentialGroup().add(formatPanel, -2, -1, -2).addPreferredGap(1).add(qualityPanel, -1, -1, 32767)).add(layout5.createSequentialGroup().add(pathLabel, -2, 34, -2).addPreferredGap(0).add(pathField, -2, 181, -2).addPreferredGap(1).add(browseButton))).addContainerGap()));
		layout5.setVerticalGroup(layout5.createParallelGroup(1).add(layout5.createSequentialGroup().addContainerGap().add(layout5.createParallelGroup(3).add(pathLabel).add(pathField, -2, -1, -2).add(browseButton)).addPreferredGap(0).add(layout5.createParallelGroup(1, false).add(formatPanel, -1, -1, 32767).add(qualityPanel, -1, -1, 32767)).addContainerGap(-1, 32767)));
		
		org.jdesktop.layout.GroupLayout layout6 = new org.jdesktop.layout.GroupLayout(contentPanel);
		contentPanel.setLayout(layout6);
		layout6.setHorizontalGroup(layout6.createParallelGroup(1).add(layout6.createSequentialGroup().addContainerGap().add(layout6.createParallelGroup(1).add(stylePanel, -1, -1, 32767).add(userInfoPanel, -1, -1, 32767).add(snapshotPanel, -1, -1, 32767)).addContainerGap()));
		layout6.setVerticalGroup(layout6.createParallelGroup(1).add(layout6.createSequentialGroup().add(stylePanel, -2, -1, -2).add(26, 26, 26).add(userInfoPanel, -2, -1, -2).add(18, 18, 18).add(snapshotPanel, -2, -1, -2).addContainerGap(86, 32767)));
		
		org.jdesktop.layout.GroupLayout layout7 = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout7);
		layout7.setHorizontalGroup(layout7.createParallelGroup(1).add(layout7.createSequentialGroup().addContainerGap().add(scrollPane, -2, 253, -2).add(layout7.createParallelGroup(1).add(layout7.createSequentialGroup().add(25, 25, 25).add(okButton, -2, 113, -2).add(44, 44, 44).add(cancelButton, -2, 102, -2)).add(layout7.createSequentialGroup().addPreferredGap(0).add(contentPanel, -1, -1, 32767))).addContainerGap()));
		layout7.setVerticalGroup(layout7.createParallelGroup(1).add(layout7.createSequentialGroup().addContainerGap().add(layout7.createParallelGroup(1).add(2, scrollPane, -1, 473, 32767).add(2, layout7.createSequentialGroup().add(contentPanel, -2, -1, -2).addPreferredGap(0, 37, 32767).add(layout7.createParallelGroup(3).add(okButton).add(cancelButton)))).addContainerGap()));
		
		// pack sizes the dialog from these layouts; the constructor relies on that size when it
		// centers the dialog.
		pack();
	}

	void updateQualityLabel(ChangeEvent evt)
	{
		// Runs on every slider change, including while the knob is dragged.
		qualityValueLabel.setText(qualitySlider.getValue()+"");
	}

	void onOkClicked(ActionEvent evt)
	{
		// A failed apply keeps the dialog open so the path can be corrected.
		if( !applySettings() ) return;
		
		dispose();
	}

	void onCancelClicked(ActionEvent evt)
	{
		// Nothing is written, so the settings keep their earlier values and confirmed stays false.
		dispose();
	}

	// JPEG quality only applies when PNG is not selected
	void onFormatChanged(ChangeEvent evt)
	{
		boolean enabled = true;
		if( pngRadio.isSelected() )
			enabled = false;
		qualitySlider.setEnabled(enabled);
	}

	final void browseForPath(ActionEvent evt)
	{
		JFileChooser f = new JFileChooser();
		// Starts in the saved snapshot path, not the text now in the field; cancelling the chooser
		// leaves the field as it was.
		f.setCurrentDirectory(new File(settings.getSnapshotPath()));
		f.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if(f.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			pathField.setText(f.getSelectedFile().getPath());
	}

}
