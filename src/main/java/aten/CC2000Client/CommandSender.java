package aten.CC2000Client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

/**
 * Standard error of the shell: each line written to it goes to the management server as log
 * text (event 14) and to the log file.
 */
class CommandSender extends PrintStream implements Runnable
{
	private BufferedReader reader;

	CommandSender(PipedOutputStream out) throws IOException
	{
		super(out, true);
		reader = new BufferedReader(new InputStreamReader(new PipedInputStream(out)));
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
	}

	/** A writer thread that ended breaks the pipe only until the next one writes: reading goes on. */
	public void run()
	{
		while (true) {
			try {
				for (String line; (line = reader.readLine()) != null; ) {
					CC2000ClientShell.writeLog(line);
					CC2000ClientHandler.getInstance().debugLog(0, line);
				}
				return;
			} catch (IOException e) {
			}
		}
	}
}
