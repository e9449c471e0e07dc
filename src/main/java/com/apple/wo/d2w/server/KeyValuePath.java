package com.apple.wo.d2w.server;

import next.util.NextObject;

/**
 * Dotted key paths such as "application.allEntities", followed by the host's key-value coding one
 * key at a time; a null on the way gives null, and a set with no object to set on does nothing.
 */
class KeyValuePath {

    static Object valueForKeyPathOnObject(String keyPath, Object target) {
        return NextObject.valueForKeyPath(target, keyPath);
    }

    static void takeValueForKeyPathOnObject(Object value, String keyPath, Object target) {
        NextObject.takeValueForKeyPath(target, value, keyPath);
    }
}
