// Stand-in for the host framework: the base object with key-value coding.
package next.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Key-value coding: a key is answered by a method of that name (setKey for writes), else by a
 * field key or _key, whatever their access. Maps answer their entries.
 */
public class NextObject {
    private static final Hashtable _accessors = new Hashtable();
    private static final Object NONE = new Object();

    public NextObject() {
    }

    public Object valueForKey(String key) {
        return get(accessor(getClass(), key, false), this, key);
    }

    public void takeValueForKey(Object value, String key) {
        set(accessor(getClass(), key, true), this, value, key);
    }

    protected void finalize() {
    }

    /**
     * Follows a dotted key path from target; a null on the way gives null, and an array gives the
     * array of its elements' values, but its count for "count".
     */
    public static Object valueForKeyPath(Object target, String keyPath) {
        for (String key : keyPath.split("\\.")) {
            if (target == null) return null;
            if (target instanceof ImmutableVector && key.equals("count")) {
                target = ((ImmutableVector)target).size();
            } else if (target instanceof ImmutableVector) {
                Vector values = new Vector();
                for (Enumeration e = ((ImmutableVector)target).elements(); e.hasMoreElements(); ) values.addElement(valueForKeyPath(e.nextElement(), key));
                target = new ImmutableVector(values);
            } else if (target instanceof NextObject) target = ((NextObject)target).valueForKey(key);
            else if (target instanceof Map) target = ((Map)target).get(key);
            else target = get(accessor(target.getClass(), key, false), target, key);
        }
        return target;
    }

    public static void takeValueForKeyPath(Object target, Object value, String keyPath) {
        int dot = keyPath.lastIndexOf('.');
        if (dot != -1) target = valueForKeyPath(target, keyPath.substring(0, dot));
        String key = keyPath.substring(dot + 1);
        if (target instanceof NextObject) ((NextObject)target).takeValueForKey(value, key);
        else if (target instanceof Map) ((Map)target).put(key, value);
        else if (target != null) set(accessor(target.getClass(), key, true), target, value, key);
    }

    private static AccessibleObject accessor(Class aClass, String key, boolean forWrite) {
        String id = aClass.getName() + (forWrite ? " set " : " get ") + key;
        Object found = _accessors.get(id);
        if (found == null) {
            found = lookUp(aClass, key, forWrite);
            _accessors.put(id, found == null ? NONE : found);
        }
        return found == NONE ? null : (AccessibleObject)found;
    }

    private static AccessibleObject lookUp(Class aClass, String key, boolean forWrite) {
        // Reads look only for a method named exactly as the key, so a getKey or isKey method is
        // never found here, though the framework's key-value coding also accepts those forms.
        String name = forWrite ? "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1) : key;
        for (Class c = aClass; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == (forWrite ? 1 : 0)
                        && !Modifier.isStatic(m.getModifiers()) && m.trySetAccessible()) return m;
            }
        }
        for (Class c = aClass; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ((f.getName().equals(key) || f.getName().equals("_" + key))
                        && !Modifier.isStatic(f.getModifiers()) && f.trySetAccessible()) return f;
            }
        }
        return null;
    }

    private static Object get(AccessibleObject accessor, Object target, String key) {
        if (accessor == null) throw new IllegalArgumentException(target.getClass().getName() + " has no key " + key);
        try {
            if (accessor instanceof Field) return ((Field)accessor).get(target);
            return ((Method)accessor).invoke(target);
        } catch (InvocationTargetException e) {
            throw rethrown(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(AccessibleObject accessor, Object target, Object value, String key) {
        if (accessor == null) throw new IllegalArgumentException(target.getClass().getName() + " has no key " + key);
        try {
            if (accessor instanceof Field) ((Field)accessor).set(target, value);
            else ((Method)accessor).invoke(target, value);
        } catch (InvocationTargetException e) {
            throw rethrown(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * An exception thrown by an accessor goes on unchanged; a checked one is wrapped.
     */
    private static RuntimeException rethrown(Throwable t) {
        if (t instanceof RuntimeException) return (RuntimeException)t;
        if (t instanceof Error) throw (Error)t;
        return new RuntimeException(t);
    }
}
