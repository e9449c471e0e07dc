/*
 * Holds the working state of a context (task, entity, property key, enterprise object, object
 * list, data source, user name, password and next page) and answers every other display question
 * by firing rules in the application's D2WModel with itself as the context. Each rule-backed
 * accessor passes a key string and its precomputed hash to one of three model calls: the ordinary
 * rule, the system rule, or all matching rules. Attribute and relationship are never stored; each
 * call looks them up on the current entity by the property key, so the entity and property key
 * must be set before property questions are asked. Setters for rule-derived values throw
 * IllegalArgumentException, and row coloring keeps static state that is shared by every instance.
 */
package com.apple.wo.d2w.server;

import com.apple.wo.d2w.common.Settings;

import java.util.Enumeration;
import java.util.Vector;

import next.eo.Attribute;
import next.eo.DataSource;
import next.eo.EnterpriseObject;
import next.eo.Entity;
import next.eo.ModelGroup;
import next.eo.Relationship;
import next.util.ImmutableVector;
import next.util.MutableVector;
import next.util.NextObject;
import next.util.Selector;
import next.wo.Component;
import next.wo.WebApplication;

public
class D2WContext extends NextObject {

    private String _userName;
    private String _password;
    private String _task;
    private Entity _entity;
    private DataSource _dataSource;
    private D2WSession _session;
    private Component _nextPage;
    private EnterpriseObject _eo;
    private ImmutableVector _eoList;
    /**
     * Name of the current property; attribute() and relationship() resolve it against the current
     * entity on every call, so changing it or the entity changes both at once.
     */
    private String _propertyKey;
    private boolean _defaultDataTypeQuery = false;

    // Keys
    public static final String taskKey = "task";
    /**
     * Each key is paired with its hashCode, computed once at class load, so rule lookups pass the
     * hash along with the key instead of hashing the string on every call.
     */
    public static final int taskKeyHash = taskKey.hashCode();
    public static final String nextTaskKey = "nextTask";
    public static final int nextTaskKeyHash = nextTaskKey.hashCode();
    public static final String componentNameKey = "componentName";
    public static final int componentNameKeyHash = componentNameKey.hashCode();
    public static final String bodyComponentNameKey = "bodyComponentName";
    public static final int bodyComponentNameKeyHash = bodyComponentNameKey.hashCode();
    public static final String componentAvailableKey = "componentAvailable";
    public static final int componentAvailableKeyHash = componentAvailableKey.hashCode();
    public static final String pageAvailableKey = "pageAvailable";
    public static final int pageAvailableKeyHash = pageAvailableKey.hashCode();
    public static final String pageNameKey = "pageName";
    public static final int pageNameKeyHash = pageNameKey.hashCode();
    public static final String entitiesKey = "entities";
    public static final int entitiesKeyHash = entitiesKey.hashCode();
    public static final String entityKey = "entity";
    public static final int entityKeyHash = entityKey.hashCode();
    public static final String propertyKey = "property";
    public static final int propertyKeyHash = propertyKey.hashCode();
    public static final String sessionKey = "session";
    public static final int sessionKeyHash = sessionKey.hashCode();
    public static final String userNameKey = "userName";
    public static final int userNameKeyHash = userNameKey.hashCode();
    public static final String passwordKey = "password";
    public static final int passwordKeyHash = passwordKey.hashCode();
    public static final String dummyTrueKey = "dummyTrue";
    public static final int dummyTrueKeyHash = dummyTrueKey.hashCode();
    public static final String dataSourceKey = "dataSource";
    public static final int dataSourceKeyHash = dataSourceKey.hashCode();
    public static final String eoListKey = "eoList";
    public static final int eoListKeyHash = eoListKey.hashCode();
    public static final String eoKey = "eo";
    public static final int eoKeyHash = eoKey.hashCode();
    public static final String attributeKey = "attribute";
    public static final int attributeKeyHash = attributeKey.hashCode();
    public static final String nextPageKey = "nextPage";
    public static final int nextPageKeyHash = nextPageKey.hashCode();
    public static final String displayPropertyKeysKey = "displayPropertyKeys";
    public static final int displayPropertyKeysKeyHash = displayPropertyKeysKey.hashCode();
    public static final String displayNameForPropertyKey = "displayNameForProperty";
    public static final int displayNameForPropertyKeyHash = displayNameForPropertyKey.hashCode();
    public static final String displayKeyWhenRelationshipKey = "displayKeyWhenRelationship";
    public static final int displayKeyWhenRelationshipKeyHash = displayKeyWhenRelationshipKey.hashCode();
    public static final String formatterKey = "formatter";
    public static final int formatterKeyHash = formatterKey.hashCode();
    public static final String backgroundColorForTableKey = "backgroundColorForTable";
    public static final int backgroundColorForTableKeyHash = backgroundColorForTableKey.hashCode();
    public static final String actionsKey = "actions";
    public static final int actionsKeyHash = actionsKey.hashCode();
    public static final String startupTaskKey = "startupTask";
    public static final int startupTaskKeyHash = startupTaskKey.hashCode();
    public static final String startupEntityNameKey = "startupEntityName";
    public static final int startupEntityNameKeyHash = startupEntityNameKey.hashCode();
    public final String dummyTrue = "true";

    D2WContext(D2WSession session) {
    }

    /**
     * The field initializer runs inside every constructor before its body, so _model is already
     * set when the settings constructor calls incorporateSettings.
     */
    private D2WModel _model = application().model();

    /**
     * Chains to the plain constructor first so _model exists, then applies the optional settings.
     */
    D2WContext(D2WSession session, Settings settings) {
        this(session);
        if (settings != null) {
            incorporateSettings(settings);
        }
    }

    /**
     * A task or entity is set only when the settings are scoped to one; settings for all tasks or
     * all entities leave the current value unchanged.
     */
    void incorporateSettings(Settings settings) {
        if (settings == null) return;

        // If the settings are not for all tasks, set the task.
        if (!settings.forAllTasks()) {
            setTask(settings.task);
        }

        // If the settings are not for all entities, set the entity.
        if (!settings.forAllEntities()) {
            // The entity is looked up by name in the default model group, so a name unknown there
            // sets the entity to whatever entityNamed returns for a miss.
            setEntity(ModelGroup.defaultGroup().entityNamed(settings.entity));
        }
    }

    D2WModel model() {
        return _model;
    }

    /**
     * Passes this context to the model so that rule conditions can read its state while the rule
     * fires.
     */
    Object inferValueForKeyAndKeyHash(String key, int keyHash) {
        return _model.fireRuleForKeyPathInContext(key, keyHash, this);
    }

    Object inferSystemValueForKeyAndKeyHash(String key, int keyHash) {
        return _model.fireSystemRuleForKeyPathInContext(key, keyHash, this);
    }

    /**
     * Unlike the two single-value lookups, this collects the results of every rule that matches
     * the key.
     */
    Vector inferAllPossibleValuesForKeyAndKeyHash(String key, int keyHash) {
        return _model.fireAllRulesForKeyPathInContext(key, keyHash, this);
    }

    Object valueForKeyPath(String keyPath) {
        // A path without a dot is a single key and goes straight to valueForKey; a path such as
        // "entity.name" is walked segment by segment by KeyValuePath.
        if (keyPath.indexOf('.') == -1) {
            return valueForKey(keyPath);
        }
        else {
            return KeyValuePath.valueForKeyPathOnObject(keyPath, this);
        }
    }

    void takeValueForKeyPath(Object value, String keyPath) {
        if (keyPath.indexOf('.') == -1) {
            takeValueForKey(value, keyPath);
        }
        else {
            KeyValuePath.takeValueForKeyPathOnObject(value, keyPath, this);
        }
    }

    String task() {
        return _task;
    }

    void setTask(String task) {
        _task = task;
    }

    Entity entity() {
        return _entity;
    }

    void setEntity(Entity entity) {
        _entity = entity;
    }

    D2WSession session() {
        // Reads the session from the application, not from the constructor argument, and fails
        // with ClassCastException if that session is not a D2WSession.
        return (D2WSession)application().session();
    }

    D2WApplication application() {
        return (D2WApplication)WebApplication.application();
    }

    String userName() {
        return _userName;
    }

    void setUserName(String userName) {
        _userName = userName;
    }

    String password() {
        return _password;
    }

    void setPassword(String password) {
        _password = password;
    }

    DataSource dataSource() {
        return _dataSource;
    }

    void setDataSource(DataSource dataSource) {
        _dataSource = dataSource;
    }

    Component nextPage() {
        return _nextPage;
    }

    void setNextPage(Component nextPage) {
        _nextPage = nextPage;
    }

    ImmutableVector eoList() {
        return _eoList;
    }

    void setEoList(ImmutableVector eoList) {
        _eoList = eoList;
    }

    EnterpriseObject eo() {
        return _eo;
    }

    void setEo(Object eo) {
        // A null argument is ignored and the previous object is kept, so this cannot clear the
        // current object; a non-null value that is not an EnterpriseObject fails the cast.
        if (eo != null) _eo = (EnterpriseObject)eo;
    }

    String propertyValueClassName() {
        if (attribute() != null) return attribute().valueClassName();
        return null;
    }

    boolean propertyIsValid() {
        // Valid means the property key names an attribute or a relationship of the current entity;
        // with no entity both lookups are null and the result is false.
        if (!propertyIsAnAttribute() && !propertyIsARelationship()) return false;
        else return true;
    }

    boolean propertyIsAnAttribute() {
        if (attribute() != null) return true;
        return false;
    }

    String propertyIsAnAttributeAsString() {
        if (attribute() != null) return "true";
        return "false";
    }

    Object property() {
        // When a name matches both an attribute and a relationship, the attribute wins.
        if (attribute() != null) return attribute();
        else return relationship();
    }

    Attribute attribute() {
        if (entity() != null) return entity().attributeNamed(_propertyKey);
        return null;
    }

    void setAttribute(Attribute attribute) {
        // The attribute is derived from the entity and property key, so it can only change through
        // setPropertyKey or setEntity; this setter always throws.
        throw new IllegalArgumentException("setAttribute should not be called");
    }
    
    String formatter() {
        String result = "";
        try {
            // The empty-string default survives only when the model throws D2WModelException; if
            // the rule answers null, null is returned.
            result = (String)inferValueForKeyAndKeyHash(formatterKey, formatterKeyHash);
        }
            catch (D2WModelException e) { }
        return result;
    }
    
    void setFormatter() {
        throw new IllegalArgumentException("setFormatter should not be called");
    }
    
    boolean propertyIsARelationship() {
        if (relationship() == null) return false;
        return true;
    }

    String propertyIsARelationshipAsString() {
        if (relationship() != null) return "true";
        return "false";
    }

    String relationshipIsToMany() {
        // Requires the property to name a relationship; otherwise relationship() is null and this
        // call fails before any string is returned.
        if (relationship().isToMany()) return "true";
        return "false";
    }

    Relationship relationship() {
        if (entity() != null) return entity().relationshipNamed(_propertyKey);
        return null;
    }

    void setRelationship(Relationship relationship) {
        throw new IllegalArgumentException("setRelationship should not be called");
    }

    String propertyKey() {
        return _propertyKey;
    }

    void setPropertyKey(String propertyKey) {
        _propertyKey = propertyKey;
    }

    Object eoPropertyValue() {
        // Requires an enterprise object to be set; the value is read from it under the current
        // property key.
        String key = propertyKey();
        return eo().valueForKey(key);
    }

    void setEoPropertyValue(Object value) {
        eo().takeValueForKey(value, propertyKey());
    }

    String startupTask() {
        return (String)inferValueForKeyAndKeyHash(startupTaskKey, startupTaskKeyHash);
    }

    void setStartupTask(String startupTask) {
        throw new IllegalArgumentException("setStartupTask should not be called");
    }

    String startupEntityName() {
        return (String)inferValueForKeyAndKeyHash(startupEntityNameKey, startupEntityNameKeyHash);
    }

    Entity startupEntity() {
        // Fires the startup-entity-name rule and resolves that name in the default model group.
        return ModelGroup.defaultGroup().entityNamed(startupEntityName());
    }

    String firstEntityName() {
        // Requires the entities rule to yield a non-empty vector whose first element is an Entity.
        return ((Entity)entities().firstElement()).name();
    }

    void setStartupEntity(String startupEntityName) {
        throw new IllegalArgumentException("setStartupEntity should not be called");
    }

    String nextTask() {
        return (String)inferValueForKeyAndKeyHash(nextTaskKey, nextTaskKeyHash);
    }

    void setNextTask(String nextTask) {
        throw new IllegalArgumentException("setNextTask should not be called");
    }

    String componentName() {
        return (String)inferValueForKeyAndKeyHash(componentNameKey, componentNameKeyHash);
    }

    void setComponentName(String componentName) {
        throw new IllegalArgumentException("setComponentName should not be called");
    }

    String rawBodyComponentName() {
        return (String)inferValueForKeyAndKeyHash(bodyComponentNameKey, bodyComponentNameKeyHash);
    }
    
    String bodyComponentName() {
        // Uses the system rule, while rawBodyComponentName above asks the ordinary rule for the
        // same key.
        return (String)inferSystemValueForKeyAndKeyHash(bodyComponentNameKey, bodyComponentNameKeyHash);
    }
    
    boolean componentClassPresentInRuntime(String className) {
        try {
            // A name is present only if its class can be loaded here; a ClassNotFoundException
            // from the lookup means it is absent.
            Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }
    
    void setBodyComponentName(String bodyComponentName) {
        throw new IllegalArgumentException("setBodyComponentName should not be called");
    }

    Vector componentsAvailable() {
        return inferAllPossibleValuesForKeyAndKeyHash(componentAvailableKey, componentAvailableKeyHash);
    }

    void setComponentsAvailable(String componentsAvailable) {
        throw new IllegalArgumentException("setComponentsAvailable should not be called");
    }

    Vector pagesAvailable() {
        return inferAllPossibleValuesForKeyAndKeyHash(pageAvailableKey, pageAvailableKeyHash);
    }

    void setPagesAvailable(String pagesAvailable) {
        throw new IllegalArgumentException("setPagesAvailable should not be called");
    }

    String rawPageName() {
        return (String)inferValueForKeyAndKeyHash(pageNameKey, pageNameKeyHash);
    }

    String rawSystemPageName() {
        return (String)inferSystemValueForKeyAndKeyHash(pageNameKey, pageNameKeyHash);
    }
    
    String pageName() {
    	// Prefers the page named by the ordinary rule and falls back to the system rule only when
    	// that class cannot be loaded; if the ordinary rule yields "MyListPage" and no such class
    	// exists, the system rule's page name is returned and the message is printed.
    	String name = rawPageName();
    	if (!componentClassPresentInRuntime(name)) {
    	    name = rawSystemPageName();
    	    // rawPageName fires the rule again here, since name now holds the fallback value.
    	    System.out.println("*** "+rawPageName()+" not found in runtime (not compiled yet?); defaulting to "+name);
    	}
        return name;
    }
    
    void setPageName(String pageName) {
        throw new IllegalArgumentException("setPageName should not be called");
    }
    
    ImmutableVector entities() {
        return (ImmutableVector)inferValueForKeyAndKeyHash(entitiesKey, entitiesKeyHash);
    }

    void setEntities(ImmutableVector entities) {
        throw new IllegalArgumentException("setEntities should not be called");
    }

    /**
     * One shared empty vector is returned whenever there is no entity, instead of allocating a new
     * one per call.
     */
    private static ImmutableVector _emptyVector = new ImmutableVector();

    // Returns the entity's class property names, sorted.
    ImmutableVector propertyKeysFromEntity() {
        if (entity() == null) return _emptyVector;
        ImmutableVector names = entity().classPropertyNames();
        // Names are added to a new mutable vector and that vector is sorted, so the entity's own
        // name vector is not reordered.
        MutableVector result = new MutableVector();
        result.addElements(names);
        result.sortUsingMethod(new Selector("compare:"));
        return result;
    }

    void setPropertyKeysFromEntity() {
        throw new IllegalArgumentException("setPropertyKeysFromEntity should not be called");
    }

    // Class property names minus primary keys and relationship source attributes, sorted.
    ImmutableVector defaultPropertyKeysFromEntity() {
        try {
            // With no entity the shared empty vector is returned, but a null class-property list
            // yields null, so callers must handle both an empty and a null result.
            if (entity() == null) return _emptyVector;
            
            ImmutableVector classNames  = entity().classPropertyNames();
            if (classNames == null) return null;
            MutableVector result         = new MutableVector();
            MutableVector excluded       = new MutableVector();
            
            // Builds the exclusion list from primary-key names plus the source attributes of every
            // relationship. For class properties [dept, deptId, id, name] with primary key id and
            // relationship dept on deptId, both id and deptId are excluded and the sorted result
            // is [dept, name].
            excluded.addElements(entity().primaryKeyAttributeNames());
            ImmutableVector relationships = entity().relationships();
            if (relationships != null) {
                Enumeration relationshipEnum = relationships.elements();
                while (relationshipEnum.hasMoreElements()) {
                    Relationship relationship = (Relationship)(relationshipEnum.nextElement());
                    if (relationship.sourceAttributes() != null) {
                        for (Enumeration e = relationship.sourceAttributes().elements() ; e.hasMoreElements() ;) {
                            excluded.addElement(((Attribute)e.nextElement()).name());
                        }
                    }            
                }
            }
    
            Enumeration names = classNames.elements();
            while (names.hasMoreElements()) {
                String name = (String)names.nextElement();
                // contains is a linear scan of the excluded list; duplicate entries in it do not
                // change the outcome.
                if (!excluded.contains(name)) {
                    result.addElement(name);
                }
            }
            result.sortUsingMethod(new Selector("compare:"));
            return result;
        }
        catch (Throwable e) {
            e.printStackTrace(System.out);
            return null;
        }
    }

    void setDefaultPropertyKeysFromEntity() {
        throw new IllegalArgumentException("setDefaultPropertyKeysFromEntity should not be called");
    }

    // Drops keys that name neither an attribute nor a relationship of the entity.
    ImmutableVector displayPropertyKeys() {
        ImmutableVector keys = (ImmutableVector)inferValueForKeyAndKeyHash(displayPropertyKeysKey, displayPropertyKeysKeyHash);
        
        // With no entity the rule's keys are returned unfiltered, because there is nothing to
        // check them against.
        if (entity() == null) return keys;
        
        ImmutableVector result = keys;
        MutableVector copy = null;
        if (keys == null) return null;
        // The rule's vector is returned unchanged unless an unknown key is found; the copy is made
        // at the first such key, and keys are removed from the copy while iteration continues over
        // the original, so removal does not disturb the loop. For [name, bogus, dept] the result
        // is [name, dept].
        Enumeration keyEnum = keys.elements();
        while (keyEnum.hasMoreElements()) {
            String key = (String)keyEnum.nextElement();
            if ((entity().attributeNamed(key) == null) && (entity().relationshipNamed(key) == null)) {
                if (copy == null) {
                    copy = new MutableVector(keys.vector());
                    result = copy;
                }
                copy.removeElement(key);
            }
        }
        return result;
    }

    void setDisplayPropertyKeys(Vector displayPropertyKeys) {
        throw new IllegalArgumentException("setDisplayPropertyKeys should not be called");
    }

    String displayNameForProperty() {
        return (String)inferValueForKeyAndKeyHash(displayNameForPropertyKey, displayNameForPropertyKeyHash);
    }

    void setDisplayNameForProperty() {
        throw new IllegalArgumentException("setDisplayNameForProperty should not be called");
    }

    String defaultDisplayNameForProperty() {
        // The display name comes from the class description of the entity that owns the attribute
        // or relationship, and it throws when the property key names neither.
        Entity entity;
        if (propertyIsAnAttribute()) {
            entity = attribute().entity();
        }
        else if (propertyIsARelationship()) {
            entity = relationship().entity();
        }
        else {
            throw new RuntimeException("Property " + _propertyKey + " is neither an attribute nor a relationship!");
        }
        return entity.classDescriptionForInstances().displayNameForKey(propertyKey());
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<D2WContext ");
        //! This string should be more robust.  Eliminate nulls
        buffer.append("task=" + task() + ", ");
        buffer.append("propertyKey=" + propertyKey());
        buffer.append(">");
        return buffer.toString();
    }

    String backgroundColorForTable() {
        return (String)inferValueForKeyAndKeyHash(backgroundColorForTableKey, backgroundColorForTableKeyHash);
    }

    /**
     * Static, so the alternation is shared by every context; each table's header row starts it anew.
     */
    private static boolean _flip;
    // Alternates between the table color and white on each call.
    String backgroundColorForRow() {
        // After backgroundColorForHeaderRow resets the flag to false, the first row gets the table
        // color, the second white, the third the table color again, and so on.
        _flip = !_flip;
        if (_flip) return backgroundColorForTable();
        else return "#FFFFFF";
    }

    String backgroundColorForHeaderRow() {
        // Resetting here makes every table's first data row start on the table color, whatever the
        // previous table left behind.
        _flip = false;
        return D2WUtils.darker(backgroundColorForTable());
    }

    void setBackgroundColorForTable() {
        throw new IllegalArgumentException("setBackgroundColorForTable should not be called");
    }

    String displayKeyWhenRelationship() {
        return (String)inferValueForKeyAndKeyHash(displayKeyWhenRelationshipKey, displayKeyWhenRelationshipKeyHash);
    }

    ImmutableVector actions() {
        return (ImmutableVector)inferValueForKeyAndKeyHash(actionsKey, actionsKeyHash);
    }

    void setActions(Object actions) {
        throw new IllegalArgumentException("setActions should not be called");
    }

}
