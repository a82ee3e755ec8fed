package com.obterel.javaclient;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class defines the product profile. The profile contains the following information:
 * <ul> 
 * <li>Product name </li>
 * <li>Product logo path </li>
 * <li>Product copy right </li>
 * <li>Product version </li>
 * <li>Product ID </li>
 * <li>Product config file ID </li>
 * <li>Product class name </li>
 * <li>Product feature list </li>
 * </ul>
 * When the profile is updated, the corresponding product features are updated as well.
 */
public class ProductProfile
{
    /**
     * Shared by every profile, so instance ids differ across products; read and advanced only in
     * nextInstanceId.
     */
    private static int instanceCounter = 0;

    int productId;

    int instanceId;

    /**
     * Insertion-ordered map from feature id to value; a value is either an on/off flag or a count,
     * e.g. FEATURE_2007 holds 4 or 6.
     */
    private Map features = new LinkedHashMap();

    private String productName;

    private String channelLabel;

    private int serverId;

    private String logoPath;

    private String copyright;

    private String productClassName;

    private String configFileId;

    private String productVersion;

    private String sharedConfigId = null;

    /**
     * Kept by any product case that sets no size of its own.
     */
    private int bufferSize = 10;

    private int kind;

    private String langResourcePath = "/res/clientlangres.dat";

    /** The preferences key the serial number is kept under. */
    private String serialNumberKey = "SerialNumber";

    /**
     * Creates a new instance of ProductProfile
     * @param productId Specifies the product id.
     */
    ProductProfile(int productId)
    {
        this.productId = productId;

        // Fills the fields from the id; for an id no case matches, the strings stay null and the
        // feature map stays empty.
        applyDefaults();
    }

    /**
     * Returns the product id.
     * 
     * @return The product id.
     */
    public int getProductId()
    {
        return productId;
    }

    private static final int PRODUCT_ID_CN6000 = 2;

    private static final int PRODUCT_ID_18 = 18;

    private static final int PRODUCT_ID_21 = 21;

    private static final int PRODUCT_ID_25 = 25;

    private static final int PRODUCT_ID_23 = 23;

    private static final int PRODUCT_ID_KN2116 = 5;
	

    private static final int SERVER_ID_CN8000 = 0x2220;

    private static final int SERVER_ID_IP8000 = 0x2221;

    private static final String KN_CONFIG_ID = "CFG-KNs-0mWjo3k461jWq3Moz7iEn80w4";

    private static final String CN8000_CONFIG_ID = "CFG-CN8000-0mWjo3k461jWq3Moz7iEn80w4";

    private static final String IP8000_CONFIG_ID = "CFG-IP8000-0mWjo3k461jWq3Moz7iEn80w4";

    private void applyDefaults()
    {
        // Only the feature map is cleared; other fields keep their previous values unless the
        // matching case writes them, e.g. sharedConfigId and bufferSize.
        features.clear();

        switch (productId) {
        case PRODUCT_ID_CN6000:
            productName = "CN6000";
            productVersion = "V1.0.060";
            serverId = 2;
            logoPath = "/res/aten.PNG";
            copyright = "Copyright (C) 2008 Northwind Systems Inc.";
            configFileId = KN_CONFIG_ID;
            productClassName = "com.obterel.javaclient.product.knproduct.KNProductImp";
            channelLabel = "Show Channel/User Number";

            kind = KIND_KN;
            
            setFeature(ProductProfile.FEATURE_2000, 1);
            setFeature(ProductProfile.FEATURE_LOAD_FONTS, 1);
            setFeature(ProductProfile.FEATURE_EXTENDED_FONTS, 0);
            setFeature(ProductProfile.FEATURE_2003, 1);
            setFeature(ProductProfile.FEATURE_2004, 1);
            break;
        case PRODUCT_ID_KN2116:
            productName = "KN2116";
            productVersion = "V1.0.060";
            serverId = 5;
            logoPath = "/res/altusen.jpg";
            copyright = "Copyright (C) 2008 Northwind Systems Inc.";
            configFileId = KN_CONFIG_ID;
            productClassName = "com.obterel.javaclient.product.knproduct.KNProductImp";
            channelLabel = "Show Channel/User Number";

            kind = KIND_KN;
            
            setFeature(ProductProfile.FEATURE_2000, 1);
            setFeature(ProductProfile.FEATURE_2009, 0);
            setFeature(ProductProfile.FEATURE_2012, 0);
            setFeature(ProductProfile.FEATURE_2004, 1);
            setFeature(ProductProfile.FEATURE_LOAD_FONTS, 0);
            setFeature(ProductProfile.FEATURE_EXTENDED_FONTS, 0);
            setFeature(ProductProfile.FEATURE_VIRTUAL_MEDIA, 1);
            setFeature(ProductProfile.FEATURE_2006, 0);
            setFeature(ProductProfile.FEATURE_ABOUT, 0);
            setFeature(ProductProfile.FEATURE_ALL_USER_ICON, 0);
            setFeature(ProductProfile.FEATURE_2007, 4);
            setFeature(ProductProfile.FEATURE_2013, 0);
			break;
		case PRODUCT_ID_21:
		case PRODUCT_ID_25:
        case ClientContext.PRODUCT_ID_12:
            productName = "KN4140v";
            productVersion = "V1.0.060";
            // Shared default: ids 21 and 25 replace it below, and PRODUCT_ID_12 keeps 18.
            serverId = 18;
            logoPath = "/res/altusen.jpg";
            copyright = "Copyright (C) 2008 Northwind Systems Inc.";
            configFileId = KN_CONFIG_ID;
            productClassName = "com.obterel.javaclient.product.knproduct.KNProductImp";
            channelLabel = "Show Channel/User Numbers";

            if (PRODUCT_ID_21 == productId)
            {
            	serverId = 21;
            	logoPath = "/res/logo.gif";
                setFeature(ProductProfile.FEATURE_2015, 1);
            }
			
            // The else branch also runs for id 21, so the inner test limits these two features to
            // PRODUCT_ID_12.
            if (PRODUCT_ID_25 == productId)
			{
				serverId = 25;
            	logoPath = "/res/logo.gif";
			}
			else
			{
            	if (ClientContext.PRODUCT_ID_12 == productId)
            	{
                    setFeature(ProductProfile.FEATURE_2016, 1);
                    setFeature(ProductProfile.FEATURE_SYNC_STATUS, 1);
            	}
            }

            kind = KIND_KN;
            
            bufferSize = 256;

            setFeature(ProductProfile.FEATURE_2000, 1);
            setFeature(ProductProfile.FEATURE_2009, 1);
            setFeature(ProductProfile.FEATURE_2012, 0);
            setFeature(ProductProfile.FEATURE_2004, 0);
            setFeature(ProductProfile.FEATURE_LOAD_FONTS, 1);
            setFeature(ProductProfile.FEATURE_EXTENDED_FONTS, 1);
            setFeature(ProductProfile.FEATURE_VIRTUAL_MEDIA, 1);
            setFeature(ProductProfile.FEATURE_2006, 1);
            setFeature(ProductProfile.FEATURE_ABOUT, 0);
            setFeature(ProductProfile.FEATURE_ALL_USER_ICON, 0);
            setFeature(ProductProfile.FEATURE_2007, 6);
            setFeature(ProductProfile.FEATURE_2013, 1);
            // Set for all three ids of this case.
            setFeature(ProductProfile.FEATURE_BLADE_SERVER, 1);
            break;
        case PRODUCT_ID_23:
            productName = "KN4140v";
            productVersion = "V1.0.060";
            serverId = 23;
            logoPath = "/res/altusen.jpg";
            copyright = "Copyright (C) 2008 Northwind Systems Inc.";
            configFileId = KN_CONFIG_ID;
            productClassName = "com.obterel.javaclient.product.knproduct.KNProductImp";
            channelLabel = "Show Channel/User Numbers";

            kind = KIND_KN;
            
            bufferSize = 256;

            setFeature(ProductProfile.FEATURE_2000, 1);
            setFeature(ProductProfile.FEATURE_2009, 1);
            setFeature(ProductProfile.FEATURE_2012, 0);
            setFeature(ProductProfile.FEATURE_2004, 0);
            setFeature(ProductProfile.FEATURE_LOAD_FONTS, 1);
            setFeature(ProductProfile.FEATURE_EXTENDED_FONTS, 1);
            setFeature(ProductProfile.FEATURE_VIRTUAL_MEDIA, 1);
            setFeature(ProductProfile.FEATURE_2006, 1);
            setFeature(ProductProfile.FEATURE_ABOUT, 0);
            setFeature(ProductProfile.FEATURE_ALL_USER_ICON, 0);
            setFeature(ProductProfile.FEATURE_2007, 6);
            setFeature(ProductProfile.FEATURE_2013, 1);
            break;
        case ClientContext.PRODUCT_ID_201:
            productName = "CN8000";
            productVersion = "V1.5.143";
            serverId = SERVER_ID_CN8000;
            logoPath = "/res/aten.PNG";
            copyright = "Copyright (C) 2008 Northwind Systems Inc.";
            configFileId = CN8000_CONFIG_ID;
            productClassName = "com.obterel.javaclient.product.settings.VncSession";
            channelLabel = "Show User Numbers";
            sharedConfigId = CN8000_CONFIG_ID;

            kind = KIND_CN8000;
            
            bufferSize = 10;

            break;
        case ClientContext.PRODUCT_ID_202:
            productName = "Tele-Console K1-VS";
            productVersion = "V1.0.060";
            serverId = SERVER_ID_CN8000;
            logoPath = "/res/logo.gif";
            copyright = "";
            configFileId = CN8000_CONFIG_ID;
            productClassName = "com.obterel.javaclient.product.settings.VncSession";
            channelLabel = "Show User Numbers";
            sharedConfigId = CN8000_CONFIG_ID;


            // No bufferSize is set here, so this case keeps the field's current value, which is 10
            // on a new profile.
            kind = KIND_CN8000;
            break;
        case ClientContext.PRODUCT_ID_203:
            productName = "IP8000";
            productVersion = "V1.0.087";
            serverId = SERVER_ID_IP8000;
            logoPath = "/res/aten.PNG";
            copyright = "Copyright (C) 2008 Northwind Systems Inc.";
            configFileId = IP8000_CONFIG_ID;
            productClassName = "com.obterel.javaclient.product.settings.VncSession";
            // No channelLabel is set here, so a new profile returns null from getChannelLabel for
            // this id.
            sharedConfigId = IP8000_CONFIG_ID;

            kind = KIND_CN8000;
            break;
        }
    }

    /**
     * Updates the product profile from a config file.
     * 
     * @param path
     *            Specifies the path of the config file.
     */
	void loadFromConfig(String path)
	{
		// The id is read first because applyDefaults rebuilds the defaults from it; an id that
		// does not parse keeps the current one.
		String s = SystemUtils.readManifestAttribute(path, "ProductID");
		if (s != null && s.length() > 0)
		{
			try
			{
				productId = Integer.parseInt(s);
			}
			catch (Exception ex)
			{
			}
		}

		// Must come before the overrides below, or the defaults would overwrite the manifest
		// values.
		applyDefaults();

		// Each attribute replaces its default only when it is present and non-empty.
		s = SystemUtils.readManifestAttribute(path, "ProductName");
		if (s != null && s.length() > 0)
		{
			productName = s;
		}

		s = SystemUtils.readManifestAttribute(path, "ProductVersion");
		if (s != null && s.length() > 0)
		{
			productVersion = s;
		}

		s = SystemUtils.readManifestAttribute(path, "ProductLogoPath");
		if (s != null && s.length() > 0)
		{
			logoPath = s;
		}

		s = SystemUtils.readManifestAttribute(path, "ProductCopyRight");
		if (s != null && s.length() > 0)
		{
			copyright = s;
		}

		s = SystemUtils.readManifestAttribute(path, "ProductConfigFileID");
		if (s != null && s.length() > 0)
		{
			configFileId = s;
		}

		s = SystemUtils.readManifestAttribute(path, "ProductClassName");
		if (s != null && s.length() > 0)
		{
			productClassName = s;
		}

		// A ServerID that does not parse is ignored, and the default server id stays.
		s = SystemUtils.readManifestAttribute(path, "ServerID");
		if (s != null && s.length() > 0)
		{
			try
			{
				serverId = Integer.parseInt(s);
			}
			catch (Exception ex)
			{
			}
		}

		// Needs ClientContext to already hold a session.
		ClientContext.getInstance().getSession().logDebug(this.toString());
	}

    /**
     * Specifies that a product feature is enabled or disabled.
     * 
     * @param featureId
     *            Specifies the feature id.
     * @param value
     *            Specifies if the feature is enabled (non-zero) or disabled(zero).
     */
    public void setFeature(int featureId, int value)
    {
        // A later call for the same id replaces the value, so the last setFeature in a case wins.
        features.put(new Integer(featureId), new Integer(value));
    }

    /**
     * Determines if a feature is enabled.
     * 
     * @param featureId
     *            Specifies the feature id.
     * @return True if feature is enabled. Otherwise False.
     */
    public boolean hasFeature(int featureId)
    {
        // A missing feature and a zero value both read as disabled; any other value, negative
        // included, reads as enabled.
        Integer i = (Integer) features.get(new Integer(featureId));
        if (i == null) {
            return false;
        }
        if (i.intValue() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns an integer value representing the specified feature id.
     * 
     * @param featureId
     *            Specifies the feature id.
     * @return integer value representing the specified feature id.
     */
    public int getFeatureValue(int featureId)
    {
        // A missing feature reads as 0, the same as an explicit zero.
        Integer i = (Integer) features.get(new Integer(featureId));
        if (i == null) {
            return 0;
        }
        return i.intValue();
    }

    /**
     * Returns the config file id.
     * 
     * @return The config file id.
     */
    public String getConfigFileId()
    {
        return configFileId;
    }

    /**
     * Returns the path of the logo image.
     * 
     * @return The path of the logo image.
     */
    public String getLogoPath()
    {
        return logoPath;
    }

    /**
     * Returns the product name.
     * 
     * @return The product name.
     */
    public String getProductName()
    {
        return productName;
    }

    /**
     * Returns the product version.
     * 
     * @return The product version.
     */
    public String getProductVersion()
    {
        return productVersion;
    }

    /**
     * Returns the server id.
     * 
     * @return The server id.
     */
    public int getServerId()
    {
        return serverId;
    }

    /**
     * Returns the copy right.
     * 
     * @return The copy right.
     */
    public String getCopyright()
    {
        return copyright;
    }

    /**
     * Returns the class name of ProductInterface. instance to be launched
     * 
     * @return The class name of an ProductInterface instance.
     * @see com.obterel.javaclient.ProductInterface
     */
    public String getClassName()
    {
        return productClassName;
    }

    /**
     * Returns channel label.
     * 
     * @return The channel label.
     */
    public String getChannelLabel()
    {
        return channelLabel;
    }

    /**
     * Opens the product. A valid ProductInterface instance will be created by the
     * class name of the ProductInterface instance. Use getClassName to get the class name.
     * 
     * @return A ProductInterface instance. null if instance of ProductInterface can not be created.
     * @see com.obterel.javaclient.ProductInterface
     */
    public ProductInterface openProduct()
    {
        // An id is used up even when the class below cannot be created, so instance ids can skip
        // numbers.
        instanceId = nextInstanceId();
        ProductInterface p = null;

        if (productClassName != null) {
            p = instantiateProduct(productClassName);
        }

        if (p != null) {
            // init runs once, right after construction and before the caller gets the instance.
            p.init(instanceId);
        }

        return p;
    }

    /**
     * Returns the shared config file id.
     * 
     * @return The shared config file id.
     */
    public String getSharedConfigId()
    {
        return sharedConfigId;
    }

    /**
     * Retrieves the kind of product. Currently one of the following values :
     * KIND_KN or KIND_CN8000
     * 
     * @return the kind of product
     */
    public int getKind()
    {
        return kind;
    }

    private static synchronized int nextInstanceId()
    {
        // Post-increment, so the first product opened gets 0 and the next gets 1.
        return instanceCounter++;
    }

    private ProductInterface instantiateProduct(String className)
    {
        try {
            // Needs an accessible no-argument constructor; a class that is missing, cannot be
            // created or is not a ProductInterface is logged and gives null.
            return (ProductInterface) Class.forName(className)
                    .newInstance();
        } catch (Exception ex) {
            Logger.getLogger(ProductProfile.class.getName()).log(
                    Level.SEVERE, null, ex);
        }

        return null;
    }

    /**
     * Returns the buffer size.
     * 
     * @return The buffer size.
     */
    public int getBufferSize()
    {
        return bufferSize;
    }

    /**
     * Returns the language resource path.
     * 
     * @return The language resource file path.
     */
    public String getLangResourcePath()
    {
        return langResourcePath;
    }

    public String getSerialNumberKey()
    {
        return serialNumberKey;
    }

    public static final int FEATURE_2000 = 2000;

    public static final int FEATURE_LOAD_FONTS = 2001;

    public static final int FEATURE_EXTENDED_FONTS = 2002;

    public static final int FEATURE_2003 = 2003;

    public static final int FEATURE_2004 = 2004;

    public static final int FEATURE_VIRTUAL_MEDIA = 2005;

    /** Maximum supported channel count. */
    public static final int FEATURE_2006 = 2006;

    public static final int FEATURE_2007 = 2007;

    public static final int FEATURE_2008 = 2008;

    public static final int FEATURE_2009 = 2009;

    public static final int FEATURE_ABOUT = 2010;

    public static final int FEATURE_ALL_USER_ICON = 2011;

    public static final int FEATURE_2012 = 2012;

    public static final int FEATURE_2013 = 2013;
	
    public static final int FEATURE_BLADE_SERVER = 2014;
	
    public static final int FEATURE_2015 = 2015;

    public static final int FEATURE_2016 = 2016;

    public static final int FEATURE_SYNC_STATUS = 2017;

    /**
     * Represents CN8000 kind.
     */
    public static final int KIND_CN8000 = 1;

    /**
     * Represents the KN series kind.
     */
    public static final int KIND_KN = 2;

    /**
     * Returns a string representation of this product profile.
     */
    public String toString()
    {
        // loadFromConfig writes this text to the session debug log.
        String s = "Product ID: " + productId + ", ";
        s = s + "Product Name: " + productName + ", ";
        s = s + "Product Version: " + productVersion + "\n";
        s = s + "Product Config File ID: " + configFileId + "\n";
        s = s + "Product LogoPath: " + logoPath + "\n";
        s = s + "Product CopyRight: " + copyright + "\n";
        s = s + "Product ClassName: " + productClassName + "\n";
        s = s + "ServerID: " + serverId;
        return s;
    }
}
