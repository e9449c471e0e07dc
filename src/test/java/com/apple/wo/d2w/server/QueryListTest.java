/*
 * Checks the rule-driven Movie query and list pages: column order, sorting, batching, each kind of
 * query field and the Back link.
 */
package com.apple.wo.d2w.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QueryListTest {

    @Test
    public void aQueryListsTheMatchingRowsSortedByTheFirstDisplayKey() {
        Browser.Page list = Browser.open().submit("Query", "Title", "the");
        assertTrue(list.has("<h2>Movie list</h2>"));
        assertTrue(list.has("<th>Minutes</th><th>Release Date</th><th>Revenue</th><th>Studio</th><th>Title</th>"));
        // Rows are sorted by Minutes (104, 118, 137). Northern Glass contains "the" but does not
        // start with it, so it is not matched.
        assertEquals("104|09/08/1993|1150000.00|Cedar Studio|The Lantern Keeper\n"
            + "118|03/11/1994|2400000.00|Northlight Pictures|The Long Tide\n"
            + "137|06/21/2002|3900000.00|Harbor Films|The Tallest Door\n", list.rows());
    }

    @Test
    public void anEmptyQueryListsEveryRowTenToABatch() {
        Browser.Page list = Browser.open().submit("Query");
        // 13 objects at 10 per batch make 2 batches: 10 rows show here, and the > link shows the
        // remaining 3.
        assertTrue(list.has("batch 1 of 2"));
        assertTrue(list.has("(13 objects)"));
        assertEquals(10, list.rows().split("\n").length);
        assertEquals("Tin Horizon, The Tallest Door, Salt and Iron", list.click("&gt;").titles());
    }

    @Test
    public void eachKindOfQueryValueRestrictsTheRows() {
        // Range fields take min|max, and operator fields take operator|value with < escaped as
        // &lt;. The Studio field takes the studio's name.
        assertEquals("The Lantern Keeper, Copper Road, The Long Tide, Northern Glass",
            Browser.open().submit("Query", "Revenue", "1000000|3000000").titles());
        assertEquals("Blue Quarry, Quiet Orchard", Browser.open().submit("Query", "Minutes", "&lt;|90").titles());
        assertEquals("Winter Ledger, Salt and Iron", Browser.open().submit("Query", "Release Date", "01/01/2000|12/31/2001").titles());
        assertEquals("Quiet Orchard, Winter Ledger, Lamplight, The Lantern Keeper", Browser.open().submit("Query", "Studio", "Cedar Studio").titles());
        Browser.Page studios = Browser.open().click("Find", 1).submit("Query", "Movies", "Salt and Iron");
        assertEquals("830000.50|(list)|Harbor Films\n", studios.rows());
        assertTrue(Browser.open().submit("Query", "Title", "zzz").has("No matching objects."));
    }

    @Test
    public void backGoesToTheQueryPageWhenNoNextPageWasGiven() {
        Browser.Page list = Browser.open().submit("Query", "Title", "the");
        // With no next page set, the list offers Back instead of Cancel.
        assertFalse(list.has(">Cancel<"));
        assertTrue(list.click("Back").has("<h2>Query Movie</h2>"));
    }
}
