/*
 * Flattens a running rule-driven page into files for a standalone component, with all its state
 * held in one instance. generateComponent walks the body template recursively, collecting markup
 * into _html, declarations into _wod, archived objects into _archiver and Java into _methods.
 * Components taking part call back archiveObject, newNameWithBaseName and generateJavaForComponent
 * from inside replacement. Those calls add to _names, which decides which key paths survive.
 * Nothing is ever cleared, so an instance can generate only one component, and the Java is written
 * only after the walk has finished.
 */
package com.apple.wo.d2w.generation;

import com.apple.wo.d2w.common.PropertyListUtilities;
import com.apple.wo.d2w.server.D2WComponent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import next.eo.KeyValueArchiver;
import next.util.ImmutableVector;
import next.util.NextObject;
import next.wo.Association;
import next.wo.Component;
import next.wo.Context;
import next.wo.Template;
import next.wo.WebApplication;

import unnamed.DisplayToMany;
import unnamed.DisplayToManyFault;
import unnamed.DisplayToOne;
import unnamed.InspectPage;
import unnamed.ListPage;
import unnamed.QueryEntityComponent;

/**
 * Freezes a rule-driven page into an ordinary component, Name.wo (Name.html, Name.wod and
 * Name.woo) and Name.java in the application's directory. It goes once through the page's body
 * component and lays the components nested in it flat into one template, under the entity
 * header. Each key-path binding becomes the association that the component holding it returns
 * from replacementAssociationForAssociation. A key path that is left as it was and that the
 * generated page doesn't answer, other than an action or a repetition's item, is fixed to its
 * value now; a repetition over a list fixed that way is unrolled.
 */
public class DTWTemplate {
    /**
     * Key paths starting with these names stay key paths because the generated class declares
     * matching fields (see CLASS).
     */
    private static final List PAGE_KEYS = Arrays.asList("currentObject", "displayGroup", "errorMessage", "nextPage");

    private StringBuffer _html = new StringBuffer();
    private StringBuffer _wod = new StringBuffer();
    /**
     * Shared by all element types, so each generated name is unique: if the third dynamic element
     * is a String, it is named String3.
     */
    private int _elementCount;
    /**
     * Holds the objects given to archiveObject; its dictionary becomes the .woo.
     */
    private KeyValueArchiver _archiver = new KeyValueArchiver();
    /** The Java that each generated method brings, by the method's name; it may hold more methods. */
    private Hashtable _methods = new Hashtable();
    /** The names of all the generated methods, and those that newNameWithBaseName gave. */
    private Vector _names = new Vector();
    /**
     * Chosen from the task when generation starts; an InspectPage met during the walk can replace
     * it.
     */
    private String _interfaceName;
    /**
     * The page's context; its current component is switched to whichever component is being
     * walked, so key paths resolve against it.
     */
    private Context _context;

    public void generateComponent(String name, D2WComponent page) {
        String task = (String)NextObject.valueForKeyPath(page, "d2wContext.task");
        // Any task other than query or list, such as edit, gets InspectPageInterface.
        _interfaceName = task.equals("query") ? "QueryPageInterface" : task.equals("list") ? "ListPageInterface" : "InspectPageInterface";
        _context = page.context();
        // The page must be the current component before the body is made, so the body's
        // D2WComponent constructor shares the page's d2wContext and sees its task and entity.
        _context.setComponent(page);
        Component body = WebApplication.application().pageWithName((String)NextObject.valueForKeyPath(page, "d2wContext.bodyComponentName"));
        _html.append("<html><head><title>").append(name).append("</title></head><body>\n<WEBOBJECT NAME=Header></WEBOBJECT>\n");
        // Counter names always end in a digit, so they cannot collide with Header.
        _wod.append("Header: unnamed.D2WHeader {\n}\n");
        walk(body, Template.templateForComponent(body).elements);
        _html.append("\n</body></html>\n");
        // The .wo directory sits under the application path; the Java file is written beside it,
        // not inside it.
        File directory = new File(WebApplication.application().path(), name + ".wo");
        directory.mkdirs();
        write(new File(directory, name + ".html"), _html.toString());
        write(new File(directory, name + ".wod"), _wod.toString());
        // The archiver's dictionary goes through stringFromPropertyList, so it may hold only what
        // that method accepts.
        write(new File(directory, name + ".woo"), PropertyListUtilities.stringFromPropertyList(_archiver.dictionary()));
        // This has to come after the walk, because the methods are collected during it.
        write(new File(WebApplication.application().path(), name + ".java"), java(name, task, (String)NextObject.valueForKeyPath(page, "d2wContext.entity.name")));
        System.out.println("Generated " + name + ".wo and " + name + ".java in " + WebApplication.application().path());
    }

    /**
     * Wraps the checked exception, so generation stops at the first file that fails and leaves
     * earlier files written.
     */
    private static void write(File file, String text) {
        try {
            Files.writeString(file.toPath(), text);
        } catch (IOException e) {
            throw new RuntimeException("Could not write " + file + ": " + e);
        }
    }

    private void walk(Component component, Vector elements) {
        for (Enumeration e = elements.elements(); e.hasMoreElements(); ) {
            Template.Element element = (Template.Element)e.nextElement();
            // This is reset for every element because walkChild and replacement leave another
            // component current.
            _context.setComponent(component);
            if (element.text != null) {
                _html.append(element.text);
            } else if (Character.isLowerCase(element.type.charAt(0)) || element.type.equals("SwitchComponent")) {
                walkChild(component, element);
            } else {
                Hashtable bindings = new Hashtable();
                for (Enumeration b = element.bindings.keys(); b.hasMoreElements(); ) {
                    String binding = (String)b.nextElement();
                    bindings.put(binding, replacement(component, binding, (Association)element.bindings.get(binding)));
                }
                Association list = (Association)bindings.get("list");
                // The type check comes first, so a missing list binding on other elements is never
                // dereferenced. A list that replacement froze to a constant has no key path, and
                // its repetition is unrolled: three items give the children three times.
                if (element.type.equals("Repetition") && list.keyPath() == null) {
                    for (Enumeration items = Template.list(list.value()).elements(); items.hasMoreElements(); ) {
                        ((Association)element.bindings.get("item")).setValue(items.nextElement(), component);
                        walk(component, element.children);
                    }
                } else {
                    if (element.type.equals("Repetition")) {
                        // The content is laid out once, for the first object of the live list.
                        Vector objects = Template.list(((Association)element.bindings.get("list")).value());
                        // With an empty live list, item keeps whatever value it already had.
                        if (!objects.isEmpty()) ((Association)element.bindings.get("item")).setValue(objects.firstElement(), component);
                    }
                    appendElement(element.type, bindings, component, element.children);
                }
            }
        }
    }

    /**
     * A subcomponent is made as its parent's template would make it, takes the values of its
     * bindings, and its template is laid out in place of the element.
     */
    private void walkChild(Component component, Template.Element element) {
        // The switch is resolved now to a single fixed component.
        String childName = element.type.equals("SwitchComponent") ? (String)((Association)element.bindings.get("componentName")).value() : element.type;
        // Made while the parent is current, so a D2WComponent child shares the parent's context.
        Component child = WebApplication.application().pageWithName(childName);
        for (Enumeration b = element.bindings.keys(); b.hasMoreElements(); ) {
            String binding = (String)b.nextElement();
            // componentName is skipped because it only chose the child.
            if (!binding.equals("componentName")) child.takeValueForKey(((Association)element.bindings.get(binding)).value(), binding);
        }
        walk(child, Template.templateForComponent(child).elements);
    }

    private void appendElement(String type, Hashtable bindings, Component component, Vector children) {
        // Pre-increment makes the first name end in 1.
        String name = type + (++_elementCount);
        _html.append("<WEBOBJECT NAME=").append(name).append(">");
        _wod.append(name).append(": ").append(type).append(" {\n");
        // Hashtable order, so the order of binding lines in the .wod is unspecified.
        for (Enumeration b = bindings.keys(); b.hasMoreElements(); ) {
            String binding = (String)b.nextElement();
            _wod.append("\t").append(binding).append(" = ").append(wodString((Association)bindings.get(binding))).append(";\n");
        }
        _wod.append("}\n");
        // Children go between the open and close tags, so nesting is kept.
        walk(component, children);
        _html.append("</WEBOBJECT>");
    }

    /**
     * Constants pass through unchanged. A key path is first offered to a Generation component, and
     * is frozen only if the answer is the same object.
     */
    private Association replacement(Component component, String binding, Association association) {
        if (association.keyPath() == null) return association;
        Association result = component instanceof Generation
            ? ((Generation)component).replacementAssociationForAssociation(association, association.keyPath(), this, _context)
            : association;
        // The callback may change the current component, so the component is set again before the
        // value is evaluated.
        _context.setComponent(component);
        // Actions must stay callable, and item must stay a settable key path for walk.
        if (result == association && !binding.equals("action") && !binding.equals("item")) {
            String key = association.keyPath().replaceAll("\\..*", "");
            // For example, d2wContext.entity.name has first segment d2wContext, which is neither a
            // page key nor a generated name, so it becomes its current value; currentObject.title
            // stays a key path.
            if (!PAGE_KEYS.contains(key) && !_names.contains(key)) return Association.associationWithValue(association.value());
        }
        return result;
    }

    /**
     * Key paths are written bare, null as nil and booleans as YES or NO. A Vector of a and b
     * becomes ("a", "b"); only the opening parenthesis is in the buffer before the first item, so
     * no comma precedes it.
     */
    private static String wodString(Association association) {
        if (association.keyPath() != null) return association.keyPath();
        Object value = association.value();
        if (value == null) return "nil";
        if (value instanceof Boolean) return (Boolean)value ? "YES" : "NO";
        if (value instanceof Number) return value.toString();
        if (value instanceof ImmutableVector || value instanceof Vector) {
            StringBuffer list = new StringBuffer("(");
            for (Enumeration e = Template.list(value).elements(); e.hasMoreElements(); )
                list.append(list.length() > 1 ? ", " : "").append(quoted(e.nextElement().toString()));
            return list.append(")").toString();
        }
        return quoted(value.toString());
    }

    private static String quoted(String string) {
        // Backslashes are escaped first so the backslashes added for quotes are not doubled: a"b
        // becomes "a\"b".
        return "\"" + string.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * Archives object under name in the generated component's .woo; the component gets it back
     * under that name when it is made.
     */
    public void archiveObject(Object object, String name) {
        // Only the archiver changes here; its dictionary is written at the end of
        // generateComponent.
        _archiver.encodeObject(object, name);
    }

    /**
     * baseName followed by the first number that gives a name not used before in this component.
     */
    public String newNameWithBaseName(String baseName) {
        // If Button1 and Button2 are taken, this gives Button3. The name is recorded, so
        // replacement keeps key paths that start with it.
        int number = 1;
        while (_names.contains(baseName + number)) number++;
        _names.addElement(baseName + number);
        return baseName + number;
    }

    /**
     * Adds to the generated class the methods that do for its current object what the
     * component's actions do.
     */
    public void generateJavaForComponent(Object component) {
        String key = (String)NextObject.valueForKeyPath(component, "d2wContext.propertyKey");
        // The first matching instanceof decides. For to-one and to-many displays the method name
        // comes from the component; the other branches use fixed names, and a component matching
        // no branch adds nothing.
        if (component instanceof DisplayToOne) {
            addMethod((String)NextObject.valueForKeyPath(component, "methodNameForToOneClicked"), TO_ONE_CLICKED.replace("KEY", key));
        } else if (component instanceof DisplayToMany || component instanceof DisplayToManyFault) {
            String destination = (String)NextObject.valueForKeyPath(component, "d2wContext.relationship.destinationEntity.name");
            addMethod((String)NextObject.valueForKeyPath(component, "methodNameInspectArrayClicked"), INSPECT_ARRAY_CLICKED.replace("KEY", key).replace("DESTINATION", destination));
        } else if (component instanceof ListPage) {
            addMethod("isListEmpty", LIST_PAGE);
        } else if (component instanceof InspectPage) {
            // An inspect page's own interface overrides the one chosen from the task.
            _interfaceName = (String)NextObject.valueForKeyPath(component, "implementedInterface");
            addMethod("deleteClicked", INSPECT_PAGE);
        } else if (component instanceof QueryEntityComponent) {
            addMethod("queryClicked", QUERY_CLICKED);
        }
    }

    /**
     * The first text registered for a name wins, so two components asking for the same method name
     * give one method.
     */
    private void addMethod(String name, String java) {
        if (_methods.containsKey(name)) return;
        _methods.put(name, java.replace("NAME", name));
        // Every public method in the text is recorded; LIST_PAGE, for example, adds isListEmpty,
        // showCancel, backClicked, inspectEOClicked and editEOClicked. The package-private
        // saveChanges is not matched.
        Matcher method = Pattern.compile("public \\w+ (\\w+)\\(").matcher((String)_methods.get(name));
        while (method.find()) _names.addElement(method.group(1));
    }

    private String java(String name, String task, String entityName) {
        StringBuffer methods = new StringBuffer();
        // Hashtable order, so the order of methods in the class is unspecified.
        for (Enumeration e = _methods.elements(); e.hasMoreElements(); ) methods.append(e.nextElement());
        // ENTITY is replaced after METHODS is inserted, so method texts get the entity name too;
        // the tokens replaced earlier are not filled inside method texts.
        return CLASS.replace("COMPONENT", name).replace("TASK", task).replace("INTERFACE", _interfaceName)
            .replace("METHODS", methods).replace("ENTITY", entityName);
    }

    /**
     * The fields match PAGE_KEYS. The method texts, each starting with a blank line, are inserted
     * just before the closing brace.
     */
    private static final String CLASS = """
        // Generated from the TASK page of ENTITY; its template is COMPONENT.wo.
        import com.apple.wo.d2w.server.*;
        import next.eo.*;
        import next.util.*;
        import next.wo.*;

        public class COMPONENT extends Component implements INTERFACE {
            public EnterpriseObject currentObject;
            // Set from COMPONENT.woo when the page is made.
            public DisplayGroup displayGroup;
            public Component nextPage;
            public String errorMessage = "";
            private boolean isFetched;

            public void setObject(EnterpriseObject object) {
                currentObject = object;
            }

            public void setDataSource(DataSource dataSource) {
                displayGroup.setDataSource(dataSource);
            }

            public void setNextPage(Component page) {
                nextPage = page;
            }

            D2WSession d2wSession() {
                return (D2WSession)session();
            }

            Component nextPageOrQueryPage() {
                return nextPage != null ? nextPage : (Component)d2wSession().queryPageForEntityNamed("ENTITY");
            }
        METHODS}
        """;

    /**
     * NAME and KEY are filled in by generateJavaForComponent. The method opens an inspect page on
     * the related object, with this page as its next page.
     */
    private static final String TO_ONE_CLICKED = """

            public Component NAME() {
                EnterpriseObject object = (EnterpriseObject)currentObject.valueForKey("KEY");
                InspectPageInterface page = d2wSession().inspectPageForEntityNamed(object.entityName());
                page.setObject(object);
                page.setNextPage(this);
                return (Component)page;
            }
        """;

    /**
     * KEY serves both as the detail key and as the relationship qualified with the current object;
     * DESTINATION names the list page's entity.
     */
    private static final String INSPECT_ARRAY_CLICKED = """

            public Component NAME() {
                DataSource dataSource = new DetailDataSource(null, "KEY");
                dataSource.qualifyWithRelationshipKeyAndObject("KEY", currentObject);
                ListPageInterface page = d2wSession().listPageForEntityNamed("DESTINATION");
                page.setDataSource(dataSource);
                page.setNextPage(this);
                return (Component)page;
            }
        """;

    /**
     * The display group is fetched only on the first isListEmpty call; isFetched stops later
     * fetches.
     */
    private static final String LIST_PAGE = """

            public boolean isListEmpty() {
                if (!isFetched) {
                    displayGroup.fetch();
                    isFetched = true;
                }
                return displayGroup.allObjects().size() == 0;
            }

            public boolean showCancel() {
                return nextPage != null;
            }

            public Component backClicked() {
                return nextPageOrQueryPage();
            }

            public Component inspectEOClicked() {
                InspectPageInterface page = d2wSession().inspectPageForEntityNamed("ENTITY");
                page.setObject(currentObject);
                page.setNextPage(this);
                return (Component)page;
            }

            public Component editEOClicked() {
                InspectPageInterface page = d2wSession().editPageForEntityNamed("ENTITY");
                page.setObject(currentObject);
                page.setNextPage(this);
                return (Component)page;
            }
        """;

    /**
     * An object with no editing context is inserted before saving. A validation failure reverts
     * the changes, sets errorMessage and returns null to stay on the page; any other exception is
     * rethrown.
     */
    private static final String INSPECT_PAGE = """

            public Component submitClicked() {
                if (currentObject.editingContext() == null) session().defaultEditingContext().insertObject(currentObject);
                return saveChanges() ? nextPageOrQueryPage() : null;
            }

            public Component cancelClicked() {
                return nextPageOrQueryPage();
            }

            public Component editClicked() {
                InspectPageInterface page = d2wSession().editPageForEntityNamed("ENTITY");
                page.setObject(currentObject);
                page.setNextPage(nextPageOrQueryPage());
                return (Component)page;
            }

            public Component deleteClicked() {
                if (currentObject.editingContext() == null) return nextPageOrQueryPage();
                session().defaultEditingContext().deleteObject(currentObject);
                return saveChanges() ? nextPageOrQueryPage() : null;
            }

            boolean saveChanges() {
                try {
                    session().defaultEditingContext().saveChanges();
                    return true;
                } catch (NextException e) {
                    if (!e.name().equals("EOValidationException")) throw e;
                    session().defaultEditingContext().revert();
                    errorMessage = " Error when trying to save.  Reason: " + e.getMessage() + " ";
                    return false;
                }
            }
        """;

    /**
     * The list page gets a data source for ENTITY, qualified by the display group's query values,
     * and no next page is set on it.
     */
    private static final String QUERY_CLICKED = """

            public Component queryClicked() {
                DatabaseDataSource dataSource = new DatabaseDataSource(session().defaultEditingContext(), "ENTITY");
                dataSource.setAuxiliaryQualifier(displayGroup.qualifierFromQueryValues());
                ListPageInterface page = d2wSession().listPageForEntityNamed("ENTITY");
                page.setDataSource(dataSource);
                return (Component)page;
            }
        """;
}
