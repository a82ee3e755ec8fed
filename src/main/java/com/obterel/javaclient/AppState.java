/*
 * Holds the client's shared resource state in one instance created at class load and reached
 * through getInstance: two string tables, a map of named binary resources such as fonts and
 * images, and the current font type and layout. loadResources can first make sure font resources
 * exist. It then reads the language resource from the class path, checks its magic prefix and
 * parses the rest into stringTable. loadFromBytes parses a byte range into fallbackStrings in the
 * same way. translate searches stringTable, then fallbackStrings, and finally returns the name
 * itself. readState and writeState move the font settings, fallback strings and resources through
 * object streams.
 */
package com.obterel.javaclient;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

public class AppState
{
    private int fontType = -2;
    private int savedFontType = -2;
    /**
     * fontType and savedFontType start equal, but fontLayout (-2) and savedFontLayout (-1) do not.
     * So isModified returns true on a new instance until readState or writeState copies the
     * current values into the saved ones.
     */
    private int fontLayout = -2;
    private int savedFontLayout = -1;
    /**
     * Both tables map a trimmed name to a map from column index (Integer) to text. stringTable is
     * filled by loadResources and searched first; fallbackStrings is filled by loadFromBytes or
     * readState and searched second.
     */
    private Map fallbackStrings = new LinkedHashMap();
    private Map stringTable = new LinkedHashMap();
    private static AppState instance = new AppState();
    /**
     * language is the setting as given, possibly LANG_AUTO; resolvedLanguage is the concrete index
     * that translate(String) uses, fixed when setLanguage runs.
     */
    private Integer language = new Integer(0);
    private Integer resolvedLanguage = new Integer(0);
    TextRenderer charsetHelper = new TextRenderer();
    /**
     * Named binary resources, each a RecordData whose payload holds the bytes; createEntry adds
     * entries and readState replaces the whole map.
     */
    Map resources = new LinkedHashMap();
    /**
     * readOffset is the read cursor shared by readString and readStrings. hasFlag is cleared at
     * the start of each record and set once any of its strings holds a 1 byte.
     */
    private int readOffset;
    boolean hasFlag = false;
    public static final String ATEN_RESOURCE_MAGIC = "ATEN-RESOURCE";
    /**
     * Language values double as column numbers in parsed records: column 0 is the lookup name and
     * column n holds the text stored under Integer n, so LANG_ENGLISH is the column lookupString
     * falls back to.
     */
    public static final int LANG_AUTO = 0;
    public static final int LANG_ENGLISH = 1;
    public static final int LANG_GERMAN = 2;
    public static final int LANG_RUSSIAN = 3;
    public static final int LANG_CHINESE_SIMPLIFIED = 4;
    public static final int LANG_CHINESE_TRADITIONAL = 5;
    public static final int LANG_JAPANESE = 6;
    public static final int LANG_KOREAN = 7;
    
    public static AppState getInstance()
    {
        return instance;
    }
    
    private AppState()
    {
    }
    
    // Reads a zero-terminated UTF-8 string; a 1 byte inside marks a multi-value field
    private String readString(byte[] data)
    {
        String result;
        try
        {
            // Without a terminator the string runs to the end of the array. Example: at offset 0
            // over the bytes a, b, 0, c the result is "ab" and the cursor moves to 3.
            int end = data.length;
            for (int i = readOffset; i < data.length; i++)
            {
                if (data[i] == 0)
                {
                    end = i;
                    break;
                }
                
                if (data[i] == 1) hasFlag = true;
            }
            
            result = new String(data, readOffset, end - readOffset, "UTF-8");
            readOffset = end + 1;
            return result;
        }
        catch (UnsupportedEncodingException ex)
        {
            Logger.getLogger(AppState.class.getName()).log(Level.SEVERE, null, ex);
        }
        return "";
    }
    
    /**
     * Reads count consecutive strings from offset into outStrings, which needs at least count
     * slots, and returns the offset just past the last terminator.
     */
    private int readStrings(int count, byte[] data, int offset, String[] outStrings)
    {
        readOffset = offset;
        hasFlag = false;
        for (int i = 0; i < count; i++)
        {
            outStrings[i] = readString(data);
        }
        return readOffset;
    }
    
    /**
     * Splits on character 1 and keeps only pieces that end in a separator, so text after the last
     * 1 is dropped: a, 1, b, 1 gives [a, b], and a string with no 1 gives an empty vector.
     */
    private Vector splitFields(String string)
    {
        Vector result = new Vector();
        int start = 0;
        int pos = string.indexOf(1);
        
        while (pos >= 0)
        {
            result.add(string.substring(start, pos));
            pos++;
            start = pos;
            pos = string.indexOf(1, pos);
        }
        
        return result;
    }
    
    /**
     * Transposes a record whose columns each hold several 1-separated values into one vector per
     * value position: columns a,1,b,1 and A,1,B,1 give [a, A] and [b, B]. Column 0 decides how
     * many vectors are created.
     */
    private Vector buildRecords(int count, String[] strings)
    {
        Vector result = new Vector();
        for (int i = 0; i < count; i++)
        {
            Vector fields = splitFields(strings[i]);
            for (int j = 0; j < fields.size(); j++)
            {
                Vector field;
                if (i == 0) 
                {
                    field = new Vector();
                    result.add(field);
                }
                else
                {
                    field = (Vector) result.get(j);
                }
                field.add(fields.get(j));
            }
        }
        return result;
    }
    
    /**
     * Stores args[1..count-1] under Integer keys 1 to count-1, keyed by the trimmed args[0]; a
     * repeated name replaces the earlier record.
     */
    private void addRecord(int count, String[] args, Map result)
    {
        Map subResult = new LinkedHashMap();
        for (int i = 1; i < count; i++)
        {
            subResult.put(new Integer(i), args[i]);
        }
        result.put(args[0].trim(), subResult);
    }
    
    private synchronized void parseTable(byte[] arr, int start, int count, Map result)
    {
        int index = start;
        int end = start + count;
        // The first byte gives the number of columns per record; above 100 the table is rejected
        // before the old contents are cleared.
        int langCount = arr[index++] & 255;
        if (langCount > 100) return;
        result.clear();
        
        String[] strings = new String[langCount];
        boolean firstRecord = true;
        
        while (index < end)
        {
            index = readStrings(langCount, arr, index, strings);
            
            // The first record is a header and is skipped
            if (firstRecord)
            {
                firstRecord = false;
                continue;
            }
            
            if (hasFlag)
            {
                Vector newStrings = buildRecords(langCount, strings);
                for (int k = 0; k < newStrings.size(); k++)
                {
                    ((Vector)newStrings.get(k)).toArray(strings);
                    addRecord(langCount, strings, result);
                }
            }
            else
            {
                addRecord(langCount, strings, result);
            }
        }
    }
    
    /**
     * When the resource map has no usable fonts, this resets fontType and fontLayout to -1 and
     * loads the font files from the class path. It then publishes whatever font payloads the map
     * holds to FontData.
     */
    void ensureFonts()
    {
        boolean fontsAvailable = false;
        Object font32Resource = resources.get("font32.dat");
        Object font16Resource = resources.get("font16.dat");
        Object extFontResource = resources.get("extfont.fnt");
        
        // With feature 2002 the 16-pixel and extended fonts are required as well
        if (!ClientContext.getInstance().getCurrent().hasFeature(ProductProfile.FEATURE_EXTENDED_FONTS)
            || (font16Resource != null && extFontResource != null))
        {
            fontsAvailable = true;
        }
        
        if (resources == null 
            || resources.size() == 0 
            || font32Resource == null
            || !fontsAvailable)
        {
            this.fontLayout = -1;
            fontType = -1;
            loadFontFiles("font32.dat", "font16.dat", "extfont.fnt");
        }
        
        loadFontData();
        loadDynamicFont();
    }
    
    public void loadResources()
    {
        try
        {
            if (ClientContext.getInstance().getCurrent().hasFeature(ProductProfile.FEATURE_LOAD_FONTS))
            {
                ensureFonts();
            }
            
            BufferedInputStream inStream = new BufferedInputStream(getClass().getResourceAsStream(
                ClientContext.getInstance().getCurrent().getLangResourcePath()));
            if (inStream == null) return;
            
            // The stream's available() count is taken as the resource size and read in one call;
            // the content is parsed only after the magic prefix matches.
            int size = inStream.available();
            byte[] content = new byte[size];
            inStream.read(content);
            inStream.close();
            
            if (checkMagic(content, 0) < 0) return;
            
            // Skip the magic and the byte after it; unlike loadFromBytes, the byte checkMagic
            // returns is not stored as fontType here.
            int startOffset = ATEN_RESOURCE_MAGIC.getBytes().length + 1;
            parseTable(content, startOffset, size - startOffset, stringTable);
            return;
        }
        catch (Exception ex)
        {
            Logger.getLogger(AppState.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Maps the default locale to a language constant; Chinese outside CN and TW, and any unlisted
     * language, yield LANG_ENGLISH.
     */
    private int detectLanguage()
    {
        Locale defaultLocale = Locale.getDefault();
        String lang = defaultLocale.getLanguage();
        String country = defaultLocale.getCountry();
        
        if (lang.equals("en"))
        {
            return LANG_ENGLISH;
        }
        else if (lang.equals("zh") && country.equals("CN"))
        {
            return LANG_CHINESE_SIMPLIFIED;
        }
        else if (lang.equals("zh") && country.equals("TW"))
        {
            return LANG_CHINESE_TRADITIONAL;
        }
        else if (lang.equals("ja"))
        {
            return LANG_JAPANESE;
        }
        else if (lang.equals("de"))
        {
            return LANG_GERMAN;
        }
        else if (lang.equals("ko"))
        {
            return LANG_KOREAN;
        }
        else if (lang.equals("ru"))
        {
            return LANG_RUSSIAN;
        }
        else
        {
            return LANG_ENGLISH;
        }
    }
    
    public int getFontType()
    {
        return this.fontType;
    }
    
    public void setFontType(int type)
    {
        this.fontType = type;
    }
    
    public int getFontLayout()
    {
        return this.fontLayout;
    }
    
    public void setFontLayout(int layout)
    {
        this.fontLayout = layout;
    }
    
    public boolean isModified()
    {
        if (this.savedFontType != this.fontType) return true;
        if (this.savedFontLayout != this.fontLayout) return true;
        
        return false;
    }
    
    public void readState(ObjectInputStream inStream)
        throws IOException, ClassNotFoundException
    {
        // Fields are read in the order writeState writes them, and both current and saved values
        // are set, so isModified is false afterwards.
        this.savedFontType = this.fontType = inStream.readInt();
        this.savedFontLayout =  this.fontLayout = inStream.readInt();
        
        this.fallbackStrings = (Map) inStream.readObject();
        this.resources = (Map) inStream.readObject();
    }
    
    public void writeState(ObjectOutputStream outStream)
        throws IOException
    {
        outStream.writeInt(fontType);
        outStream.writeInt(fontLayout);
        outStream.writeObject(fallbackStrings);
        outStream.writeObject(resources);
        savedFontType = fontType;
        savedFontLayout = fontLayout;
    }
    
    /**
     * Returns the byte right after the magic prefix as 0 to 255, or -1 when the prefix does not
     * match.
     */
    private int checkMagic(byte[] arr, int offset)
    {
        int index = offset;
        
        if (SystemUtils.regionMatches(arr, index, ATEN_RESOURCE_MAGIC.getBytes(), 0, ATEN_RESOURCE_MAGIC.getBytes().length))
        {
            int fontType = arr[index + ATEN_RESOURCE_MAGIC.getBytes().length] & 255;
            return fontType;
        }
        
        return -1;
    }
    
    /**
     * limit counts bytes from offset, header included: with offset 10, limit 100 and the 13-byte
     * magic, the table starts at 24 and spans 86 bytes, ending at 110.
     */
    public void loadFromBytes(byte[] data, int offset, int limit)
    {
        int index = offset;
        int type = checkMagic(data, index);
        if (type < 0) return;
        
        this.fontType = type;
        int tableStart = index + (ATEN_RESOURCE_MAGIC.getBytes().length + 1);
        parseTable(data, tableStart, limit - (tableStart - offset), fallbackStrings);
    }
    
    public void setLanguage(int lang)
    {
        this.language = new Integer(lang);
        resolvedLanguage = language;
        if (lang == LANG_AUTO) 
            resolvedLanguage = detectLanguage();
    }
    
    public int getLanguage()
    {
        return this.language;
    }
    
    public String translate(String name)
    {
        return translate(resolvedLanguage, name);
    }
    
    public String translate(int language, String name)
    {
        return translate(new Integer(language), name);
    }
    
    /**
     * Missing or empty text for a non-English language falls back to the English column. For
     * English an empty entry is returned as "", so translate does not go on to the fallback table.
     */
    private String lookupString(Map source, Integer lang, String name)
    {
        name = name.trim();
        String result = null;
        Map record = (Map) source.get(name);
        
        if (record != null)
        {
            result = (String) record.get(lang);
            if (result != null && !result.equals("")) return result;
            
            if (lang.intValue() != LANG_ENGLISH)
            {
                return (String)record.get(new Integer(LANG_ENGLISH));
            }
        }
        
        return result;
    }
    
    /**
     * Searches stringTable, then fallbackStrings, and returns the untrimmed name itself when
     * neither has a value.
     */
    public synchronized String translate(Integer langInt, String name)
    {
        String result = null;
        result = lookupString(stringTable, langInt, name);
        if (result == null)
            result = lookupString(fallbackStrings, langInt, name);
        if (result == null) return name;
        return result;
    }
    
    private int syncCode;
    private int syncValue;
    private byte resultCode;

    /** The code and value the device's clock-sync frame carries back (KNProtocolHandler). */
    public int getSyncCode()
    {
        return syncCode;
    }

    public int getSyncValue()
    {
        return syncValue;
    }

    /** The device's result of the last file or clock command. */
    public void setResultCode(byte code)
    {
        resultCode = code;
    }

    public TextRenderer getCharsetHelper()
    {
        return charsetHelper;
    }
    
    public void loadDynamicFont()
    {
        Object fontData = resources.get("dynamic.fnt");
        if (fontData == null) return;
        
        FontData.dynamicFont = ((RecordData)fontData).payload;
        setFontLayout(FontData.getDynamicLayout());
    }
    
    /**
     * x records the total size and y the write position, which appendData advances; the entry
     * replaces any resource with the same name.
     */
    public RecordData createEntry(int type, int size, String name)
    {
        RecordData rec = new RecordData();
        rec.type = type;
        rec.x = size;
        rec.payload = new byte[size];
        rec.name = name;
        rec.y = 0;
        resources.put(rec.name, rec);
        return rec;
    }
    
    public void appendData(RecordData rec, byte[] data, int count) 
    {
        // Copies at the current write position; callers keep y plus count within the size given to
        // createEntry.
        System.arraycopy(data, 0, rec.payload, rec.y, count);
        rec.y += count;
    }
    
    /**
     * font32.dat is required before anything is published; FontData.initFonts runs only when
     * extfont.fnt is present too.
     */
    public void loadFontData()
    {
        Object fontData32 = resources.get("font32.dat");
        if (fontData32 == null) return;
        
        FontData.font32 = ((RecordData)fontData32).payload;
        
        Object fontData16 = resources.get("font16.dat");
        if (fontData16 != null)
            FontData.font16 = ((RecordData)fontData16).payload;
        
        Object extFontData = resources.get("extfont.fnt");
        if (extFontData != null)
        {
            FontData.extFont = ((RecordData)extFontData).payload;
            FontData.initFonts();
        }
    }
    
    private int writeEntry(String fileName, byte[] data, int size)
    {
        RecordData rec = createEntry(0, size, fileName);
        appendData(rec, data, size);
        return 0;
    }
    
    /**
     * The three arrays are stored as resources only when the extended font file is found, which
     * needs font32 and font16 found as well; ret is 0 on every path.
     */
    int loadFontFiles(String name32, String name16, String extName)
    {
        int ret = 0;
        
        FontData.font32 = SystemUtils.readResourceBytes(name32);
        FontData.font16 = SystemUtils.readResourceBytes(name16);
        FontData.extFont = SystemUtils.readResourceBytes(extName);
        
        if (FontData.extFont != null)
        {
            FontData.initFonts();
            ret = writeEntry(name32, FontData.font32, FontData.font32.length);
            ret = writeEntry(name16, FontData.font16, FontData.font16.length);
            ret = writeEntry(extName, FontData.extFont, FontData.extFont.length);
        }
        
        return ret;
    }
    
    public ImageIcon getImageIcon(String imageName)
    {
        RecordData icon = (RecordData) resources.get(imageName);
        
        if (icon != null)
        {
            return new ImageIcon(icon.payload);
        }
        
        return null;
    }
}
