/*
 * Opens a list page for a to-many relationship of the current object. The action builds a detail
 * data source qualified by eo() and opens a list page for the destination entity, with the current
 * page as its next page. During generation, the inspectArrayClicked binding makes the template
 * write the component's Java and is rebound to a generated method name.
 */
package unnamed;

import com.apple.wo.d2w.generation.DTWTemplate;
import com.apple.wo.d2w.generation.Generation;
import com.apple.wo.d2w.server.D2WComponent;
import com.apple.wo.d2w.server.ListPageInterface;
import com.apple.wo.d2w.server.Services;

import next.eo.DataSource;
import next.eo.DetailDataSource;
import next.wo.Association;
import next.wo.Component;
import next.wo.Context;

public class DisplayToManyFault
        extends D2WComponent
        implements Generation
{
    Component inspectArrayClicked()
    {
        // The detail source follows propertyKey from dataSource(), and the qualifier restricts it
        // to rows related to eo().
        DataSource ds = new DetailDataSource( dataSource(), propertyKey() );
        ds.qualifyWithRelationshipKeyAndObject( propertyKey(), eo() );
        ListPageInterface lpi =
                d2wSession().listPageForEntityNamed( relationship( ).destinationEntity().name() );
        lpi.setDataSource( ds );
        lpi.setNextPage( context().page( ) );
        return (Component)lpi;
    }

    String methodNameInspectArrayClicked()
    {
        // Joins inspect, the capitalized propertyKey and Clicked to form the generated method
        // name.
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
        if ( bindingName.equals( "inspectArrayClicked" ) )
        {
            // Java is generated first; the binding then becomes a key path to the generated name,
            // something like inspectItemsClicked for propertyKey items.
            templateGen.generateJavaForComponent( this );
            return Association.associationWithKeyPath(
                    methodNameInspectArrayClicked() );
        }

        // Any other binding goes to D2WComponent unchanged.
        return super.replacementAssociationForAssociation(
                    association,
                    bindingName,
                    templateGen,
                    context );
    }
}
