/*
 * Holds one process-wide client context, created by initialize(), which owns the logger, the text
 * translator, the client state store, the settings file store and a map from port number to
 * ClientState. getInstance() returns null until initialize() has run. initialize() installs the
 * logger as the setting listener and a new VSData only when neither is set yet. It then calls
 * initStorage, which loads the product profile from the jar's path, puts it and a fresh LoginInfo
 * into the store, and loads the settings file from the temp directory.
 */
package com.obterel.javaclient;

import aten.Setting.SettingsRegistry;
import aten.Setting.VSData;

import java.util.LinkedHashMap;
import java.util.Map;

public class ClientContext
{
	public final static int PRODUCT_ID_2 = 2;
	public final static int PRODUCT_ID_12 = 12;
	public final static int PRODUCT_ID_21 = 21;
	public final static int PRODUCT_ID_23 = 23;
	public final static int PRODUCT_ID_25 = 25;
	public final static int PRODUCT_ID_5 = 5;
	public final static int PRODUCT_ID_201 = 201;
	public final static int PRODUCT_ID_202 = 202;
	public final static int PRODUCT_ID_203 = 203;
	private final static String VERSION = "V1.5.145";

	/**
	 * Stays null until the first initialize(); later calls reuse the same object.
	 */
	private static ClientContext instance = null;
	private AppLogger session;
	private TextTranslator settings;
	private ClientState store;
	private ClientSettings fileStore;
	/**
	 * Keys are Integer port numbers and values are ClientState objects; the map is raw, so getPort
	 * casts, and LinkedHashMap keeps insertion order.
	 */
	private Map portMap;
	
	public static void initialize()
	{
		if (instance == null)
			instance = new ClientContext();
		// Started on its own (not from the shell), the viewer's log is its setting listener.
		if (SettingsRegistry.settingListener == null)
			SettingsRegistry.settingListener = instance.session;
		// and its video settings (the shell's are read from its store) are its own
		if (SettingsRegistry.videoSettings == null)
			SettingsRegistry.videoSettings = new VSData();
		// Runs on every initialize() call, so a second call reloads the profile and settings file
		// into the existing instance.
		instance.initStorage();
	}
	
	public static ClientContext getInstance()
	{
		return instance;
	}
	
	private ClientContext()
	{
		session = new AppLogger();
		portMap = new LinkedHashMap();
		store = new ClientState();
		fileStore = new ClientSettings();
		settings = new TextTranslator();
	}
	
	/**
	 * Always returns false.
	 */
	public static boolean isDemo()
	{
		return false;
	}
	
	/**
	 * Has the same effect as resetPorts: both empty the whole port map.
	 */
	public void clearPorts()
	{
		portMap.clear();
	}
	
	public ProductProfile createRecord(final int identifier)
	{
		return new ProductProfile(identifier);
	}
	
	public ClientSettings getFileStore()
	{
		return fileStore;
	}
	
	public TextTranslator getSettings()
	{
		return settings;
	}
	
	public ProductProfile getCurrent()
	{
		return store.getConfig();
	}
	
	public void addRecord(final ProductProfile current)
	{
		store.setConfig(current);
	}
	
	public LoginInfo getLatest()
	{
		return store.getContext();
	}
	
	public ClientState getStore()
	{
		return store;
	}
	
	public void putPort(final int port, final ClientState state)
	{
		// Adding a port number already in the map replaces its previous state.
		portMap.put(new Integer(port), state);
	}
	
	public ClientState getPort(final int port)
	{
		// Returns null for a port that was never added or has been removed.
		return (ClientState)portMap.get(new Integer(port));
	}
	
	public void removePort(final int port)
	{
		portMap.remove(new Integer(port));
	}
	
	public void resetPorts()
	{
		portMap.clear();
	}
	
	public AppLogger getSession()
	{
		return session;
	}
	
	private void initStorage()
	{
		final String jarFilePath = SystemUtils.getJarPathOfClass(getClass());
		SystemUtils.logManifest(jarFilePath);
		// The profile is loaded before getProductId is used for the file name, so the name follows
		// the loaded id; for example, an id of 12 gives javaclient12.dat.
		final ProductProfile cfg = this.createRecord(PRODUCT_ID_12);
		cfg.loadFromConfig(jarFilePath);
		final LoginInfo ctx = new LoginInfo();
		// The store is filled before the settings file loads, so getCurrent and getLatest return
		// these objects from here on.
		store.setConfig(cfg);
		store.setContext(ctx);
		final String storageName = "javaclient" + cfg.getProductId() + ".dat";
		fileStore.load(SystemUtils.getTempDirPath() + storageName, storageName); 
	}
}
