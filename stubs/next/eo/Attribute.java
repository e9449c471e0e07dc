// Stand-in for the host framework: an attribute of an entity.
package next.eo;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

public class Attribute {
    private String _name;
    private String _valueClassName;
    private boolean _allowsNull;
    private Entity _entity;

    Attribute(Map plist, Entity entity) {
        _name = (String)plist.get("name");
        _valueClassName = (String)plist.get("valueClassName");
        _allowsNull = !"NO".equals(plist.get("allowsNull"));
        _entity = entity;
    }

    public String name() {
        return _name;
    }

    public String valueClassName() {
        return _valueClassName;
    }

    boolean allowsNull() {
        return _allowsNull;
    }

    public Entity entity() {
        return _entity;
    }

    /**
     * A stored row's text as this attribute's value: NSNumber gives an Integer, NSDecimalNumber a
     * BigDecimal, NSCalendarDate a Date (written yyyy-MM-dd), anything else the text.
     */
    Object valueFromString(String text) {
        if (_valueClassName.equals("NSNumber")) return Integer.valueOf(text);
        if (_valueClassName.equals("NSDecimalNumber")) return new BigDecimal(text);
        if (_valueClassName.equals("NSCalendarDate")) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException("Not a date: " + text);
            }
        }
        return text;
    }
}
