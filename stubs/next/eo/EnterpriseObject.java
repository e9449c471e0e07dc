// Stand-in for the host framework: an object of an entity, with its values in memory.
package next.eo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import next.util.ImmutableVector;
import next.util.NextObject;

/**
 * Attributes are kept as values; relationships are found among the objects of the editing
 * context through their joins, a to-many one as an ImmutableVector.
 */
public class EnterpriseObject extends NextObject {
    Entity _entity;
    /** Set once the object is inserted or fetched. */
    EditingContext _editingContext;
    /** Where related objects are looked up, even before the object is inserted. */
    EditingContext _lookupContext;
    Hashtable _values = new Hashtable();
    /** The stored row this object was fetched from or saved to. */
    Hashtable _row;

    EnterpriseObject(Entity entity, EditingContext lookupContext) {
        _entity = entity;
        _lookupContext = lookupContext;
    }

    public String entityName() {
        return _entity.name();
    }

    public EditingContext editingContext() {
        return _editingContext;
    }

    public Object valueForKey(String key) {
        Relationship relationship = _entity.relationshipNamed(key);
        if (relationship != null) {
            Vector related = new Vector();
            Enumeration e = _lookupContext.objectsForEntity(relationship.destinationEntity(), null).elements();
            while (e.hasMoreElements()) {
                EnterpriseObject object = (EnterpriseObject)e.nextElement();
                if (relationship.joins(this, object)) related.addElement(object);
            }
            if (relationship.isToMany()) return new ImmutableVector(related);
            return related.isEmpty() ? null : related.firstElement();
        }
        if (_entity.attributeNamed(key) != null) return _values.get(key);
        return super.valueForKey(key);
    }

    public void takeValueForKey(Object value, String key) {
        Relationship relationship = _entity.relationshipNamed(key);
        if (relationship == null && _entity.attributeNamed(key) == null) super.takeValueForKey(value, key);
        else if (relationship == null) {
            if (value == null) _values.remove(key);
            else _values.put(key, value);
        } else if (!relationship.isToMany()) relationship.setDestination(this, (EnterpriseObject)value);
        else {
            ImmutableVector members = (ImmutableVector)value;
            for (Enumeration e = ((ImmutableVector)valueForKey(key)).elements(); e.hasMoreElements(); ) {
                EnterpriseObject member = (EnterpriseObject)e.nextElement();
                if (!members.contains(member)) relationship.setSource(member, null);
            }
            for (Enumeration e = members.elements(); e.hasMoreElements(); ) relationship.setSource((EnterpriseObject)e.nextElement(), this);
        }
    }

    /**
     * The values of the entity's text class properties, separated by commas.
     */
    public String userPresentableDescription() {
        StringBuffer description = new StringBuffer();
        for (Enumeration e = _entity.attributes().elements(); e.hasMoreElements(); ) {
            Attribute attribute = (Attribute)e.nextElement();
            String name = attribute.name();
            if (_entity.classPropertyNames().contains(name) && attribute.valueClassName().equals("NSString") && _values.get(name) != null)
                description.append(description.length() > 0 ? ", " : "").append(_values.get(name));
        }
        return description.toString();
    }

    public String toString() {
        return userPresentableDescription();
    }
}
