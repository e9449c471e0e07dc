/*
 * Turns rule-driven Movie pages into frozen ones and checks them end to end. Each test points an
 * AssistantClient at a live page and sends "generate". It then reads the .wod, .woo and .java
 * files written under Browser.DIRECTORY, compiles the Java into target/test-classes and sends
 * "newSettings" so the rules name the new page for its task. After every test the rule changes are
 * handed back through revertTheRules on the same client.
 */
package com.apple.wo.d2w.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class GenerationTest {
    private AssistantClient assistant;

    @BeforeClass
    public static void forgetPagesCompiledBefore() {
        // Without this, a class compiled by an earlier run would be found at once, and the
        // not-found message checked in the edit test would never print. delete simply returns
        // false when the file is absent.
        for (String name : new String[] { "MovieList", "MovieEdit", "MovieQuery" }) new File("target/test-classes", name + ".class").delete();
    }

    @After
    public void revertTheRules() throws Exception {
        assistant.revertTheRules();
    }

    private static String read(String fileName) throws Exception {
        return Files.readString(new File(Browser.DIRECTORY, fileName).toPath());
    }

    /**
     * Compiles the generated page into the test classes, where the application finds it.
     */
    private static void compile(String name) {
        String source = new File(Browser.DIRECTORY, name + ".java").getPath();
        // The null arguments leave the compiler on System.in, System.out and System.err. A return
        // of 0 means it compiled, and target/classes gives it the application's classes.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", "target/classes", "-d", "target/test-classes", source));
    }

    private void usePageFor(String task, String name) throws Exception {
        assistant.send("newSettings", AssistantClient.settings(task, "Movie", null, "pageName", name));
    }

    @Test
    public void aFrozenListPageShowsTheSameRowsAndActions() throws Exception {
        assistant = new AssistantClient(Browser.open().submit("Query"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer to capture what the generator prints, and the finally
        // block puts it back even when generate throws.
        System.setOut(new PrintStream(printed, true));
        try {
            assistant.send("generate", "MovieList");
        } finally {
            System.setOut(out);
        }
        // The generator reports a menu action method that it does not write itself.
        assertTrue(printed.toString().contains("Need to add method unnamed.MenuComponent.actionClicked2()"));
        String wod = read("MovieList.wo/MovieList.wod");
        for (String binding : new String[] { "list = displayGroup.displayedObjects;", "item = currentObject;", "condition = isListEmpty;",
                "value = currentObject.title;", "value = currentObject.studio.userPresentableDescription;", "action = toStudioClicked;",
                "value = \"Release Date\";", "dateformat = \"%m/%d/%Y\";", "action = actionClicked1;", "value = \"Refresh\";" })
            assertTrue(binding, wod.contains(binding));
        // The sort key in the .woo is minutes, the same first display key the rule-driven list
        // sorts by.
        assertTrue(read("MovieList.wo/MovieList.woo").contains("\"sortKeys\" =\n\t\t\t\t(\"minutes\")"));
        String java = read("MovieList.java");
        assertTrue(java.contains("public class MovieList extends Component implements ListPageInterface"));
        assertTrue(java.contains("public boolean isListEmpty()") && java.contains("public Component toStudioClicked()"));
        Hashtable values = (Hashtable)assistant.send("settings", AssistantClient.settings("list", "Movie", null));
        assertTrue(((Vector)values.get("pagesAvailable")).contains("MovieList"));

        compile("MovieList");
        usePageFor("list", "MovieList");
        // The frozen page must give the same three titles in the same minutes order as the
        // rule-driven list, and its links must still work.
        Browser.Page frozen = Browser.open().submit("Query", "Title", "the");
        assertTrue(frozen.has("<title>MovieList</title>"));
        assertEquals("The Lantern Keeper, The Long Tide, The Tallest Door", frozen.titles());
        assertTrue(frozen.click("Cedar Studio").has("<h2>Studio</h2>"));
        assertTrue(frozen.click("Back").has("<h2>Query Movie</h2>"));
    }

    @Test
    public void aFrozenEditPageWaitsForItsClassAndThenSaves() throws Exception {
        assistant = new AssistantClient(Browser.open().submit("Query", "Title", "copper"));
        Browser.Page edit = assistant.page.click("Edit");
        assistant.send("generate", "MovieEdit");
        String wod = read("MovieEdit.wo/MovieEdit.wod");
        assertTrue(wod.contains("condition = NO;") && wod.contains("condition = YES;") && wod.contains("value = currentObject.minutes;"));
        assertTrue(wod.contains("sourceObject = currentObject;") && wod.contains("isMandatory = YES;"));
        assertTrue(wod.contains("value = errorMessage;") && wod.contains("action = deleteClicked;"));
        assertTrue(read("MovieEdit.java").contains("implements EditPageInterface"));

        usePageFor("edit", "MovieEdit");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The rules now name MovieEdit, but its class is not compiled yet, so the application
            // prints a notice and falls back to the rule-driven page.
            assertTrue(Browser.open().submit("Query", "Title", "copper").click("Edit").has("<h1>Rule-driven pages</h1>"));
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("*** MovieEdit not found in runtime (not compiled yet?); defaulting to unnamed.D2WPage"));

        compile("MovieEdit");
        Browser.Page frozen = Browser.open().submit("Query", "Title", "copper").click("Edit");
        assertTrue(frozen.has("<title>MovieEdit</title>"));
        assertTrue(frozen.submit("Submit", "Title", "").has("Reason: The title of a Movie may not be empty."));
        assertEquals("111|04/04/1997|1760000.40|Northlight Pictures|Copper Road\n", frozen.submit("Submit", "Minutes", "111").rows());
        // Sets Minutes to 110 so the stored Copper Road row does not keep the 111 written above.
        Browser.open().submit("Query", "Title", "copper").click("Edit").submit("Submit", "Minutes", "110");
    }

    @Test
    public void aFrozenQueryPageBindsTheDisplayGroupsQueryValues() throws Exception {
        assistant = new AssistantClient(Browser.open());
        assistant.send("generate", "MovieQuery");
        String wod = read("MovieQuery.wo/MovieQuery.wod");
        for (String binding : new String[] { "value = displayGroup.queryMatch.title;", "selection = displayGroup.queryOperator.minutes;",
                "value = displayGroup.queryMin.revenue;", "value = displayGroup.queryMax.releaseDate;", "relationshipKey = \"studio\";",
                "action = queryClicked;" })
            assertTrue(binding, wod.contains(binding));
        compile("MovieQuery");
        usePageFor("query", "MovieQuery");
        // The operator and the value are joined by |, with < written as its HTML entity. The
        // result must match the rule-driven query page.
        assertEquals("Blue Quarry, Quiet Orchard", Browser.open().submit("Query", "Minutes", "&lt;|90").titles());
    }
}
