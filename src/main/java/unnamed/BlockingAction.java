/*
 * Single unit of work that may block and can be interrupted.
 */
package unnamed;

public interface BlockingAction {
	void execute() throws InterruptedException;
}
