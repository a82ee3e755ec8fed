/*
 * Shows a ProcessWin on its own thread; run stays blocked in the modal dialog until another thread
 * calls close.
 */
package unnamed;

/**
  Thread that shows a progress dialog with the provided message.
*/
public class ProcessTask extends Thread
{
	private ProcessWin window;
	private String message;
	private int count;
	
	public ProcessTask(String message)
	{
		this.message = message;
	}

	@Override
	public void run()
	{
		  window = new ProcessWin(message);
		  window.display();
	}

	/**
	 * Needs run to have created the window first; before that, window is still null.
	 */
	public void close()
	{
		window.dismiss();
	}

	public static void main(String [] args)
	{
		ProcessTask t = new ProcessTask("This is a test.");
		t.start();
		for (int i = 0; i < 10; i++)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
			}
		}
		t.close();
	}
}
