/*
 * Splash window: an undecorated, fixed-size frame holding an image label, centered on the screen.
 * showSplash builds and shows a new frame, and hideSplash disposes it, so hideSplash needs a prior
 * showSplash. The class also holds a ProcessTask; startTask calls close on that task, so setTask
 * must come first.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Logo
{

   JFrame frame;
   ProcessTask task;
   Image image;

   public Logo() {
      // unused marker
      String stopFlag = "CLSSTOPFLAG";
   }
   
   public ProcessTask getTask() {
	   return task;
   }
   
   public void setTask(ProcessTask task) {
	   this.task = task;
   }
   
   public void startTask() {
	   task.close();
   }
   
   // owner is not used; window is centered on the screen
   public static boolean centerWindow(Window owner, Window window) {
		boolean bRet = true;
		int x, y, offset_x = 0, offset_y = 0;
		Dimension window_dim = window.getSize();
		Dimension screen_dim;
		Toolkit toolkit;
		toolkit = Toolkit.getDefaultToolkit();
		screen_dim = toolkit.getScreenSize();
		x = offset_x + ((int) screen_dim.getWidth() / 2 - (int) window_dim.getWidth() / 2);
		y = offset_y + ((int) screen_dim.getHeight() / 2 - (int) window_dim.getHeight() / 2);
		window.setLocation(x, y);

		return bRet;
	}
  
   public void showSplash()
   {
      ImageLabel label;

         label = new ImageLabel(
            "/resources/images/" + "slogo.jpg");

         frame = new JFrame();
         URL url = AboutDialog.class.getResource("resources/images/logo.jpg");
         ImageIcon icon =new ImageIcon(url);
         frame.setIconImage(icon.getImage());
         frame.getContentPane().add(label);
         frame.setSize(label.getWidth(), label.getHeight());
         frame.setResizable(false);
         try { 
			// Called before show, since Swing refuses setUndecorated once a frame is displayable.
			frame.setUndecorated(true);
		} catch (NoSuchMethodError e) 
		{
		  // older runtimes lack setUndecorated
		}
         // Centered after setSize so the final frame size is used.
         centerWindow(null, frame);
		 frame.show();

   }

   public void hideSplash()
   {
      // Throws NullPointerException if showSplash has not run.
      frame.dispose();
   }
   
   public JFrame getFrame() {
	return frame;
}

/**
 * Shows the splash for one second, hides it, then waits two more seconds.
 */
public static void main(String args[])
   {
      Logo l = new Logo();
      l.showSplash();
      try
      {
         Thread.sleep(1000);
      }
      catch (Exception e)
      {
      }
      l.hideSplash();
      try
      {
         Thread.sleep(2000);
      }
      catch (Exception e)
      {
      }

   }

}
