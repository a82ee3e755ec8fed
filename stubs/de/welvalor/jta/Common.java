// Stand-in for the terminal library's plug-in loader (the library is not served); only the
// members that de.welvalor.jta.Viewer calls.
package de.welvalor.jta;

import de.welvalor.jta.event.ConfigurationRequest;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JMenu;

/**
 * Loads the plug-ins that the "plugins" option lists ("Socket,Telnet,Terminal", each one
 * de.welvalor.jta.plugin.NAME, or NAME(id) for one with an id), chains the filter plug-ins in
 * that order (each reads from the one before it), and hands them the configuration.
 */
public class Common implements PluginBus {
	private final List<PluginListener> listeners = new ArrayList<>();
	private final Map<String, JMenu> menus = new LinkedHashMap<>();
	private final Map<String, Component> components = new LinkedHashMap<>();

	public Common(Properties options) {
		String list = options.getProperty("plugins", "");
		FilterPlugin source = null;
		for (String entry : list.split(",")) {
			String name = entry.trim();
			if (name.isEmpty())
				continue;
			String id = null;
			int paren = name.indexOf('(');
			if (paren > 0 && name.endsWith(")")) {
				id = name.substring(paren + 1, name.length() - 1);
				name = name.substring(0, paren);
			}
			Object plugin;
			try {
				plugin = Class.forName("de.welvalor.jta.plugin." + name)
						.getConstructor(PluginBus.class, String.class).newInstance(this, id);
			} catch (ReflectiveOperationException e) {
				System.err.println("plug-in " + name + " not loaded: " + e);
				continue;
			}
			String key = id == null ? name : name + "(" + id + ")";
			if (plugin instanceof FilterPlugin) {
				((FilterPlugin) plugin).setFilterSource(source);
				source = (FilterPlugin) plugin;
			}
			if (plugin instanceof VisualPlugin) {
				JComponent visual = ((VisualPlugin) plugin).getPluginVisual();
				if (visual != null)
					components.put(key, visual);
				JMenu menu = ((VisualPlugin) plugin).getPluginMenu();
				if (menu != null)
					menus.put(key, menu);
			}
		}
		broadcast(new ConfigurationRequest(new PluginConfig(options)));
	}

	public Map<String, JMenu> getMenus() {
		return menus;
	}

	public Map<String, Component> getComponents() {
		return components;
	}

	@Override
	public synchronized void registerPluginListener(PluginListener listener) {
		listeners.add(listener);
	}

	@Override
	public Object broadcast(PluginMessage message) {
		PluginListener[] all;
		synchronized (this) {
			all = listeners.toArray(new PluginListener[0]);
		}
		Object answer = null;
		for (PluginListener listener : all) {
			Object result = message.firePluginMessage(listener);
			if (answer == null)
				answer = result;
		}
		return answer;
	}
}
