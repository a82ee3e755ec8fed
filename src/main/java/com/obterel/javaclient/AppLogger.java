package com.obterel.javaclient;

import aten.Setting.SettingsRegistry;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppLogger 
{
    private Logger logger;
    
    public AppLogger() {
        logger = Logger.getLogger("JavaClient");
        Level level = Level.INFO;

        if (App.isDemo()) {
            level = Level.ALL;
        }
        
        Handler consoleHandler = new ConsoleHandler();
        consoleHandler.setLevel(level);

        logger.addHandler(consoleHandler);
        logger.setLevel(level);         
    }

    public void logInfo(Object message) {
        if (SettingsRegistry.settingListener != null) {
            SettingsRegistry.settingListener.log(0,message.toString());
        }
    }

    public void logDebug(Object message) {
        if (App.isDemo()) {
            if (message != null)
                logger.fine(message.toString());
        }
    }
}
