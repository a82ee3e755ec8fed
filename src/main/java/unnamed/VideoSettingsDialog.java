/*
 * Builds and runs a fixed-layout Swing dialog for video settings: colour offsets, quality,
 * colour-depth bandwidth, detect tolerance, transparency, network preset, auto-refresh and, in
 * advanced mode, a gamma curve editor. A Frame-taking constructor copies incoming settings into
 * public int fields, and buildUi then creates every widget from those values and attaches small
 * listener objects that hold this dialog and update its fields. buildUi must run after a
 * constructor has filled the fields, since every widget's initial state is read from them. finish
 * stores OK or CANCEL, pushes curve results to the registered curve listener, notifies the
 * PixelSink, then hides and disposes the window; callers read the fields and getResult afterwards.
 */
package unnamed;

import aten.Setting.VSData;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import com.obterel.javaclient.WaitDialog;

public class VideoSettingsDialog extends JDialog {
    /**
     * Set only by the two Frame-taking constructors; validateRefresh uses it as the parent of its
     * range message.
     */
    JDialog self;
    public JCs9k host;
    /**
     * finish stores one of these two codes and getResult returns it.
     */
    public final static int CANCEL_RESULT = 0;
    public final static int OK_RESULT = 1;
    /**
     * Shared small font applied to the labels, buttons and checkboxes built in buildUi.
     */
    public final static Font labelFont = new Font("Dialog", Font.PLAIN, 11);
    private JButton leftArrowButton;
    private JButton rightArrowButton;
    private JButton upArrowButton;
    private JButton downArrowButton;
    private JButton autoSyncButton;
    private JSlider redSlider;
    private JLabel redLabel;
    private JSlider greenSlider;
    private JLabel greenLabel;
    private JSlider blueSlider;
    private JLabel blueLabel;
    /**
     * Package-visible so the listener classes can read the slider's position.
     */
    JSlider qualitySlider;
    private JLabel qualityLabel;
    JSlider bandwidthSlider;
    JCheckBox enabledCheck;
    JCheckBox grayscaleCheck;
    private JLabel titleLabel;
    JSlider transparencySlider;
    JSlider toleranceSlider;
    private JLabel toleranceLabel;

    private JButton okButton;
    private JButton cancelButton;
    JButton advancedButton;

    JCheckBox refreshCheck;
    private JLabel refreshLabel;
    private JLabel secsLabel;
    JTextField refreshField;

    /**
     * Starting coordinates given to the constructor; showAndApply subtracts them from the clip
     * origin to get the scale offset.
     */
    int originX, originY;
    /**
     * Copies of the starting values, taken at construction.
     */
    private int savedRedFix, savedGreenFix, savedBlueFix;
    private int savedQuality;
    private int savedBandwidthEnable, savedBandwidthControl;
    public int dragX, dragY;
    /**
     * Reset to 0 by showAndApply.
     */
    public int state;

    /**
     * Each offset lies in -16..16, the colour sliders' range; applySliderValues keeps them even.
     */
    public int redFix, greenFix, blueFix;
    /**
     * Stored at five times the slider position, so with the slider's 4..19 range it runs 20..95 in
     * steps of 5.
     */
    public int quality;
    /**
     * bandwidthEnable is 1 or 0 from the Enabled checkbox; bandwidthControl is the 0..10 slider
     * position.
     */
    public int bandwidthEnable, bandwidthControl;
    /**
     * Kept as a multiple of 4 in 4..32; the tolerance slider listener rounds down, for example 30
     * becomes 28.
     */
    public int tolerance;
    /**
     * Slider value 0..9; buildUi turns it into a preview alpha of (10 - transparency) / 10.
     */
    public int transparency;
    public boolean grayscale = false;

    int preferredWidth;
    public JDialog selfDialog;
    /**
     * Null until setCurveSource is called; finish skips all curve handling while it is null.
     */
    private alvodor.CurveListener curveSource = null;
    alvodor.CurvePanel curvesPanel = new alvodor.CurvePanel();
    /**
     * Receives the colour offsets from applySliderValues and a finish call when the dialog closes.
     */
    private PixelSink callback = null;
    boolean changed = false;
    JPanel curvesContainer = new JPanel();
    JButton resetButton, saveAsButton;
    com.obterel.javaclient.FadingImagePanel transparencyPreview;

    /**
     * curveIndex selects the entry in presetCombo and the row of curveData compared in finish;
     * networkIndex selects the entry in networkCombo.
     */
    public int curveIndex, networkIndex;
    int refreshSeconds;
    /**
     * Sixteen entries ending in "User Set"; finish switches curveIndex to the last row of
     * curveData, which lines up with that entry when curveData has one row per name here.
     */
    String[] presetNames = {"Default",
                            "Preset 1",
                            "Preset 2",
                            "Preset 3",
                            "Preset 4",
                            "Preset 5",
                            "Preset 6",
                            "Preset 7",
                            "Preset 8",
                            "Preset 9",
                            "Preset 10",
                            "User 1",
                            "User 2",
                            "User 3",
                            "User 4",
                            "User Set"};
    String[] userNames = {"User 1",
                          "User 2",
                          "User 3",
                          "User 4"};
    static int presetCount = 11;
    static boolean showAdvanced = true;
    JComboBox presetCombo = new JComboBox(presetNames);
    JComboBox userCombo = new JComboBox(userNames);
    /**
     * Index 5, "Customize", is what the quality and tolerance slider mouse listeners select;
     * applyPreset gives settings only for indices 0 to 4.
     */
    String[] networkNames = {"56K Modem",
                             "512K ADSL",
                             "10M Ethernet",
                             "100M Ethernet ",
                             "1G Ethernet",
                             "Customize"};
    JComboBox networkCombo = new JComboBox(networkNames);
    JLabel networkLabel;
    JLabel gammaLabel;
    public static boolean showGrayscale = false;
    /**
     * Static, so one curve table is shared by every instance, and each Frame-taking constructor
     * replaces it.
     */
    public static int[][][] curveData;

    boolean refreshEnabled = false;
    /**
     * Static handle to the wait dialog created by showAndApply, read back through getWaitDialog.
     */
    static WaitDialog waitDialog = null;
    /**
     * Records whether the dialog was visible at the start of the last showAndApply call.
     */
    static boolean wasVisible = false;

    /**
     * Sets only the host and origin; the settings fields keep their Java defaults of zero or
     * false, and self stays null.
     */
    public VideoSettingsDialog(JCs9k host, int originX, int originY) {
        this.host = host;
        this.originX = originX;
        this.originY = originY;
        dragX = originX;
        dragY = originY;
        selfDialog = this;
    }

    /**
     * Both Frame-taking constructors map the same settings from two data classes; the colour,
     * quality and bandwidth values also go into the saved copies.
     */
    public VideoSettingsDialog(Frame frame, boolean modal, int originX, int originY, VModeData data, JCs9k host) {
        super(frame, modal);
        self = this;
        this.originX = originX;
        dragX = originX;
        this.originY = originY;
        dragY = originY;
        redFix = savedRedFix = data.redFix;
        greenFix = savedGreenFix = data.greenFix;
        blueFix = savedBlueFix = data.blueFix;
        quality = savedQuality = data.quality;
        bandwidthEnable = savedBandwidthEnable = data.bandwidthEnable;
        bandwidthControl = savedBandwidthControl = data.bandwidthControl;
        tolerance = data.tolerance;
        grayscale = data.grayscale;
        selfDialog = this;
        this.host = host;
        transparency = data.transparency;
        curveIndex = data.curveIndex;
        this.networkIndex = data.networkIndex;
        refreshSeconds = data.refreshSeconds;
        refreshEnabled = data.refreshEnabled;
        // Replaces the static table for all instances, not just this one.
        curveData = data.getCurveData();
    }

    /**
     * Same mapping as the VModeData constructor, reading VSData's own field names.
     */
    public VideoSettingsDialog(Frame frame, boolean modal, int originX, int originY, VSData data, JCs9k host) {
        super(frame, modal);
        self = this;
        this.originX = originX;
        dragX = originX;
        this.originY = originY;
        dragY = originY;
        redFix = savedRedFix = data.RedFix;
        greenFix = savedGreenFix = data.GreenFix;
        blueFix = savedBlueFix = data.BlueFix;
        quality = savedQuality = data.Quality;
        bandwidthEnable = savedBandwidthEnable = data.BandWidthEnable;
        bandwidthControl = savedBandwidthControl = data.BandWidthControl;
        tolerance = data.DTC;
        grayscale = data.GreyModeEnable;
        selfDialog = this;
        this.host = host;
        transparency = data.tc;
        curveIndex = data.lastcurveindex;
        this.networkIndex = data.lastnetworkindex;
        refreshSeconds = data.lastrefreshseconds;
        refreshEnabled = data.enableautorefresh;
        curveData = data.getCurveData();
    }

    /**
     * Stays CANCEL_RESULT until finish runs, and closing the window also gives CANCEL_RESULT.
     */
    public int getResult() {
        return result;
    }

    /**
     * Creates every widget, attaches listeners and places them with absolute bounds on a
     * null-layout pane, with extraOffsetY pushing each lower row down by the height of the
     * optional rows above it. advanced adds the gamma row and the curve editor; showGrayscale and
     * AppConfig.titleEnabled add the grayscale and refresh rows.
     */
    public void buildUi(boolean advanced) {
        setTitle("Video Settings");
        addWindowListener(new VideoSettingsCloseListener(this));

        String imagePath = "/resources/images/";
        // Arrow images are looked up as class-path resources relative to ToolbarPanel.
        URL url1 = ToolbarPanel.class.getResource(imagePath + "LeftArrow.jpg");
        Image image1 = Toolkit.getDefaultToolkit().getImage(url1);
        ImageIcon icon1 = new ImageIcon(image1);
        leftArrowButton = new JButton(icon1);
        leftArrowButton.setFont(labelFont);
        leftArrowButton.addActionListener(new LeftArrowListener(this));
        URL url2 = ToolbarPanel.class.getResource(imagePath + "RightArrow.jpg");
        Image image2 = Toolkit.getDefaultToolkit().getImage(url2);
        ImageIcon icon2 = new ImageIcon(image2);
        rightArrowButton = new JButton(icon2);
        rightArrowButton.setFont(labelFont);
        rightArrowButton.addActionListener(new RightArrowListener(this));
        URL url3 = ToolbarPanel.class.getResource(imagePath + "UpArrow.jpg");
        Image image3 = Toolkit.getDefaultToolkit().getImage(url3);
        ImageIcon icon3 = new ImageIcon(image3);
        upArrowButton = new JButton(icon3);
        upArrowButton.setFont(labelFont);
        upArrowButton.addActionListener(new UpArrowListener(this));
        URL url4 = ToolbarPanel.class.getResource(imagePath + "DownArrow.jpg");
        Image image4 = Toolkit.getDefaultToolkit().getImage(url4);
        ImageIcon icon4 = new ImageIcon(image4);
        downArrowButton = new JButton(icon4);
        downArrowButton.setFont(labelFont);
        downArrowButton.addActionListener(new DownArrowListener(this));
        autoSyncButton = new JButton("Auto-Sync");
        autoSyncButton.setFont(labelFont);
        autoSyncButton.addActionListener(new AutoSyncListener(this));

        redLabel = new JLabel("Red:");
        redLabel.setFont(labelFont);
        // Range -16..16 starting at redFix; snapping to the minor ticks of 2 lands the knob on
        // even values, which applySliderValues also enforces.
        redSlider = new JSlider(JSlider.HORIZONTAL, -16, 16, redFix);
        redSlider.setFont(labelFont);
        redSlider.setMajorTickSpacing(16);
        redSlider.setMinorTickSpacing(2);
        redSlider.setPaintTicks(true);
        redSlider.setSnapToTicks(true);

        // Only the two ends get labels, Min at -16 and Max at 16.
        Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
        JLabel labelMin = new JLabel("Min");
        labelMin.setFont(labelFont);
        JLabel labelMax = new JLabel("Max");
        labelMax.setFont(labelFont);
        labels.put(new Integer(-16), labelMin);
        labels.put(new Integer(16), labelMax);

        redSlider.setLabelTable(labels);
        redSlider.setPaintLabels(true);
        redSlider.addChangeListener(new RedSliderListener(this));

        greenLabel = new JLabel("Green:");
        greenLabel.setFont(labelFont);
        greenSlider = new JSlider(JSlider.HORIZONTAL, -16, 16, greenFix);
        greenSlider.setMajorTickSpacing(16);
        greenSlider.setMinorTickSpacing(2);
        greenSlider.setPaintTicks(true);
        greenSlider.setSnapToTicks(true);

        Hashtable<Integer, JLabel> labels2 = new Hashtable<Integer, JLabel>();
        labels2.put(new Integer(-16), labelMin);
        labels2.put(new Integer(16), labelMax);

        greenSlider.setLabelTable(labels2);
        greenSlider.setPaintLabels(true);
        greenSlider.addChangeListener(new GreenSliderListener(this));

        blueLabel = new JLabel("Blue:");
        blueLabel.setFont(labelFont);
        blueSlider = new JSlider(JSlider.HORIZONTAL, -16, 16, blueFix);
        blueSlider.setMajorTickSpacing(16);
        blueSlider.setMinorTickSpacing(2);
        blueSlider.setPaintTicks(true);
        blueSlider.setSnapToTicks(true);

        Hashtable<Integer, JLabel> labels3 = new Hashtable<Integer, JLabel>();
        labels3.put(new Integer(-16), labelMin);
        labels3.put(new Integer(16), labelMax);

        blueSlider.setLabelTable(labels3);
        blueSlider.setPaintLabels(true);
        blueSlider.addChangeListener(new BlueSliderListener(this));

        qualityLabel = new JLabel("Quality:");
        qualityLabel.setFont(labelFont);
        // The slider shows quality divided by 5, so 60 opens at position 12; QualitySliderListener
        // multiplies back, so a stored 62 returns as 60.
        qualitySlider = new JSlider(JSlider.HORIZONTAL, 4, 19, quality / 5);
        qualitySlider.setMajorTickSpacing(1);
        qualitySlider.setPaintTicks(true);

        Hashtable<Integer, JLabel> labels4 = new Hashtable<Integer, JLabel>();
        labels4.put(new Integer(4), labelMin);
        labels4.put(new Integer(19), labelMax);

        qualitySlider.setLabelTable(labels4);
        qualitySlider.setPaintLabels(true);
        qualitySlider.addChangeListener(new QualitySliderListener(this));
        // Clicking or dragging on this slider switches the network combo to "Customize", index 5.
        qualitySlider.addMouseListener(new NetworkPresetClickListener(this));
        qualitySlider.addMouseMotionListener(new NetworkPresetDragListener(this));

        refreshCheck = new JCheckBox("Enable refresh");
        refreshCheck.setFont(labelFont);
        refreshCheck.addActionListener(new RefreshToggleListener(this));
        refreshLabel = new JLabel("Refresh every ");
        refreshLabel.setFont(labelFont);
        secsLabel = new JLabel(" secs");
        secsLabel.setFont(labelFont);
        refreshField = new JTextField();
        refreshField.setFont(labelFont);
        // When refresh starts disabled, the field is read-only; otherwise the checkbox starts
        // ticked and the field stays editable. RefreshToggleListener switches this afterwards.
        if (!refreshEnabled) {
            refreshField.setEditable(false);
        } else {
            refreshCheck.setSelected(true);
        }
        refreshField.setText("" + refreshSeconds);

        titleLabel = new JLabel(AppConfig.colorDepthLabel);
        titleLabel.setFont(labelFont);
        // Any positive bandwidthEnable starts the box ticked.
        if (bandwidthEnable > 0) {
            enabledCheck = new JCheckBox("Enabled", true);
        } else {
            enabledCheck = new JCheckBox("Enabled", false);
        }
        enabledCheck.setFont(labelFont);
        enabledCheck.addChangeListener(new BandwidthToggleListener(this));
        // Range 0..10, labelled Low at 0 and High at 10.
        bandwidthSlider = new JSlider(JSlider.HORIZONTAL, 0, 10, bandwidthControl);
        bandwidthSlider.setMajorTickSpacing(1);
        bandwidthSlider.setPaintTicks(true);

        Hashtable<Integer, JLabel> labels5 = new Hashtable<Integer, JLabel>();
        JLabel labelHigh = new JLabel("High");
        labelHigh.setFont(labelFont);
        JLabel labelLow = new JLabel("Low");
        labelLow.setFont(labelFont);
        labels5.put(new Integer(0), labelLow);
        labels5.put(new Integer(10), labelHigh);

        bandwidthSlider.setLabelTable(labels5);
        bandwidthSlider.setPaintLabels(true);
        bandwidthSlider.addChangeListener(new BandwidthSliderListener(this));

        toleranceLabel = new JLabel("Detect tolerance:");
        toleranceLabel.setFont(labelFont);

        Hashtable<Integer, JLabel> tolLabels = new Hashtable<Integer, JLabel>();
        tolLabels.put(new Integer(4), labelLow);
        tolLabels.put(new Integer(32), labelHigh);

        // Range 4..32 with ticks every 4 and snapping, matching the multiple-of-4 rounding in
        // ToleranceSliderListener.
        toleranceSlider = new JSlider(JSlider.HORIZONTAL, 4, 32, tolerance);
        toleranceSlider.setMajorTickSpacing(4);
        toleranceSlider.setLabelTable(tolLabels);
        toleranceSlider.setPaintLabels(true);
        toleranceSlider.setPaintTicks(true);
        toleranceSlider.setSnapToTicks(true);
        toleranceSlider.addChangeListener(new ToleranceSliderListener(this));
        // Like the quality slider, clicking here switches the network combo to "Customize".
        toleranceSlider.addMouseListener(new ToleranceClickListener(this));
        toleranceSlider.addMouseMotionListener(new ToleranceDragListener(this));

        transparencySlider = new JSlider(JSlider.HORIZONTAL, 0, 9, transparency);

        Hashtable<Integer, JLabel> transparencyLabels = new Hashtable<Integer, JLabel>();
        transparencyLabels.put(new Integer(0), labelLow);
        transparencyLabels.put(new Integer(9), labelHigh);

        transparencySlider.setLabelTable(transparencyLabels);
        transparencySlider.setMajorTickSpacing(1);
        transparencySlider.setPaintTicks(true);
        transparencySlider.setPaintLabels(true);
        transparencySlider.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        transparencySlider.setPreferredSize(new Dimension(225, 50));
        transparencySlider.addChangeListener(new TransparencySliderListener(this));

        okButton = new JButton("   OK   ");
        okButton.setFont(labelFont);
        okButton.addActionListener(new OkButtonListener(this));
        cancelButton = new JButton("Cancel");
        cancelButton.setFont(labelFont);
        cancelButton.addActionListener(new CancelButtonListener(this));
        advancedButton = new JButton("Advanced>>");
        advancedButton.setFont(labelFont);
        advancedButton.addActionListener(new AdvancedButtonListener(this, this));

        gammaLabel = new JLabel("Gamma:");
        gammaLabel.setFont(labelFont);
        presetCombo.setFont(labelFont);
        presetCombo.addActionListener(new PresetComboListener(this));
        // The user-curve combo always opens on its first entry.
        userCombo.setSelectedIndex(0);
        userCombo.setSize(115, 27);
        userCombo.setFont(labelFont);

        resetButton = new JButton("Reset");
        resetButton.setFont(labelFont);
        resetButton.setSize(115, 27);
        resetButton.addActionListener(new ResetButtonListener(this));

        networkLabel = new JLabel("Network:");
        networkLabel.setFont(labelFont);
        networkCombo.setFont(labelFont);
        networkCombo.addActionListener(new NetworkComboListener(this));

        saveAsButton = new JButton("Save As");
        saveAsButton.setFont(labelFont);
        saveAsButton.setSize(115, 27);
        saveAsButton.addActionListener(new SaveAsButtonListener(this));

        grayscaleCheck = new JCheckBox("Set to grayscale", false);
        if (grayscale) {
            grayscaleCheck.setSelected(true);
        }
        grayscaleCheck.setFont(labelFont);
        grayscaleCheck.addChangeListener(new GrayscaleChangeListener(this));
        grayscaleCheck.addMouseListener(new GrayscaleClickListener(this));

        // The height set here, 420, is the base that the final size adds extraOffsetY to.
        setBounds(new Rectangle(200, 200, 450, 420));
        Container pane = this.getContentPane();
        // With no layout manager, every component shows only where its setBounds call puts it.
        pane.setLayout(null);

        // The four arrows form a cross: up at (40,20), left at (10,50), right at (60,50), down at
        // (40,70), with Auto-Sync below at (5,120).
        int baseX = 10;
        int baseY = 20;
        upArrowButton.setBounds(baseX + 30, baseY, 20, 30);
        leftArrowButton.setBounds(baseX, baseY + 30, 30, 20);
        rightArrowButton.setBounds(baseX + 30 + 20, baseY + 30, 30, 20);
        downArrowButton.setBounds(baseX + 30, baseY + 30 + 20, 20, 30);
        autoSyncButton.setBounds(baseX - 5, baseY + 30 + 20 + 30 + 20, 105, 30);

        redLabel.setBounds(baseX + 120, baseY + 10, 60, 10);
        redSlider.setBounds(baseX + 120 + 50, baseY, 220, 40);
        greenLabel.setBounds(baseX + 120, baseY + 10 + 50, 60, 10);
        greenSlider.setBounds(baseX + 120 + 50, baseY + 50, 220, 40);
        blueLabel.setBounds(baseX + 120, baseY + 10 + 100, 60, 10);
        blueSlider.setBounds(baseX + 120 + 50, baseY + 100, 220, 40);

        // Worked case with grayscale hidden, advanced off and the refresh row shown: 0, then 10
        // before the network row, 40 after it, 70 after refresh, 150 after the bandwidth panel.
        int extraOffsetY;
        if (showGrayscale) {
            extraOffsetY = 30;
            grayscaleCheck.setBounds(baseX + 116, baseY + 150, 115, 27);
        } else {
            extraOffsetY = 0;
        }
        if (advanced) {
            int ofs = 30;
            int ofs2 = 0;
            advancedButton.setBounds(baseX + 262, baseY + 154 + extraOffsetY, 115, 27);
            gammaLabel.setBounds(baseX + 10, baseY + 150 + extraOffsetY, 65, 27);
            presetCombo.setBounds(baseX + 92, baseY + 154 + extraOffsetY, 135, 27);
            // The gamma row adds 30 pixels.
            extraOffsetY += ofs - ofs2;
        }
        extraOffsetY += 10;
        networkLabel.setBounds(baseX + 10, baseY + 150 + extraOffsetY, 65, 27);
        networkCombo.setBounds(baseX + 92, baseY + 154 + extraOffsetY, 135, 27);
        extraOffsetY += 30;

        qualityLabel.setBounds(baseX + 10, baseY + 160 + extraOffsetY, 65, 30);
        qualitySlider.setBounds(baseX + 80, baseY + 168 + extraOffsetY, 310, 40);
        // The same flag decides whether the refresh widgets are added below and whether
        // validateRefresh checks anything.
        if (AppConfig.titleEnabled) {
            refreshCheck.setBounds(baseX + 10, baseY + 220 + extraOffsetY, 100, 30);
            refreshLabel.setBounds(baseX + 120, baseY + 220 + extraOffsetY, 85, 30);
            refreshField.setBounds(baseX + 200, baseY + 225 + extraOffsetY, 85, 20);
            secsLabel.setBounds(baseX + 300, baseY + 220 + extraOffsetY, 60, 30);
            extraOffsetY += 30;
        }

        JPanel transparencyPanel = new JPanel();
        transparencyPanel.setLayout(new BoxLayout(transparencyPanel, BoxLayout.X_AXIS));
        TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Transparency");
        titledBorder.setTitleFont(labelFont);
        transparencyPanel.setBorder(titledBorder);
        transparencyPanel.add(transparencySlider);

        // The preview shows an image taken from the main window's first image panel.
        Image previewImage = JCs9k.getInstance().mainWindow.canvasPanel.content.screenView.surface.getImagePanel(0).getImage3();
        transparencyPreview = new com.obterel.javaclient.FadingImagePanel(previewImage);
        // Transparency 0 gives alpha 1.0 and 9 gives 0.1.
        transparencyPreview.setAlpha((10 - transparency) / 10.0f);

        transparencyPanel.add(transparencyPreview);

        // The bandwidth panel uses its own null layout, so the checkbox and slider bounds below
        // are relative to the panel.
        JPanel bandwidthPanel = new JPanel();
        bandwidthPanel.setLayout(null);
        TitledBorder bandTitledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), AppConfig.colorDepthLabel);
        bandTitledBorder.setTitleFont(labelFont);
        bandwidthPanel.setBorder(bandTitledBorder);

        enabledCheck.setBounds(20, 24, 80, 30);
        bandwidthSlider.setBounds(100, 24, 270, 40);
        bandwidthPanel.add(enabledCheck);
        bandwidthPanel.add(bandwidthSlider);

        bandwidthPanel.setBounds(baseX + 10, baseY + 230 + extraOffsetY, 380, 70);
        extraOffsetY += 80;

        toleranceLabel.setBounds(baseX + 10, baseY + 230 + extraOffsetY, 100, 30);
        toleranceSlider.setBounds(baseX + 125, baseY + 235 + extraOffsetY, 265, 50);

        okButton.setBounds(baseX + 50, baseY + 310 + extraOffsetY, 115, 27);
        cancelButton.setBounds(baseX + 190, baseY + 310 + extraOffsetY, 115, 27);

        // The quality slider sits at x 90 with width 310, so the width is 420; with the worked
        // offset of 150 the height becomes 420 + 150 = 570.
        preferredWidth = qualitySlider.getX() + qualitySlider.getWidth() + 20;
        int preferredHeight = this.getHeight() + extraOffsetY;
        setSize(preferredWidth, preferredHeight);

        pane.add(upArrowButton);
        pane.add(leftArrowButton);
        pane.add(rightArrowButton);
        pane.add(downArrowButton);
        pane.add(autoSyncButton);
        pane.add(qualityLabel);
        pane.add(qualitySlider);
        pane.add(bandwidthPanel);
        pane.add(toleranceLabel);
        pane.add(toleranceSlider);
        pane.add(okButton);
        pane.add(cancelButton);
        pane.add(redLabel);
        pane.add(redSlider);
        pane.add(greenLabel);
        pane.add(greenSlider);
        pane.add(blueLabel);
        pane.add(blueSlider);
        pane.add(networkLabel);
        pane.add(networkCombo);
        if (AppConfig.titleEnabled) {
            pane.add(refreshCheck);
            pane.add(refreshLabel);
            pane.add(secsLabel);
            pane.add(refreshField);
        }
        if (showGrayscale) {
            pane.add(grayscaleCheck);
        }

        if (advanced) {
            curvesContainer.setLayout(null);
            // The container starts at (1000, 1000), outside the dialog's computed size.
            curvesContainer.setLocation(1000, 1000);
            curvesContainer.setSize(300, baseY + 330);

            // In secure mode the curve is reset and the channel is set while no listener is
            // attached, then curveSource is reattached, so that channel change reaches no
            // listener.
            if (AppConfig.secureMode) {
                curvesPanel.reset();
                curvesPanel.setListener((alvodor.CurveListener)null);
                curvesPanel.setChannel(255);
                curvesPanel.setListener(curveSource);
            } else {
                curvesPanel.setChannel(255);
            }
            // The buttons below are positioned from the curve panel's height, so its size must be
            // set first.
            curvesPanel.setCurveSize(256, 256);
            curvesPanel.drawGrid();
            curvesPanel.redraw();
            curvesPanel.setLocation(0, 0);
            resetButton.setLocation(145, curvesPanel.getHeight() + 10);
            saveAsButton.setLocation(20, curvesPanel.getHeight() + 10);
            userCombo.setLocation(20, saveAsButton.getY() + 35);
            curvesContainer.add(resetButton);
            curvesContainer.add(saveAsButton);
            curvesContainer.add(userCombo);
            curvesContainer.add(curvesPanel);

            pane.add(curvesContainer);
            pane.add(advancedButton);
            pane.add(presetCombo);
            pane.add(gammaLabel);
        }

        // Selections are made last, after every widget and listener exists. setSelectedIndex
        // rejects an index outside the combo's entries, so curveIndex and networkIndex must be in
        // range.
        if (advanced) {
            presetCombo.setSelectedIndex(curveIndex);
        }
        networkCombo.setSelectedIndex(networkIndex);
    }

    /**
     *
     * @param preset The network preset to apply. Values 0 to 4 set quality, detect tolerance
     *               and grayscale; any other value keeps the current settings.
     */
    void applyPreset(int preset) {
        // Starting from the current values means an unknown preset rewrites the sliders with their
        // present positions.
        int newQuality = quality;
        int newTolerance = tolerance;
        int newGrayscale = -1; // -1 = no change

        switch (preset) {
            case 0: {
                newGrayscale = 1;   // grayscale on
                newQuality = 20;
                newTolerance = 32;
                break;
            }
            case 1: {
                newGrayscale = 0;   // grayscale off
                newQuality = 40;
                newTolerance = 28;
                break;
            }
            case 2: {
                newGrayscale = 0;
                newQuality = 60;
                newTolerance = 16;
                break;
            }
            case 3: {
                newGrayscale = 0;
                newQuality = 75;
                newTolerance = 12;
                break;
            }
            case 4: {
                newGrayscale = 0;
                newQuality = 95;
                newTolerance = 4;
            }
        }

        // Apply the changes
        if (newGrayscale != -1) {
            if (newGrayscale == 1) {
                grayscaleCheck.setSelected(true);
            } else {
                grayscaleCheck.setSelected(false);
            }
        }
        // Setting the slider values runs their change listeners, which store quality and tolerance
        // back; for preset 2 the slider goes to 60 / 5 = 12 and tolerance to 16. Mouse listeners
        // do not react to setValue, so the network combo is not switched to "Customize" here.
        qualitySlider.setValue(newQuality / 5);
        toleranceSlider.setValue(newTolerance);
    }

    /**
     * Defaults to cancel, so a dialog never finished reports cancel.
     */
    private int result = CANCEL_RESULT;

    public void accept() {
        finish(OK_RESULT);
    }

    /**
     * Closing the window is treated the same as Cancel.
     */
    void onWindowClosing(WindowEvent e) {
        finish(CANCEL_RESULT);
    }

    /**
     * On OK, the edited curve is compared with curveData row curveIndex. Any difference copies the
     * whole edited curve into the last row and moves curveIndex there; for example, with 16 rows
     * and curveIndex 3, one changed point makes curveIndex 15. The points are then sent to
     * curveSource. On cancel the curve listener only gets onModeChanged(false). Both paths notify
     * the callback, then hide and dispose the window.
     */
    final void finish(int dialogResult) {
        result = dialogResult;
        if (result == OK_RESULT) {
            if (curveSource != null) {
                // The mode flag passed is true unless AppConfig.secureMode is set.
                curveSource.onModeChanged(!AppConfig.secureMode);
                boolean equal = true;
                int[][] newBytes = curvesPanel.getCurve().getPoints(0);

                // See if integer array for curves panel and source are equivalent
                for (int i = 0; i < newBytes.length; i++) {
                    // Every row is walked using the column count of row 0, and curveData row
                    // curveIndex must be at least as large as the edited curve.
                    for (int j = 0; j < newBytes[0].length; j++) {
                        if (newBytes[i][j] != curveData[curveIndex][i][j]) {
                            equal = false;
                            curveData[curveData.length - 1][i][j] = newBytes[i][j]; // modify User Set preset
                        }
                    }
                }

                if (equal == false) {
                    for (int i = 0; i < newBytes.length; i++) {
                        for (int j = 0; j < newBytes[0].length; j++) {
                            curveData[curveData.length - 1][i][j] = newBytes[i][j];
                        }
                    }
                    // Change current curve index to last, which is "User set"
                    curveIndex = curveData.length - 1;
                }

                curveSource.onPointsChanged(newBytes);
            }
            if (callback != null) {
                callback.finish();
            }
        } else {
            if (curveSource != null) {
                curveSource.onModeChanged(false);
            }
            if (callback != null) {
                callback.finish();
            }
        }
        setVisible(false);
        dispose();
    }

    public static WaitDialog getWaitDialog() {
        return waitDialog;
    }

    public static boolean wasVisibleBefore() {
        return wasVisible;
    }

    /**
     * Records prior visibility, refreshes the frame size between two 100 ms pauses, and opens a
     * wait dialog. When pixel depth is set, the clip matches the frame and the clip origin is
     * positive, the canvas scale is set from the clip origin minus the dialog origin; for example,
     * clipX 110 with originX 100 gives 10. The input origins and drag positions are then cleared
     * in every case.
     */
    public void showAndApply(Dialog parent) {
        wasVisible = isVisible();

        JCs9k.sleepQuietly(100);
        host.inputHandler.refreshFrameSize();
        JCs9k.sleepQuietly(100);

        waitDialog = new WaitDialog(parent, true);
        waitDialog.show();

        state = 0;
        if (host.inputHandler.bitsPerPixel != 0 && host.inputHandler.frameWidth == host.inputHandler.clipWidth
            && host.inputHandler.frameHeight == host.inputHandler.clipHeight
            && host.inputHandler.clipX > 0 && host.inputHandler.clipY > 0) {
            dragX = host.inputHandler.clipX;
            dragY = host.inputHandler.clipY;
            host.mainWindow.canvasPanel.content.setScale(dragX - originX, dragY - originY);
        }
        host.inputHandler.originX = 0;
        dragX = 0;
        host.inputHandler.originY = 0;
        dragY = 0;
    }

    /**
     * Integer division truncates, so -7 becomes -6 and 7 becomes 6; each even offset is then
     * multiplied by 8, so -6 becomes -48 and the -16..16 range maps to -128..128.
     */
    protected void applySliderValues() {
        redFix = redSlider.getValue();
        greenFix = greenSlider.getValue();
        blueFix = blueSlider.getValue();
        // Round toward zero to even values
        redFix = redFix / 2 * 2;
        greenFix = greenFix / 2 * 2;
        blueFix = blueFix / 2 * 2;
        if (callback != null) {
            callback.setPixel(redFix * 8, greenFix * 8, blueFix * 8);
        }
    }

    /**
     * Passing null detaches the curve panel's listener and leaves the current curve points
     * unchanged.
     */
    public void setCurveSource(alvodor.CurveListener source) {
        curveSource = source;
        curvesPanel.setListener(source);
        if(source != null) {
            curvesPanel.getCurve().setPoints(0, source.getPoints());
        }
    }

    public void setCallback(PixelSink sink) {
        callback = sink;
    }

    /**
     * Each LUT char is narrowed to its low 8 bits, so values above 127 become negative bytes, for
     * example 200 becomes -56.
     */
    public byte[] getCurveBytes() {
        char[] values = curvesPanel.getCurve().getScaledLut(0);
        byte[] values2 = new byte[values.length];
        for(int i = 0; i < values2.length; ++i) {
            values2[i] = (byte)values[i];
        }
        return values2;
    }

    public int getRefreshSeconds() {
        return this.refreshSeconds;
    }

    /**
     * Returns true right away when the refresh row is not shown. The parsed number is stored in
     * refreshSeconds before the range check, while empty or non-numeric text leaves refreshSeconds
     * as it was and value at 0. With refresh off any text passes; with refresh on, only 1 to 99
     * passes, so "abc" or "150" gives a beep, a range message and false.
     */
    public boolean validateRefresh() {
        if (!AppConfig.titleEnabled) {
            return true;
        }

        int value = 0;
        boolean validated = false;

        String text = refreshField.getText();
        refreshEnabled = refreshCheck.isSelected();
        if (text.length() != 0) {
            try {
                value = Integer.parseInt(text);
                refreshSeconds = value;
            } catch (NumberFormatException nfe) {
            }
        }
        if (!refreshEnabled) {
            validated = true;
        } else if (!(value < 1 || value > 99)) {
            validated = true;
        } else {
            getToolkit().beep();
            JOptionPane.showMessageDialog(self, "Range: 1-99");
        }

        return validated;
    }
}
