package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Testing
{
	JFrame frame;
	void buildWindow()
	{
		JButton button;
		frame=new JFrame("Ttitle");
		Component root=SwingUtilities.getRoot(frame);
		addHelloButton(root, JButton.class);
		button=new JButton("Close");
		button.setPreferredSize(new Dimension(200,25));
		button.addActionListener(new TestingCloseListener(this));
		frame.add(button);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Walks the component tree depth first; on the first component whose class is exactly clazz,
	 * adds a button to its parent and stops descending that branch. Subclasses of clazz do not
	 * match.
	 */
	public void addHelloButton(Component p1, java.lang.Class clazz)
	{
		// The exact-class test is not affected by instanceof.
		if(p1.getClass()==clazz)
		{
			Container container;
			container=p1.getParent();
			JButton button;
			button=new JButton("Hello");
			button.setSize(20, 20);
			button.setLocation(0, 0);
			container.add(button);
			container.validate();
			container.repaint();
			return;
		}
		if(p1 instanceof Container)
		{
			Container container;
			container=(Container)p1;
			Component[] components;
			components=container.getComponents();
			int len=components.length;
			for(int i=0; i<len; i++)
			{
				addHelloButton(components[i], clazz);
			}
		}
	}
	public static void main(String arg[])
	{
		SwingUtilities.invokeLater(new WindowStarter());
	}
}
