// Stand-in for the host framework: turns objects into property lists that name their class.
package next.eo;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * An object with an encodeWithKeyValueArchiver method is archived as a dictionary of its class
 * and what it encodes; any other value is kept as it is.
 */
public class KeyValueArchiver {
    private Hashtable _dictionary = new Hashtable();

    public void encodeObject(Object object, String key) {
        try {
            Method encode = object.getClass().getMethod("encodeWithKeyValueArchiver", KeyValueArchiver.class);
            KeyValueArchiver archiver = new KeyValueArchiver();
            archiver.encodeObject(object.getClass().getName(), "class");
            encode.invoke(object, archiver);
            object = archiver.dictionary();
        } catch (NoSuchMethodException e) {
            // a plain value
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        _dictionary.put(key, object);
    }

    public Hashtable dictionary() {
        return _dictionary;
    }
}
