/*
 * Shows help as a window that loads an HTML page from the classpath into a read-only JEditorPane
 * inside a scroll pane, with hyperlinks handled by a HelpLinkListener tied back to this frame.
 * showHelpFile sizes the window and resolves the resource, and showPage then builds the view.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkListener;

public class HTMLHelp extends JFrame{
    JEditorPane editorPane;
    JCs9k owner;

    public void showPage(URL url){
        
        try {
            // A null URL, as from a missing resource, leaves the window empty.
            if (url!=null){
                editorPane=new JEditorPane(url);
                editorPane.setEditable(false);

                editorPane.addHyperlinkListener(createLinkListener());
                JScrollPane editorScrollPane=new JScrollPane();
                editorScrollPane.getViewport().add(editorPane);
                getContentPane().add(editorScrollPane,BorderLayout.CENTER);
            }
        }catch (IOException e){
            System.out.println("IOException: "+e);
        }
        
    }


    public void showHelpFile(String page){	//show a help page by use of the editor object
        // When JCs9k.serverMode is set, the method returns at once, so no window is sized or
        // filled.
        if (JCs9k.serverMode) return;
        
		Dimension maxPage=Toolkit.getDefaultToolkit().getScreenSize();
		// This leaves 50 pixels off the screen height; for example, 1080 becomes 1030.
		maxPage.setSize(maxPage.getWidth(),maxPage.getHeight()-50);
		setSize(maxPage);

        URL pageURL=null;

        // A path that starts with a slash resolves from the classpath root.
        try{ pageURL=this.getClass().getResource(page);
		
        showPage(pageURL);
			
		}catch (Exception e){
			System.err.println("Failed to open "+page);
		}	
	}
    
    public HyperlinkListener createLinkListener(){
        return(new HelpLinkListener(this));
    }

    public HTMLHelp(JCs9k owner) {
        try {
            this.owner=owner;		//set main frame
            configureWindow();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    //create the window
    private void configureWindow() {
        setResizable(true);
        setState(JFrame.MAXIMIZED_BOTH);
        setTitle("Help Window");
        this.addWindowListener(new HelpWindowFocusListener(this));
    }
    
    public static void main(String[] args) {
        HTMLHelp h=new HTMLHelp(null); //no main frame
        h.showHelpFile("/resources/help/help.htm");
        h.show();
    }
}
