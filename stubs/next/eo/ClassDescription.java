// Stand-in for the host framework: what the objects of one entity share.
package next.eo;

public class ClassDescription {
    private Entity _entity;

    ClassDescription(Entity entity) {
        _entity = entity;
    }

    /**
     * "releaseDate" gives "Release Date".
     */
    public String displayNameForKey(String key) {
        String words = key.replaceAll("([a-z])([A-Z])", "$1 $2");
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /**
     * The new object is not inserted: its editing context stays null until insertObject.
     */
    public Object createInstanceWithEditingContext(EditingContext editingContext, Object globalID) {
        return new EnterpriseObject(_entity, editingContext);
    }
}
