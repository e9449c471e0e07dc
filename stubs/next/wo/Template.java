// Stand-in for the host framework: a component's template, read from Name.wo/Name.html and Name.wo/Name.wod.
package next.wo;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.dd.plist.PropertyListParser;

import next.eo.EnterpriseObject;
import next.eo.Entity;
import next.eo.ModelGroup;
import next.util.ImmutableVector;
import next.util.NextObject;

/**
 * The HTML marks each dynamic element with <WEBOBJECT NAME=Name>...</WEBOBJECT>; the WOD declares
 * it as Name: Type { binding = keyPath; other = "constant"; }. A type is one of the elements
 * below, SwitchComponent (the component that componentName names, or the instance that component
 * gives), or a component's class name. A component's Name.woo holds archived objects that are set
 * into it when it is made.
 */
public class Template {
    public static class Element {
        /** Static HTML, or null for a dynamic element. */
        public String text;
        public String name;
        public String type;
        /** Binding name to Association. */
        public Hashtable bindings = new Hashtable();
        public Vector children = new Vector();
    }

    public Vector elements;
    Map variables;

    private static final Hashtable _templates = new Hashtable();
    private static final Pattern TAG = Pattern.compile("<(?:WEBOBJECT\\s+NAME\\s*=\\s*\"?(\\w+)\"?\\s*|/WEBOBJECT\\s*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern DECLARATION = Pattern.compile("(\\w+)\\s*:\\s*([\\w.]+)\\s*\\{((?:\"(?:[^\"\\\\]|\\\\.)*\"|[^}\"])*)\\}");
    private static final Pattern BINDING = Pattern.compile("(\\w+)\\s*=\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|\\([^)]*\\)|[^;]+?)\\s*;");
    private static final Pattern ITEM = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|[^\\s,()]+");

    public static synchronized Template templateForComponent(Component component) {
        String name = component.getClass().getName().replaceAll(".*\\.", "");
        Template template = (Template)_templates.get(name);
        if (template == null) {
            template = new Template(name);
            _templates.put(name, template);
        }
        return template;
    }

    private Template(String name) {
        String html = read(name + ".wo/" + name + ".html");
        if (html == null) throw new IllegalArgumentException("No template for component " + name);
        Hashtable declarations = new Hashtable();
        String wod = read(name + ".wo/" + name + ".wod");
        Matcher d = DECLARATION.matcher(wod == null ? "" : wod);
        while (d.find()) {
            Hashtable bindings = new Hashtable();
            Matcher b = BINDING.matcher(d.group(3));
            while (b.find()) bindings.put(b.group(1), association(b.group(2)));
            declarations.put(d.group(1), new Object[] { d.group(2), bindings });
        }
        elements = parse(html, new int[1], declarations);
        String woo = read(name + ".wo/" + name + ".woo");
        try {
            if (woo != null) variables = (Map)PropertyListParser.parse(woo.getBytes(StandardCharsets.UTF_8)).toJavaObject();
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable " + name + ".woo: " + e);
        }
    }

    /**
     * The application's own file wins over the one in the framework's resources.
     */
    private static String read(String path) {
        try {
            File file = new File(WebApplication.application().path(), path);
            if (file.exists()) return Files.readString(file.toPath());
            InputStream stream = Template.class.getResourceAsStream("/" + path);
            return stream == null ? null : new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static Vector parse(String html, int[] position, Hashtable declarations) {
        Vector elements = new Vector();
        Matcher tag = TAG.matcher(html);
        while (tag.find(position[0])) {
            addText(elements, html.substring(position[0], tag.start()));
            position[0] = tag.end();
            if (tag.group(1) == null) return elements;
            Object[] declaration = (Object[])declarations.get(tag.group(1));
            if (declaration == null) throw new IllegalArgumentException("No declaration for " + tag.group(1));
            Element element = new Element();
            element.name = tag.group(1);
            element.type = (String)declaration[0];
            element.bindings = (Hashtable)declaration[1];
            element.children = parse(html, position, declarations);
            elements.addElement(element);
        }
        addText(elements, html.substring(position[0]));
        position[0] = html.length();
        return elements;
    }

    private static void addText(Vector elements, String text) {
        if (text.length() == 0) return;
        Element element = new Element();
        element.text = text;
        elements.addElement(element);
    }

    /**
     * "text", numbers, YES, NO, nil and ("a", "b") are constants; anything else is a key path.
     */
    private static Association association(String text) {
        if (text.startsWith("\"")) return Association.associationWithValue(unquoted(text.substring(1, text.length() - 1)));
        if (text.startsWith("(")) {
            Vector items = new Vector();
            Matcher item = ITEM.matcher(text.substring(1, text.length() - 1));
            while (item.find()) items.addElement(item.group(1) != null ? unquoted(item.group(1)) : item.group());
            return Association.associationWithValue(items);
        }
        if (text.equals("YES") || text.equals("NO")) return Association.associationWithValue(Boolean.valueOf(text.equals("YES")));
        if (text.equals("nil")) return Association.associationWithValue(null);
        if (text.matches("-?\\d+")) return Association.associationWithValue(Integer.valueOf(text));
        if (text.matches("-?\\d*\\.\\d+")) return Association.associationWithValue(new BigDecimal(text));
        return Association.associationWithKeyPath(text);
    }

    private static String unquoted(String text) {
        return text.replaceAll("\\\\(.)", "$1");
    }

    // Request phases

    static final int TAKE_VALUES = 0, INVOKE_ACTION = 1, APPEND_TO_RESPONSE = 2;

    /**
     * Goes through component's template in one phase; in INVOKE_ACTION it returns the page that
     * the clicked element's action gives (the current page when the action gives null).
     */
    static Component walk(int phase, Component component, Vector elements, String id, Response response) {
        Context context = WebApplication.application().context();
        for (int i = 0; i < elements.size(); i++) {
            Element element = (Element)elements.elementAt(i);
            context.setComponent(component);
            if (element.text != null) {
                if (phase == APPEND_TO_RESPONSE) response.appendContentString(element.text);
                continue;
            }
            Component result = walkElement(phase, component, element, id + "." + i, response, context);
            if (result != null) return result;
        }
        return null;
    }

    private static Component walkElement(int phase, Component component, Element element, String id, Response response, Context context) {
        String type = element.type;
        Vector formValues = context.request().formValuesForKey(id);
        boolean append = phase == APPEND_TO_RESPONSE;
        // The value is always escaped and formatted only through dateformat; the real string
        // element also formats numbers with a numberformat binding and leaves the text unescaped
        // when escapeHTML is NO.
        if (type.equals("String")) {
            if (append) response.appendContentString(escaped(formatted(value(element, "value", component), element, component)));
        } else if (type.equals("Conditional")) {
            if (isTrue(value(element, "condition", component)) != isTrue(value(element, "negate", component)))
                return walk(phase, component, element.children, id, response);
        } else if (type.equals("Repetition")) {
            Vector list = list(value(element, "list", component));
            for (int i = 0; i < list.size(); i++) {
                setValue(element, "item", list.elementAt(i), component);
                Component result = walk(phase, component, element.children, id + "." + i, response);
                if (result != null) return result;
            }
        } else if (type.equals("Hyperlink") || type.equals("Form")) {
            // Only the action binding is followed here; the real hyperlink also honours bindings
            // such as pageName and href, which this stub ignores.
            if (phase == INVOKE_ACTION && id.equals(context.senderID()) && type.equals("Hyperlink")) return action(element, component, context);
            String tag = type.equals("Form") ? "form method=\"post\" action" : "a href";
            if (append) response.appendContentString("<" + tag + "=\"" + context.componentActionURL(id) + "\">");
            Component result = walk(phase, component, element.children, id, response);
            if (append) response.appendContentString(type.equals("Form") ? "</form>" : "</a>");
            return result;
        } else if (type.equals("SubmitButton")) {
            if (phase == INVOKE_ACTION && formValues != null) return action(element, component, context);
            if (append) response.appendContentString("<input type=\"submit\" name=\"" + id + "\" value=\"" + escaped(String.valueOf(value(element, "value", component))) + "\">");
        } else if (type.equals("TextField")) {
            if (phase == TAKE_VALUES && formValues != null) {
                Object parsed = parsed((String)formValues.firstElement(), element, component);
                if (parsed != element) setValue(element, "value", parsed, component);
            }
            if (append) response.appendContentString("<input type=\"text\" name=\"" + id + "\" value=\"" + escaped(formatted(value(element, "value", component), element, component)) + "\">");
        } else if (type.equals("PopUpButton") || type.equals("ToOneRelationship") || type.equals("ToManyRelationship")) {
            // Labels come only from destinationDisplayKey here, and a PopUpButton never gets an
            // empty choice; the real pop-up button also reads displayString, value and
            // noSelectionString, which this stub ignores.
            choose(phase, component, element, id, response, formValues);
        } else {
            // Every other type is taken as a component class here, so an element that the real
            // framework has and this stub lacks, such as a check box or radio button, fails in
            // pageWithName with IllegalArgumentException.
            return walkChild(phase, component, element, id, response);
        }
        return null;
    }

    /**
     * A subcomponent gets its bindings' values before the phase; values that it changed go back
     * to the parent's key paths after it.
     */
    private static Component walkChild(int phase, Component component, Element element, String id, Response response) {
        String name = element.type.equals("SwitchComponent") ? (String)value(element, "componentName", component) : element.type;
        Component child = (Component)value(element, "component", component);
        if (child == null) {
            child = (Component)component._children.get(id + ":" + name);
            if (child == null) {
                child = WebApplication.application().pageWithName(name);
                component._children.put(id + ":" + name, child);
            }
        }
        Hashtable pushed = new Hashtable();
        for (Enumeration e = element.bindings.keys(); e.hasMoreElements(); ) {
            String binding = (String)e.nextElement();
            if (binding.equals("componentName") || binding.equals("component")) continue;
            Object value = value(element, binding, component);
            child.takeValueForKey(value, binding);
            if (value != null) pushed.put(binding, value);
        }
        Component result = walk(phase, child, templateForComponent(child).elements, id, response);
        for (Enumeration e = pushed.keys(); e.hasMoreElements(); ) {
            String binding = (String)e.nextElement();
            Object value = child.valueForKey(binding);
            if (value != pushed.get(binding)) setValue(element, binding, value, component);
        }
        return result;
    }

    /**
     * PopUpButton: list and selection. ToOneRelationship and
     * ToManyRelationship: the objects of the relationship's destination; their choice becomes
     * sourceObject's value for relationshipKey. The entity is the source object's, else the one
     * that sourceEntityName names; destinationDisplayKey labels the objects; isMandatory leaves
     * out the empty choice.
     */
    private static void choose(int phase, Component component, Element element, String id, Response response, Vector formValues) {
        boolean multiple = element.type.equals("ToManyRelationship");
        Vector list;
        Object selection;
        boolean emptyChoice = false;
        String displayKey = (String)value(element, "destinationDisplayKey", component);
        Object source = value(element, "sourceObject", component);
        String key = (String)value(element, "relationshipKey", component);
        if (element.type.equals("PopUpButton")) {
            list = list(value(element, "list", component));
            selection = value(element, "selection", component);
        } else {
            Entity entity = source instanceof EnterpriseObject ? ModelGroup.defaultGroup().entityNamed(((EnterpriseObject)source).entityName())
                : ModelGroup.defaultGroup().entityNamed((String)value(element, "sourceEntityName", component));
            list = component.session().defaultEditingContext().objectsForEntity(entity.relationshipNamed(key).destinationEntity(), null).vector();
            selection = NextObject.valueForKeyPath(source, key);
            emptyChoice = !multiple && !isTrue(value(element, "isMandatory", component));
        }
        if (phase == TAKE_VALUES && formValues != null) {
            Vector chosen = new Vector();
            for (Enumeration e = formValues.elements(); e.hasMoreElements(); ) {
                String index = (String)e.nextElement();
                if (index.matches("\\d+")) chosen.addElement(list.elementAt(Integer.parseInt(index)));
            }
            Object value = multiple ? new ImmutableVector(chosen) : chosen.isEmpty() ? null : chosen.firstElement();
            if (element.type.equals("PopUpButton")) setValue(element, "selection", value, component);
            else NextObject.takeValueForKeyPath(source, value, key);
        }
        if (phase != APPEND_TO_RESPONSE) return;
        // A multiple choice sends its hidden empty value even when nothing is chosen.
        if (multiple) response.appendContentString("<input type=\"hidden\" name=\"" + id + "\" value=\"\">");
        response.appendContentString("<select name=\"" + id + "\"" + (multiple ? " multiple>" : ">"));
        if (emptyChoice) response.appendContentString("<option value=\"\">-</option>");
        for (int i = 0; i < list.size(); i++) {
            Object item = list.elementAt(i);
            boolean selected = multiple ? list(selection).contains(item) : item.equals(selection);
            String text = displayKey == null ? String.valueOf(item) : String.valueOf(NextObject.valueForKeyPath(item, displayKey));
            response.appendContentString("<option value=\"" + i + "\"" + (selected ? " selected" : "") + ">" + escaped(text) + "</option>");
        }
        response.appendContentString("</select>");
    }

    /**
     * The action's value is the next page; a String result names a method of the component to
     * call for it.
     */
    private static Component action(Element element, Component component, Context context) {
        Object result = value(element, "action", component);
        if (result instanceof String) result = NextObject.valueForKeyPath(component, (String)result);
        return result != null ? (Component)result : context.page();
    }

    private static Object value(Element element, String binding, Component component) {
        Association association = (Association)element.bindings.get(binding);
        return association == null ? null : association.valueInComponent(component);
    }

    private static void setValue(Element element, String binding, Object value, Component component) {
        Association association = (Association)element.bindings.get(binding);
        if (association != null) association.setValue(value, component);
    }

    /**
     * The elements of an array value; none for null.
     */
    public static Vector list(Object value) {
        if (value instanceof ImmutableVector) return ((ImmutableVector)value).vector();
        return value == null ? new Vector() : (Vector)value;
    }

    private static boolean isTrue(Object value) {
        if (value instanceof Boolean) return (Boolean)value;
        if (value instanceof Number) return ((Number)value).intValue() != 0;
        if (value instanceof String) return !value.equals("") && !value.equals("NO") && !value.equals("false");
        return value != null;
    }

    /**
     * Text for a value: a list shows its elements separated by commas, displayKey shows that key
     * of the value, a date uses the dateformat binding (a %-format such as %m/%d/%Y).
     */
    private static String formatted(Object value, Element element, Component component) {
        if (value == null) return "";
        if (value instanceof ImmutableVector || value instanceof Vector) {
            StringBuffer text = new StringBuffer();
            for (Enumeration e = list(value).elements(); e.hasMoreElements(); )
                text.append(text.length() > 0 ? ", " : "").append(formatted(e.nextElement(), element, component));
            return text.toString();
        }
        String displayKey = (String)value(element, "displayKey", component);
        if (displayKey != null) return String.valueOf(NextObject.valueForKeyPath(value, displayKey));
        String dateFormat = (String)value(element, "dateformat", component);
        if (value instanceof Date && dateFormat != null) return new SimpleDateFormat(javaDateFormat(dateFormat)).format((Date)value);
        return value.toString();
    }

    /**
     * The value that text gives for a TextField: null for no text, a number with a numberformat
     * binding (a decimal one, with as many decimals as the format, when it has a '.'), a date with a dateformat binding. Text
     * that doesn't read as such gives the element itself, which means "no value".
     */
    private static Object parsed(String text, Element element, Component component) {
        String numberFormat = (String)value(element, "numberformat", component);
        String dateFormat = (String)value(element, "dateformat", component);
        if (text.trim().length() == 0) return null;
        try {
            int dot = numberFormat == null ? 0 : numberFormat.indexOf('.');
            if (numberFormat != null) return dot != -1 ? new BigDecimal(text.trim()).setScale(numberFormat.length() - dot - 1, RoundingMode.HALF_UP) : (Object)Integer.valueOf(text.trim());
            if (dateFormat != null) return new SimpleDateFormat(javaDateFormat(dateFormat)).parse(text.trim());
        } catch (Exception e) {
            return element;
        }
        return text;
    }

    /**
     * Only these codes are translated; other codes that the real timestamp formats accept, such as
     * %e or %j, come out as literal text, so "%e" becomes "%'e'".
     */
    private static final String[] DATE_CODES = { "%%", "%", "%a", "EEE", "%A", "EEEE", "%b", "MMM", "%B", "MMMM", "%d", "dd",
        "%H", "HH", "%I", "hh", "%m", "MM", "%M", "mm", "%p", "a", "%S", "ss", "%y", "yy", "%Y", "yyyy", "%Z", "z", "%z", "Z" };

    private static String javaDateFormat(String format) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < format.length(); i++) {
            String code = null;
            for (int c = 0; c < DATE_CODES.length && code == null; c += 2)
                if (format.startsWith(DATE_CODES[c], i)) code = DATE_CODES[c + 1];
            if (code != null) i++;
            result.append(code != null ? code : Character.isLetter(format.charAt(i)) ? "'" + format.charAt(i) + "'" : String.valueOf(format.charAt(i)));
        }
        return result.toString();
    }

    static String escaped(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
