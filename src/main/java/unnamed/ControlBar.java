/*
 * Builds a dockable strip of toolbar buttons and turns their clicks into calls on an ArrayControl.
 * initComponents loads the icons, wires each button to actionPerformed and lays the buttons out on
 * hand-positioned panels. activate starts the controller and enables or disables navigation to
 * match its modes. closeControl ends the session, stops the controller and moves the bar back to
 * the toolbar. setController must be called before activate or any button click, because both use
 * controller directly.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.Border;

public class ControlBar extends DockPanel implements ActionListener
{
	JCs9k app;
	private static ControlBar instance = null;
	
	JLabel statusLabel = new JLabel("");
	ArrayControl controller;
	BoxLayout horizontalLayout;
	BoxLayout verticalLayout;
	URL iconUrl;
	Image image;
	ImageIcon icon;
	ImageIcon pauseIcon;
	ImageIcon resumeIcon;
	String iconPath = "/resources/images/";
	JToolBar toolBar = new JToolBar();
	JButton restartButton = new JButton();
	JButton pauseButton = new JButton();
	JButton skipNextButton = new JButton();
	JButton skipPrevButton = new JButton();
	JButton skipNextNButton = new JButton();
	JButton skipPrevNButton = new JButton();
	JButton increaseButton = new JButton();
	JButton decreaseButton = new JButton();
	JButton keepRatioButton = new JButton();
	JButton exitButton = new JButton();
	/**
	 * Local copies of the pause and 4:3 toggles; the controller is told the new value each time
	 * one flips.
	 */
	boolean paused, keepRatio;
		
	/**
	 * Passed as the amount to changeSize, where only its sign counts, so Increase and Decrease
	 * each move one grid step.
	 */
	public static final int DEFAULT_ROWS = 4;
	public static final int DEFAULT_COLUMNS = 4;
	
	JPanel topPanel = new JPanel();
	JPanel bottomPanel = new JPanel();
	Border panelBorder = BorderFactory.createLineBorder(Color.white);
	
	boolean hidden = false;
	/**
	 * Guards closeControl, so a second close has no effect until activate runs again.
	 */
	boolean active;
	
    public static ControlBar getInstance()
    {
        return instance;
    }

	public ControlBar(JCs9k app)
	{                    
		instance = this;
		this.app = app;
		horizontalLayout = new BoxLayout(toolBar, BoxLayout.X_AXIS);
		verticalLayout = new BoxLayout(toolBar, BoxLayout.Y_AXIS);
	}	
	
    public void setController(ArrayControl controller)
    {
        this.controller = controller;
    }
    

    @Override
    public int resolveDockState(int state)
    {
        int dock = 0;
        Dimension size = new Dimension();
        
        super.resolveDockState(state);
        // States 0 and 2 map to 1, states 1 and 3 map to 0, and any other state also gives 0.
        switch (state)
        {
        	case 0:
            case 2:
                dock = 1;
                break;
            case 1:
            case 3:
                dock = 0;
                break;
        }
       
        return dock;
    }
	
    
	private void loadIcons()
	{
		// Icons are resolved on the classpath relative to ToolbarPanel under iconPath. Both pause
		// images are kept because the pause button swaps between them.
		iconUrl = ToolbarPanel.class.getResource(iconPath + "vb_pause.gif");
		image = Toolkit.getDefaultToolkit().getImage(iconUrl);
		pauseIcon = new ImageIcon(image);
		
		iconUrl = ToolbarPanel.class.getResource(iconPath + "vb_resume.gif");
		image = Toolkit.getDefaultToolkit().getImage(iconUrl);
		resumeIcon = new ImageIcon(image);
		
      	// The last argument to styleButton equals the command string tested in actionPerformed, so
      	// the two must change together.
      	styleButton(pauseButton, pauseIcon, "Pause", "Pause");
		pauseButton.addActionListener(this);

		iconUrl = ToolbarPanel.class.getResource(iconPath + "vb_forward.gif");
		image = Toolkit.getDefaultToolkit().getImage(iconUrl);
		icon = new ImageIcon(image);
      	styleButton(skipNextButton, icon, "Skip ahead 1 port", "SkipNext");
		skipNextButton.addActionListener(this);
		
		iconUrl = ToolbarPanel.class.getResource(iconPath + "vb_backward.gif");	
		image = Toolkit.getDefaultToolkit().getImage(iconUrl);
		icon = new ImageIcon(image);
      	styleButton(skipPrevButton, icon, "Skip back 1 port", "SkipPrev");
		skipPrevButton.addActionListener(this);
		
		iconUrl = ToolbarPanel.class.getResource(iconPath + "vb_last.gif");	
		image = Toolkit.getDefaultToolkit().getImage(iconUrl);
		icon = new ImageIcon(image);
      	styleButton(skipNextNButton, icon, "Skip ahead 4 ports", "SkipNextn");
		skipNextNButton.addActionListener(this);
		
		iconUrl = ToolbarPanel.class.getResource(iconPath + "vb_first.gif");	
		image = Toolkit.getDefaultToolkit().getImage(iconUrl);
		icon = new ImageIcon(image);
      	styleButton(skipPrevNButton, icon, "Skip back 4 ports", "SkipPrevn");
		skipPrevNButton.addActionListener(this);
		
		iconUrl = ToolbarPanel.class.getResource(iconPath + "vb_increase.gif");
		image = Toolkit.getDefaultToolkit().getImage(iconUrl);
		icon = new ImageIcon(image);
      	styleButton(increaseButton, icon, "Show more ports", "Increase");
		increaseButton.addActionListener(this);

		iconUrl = ToolbarPanel.class.getResource(iconPath + "vb_decrease.gif");
		image = Toolkit.getDefaultToolkit().getImage(iconUrl);
		icon = new ImageIcon(image);
        decreaseButton.setIcon(icon);
        decreaseButton.setToolTipText("Show fewer ports");
        decreaseButton.setActionCommand("Decrease");
      	styleButton(decreaseButton, icon, "Show fewer ports", "Decrease");
		decreaseButton.addActionListener(this);		

		iconUrl = ToolbarPanel.class.getResource(iconPath + "vb_4_3.gif");
		image = Toolkit.getDefaultToolkit().getImage(iconUrl);
		icon = new ImageIcon(image);
	  	keepRatioButton.setIcon(icon);
      	keepRatioButton.setToolTipText("Keep 4:3 ratio");
      	keepRatioButton.setActionCommand("Keep4_3");
      	styleButton(keepRatioButton, icon, "Keep 4:3 ratio", "Keep4_3");
      	keepRatioButton.addActionListener(this);
      	
		iconUrl = ToolbarPanel.class.getResource(iconPath + "vb_exit.gif");
		image = Toolkit.getDefaultToolkit().getImage(iconUrl);
		icon = new ImageIcon(image);
		exitButton.setIcon(icon);
		exitButton.setToolTipText("Exit Panel Array Mode");
		exitButton.setActionCommand("Exit");
		styleButton(exitButton, icon, "Exit Panel Array Mode", "Exit");
		exitButton.addActionListener(this);
	
	}
	
    @Override
    public void initComponents()
    {
    	super.initComponents();
		loadIcons();
        
		// Setup control panel

		topPanel.setBackground(Color.white);
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		topPanel.setBorder(panelBorder);
		bottomPanel.setBackground(Color.white);
		bottomPanel.setBorder(panelBorder);
		
		// With a null layout the panels are placed by hand: a 220 by 24 button row at the top and
		// a second row starting at y 24.
		int w = 220;
		FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
		layout.setHgap(2);
		layout.setVgap(1);
		topPanel.setBounds(0,0,w,24);
		topPanel.setLayout(layout);
		bottomPanel.setBounds(0,24,w,24);
		
		topPanel.add(pinButton);
		topPanel.add(pauseButton);
		topPanel.add(skipPrevNButton);
		topPanel.add(skipPrevButton);
		topPanel.add(skipNextButton);
		topPanel.add(skipNextNButton);
		topPanel.add(increaseButton);
		topPanel.add(decreaseButton);
		topPanel.add(keepRatioButton);
		topPanel.add(exitButton);

		setLayout(null);
		setBorder(BorderFactory.createLineBorder(Color.black));
		add(topPanel);
		add(bottomPanel);
		setSize(w, 30);
		paused = false;
		keepRatio = false;
    }
	
    @Override
    void handleMouse(MouseEvent e)
    {
    }
    
    @Override
    public void onActivate()
    {
      	super.repaint();
    }

    public void activate()
	{
		active = true;
		// Starting the controller resets its counters and sends the start block; the button states
		// then follow its mode flags.
		controller.start();
		updateButtons();
	}
	
	protected void updateButtons()
	{		
		// Pause and skip buttons work only in array mode. The exit tooltip reads Exit Program only
		// when neither array mode nor ratio lock is set, which is the case in which closeControl
		// stops the application.
		boolean mainView = true;
		if (!controller.isArrayMode()) mainView = false;
		if (!controller.isArrayMode() && !controller.isKeepRatio()) this.exitButton.setToolTipText("Exit Program");
		else this.exitButton.setToolTipText("Exit Panel Array Mode");
		this.restartButton.setEnabled(mainView);
		this.pauseButton.setEnabled(mainView);
		this.skipNextButton.setEnabled(mainView);
		this.skipPrevButton.setEnabled(mainView);
		this.skipNextNButton.setEnabled(mainView);
		this.skipPrevNButton.setEnabled(mainView);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		
		// Restart is accepted but does nothing.
		if (event.getActionCommand().equals("Restart"))
		{
			return;
		}
		else if (event.getActionCommand().equals("Pause"))
		{
			// The icon shows what the next click will do: resume while paused, pause while
			// running.
			paused = !paused;
			controller.setPaused(paused);
			
			if (paused)
			{
				pauseButton.setIcon(resumeIcon);
				pauseButton.setToolTipText("Resume");
			}
			else
			{
				pauseButton.setIcon(pauseIcon);
				pauseButton.setToolTipText("Pause");
			}
			return;			
		}
		else if (event.getActionCommand().equals("SkipNext"))
		{
			// The single arrows skip one port and the double arrows skip four; negative amounts
			// move backwards.
			controller.skip(1);
			return;			
		}
		else if (event.getActionCommand().equals("SkipPrev"))
		{
			controller.skip(-1);
			return;			
		}
		else if (event.getActionCommand().equals("SkipNextn"))
		{
			controller.skip(4);
			return;			
		}
		else if (event.getActionCommand().equals("SkipPrevn"))
		{
			controller.skip(-4);
			return;
		
			
		}
		else if (event.getActionCommand().equals("Increase"))
		{
			controller.changeSize(DEFAULT_ROWS, false);
			return;
		}
		else if (event.getActionCommand().equals("Decrease"))
		{
			controller.changeSize(-DEFAULT_ROWS, false);
			return;
		}
		else if (event.getActionCommand().equals("Keep4_3"))
		{
			// Toggles the 4:3 fit, and the controller has the host resize its windows.
			keepRatio = !keepRatio;
			controller.setKeepAspect(keepRatio);
			return;
		}
		else if (event.getActionCommand().equals("Exit"))
		{
			// Exit closes the bar in exit mode, which may stop the whole application.
			closeControl(true);
			return;
			
		}

	}
	
	public void closeControl(boolean exitMode)
	{
		// Already closed, so there is nothing to do.
		if (!active) return;
		active = false;	
		// Puts the pause button back to its running look, so the next session starts unpaused.
		paused = false;
		pauseButton.setIcon(pauseIcon);
		pauseButton.setToolTipText("Pause");
		
		// Exit resets the video mode and stops the application only when neither array mode nor
		// ratio lock is set.
		if (exitMode && !controller.isArrayMode() && !controller.isKeepRatio())
		{
			JCs9k app = JCs9k.getInstance();
			app.resetVideoMode();
			app.stop();
		}
		// The controller is stopped in every case. The bar is then docked back onto the toolbar
		// and focus returns to the main view.
		controller.stop();
		moveTo(ToolbarPanel.getInstance());
		ScreenPanel.focusMainView();
	}
	
}
