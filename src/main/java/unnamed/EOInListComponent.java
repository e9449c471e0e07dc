/*
 * List-row component that passes a cache table to D2WComponent, mapping displayPropertyKeys to
 * entity and formatter to property.
 */
package unnamed;

import com.apple.wo.d2w.server.D2WComponent;

import java.util.Hashtable;

public class EOInListComponent extends D2WComponent
{
    static final Hashtable keysToCache = new Hashtable( );
    static
    {
        keysToCache.put( "displayPropertyKeys",    "entity"   );
        keysToCache.put( "formatter",              "property" );
    }

    public EOInListComponent( )
    {
        super( keysToCache );
    }
}
