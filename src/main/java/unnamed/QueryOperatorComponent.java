/*
 * Adds a per-attribute comparison operator to the query binding inherited from QueryComponent,
 * kept in the display group's query-operator dictionary under the attribute's name. anOperator
 * reads and writes that entry, and generation maps the anOperator binding to a key path into it.
 */
package unnamed;

import com.apple.wo.d2w.generation.DTWTemplate;
import com.apple.wo.d2w.generation.Generation;

import next.wo.Association;
import next.wo.Context;

public class QueryOperatorComponent extends QueryComponent implements Generation
{
    String 	 anOperator()	 { return (String)super.displayGroup.queryOperator().valueForKey(
                                                                attribute().name());}

    void setAnOperator(String operator) { super.displayGroup.queryOperator().takeValueForKey(operator,
                                                                attribute().name());}

    public Association replacementAssociationForAssociation(Association association,
							String key,
							DTWTemplate template,
							Context context)
    {
        // For an attribute named price the path is displayGroup.queryOperator.price; value and all
        // other keys fall through to QueryComponent.
        if (key.equals("anOperator") ) {
            String  attributeName = attribute().name();
            return Association.associationWithKeyPath(
                        "displayGroup.queryOperator."+attributeName);
        }
        return(super.replacementAssociationForAssociation(association,key,template,context));
    }
}
