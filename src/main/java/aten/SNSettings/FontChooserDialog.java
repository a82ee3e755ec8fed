/*
 * Builds a modal font chooser that exists at most once, with a live preview beside a family combo
 * box, four exclusive style buttons, an antialias box and a 5 to 60 size slider. Small listener
 * classes read this object's package-visible fields and push each change into the preview. setFont
 * loads a family, style and size into the controls before the dialog is shown. OK reads them back
 * through getStyle and hands them to the terminal settings dialog, while Cancel only hides the
 * dialog.
 */
package aten.SNSettings;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;

class FontChooserDialog {
    //
    // GUI components
    //
    FontPreview preview;
    /**
     * Holds only the families kept by the constructor's filter; OkButtonListener reads its
     * selected item.
     */
    JComboBox fontCombo;
    JCheckBox antialiasBox;
    /**
     * Range 5 to 60, starting at DEFAULT_SIZE; its value is the size that OK passes on.
     */
    JSlider sizeSlider;
    /**
     * HTML label whose number SizeSliderListener rewrites on every slider change.
     */
    JLabel sizeLabel;

    //
    // Default settings
    //
    private static final int DEFAULT_SIZE = 18;
    private static final int DEFAULT_STYLE = Font.PLAIN;
    private static final String PLAIN_KEY = "Font.PLAIN";
    /**
     * Starting family; if it is not in the filtered list, setSelectedItem on the non-editable
     * combo leaves the first entry selected.
     */
    private static final String FONT_FAMILY_NAME = "Monospaced";

    //
    // Singleton pattern
    //
    private static FontChooserDialog instance = null;

    //
    // The dialog that displays the font chooser.
    //
    private JDialog dialog = null;

    //
    // Radio button for selecting style
    //
    JRadioButton plainButton = new JRadioButton("PLAIN", true);
    /**
     * Together with plainButton these join one ButtonGroup, so selecting one clears the others;
     * only plainButton starts selected.
     */
    JRadioButton italicButton = new JRadioButton("ITALIC", false);
    JRadioButton boldButton = new JRadioButton("BOLD", false);
    JRadioButton boldItalicButton = new JRadioButton("ITALIC+BOLD", false);

    //
    // Constructor
    //

    // singleton
    public static FontChooserDialog getInstance(Dialog parent,
						String title) {
	// The first call builds the dialog with the given parent and title; later calls return that
	// same instance and ignore both arguments.
	if (instance == null) {
	    instance = new FontChooserDialog(parent, title);
	}
	return instance;
    }

    /**
     * Initial values are set before listeners are attached, so choosing the starting family and
     * size does not fire them during construction.
     */
    private FontChooserDialog(Dialog parent, String title) {
	dialog = new JDialog(parent, title, true);

	// The preview starts with the same family, style and size that the controls show.
	preview = new FontPreview(FONT_FAMILY_NAME, DEFAULT_STYLE,
				  DEFAULT_SIZE, true);
	
	//
	// Configure components
	//
	// Get a list of all available font families.  Prune those that
	// can't display the letter 'a', then construct and add a
	// JComboBox so the user can select from all of them.
	//
	String availableFontFamilyNames[] =
	    GraphicsEnvironment.getLocalGraphicsEnvironment()
	    .getAvailableFontFamilyNames();
	Vector fontFamilies = new Vector(availableFontFamilyNames.length);
	// A 12-point plain instance of each family is probed, and families whose font cannot display
	// 'a' are left out, so the combo may hold fewer entries than the vector's capacity.
	for (int i = 0; i < availableFontFamilyNames.length; i++) {
	    String fontFamily = availableFontFamilyNames[i];

	    // Filter families we cant show.
	    if (new Font(fontFamily, Font.PLAIN, 12).
		canDisplay('a')) {
		fontFamilies.add(fontFamily);
	    }
	}
	fontCombo = new JComboBox(fontFamilies);
	fontCombo.setSelectedItem(FONT_FAMILY_NAME);
	fontCombo.addActionListener(new FontFamilyListener(this));
	    
	//
	// Button group and its buttons
	//
	ButtonGroup buttonGroup = new ButtonGroup();
	// Grouping makes the four style buttons exclusive, which lets getStyle test them one at a
	// time.
	buttonGroup.add(plainButton);
	buttonGroup.add(italicButton);
	buttonGroup.add(boldButton);
	buttonGroup.add(boldItalicButton);
	plainButton.addActionListener(new PlainStyleListener(this));
	italicButton.addActionListener(new ItalicStyleListener(this));
	boldButton.addActionListener(new BoldStyleListener(this));
	boldItalicButton.addActionListener(new BoldItalicStyleListener(this));

	//
	// Antialias
	//
	antialiasBox = new JCheckBox("Antialiased");
	antialiasBox.addActionListener(new AntialiasListener(this));
	    
	//
	// Font size slider
	//
	sizeSlider = new JSlider(JSlider.HORIZONTAL, 5, 60, DEFAULT_SIZE);
	// Minor ticks every size step and labeled major ticks every 10 across the 5 to 60 range.
	sizeSlider.setMajorTickSpacing(10);
	sizeSlider.setMinorTickSpacing(1);
	sizeSlider.setPaintTicks(true);
	sizeSlider.setPaintLabels(true);
	// Each slider move updates both sizeLabel and the preview size.
	sizeSlider.addChangeListener(new SizeSliderListener(this));
	
	//
	// Create sidebar panel
	//
	JPanel controlPanel = new JPanel();
	// Controls stack top to bottom in the order they are added to vec below.
	controlPanel.setLayout(new BoxLayout(controlPanel,
					     BoxLayout.Y_AXIS));

	Vector vec = new Vector();
	vec.add(new JLabel("Font:"));
	vec.add(fontCombo);
	// Built from the slider's current value, so it first reads 18; SizeSliderListener later
	// rebuilds the same HTML.
	sizeLabel =
	    new JLabel("<html><body>Size: <span style='color:blue'>"
		       + sizeSlider.getValue()
		       + "</span></body></html>");
	vec.add(sizeLabel);
	vec.add(sizeSlider);
	vec.add(new JLabel("Style:"));
	vec.add(plainButton);
	vec.add(italicButton);
	vec.add(boldButton);
	vec.add(boldItalicButton);
	vec.add(createButtonPanel());
	// Alignment 0 lines every control up on the left edge of the BoxLayout column.
	addAligned(controlPanel, 0f, vec);
	
	//
	// Main font panel
	//
	JPanel fontPanel = new JPanel();
	// The preview fills the center and the controls sit on the left, with 5-pixel gaps and a
	// 12-pixel empty margin.
	fontPanel.setLayout(new BorderLayout(5, 5));
	fontPanel.add(preview, BorderLayout.CENTER);
	fontPanel.add(controlPanel, BorderLayout.WEST);
	fontPanel.setBorder(new EmptyBorder(12, 12, 12, 12));

	//
	// Construct the dialog
	//
	dialog.setResizable(false);
	Container contentPane = dialog.getContentPane();
	contentPane.add(fontPanel, BorderLayout.CENTER);
	// pack sizes the dialog to its contents, and the centering below reads that width and height,
	// so it must run first.
	dialog.pack();

	//
	// Get screen real estate, and place this dialog in the center
	//
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	// Insets of the first screen device remove reserved areas such as a taskbar from the usable
	// space.
	Insets insets = toolkit.getScreenInsets(GraphicsEnvironment.
						getLocalGraphicsEnvironment().
						getScreenDevices()[0].getDefaultConfiguration());
	// Example: a 1920x1080 screen with a 40-pixel bottom inset and a 400x300 dialog gives a
	// 1920x1040 area and a location of (760, 370).
	Dimension screen = toolkit.getScreenSize();
	int effScreenWidth  = screen.width  - insets.left - insets.right;
	int effScreenHeight = screen.height - insets.top - insets.bottom;
	int dialogWidth  = dialog.getWidth();
	int dialogHeight = dialog.getHeight();
	dialog.setLocation((effScreenWidth - dialogWidth) / 2,
			   (effScreenHeight - dialogHeight) / 2);
    }

    /**
     * Returns -1 when no dialog exists, otherwise returns 0; because the dialog is modal, showing
     * it blocks the caller until OK or Cancel hides it.
     */
    public int setDialogVisible(boolean visible) {
	if (dialog == null) {
	    return -1;
	}
	dialog.setVisible(visible);
	return 0;
    }

    /**
     * One row of three cells, with OK, an empty label as a spacer, then Cancel.
     */
    private JComponent createButtonPanel() {
	JPanel buttonPanel = new JPanel();
	buttonPanel.setLayout(new GridLayout(1, 3));

	JButton applyButton = new JButton("OK");
	applyButton.addActionListener(new OkButtonListener(this));
	buttonPanel.add(applyButton);

	buttonPanel.add(new JLabel());

	JButton cancelButton = new JButton("Cancel");
	cancelButton.addActionListener(new CancelButtonListener(this));
	buttonPanel.add(cancelButton);

	return buttonPanel;
    }

    /**
     * Sets the same horizontal alignment on each element and adds them in order; an element that
     * is not a JComponent makes the cast throw.
     */
    private void addAligned(Container container,
			    float alignmentX,
			    Vector comps) {
	for (int i = 0; i < comps.size(); i++) {
	    JComponent comp = (JComponent) comps.elementAt(i);
	    comp.setAlignmentX(alignmentX);
	    container.add(comp);
	}
    }
    /**
     * Shows the chooser with no parent; the call blocks while the modal dialog is open.
     */
    public static void main(String[] args) {
	FontChooserDialog fontChooser = FontChooserDialog.getInstance(null, "Font");
	fontChooser.setDialogVisible(true);
    }

    /**
     * A size that does not parse, for example "abc", falls back to 11, and any style other than
     * bold, italic or bold+italic selects the plain button.
     */
    public void setFont(String family, String style, String size) {
	fontCombo.setSelectedItem(family);
	int sizeInt = 11;
	try {
	    sizeInt = Integer.parseInt(size);
	}
	catch (Exception e) {}
	// The slider clamps values outside 5 to 60, and a change in its value fires
	// SizeSliderListener, so the size label and preview follow.
	sizeSlider.setValue(sizeInt);
	JRadioButton button = plainButton;
	if (style.equals("bold")) {
	    button = boldButton;
	}
	else if (style.equals("italic")) {
	    button = italicButton;
	}
	else if (style.equals("bold+italic")) {
	    button = boldItalicButton;
	}
	button.setSelected(true);
    }

    /**
     * Maps the selected button back to the strings that setFont accepts; if none is selected it
     * selects plainButton and reports plain, so the result is always one of the four names.
     */
    final String getStyle() {
	String style = "plain";
	    
	if (boldButton.isSelected()) {
	    style = "bold";
	}
	else if (italicButton.isSelected()) {
	    style = "italic";
	}
	else if (boldItalicButton.isSelected()) {
	    style = "bold+italic";
	}
	else {
	    plainButton.setSelected(true);
	}
	return style;
    }
}
