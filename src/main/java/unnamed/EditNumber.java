/*
 * Number editor that classes an attribute as decimal or not by its value class name. During
 * generation it freezes that answer into the isDecimalNumber binding, and leaves every other
 * binding to EditComponent.
 */
package unnamed;

import com.apple.wo.d2w.generation.DTWTemplate;
import com.apple.wo.d2w.generation.Generation;

import next.wo.Association;
import next.wo.Context;

public class EditNumber
        extends EditComponent
        implements Generation
{
    public boolean isDecimalNumber( )
    {
        // Only the exact class name NSNumber counts as non-decimal; any other name,
        // NSDecimalNumber for example, answers true.
        if ( attribute().valueClassName().equals( "NSNumber" ) )
        {
            return false;
        }
        return true;
    }

    @Override
    public Association replacementAssociationForAssociation( Association association,
                                                             String bindingName,
                                                             DTWTemplate     templateGen,
                                                             Context    context )
    {
        if ( bindingName.equals( "isDecimalNumber" ) )
        {
            // Evaluated once, at generation time, and emitted as a YES or NO key path.
            if ( isDecimalNumber( ) )
            {
                return Association.associationWithKeyPath( "YES" );
            }
            return Association.associationWithKeyPath( "NO" );
        }

        return super.replacementAssociationForAssociation( 
                    association,
                    bindingName,
                    templateGen,
                    context );
    }
}
