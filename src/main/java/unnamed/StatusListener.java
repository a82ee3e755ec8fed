package unnamed;

import java.util.EventListener;

/**
 * Receives the three outcomes of a status prompt.
 */
public interface StatusListener extends EventListener {

	void onConfirm(StatusEvent event);
	void onCancel(StatusEvent event);
	void onClose(StatusEvent event);

}
