/*
 * Inspect and edit page for one object; the task decides whether it acts as an edit page. Submit
 * and delete go through tryToSaveChanges, which saves the session's default editing context. On a
 * validation failure it reverts and records a message; any other throwable is rethrown. After
 * success, or on cancel, control goes to the context's next page, or to a query page for the
 * object's entity when the context gives none. Generation writes the component's Java when it
 * meets the deleteClicked binding.
 */
package unnamed;

import com.apple.wo.d2w.generation.DTWTemplate;
import com.apple.wo.d2w.generation.Generation;
import com.apple.wo.d2w.server.D2WComponent;
import com.apple.wo.d2w.server.InspectPageInterface;

import java.util.Hashtable;

import next.eo.EnterpriseObject;
import next.util.NextException;
import next.wo.Association;
import next.wo.Component;
import next.wo.Context;

public class InspectPage extends D2WComponent
                         implements Generation
{
    /**
     * Empty until a save fails validation; it then holds the text shown to the user, and a later
     * successful save does not clear it.
     */
    public String errorMessage = "";

    /**
     * Shared by all instances and passed to the D2WComponent constructor; it maps each context key
     * to dummyTrue, entity or property.
     */
    static final Hashtable keysToCache = new Hashtable( );
    static
    {
        keysToCache.put( "pageName",            "dummyTrue"  );
        keysToCache.put( "bodyComponentName",  "dummyTrue" );
        keysToCache.put( "displayPropertyKeys", "entity"   );
        keysToCache.put( "componentName",       "property" );
        keysToCache.put( "displayNameForProperty",
                                                    "property" );
    }

    public InspectPage()
    {
        super( keysToCache );
    }

    String implementedInterface()
    {
        // Names EditPageInterface for the edit task and InspectPageInterface for any other task.
        if ( isEditing() )
        {
            return "EditPageInterface";
        }
        
        return "InspectPageInterface";
    }
    
    boolean isEditing()
    {
        // task() must not be null, since equals is called on it.
        if ( task().equals( "edit" ) )
        {
            return true;
        }
        return false;
    }

    Component nextPage()
    {
        // When the context has no next page, a query page for the current object's entity is used,
        // so that fallback needs eo().
        if ( contextNextPage() != null)
        {
            return contextNextPage();
        }

        return (Component)d2wSession().queryPageForEntityNamed(
                eo().entityName() );
    }
    
    /**
     * Returns true after a successful save. Returns false after a validation failure, once the
     * changes are reverted and recorded in errorMessage. Any other throwable propagates unchanged,
     * including a NextException with another name.
     */
    boolean tryToSaveChanges()
        throws Throwable
    {
        try
        {
            session().defaultEditingContext().saveChanges();
        }
        catch ( Throwable t )
        {
            if ( t instanceof NextException )
            {
                NextException n = (NextException)t;
                // Only the exception name EOValidationException is handled; other NextExceptions
                // fall through to the rethrow.
                if ( n.name().equals( "EOValidationException" ) )
                {
                    // revert changes
                    session().defaultEditingContext().revert();

                    // report the validation error for the user
                    errorMessage =
                        new StringBuffer( " Error when trying to save.  Reason: " )
                        .append( t.getMessage() )
                        .append( " " ).toString();
                    // Because revert acts on the whole default editing context, every unsaved
                    // change there is discarded, not only this object's.
                    return false;
                    
                }
            }

            // only cases that are handled are when the exception is
            // a validation exception
            throw t;
        }

        return true;
    }

    /**
     * The current object must be non-null; if it has no editing context, it is inserted first so
     * that the save includes it.
     */
    Component submitClicked()
        throws Throwable
    {
        // if the object doesn't currently have a valid
        // editing context then insert it into the defaultEditingContext.
        if ( eo().editingContext() == null )
        {
            session().defaultEditingContext().insertObject( eo() );
        }

        // On a failed validation the action returns null instead of moving on, leaving
        // errorMessage set.
        if ( tryToSaveChanges() )
        {
            return nextPage();
        }

        return null;
    }

    /**
     * Opens an edit page on the same object, whose next page is this page's nextPage(); finishing
     * the edit therefore leads where this page would, not back here.
     */
    Component editClicked()
    {
        InspectPageInterface editPage =
            d2wSession().editPageForEntityNamed(
                eo().entityName() );

        editPage.setObject( eo() );
        editPage.setNextPage( nextPage() );

        return (Component)editPage;
    }

    Component deleteClicked()
        throws Throwable
    {
        EnterpriseObject eo = eo();
        // An object with no editing context is treated as already gone, and the page simply moves
        // on.
        if ( eo.editingContext() == null )
        {
            // it's not there.
            return nextPage();
        }

        else
        {
            session().defaultEditingContext().deleteObject( eo );

            // If validation fails, the revert inside tryToSaveChanges also undoes the delete, and
            // null is returned.
            if ( tryToSaveChanges() )
            {
                // deleting is considered a success at that point
                return nextPage();
            }

            return null;
        }
    }

    Component cancelClicked()
    {
        // Cancel only navigates; unsaved edits stay in the editing context.
        return nextPage();
    }

    @Override
    public Association replacementAssociationForAssociation( Association association,
                                                             String     bindingName,
                                                             DTWTemplate     templateGen,
                                                             Context    context )
    {
         if ( bindingName.equals( "deleteClicked" ) )
        {
            // Only the deleteClicked binding triggers Java generation; every binding, this one
            // included, is then handled by D2WComponent.
            templateGen.generateJavaForComponent( this );
        }
        return super.replacementAssociationForAssociation(
                    association,
                    bindingName,
                    templateGen,
                    context );
    }

}
