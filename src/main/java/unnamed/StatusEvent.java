package unnamed;

import java.util.EventObject;

/**
 * Event passed to StatusListener; handled is a flag listeners can set.
 */
public class StatusEvent extends EventObject {
	boolean handled;
	public StatusEvent(Object object) {
		super(object);
	}
}
