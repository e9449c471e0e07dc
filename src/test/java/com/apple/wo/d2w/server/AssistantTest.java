/*
 * Runs end-to-end tests of the live assistant against the example application. Before each test, a
 * title query for "blue" leaves a Movie list page, and the assistant is turned on from it. After
 * each test, the rules are reverted to an empty user model so that no rule leaks into the next
 * test. Tests send packets over the socket, then check either the answered values or the HTML of a
 * page rendered again.
 */
package com.apple.wo.d2w.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.apple.wo.d2w.common.AssistantPacket;

import java.io.EOFException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AssistantTest {
    private AssistantClient assistant;

    /**
     * The query for "blue" leaves a list page of Movie, which the assistant's page then shows.
     */
    @Before
    public void turnTheAssistantOn() {
        assistant = new AssistantClient(Browser.open().submit("Query", "Title", "blue"));
        assertTrue(assistant.page.has("the list page of Movie"));
    }

    @After
    public void revertTheRules() throws Exception {
        assistant.revertTheRules();
    }

    private Hashtable newSettings(String propertyKey, Object... values) throws Exception {
        return (Hashtable)assistant.send("newSettings", AssistantClient.settings("list", "Movie", propertyKey, values));
    }

    /**
     * Follows the assistant page's Refresh link so that the customized page renders again under
     * the current rules.
     */
    private Browser.Page redisplay() {
        return assistant.page.click("Refresh");
    }

    @Test
    public void theSettingsOfAContextAreItsCurrentValues() throws Exception {
        // The settings action changes nothing; because a propertyKey is given, the answer also
        // carries property values such as displayNameForProperty and componentName.
        Hashtable values = (Hashtable)assistant.send("settings", AssistantClient.settings("list", "Movie", "title"));
        assertEquals(Arrays.asList("minutes", "releaseDate", "revenue", "studio", "title"), values.get("displayPropertyKeys"));
        assertEquals(Arrays.asList("Movie", "Studio"), values.get("entities"));
        assertEquals("unnamed.D2WPage", values.get("pageName"));
        assertEquals("Title", values.get("displayNameForProperty"));
        assertEquals("unnamed.DisplayString", values.get("componentName"));
        // Only the first two entries are checked, because the application's own components are
        // appended after the rules' list.
        assertEquals(Arrays.asList("unnamed.DisplayString", "unnamed.DisplayImage"), ((Vector)values.get("componentsAvailable")).subList(0, 2));
        assertEquals("#DDE6F0", values.get("backgroundColorForTable"));
    }

    @Test
    public void newSettingsShowOnTheNextRenderUntilTheyAreRemoved() throws Exception {
        // The answer holds the values of the changed context, so the new display keys come
        // straight back.
        Hashtable values = newSettings(null, "displayPropertyKeys", new Vector(Arrays.asList("title", "studio")));
        assertEquals(Arrays.asList("title", "studio"), values.get("displayPropertyKeys"));
        assertTrue(redisplay().has("<th>Title</th><th>Studio</th><th></th>"));
        // Property-level settings for title: the header becomes Film, and the title cells render
        // through DisplayImage, as the italic cell below shows.
        newSettings("title", "displayNameForProperty", "Film", "componentName", "unnamed.DisplayImage");
        assertTrue(redisplay().has("<th>Film</th><th>Studio</th><th></th>"));
        assertTrue(redisplay().has("<td><i>Blue Quarry</i></td>"));
        // Both the entity-level and the property-level settings must be removed before all default
        // columns show again.
        assistant.send("removeSettings", AssistantClient.settings("list", "Movie", null));
        assistant.send("removeSettings", AssistantClient.settings("list", "Movie", "title"));
        assertTrue(redisplay().has("<th>Minutes</th><th>Release Date</th><th>Revenue</th><th>Studio</th><th>Title</th>"));
    }

    @Test
    public void savedSettingsAreKeptAtTheNextStartAndRevertGoesBackToTheFile() throws Exception {
        newSettings("title", "displayNameForProperty", "Film");
        assistant.send("save", null);
        // save writes the user model file, which now contains the Film name.
        assertTrue(Files.readString(AssistantClient.USER_MODEL.toPath()).contains("\"Film\""));
        newSettings("title", "displayNameForProperty", "Picture");
        assertTrue(redisplay().has("<th>Picture</th>"));
        // revert reloads the saved file, which drops the unsaved Picture name and brings back
        // Film.
        assistant.send("revert", null);
        assertTrue(redisplay().has("<th>Film</th>"));
        // Restarting on the same directory shows that the saved rule is still there after a fresh
        // start.
        Browser.start(Browser.DIRECTORY);
        assertTrue(Browser.open().submit("Query").has("<th>Film</th>"));
    }

    @Test
    public void saveWritesAUserModelWhereThereIsNoneYet() throws Exception {
        // With the file deleted, save must create it; a null error means that the answer was not
        // an error packet.
        Files.delete(AssistantClient.USER_MODEL.toPath());
        newSettings("title", "displayNameForProperty", "Film");
        assertEquals(null, assistant.send(assistant.sessionId, "save", null).error);
        assertTrue(Files.readString(AssistantClient.USER_MODEL.toPath()).contains("\"Film\""));
    }

    @Test
    public void aListPageWithoutADataSourceListsEveryRow() throws Exception {
        // Settings for all tasks and all entities set startupTask to list, so the first page is a
        // list without a data source, which shows all 13 rows of the example data.
        Hashtable settings = AssistantClient.settings("query", "Movie", null, "startupTask", "list");
        settings.put("forAllTasks", "YES");
        settings.put("forAllEntities", "YES");
        assistant.send("newSettings", settings);
        assertTrue(Browser.open().has("(13 objects)"));
    }

    @Test
    public void queryFieldsShowTheValueLastEntered() throws Exception {
        // Adds query components for the to-one studio and the to-many movies relationships, whose
        // fields should show the last value entered when the page is shown again.
        assistant.send("newSettings", AssistantClient.settings("query", "Movie", "studio", "componentName", "unnamed.QueryToOneField"));
        assistant.send("newSettings", AssistantClient.settings("query", "Studio", "movies", "componentName", "unnamed.QueryToManyField"));
        Browser.Page movies = Browser.open();
        assertEquals("Quiet Orchard, Winter Ledger, Lamplight, The Lantern Keeper", movies.submit("Query", "Studio", "3").titles());
        // again returns to the same page, as the back button would, so the field must show 2 from
        // the second query.
        movies.again().submit("Query", "Studio", "2");
        assertTrue(movies.again().has("value=\"2\""));
        Browser.Page studios = Browser.open().click("Find", 1);
        studios.submit("Query", "Movies", "1");
        studios.again().submit("Query", "Movies", "5");
        assertTrue(studios.again().has("value=\"5\""));
    }

    @Test
    public void cachesThatNoPageHoldsAreLetGo() {
        // The session is looked up through the manager, since turning the assistant on registered
        // it under its id.
        D2WSession session = (D2WSession)ServerInterfaceManager.interfaceFromId(assistant.sessionId);
        // Only this weak reference holds the cache, so a full collection must clear it.
        WeakReference cache = new WeakReference(new D2WContextCache(new D2WContext(session), new Hashtable(), session));
        D2WApplication.FullGarbageCollection();
        assertNull(cache.get());
    }

    @Test
    public void errorsAreAnsweredWithAnErrorPacket() throws Exception {
        // An unknown action is answered with action "error" and the message, and the answer still
        // carries the current page's values, here with task list.
        AssistantPacket answer = assistant.send(assistant.sessionId, "paint", null);
        assertEquals("error", answer.action);
        assertTrue(answer.error.contains("Unknown action paint"));
        assertEquals("list", ((Hashtable)answer.contents).get("task"));
        try {
            // For an id that no session registered, the connection closes without a reply, so
            // reading the answer ends in EOFException.
            assistant.send("no such session", "settings", AssistantClient.settings("list", "Movie", null));
            fail("answered without a session");
        } catch (EOFException e) {
            // the connection is closed
        }
    }
}
