/*
 * Displays a to-one related object and links to its inspect page. _relatedObject reads the object
 * stored at propertyKey on eo(), and both toOneDescription and toOneClicked build on it at
 * runtime. During template generation, replacementAssociationForAssociation rewrites the same two
 * bindings into a currentObject key path and a key path to a generated method name.
 */
package unnamed;

import com.apple.wo.d2w.generation.DTWTemplate;
import com.apple.wo.d2w.generation.Generation;
import com.apple.wo.d2w.server.D2WComponent;
import com.apple.wo.d2w.server.InspectPageInterface;
import com.apple.wo.d2w.server.Services;

import next.eo.EnterpriseObject;
import next.wo.Association;
import next.wo.Component;
import next.wo.Context;

public class DisplayToOne
        extends D2WComponent
        implements Generation
{
    /**
     * Returns null when there is no current object; a value at propertyKey that is not an
     * EnterpriseObject throws ClassCastException.
     */
    private EnterpriseObject _relatedObject( )
    {
        if ( eo( ) == null )
        {
            return null;
        }
        String key = propertyKey();
        return (EnterpriseObject)eo().valueForKey( key );
    }

    Object toOneDescription()
    {
        EnterpriseObject eo = _relatedObject( );
        // With no related object the description is null.
        if ( eo != null )
        {
            // The key userPresentableDescription is answered by the object's own method; any other
            // key goes through valueForKey. displayKeyWhenRelationship must not be null here.
            if ( displayKeyWhenRelationship( ).equals( "userPresentableDescription" ) )
            {
                return eo.userPresentableDescription();
            }
            return eo.valueForKey( displayKeyWhenRelationship( ) );
        }
        return null;
    }

    /**
     * Precondition: a related object must exist, since entityName() is called on it directly.
     */
    Component toOneClicked()
    {
        EnterpriseObject eo = _relatedObject( );
        // The inspect page is chosen by the related object's own entity name, and it returns to
        // the current page.
        InspectPageInterface ipi =
                d2wSession().inspectPageForEntityNamed( eo.entityName() );
        ipi.setObject( eo );
        ipi.setNextPage( context().page( ) );
        return (Component)ipi;
    }

    String methodNameForToOneClicked()
    {
        // Joins to, the capitalized propertyKey and Clicked, giving something like
        // toCustomerClicked for propertyKey customer.
        return new StringBuffer( "to" )
                .append( Services.capitalize( propertyKey() ) )
                .append( "Clicked" )
                .toString();
    }

    @Override
    public Association replacementAssociationForAssociation( Association association,
                                                             String     bindingName,
                                                             DTWTemplate     templateGen,
                                                             Context    context )
    {
        if ( bindingName.equals( "toOneDescription" ) )
        {
            String key = propertyKey();
            // For propertyKey customer and display key name this builds
            // currentObject.customer.name; the display key is appended as given,
            // userPresentableDescription included.
            String aString =
                    new StringBuffer( "currentObject." )
                    .append( key )
                    .append( "." )
                    .append( displayKeyWhenRelationship( ) )
                    .toString();
            return Association.associationWithKeyPath( aString );
        }
        else if ( bindingName.equals( "toOneClicked" ) )
        {
            // Java is generated before the key path to the generated method name is returned.
            templateGen.generateJavaForComponent( this );
            return Association.associationWithKeyPath(
                    methodNameForToOneClicked() );
        }
        return super.replacementAssociationForAssociation(
                    association,
                    bindingName,
                    templateGen,
                    context );
    }
}
