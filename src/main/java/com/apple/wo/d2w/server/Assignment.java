package com.apple.wo.d2w.server;

import java.util.Vector;

import next.eo.KeyValueUnarchiver;
import next.util.ImmutableVector;

/**
 * The right-hand side of a rule: a key and its value. An array value is kept as an ImmutableVector.
 */
class Assignment {
    String _key;
    Object _value;

    /**
     * Archived as { class = com.apple.wo.d2w.server.Assignment; key = pageName; value = unnamed.D2WPage; }.
     */
    Assignment(KeyValueUnarchiver unarchiver) {
        this((String)unarchiver.decodeObjectForKey("key"), unarchiver.decodeObjectForKey("value"));
    }

    Assignment(String key, Object value) {
        _key = key;
        _value = value instanceof Vector ? new ImmutableVector((Vector)value) : value;
    }

    String key() {
        return _key;
    }

    Object value(D2WContext context) {
        return _value;
    }

    String valueString() {
        return String.valueOf(_value);
    }
}
