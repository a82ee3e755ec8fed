/*
 * Sends the viewer's status reports to a java.util.logging logger named JavaClient. The logger
 * gets a console handler at INFO, or at ALL when ClientContext reports demo mode. As a
 * SettingListener, the text callbacks write to that logger, setNumber takes the viewer frame out
 * of background mode, and the rest do nothing. logInfo goes the other way: it forwards a message
 * to whichever listener SettingsRegistry holds, which may be this object.
 */
package com.obterel.javaclient;

import aten.Setting.SettingListener;
import aten.Setting.SettingsRegistry;
import aten.Setting.VideoViewController;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The viewer's log. Started on its own (without the shell), the viewer reports its states to this
 * logger as its setting listener.
 */
public class AppLogger implements SettingListener
{
    private Logger logger;
    
    /**
     * Each construction adds another console handler to the same named logger, so a second
     * instance makes every record print twice.
     */
    public AppLogger() {
        logger = Logger.getLogger("JavaClient");
        Level level = Level.INFO;

        if (ClientContext.isDemo()) {
            level = Level.ALL;
        }
        
        Handler consoleHandler = new ConsoleHandler();
        consoleHandler.setLevel(level);

        logger.addHandler(consoleHandler);
        logger.setLevel(level);         
    }

    /**
     * Nothing is sent when no listener is registered, and a null message throws
     * NullPointerException from toString.
     */
    public void logInfo(Object message) {
        if (SettingsRegistry.settingListener != null) {
            SettingsRegistry.settingListener.showText(0,message.toString());
        }
    }

    /**
     * fine records get through only because demo mode also set the logger and handler levels to
     * ALL; at INFO they would be dropped anyway.
     */
    public void logDebug(Object message) {
        if (ClientContext.isDemo()) {
            if (message != null)
                logger.fine(message.toString());
        }
    }

    public void setValueWithText(int varIndex, int index, String value) {
        logger.info(index + ": " + value);
    }

    public void setText(int varIndex, String value) {
        logger.info("closed: " + value);
    }

    public void showText(int varIndex, String value) {
        logger.info(value);
    }

    /** The pointer reached the hidden toolbar's dock area: on its own the viewer shows its own. */
    public void setNumber(int varIndex, int value) {
        if (ViewerFrame.instance != null) {
            ViewerFrame.instance.setBackgroundMode(false);
        }
    }

    public void setVideoView(int varIndex, VideoViewController value) {
    }

    public void setTextPair(int varIndex, String caption, String note) {
        logger.info(caption + " " + note);
    }

    public void showTextPair(int varIndex, String caption, String note) {
    }

    public void setIntValue(int varIndex, int value) {
    }

    public void showIntValue(int varIndex, int value) {
    }

    public void sendIntCommand(int varIndex, int value) {
    }
}
