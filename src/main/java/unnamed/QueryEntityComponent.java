/*
 * Gathers query values for an entity in its own display group. When the query action fires, it
 * returns that entity's list page, fed by a fresh database data source restricted to matching
 * objects. The constructor hands keysToCache to the superclass and attaches the display group to a
 * data source for the entity. During generation the queryClicked binding also generates Java for
 * the component and archives the display group as displayGroup.
 */
package unnamed;

import com.apple.wo.d2w.generation.DTWTemplate;
import com.apple.wo.d2w.generation.Generation;
import com.apple.wo.d2w.server.D2WComponent;
import com.apple.wo.d2w.server.ListPageInterface;

import java.util.Hashtable;

import next.eo.DatabaseDataSource;
import next.wo.Association;
import next.wo.Component;
import next.wo.Context;
import next.wo.DisplayGroup;

/*
   Searches for entity.
   When the query button is clicked, builds a qualifier from the display group's query values
   and shows a list page using it.
*/
public class QueryEntityComponent extends D2WComponent  implements Generation
{
 
    DisplayGroup 	displayGroup;

    static final 	Hashtable	keysToCache = new Hashtable();
    static
    {
        keysToCache.put("componentName","property");
        keysToCache.put("displayPropertyKeys","entity");
    }

    public QueryEntityComponent()
    {
        super(keysToCache);
	displayGroup = new DisplayGroup();
        displayGroup.setDataSource(new DatabaseDataSource(d2wSession().defaultEditingContext(),entity().name()));
    }
	
    Component queryClicked()
    {
        DatabaseDataSource ds = new DatabaseDataSource(session().defaultEditingContext(),
                                                entity().name());
        // Built from the values entered so far, the qualifier limits what the list page fetches.
        ds.setAuxiliaryQualifier(displayGroup.qualifierFromQueryValues());
        ListPageInterface lpi = d2wSession().listPageForEntityNamed(entity().name());
        lpi.setDataSource(ds);
        return((Component)lpi);
    }
	
    public Association replacementAssociationForAssociation(Association association,
							   String key,
							   DTWTemplate template,
							   Context context)
    {
        if (key.equals("queryClicked") ) {
            template.generateJavaForComponent(this);
            template.archiveObject(displayGroup,"displayGroup");
        }
        return(super.replacementAssociationForAssociation(association,key,template,context));
    }
}
