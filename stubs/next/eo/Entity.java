// Stand-in for the host framework: an entity of the model, which also keeps its stored rows.
package next.eo;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import next.util.ImmutableVector;

public class Entity {
    private String _name;
    private boolean _isReadOnly;
    private Vector _attributes = new Vector();
    private Vector _relationships = new Vector();
    private Vector _classPropertyNames;
    private Vector _primaryKeyAttributeNames;
    private ClassDescription _classDescription = new ClassDescription(this);
    /** The store: one Hashtable of attribute values for each row. */
    Vector _rows = new Vector();

    Entity(Map plist) {
        _name = (String)plist.get("name");
        _isReadOnly = "YES".equals(plist.get("isReadOnly"));
        _classPropertyNames = strings(plist.get("classProperties"));
        _primaryKeyAttributeNames = strings(plist.get("primaryKeyAttributes"));
        for (Object a : (Object[])plist.get("attributes")) _attributes.addElement(new Attribute((Map)a, this));
        if (plist.get("relationships") != null)
            for (Object r : (Object[])plist.get("relationships")) _relationships.addElement(new Relationship((Map)r, this));
    }

    static Vector strings(Object array) {
        return new Vector(Arrays.asList((Object[])array));
    }

    /**
     * Rows are kept in memory by this stub and parsed from strings by each attribute, while the
     * framework's entity holds only the model and gets rows from a database through its adaptor.
     */
    void addRows(Object[] rows) {
        for (Object row : rows) {
            Hashtable values = new Hashtable();
            for (Object key : ((Map)row).keySet())
                values.put(key, attributeNamed((String)key).valueFromString((String)((Map)row).get(key)));
            _rows.addElement(values);
        }
    }

    public String name() {
        return _name;
    }

    public boolean isReadOnly() {
        return _isReadOnly;
    }

    public Attribute attributeNamed(String name) {
        for (Enumeration e = _attributes.elements(); e.hasMoreElements(); ) {
            Attribute attribute = (Attribute)e.nextElement();
            if (attribute.name().equals(name)) return attribute;
        }
        return null;
    }

    public Relationship relationshipNamed(String name) {
        for (Enumeration e = _relationships.elements(); e.hasMoreElements(); ) {
            Relationship relationship = (Relationship)e.nextElement();
            if (relationship.name().equals(name)) return relationship;
        }
        return null;
    }

    public ImmutableVector classPropertyNames() {
        return new ImmutableVector(_classPropertyNames);
    }

    public ImmutableVector primaryKeyAttributeNames() {
        return new ImmutableVector(_primaryKeyAttributeNames);
    }

    public ImmutableVector primaryKeyAttributes() {
        Vector attributes = new Vector();
        for (Enumeration e = _primaryKeyAttributeNames.elements(); e.hasMoreElements(); )
            attributes.addElement(attributeNamed((String)e.nextElement()));
        return new ImmutableVector(attributes);
    }

    public ImmutableVector relationships() {
        return new ImmutableVector(_relationships);
    }

    Vector attributes() {
        return _attributes;
    }

    public ClassDescription classDescriptionForInstances() {
        return _classDescription;
    }
}
