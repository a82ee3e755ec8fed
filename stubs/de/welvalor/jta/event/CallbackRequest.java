// Stand-in for the terminal library's event type of this name (the library is not served);
// written from the calls in de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins.
package de.welvalor.jta.event;

import de.welvalor.jta.PluginListener;
import de.welvalor.jta.PluginMessage;

/** A callback raised by a plug-in, delivered to every CallbackListener. */
public class CallbackRequest implements PluginMessage {
	private final String request;
	private final Object parameter;

	public CallbackRequest(String request, Object parameter) {
		this.request = request;
		this.parameter = parameter;
	}

	@Override
	public Object firePluginMessage(PluginListener pl) {
		if (pl instanceof CallbackListener)
			((CallbackListener) pl).callback(request, parameter);
		return null;
	}
}
