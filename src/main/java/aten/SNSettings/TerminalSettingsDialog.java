/*
 * Builds and shows a modal terminal settings dialog that edits a private copy of the registry's
 * terminal Properties. Each show clones the registry properties into settings and rebuilds every
 * widget from that clone, so the category list, the three option cards and the OK/Cancel row start
 * from the stored values. The listener classes in this package hold a back reference and either
 * write into settings or call pickColor, setCurrentColor and showDialog. The OK listener hands the
 * clone back to the registry, while Cancel and window closing just hide the dialog.
 */
package aten.SNSettings;

import aten.AppState;
import aten.CC2000Client.CC2000ClientShell;
import aten.Setting.SettingsRegistry;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;

public class TerminalSettingsDialog
{
	/**
	 * Lazily created single instance; the object persists across shows while its JDialog is
	 * disposed and rebuilt.
	 */
	private static TerminalSettingsDialog instance = null;
	/**
	 * Null until first built; listeners use it as the parent for message, file, font and color
	 * dialogs.
	 */
	JDialog dialog;
	private Frame parentFrame = null;

// Category frame
	String[] categories = {"Font", "Color", "Others"};

// Options panel Dimensions
	JComponent cardPanel;
	/**
	 * Pixel sizes for the null-layout content pane: the category list sits at x = margin, and the
	 * options cards sit at x = categoryWidth + 2 * margin = 160 + 36 = 196.
	 */
	private int categoryWidth = 160;
	private int panelHeight = 250;

	private int optionsWidth = 294;
	private int margin = 18;
	private int gap = 16;
	private int buttonHeight = 30;
	/**
	 * 160 + 294 + 3 * 18 = 508 wide, leaving an 18 px margin left of, between and right of the two
	 * panels.
	 */
	private int dialogWidth = categoryWidth + optionsWidth + 3 * margin;
	private int bottomPadding = 30;
	/**
	 * 250 + 30 + 3 * 16 + 30 = 358 tall: panels span y 16 to 266, buttons sit at y 250 + 2 * 16 =
	 * 282, followed by one more gap and the bottom padding.
	 */
	private int dialogHeight = panelHeight + buttonHeight + 3 * gap + bottomPadding;

// Font panel
	// PLAIN, BOLD, ITALIC
	JLabel fontLabel;
	/**
	 * Shows the style uppercased; FontChangeListener lowercases it again before handing it to the
	 * font chooser.
	 */
	JLabel styleLabel;
	JLabel sizeLabel;
	/**
	 * Kept so LogFileBrowseListener can put the chosen path into the field.
	 */
	JTextField logFileField;

// Color panel
	String[] colorNames = {"Foreground", "Background",
						"Cursor Text", "Cursor Color"};
	/**
	 * Parallel to colorNames and colorDefaults; the color list's selected index picks the key, the
	 * default and the label trio.
	 */
	private String[] colorKeys = {
		"Terminal.foreground", "Terminal.background",
		"Terminal.cursor.foreground",
		"Terminal.cursor.background" };

	// default value
	private String[] colorDefaults = {
		"#ffffff", "#000000", "#000000", "#ffffff" };

	/**
	 * Its selection decides which color entry getCurrentColor and setCurrentColor work on.
	 */
	private JList colorList;
	JComponent colorCardPanel;

	/**
	 * One label per color entry and channel; their text is what getCurrentColor reads, so
	 * updateColorFields must refresh them after each change.
	 */
	private JLabel[] redLabels, greenLabels, blueLabels;


	/**
	 * Working copy of the terminal properties, replaced by a fresh clone on every show; the
	 * listeners edit this object.
	 */
	Properties settings;

	public static TerminalSettingsDialog getInstance()
	{
		if (instance == null)
			instance = new TerminalSettingsDialog();

		return instance;
	}

	private TerminalSettingsDialog()
	{
	}

	/**
	 * Returns 0 in every case.
	 */
	public int showDialog(boolean visible)
	{
		// The clone is taken before buildDialog, because the Color, Font and Others panels read
		// settings while they are being built.
		if (visible)
			settings = (Properties)SettingsRegistry.videoSettings.teminalProps.clone();

		// The widgets are rebuilt on every show, so labels and checkboxes always show the values
		// of the fresh clone.
		if (visible && dialog != null) {
			dialog.dispose();
			dialog = null;
		}
		// Hiding an already built dialog skips the rebuild and only calls setVisible(false).
		if (dialog == null)
			buildDialog();

		// Because the dialog is modal, showing it blocks here until a listener calls
		// showDialog(false), so showDialog(true) returns only after OK, Cancel or a window close.
		dialog.setVisible(visible);

		return 0;
	}

	/**
	 * Creates the modal dialog owned by the main component's root frame, sizes and centers it,
	 * then adds the three absolutely positioned parts.
	 */
	private void buildDialog()
	{
		Frame parentFrame = null;
        if(SwingUtilities.getRoot(AppState.mainComponent) instanceof Frame) {
            parentFrame = (Frame)SwingUtilities.getRoot(AppState.mainComponent);
        }
		this.parentFrame = parentFrame;
		JDialog dialog = new JDialog(
			parentFrame, "Terminal Settings", true);

		this.dialog = dialog;

		// Closing is routed through DialogCloseListener, which hides the dialog the same way
		// Cancel does.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		// parentFrame is null when the root of the main component is not a Frame; this call is then
		// skipped. The value it returns is overwritten below.
		Insets insets = parentFrame != null ? parentFrame.getInsets() : null;

		dialog.setResizable(false);

        Toolkit toolkit = Toolkit.getDefaultToolkit();
		// Insets of the first screen device, the reserved strips at the screen edges, are
		// subtracted before centering.
		insets = toolkit.getScreenInsets(
            GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getScreenDevices()[0]
                        .getDefaultConfiguration());
		Dimension size = toolkit.getScreenSize();
		int availableWidth = size.width - insets.left - insets.right;
		// For example, a 1920x1080 screen with a 40 px bottom inset gives availableHeight 1040 and
		// a location of ((1920-508)/2, (1040-358)/2) = (706, 341).
		int availableHeight = size.height - insets.top - insets.bottom;

		// put it the center
		dialog.setLocation((availableWidth - dialogWidth) / 2,
			(availableHeight - dialogHeight) / 2);
		dialog.setSize(dialogWidth, dialogHeight);

		// build the dialog contents
		Container cp = this.dialog.getContentPane();
		// With a null layout every child must set its own bounds, which the build methods do from
		// the size fields.
		cp.setLayout(null);

// add category list
		cp.add(buildCategoryList());
		// buildCategoryList has already run, so its initial selection found cardPanel null on the
		// first build, or still pointing at the previous panel; the new CardLayout below shows its
		// first card, Font, by default.
		cp.add(buildButtonPanel());
		cp.add(buildOptionsPanel());

		dialog.addWindowListener(new DialogCloseListener(this));
	}

	private JComponent buildCategoryList()
	{
		JList categoryList = new JList(categories);

		categoryList.setSelectionMode(
			ListSelectionModel.SINGLE_SELECTION);

		JScrollPane scrollPane = new JScrollPane(categoryList);
		scrollPane.setBounds(margin, gap, categoryWidth, panelHeight);
		scrollPane.setBorder(
			BorderFactory.createTitledBorder("Category"));

		// install listener
		categoryList.addListSelectionListener(new CategorySelectionListener(this));

		// select first category
		categoryList.setSelectedIndex(0);

		return scrollPane;
	}

	/**
	 * Five equal cells hold empty panels in cells 1, 3 and 5 to space out OK and Cancel; at 508 px
	 * each cell is about 101 px wide.
	 */
	private JComponent buildButtonPanel()
	{
		JPanel panel = new JPanel();
		JComponent button;
		JComponent cancelButton;

		panel.setLayout(new GridLayout(1, 5));
		panel.setBounds(0, panelHeight + 2 * gap,
			dialogWidth, buttonHeight);

		button = new JButton("OK");
		((JButton)button).addActionListener(new SettingsApplyListener(this));
		cancelButton = new JButton("Cancel");
		((JButton)cancelButton).addActionListener(new SettingsCancelListener(this));

		panel.add(new JPanel());
		panel.add(button);

		panel.add(new JPanel());
		panel.add(cancelButton);

		panel.add(new JPanel());

		return panel;
	}

	/**
	 * Card names come from categories so that CategorySelectionListener can show a card by list
	 * index; the order of categories must match the order of these adds.
	 */
	private JComponent buildOptionsPanel()
	{
		JComponent card1 = buildFontPanel();
		JComponent card2 = buildColorPanel();
		JComponent card3 = buildOthersPanel();

		// Create the panel that contains the "cards".
		JPanel cardPanel = new JPanel(new CardLayout());

		cardPanel.add(card1, categories[0]);
		cardPanel.add(card2, categories[1]);
		cardPanel.add(card3, categories[2]);

		this.cardPanel = cardPanel;

		cardPanel.setBounds(categoryWidth + 2 * margin, gap, optionsWidth, panelHeight);
		cardPanel.setBorder(BorderFactory.createTitledBorder("Options"));

		return cardPanel;
	}

	/**
	 * The placeholder texts x, y and z are replaced by refreshFontLabels at the end, so the labels
	 * show the stored values or their defaults.
	 */
	private JComponent buildFontPanel()
	{
		JPanel panel = new JPanel();

		panel.setLayout(new BorderLayout());

		JPanel selectionPanel = new JPanel();
		panel.add(selectionPanel, BorderLayout.CENTER);

		JPanel fontPanel = new JPanel();
		fontPanel.setLayout(new GridLayout(1, 3));
		fontLabel = new JLabel("x");
		fontLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		fontPanel.add(new JLabel("Font:"));
		fontPanel.add(fontLabel);
		fontPanel.add(new JLabel(""));

		JPanel stylePanel = new JPanel();
		stylePanel.setLayout(new GridLayout(1, 3));
		styleLabel = new JLabel("y");
		styleLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		stylePanel.add(new JLabel("Style:"));
		stylePanel.add(styleLabel);
		stylePanel.add(new JLabel(""));

		JPanel sizePanel = new JPanel();
		sizePanel.setLayout(new GridLayout(1, 3));
		sizeLabel = new JLabel("z");
		sizeLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		sizePanel.add(new JLabel("Size:"));
		sizePanel.add(sizeLabel);
		sizePanel.add(new JLabel(""));

		selectionPanel.setLayout(null);
		selectionPanel.add(fontPanel);
		selectionPanel.add(stylePanel);
		selectionPanel.add(sizePanel);

		// Rows 30 px apart inside the null-layout selection panel.
		fontPanel.setBounds(0, 10, optionsWidth, 20);
		stylePanel.setBounds(0, 40, optionsWidth, 20);
		sizePanel.setBounds(0, 70, optionsWidth, 20);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		JButton button = new JButton("Change");
		button.setAlignmentX(0.5f);
		button.setPreferredSize(new Dimension(60, 30));
		button.addActionListener(new FontChangeListener(this));
		buttonPanel.add(button);
		buttonPanel.add(Box.createVerticalStrut(10));

		panel.add(buttonPanel, BorderLayout.SOUTH);

		refreshFontLabels();

		return panel;
	}

	/**
	 * Stacks the color list, a CardLayout with one label entry per color name, and a Change button
	 * that opens the chooser on the selected entry's current color.
	 */
	private JComponent buildColorPanel()
	{
		JPanel panel = new JPanel();

		panel.setLayout(new BorderLayout());
		JPanel selectionPanel = new JPanel();
		panel.add(selectionPanel, BorderLayout.CENTER);

		selectionPanel.setLayout(new BoxLayout(selectionPanel, BoxLayout.Y_AXIS));
		selectionPanel.add(buildColorList());
		selectionPanel.add(Box.createVerticalStrut(15));

		colorCardPanel = new JPanel();
		colorCardPanel.setLayout(new CardLayout());
		selectionPanel.add(colorCardPanel);

		// The arrays must exist before buildColorEntry fills index i for each color name.
		redLabels = new JLabel[colorNames.length];
		greenLabels = new JLabel[colorNames.length];
		blueLabels = new JLabel[colorNames.length];

		for (int i = 0; i < colorNames.length; i++)
			colorCardPanel.add(buildColorEntry(i), colorNames[i]);

		selectionPanel.add(Box.createVerticalStrut(15));
		selectionPanel.add(new JLabel(""));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		JButton button = new JButton("Change");
		button.setAlignmentX(0.5f);
		button.setPreferredSize(new Dimension(60, 30));
		button.addActionListener(new ColorChangeListener(this));
		buttonPanel.add(button);
		buttonPanel.add(Box.createVerticalStrut(10));

		panel.add(buttonPanel, BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * GridLayout(3, 3) receives eight components, so the last cell stays empty. The initial texts
	 * are placeholders overwritten by updateColorFields; if a stored value fails to parse, the
	 * blank green text can remain, and getCurrentColor then falls back to blue.
	 */
	private JComponent buildColorEntry(int idx)
	{
		if (idx >= redLabels.length)
			return null;

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(3, 3));

		panel.add(new JLabel("Red: "));
		redLabels[idx] = new JLabel();
		redLabels[idx].setBorder(BorderFactory.createLoweredBevelBorder());
		redLabels[idx].setText("255");
		panel.add(redLabels[idx]);
		panel.add(new JLabel());

		panel.add(new JLabel("Green: "));
		greenLabels[idx] = new JLabel();
		greenLabels[idx].setBorder(BorderFactory.createLoweredBevelBorder());
		greenLabels[idx].setText("   ");
		panel.add(greenLabels[idx]);
		panel.add(new JLabel());

		panel.add(new JLabel("Blue: "));
		blueLabels[idx] = new JLabel();
		blueLabels[idx].setBorder(BorderFactory.createLoweredBevelBorder());
		blueLabels[idx].setText("255");
		panel.add(blueLabels[idx]);

		updateColorFields(idx);

		return panel;
	}

	/**
	 * colorList is assigned before the listener is installed and index 0 is selected, so an entry
	 * is already selected when the Change button later uses it.
	 */
	private JComponent buildColorList()
	{
		JList list = new JList(colorNames);
		colorList = list;

		list.setSelectionMode(
			ListSelectionModel.SINGLE_SELECTION);

		JScrollPane scrollPane = new JScrollPane(list);

		// install listener
		list.addListSelectionListener(new ListCardListener(this));

		// select the Foreground category
		list.setSelectedIndex(0);

		return scrollPane;
	}

	/**
	 * Each control starts from settings; missing buffer and log values are shown with defaults but
	 * not written back, while a missing echo value is stored as auto by selectLocalEcho.
	 */
	private JComponent buildOthersPanel()
	{
		JPanel panel = new JPanel();

		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		JCheckBox implicitCR = new JCheckBox("Implicit CR in every LF");

		// The listener is added before setSelected, which is harmless because setSelected fires no
		// ActionEvent; only user clicks reach the listener.
		implicitCR.addActionListener(new LineEndingToggleListener(this));
		// Checked only when the value is exactly CRLF; a missing property yields false.
		implicitCR.setSelected("CRLF".equals(
			settings.getProperty("Terminal.key.lf")));

		JCheckBox bsDel = new JCheckBox("Backspace is Delete key");
		bsDel.addActionListener(new BackspaceKeyToggleListener(this));
		bsDel.setSelected("DEL".equals(
			settings.getProperty("Terminal.key.backspace")));

		implicitCR.setAlignmentX(0.0f);
		bsDel.setAlignmentX(0.0f);

		JPanel echoPanel = new JPanel();

		echoPanel.setLayout(
			new BoxLayout(echoPanel, BoxLayout.Y_AXIS));
		echoPanel.setBorder(new TitledBorder("Local echo"));

		ButtonGroup bg = new ButtonGroup();
		JRadioButton auto = new JRadioButton("Auto");
		JRadioButton on = new JRadioButton("Force on");
		JRadioButton off = new JRadioButton("Force off");

		LocalEchoListener listener = new LocalEchoListener(this);
		auto.addActionListener(listener);
		on.addActionListener(listener);
		off.addActionListener(listener);

		bg.add(auto);
		bg.add(on);
		bg.add(off);

		// setSelected here does not fire LocalEchoListener, so the initial radio state comes from
		// settings without changing it, apart from the null case.
		selectLocalEcho(auto, on, off);

		JPanel subPanel = new JPanel();

		subPanel.setLayout(null);
		echoPanel.setPreferredSize(new Dimension(90, 80));

		JPanel bottom = new JPanel();
		// A 90x2 empty panel held in a null-layout panel below the three radio buttons.
		bottom.setBounds(0, 0, 90, 2);
		subPanel.add(bottom);

		echoPanel.add(auto);
		echoPanel.add(on);
		echoPanel.add(off);
		echoPanel.add(subPanel);

		echoPanel.setAlignmentX(0.0f);

		// buffer row
		JPanel bufferPanel = new JPanel();
		bufferPanel.setLayout(null);

		JLabel bufferLabel = new JLabel(" Buffer size:");
		bufferLabel.setBounds(0, 0, 80, 20);
		bufferPanel.add(bufferLabel);

		JTextField bufferField = new JTextField(4);
		bufferField.setBounds(80, 0, 60, 20);
		bufferPanel.add(bufferField);

		bufferPanel.setAlignmentX(0.0f);

		// The text is stored only after a key release leaves a number from 1 to 1024, so the
		// default below is displayed without being saved.
		bufferField.addKeyListener(new BufferSizeKeyListener(this));

		String value = settings.getProperty("Terminal.buffer");
		if (value == null)
			value= "1024";

		bufferField.setText(value);

		// log row
		JPanel logPanel = new JPanel();
		logPanel.setLayout(null);

		JLabel logLabel = new JLabel(" Log file:");
		logLabel.setBounds(0, 0, 80, 20);

		JTextField logField = new JTextField();
		logField.setBounds(80, 0, 120, 20);
		logFileField = logField;

		value = settings.getProperty("CC2KSN.logfilename");
		if (value == null)
			value = CC2000ClientShell.getAppDir() + System.getProperty("file.separator") +
				"CC2KSN.txt";

		logField.setText(value);

		JButton button = new JButton("Browser");
		button.setBounds(204, 0, 80, 20);
		button.addActionListener(new LogFileBrowseListener(this));

		logPanel.add(logLabel);
		logPanel.add(logField);
		logPanel.add(button);

		logPanel.setAlignmentX(0.0f);

		panel.add(implicitCR);
		panel.add(bsDel);
		panel.add(echoPanel);
		panel.add(bufferPanel);
		panel.add(logPanel);
		panel.add(Box.createVerticalStrut(2));

		return panel;
	}

	/**
	 * Opens a modal color chooser over this dialog, starting at the given color. OK passes the
	 * choice to setCurrentColor through ColorChooserOkListener; with no cancel listener, Cancel
	 * leaves settings unchanged. Returns 0 after the chooser closes.
	 */
	int pickColor(Color color)
	{
		JColorChooser chooser = new JColorChooser();
		AbstractColorChooserPanel[] array =
			chooser.getChooserPanels();

		AbstractColorChooserPanel[] newArray =
			new AbstractColorChooserPanel[3];

		// The new order is panels 2, 0 and 1 of the default array, which therefore needs at least
		// three panels.
		newArray[0] = array[2];
		newArray[1] = array[0];
		newArray[2] = array[1];

		chooser.setChooserPanels(newArray);

		ColorChooserOkListener ccl = new ColorChooserOkListener(this, chooser);

		JDialog dlg = chooser.createDialog(dialog, "Color", true,
			chooser, ccl, null);

		// Set after createDialog and before showing, so the chooser opens on the entry's current
		// value.
		chooser.setColor(color);
		dlg.setResizable(false);

		dlg.setVisible(true);

		return 0;
	}

// local utility
	private void selectLocalEcho(JRadioButton auto, JRadioButton on, JRadioButton off)
	{
		// Substring tests run in the order auto, on, off: on selects Force on, off selects Force
		// off because it contains no on, and any other text selects Auto without being written
		// back.
		String value = settings.getProperty("Terminal.localecho");
		JRadioButton w;

		if (value == null) {
			// A missing value is stored as auto, so the clone carries an explicit echo mode.
			settings.setProperty("Terminal.localecho", "auto");
			w = auto;

		} else if (value.indexOf("auto") >= 0) {
			w = auto;
		} else if (value.indexOf("on") >= 0) {
			w = on;
		} else if (value.indexOf("off") >= 0) {
			w = off;
		} else
			w = auto;

		w.setSelected(true);
	}

	/**
	 * Parses #rrggbb: for the default #ffffff, substring(1, 3) is ff, giving 255 for each channel.
	 * A parse or length failure is swallowed and leaves the labels not yet reached unchanged.
	 */
	private void updateColorFields(int idx)
	{
		String color = settings.getProperty(colorKeys[idx]);
		if (color == null)
			color = colorDefaults[idx];

		try {
        	redLabels[idx].setText("" + Integer.parseInt(color.substring(1, 3), 16));
        	greenLabels[idx].setText("" + Integer.parseInt(color.substring(3, 5), 16));
        	blueLabels[idx].setText("" + Integer.parseInt(color.substring(5, 7), 16));
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the selected entry's labels rather than settings. Text that does not parse, a channel
	 * outside 0 to 255 (rejected by Color), or no selection all yield Color.blue.
	 */
	final Color getCurrentColor()
	{
		int idx = colorList.getSelectedIndex();
		Color newColor;

		try {
        	int r = Integer.parseInt(redLabels[idx].getText());
        	int g = Integer.parseInt(greenLabels[idx].getText());
        	int b = Integer.parseInt(blueLabels[idx].getText());

        	newColor = new Color(r, g, b);
		} catch (Exception e) {
			newColor = Color.blue;
		}

		return newColor;
	}

	/**
	 * Produces the #rrggbb form that updateColorFields parses: Color(255, 0, 10) gives #ff000a.
	 */
	private String colorToHex(Color color)
	{
		return "#" +
			padHex(color.getRed(), 2) +
			padHex(color.getGreen(),2) +
			padHex(color.getBlue(), 2);
	}

	/**
	 * Left-pads with zeros to len digits: 10 gives a, padded to 0a; strings already len or more
	 * digits long are returned as they are.
	 */
	private String padHex(int val, int len)
	{
		String s = Integer.toHexString(val);
		for (int i = s.length(); i < len; i++)
			s = "0" + s;

		return s;
	}

	/**
	 * Stores the chosen color as hex under the selected entry's key in the clone, then refreshes
	 * that entry's labels so the display and getCurrentColor agree.
	 */
	public void setCurrentColor(Color color)
	{
		int idx = colorList.getSelectedIndex();

		String newColor = colorToHex(color);

		settings.setProperty(colorKeys[idx], newColor);
		updateColorFields(idx);
	}

	/**
	 * Writes name, style and size into the clone as given, then redraws the labels; the style
	 * label is uppercased whatever case is stored.
	 */
	public void setFontSettings(String fontName, String fontStyle, String fontSize)
    {
			settings.setProperty("Terminal.font", fontName);
			settings.setProperty("Terminal.fontStyle", fontStyle);
			settings.setProperty("Terminal.fontSize", fontSize);

			refreshFontLabels();
    }

	/**
	 * The defaults Monospaced, PLAIN and 11 are only displayed and are not stored in settings.
	 */
	private void refreshFontLabels()
	{
		String name = settings.getProperty("Terminal.font");
		if (name == null)
			name = "Monospaced";

		fontLabel.setText(name);

		name =  settings.getProperty("Terminal.fontStyle");
		if (name == null)
			name = "PLAIN";

		styleLabel.setText(name.toUpperCase());

		name = settings.getProperty("Terminal.fontSize");
		if (name == null)
			name = "11";

		sizeLabel.setText(name);
	}

}
