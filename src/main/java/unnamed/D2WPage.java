/*
 * One page component serves the query, list, inspect and edit roles. It builds its own local
 * context as soon as it is constructed, and describes each response as D2W- followed by the page
 * title.
 */
package unnamed;

import com.apple.wo.d2w.server.D2WComponent;
import com.apple.wo.d2w.server.EditPageInterface;
import com.apple.wo.d2w.server.InspectPageInterface;
import com.apple.wo.d2w.server.ListPageInterface;
import com.apple.wo.d2w.server.QueryPageInterface;

import next.wo.Context;
import next.wo.Response;

public class D2WPage
        extends D2WComponent
        implements QueryPageInterface,
                   ListPageInterface,
                   InspectPageInterface,
                   EditPageInterface
{
    public D2WPage()
    {
        // The local context must exist before pageTitle is read in descriptionForResponse.
        setLocalContext( buildContext() );
    }

    @Override
    public String descriptionForResponse( Response response,
                                          Context context )
    {
        // For a page titled Orders this returns D2W-Orders.
        return new StringBuffer( "D2W-" )
                .append( pageTitle() )
                .toString();
    }
}
