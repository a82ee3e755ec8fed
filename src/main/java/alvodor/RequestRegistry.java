/*
 * Keeps ImageCache objects and the ImageJob that produced each one, both keyed by the job's file
 * id in insertion-ordered maps. register builds a cache for a job and stores the builder's size as
 * the job's index. It keeps the pair only when the cache's result is nonnegative, and returns that
 * result either way. lookup fetches a cache by id; remove and clearAll close caches before
 * dropping them from both maps.
 */
package alvodor;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestRegistry
{
    public static final int DEFAULT_CAPACITY = 1024;
    Map entries;
    Map requests;

    RequestRegistry()
    {
        entries = new LinkedHashMap();
        requests = new LinkedHashMap();
    }

    public int register(ImageJob imagejob)
    {
        if(imagejob.getMethod() == 5);
        ImageCache imagecache = ImageCache.create(imagejob, null);
        imagejob.setIndex((int)imagecache.builder.size());
        int i = imagecache.getResult();
        // only successfully created caches are kept, keyed by file id
        if(i >= 0)
        {
            Integer integer = new Integer(imagejob.getFileId());
            entries.put(integer, imagecache);
            requests.put(integer, imagejob);
        }
        return i;
    }

    ImageCache lookup(int i)
    {
        Integer integer = new Integer(i);
        ImageCache imagecache = (ImageCache)entries.get(integer);
        return imagecache;
    }

    public void clearAll()
    {
        int i = entries.size();
        Iterator iterator = entries.entrySet().iterator();
        for(int j = 0; j < i; j++)
        {
            java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
            Integer integer = (Integer)entry.getKey();
            ImageCache imagecache = (ImageCache)entry.getValue();
            imagecache.close();
        }

        entries.clear();
        requests.clear();
    }

    /**
     * Expects a registered id, because the cache fetched for it is closed without a null check.
     */
    public void remove(int i)
    {
        Integer integer = new Integer(i);
        ImageCache imagecache = (ImageCache)entries.get(integer);
        imagecache.close();
        entries.remove(integer);
        requests.remove(integer);
    }

    public void reset()
    {
    }
}
