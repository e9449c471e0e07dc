/*
 * Converts between ASCII property-list text and plain Java collections using the dd-plist library.
 * propertyListFromString parses the text, then javaObject rebuilds the tree recursively, and
 * stringFromPropertyList runs the other way through the library's own conversion.
 */
package com.apple.wo.d2w.common;

import com.dd.plist.ASCIIPropertyListParser;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.text.ParseException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads and writes old-style ASCII property lists: dictionaries are Hashtables, arrays are
 * Vectors and strings are Strings.
 */
public class PropertyListUtilities {

    public static Object propertyListFromString(String string) throws ParseException {
        return javaObject(ASCIIPropertyListParser.parse(string));
    }

    private static Object javaObject(NSObject object) {
        if (object instanceof NSDictionary) {
            Hashtable dictionary = new Hashtable();
            // Each value is converted before it is stored, so nested dictionaries and arrays come
            // back as Hashtables and Vectors at every depth.
            for (String key : ((NSDictionary)object).allKeys()) dictionary.put(key, javaObject(((NSDictionary)object).objectForKey(key)));
            return dictionary;
        }
        if (object instanceof NSArray) {
            Vector array = new Vector();
            for (NSObject element : ((NSArray)object).getArray()) array.addElement(javaObject(element));
            return array;
        }
        // Any other node is a leaf that the library turns into its own Java value.
        return object.toJavaObject();
    }

    /**
     * The dictionary must hold only Hashtables, Vectors and Strings.
     */
    public static String stringFromPropertyList(Hashtable dictionary) {
        // The cast holds because a Hashtable is a Map, which the library converts to an
        // NSDictionary.
        return ((NSDictionary)NSObject.fromJavaObject(dictionary)).toASCIIPropertyList();
    }
}
