/*
 * Supplies header actions for a direct-to-web page. manipulatedEntity reads the entity of the
 * current page through the session. The two click actions both work on entityInList: one opens a
 * query page for that entity, and the other creates a new object of it and opens an edit page on
 * that object.
 */
package unnamed;

import com.apple.wo.d2w.server.D2WComponent;
import com.apple.wo.d2w.server.InspectPageInterface;

import next.eo.EnterpriseObject;
import next.eo.Entity;
import next.wo.Component;

public class D2WHeader extends D2WComponent
{
    /**
     * Entity of the current row; both click actions call name() on it, so it must be set before
     * either runs.
     */
    Entity entityInList;
    
    Entity manipulatedEntity()
    {
        return d2wSession().entityFromPage( context().page( ) );
    }

    /**
     * Ignores the value, so manipulatedEntity keeps deriving the entity from the current page.
     */
    void setManipulatedEntity( Entity _entity )
    {
        // do nothing.
    }

    Component findEntityClicked()
    {
        // Any throwable, errors included, is printed to standard output, and the method then
        // returns null instead of propagating it.
        try
        {
            return (Component)d2wSession().queryPageForEntityNamed(
                        entityInList.name() );
        }
        catch (Throwable t)
        {
            t.printStackTrace( System.out );
        }

        return null;
    }

    Component newObjectClicked()
    {
        Component result = null;

        // Read-only entities get no new object, and the method returns null.
        if ( !entityInList.isReadOnly() )
        {
            // The instance comes from the entity's class description with the session's default
            // editing context; the second argument is null.
            EnterpriseObject eo =
                (EnterpriseObject)entityInList
                    .classDescriptionForInstances().createInstanceWithEditingContext(
                      session().defaultEditingContext(), null );
    
            InspectPageInterface ipi =
                d2wSession().editPageForEntityNamed( entityInList.name() );
            ipi.setObject( eo );
            // The page is set up through the interface but returned as a Component, so it must be
            // both.
            result = (Component)ipi;
        }
    
        return result;
    }
}
