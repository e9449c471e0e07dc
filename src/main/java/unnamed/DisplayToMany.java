/*
 * Displays a to-many relationship of the current object and links to a list page for the
 * relationship's destination entity. At runtime, list and shouldDisplay read the relationship
 * value from eo(). During template generation, replacementAssociationForAssociation turns the same
 * bindings into a fixed YES or NO, currentObject key paths, or constant values. It also generates
 * Java for the component before it names the inspect action method.
 */
package unnamed;

import com.apple.wo.d2w.generation.DTWTemplate;
import com.apple.wo.d2w.generation.Generation;
import com.apple.wo.d2w.server.D2WComponent;
import com.apple.wo.d2w.server.ListPageInterface;
import com.apple.wo.d2w.server.Services;

import next.eo.DataSource;
import next.eo.DetailDataSource;
import next.util.ImmutableVector;
import next.wo.Association;
import next.wo.Component;
import next.wo.Context;

public class DisplayToMany
        extends D2WComponent
        implements Generation
{
    /**
     * Returns null when there is no current object. Otherwise it casts the value at propertyKey to
     * ImmutableVector, so a value of any other type throws ClassCastException.
     */
    ImmutableVector list()
    {
        if ( eo( ) == null )
        {
            return null;
        }

        String key = propertyKey();
        return (ImmutableVector)eo().valueForKey( key );
    }

    /**
     * Ignores the value; list is always recomputed from eo().
     */
    void setList( Object anObject )
    {
        // do nothing
    }

    /**
     * True whenever a current object exists and its relationship value is non-null, even when the
     * vector is empty.
     */
    boolean shouldDisplay()
    {
        if ( list() != null )
        {
            return true;
        }
        return false;
    }

    String inspectArrayClickedString()
    {
        return "inspectArrayClicked";
    }

    /**
     * Builds a detail data source that follows propertyKey from dataSource(), restricted to rows
     * related to eo(), and hands it to a list page for the destination entity.
     */
    Component inspectArrayClicked()
    {
        DataSource ds = new DetailDataSource( dataSource(), propertyKey() );
        ds.qualifyWithRelationshipKeyAndObject( propertyKey(), eo() );
        ListPageInterface lpi =
                d2wSession().listPageForEntityNamed( relationship( ).destinationEntity().name() );
        lpi.setDataSource( ds );
        // The current page becomes the list page's next page, so the list can lead back here.
        lpi.setNextPage( context().page( ) );
        return (Component)lpi;
    }

    void setInspectArrayClicked( Object inspectArrayClicked )
    {
        // do nothing
    }

    /**
     * Joins inspect, the capitalized propertyKey and Clicked; for propertyKey items this gives
     * something like inspectItemsClicked.
     */
    String methodNameInspectArrayClicked()
    {
        return new StringBuffer( "inspect" )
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
        // shouldDisplay is evaluated once, at generation time, and frozen into a YES or NO key
        // path.
        if ( bindingName.equals( "shouldDisplay" ) )
        {
            if ( shouldDisplay() )
            {
                return Association.associationWithKeyPath( "YES" );
            }
            return Association.associationWithKeyPath( "NO" );
        }
        else if ( bindingName.equals( "list" ) )
        {
            // For propertyKey items the binding becomes currentObject.items, which is read from
            // each object at runtime.
            String aString =
                    new StringBuffer( "currentObject." )
                    .append( propertyKey() )
                    .toString();
            return Association.associationWithKeyPath( aString );
        }
        else if ( bindingName.equals( "displayKeyWhenRelationship" ) )
        {
            return Association.associationWithValue(
                    displayKeyWhenRelationship() );
        }
        else if ( bindingName.equals( "inspectArrayClickedString" ) )
        {
            // Java for the component is generated first; the method name is then returned as a
            // constant value, not as a key path.
            templateGen.generateJavaForComponent( this );
            return Association.associationWithValue(
                    methodNameInspectArrayClicked() );
        }

        // Any other binding is handled by D2WComponent.
        return super.replacementAssociationForAssociation(
                    association,
                    bindingName,
                    templateGen,
                    context );
    }
}
