/*
 * Parses a built-in string of name/value pairs separated by percent signs into static AppConfig
 * fields, through a singleton that is created lazily. The string begins with a seven-character
 * marker and a flag token; when the flag is "0", parsing ends and no field is set. Each remaining
 * pair is matched by name, ignoring case, to one field: integers go through Integer.valueOf and
 * flags through Boolean.valueOf, and names that match nothing are ignored.
 */
package unnamed;

import java.util.StringTokenizer;

public class ConfigLoader {

    public static final String DEFAULT_CONFIG = "XYZ123%0%Server ID%9%TV Wall%false%Curves Algorithm%false%Multi-user%true%Band Width Label%Sense:%USB Over Net%false%Window Mode%true%Message Board%true%Support Audio%false%Default Page%false%Version%1.6.156%Product Name%CN6000%Version Position X%385%Version Position Y%60%Name Position X%430%Name Position Y%285%Grey Mode%false%Ctrl+Alt+Delete%true%Auto Refresh%true%Copyright%Copyright (C) 2007  Sample Hardware Corp.%";
    /**
     * The instance is created on the first getInstance call, and its constructor runs the parse,
     * so only that first call parses.
     */
    private static ConfigLoader instance = null;

    protected ConfigLoader() {
        parseConfig();
    }

    private boolean parseConfig() {

        try {
            // Skip the seven-character marker; the next token "0" disables the settings
            String szData = DEFAULT_CONFIG;
            szData = szData.substring(7);

            // StringTokenizer drops empty tokens, so every name and every value must be non-empty;
            // otherwise all later pairs shift by one.
            StringTokenizer stk = new StringTokenizer(szData,"%");
            // If nothing follows the marker, the parse counts as a success with no field set.
            if (!stk.hasMoreTokens()) return true;
            String szUseDefault = stk.nextToken();
            // Any other flag value, such as "1", lets the loop read the pairs; the constructor
            // ignores the boolean result.
            if (szUseDefault.equalsIgnoreCase("0") == true) {
                return false;
            }

            String szName= null;
            String szValue = null;
            while (stk.hasMoreTokens()) {
                szName = stk.nextToken();
                // A trailing name with no value ends parsing as a success, and that name is
                // ignored.
                if (!stk.hasMoreTokens()) return true;
                szValue = stk.nextToken();
                if (szName == null) continue;
                // The try wraps one pair at a time. A non-numeric value for an integer key prints
                // a message, and parsing goes on with the next pair. Boolean.valueOf never throws;
                // it yields false for anything other than "true" in any letter case.
                try {
                    if (szName.equalsIgnoreCase("Server ID")) {
                        AppConfig.colorDepth = Integer.valueOf(szValue);
                    } else if (szName.equalsIgnoreCase("TV Wall")) {
                        AppConfig.soundEnabled = Boolean.valueOf(szValue);
                    } else if (szName.equalsIgnoreCase("Curves Algorithm")) {
                        AppConfig.colorDepthEnabled = Boolean.valueOf(szValue);
                    } else if (szName.equalsIgnoreCase("Multi-user")) {
                        AppConfig.debugMode = Boolean.valueOf(szValue);
                    } else if (szName.equalsIgnoreCase("Band Width Label")) {
                        AppConfig.colorDepthLabel = szValue;
                    } else if (szName.equalsIgnoreCase("USB Over Net")) {
                        AppConfig.resizeEnabled= Boolean.valueOf(szValue);
                    } else if (szName.equalsIgnoreCase("Window Mode")) {
                        AppConfig.reconnectEnabled= Boolean.valueOf(szValue);
                    } else if (szName.equalsIgnoreCase("Message Board")) {
                        AppConfig.clipboardEnabled= Boolean.valueOf(szValue);
                    } else if (szName.equalsIgnoreCase("Support Audio")) {
                        AppConfig.verboseLogging = Boolean.valueOf(szValue);
                    } else if (szName.equalsIgnoreCase("Default Page")) {
                        AppConfig.autoScroll = Boolean.valueOf(szValue);
                    } else if (szName.equalsIgnoreCase("Version")) {
                        // Example: the pair Version%1.6.156 would set AppConfig.version to
                        // "1.6.156", which is the text the About dialog shows.
                        AppConfig.version = szValue;
                    } else if (szName.equalsIgnoreCase("Product Name")) {
                        AppConfig.extraArgs = szValue;
                    } else if (szName.equalsIgnoreCase("Version Position X")) {
                        AppConfig.windowWidth = Integer.valueOf(szValue);
                    } else if (szName.equalsIgnoreCase("Version Position Y")) {
                        AppConfig.windowMinHeight = Integer.valueOf(szValue);
                    } else if (szName.equalsIgnoreCase("Name Position X")) {
                        AppConfig.windowHeight =  Integer.valueOf(szValue);
                    } else if (szName.equalsIgnoreCase("Name Position Y")) {
                        AppConfig.panelWidth =  Integer.valueOf(szValue);
                    } else if (szName.equalsIgnoreCase("Grey Mode")) {
                        AppConfig.menuEnabled =  Boolean.valueOf(szValue);
                    } else if (szName.equalsIgnoreCase("Ctrl+Alt+Delete")) {
                        AppConfig.toolbarEnabled=  Boolean.valueOf(szValue);
                    } else if (szName.equalsIgnoreCase("Auto Refresh")) {
                        AppConfig.titleEnabled = Boolean.valueOf(szValue);
                    } else if (szName.equalsIgnoreCase("Copyright")) {
                        AppConfig.defaultHost = szValue;
                    }
                } catch (Exception e) {
                    System.out.println("Failed to set value for ServerID." + szName + ", value = " + szValue);
                }
            }
        } catch (Exception e) {
            // A failure outside the per-pair handler is printed and reported as false.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Later calls return the same instance; the first call does the whole parse on the calling
     * thread.
     */
    public static ConfigLoader getInstance() {
        if (instance == null)
            instance = new ConfigLoader();
        return instance;
    }
}
