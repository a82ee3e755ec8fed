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
	private boolean[] selected;
	private byte[] selectionData;
	boolean confirmed = false;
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
		initComponents();
		// Must run after initComponents so the form fields exist.
		loadSettings();
		setLocationRelativeTo(parent);
		
		// Register OK and Cancel buttons with the root pane
		ByteUtil.setupRootButtons(getRootPane(), okButton, cancelButton);
		ClientFrame.windowRegistry.register(contentPanel);
		okButton.setText(Messages.getInstance().translate(okButton.getText()));
		cancelButton.setText(Messages.getInstance().translate(cancelButton.getText()));
		scrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getInstance().translate("Customize Control Panel")));
		setTitle(Messages.getInstance().translate("Customize Control Panel"));
	}

	// Set form components to correspond to current settings
	@SuppressWarnings("unchecked")
	void loadSettings()
	{
		// This array is kept and written back in applySettings, so any change to it also changes
		// what settings returned.
		selectionData = settings.getButtonVisibles();
		selected = new boolean[selectionData.length];

		// Any non-zero byte counts as visible.
		for(int q=0; q<selectionData.length; q++)
			if(selectionData[q]!=0)
				selected[q] = true;
			else
				selected[q] = false;

		Vector<ButtonSpec> temp = new Vector<ButtonSpec>();
		// Only enabled buttons are listed, but the flags in selected keep the full button
		// indexing.
		ButtonSpec buttons[] = ClientFrame.getInstance().overlay.buttons;
		for(int q=0; q<buttons.length; q++)
		{
			if(buttons[q].enabled)
				temp.add(buttons[q]);
		}

		CheckListRenderer renderer = new CheckListRenderer(selected);

		ListToggleListener toggler =new ListToggleListener(itemList, selected);
		itemList.addMouseListener(toggler);
		itemList.addKeyListener(toggler);
		// Replaces the placeholder SampleListModel that initComponents set.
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
			pngRadio.setSelected(true);
			qualitySlider.setEnabled(false);
		}
		else if( settings.getSnapFormat() == 0 )
		{
			jpegRadio.setSelected(true);
			qualitySlider.setEnabled(true);
		}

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
			String path = pathField.getText();
			// An empty field is checked as the current directory, but the raw, empty text is what
			// gets saved.
			if(path.equals("")) path = ".";
			File d = new File(path);
			if(!d.isDirectory())
			{
				// Returns before anything is stored, so an invalid path leaves all settings
				// unchanged.
				JOptionPane.showMessageDialog(this, "Invalid directory");
				return false;
			}
			settings.setSnapshotPath(pathField.getText());
		}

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
			// Written into the array taken from settings, so no separate save call is made for it.
			if(selected[i])
				selectionData[i] = 1;
			else
				selectionData[i] = 0;
		}

		// Set only after a successful apply; Cancel and the close box leave it false.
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
		
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Control Panel");
		scrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Control Panel"));
		// Placeholder model; loadSettings replaces the data right after.
		itemList.setModel(new SampleListModel(this));
		scrollPane.setViewportView(itemList);
		
		okButton.setText("OK");
		okButton.addActionListener(new OkButtonListener2(this));
		
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new CancelButtonListener2(this));
		
		stylePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Control Panel Style"));
		iconCheck.setText("Icon");
		a.a.a.e layout1 = new a.a.a.e(stylePanel);
		stylePanel.setLayout(layout1);
		layout1.a(layout1.a(1).a(layout1.f().b(19, 19, 19).a(iconCheck).c(270, 32767)));
		layout1.b(layout1.a(1).a(layout1.f().a(iconCheck).c(-1, 32767)));
		
		userInfoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "User Info"));
		showUserNumbersCheck.setText("Show User Numbers");
		a.a.a.e layout2 = new a.a.a.e(userInfoPanel);
		userInfoPanel.setLayout(layout2);
		layout2.a(layout2.a(1).a(layout2.f().b(18, 18, 18).a(showUserNumbersCheck).c(197, 32767)));
		layout2.b(layout2.a(1).a(showUserNumbersCheck));
		
		snapshotPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Snapshot"));
		pathLabel.setText("Path:");
		// Placeholder text; it stays if the saved path is ".".
		pathField.setText("jTextField1");
		browseButton.setText("Browse");
		browseButton.addActionListener(new BrowseButtonListener(this));
		
		formatPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Format"));
		formatGroup.add(pngRadio);
		pngRadio.setText("PNG");
		pngRadio.addChangeListener(new PngChangeListener(this));
		
		formatGroup.add(jpegRadio);
		jpegRadio.setText("JPEG");
		jpegRadio.addChangeListener(new JpegChangeListener(this));
		
		a.a.a.e layout3 = new a.a.a.e(formatPanel);
		formatPanel.setLayout(layout3);
		layout3.a(layout3.a(1).a(layout3.f().f().a(layout3.a(1).a(pngRadio).a(jpegRadio)).c(14, 32767)));
		layout3.b(layout3.a(1).a(layout3.f().f().a(pngRadio).g(0).a(jpegRadio).c(22, 32767)));
		
		qualityPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "JPEG Quality "));
		// The slider runs from 20 to its default maximum of 100.
		qualitySlider.setMinimum(20);
		qualitySlider.setValue(75);
		qualitySlider.addChangeListener(new QualitySliderListener2(this));
		
		lowestLabel.setText("Lowest");
		highestLabel.setText("Highest");
		qualityValueLabel.setText("75");
		a.a.a.e layout4 = new a.a.a.e(qualityPanel);
		qualityPanel.setLayout(layout4);
		layout4.a(layout4.a(1).a(layout4.f().a(layout4.a(1).a(2, layout4.f().b(16, 16, 16).a(lowestLabel, -2, 66, -2).c(0, 85, 32767).a(highestLabel)).a(layout4.f().b(72, 72, 72).a(qualityValueLabel)).a(qualitySlider, -1, 203, 32767)).f()));
		layout4.b(layout4.a(1).a(layout4.f().a(qualityValueLabel).g(0).a(qualitySlider, -2, -1, -2).g(0).a(layout4.a(3).a(lowestLabel).a(highestLabel)).c(-1, 32767)));
		
		a.a.a.e layout5 = new a.a.a.e(snapshotPanel);
		snapshotPanel.setLayout(layout5);
		layout5.a(layout5.a(1).a(layout5.f().f().a(layout5.a(1).a(layout5.f().a(formatPanel, -2, -1, -2).g(1).a(qualityPanel, -1, -1, 32767)).a(layout5.f().a(pathLabel, -2, 34, -2).g(0).a(pathField, -2, 181, -2).g(1).a(browseButton))).f()));
		layout5.b(layout5.a(1).a(layout5.f().f().a(layout5.a(3).a(pathLabel).a(pathField, -2, -1, -2).a(browseButton)).g(0).a(layout5.a(1, false).a(formatPanel, -1, -1, 32767).a(qualityPanel, -1, -1, 32767)).c(-1, 32767)));
		
		a.a.a.e layout6 = new a.a.a.e(contentPanel);
		contentPanel.setLayout(layout6);
		layout6.a(layout6.a(1).a(layout6.f().f().a(layout6.a(1).a(stylePanel, -1, -1, 32767).a(userInfoPanel, -1, -1, 32767).a(snapshotPanel, -1, -1, 32767)).f()));
		layout6.b(layout6.a(1).a(layout6.f().a(stylePanel, -2, -1, -2).b(26, 26, 26).a(userInfoPanel, -2, -1, -2).b(18, 18, 18).a(snapshotPanel, -2, -1, -2).c(86, 32767)));
		
		a.a.a.e layout7 = new a.a.a.e(getContentPane());
		getContentPane().setLayout(layout7);
		layout7.a(layout7.a(1).a(layout7.f().f().a(scrollPane, -2, 253, -2).a(layout7.a(1).a(layout7.f().b(25, 25, 25).a(okButton, -2, 113, -2).b(44, 44, 44).a(cancelButton, -2, 102, -2)).a(layout7.f().g(0).a(contentPanel, -1, -1, 32767))).f()));
		layout7.b(layout7.a(1).a(layout7.f().f().a(layout7.a(1).a(2, scrollPane, -1, 473, 32767).a(2, layout7.f().a(contentPanel, -2, -1, -2).c(0, 37, 32767).a(layout7.a(3).a(okButton).a(cancelButton)))).f()));
		
		pack();
	}

	void updateQualityLabel(ChangeEvent evt)
	{
		qualityValueLabel.setText(qualitySlider.getValue()+"");
	}

	void onOkClicked(ActionEvent evt)
	{
		// The dialog stays open when the path is invalid.
		if( !applySettings() ) return;
		
		dispose();
	}

	void onCancelClicked(ActionEvent evt)
	{
		// Discards edits; confirmed remains false.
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
		// Starts browsing from the saved path, not from the text currently in the field.
		f.setCurrentDirectory(new File(settings.getSnapshotPath()));
		f.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if(f.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			pathField.setText(f.getSelectedFile().getPath());
	}

}
