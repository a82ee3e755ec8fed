/*
 * Keeps login parameters as string entries in one insertion-ordered map, with typed getters and
 * setters built on getSetting and putSetting. parseArgs fills them from arguments of the form
 * Keyword=value. getStatus reports STATUS_COMPLETE only when both session ID and host are
 * non-empty, otherwise STATUS_PARTIAL. The selected ProductProfile is held alongside.
 */
package com.obterel.javaclient;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginInfo
{
    private Map settings;
    /**
     * Set through setConnection and kept by clearSettings.
     */
    ProductProfile connection;
    private final String keyHost = "Host";
    private final String keyPort = "Port";
    private final String keySessionId = "SessionID";
    private final String keyUsername = "Username";
    private final String keyPassword = "Password";
    private final String keyPublicKey = "PublicKey";
    private final String keyPrivateKey = "PrivateKey";
    public final static int STATUS_PARTIAL = 1;
    public final static int STATUS_COMPLETE = 2;
    
    LoginInfo()
    {
        this.settings = new LinkedHashMap();
    }
    
    public void setConnection(ProductProfile prof)
    {
        this.connection = prof;
    }
    
    public ProductProfile getConnection()
    {
        return this.connection;
    }
    
    /**
     * Each argument is matched against the keywords in list order and handled by the first one
     * found anywhere in it, its value being the rest of the argument; later arguments override
     * earlier ones. Fewer than three arguments leave every setting untouched; otherwise Host is
     * written, defaulting to 127.0.0.1.
     */
    public void parseArgs(String[] args)
    {
        if (args.length < 3) return;
        String host = "127.0.0.1";
        
        String[] keywords = new String[]
        {
            "ConnID=",
            "ServPt=",
            "Username=",
            "Host=",
            "PublicKey=",
            "PrivateKey="
        };
        
        for (int i = 0; i < args.length; i++)
        {
            for (int j = 0; j < keywords.length; j++)
            {
                int keywordPos = args[i].indexOf(keywords[j]);
                if (keywordPos < 0) continue;
                
                String value = args[i].substring(keywordPos + keywords[j].length());
                
                if (keywords[j].equals("ConnID="))
                {
                    this.setSessionId(value);
                }
                else if (keywords[j].equals("ServPt="))
                {
                    // Keeps the text between the first colon and the first comma: "host:9000,x"
                    // gives "9000", and "9000" alone, having no colon, stays "9000".
                    String portNumber = value;
                    int colonPos = portNumber.indexOf(":");
                    int commaPos = portNumber.indexOf(",");
                    if (commaPos > 0) 
                    {
                        portNumber = portNumber.substring(colonPos + 1, commaPos);
                    }
                    else
                    {
                        portNumber = portNumber.substring(colonPos + 1);
                    }
                    this.setPort(portNumber);
                }
                else if (keywords[j].equals("Username="))
                {
                    this.setUsername(value);
                }
                else if (keywords[j].equals("Host="))
                {
                    host = value;
                }
                else if (keywords[j].equals("PublicKey="))
                {
                    this.setPublicKey(value);
                }
                else if (keywords[j].equals("PrivateKey="))
                {
                    this.setPrivateKey(value);
                }
                
                break;
            }
        }
        
        this.setHost(host);
    }
    
    public String getHost()
    {
        return this.getSetting("Host");
    }
    
    public void setHost(String hostname)
    {
        this.putSetting("Host",hostname);
    }
    
    public String getPort()
    {
        return this.getSetting("Port");
    }
    
    public void setPort(String port)
    {
        this.putSetting("Port",port);
    }
    
    public String getSessionId()
    {
        return this.getSetting("SessionID");
    }
    
    public void setSessionId(String sessionId)
    {
        this.putSetting("SessionID",sessionId);
    }
    
    public String getUsername()
    {
        return this.getSetting("Username");
    }
    
    public void setUsername(String username)
    {
        this.putSetting("Username",username);
    }
    
    /**
     * No argument keyword sets the password; only setPassword does.
     */
    public String getPassword()
    {
        return this.getSetting("Password");
    }
    
    public void setPassword(String password)
    {
        this.putSetting("Password",password);
    }
    
    public String getPublicKey()
    {
        return this.getSetting("PublicKey");
    }
    
    public void setPublicKey(String publicKey)
    {
        this.putSetting("PublicKey", publicKey);
    }
    
    public String getPrivateKey()
    {
        return this.getSetting("PrivateKey");
    }
    
    public void setPrivateKey(String value)
    {
        this.putSetting("PrivateKey", value);
    }
    
    public int getStatus()
    {
        return this.computeStatus();
    }
    
    public String getSetting(String key)
    {
        return (String)this.settings.get(key);
    }
    
    public void putSetting(String key, String value)
    {
        this.settings.put(key,value);
    }
    
    public void clearSettings()
    {
        this.settings.clear();
    }
    
    /**
     * Example: session ID "7" with host "srv" gives STATUS_COMPLETE; an empty or missing value for
     * either gives STATUS_PARTIAL.
     */
    private int computeStatus()
    {
        String sessionId = this.getSessionId();
        
        if (sessionId == null || sessionId.length() == 0)
        {
            return STATUS_PARTIAL;
        }
        
        String host = this.getHost();
        if (host == null || host.length() == 0)
        {
            return STATUS_PARTIAL;
        }
        return STATUS_COMPLETE;
    }
}
