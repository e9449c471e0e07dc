// Stand-in for the host framework: builds objects from property lists that name their class.
package next.eo;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * A dictionary with a "class" entry becomes an instance of that class, made by its constructor
 * that takes the unarchiver; that constructor reads the dictionary's other entries.
 */
public class KeyValueUnarchiver {
    private Map _plist;

    public KeyValueUnarchiver(Map plist) {
        _plist = plist;
    }

    public Object decodeRootObject() {
        try {
            Constructor constructor = Class.forName((String)_plist.get("class")).getDeclaredConstructor(KeyValueUnarchiver.class);
            constructor.setAccessible(true);
            return constructor.newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not unarchive " + _plist + ": " + e);
        }
    }

    public Object decodeObjectForKey(String key) {
        Object value = _plist.get(key);
        if (value instanceof Map && ((Map)value).containsKey("class")) return new KeyValueUnarchiver((Map)value).decodeRootObject();
        return value;
    }
}
