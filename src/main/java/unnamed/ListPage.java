/*
 * List page for an entity's objects, shown through a display group. The constructor picks the data
 * source and a batch size of ten, and adds an ascending sort on the first display key when no
 * ordering is set. The first call to displayedObjects or listSize fetches once; a data source
 * supplied since construction replaces the constructor's choice at that point. Row actions open
 * inspect or edit pages that return here. Generation archives the display group and rewrites row
 * bindings to currentObject and displayGroup key paths.
 */
package unnamed;

import com.apple.wo.d2w.generation.DTWTemplate;
import com.apple.wo.d2w.generation.Generation;
import com.apple.wo.d2w.server.D2WComponent;
import com.apple.wo.d2w.server.InspectPageInterface;

import java.util.Hashtable;
import java.util.Vector;

import next.eo.DataSource;
import next.eo.DatabaseDataSource;
import next.eo.SortOrdering;
import next.util.ImmutableVector;
import next.util.Selector;
import next.wo.Association;
import next.wo.Component;
import next.wo.Context;
import next.wo.DisplayGroup;
import next.wo.WebSession;

public class ListPage
        extends D2WComponent
        implements Generation
{
    /**
     * Shared by all instances and passed to the D2WComponent constructor; it maps each context key
     * to dummyTrue, entity or property.
     */
    static final Hashtable keysToCache = new Hashtable();
    static
    {
        keysToCache.put( "pageName",            "dummyTrue"  );
        keysToCache.put( "bodyComponentName",  "dummyTrue" );
        keysToCache.put( "displayPropertyKeys", "entity"   );
        keysToCache.put( "componentName",       "property" );
        keysToCache.put( "displayNameForProperty",
                                                    "property" );
        keysToCache.put( "formatter",          "property" );
    }

//    The display group holds the listed objects in batches; they are fetched
//    lazily through displayedObjects() and listSize().

    DisplayGroup displayGroup;

    public ListPage()
    {
        super ( keysToCache );
        displayGroup = new DisplayGroup();

        // We can use the data source supplied to us
        if ( dataSource() != null )
        {
            // Uses a data source that is already available at construction.
            displayGroup.setDataSource( dataSource() );
        }
        // Otherwise, we need to make one
        else
        {
            // Otherwise the whole entity is queried through the session's default editing context,
            // so entity() must be available here.
            WebSession session = d2wSession();

            // The data source is named by the entity's name, not by the entity object.
            DataSource ds =
              new DatabaseDataSource(
                    session.defaultEditingContext(),
                    entity().name() );
            displayGroup.setDataSource( ds );
        }
        // Ten objects per batch: 25 objects span three batches.
        displayGroup.setNumberOfObjectsPerBatch( 10 );
        // A sort is added only when there is at least one display key and no ordering is set yet.
        if ( displayPropertyKeys() != null &&
             displayGroup.sortOrdering() == null &&
             displayPropertyKeys().size() > 0 )
        {
            // Create the array of sort orderings
            //
            String key =
                    (String)( displayPropertyKeys().elementAt( 0 ) );
            // For display keys name and price, the list is sorted ascending by name alone with the
            // compareAscending: selector.
            Selector selector =
                    new Selector( "compareAscending:" );

            SortOrdering sortOrdering =
                    new SortOrdering( key, selector );

            Vector vector = new Vector();
            vector.addElement( sortOrdering );

            // The single ordering is wrapped in the immutable vector that setSortOrdering takes.
            ImmutableVector sortOrderings =
                    new ImmutableVector( vector );

            // Set the array of orderings in the display group
            //
            displayGroup.setSortOrdering( sortOrderings );

            // Reorder the fetched objects based on the new ordering
            //
            displayGroup.updateDisplayedObjects();
        }
    }

// this prevents fetching the displaygroup until ready.

    private boolean _isFetched = false;

    private void fetch()
    {
        if ( !_isFetched)
        {
            // The flag is set before fetching, so a fetch that throws is not retried on later
            // calls.
            _isFetched = true;
            // A data source supplied after the constructor replaces the one set there.
            if ( dataSource() != null )
                displayGroup.setDataSource( dataSource() );
            // Runs at most once per page instance; later calls reuse the fetched objects.
            displayGroup.fetch();
        }
    }

    public ImmutableVector displayedObjects()
    {
        fetch();
        // The first call triggers the fetch; every call returns the display group's displayed
        // objects.
        return displayGroup.displayedObjects();
    }

    boolean isListEmpty()
    {
        // Empty means no fetched objects at all, because listSize counts allObjects rather than
        // the current batch.
        if ( listSize() != 0 )
        {
            return false;
        }
        return true;
    }

    int listSize()
    {
        fetch();
        // Counts every fetched object across all batches: with 25 objects and batches of ten it
        // returns 25.
        return displayGroup.allObjects().size();
    }

    Component inspectEOClicked()
    {
        // Opens an inspect page for this page's entity on the current object, with this page as
        // its next page.
        InspectPageInterface ipi =
                d2wSession().inspectPageForEntityNamed( entity().name() );
        ipi.setObject( eo() );
        ipi.setNextPage( context().page( ) );
        return (Component)ipi;
    }

    Component editEOClicked()
    {
        // Same as inspectEOClicked, but with the edit page.
        InspectPageInterface ipi =
                d2wSession().editPageForEntityNamed( entity().name() );
        ipi.setObject( eo() );
        ipi.setNextPage( context().page( ) );
        return (Component)ipi;
    }

    boolean showCancel()
    {
        // The cancel control shows only when the context supplies a next page.
        if ( contextNextPage() == null )
        {
            return false;
        }
        return true;
    }

    Component backClicked()
    {
        // Goes back to the context's next page, or else to a query page for this entity.
        if ( contextNextPage() != null )
        {
            return contextNextPage();
        }

        return (Component)d2wSession().queryPageForEntityNamed(
                    entity().name() );
    }

    @Override
    public Association replacementAssociationForAssociation( Association association,
                                                             String     bindingName,
                                                             DTWTemplate     templateGen,
                                                             Context    context )
    {
        if ( bindingName.equals( "isListEmpty" ) )
        {
            // On isListEmpty, generation writes the component's Java and archives the display
            // group under the name displayGroup; the binding is then still checked below and
            // passed to D2WComponent.
            templateGen.generateJavaForComponent( this );
            templateGen.archiveObject( displayGroup, "displayGroup" );
        }
        if ( bindingName.equals( "d2wContext.propertyKey" ) )
        {
            // The property key and display name are frozen to the association's current value at
            // generation time.
            return Association.associationWithValue( association.value() );
        }
        if ( bindingName.equals( "d2wContext.displayNameForProperty" ) )
        {
            return Association.associationWithValue( association.value() );
        }
        if ( bindingName.equals( "d2wContext.eo" ) )
        {
            // The row object is bound as currentObject, and the row list as
            // displayGroup.displayedObjects, which reads the archived display group.
            return Association.associationWithKeyPath( "currentObject" );
        }
        if ( bindingName.equals( "displayedObjects" ) )
        {
            return Association.associationWithKeyPath( "displayGroup.displayedObjects" );
        }

        return super.replacementAssociationForAssociation(
                    association,
                    bindingName,
                    templateGen,
                    context );
    }

}
