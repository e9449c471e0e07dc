package com.apple.wo.d2w.server;

import next.eo.EnterpriseObject;
import next.wo.Component;

/**
 * Interface for D2W pages that can be used to inspect a single object.
 */
public interface InspectPageInterface {

    /**
     * Sets the object for this page to view (and also edit in the case of the
     * EditPage).
     */
    public void setObject(EnterpriseObject object);
    
    /**
     * Sets the next page.
     */
    public void setNextPage(Component nextPage);
}
