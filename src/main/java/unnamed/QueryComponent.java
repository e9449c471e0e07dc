/*
 * Ties one attribute's query value to the display group's query-match dictionary, with the
 * attribute's name as the key, so value and setValue read and write that single entry. During
 * generation, replacementAssociationForAssociation swaps the value binding for an equivalent key
 * path and leaves every other key to the superclass.
 */
package unnamed;

import com.apple.wo.d2w.generation.DTWTemplate;
import com.apple.wo.d2w.generation.Generation;
import com.apple.wo.d2w.server.D2WComponent;

import next.wo.Association;
import next.wo.Context;
import next.wo.DisplayGroup;

/** Query Attribute
* value is bound to the display group's query match
*/
public class QueryComponent extends D2WComponent implements Generation
{
    DisplayGroup 		displayGroup;
    Object		 	value()	    { return displayGroup.queryMatch().valueForKey(
                                                                attribute().name());}
	
    void setValue(Object value)	    { displayGroup.queryMatch().takeValueForKey(
                                                                value,attribute().name());}
					
    public Association replacementAssociationForAssociation(Association association,
							String key,
							DTWTemplate template,
							Context context)
    {
        // For an attribute named price this yields the key path displayGroup.queryMatch.price, the
        // same entry the accessors use.
        if (key.equals("value")){
            String  attributeName = attribute().name();
            return Association.associationWithKeyPath(
                                "displayGroup.queryMatch."+attributeName);
        }
        return(super.replacementAssociationForAssociation(association,key,template,context));
    }
}
