/*
 * Menu component whose actions entry is cached by D2WComponent, with its own generation rules. The
 * action.label binding becomes a constant, and actionClicked becomes a key path to a freshly named
 * method. Every other binding is returned as given and is never passed to D2WComponent.
 */
package unnamed;

import com.apple.wo.d2w.generation.DTWTemplate;
import com.apple.wo.d2w.generation.Generation;
import com.apple.wo.d2w.server.D2WComponent;

import java.util.Hashtable;

import next.wo.Association;
import next.wo.Component;
import next.wo.Context;

public class MenuComponent extends D2WComponent implements Generation
{
    /**
     * Shared by all instances; it maps actions to dummyTrue for the D2WComponent constructor.
     */
    static final Hashtable keysToCache = new Hashtable( );
    static
    {
        keysToCache.put( "actions", "dummyTrue" );
    }

    private Object action;

    public MenuComponent( )
    {
        super( keysToCache );
    }

    Component actionClicked()
    {
        return null;
    }

    @Override
    public Association replacementAssociationForAssociation( 
                           Association association,
                           String                formElementName,
                           DTWTemplate                templateGen,
                           Context               context )
    {
        // Starts from the incoming association, so a binding that matches neither check is
        // returned unchanged.
        Association result = association;
        if ( formElementName.equals( "action.label" ) )
        {
            // The label is frozen to the association's value at generation time.
            result = Association.associationWithValue( association.value() );
        }
        
        if ( formElementName.equals( "actionClicked" ) )
        {
            // templateGen supplies a new method name built from the base actionClicked. The
            // binding becomes a key path to that name, and the printed warning names that method
            // on this class.
            String methodName = 
                    templateGen.newNameWithBaseName( formElementName );

            result = Association.associationWithKeyPath( methodName );
        
            System.out.println(
                    new StringBuffer(
                            "********* WARNING ********* Need to add method " )
                    .append( getClass().getName() )
                    .append( "." )
                    .append( methodName )
                    .append( "()" )
                    .toString() );
        }

        return result;
    }
}
