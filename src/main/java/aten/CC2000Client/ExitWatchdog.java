package aten.CC2000Client;

/**
 * Ends the shell when a write to the management server does not finish within ten seconds,
 * because the server no longer reads; the writer interrupts it once the write is done.
 */
class ExitWatchdog implements Runnable
{
	private CC2000ClientShell shell;

	ExitWatchdog(CC2000ClientShell shell)
	{
		this.shell = shell;
	}

	public void run()
	{
		try {
			Thread.sleep(10000L);
		} catch (InterruptedException e) {
			return;
		}
		CC2000ClientShell.writeLog("write to the server blocked, id " + shell.getId() + ": exit");
		System.exit(1);
	}
}
