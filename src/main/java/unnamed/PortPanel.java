/*
 * Frames one EmulatorScreen inside a panel whose border color shows its state, and forwards the
 * panel's mouse events, tagged with its index, to a shared MouseEventHandler. setBounds insets the
 * screen inside the border, applySize sizes it, and setContentEnabled switches its drawing on or
 * off.
 */
package unnamed;

import java.awt.Color;
import com.obterel.javaclient.PortInfo;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * Panel that displays one port in the array
 */
    
public class PortPanel extends JPanel implements MouseListener, MouseMotionListener
{
   JCs9k app;
   int index;
   Dimension size = new Dimension(0,0);
   static final int BORDER_WIDTH = 2;
   MouseEventHandler listener;
   PortInfo packet;
   

   				// Possible states
   public static final int STATE_IDLE = 1;
   public static final int STATE_SELECTED = 2;
   public static final int STATE_HOVER = 3;
   public static final int STATE_ACTIVE = 4;
   public static final int STATE_ALERT = 5;   
   
   LineBorder normalBorder;
   LineBorder selectedBorder;
   LineBorder hoverBorder;
   LineBorder alertBorder;
   EmulatorScreen content;
   /**
    * Starts at 0, which is none of the state constants.
    */
   int state = 0;
   
   
   public PortPanel(JCs9k owner, int id, MouseEventHandler listener)
   {
       normalBorder = new LineBorder(Color.gray, BORDER_WIDTH);
       selectedBorder = new LineBorder(Color.yellow, BORDER_WIDTH);
       hoverBorder = new LineBorder(Color.white, BORDER_WIDTH);
       alertBorder = new LineBorder(Color.black, BORDER_WIDTH);       
       
       content = new EmulatorScreen(id);
	   this.index = id;
	   this.app = owner;
	   this.listener = listener;
	   packet = null;
       setBorder(normalBorder);
	   setLayout(null);
	   add(content);
   }
   
   
   public void refreshContent()
   {
       content.setBackgroundRed();
   }
   
   @Override
   public void repaint()
   {
       super.repaint();
       if (content!=null) content.repaint();
   }
   

	/**
	 * Sets window size
	 */
   
   void updateSize()
   {
      // Copies the app's current view size, so later changes to app.viewSize do not alter this
      // panel's stored size.
      size = new Dimension(app.viewSize);
      applySize(size);
   }
   
   public void applySize(Dimension size)
   {
       // Nothing happens when the size is unchanged. The first call with a non-zero size also
       // registers this panel for mouse events, so none are forwarded before then.
       if (this.size.width==size.width && this.size.height==size.height) return;
       this.size = size;
       content.resizeBuffer(this.size,true);
       this.addMouseListener(this);
       this.addMouseMotionListener(this);
       content.setScaleToFit(true);
   }
   
   @Override
   public void setBounds(int x, int y, int w, int h)
    {
        super.setBounds(x, y, w, h);
        // Content is inset by BORDER_WIDTH+1 = 3 pixels per side: a 200x150 panel puts its content
        // at (3,3), 194x144.
        content.setBounds(BORDER_WIDTH+1, BORDER_WIDTH+1, w-2*(BORDER_WIDTH+1), h-2*(BORDER_WIDTH+1));
    }
   
	/**
	 * Sets packet descriptor for this panel
	 */
   
   public void setPacket(PortInfo packet)
   {
       this.packet = packet;    
   }
	
	/**
	 * Returns packet descriptor of this panel
	 */
   
   public PortInfo getPacket()
   {
       return this.packet;
   }
   
   public void setContentEnabled(boolean flag)
   {
       content.redrawAll(flag);
   }
   
   public LayerManager getWindow()
   {
       return content.getSurface();
   }
   
   public void setState(int newState)
   {
       switch (newState)
       {
           // IDLE shows the white border but leaves a selected panel marked as selected.
           case STATE_IDLE:
               setBorder(hoverBorder);
               if (state!=STATE_SELECTED) state = newState;
            
               break;
               
           case STATE_SELECTED:
               setBorder(selectedBorder);
               state = newState;               
               break;
               
           case STATE_ACTIVE:
               setBorder(normalBorder);
               state = newState;
               break;

           // HOVER keeps the yellow border on a selected panel; otherwise the border goes back to
           // gray and the state becomes HOVER.
           case STATE_HOVER:
               if (state==STATE_SELECTED) setBorder(selectedBorder);
               else
               {
                   setBorder(normalBorder);
                   state = newState;               
               }
               break;

           // ALERT changes only the border, so the previous state is kept.
           case STATE_ALERT:
               setBorder(alertBorder);               
               break;           
       }
           
        repaint();
   }
 
   
	
	@Override
	public void mouseClicked(MouseEvent e)
	{   
	    listener.onClick(index, e);
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{   
	    // Entering is reported to the listener as onRelease and shows the white border. Exiting
	    // reports onExit and returns to gray unless the panel is selected.
	    listener.onRelease(index, e);
	    setState(STATE_IDLE);
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	    listener.onExit(index, e);
	    setState(STATE_HOVER);	    
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
        // Both press and release are reported to the listener as onEnter.
        listener.onEnter(index, e);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	    listener.onEnter(index, e);
	}
	
	@Override
	public void mouseDragged(MouseEvent e)
	{
	    listener.onDrag(index, e);
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
	    listener.onMove(index, e);
	}
	
}
