package unnamed;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * The key pad: a window of rows x columns key buttons, the digit keys 1 to 9 and 0. A key clicked
 * on it, or typed while one of its buttons has the focus, goes to the device through the remote
 * view's key path, as a key typed in the view does.
 */
public class KeypadDialog extends JDialog implements ActionListener, KeyListener
{
	JCs9k app;
	int rows;
	int columns;

	public KeypadDialog(JCs9k app, String title, int rows, int columns)
	{
		super((Frame) null, title, false);
		this.app = app;
		this.rows = rows;
		this.columns = columns;
	}

	/**
	 * Lays the key buttons out again; the n-th button is the digit (n + 1) % 10.
	 */
	public void refresh()
	{
		getContentPane().removeAll();
		getContentPane().setLayout(new GridLayout(rows, columns));
		for (int i = 0; i < rows * columns; i++)
		{
			JButton button = new JButton(String.valueOf((i + 1) % 10));
			button.setActionCommand(button.getText());
			button.addActionListener(this);
			getContentPane().add(button);
		}
	}

	public void addKeyListenerToButtons(KeyListener listener)
	{
		for (int i = 0; i < getContentPane().getComponentCount(); i++)
		{
			getContentPane().getComponent(i).addKeyListener(listener);
		}
	}

	RemoteViewPanel view()
	{
		return ScreenPanel.getInstance().screenView;
	}

	/**
	 * A click presses and releases the button's key.
	 */
	public void actionPerformed(ActionEvent e)
	{
		int code = KeyEvent.VK_0 + Integer.parseInt(e.getActionCommand());
		char c = e.getActionCommand().charAt(0);
		view().keyPressed(new KeyEvent(view(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c));
		view().keyReleased(new KeyEvent(view(), KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, c));
	}

	public void keyPressed(KeyEvent e)
	{
		view().keyPressed(e);
	}

	public void keyReleased(KeyEvent e)
	{
		view().keyReleased(e);
	}

	public void keyTyped(KeyEvent e)
	{
		view().keyTyped(e);
	}
}
