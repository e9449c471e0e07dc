/*
 * Assignment whose value is a key path, resolved against the D2W context whenever it is read.
 */
package com.apple.wo.d2w.server;

import next.eo.KeyValueUnarchiver;

class KeyValueAssignment extends Assignment {

    KeyValueAssignment(KeyValueUnarchiver unarchiver) {
        super(unarchiver);
    }

    KeyValueAssignment(String key, String value) {
        super(key, value);
    }

    /**
     * The stored value must be a String key path, or the cast fails. The result is looked up again
     * on each call rather than cached.
     */
    Object value(D2WContext context) {
        return context.valueForKeyPath((String)_value);
    }

    String valueString() {
        return _value.toString();
    }
    
}
