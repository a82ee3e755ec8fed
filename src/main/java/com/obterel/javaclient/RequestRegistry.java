/*
 * Tracks active FileSystemImageJob requests by id in two insertion-ordered maps kept in step: one
 * maps to the RequestEntry that runs the job, the other to the job itself. addRequest runs a job
 * and registers it only on success. rekey moves both entries to a new id. The close methods
 * unmount entries before dropping them.
 */
package com.obterel.javaclient;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;

public class RequestRegistry
{
    public static final int DEFAULT_CAPACITY = 1024;

    Map   handlesById;
    Map   eventsById;

    /**
     * Returns the entry's last result. The job's progress is set to the session size before the
     * check, and a negative result leaves the job unregistered, so later lookups by its id return
     * null.
     */
    public int addRequest(FileSystemImageJob req)
    {
        int next;
        if(req.getMethod() == 5)
        {
            
        }
        RequestEntry entry = RequestEntry.execute(req, null);
        req.setProgress(entry.getSession().getSize());
        next = entry.getLastResult();
        if(next >= 0)
        {
            Integer key = new Integer(req.getId());
            handlesById.put(key, entry);
            eventsById.put(key, req);
        }
        return next;
    }

    public RequestEntry getRequest(int req)
    {
        Integer key = new Integer(req);
        return (RequestEntry) handlesById.get(key);
    }

    /**
     * prevId must be registered, or the job lookup is null and setId throws NullPointerException;
     * any entry already under newId is replaced.
     */
    public void rekey(int prevId, int newId)
    {
        RequestEntry handler = getRequest(prevId);
        handlesById.remove(new Integer(prevId));
        handlesById.put(new Integer(newId), handler);
        FileSystemImageJob req = (FileSystemImageJob)eventsById.get(new Integer(prevId));
        req.setId(newId);
        eventsById.remove(new Integer(prevId));
        eventsById.put(new Integer(newId), req);
    }
    
    /**
     * Unmounts every entry in insertion order, then clears both maps.
     */
    public void closeAll(JFrame parentFrame)
    {
        int size = handlesById.size();
        int i = 0;
        Iterator it = handlesById.entrySet().iterator();
        while (i < size)
        {
            Map.Entry pairs = (Map.Entry)it.next();
            Integer key = (Integer)pairs.getKey();
            RequestEntry handler = (RequestEntry)pairs.getValue();
            handler.unmount(parentFrame);
            
            i++;
        }
        handlesById.clear();
        eventsById.clear();
    }
    
    

    /**
     * Unknown ids are skipped for unmounting; the key is removed from both maps either way.
     */
    public void closeRequest(JFrame parentFrame, int req)
    {
        Integer key = new Integer(req);
        RequestEntry handler = (RequestEntry)handlesById.get(key);
        if(handler != null)
        {
            handler.unmount(parentFrame);
        }
        handlesById.remove(key);
        eventsById.remove(key);
    }

    public RequestRegistry()
    {
        handlesById = new LinkedHashMap();
        eventsById = new LinkedHashMap();
    }

    public void reset()
    {
    }
}
