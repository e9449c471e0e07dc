// Stand-in for the host framework: the objects that one session fetched, changed, inserted and deleted.
package next.eo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Vector;

import next.util.ImmutableVector;
import next.util.NextException;

/**
 * Objects are fetched from their entity's stored rows; saveChanges writes every object of the
 * context back, after checking that no attribute that may not be null is null.
 */
public class EditingContext {
    private IdentityHashMap _objectsByRow = new IdentityHashMap();
    private Vector _inserted = new Vector();
    private Vector _deleted = new Vector();

    /**
     * The entity's stored and inserted objects that qualifier accepts (all for null), without
     * the deleted ones.
     */
    public ImmutableVector objectsForEntity(Entity entity, Qualifier qualifier) {
        Vector objects = new Vector();
        for (Enumeration e = entity._rows.elements(); e.hasMoreElements(); ) {
            Object row = e.nextElement();
            EnterpriseObject object = (EnterpriseObject)_objectsByRow.get(row);
            if (object == null) {
                object = new EnterpriseObject(entity, this);
                object._editingContext = this;
                object._row = (Hashtable)row;
                object._values.putAll(object._row);
                _objectsByRow.put(row, object);
            }
            objects.addElement(object);
        }
        for (Enumeration e = _inserted.elements(); e.hasMoreElements(); ) {
            EnterpriseObject object = (EnterpriseObject)e.nextElement();
            if (object._entity == entity) objects.addElement(object);
        }
        Vector result = new Vector();
        for (Enumeration e = objects.elements(); e.hasMoreElements(); ) {
            Object object = e.nextElement();
            if (!_deleted.contains(object) && (qualifier == null || qualifier.evaluateWithObject(object))) result.addElement(object);
        }
        return new ImmutableVector(result);
    }

    /**
     * A single whole-number primary key gets the next free value.
     */
    public void insertObject(EnterpriseObject object) {
        object._editingContext = this;
        ImmutableVector keys = object._entity.primaryKeyAttributeNames();
        // Unlike the host framework, which gives new objects their primary keys only when changes
        // are saved, this stub sets the key at insert. It takes one more than the largest key
        // among the entity's objects that are not deleted, or 1 if there are none.
        if (keys.size() == 1 && object._entity.attributeNamed((String)keys.firstElement()).valueClassName().equals("NSNumber")) {
            int next = 1;
            for (Enumeration e = objectsForEntity(object._entity, null).elements(); e.hasMoreElements(); ) {
                Object key = ((EnterpriseObject)e.nextElement()).valueForKey((String)keys.firstElement());
                if (key != null) next = Math.max(next, (Integer)key + 1);
            }
            object.takeValueForKey(next, (String)keys.firstElement());
        }
        _inserted.addElement(object);
    }

    public void deleteObject(EnterpriseObject object) {
        if (_inserted.removeElement(object)) object._editingContext = null;
        else _deleted.addElement(object);
    }

    public void saveChanges() {
        Vector objects = new Vector(_objectsByRow.values());
        objects.addAll(_inserted);
        objects.removeAll(_deleted);
        for (Enumeration e = objects.elements(); e.hasMoreElements(); ) {
            EnterpriseObject object = (EnterpriseObject)e.nextElement();
            for (Enumeration a = object._entity.attributes().elements(); a.hasMoreElements(); ) {
                Attribute attribute = (Attribute)a.nextElement();
                if (!attribute.allowsNull() && object._values.get(attribute.name()) == null)
                    throw new NextException("EOValidationException", "The " + attribute.name() + " of a " + object.entityName() + " may not be empty.");
            }
        }
        for (Enumeration e = _inserted.elements(); e.hasMoreElements(); ) {
            EnterpriseObject object = (EnterpriseObject)e.nextElement();
            object._row = new Hashtable();
            object._entity._rows.addElement(object._row);
            _objectsByRow.put(object._row, object);
        }
        for (Enumeration e = objects.elements(); e.hasMoreElements(); ) {
            EnterpriseObject object = (EnterpriseObject)e.nextElement();
            object._row.clear();
            object._row.putAll(object._values);
        }
        for (Enumeration e = _deleted.elements(); e.hasMoreElements(); ) {
            EnterpriseObject object = (EnterpriseObject)e.nextElement();
            object._entity._rows.removeIf(row -> row == object._row);
            _objectsByRow.remove(object._row);
            object._editingContext = null;
        }
        _inserted.clear();
        _deleted.clear();
    }

    /**
     * Forgets the inserted and deleted objects and gives every other one its stored values back.
     */
    public void revert() {
        for (Enumeration e = _inserted.elements(); e.hasMoreElements(); ) ((EnterpriseObject)e.nextElement())._editingContext = null;
        _inserted.clear();
        _deleted.clear();
        for (Object object : _objectsByRow.values()) {
            ((EnterpriseObject)object)._values.clear();
            ((EnterpriseObject)object)._values.putAll(((EnterpriseObject)object)._row);
        }
    }
}
