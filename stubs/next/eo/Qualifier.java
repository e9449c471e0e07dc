// Stand-in for the host framework: a condition on objects, evaluated through key-value coding.
package next.eo;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import next.util.ImmutableVector;
import next.util.NextObject;

/**
 * Either a comparison (key path, operator, value) or an "and" / "or" of other qualifiers. The
 * operators are =, !=, <, >, <=, >= and caseInsensitiveLike, whose value may end in '*'. A key
 * path through a to-many relationship matches when one of its values does.
 */
public class Qualifier {
    private String _key;
    private String _operator;
    private Object _value;
    private Vector _qualifiers;

    public Qualifier(String key, String operator, Object value) {
        _key = key;
        _operator = operator;
        _value = value;
    }

    public Qualifier(String operator, Vector qualifiers) {
        _operator = operator;
        _qualifiers = qualifiers;
    }

    /**
     * Reads a format such as "task = 'list' and (entity.name = 'Movie' or propertyKey != nil)".
     */
    public static Qualifier qualifierWithQualifierFormat(String format) {
        Vector tokens = new Vector();
        Matcher m = Pattern.compile("'[^']*'|\"[^\"]*\"|[()]|[<>!=]=?|[\\w.*-]+").matcher(format);
        while (m.find()) tokens.addElement(m.group());
        Qualifier result = parse(tokens, "or");
        if (!tokens.isEmpty()) throw new IllegalArgumentException("Unexpected " + tokens.firstElement() + " in " + format);
        return result;
    }

    private static Qualifier parse(Vector tokens, String operator) {
        Vector parts = new Vector();
        while (true) {
            // This stub reads no "not" keyword, so a format such as "not (a = 1)" fails here,
            // though the framework's qualifier format accepts negation.
            parts.addElement(operator.equals("or") ? parse(tokens, "and") : comparison(tokens));
            if (tokens.isEmpty() || !tokens.firstElement().equals(operator)) break;
            tokens.removeElementAt(0);
        }
        return parts.size() == 1 ? (Qualifier)parts.firstElement() : new Qualifier(operator, parts);
    }

    private static Qualifier comparison(Vector tokens) {
        String key = (String)tokens.remove(0);
        if (key.equals("(")) {
            Qualifier inner = parse(tokens, "or");
            tokens.remove(0);
            return inner;
        }
        String operator = (String)tokens.remove(0);
        String value = (String)tokens.remove(0);
        if (value.startsWith("'") || value.startsWith("\"")) return new Qualifier(key, operator, value.substring(1, value.length() - 1));
        if (value.equals("nil")) return new Qualifier(key, operator, null);
        return new Qualifier(key, operator, new BigDecimal(value));
    }

    public boolean evaluateWithObject(Object object) {
        if (_qualifiers != null) {
            for (Enumeration e = _qualifiers.elements(); e.hasMoreElements(); ) {
                boolean holds = ((Qualifier)e.nextElement()).evaluateWithObject(object);
                if (holds == _operator.equals("or")) return holds;
            }
            return _operator.equals("and");
        }
        Object value = NextObject.valueForKeyPath(object, _key);
        if (!(value instanceof ImmutableVector)) return matches(value);
        for (Enumeration e = ((ImmutableVector)value).elements(); e.hasMoreElements(); ) {
            if (matches(e.nextElement())) return true;
        }
        return false;
    }

    private boolean matches(Object value) {
        if (_operator.equals("caseInsensitiveLike")) {
            String pattern = _value.toString().toLowerCase();
            String text = value == null ? "" : value.toString().toLowerCase();
            // Only a trailing '*' works as a wildcard in this stub; the framework's like operators
            // also take '*' anywhere in the pattern and '?' for a single character.
            return pattern.endsWith("*") ? text.startsWith(pattern.substring(0, pattern.length() - 1)) : text.equals(pattern);
        }
        if (_operator.equals("=")) return equalValues(value, _value);
        if (_operator.equals("!=")) return !equalValues(value, _value);
        if (value == null || _value == null) return false;
        int order = compareValues(value, _value);
        if (_operator.equals("<")) return order < 0;
        if (_operator.equals(">")) return order > 0;
        if (_operator.equals("<=")) return order <= 0;
        if (_operator.equals(">=")) return order >= 0;
        throw new IllegalArgumentException("Unknown operator " + _operator);
    }

    private static boolean equalValues(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return compareValues(a, b) == 0;
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Orders values: null first, numbers by their value whatever their class, then the values'
     * own order, else their text.
     */
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : (a == null ? -1 : 1);
        if (a instanceof Number && b instanceof Number) return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable)a).compareTo(b);
        return a.toString().compareTo(b.toString());
    }
}
