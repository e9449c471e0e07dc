/*
 * Drives the Movie and Studio pages through Browser, whose open gives the Movie query page,
 * following links and forms by their labels and checking the HTML or the list rows. Title queries
 * match titles that start with the text, ignoring case, so "yellow kite" still finds "Yellow
 * Kites". Tests that insert a movie delete it again, which keeps the stored set at the 13 objects
 * that other tests count.
 */
package com.apple.wo.d2w.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EditTest {

    /**
     * New on the query page opens an empty edit page whose date hint is the readable form of
     * %m/%d/%Y. The page returned after Submit is the Movie query page again.
     */
    private static Browser.Page newMovie(String title) {
        Browser.Page edit = Browser.open().click("New");
        assertTrue(edit.has("(MM/DD/YYYY)"));
        return edit.submit("Submit", "Title", title, "Minutes", "77", "Revenue", "12.5", "Release Date", "01/02/2003", "Studio", "Harbor Films");
    }

    private static Browser.Page query(String title) {
        return Browser.open().submit("Query", "Title", title);
    }

    @Test
    public void aNewObjectIsInsertedFoundAndDeleted() {
        assertTrue(newMovie("Zebra Crossing").has("<h2>Query Movie</h2>"));
        // Row columns follow the header order Minutes, Release Date, Revenue, Studio, Title, and a
        // revenue of 12.5 comes back as 12.50.
        assertEquals("77|01/02/2003|12.50|Harbor Films|Zebra Crossing\n", query("zebra").rows());
        Browser.Page list = query("zebra").click("Inspect").click("Delete");
        assertEquals("", list.rows());
        assertTrue(query("zebra").has("No matching objects."));
    }

    @Test
    public void anEditIsSavedAndTheEditPageGoesOnToTheList() {
        newMovie("Yellow Kite");
        // Fields left out of submit keep their values, and Submit here leads straight to the list
        // showing the changed row.
        Browser.Page list = query("yellow kite").click("Edit").submit("Submit", "Title", "Yellow Kites", "Minutes", "78");
        assertEquals("78|01/02/2003|12.50|Harbor Films|Yellow Kites\n", list.rows());
        assertEquals("78|01/02/2003|12.50|Harbor Films|Yellow Kites\n", query("yellow kite").rows());
        query("yellow kite").click("Inspect").click("Delete");
    }

    @Test
    public void aValidationFailureStaysOnThePageAndRevertsTheChanges() {
        // An empty title fails the not-null check on save, so the page reports it and shows the
        // stored title and 86 minutes again. The Minutes change to 1 is dropped as well, not only
        // the failing Title.
        Browser.Page edit = query("blue quarry").click("Inspect").click("Edit").submit("Submit", "Title", "", "Minutes", "1");
        assertTrue(edit.has("Error when trying to save.  Reason: The title of a Movie may not be empty."));
        assertTrue(edit.has("value=\"Blue Quarry\"") && edit.has("value=\"86\""));
        assertEquals("86|08/15/1990|275000.00|Northlight Pictures|Blue Quarry\n", query("blue quarry").rows());
        assertTrue(edit.submit("Submit").has("<h2>Movie list</h2>"));
    }

    @Test
    public void deletingAnObjectThatWasNeverInsertedJustMovesOn() {
        // Deleting a new object before any Submit goes back to the query page and leaves the count
        // at 13.
        assertTrue(Browser.open().click("New").click("Delete").has("<h2>Query Movie</h2>"));
        assertTrue(Browser.open().submit("Query").has("(13 objects)"));
    }

    @Test
    public void aReadOnlyEntityOffersNoNewObject() {
        Browser.Page page = Browser.open();
        assertTrue(page.has("<td>Studio</td><td><a"));
        // Newlines are removed first because . in the pattern does not match line breaks. The
        // empty last cell shows that Studio has no New link.
        assertTrue(page.html.replaceAll("\\n", "").matches(".*<td>Studio</td><td><a href=\"[^\"]*\">Find</a></td><td></td>.*"));
        assertTrue(page.click("Find", 1).has("<h2>Query Studio</h2>"));
    }

    @Test
    public void relationshipsLeadToTheRelatedObjectsAndBack() {
        Browser.Page list = query("quiet");
        Browser.Page studio = list.click("Cedar Studio");
        assertTrue(studio.has("<h2>Studio</h2>"));
        assertTrue(studio.has("Quiet Orchard, The Lantern Keeper, Winter Ledger, Lamplight"));
        Browser.Page movies = studio.click("(list)");
        assertEquals("Quiet Orchard, Winter Ledger, Lamplight, The Lantern Keeper", movies.titles());
        assertTrue(movies.click("Cancel").has("<h2>Studio</h2>"));
        assertTrue(studio.click("Cancel").has("<h2>Movie list</h2>"));
        Browser.Page studios = Browser.open().click("Find", 1).submit("Query");
        assertEquals("Quiet Orchard, Winter Ledger, Lamplight, The Lantern Keeper", studios.click("(list)").titles());
    }

    @Test
    public void theMenuShowsTheActionsAndRedisplaysThePage() {
        Browser.Page list = query("quiet");
        assertTrue(list.has(">Refresh</a>] [<a") && list.has(">Redisplay</a>]"));
        assertEquals(list.rows(), list.click("Refresh").rows());
        assertFalse(list.click("Refresh").has("Query Movie"));
    }
}
