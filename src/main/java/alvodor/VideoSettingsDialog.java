/*
 * Builds a modal dialog whose widgets are filled from the ClientSettings file store. On OK it
 * writes the widgets back to the store and sends quality, tolerance and color depth through the
 * device client; Cancel instead reloads the stored curve and gains. Small listener classes route
 * each widget event to one package-private handler here. The network combo is tied to the quality,
 * tolerance and grayscale controls through markCustomNetwork and the presetUpdating flag. Gamma
 * curves are held in gammaTables, indexed like the gamma combo, and are edited in a CurvePanel.
 */
package alvodor;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;

import org.jdesktop.layout.GroupLayout;

import com.obterel.javaclient.AppState;
import com.obterel.javaclient.ClientContext;
import com.obterel.javaclient.ClientSettings;
import com.obterel.javaclient.HexDocument;
import com.obterel.javaclient.InputReport;
import com.obterel.javaclient.ViewerFrame;

/**
 * Modal dialog for video settings. OK writes the widgets back into ClientSettings and sends quality,
 * color depth and gamma to the product; Cancel restores the stored gains and curve.
 */
public class VideoSettingsDialog extends JDialog {
    /**
     * The constructor assigns these sizes only after loadSettings has run, so the setSize call
     * inside loadSettings uses zeros and the constructor's own setSize sets the first real size.
     */
    private int normalWidth;	//标准宽度
    private int normalHeight;	//标准高度
    private int advancedWidth;	//最大宽度
    private int advancedHeight;	//最大高度
    ClientSettings settings;		//客户端设置属性
    CurvePanel videoPanel;		//gamma曲线编辑面板
    /**
     * Indexed as [curve index][row][column] in the same order as gammaCombo, so combo index i
     * shows gammaTables[i]; userdef slots start at 11, and captureGamma writes a changed curve
     * into the last table.
     */
    int[][][] gammaTables;		//各预设的gamma曲线数据
    /**
     * Receives the red, green and blue gains through notifyColorGains; it may be null, and then
     * gain changes are not pushed anywhere.
     */
    private ColorAdjustable gainListener;	//接收RGB增益变化的对象
    private boolean advancedMode;			//是否为高级模式
    /**
     * True only while onNetworkTypeChanged moves the widgets, so the change events those moves
     * fire do not switch the network combo to Customize.
     */
    private boolean presetUpdating;			//正在按网络类型预设更新滑块
    /**
     * Set only when saveAndClose passes validation; Cancel and every other way of closing leave it
     * false.
     */
    private boolean confirmed;				//OK closed the dialog
    
    //声明定义的各种组件
    private JButton advancedButton;
    private JButton autoSyncButton;
    private JButton cancelButton;
    private JCheckBox colorDepthCheckbox;
    private JLabel colorDepthHighLabel;
    private JPanel colorDepthPanel;
    private JSlider colorDepthSlider;
    private JLabel colorDepthLowLabel;
    private JLabel detectToleranceLabel;
    private JButton downArrowButton;
    private JCheckBox grayscaleCheckbox;
    private JComboBox gammaCombo;
    private JPanel gammaPanel;
    private JSlider greenSlider;
    private JLabel greenGainLabel;
    private JLabel blueGainLabel;
    private JSlider blueSlider;
    private JButton leftArrowButton;
    private JPanel mainPanel;
    private JLabel networkTypeLabel;
    private JComboBox networkCombo;
    private JButton okButton;
    private JLabel qualityHighLabel;
    private JSlider qualitySlider;
    private JLabel qualityLabel;
    private JLabel qualityLowLabel;
    private JButton resetButton;
    private JCheckBox refreshCheckbox;
    private JLabel refreshEveryLabel;
    private JTextField refreshSecondsField;
    private JLabel secondsLabel;
    private JSlider redSlider;
    private JLabel redGainLabel;
    private JPanel rgbPanel;
    private JPanel screenPositionPanel;
    private JButton rightArrowButton;
    private JButton saveAsButton;
    private JPanel videoContainer;
    private JLabel toleranceHighLabel;
    private JSlider toleranceSlider;
    private JLabel toleranceLowLabel;
    private JButton upArrowButton;
    private JComboBox userdefCombo;
    private Timer refreshTimer;
    private AbstractAction syncAction;
    private ViewerFrame clientFrame;	//声明父窗体的句柄

    /**
     * Call order matters: initComponents creates the widgets and listeners, translateContainer
     * relabels them, loadSettings fills in stored values, and initVideoView builds the curve panel
     * and selects the stored gamma preset, which needs both the combo and gammaTables.
     */
    public VideoSettingsDialog(Frame parent, ColorAdjustable gainListener) {
        super(parent, "Video Settings", true);
        this.gainListener = null;
        this.advancedMode = false;
        this.presetUpdating = false;
        this.gainListener = gainListener;
        // The parent must be a ViewerFrame, or this cast throws ClassCastException.
        this.clientFrame = (ViewerFrame) parent;

        // Every read and write of settings in this dialog goes through this object.
        this.settings = ClientContext.getInstance().getFileStore();
        this.initComponents();
        // Texts are translated after all widgets exist, except when the language code is 3.
        if (AppState.getInstance().getLanguage() != 3) 
        {
            ClientContext.getInstance().getSettings().translateContainer(this);
        }

        this.loadSettings();
        this.initVideoView(gainListener);
        ByteUtil.bindEscapeButton(this.getRootPane(), this.okButton, this.cancelButton);
        // The advanced width of 660 fits the curve container placed at x 370 to 640; the basic
        // width of 375 cuts off everything from x 370 rightward, and that is how the advanced
        // controls are hidden.
        this.normalWidth = 375;
        this.normalHeight = 600;
        this.advancedWidth = 660;
        this.advancedHeight = this.normalHeight;
        this.setSize(this.normalWidth, this.normalHeight);
        this.setResizable(false);
        this.setLocationRelativeTo(this.clientFrame);
        final InputReport devInfo = this.clientFrame.getDisplayInfo();
        // When the device reports valid display info with a nonzero size, the grayscale option is
        // hidden; its value is still loaded from settings and saved on OK.
        if (devInfo != null && devInfo.isValid() && devInfo.size != 0) {
            this.grayscaleCheckbox.setVisible(false);
        }
    }
    
    /**
     * Places the widgets with absolute bounds on mainPanel, which has a null layout, and uses
     * GroupLayout inside the titled sub-panels. Each combo gets its model before its item listener
     * is attached, so setting a model here fires no handler.
     */
    private void initComponents() {
        this.mainPanel = new JPanel();
        this.qualitySlider = new JSlider();
        this.qualityLabel = new JLabel();
        this.okButton = new JButton();
        this.qualityLowLabel = new JLabel();
        this.qualityHighLabel = new JLabel();
        this.detectToleranceLabel = new JLabel();
        this.toleranceSlider = new JSlider();
        this.toleranceLowLabel = new JLabel();
        this.refreshCheckbox = new JCheckBox();
        this.refreshEveryLabel = new JLabel();
        this.secondsLabel = new JLabel();
        this.refreshSecondsField = new JTextField();
        this.screenPositionPanel = new JPanel();
        this.upArrowButton = new JButton();
        this.leftArrowButton = new JButton();
        this.rightArrowButton = new JButton();
        this.downArrowButton = new JButton();
        this.autoSyncButton = new JButton();
        this.rgbPanel = new JPanel();
        this.redGainLabel = new JLabel();
        this.greenGainLabel = new JLabel();
        this.blueGainLabel = new JLabel();
        this.greenSlider = new JSlider();
        this.blueSlider = new JSlider();
        this.grayscaleCheckbox = new JCheckBox();
        this.redSlider = new JSlider();
        this.gammaPanel = new JPanel();
        this.gammaCombo = new JComboBox();
        this.advancedButton = new JButton();
        this.videoContainer = new JPanel();
        this.saveAsButton = new JButton();
        this.resetButton = new JButton();
        this.userdefCombo = new JComboBox();
        this.networkTypeLabel = new JLabel();
        this.networkCombo = new JComboBox();
        this.colorDepthPanel = new JPanel();
        this.colorDepthCheckbox = new JCheckBox();
        this.colorDepthSlider = new JSlider();
        this.colorDepthLowLabel = new JLabel();
        this.colorDepthHighLabel = new JLabel();
        this.cancelButton = new JButton();
        this.toleranceHighLabel = new JLabel();
        this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), 2));
        this.mainPanel.setLayout(null);
        // Quality runs from 0 (the default minimum) to 7; loadSettings replaces the initial value
        // 4 with the stored quality.
        this.qualitySlider.setMajorTickSpacing(1);
        this.qualitySlider.setMaximum(7);
        this.qualitySlider.setMinorTickSpacing(1);
        this.qualitySlider.setValue(4);
        // Quality changes reach onQualityChanged, which can switch the network type to Customize.
        this.qualitySlider.addChangeListener(new QualitySliderListener(this));
        this.mainPanel.add(this.qualitySlider);
        this.qualitySlider.setBounds(130, 280, 190, 20);
        this.qualityLabel.setText("Video Quality:");
        this.mainPanel.add(this.qualityLabel);
        this.qualityLabel.setBounds(20, 280, 100, 14);
        this.okButton.setText("OK");
        this.okButton.addActionListener(new OkButtonListener(this));
        this.mainPanel.add(this.okButton);
        this.okButton.setBounds(70, 520, 110, 23);
        this.qualityLowLabel.setText("Low");
        this.mainPanel.add(this.qualityLowLabel);
        this.qualityLowLabel.setBounds(140, 260, 70, 14);
        this.qualityHighLabel.setText("High");
        this.mainPanel.add(this.qualityHighLabel);
        this.qualityHighLabel.setBounds(270, 260, 80, 14);
        this.detectToleranceLabel.setText("Detect Tolerance:");
        this.mainPanel.add(this.detectToleranceLabel);
        this.detectToleranceLabel.setBounds(20, 460, 130, 14);
        // Tolerance runs from 4 to 31, with ticks every 4.
        this.toleranceSlider.setMajorTickSpacing(4);
        this.toleranceSlider.setMaximum(31);
        this.toleranceSlider.setMinimum(4);
        this.toleranceSlider.setMinorTickSpacing(4);
        this.toleranceSlider.addChangeListener(new ToleranceSliderListener(this));
        this.mainPanel.add(this.toleranceSlider);
        this.toleranceSlider.setBounds(130, 450, 190, 24);
        this.toleranceLowLabel.setText("Low");
        this.mainPanel.add(this.toleranceLowLabel);
        this.toleranceLowLabel.setBounds(140, 480, 100, 14);
        this.refreshCheckbox.setText("Enable Refresh");
        this.refreshCheckbox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.refreshCheckbox.setMargin(new Insets(0, 0, 0, 0));
        this.refreshCheckbox.addActionListener(new RefreshToggleListener(this));
        this.mainPanel.add(this.refreshCheckbox);
        this.refreshCheckbox.setBounds(20, 320, 130, 20);
        this.refreshEveryLabel.setText("Refresh every");
        this.mainPanel.add(this.refreshEveryLabel);
        this.refreshEveryLabel.setBounds(160, 320, 90, 20);
        this.secondsLabel.setText("seconds");
        this.mainPanel.add(this.secondsLabel);
        this.secondsLabel.setBounds(290, 320, 70, 20);
        this.refreshSecondsField.setText("2");
        this.mainPanel.add(this.refreshSecondsField);
        this.refreshSecondsField.setBounds(250, 320, 30, 20);
        this.screenPositionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Screen Position"));
        this.upArrowButton.setIcon(new ImageIcon(this.getClass().getResource("/res/UpArrow.jpg")));
        this.upArrowButton.addActionListener(new UpArrowListener(this));
        this.leftArrowButton.setIcon(new ImageIcon(this.getClass().getResource("/res/LeftArrow.jpg")));
        this.leftArrowButton.addActionListener(new LeftArrowListener(this));
        this.rightArrowButton.setIcon(new ImageIcon(this.getClass().getResource("/res/RightArrow.jpg")));
        this.rightArrowButton.addActionListener(new RightArrowListener(this));
        this.downArrowButton.setIcon(new ImageIcon(this.getClass().getResource("/res/DownArrow.jpg")));
        this.downArrowButton.addActionListener(new DownArrowListener(this));
        this.autoSyncButton.setText("Auto Sync");
        this.autoSyncButton.addActionListener(new AutoSyncListener(this));
        final GroupLayout screenPositionPanelLayout = new GroupLayout(this.screenPositionPanel);
        this.screenPositionPanel.setLayout(screenPositionPanelLayout);
        screenPositionPanelLayout.setHorizontalGroup(screenPositionPanelLayout.createParallelGroup(1).add(screenPositionPanelLayout.createSequentialGroup().add(screenPositionPanelLayout.createParallelGroup(1).add(screenPositionPanelLayout.createSequentialGroup().addContainerGap().add(this.autoSyncButton, -1, 98, 32767)).add(screenPositionPanelLayout.createSequentialGroup().add(28, 28, 28).add(screenPositionPanelLayout.createParallelGroup(1).add(screenPositionPanelLayout.createSequentialGroup().add(18, 18, 18).add(this.upArrowButton, -2, 20, -2)).add(screenPositionPanelLayout.createSequentialGroup().add(this.leftArrowButton, -2, 20, -2).add(18, 18, 18).add(this.rightArrowButton, -2, 20, -2)).add(screenPositionPanelLayout.createSequentialGroup().add(19, 19, 19).add(this.downArrowButton, -2, 20, -2))))).addContainerGap()));
        screenPositionPanelLayout.setVerticalGroup(screenPositionPanelLayout.createParallelGroup(1).add(2, screenPositionPanelLayout.createSequentialGroup().add(this.upArrowButton, -2, 20, -2).addPreferredGap(0, -1, 32767).add(screenPositionPanelLayout.createParallelGroup(1).add(this.leftArrowButton, -2, 20, -2).add(this.rightArrowButton, -2, 20, -2)).add(5, 5, 5).add(this.downArrowButton).add(7, 7, 7).add(this.autoSyncButton).addContainerGap()));
        this.mainPanel.add(this.screenPositionPanel);
        this.screenPositionPanel.setBounds(10, 10, 130, 140);
        this.rgbPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"RGB"));
        this.redGainLabel.setText("Red Gain:");
        this.greenGainLabel.setText("Green Gain:");
        this.blueGainLabel.setText("Blue Gain:");
        this.greenSlider.setMajorTickSpacing(10);
        this.greenSlider.setMaximum(128);
        this.greenSlider.setMinimum(-128);
        this.greenSlider.setMinorTickSpacing(5);
        this.greenSlider.setValue(0);
        // The gain sliders use mouse listeners, not change listeners, so a gain is pushed only
        // when a mouse press on the slider is released; one drag therefore sends one update.
        this.greenSlider.addMouseListener(new GreenGainReleaseListener(this));
        this.blueSlider.setMajorTickSpacing(10);
        this.blueSlider.setMaximum(128);
        this.blueSlider.setMinimum(-128);
        this.blueSlider.setMinorTickSpacing(5);
        this.blueSlider.setValue(0);
        this.blueSlider.addMouseListener(new BlueGainReleaseListener(this));
        this.grayscaleCheckbox.setText("Set To Grayscale");
        // Both checking and unchecking reach onGrayscaleToggled.
        this.grayscaleCheckbox.addItemListener(new GrayscaleItemListener(this));
        this.redSlider.setMajorTickSpacing(10);
        this.redSlider.setMaximum(128);
        this.redSlider.setMinimum(-128);
        this.redSlider.setMinorTickSpacing(5);
        this.redSlider.setValue(0);
        this.redSlider.addMouseListener(new RedGainReleaseListener(this));
        final GroupLayout rgbPanelLayout = new GroupLayout(this.rgbPanel);
        this.rgbPanel.setLayout(rgbPanelLayout);
        rgbPanelLayout.setHorizontalGroup(rgbPanelLayout.createParallelGroup(1).add(rgbPanelLayout.createSequentialGroup().addContainerGap().add(rgbPanelLayout.createParallelGroup(1).add(this.grayscaleCheckbox).add(rgbPanelLayout.createSequentialGroup().add(rgbPanelLayout.createParallelGroup(1,false).add(this.greenGainLabel, -1, -1, 32767).add(this.blueGainLabel).add(this.redGainLabel, -1, -1, 32767)).addPreferredGap(0).add(rgbPanelLayout.createParallelGroup(1).add(this.blueSlider, 0,0, 32767).add(rgbPanelLayout.createParallelGroup(1,false).add(this.redSlider, 0,0, 32767).add(this.greenSlider, -1, 101, 32767))))).add(36, 36, 36)));
        rgbPanelLayout.setVerticalGroup(rgbPanelLayout.createParallelGroup(1).add(rgbPanelLayout.createSequentialGroup().add(rgbPanelLayout.createParallelGroup(1).add(this.redGainLabel).add(this.redSlider, -2, 20, -2)).addPreferredGap(0).add(rgbPanelLayout.createParallelGroup(1).add(this.greenGainLabel).add(this.greenSlider, -2, 19, -2)).addPreferredGap(0).add(rgbPanelLayout.createParallelGroup(1).add(this.blueGainLabel).add(this.blueSlider, -2, -1, -2)).add(9, 9, 9).add(this.grayscaleCheckbox).addContainerGap()));
        this.mainPanel.add(this.rgbPanel);
        this.rgbPanel.setBounds(140, 10, 220, 140);
        this.gammaPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Gamma"));
        // Sixteen entries, and their order sets the index into gammaTables: Default is 0, Preset 1
        // to 10 are 1 to 10, Userdef 1 to 4 are 11 to 14, and Userset is last at 15.
        this.gammaCombo.setModel(new DefaultComboBoxModel(new String[] {
	        "Default", "Preset 1", "Preset 2", "Preset 3", "Preset 4", "Preset 5", "Preset 6", "Preset 7", "Preset 8", "Preset 9", "Preset 10", "Userdef 1", "Userdef 2", "Userdef 3", "Userdef 4", "Userset"
        }));
        this.gammaCombo.addItemListener(new GammaItemListener(this));
        this.advancedButton.setText("Advanced >>");
        this.advancedButton.addActionListener(new AdvancedButtonListener(this));
        final GroupLayout gammaPanelLayout = new GroupLayout(this.gammaPanel);
        this.gammaPanel.setLayout(gammaPanelLayout);
        gammaPanelLayout.setHorizontalGroup(gammaPanelLayout.createParallelGroup(1).add(2, gammaPanelLayout.createSequentialGroup().addContainerGap(20, 32767).add(this.gammaCombo, -2, 145, -2).add(26, 26, 26).add(this.advancedButton, -2, 128, -2).add(19, 19, 19)));
        gammaPanelLayout.setVerticalGroup(gammaPanelLayout.createParallelGroup(1).add(gammaPanelLayout.createSequentialGroup().add(gammaPanelLayout.createParallelGroup(3).add(this.gammaCombo, -2, -1, -2).add(this.advancedButton)).addContainerGap(-1, 32767)));
        this.mainPanel.add(this.gammaPanel);
        this.gammaPanel.setBounds(10, 160, 350, 60);
        this.videoContainer.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        this.videoContainer.setLayout(new BoxLayout(this.videoContainer, 2));
        this.mainPanel.add(this.videoContainer);
        // Spans x 370 to 640, so it is visible only at the advanced width.
        this.videoContainer.setBounds(370, 20, 270, 260);
        this.saveAsButton.setText("Save As");
        this.saveAsButton.setMargin(new Insets(2, 2, 2, 2));
        this.saveAsButton.addActionListener(new SaveAsButtonListener(this));
        this.mainPanel.add(this.saveAsButton);
        this.saveAsButton.setBounds(370, 300, 130, 23);
        this.resetButton.setText("Reset");
        this.resetButton.addActionListener(new ResetButtonListener(this));
        this.mainPanel.add(this.resetButton);
        this.resetButton.setBounds(510, 300, 120, 23);
        // Index 0 to 3 here maps to gamma index 11 to 14 in saveAsUserdef.
        this.userdefCombo.setModel(new DefaultComboBoxModel(new String[] {
            "Userdef 1", "Userdef 2", "Userdef 3", "Userdef 4"
        }));
        this.mainPanel.add(this.userdefCombo);
        this.userdefCombo.setBounds(400, 340, 110, 22);
        this.networkTypeLabel.setText("Network Type:");
        this.mainPanel.add(this.networkTypeLabel);
        this.networkTypeLabel.setBounds(20, 230, 120, 20);
        // Indexes 0 to 4 are presets handled in onNetworkTypeChanged; index 5, Customize, is the
        // one markCustomNetwork selects.
        this.networkCombo.setModel(new DefaultComboBoxModel(new String[] {
            "56K Modem", "512K ADSL", "10M Ethernet", "100M Ethernet", "1G Ethernet", "Customize"
        }));
        this.networkCombo.addItemListener(new NetworkTypeItemListener(this));
        this.mainPanel.add(this.networkCombo);
        this.networkCombo.setBounds(140, 230, 170, 22);
        this.colorDepthPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Color depth control"));
        this.colorDepthCheckbox.setText("Enabled");
        this.colorDepthSlider.setMajorTickSpacing(1);
        // Color depth runs from 0 to 10; the checkbox does not disable the slider, and both values
        // are stored and sent on OK.
        this.colorDepthSlider.setMaximum(10);
        this.colorDepthSlider.setMinorTickSpacing(1);
        this.colorDepthLowLabel.setText("Low");
        this.colorDepthHighLabel.setText("High");
        final GroupLayout colorDepthPanelLayout = new GroupLayout(this.colorDepthPanel);
        this.colorDepthPanel.setLayout(colorDepthPanelLayout);
        colorDepthPanelLayout.setHorizontalGroup(colorDepthPanelLayout.createParallelGroup(1).add(colorDepthPanelLayout.createSequentialGroup().addContainerGap().add(this.colorDepthCheckbox, -2, 98, -2).addPreferredGap(1).add(colorDepthPanelLayout.createParallelGroup(1).add(colorDepthPanelLayout.createSequentialGroup().add(10, 10, 10).add(this.colorDepthLowLabel, -2, 66, -2).addPreferredGap(0,93, 32767).add(this.colorDepthHighLabel, -2, 49, -2)).add(this.colorDepthSlider, -2, -1, -2)).addContainerGap()));
        colorDepthPanelLayout.setVerticalGroup(colorDepthPanelLayout.createParallelGroup(1).add(colorDepthPanelLayout.createSequentialGroup().add(colorDepthPanelLayout.createParallelGroup(2, false).add(1, this.colorDepthSlider, 0, 0, 32767).add(1, this.colorDepthCheckbox, -1, -1, 32767)).addPreferredGap(1).add(colorDepthPanelLayout.createParallelGroup(3).add(this.colorDepthLowLabel).add(this.colorDepthHighLabel, -2, 14, -2)).addContainerGap(16, 32767)));
        this.mainPanel.add(this.colorDepthPanel);
        this.colorDepthPanel.setBounds(10, 350, 350, 90);
        this.cancelButton.setText("Cancel");
        this.cancelButton.addActionListener(new CancelButtonListener(this));
        this.mainPanel.add(this.cancelButton);
        this.cancelButton.setBounds(220, 520, 120, 23);
        this.toleranceHighLabel.setText("High");
        this.mainPanel.add(this.toleranceHighLabel);
        this.toleranceHighLabel.setBounds(280, 480, 120, 14);
        this.getContentPane().add(this.mainPanel);
    }
    //对是否刷新画面进行判断设置
    void onRefreshToggled(ActionEvent evt) {
        // The field is editable only while refresh is enabled, and saveAndClose parses it only in
        // that case.
        if (this.refreshCheckbox.isSelected()) {
            this.refreshSecondsField.setEditable(true);
        } else {
            this.refreshSecondsField.setEditable(false);
        }
    }
    void onToleranceChanged(ChangeEvent e) {
        // Reacts only when a drag ends, so one drag switches the combo once; setValue calls from
        // code are never marked as adjusting, so they also reach markCustomNetwork.
        if (!this.toleranceSlider.getValueIsAdjusting()) {
            this.markCustomNetwork();
        }
    }
    /**
     * Selecting index 5 fires onNetworkTypeChanged, which returns at case 5 without touching any
     * widget, so this cannot loop; the step is skipped while a preset is being applied.
     */
    private void markCustomNetwork() {
        if (!this.presetUpdating) {
            this.networkCombo.setSelectedIndex(5);
        }
    }
    //声明界面gamma画板，实例化并添加到视频容器中
    private void initVideoView(CurveListener listener) {
        // gammaTables is filled from settings.copyPoints; the dialog writes tables back to
        // settings through setPointTable in saveAndClose and captureGamma.
        this.gammaTables = this.settings.copyPoints();
        (this.videoPanel = new CurvePanel()).setListener(listener);
        this.videoPanel.setCurveSize(256, 256);
        this.videoPanel.drawGrid();
        this.videoPanel.redraw();
        this.videoPanel.setChannel(255);
        this.videoContainer.add(this.videoPanel);
        // When this index differs from the current selection, selecting it fires
        // onGammaPresetChanged, which loads gammaTables at that index into the panel; for that
        // reason it must run after gammaTables and videoPanel are set.
        this.gammaCombo.setSelectedIndex(this.settings.getCurveIndex());
    }
    //载入设置
    private void loadSettings() {
        // The network type is applied first because a preset can move the sliders and the
        // grayscale box; the stored values set below then override it.
        this.networkCombo.setSelectedIndex(this.settings.getNetworkType());	//下拉框远程网络选择
        ByteUtil.sleepMillis(100L);
        this.refreshSecondsField.setDocument(new HexDocument(2, 2));//设置刷新频率输出框为两位有效
        // Each setValue or setSelected below that changes a widget fires its listener; while
        // presetUpdating is false, a change to quality, tolerance or grayscale selects Customize
        // in the network combo.
        this.qualitySlider.setValue(this.settings.getVideoQuality());	//设置Slider进程（手动设置的视频质量）
        this.toleranceSlider.setValue(this.settings.getVideoTolerance());//设置SLider进程（检测容差）
        this.refreshCheckbox.setSelected(this.settings.isEnableRefresh());//是否刷新
        this.refreshSecondsField.setText("" + this.settings.getRefreshTimeInterval());//设置刷新间隔大小
        // Set here directly because setSelected fires no ActionEvent, so onRefreshToggled does not
        // run during loading.
        if (this.refreshCheckbox.isSelected()) {
            this.refreshSecondsField.setEditable(true);
        } else {
            this.refreshSecondsField.setEditable(false);
        }
        // Gains are set without notifying gainListener; apart from restoreColorSliders, only the
        // mouse-release handlers push gains.
        this.redSlider.setValue(this.settings.getRedGain());
        this.greenSlider.setValue(this.settings.getGreenGain());
        this.blueSlider.setValue(this.settings.getBlueGain());
        this.grayscaleCheckbox.setSelected(this.settings.isGrayScale());
        this.colorDepthCheckbox.setSelected(this.settings.isColorDepthEnable());
        this.colorDepthSlider.setValue(this.settings.getColorDepthValue());
        this.setSize(this.normalWidth, this.normalHeight);
    }

    void onQualityChanged(ChangeEvent e) {
        if (!this.qualitySlider.getValueIsAdjusting()) {
            this.markCustomNetwork();
        }
    }
    
    /**
     * Each arrow sends one video command with its own code and a zero argument, straight to the
     * device client.
     */
    void moveUp(ActionEvent evt) {
        this.clientFrame.getDeviceClient().sendVideoCommand(4, 0);
    }
    
    void moveLeft(ActionEvent evt) {
        this.clientFrame.getDeviceClient().sendVideoCommand(3, 0);
    }
    
    final void moveRight(ActionEvent evt) {
        this.clientFrame.getDeviceClient().sendVideoCommand(2, 0);
    }
    
    final void moveDown(ActionEvent evt) {
        this.clientFrame.getDeviceClient().sendVideoCommand(1, 0);
    }
    
    /**
     * Opens the frame's sync dialog with this dialog passed as its owner.
     */
    final void startAutoSync(ActionEvent evt) {
        this.clientFrame.showSyncDialog(this);
    }
    //曲线与当前预设不同时，存入最后一项（Userset）
    void captureGamma(boolean bCallback) {
        final int[][][] points = this.settings.copyPoints();
        int index = this.settings.getCurveIndex();
        if (!bCallback) {
            boolean equivalent = true;
            // getPoints(0) reads curve 0, the same curve that setPoints(0, ...) fills; each row is
            // read with curve[0].length columns.
            final int[][] curve = this.videoPanel.getCurve().getPoints(0);
            for (int j = 0; j < curve.length; ++j) {
                for (int k = 0; k < curve[0].length; ++k) {
                    if (curve[j][k] != points[index][j][k]) {
                        equivalent = false;
                        break;
                    }
                }
            }
            if (!equivalent) {
                // Example: if only point [3][1] differs, the whole curve is copied into the last
                // table, not just that one point.
                for (int l = 0; l < curve.length; ++l) {
                    for (int j2 = 0; j2 < curve[0].length; ++j2) {
                        final int[] array = points[points.length - 1][l];
                        final int n = j2;
                        final int n2 = curve[l][j2];
                        array[n] = n2;
                        this.gammaTables[points.length - 1][l][j2] = n2;
                    }
                }
                // Example: with 16 tables the index becomes 15, the place of Userset in the gamma
                // combo.
                index = points.length - 1;
                this.settings.setCurveIndex(index);
                // In saveAndClose this runs right after setPointTable(gammaTables), so points
                // already holds the dialog's tables together with the newly captured one.
                this.settings.setPointTable(points);
            }
        }
        // Cancel relies on this step to put the stored curve back into the panel.
        this.videoPanel.setPoints(0, this.gammaTables[index]);
    }
    
    /**
     * Resets the three gain sliders to the stored gains and pushes them to gainListener, which
     * undoes any gains previewed on mouse release.
     */
    void restoreColorSliders() {
        this.redSlider.setValue(this.settings.getRedGain());
        this.greenSlider.setValue(this.settings.getGreenGain());
        this.blueSlider.setValue(this.settings.getBlueGain());
        this.notifyColorGains();
    }
    
    /**
     * Validates the refresh interval first; if that fails, nothing is written and the dialog stays
     * open.
     */
    final void saveAndClose(ActionEvent evt) {
        // The value 2 is kept when refresh is off, so the range check passes and the stored
        // interval becomes 2.
        int refreshSeconds = 2;
        if (this.refreshCheckbox.isSelected()) {
            // Example: with refresh on, an empty field shows the message and returns; a field
            // holding 0 passes this check but fails the range check below.
            if (this.refreshSecondsField.getText().length() == 0) {
                ByteUtil.showMessage(this, "Please enter an integer between 1 and 99.","Message", 1);
                return;
            }
            // parseInt reads the field text as a decimal number.
            refreshSeconds = Integer.parseInt(this.refreshSecondsField.getText());
        }
        // Only 1 to 99 is accepted; for example 0 shows the same message and keeps the dialog
        // open.
        if (refreshSeconds > 0 && refreshSeconds <= 99) {
            this.settings.setEnableRefresh(this.refreshCheckbox.isSelected());
            this.settings.setRefreshTimeInterval(refreshSeconds);
            this.settings.setRedGain(this.redSlider.getValue());
            this.settings.setGreenGain(this.greenSlider.getValue());
            this.settings.setBlueGain(this.blueSlider.getValue());
            // The tables and the combo index are stored before captureGamma runs, so its
            // comparison is made against the preset now selected.
            this.settings.setPointTable(this.gammaTables);
            this.settings.setCurveIndex(this.gammaCombo.getSelectedIndex());
            this.settings.setGrayScale(this.grayscaleCheckbox.isSelected());
            this.settings.setNetworkType(this.networkCombo.getSelectedIndex());
            final int videoQuality = this.qualitySlider.getValue();
            final int videoTolerance = this.toleranceSlider.getValue();
            this.settings.setVideoQuality(videoQuality);
            this.settings.setVideoTolerance(videoTolerance);
            // Quality and tolerance are stored first and then sent together in a single call.
            this.clientFrame.getDeviceClient().sendVideoQuality(videoQuality, videoTolerance);
            boolean colorDepthEnable = false;
            if (this.colorDepthCheckbox.isSelected()) {
                colorDepthEnable = true;
            }
            final int colorDepthValue = this.colorDepthSlider.getValue();
            this.settings.setColorDepthEnable(colorDepthEnable);
            this.settings.setColorDepthValue(colorDepthValue);
            // The enabled flag and the slider value are sent together, whether or not the box is
            // checked.
            this.clientFrame.getDeviceClient().sendColorDepth(colorDepthEnable, colorDepthValue);
            this.captureGamma(false);
            // Set before dispose, so a caller that showed this modal dialog reads true once
            // setVisible returns.
            this.confirmed = true;
            this.dispose();
        } else {
            ByteUtil.showMessage(this, "Please enter an integer between 1 and 99.","Message", 1);
        }
    }

    /**
     * Returns true only after saveAndClose has passed validation; read it after the modal dialog
     * has closed.
     */
    public boolean isConfirmed() {
        return this.confirmed;
    }

    /**
     * Flips the mode and resizes the window; because mainPanel uses absolute bounds, the wider
     * size shows the curve panel and the Save As, Reset and userdef controls at x 370 and beyond.
     * The label is translated unless the language code is 3.
     */
    final void toggleAdvanced(ActionEvent evt) {
        this.advancedMode = !this.advancedMode;
        int targetWidth = this.normalWidth;
        int targetHeight = this.normalHeight;
        if (this.advancedMode) {
            targetWidth = this.advancedWidth;
            targetHeight = this.advancedHeight;
            if (AppState.getInstance().getLanguage() != 3) {
                this.advancedButton.setText(AppState.getInstance().translate("Basic <<"));
            } else {
                this.advancedButton.setText("Basic <<");
            }
        } else if (AppState.getInstance().getLanguage() != 3) {
            this.advancedButton.setText(AppState.getInstance().translate("Advanced >>"));
        } else {
            this.advancedButton.setText("Advanced >>");
        }
        this.setSize(targetWidth, targetHeight);
    }
    
    /**
     * Sends a video command to the device, reloads the stored curve into the panel through
     * captureGamma(true) and restores the stored gains; settings are not written and confirmed
     * stays false.
     */
    final void cancelAndClose(ActionEvent evt) {
        this.clientFrame.getDeviceClient().sendVideoCommand(6, 0);
        this.captureGamma(true);
        this.restoreColorSliders();
        this.dispose();
    }
    
    /**
     * Both checking and unchecking count as a custom choice, except while a preset is being
     * applied.
     */
    void onGrayscaleToggled(ItemEvent e) {
        this.markCustomNetwork();
    }
    
    void onNetworkTypeChanged(ItemEvent evt) {
        // Handles only SELECTED events (state change 1), because a combo change also fires a
        // DESELECTED event for the old item.
        if (evt.getStateChange() != 1) {
            return;
        }
        int qualityTarget = this.qualitySlider.getValue();
        int toleranceTarget = this.toleranceSlider.getValue();
        final int selection = this.networkCombo.getSelectedIndex();
        // monoStyle 1 checks grayscale, 0 clears it and -1 leaves it unchanged; for any index
        // outside 0 to 5, both -1 and the current slider values remain.
        int monoStyle = -1;
        // Example: 512K ADSL, at index 1, gives quality 2, tolerance 28 and grayscale off.
        switch (selection) {
            case 0: {
                monoStyle = 1;
                qualityTarget = 1;
                toleranceTarget = 32;
                break;
            }
            case 1: {
                monoStyle = 0;
                qualityTarget = 2;
                toleranceTarget = 28;
                break;
            }
            case 2: {
                monoStyle = 0;
                qualityTarget = 3;
                toleranceTarget = 16;
                break;
            }
            case 3: {
                monoStyle = 0;
                qualityTarget = 5;
                toleranceTarget = 12;
                break;
            }
            case 4: {
                monoStyle = 0;
                qualityTarget = 7;
                toleranceTarget = 2;
                break;
            }
            case 5: {
                // Customize keeps the current values, and because markCustomNetwork selects this
                // index, returning here keeps that selection from changing anything.
                return;
            }
        }
        // The flag must be raised before the setters, because setSelected and setValue fire their
        // listeners synchronously and would otherwise switch the combo to Customize.
        this.presetUpdating = true;
        if (monoStyle != -1) {
            if (monoStyle == 1) {
                this.grayscaleCheckbox.setSelected(true);
            } else {
                this.grayscaleCheckbox.setSelected(false);
            }
        }
        this.qualitySlider.setValue(qualityTarget);
        this.toleranceSlider.setValue(toleranceTarget);
        this.presetUpdating = false;
    }
    /**
     * Pushes all three current slider values, not only the one that was released; does nothing
     * when gainListener is null.
     */
    void notifyColorGains() {
        if (this.gainListener != null) {
            this.gainListener.setAdjustments(this.redSlider.getValue(), this.greenSlider.getValue(), this.blueSlider.getValue());
        }
    }
    /**
     * Only the curve panel is reset; gammaTables and settings keep their values until Save As or
     * OK captures the curve.
     */
    final void resetVideo(ActionEvent evt) {
        this.videoPanel.reset();
    }
    void onGammaPresetChanged(ItemEvent evt) {
        // Acts on SELECTED events only and loads the chosen table into curve 0 of the panel.
        if (evt.getStateChange() == 1) {
            final int presetIndex = this.gammaCombo.getSelectedIndex();
            this.videoPanel.setPoints(0, this.gammaTables[presetIndex]);
        }
    }
    /**
     * Copies the panel's curve into gammaTables at the userdef slot plus 11; settings receive it
     * only when OK is pressed later, since setPointTable runs there, and the gamma combo selection
     * does not change.
     */
    final void saveAsUserdef(ActionEvent evt) {
        final int userdefSlot = this.userdefCombo.getSelectedIndex();
        final ClientSettings settings = this.settings;
        //自定义曲线在gamma列表中从索引11开始
        final int n = userdefSlot + 11;
        final int[][] curve = this.videoPanel.getCurve().getPoints(0);
        for (int i = 0; i < curve.length; ++i) {
            for (int j = 0; j < curve[0].length; ++j) {
                this.gammaTables[n][i][j] = curve[i][j];
            }
        }
    }
    /**
     * Red, green and blue releases share this path, so releasing any one slider sends all three
     * gains.
     */
    void onRedGainReleased(MouseEvent evt) {
        this.notifyColorGains();
    }
    void onGreenGainReleased(MouseEvent evt) {
        this.notifyColorGains();
    }
    void onBlueGainReleased(MouseEvent evt) {
        this.notifyColorGains();
    }
}
