package unnamed;

/**
 * Thread that runs the array controller loop
 */

class RenderThread extends Thread
{
	final ArrayController owner;
	
	RenderThread(ArrayController owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		owner.runLoop();
	}
}
