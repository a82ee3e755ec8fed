package unnamed;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.IOException;

import javax.swing.JEditorPane;

/**
 * The help dialog's page: /resources/help/help.htm laid out IMAGE_HEIGHT pixels tall and drawn
 * from the scroll bar's position, each of its 80 steps an 80th of the page.
 */
class HelpCanvas extends Canvas implements AdjustmentListener
{
	static final int IMAGE_HEIGHT = 1600;
	JEditorPane page = new JEditorPane();
	int top = 0;

	HelpCanvas()
	{
		try
		{
			page.setContentType("text/html");
			page.read(getClass().getResourceAsStream("/resources/help/help.htm"), null);
		}
		catch (IOException e)
		{
			System.out.println("IOException: " + e);
		}
	}

	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		top = (e.getValue() - 1) * IMAGE_HEIGHT / 80;
		repaint();
	}

	@Override
	public void paint(Graphics g)
	{
		page.setSize(getWidth(), IMAGE_HEIGHT);
		g.translate(0, -top);
		page.paint(g);
	}
}
