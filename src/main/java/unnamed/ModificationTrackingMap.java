/*
 * Insertion-ordered map that sets a dirty flag on every put, remove or clear, even one that
 * changes nothing. Callers poll isModified and reset the flag with clearModified.
 */
package unnamed;

import java.util.LinkedHashMap;

public class ModificationTrackingMap extends LinkedHashMap
{
    boolean modified = false;

    public boolean isModified() { return modified; }

    public void clearModified() { this.modified = false; }

    public Object remove(Object key) {
        modified = true;
        return super.remove(key);
    }

    public Object put(Object key, Object value) {
        modified = true;
        return super.put(key, value);
    }

    public void clear() {
        modified = true;
        super.clear();
    }
}
