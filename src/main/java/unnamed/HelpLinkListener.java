/*
 * Follows activated links in the help pane. Frame-targeted links go to the pane's HTML document so
 * they load in their frame, and all other links replace the pane's page, with load failures
 * printed.
 */
package unnamed;

import java.io.IOException;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

class HelpLinkListener implements HyperlinkListener
{

	final HTMLHelp owner;

	HelpLinkListener(HTMLHelp html)
	{
		owner = html;
	}

	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			if (e instanceof HTMLFrameHyperlinkEvent)
			{
				((HTMLDocument) (owner.editorPane.getDocument())).processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) e);
			}
			else
			{
				try
				{
					owner.editorPane.setPage(e.getURL());
				}
				catch (IOException ioe)
				{
					System.out.println("IOE: " + ioe);
				}
			}
		}
	}
}
