/*
 * Base for relationship editors. value exposes the current object itself, and isMandatory reports
 * the relationship's mandatory flag. During generation, four bindings are replaced by fixed values
 * or key paths. EditToManyRelationship and EditToOneRelationship extend it.
 */
package unnamed;

import com.apple.wo.d2w.generation.DTWTemplate;
import com.apple.wo.d2w.generation.Generation;
import com.apple.wo.d2w.server.D2WComponent;

import next.wo.Association;
import next.wo.Context;

public class EditRelationship
        extends D2WComponent
        implements Generation
{
    Object value( )
    {
        // Returns the owning object itself, not the value at propertyKey.
        return eo( );
    }

    /**
     * Assignments are dropped, so value always reads eo().
     */
    void setValue( Object value )
    {
        // this is a no-op.
    }


    boolean isMandatory()
    {
        return relationship( ).isMandatory( );
    }

    @Override
    public Association replacementAssociationForAssociation( Association association,
                                                             String bindingName,
                                                             DTWTemplate     templateGen,
                                                             Context    context )
    {
        if ( bindingName.equals( "isMandatory" ) )
        {
            // The mandatory flag is fixed at generation time as a YES or NO key path.
            if ( isMandatory( ) )
            {
                return Association.associationWithKeyPath( "YES" );
            }
            return Association.associationWithKeyPath( "NO" );
        }
        else if ( bindingName.equals( "d2wContext.relationship.name" ) )
        {
            // The relationship name is emitted as a constant value rather than a key path.
            return Association.associationWithValue(
                            relationship( ).name( ) );
        }
        else if ( bindingName.equals( "value" ) )
        {
            // Matches value(): the generated page binds to the current object itself.
            return Association.associationWithKeyPath( "currentObject" );
        }
        else if ( bindingName.equals( "displayKeyWhenRelationship" ) )
        {
            // The display key is frozen as a constant at generation time.
            return Association.associationWithValue(
                        displayKeyWhenRelationship( ) );
        }
        return super.replacementAssociationForAssociation( association,
                bindingName, templateGen, context );
    }
}
