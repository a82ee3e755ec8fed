/*
 * Deferred task that tells the grid panel its layout pass has finished.
 */
package com.obterel.javaclient;

class LayoutRunnable implements Runnable
{
	final PortGridPanel owner;
	
	LayoutRunnable(final PortGridPanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		owner.onLayoutComplete();
	}
}
