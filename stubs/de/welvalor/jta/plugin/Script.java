// Stand-in for the terminal library's Script plug-in (the library is not served): answers the
// prompts of Script.script ("prompt|answer|prompt|answer|", as de.welvalor.jta.Viewer builds it
// for a Telnet login) in turn, passing all data through unchanged.
package de.welvalor.jta.plugin;

import de.welvalor.jta.FilterPlugin;
import de.welvalor.jta.Plugin;
import de.welvalor.jta.PluginBus;
import de.welvalor.jta.PluginConfig;
import de.welvalor.jta.event.ConfigurationListener;
import de.welvalor.jta.event.OnlineStatusListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Script extends Plugin implements FilterPlugin {
	private FilterPlugin source;
	private String[] script = new String[0];
	/** Index of the next prompt in script. */
	private int step;
	private final StringBuilder seen = new StringBuilder();

	public Script(PluginBus bus, final String id) {
		super(bus, id);
		bus.registerPluginListener(new ConfigurationListener() {
			@Override
			public void setConfiguration(PluginConfig config) {
				String value = config.getProperty("Script", id, "script");
				if (value != null) {
					script = value.split("\\|");
					step = 0;
				}
			}
		});
		bus.registerPluginListener(new OnlineStatusListener() {
			@Override
			public void online() {
			}

			@Override
			public void offline() {
				step = 0;
				seen.setLength(0);
			}
		});
	}

	@Override
	public void setFilterSource(FilterPlugin source) {
		this.source = source;
	}

	@Override
	public FilterPlugin getFilterSource() {
		return source;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		int n = source.read(buffer);
		if (n > 0 && step + 1 < script.length) {
			seen.append(new String(buffer, 0, n, StandardCharsets.ISO_8859_1));
			if (seen.indexOf(script[step]) >= 0) {
				write((script[step + 1] + "\r").getBytes(StandardCharsets.ISO_8859_1));
				step += 2;
				seen.setLength(0);
			} else if (seen.length() > 1024) {
				seen.delete(0, seen.length() - 256);
			}
		}
		return n;
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		source.write(buffer);
	}
}
