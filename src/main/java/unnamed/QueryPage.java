/*
 * Query page that uses the startup entity when none is set at construction.
 */
package unnamed;

import com.apple.wo.d2w.server.D2WComponent;

public class QueryPage extends D2WComponent
{
public QueryPage()
{
    super();
    if (entity() == null) {
        setEntity(startupEntity());
    }
}
}
