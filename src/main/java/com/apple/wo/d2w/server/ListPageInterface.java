/*
 * Contract for list pages: supply the data source and the page to show next.
 */
package com.apple.wo.d2w.server;

import next.eo.DataSource;
import next.wo.Component;

public interface ListPageInterface {
    
    public void setDataSource(DataSource dataSource);

    public void setNextPage(Component nextPage);

}
