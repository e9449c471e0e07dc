/*
 * Entity list page with its own display group; its entity click action returns null.
 */
package unnamed;

import com.apple.wo.d2w.server.D2WComponent;

import next.wo.Component;
import next.wo.DisplayGroup;

public class EntityListPage extends D2WComponent
{    
    Component entityClicked()
    {
        return null;
    }

    DisplayGroup displayGroup = new DisplayGroup();
}
