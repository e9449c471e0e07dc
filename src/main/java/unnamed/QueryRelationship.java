/*
 * Presents a relationship in a query by exposing the display group's whole query-match dictionary
 * as its value, while setValue accepts and drops any input. keysToCache goes to the superclass
 * constructor. During generation the relationship name and displayKeyWhenRelationship bindings
 * become constant associations holding their current values, and other keys go to the superclass.
 */
package unnamed;

import com.apple.wo.d2w.generation.DTWTemplate;
import com.apple.wo.d2w.generation.Generation;
import com.apple.wo.d2w.server.D2WComponent;

import java.util.Hashtable;

import next.wo.Association;
import next.wo.Context;
import next.wo.DisplayGroup;

public class QueryRelationship extends D2WComponent implements Generation {
    static final Hashtable 	keysToCache = new Hashtable();
    static
    {
        keysToCache.put("displayKeyWhenRelationship","dummyTrue");
    }
			
    public QueryRelationship() { super(keysToCache); }
	
    DisplayGroup displayGroup;
    
    private Object _value;
    
    Object value() {
        // Only a non-null result is kept, so the display group is asked again until it returns
        // one.
        if (_value==null) {
            _value = displayGroup.queryMatch();
        }
        return _value;
    }
    
    void setValue(Object value) {
    }
    
    public Association replacementAssociationForAssociation(Association association,
							String key,
							DTWTemplate template,
							Context context)
    {
        if (key.equals("d2wContext.relationship.name")) {
            return Association.associationWithValue(relationship().name());
        }
        if (key.equals("d2wContext.displayKeyWhenRelationship")) {
            return Association.associationWithValue(displayKeyWhenRelationship());
        }
        return(super.replacementAssociationForAssociation(association,key,template,context));
    }
}
