/*
 * Reads the parameter string of each text change event and does nothing further.
 */
package unnamed;

import java.awt.event.TextEvent;
import java.awt.event.TextListener;

final class TextChangeLogger implements TextListener {

	public void textValueChanged(TextEvent e) {
		String desc               = e.paramString();
	}
}
