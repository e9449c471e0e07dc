/*
 * Base for attribute editors. value and setValue read and write the property named by propertyKey
 * on the current object. During generation, the value binding is replaced by a currentObject key
 * path. EditDate, EditNumber and EditString extend it.
 */
package unnamed;

import com.apple.wo.d2w.generation.DTWTemplate;
import com.apple.wo.d2w.generation.Generation;
import com.apple.wo.d2w.server.D2WComponent;

import next.wo.Association;
import next.wo.Context;

public class EditComponent
        extends D2WComponent
        implements Generation
{
    Object value()
    {
        // Precondition: eo() must be non-null, for reading here and for writing in setValue.
        String key = propertyKey();
        return eo().valueForKey( key );
    }

    void setValue( Object value )
    {
        String key = propertyKey();
        // Writes the edited value back into the current object under propertyKey.
        eo().takeValueForKey( value, key );
    }

    @Override
    public Association replacementAssociationForAssociation( Association association,
                                                             String bindingName,
                                                             DTWTemplate     templateGen,
                                                             Context    context )
    {
         if ( bindingName.equals( "value" ) )
        {
            String key = propertyKey();
            // For propertyKey price the binding becomes currentObject.price, so the generated page
            // reads and writes that property on each object.
            String aString =
                    new StringBuffer( "currentObject." )
                    .append( key )
                    .toString();

            return Association.associationWithKeyPath( aString );
        }
        
        return super.replacementAssociationForAssociation(
                        association,
                        bindingName,
                        templateGen,
                        context );
    }
}
