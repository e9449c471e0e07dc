/*
 * Checks rule firing and the framework's component choices directly, without serving pages. Rules
 * are written into temporary .d2wmodel files from the RULE template. Contexts are built from a
 * task, an entity of the default model group and a property key, then asked what the rules give.
 */
package com.apple.wo.d2w.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import next.eo.ModelGroup;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {
    /**
     * Fills in the left-hand qualifier, the priority and the value that an Assignment rule gives
     * for the key color.
     */
    private static final String RULE = "{lhs = \"%s\"; priority = %d; rhs = {class = com.apple.wo.d2w.server.Assignment; key = color; value = %s;};}";

    @BeforeClass
    public static void startApplication() {
        assertTrue(Browser.DIRECTORY.exists());
    }

    private static File rulesFile(String... rules) throws Exception {
        File file = File.createTempFile("rules", ".d2wmodel");
        // The rules are joined with commas inside one property list, so each must be a complete
        // dictionary.
        Files.writeString(file.toPath(), "{ rules = (" + String.join(",", rules) + "); }");
        return file;
    }

    private static D2WContext context(String task, String entityName, String propertyKey) {
        D2WContext context = new D2WContext(null);
        context.setTask(task);
        context.setEntity(ModelGroup.defaultGroup().entityNamed(entityName));
        context.setPropertyKey(propertyKey);
        return context;
    }

    @Test
    public void theHighestPriorityWinsAndUserRulesBeatSystemRules() throws Exception {
        // A list context matches the priority 5 and 9 rules, so 9 wins with "high". The query
        // rule's 50 never counts, because its qualifier fails.
        D2WModel model = D2WModel.createD2WModelWithFile(rulesFile(String.format(RULE, "task = 'list'", 5, "low"),
            String.format(RULE, "task = 'list'", 9, "high"), String.format(RULE, "task = 'query'", 50, "query")));
        D2WContext list = context("list", "Movie", null);
        assertEquals("high", model.fireRuleForKeyPathInContext("color", 0, list));
        // The merged rule has priority 1 yet wins, as merged user rules beat the file's own. The
        // system-only firing still gives "high", and firing all rules lists the merged one first,
        // then the others by rising priority.
        model.mergeFile(rulesFile(String.format(RULE, "entity.name = 'Movie'", 1, "user")));
        assertEquals("user", model.fireRuleForKeyPathInContext("color", 0, list));
        assertEquals("high", model.fireSystemRuleForKeyPathInContext("color", 0, list));
        assertEquals(Arrays.asList("user", "low", "high"), model.fireAllRulesForKeyPathInContext("color", 0, list));
        // No rule matches an inspect context for Studio, so the key has no value.
        assertEquals(null, model.fireRuleForKeyPathInContext("color", 0, context("inspect", "Studio", null)));
    }

    @Test
    public void anUnreadableFileIsNotMerged() throws Exception {
        D2WModel model = D2WModel.createD2WModelWithFile(rulesFile(String.format(RULE, "task = 'list'", 5, "low")));
        try {
            // The text stops after lhs = 1, so reading it throws and the model keeps its single
            // earlier rule.
            model.mergeFile(rulesFile("{lhs = 1"));
            fail();
        } catch (RuntimeException e) {
            assertEquals("low", model.fireRuleForKeyPathInContext("color", 0, context("list", "Movie", null)));
        }
    }

    @Test
    public void keyValueAssignmentsFollowKeyPathsOfTheContext() {
        D2WContext context = context("list", "Movie", null);
        // The value follows the key path from the context, here to the application's entities,
        // whose property-list form is their names.
        Object entities = new KeyValueAssignment("entities", "application.allEntities").value(context);
        assertEquals("[Movie, Studio]", ServerArchivingDelegate.instance.propertyListForObject(entities).toString());
        assertEquals("Movie", new KeyValueAssignment("name", "entity.name").value(context));
        // Display keys come back sorted by name.
        assertEquals("[minutes, releaseDate, revenue, studio, title]", context.displayPropertyKeys().toString());
        assertEquals("Movie", context.startupEntityName());
    }

    @Test
    public void theFrameworkRulesChooseAComponentForEachKindOfProperty() {
        // Each row holds the task, entity, property key and the component the rules pick. The last
        // entry is a space-separated list of components that must also be offered, or null to skip
        // that check.
        String[][] choices = {
            { "query", "Movie", "title", "QueryStringComponent", "QueryStringComponent QueryUnavailable" },
            { "query", "Movie", "minutes", "QueryNumberOperator", "QueryNumberOperator QueryNumberRange" },
            { "query", "Movie", "revenue", "QueryNumberRange", null },
            { "query", "Movie", "releaseDate", "QueryDateRange", "QueryDateOperator QueryDateRange" },
            { "query", "Movie", "studio", "QueryToOneRelationship", "QueryToOneRelationship QueryToOneField" },
            { "query", "Studio", "movies", "QueryToManyRelationship", "QueryToManyRelationship QueryToManyField" },
            { "query", "Movie", "movieID", "QueryNumberOperator", null },
            { "list", "Studio", "movies", "DisplayToManyFault", "DisplayToMany DisplayToManyFault" },
            { "inspect", "Studio", "movies", "DisplayToMany", null },
            { "inspect", "Movie", "releaseDate", "DisplayString", "DisplayString" },
            { "list", "Movie", "studio", "DisplayToOne", null },
            { "edit", "Movie", "revenue", "EditNumber", null },
            { "edit", "Movie", "releaseDate", "EditDate", null },
            { "edit", "Movie", "studio", "EditToOneRelationship", null },
            { "edit", "Studio", "movies", "EditToManyRelationship", null },
            { "edit", "Movie", "title", "EditString", "EditString" },
        };
        for (String[] choice : choices) {
            D2WContext context = context(choice[0], choice[1], choice[2]);
            // The row itself is the failure message, naming the choice that went wrong.
            assertEquals(Arrays.toString(choice), "unnamed." + choice[3], context.componentName());
            for (String available : choice[4] == null ? new String[0] : choice[4].split(" "))
                assertTrue(available, context.componentsAvailable().contains("unnamed." + available));
        }
        // The date property comes with a formatter, while the string title gets none.
        assertEquals("%m/%d/%Y", context("list", "Movie", "releaseDate").formatter());
        assertEquals(null, context("list", "Movie", "title").formatter());
        assertEquals("unnamed.InspectPage", context("edit", "Movie", null).bodyComponentName());
    }
}
