/*
 * Ties a to-one relationship's query value to one path in the display group's query-match
 * dictionary, built from the relationship name, a dot and a chosen destination attribute. valueKey
 * picks the attribute and _keypath assembles the path. value, setValue and the generated value
 * binding all share that path.
 */
package unnamed;

import com.apple.wo.d2w.generation.DTWTemplate;
import com.apple.wo.d2w.server.D2WComponent;

import java.util.Hashtable;

import next.eo.Attribute;
import next.eo.Entity;
import next.util.ImmutableVector;
import next.wo.Association;
import next.wo.Context;
import next.wo.DisplayGroup;

public class QueryToOneField extends D2WComponent {
    DisplayGroup displayGroup;
    static final Hashtable   keysToCache = new Hashtable();
    
    static {
        keysToCache.put("displayKeyWhenRelationship","dummyTrue");
    }
    
    public QueryToOneField() { 
        super(keysToCache); 
    }

    /**
     * A display key of userPresentableDescription is replaced by a real attribute. When the
     * primary key has several attributes, name or else title is used if the destination defines
     * it; otherwise the first primary key attribute is used. Any other key is returned as is.
     */
    String valueKey() {
        String key = displayKeyWhenRelationship();
        
        if (key.equals("userPresentableDescription")) { // Then we have compute the key ourselves
            Entity dest = relationship().destinationEntity();
            ImmutableVector pk = dest.primaryKeyAttributes();
            if (pk.size() > 1) { // There's more than one, we should look for some cannonical ones
                if (dest.attributeNamed("name") != null) return "name";
                if (dest.attributeNamed("title") != null) return "title";
            }
            // Ok, fill with the first pk.
            return ((Attribute) pk.firstElement()).name();
        }
        return key;
    }
    
    private String _keypath() {
        // For relationship customer and key title the path is customer.title, read and written
        // inside queryMatch.
        return new StringBuffer().
                 append(relationship().name()).
                 append(".").
                 append(valueKey()).
                 toString();
    }
    
    private Object _value;
    Object value() {
        // Cached after the first non-null read; setValue clears the cache.
        if (_value==null) {
            _value = displayGroup.queryMatch().valueForKey(_keypath());
        }
        return _value;
    }

    void setValue(Object value) {
        // Clearing the cache makes the next read return the value just stored.
        displayGroup.queryMatch().takeValueForKey(value,_keypath());
        _value = null;
    }

    public Association replacementAssociationForAssociation(Association association, String key, DTWTemplate template, Context context) {
        if (key.equals("value")) {
            return Association.associationWithKeyPath("displayGroup.queryMatch."+_keypath());
        }
        return super.replacementAssociationForAssociation(association,key,template,context);
    }
}
