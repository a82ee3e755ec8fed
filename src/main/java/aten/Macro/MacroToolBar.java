/*
 * Manages a four-button floating tool bar (Record, Done, Cancel, Show) in a non-modal dialog owned
 * by the root Frame of AppState.mainComponent. Every button reports to the listener given to the
 * constructor. setShown creates the dialog on first use and afterwards hides it or hands off to
 * reattachToFrame. hide saves the current visibility, and show restores it. When the root frame
 * has changed and the dialog was visible, reattachToFrame rebuilds the dialog under the new frame,
 * moving the panel, bounds and window listeners across.
 */
package aten.Macro;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import aten.AppState;
import aten.OSDToolBar.VirtualKeyboard;

public class MacroToolBar {
    public JButton recordButton = new JButton("Record");
    JButton doneButton = new JButton("Done");
    JButton cancelButton = new JButton("Cancel");
    JButton showButton = new JButton("Show");
    JFrame frame = new JFrame();
    static int instanceCount = 0;
    /**
     * Static, so the value is shared by every tool bar instance.
     */
    static int selectedIndex = 0;
    static final int MARGIN_X = 30;
    static final int MARGIN_Y = 30;
    MacroToolBar self;
    JPanel panel = new JPanel();
    JDialog dialog = null;

    Frame ownerFrame = null;

   /**
    * Null until the dialog is first shown. The dialog is placed here only when it is created.
    */
   Point location = null;

   /**
    * Records whether the dialog should be visible when it is reattached or restored.
    */
   private boolean wasVisible = false;


	public MacroToolBar(ActionListener macroMainFrame) {
        self = this;
        // Zero margins let the labels fit in the 50-pixel buttons. The four buttons sit side by
        // side from x 0 to 200, inside the 210-wide dialog.
        recordButton.setMargin(new Insets(0, 0, 0, 0));
        doneButton.setMargin(new Insets(0, 0, 0, 0));
        cancelButton.setMargin(new Insets(0, 0, 0, 0));
        showButton.setMargin(new Insets(0, 0, 0, 0));
        recordButton.setBounds(0, 0, 50, 25);
        doneButton.setBounds(50, 0, 50, 25);
        cancelButton.setBounds(100, 0, 50, 25);
        showButton.setBounds(150, 0, 50, 25);
        recordButton.addActionListener(macroMainFrame);
        // Only Record gets an explicit command. The other buttons use their label text as the
        // action command, which is Swing's default.
        recordButton.setActionCommand("RecordControl");
        doneButton.addActionListener(macroMainFrame);
        cancelButton.addActionListener(macroMainFrame);
        showButton.addActionListener(macroMainFrame);
    }

    void setShown(boolean shown) {
        if (shown == true) {

        	// Once the dialog exists, showing it always goes through reattachToFrame with
        	// wasVisible forced to true. The dialog therefore reappears, or is rebuilt if the root
        	// frame has changed.
        	if (dialog != null)
        	{
        		wasVisible = true;
        		reattachToFrame();
                return;
        	}

        	ownerFrame = null;
        	// The dialog is owned by the root only when the root is a Frame. Otherwise the owner
        	// is null.
        	if (SwingUtilities.getRoot(AppState.mainComponent) instanceof Frame) {
                ownerFrame = (Frame) SwingUtilities.getRoot(AppState.mainComponent);
              }

        	dialog = new JDialog(ownerFrame, "Macro", false);
            // Closing is left to the MacroWindowCloseListener added below.
            dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            dialog.setFocusable(true);
            panel.setLayout(null);
            dialog.add(panel);
            panel.add(recordButton);
            panel.add(doneButton);
            panel.add(cancelButton);
            panel.add(showButton);
            dialog.setResizable(false);

            dialog.setSize(210, 60);

            // first time: place the dialog at the parent's top-left corner
            if(location == null)
            {
	            Rectangle bounds = AppState.mainComponent.getParent().getBounds();
	            int xx = bounds.x ;
	            int yy = bounds.y ;
	            location = new Point(xx, yy);
            }
            dialog.setLocation(location);

            dialog.addWindowListener(new MacroWindowCloseListener(this));

            dialog.setVisible(true);


        } else {

            if (dialog != null) {

            	// The position is saved before hiding.
            	location = dialog.getLocation();

                dialog.setVisible(false);
            }
        }
    }

    public void hide() {
    	hideForFrame();
	}

	public void show() {
		reattachToFrame();
	}


	private void hideForFrame() {
		// Does nothing unless the root of mainComponent is a Frame.
		if (SwingUtilities.getRoot(AppState.mainComponent) instanceof Frame) {
        } else {
          return;
        }

		if(dialog ==null)
			return;

		// Saved so a later show can restore exactly this visibility.
		wasVisible =  dialog.isVisible();

		dialog.setVisible(false);
	}



	private void reattachToFrame() {
		Component r = SwingUtilities.getRoot(AppState.mainComponent);
		if (r instanceof Frame) {
		} else {
			return;
		}

		if(dialog ==null)
			return;

		Frame frame = (Frame)r;

		// Same owner: only the saved visibility is restored.
		if (frame == ownerFrame) {
			// same owner frame: restore the previous visibility
			dialog.setVisible(wasVisible);
			return;
		}

		// A hidden dialog stays with its old owner, and ownerFrame is left unchanged.
		if(!wasVisible)
			return;// dialog was not visible


		// The listeners and bounds are captured before dispose so the replacement dialog behaves
		// and sits exactly like the old one.
		WindowListener listeners[] = dialog.getWindowListeners();

		Rectangle bounds = dialog.getBounds();


		dialog.setVisible(false);
		dialog.dispose();

		// create new dialog owned by the current frame
		dialog = new JDialog(frame, "Macro", false);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// The same panel and button instances are moved over, so their action listeners keep
		// working.
		dialog.getContentPane().add(panel);

		dialog.setBounds(bounds);

		for (int i = 0; i < listeners.length; i++)
			dialog.addWindowListener(listeners[i]);

		dialog.setResizable(false);
		dialog.setVisible(true);

		// Updated afterwards, so the next call with this frame takes the simple restore path.
		ownerFrame = frame;



		System.out.println("new macro tool bar");

		dialog.transferFocus();

		VirtualKeyboard.refresh();

	}


    /**
     * Whatever index is passed, the Record button's label changes to "Clear". Its action command
     * stays "RecordControl".
     */
    public void setSelectedIndex(int aSelectedIndex) {
        selectedIndex = aSelectedIndex;
        recordButton.setText("Clear");

    }

    /**
     * Creates a tool bar without an action listener and shows it.
     */
    public static void createAndShow() {
        MacroToolBar tb = new MacroToolBar(null);
        tb.setShown(true);
    }

    /**
     * Has no effect before the dialog exists. A dialog rebuilt by reattachToFrame gets the title
     * "Macro" again.
     */
    public void setTitle(String title)
    {
        if(dialog != null)
        {
        	dialog.setTitle(title);
        }
    }

}
