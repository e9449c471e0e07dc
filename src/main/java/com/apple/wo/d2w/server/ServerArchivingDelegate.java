/*
 * Converts values at the archiving boundary in both directions: objectForPropertyList upgrades a
 * dictionary tagged with class Settings on the way in and passes anything else through, while
 * propertyListForObject walks vectors and tables recursively on the way out, so their leaves end
 * as entity names or text.
 */
package com.apple.wo.d2w.server;

import com.apple.wo.d2w.common.ArchivingDelegate;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import next.eo.Entity;
import next.util.ImmutableVector;

/**
 * Reads a dictionary whose class is Settings as ServerSideSettings; writes entities as their
 * names, arrays as Vectors and any other value as its text.
 */
class ServerArchivingDelegate implements ArchivingDelegate {
    /**
     * One shared instance is enough because the delegate keeps no state of its own.
     */
    static ServerArchivingDelegate instance = new ServerArchivingDelegate();

    public Object objectForPropertyList(Object propertyList) {
        if (propertyList instanceof Hashtable && "Settings".equals(((Hashtable)propertyList).get("class"))) {
            return new ServerSideSettings((Hashtable)propertyList);
        }
        return propertyList;
    }

    public Object propertyListForObject(Object object) {
        if (object instanceof Entity) return ((Entity)object).name();
        // An ImmutableVector is unwrapped first, so it then takes the Vector branch below.
        if (object instanceof ImmutableVector) object = ((ImmutableVector)object).vector();
        if (object instanceof Vector) {
            Vector array = new Vector();
            for (Enumeration e = ((Vector)object).elements(); e.hasMoreElements(); ) array.addElement(propertyListForObject(e.nextElement()));
            return array;
        }
        if (object instanceof Hashtable) {
            Hashtable dictionary = new Hashtable();
            for (Enumeration e = ((Hashtable)object).keys(); e.hasMoreElements(); ) {
                Object key = e.nextElement();
                // Keys are kept as they are; only the values are converted.
                dictionary.put(key, propertyListForObject(((Hashtable)object).get(key)));
            }
            return dictionary;
        }
        // Any other leaf, such as a number, is sent as its toString text.
        return object.toString();
    }
}
