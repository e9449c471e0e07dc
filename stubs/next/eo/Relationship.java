// Stand-in for the host framework: a relationship between entities, through joins of attributes.
package next.eo;

import java.util.Map;
import java.util.Vector;

import next.util.ImmutableVector;

/**
 * Only YES makes isToMany or isMandatory true. Joins pair source and destination attribute names
 * by position; joins compares them, and setDestination and setSource copy values across, a null
 * object giving nulls. The destination entity is found by name in the default model group.
 */
public class Relationship {
    private String _name;
    private Entity _entity;
    private String _destinationName;
    private boolean _isToMany;
    private boolean _isMandatory;
    private Vector _sourceAttributeNames = new Vector();
    private Vector _destinationAttributeNames = new Vector();

    Relationship(Map plist, Entity entity) {
        _name = (String)plist.get("name");
        _entity = entity;
        _destinationName = (String)plist.get("destination");
        _isToMany = "YES".equals(plist.get("isToMany"));
        _isMandatory = "YES".equals(plist.get("isMandatory"));
        for (Object join : (Object[])plist.get("joins")) {
            _sourceAttributeNames.addElement(((Map)join).get("sourceAttribute"));
            _destinationAttributeNames.addElement(((Map)join).get("destinationAttribute"));
        }
    }

    public String name() {
        return _name;
    }

    public Entity entity() {
        return _entity;
    }

    public Entity destinationEntity() {
        return ModelGroup.defaultGroup().entityNamed(_destinationName);
    }

    public boolean isToMany() {
        return _isToMany;
    }

    public boolean isMandatory() {
        return _isMandatory;
    }

    public ImmutableVector sourceAttributes() {
        Vector attributes = new Vector();
        for (Object name : _sourceAttributeNames) attributes.addElement(_entity.attributeNamed((String)name));
        return new ImmutableVector(attributes);
    }

    /**
     * True when every join's source value is set and equals the destination's value.
     */
    boolean joins(EnterpriseObject source, EnterpriseObject destination) {
        for (int i = 0; i < _sourceAttributeNames.size(); i++) {
            Object value = source.valueForKey((String)_sourceAttributeNames.elementAt(i));
            if (value == null || !value.equals(destination.valueForKey((String)_destinationAttributeNames.elementAt(i)))) return false;
        }
        return true;
    }

    /**
     * To-one: the source's join values become the destination's, or null without one.
     */
    void setDestination(EnterpriseObject source, EnterpriseObject destination) {
        copyValues(destination, _destinationAttributeNames, source, _sourceAttributeNames);
    }

    /**
     * To-many: a member's join values become the source's, or null for a member taken out.
     */
    void setSource(EnterpriseObject member, EnterpriseObject source) {
        copyValues(source, _sourceAttributeNames, member, _destinationAttributeNames);
    }

    private static void copyValues(EnterpriseObject from, Vector fromKeys, EnterpriseObject to, Vector toKeys) {
        for (int i = 0; i < toKeys.size(); i++)
            to.takeValueForKey(from == null ? null : from.valueForKey((String)fromKeys.elementAt(i)), (String)toKeys.elementAt(i));
    }
}
