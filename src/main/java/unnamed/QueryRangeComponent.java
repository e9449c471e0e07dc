/*
 * Binds an attribute's lower and upper query bounds to the display group's query-min and query-max
 * dictionaries, both keyed by the attribute's name. Each accessor pair reads or writes its own
 * entry. During generation the minValue and maxValue bindings become key paths into those same
 * entries, and other keys go to the superclass.
 */
package unnamed;

import com.apple.wo.d2w.generation.DTWTemplate;
import com.apple.wo.d2w.server.D2WComponent;

import next.wo.Association;
import next.wo.Context;
import next.wo.DisplayGroup;

public class QueryRangeComponent extends D2WComponent
{
    /**
     * Must be set before any of the bound accessors runs.
     */
    DisplayGroup displayGroup;
				
    Object minValue() {
        String  attributeName = attribute().name();
        return(displayGroup.queryMin().valueForKey(attributeName));
    }
    void setMinValue(Object value)
    {
        displayGroup.queryMin().takeValueForKey(value,attribute().name());
    }
    Object maxValue()    {
        return(displayGroup.queryMax().valueForKey(attribute().name()));
    }
    void setMaxValue(Object value)
    {
        displayGroup.queryMax().takeValueForKey(value,attribute().name());
    }

    public Association replacementAssociationForAssociation(Association association,
							String key,
							DTWTemplate template,
							Context context)
    {
        // With an attribute named price, minValue maps to displayGroup.queryMin.price and maxValue
        // to displayGroup.queryMax.price.
        if (key.equals("minValue") ) {
            String  attributeName = attribute().name();
            return Association.associationWithKeyPath(
                                "displayGroup.queryMin."+attributeName);
        }
        if (key.equals("maxValue") ) {
            String  attributeName = attribute().name();
            return Association.associationWithKeyPath(
                                   "displayGroup.queryMax."+attributeName);
         }
        return(super.replacementAssociationForAssociation(association,key,template,context));
    }
}
