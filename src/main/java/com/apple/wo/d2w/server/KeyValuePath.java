package com.apple.wo.d2w.server;

import java.util.StringTokenizer;

import next.util.NextObject;

/**
 * Dotted key paths such as "application.allEntities", followed one key at a time; a null on the
 * way gives null.
 */
class KeyValuePath {

    static Object valueForKeyPathOnObject(String keyPath, Object target) {
        StringTokenizer keys = new StringTokenizer(keyPath, ".");
        while (target != null && keys.hasMoreTokens()) {
            target = NextObject.valueForKeyPath(target, keys.nextToken());
        }
        return target;
    }

    /**
     * Sets the last key on the object that the rest of the path leads to, if there is one.
     */
    static void takeValueForKeyPathOnObject(Object value, String keyPath, Object target) {
        int lastDot = keyPath.lastIndexOf('.');
        Object owner = valueForKeyPathOnObject(keyPath.substring(0, lastDot), target);
        if (owner != null) {
            NextObject.takeValueForKeyPath(owner, value, keyPath.substring(lastDot + 1));
        }
    }
}
