// Stand-in for the host framework: the stored objects of an entity.
package next.eo;

import next.util.ImmutableVector;

/**
 * Fetches the named entity's editing-context objects, filtered by the auxiliary qualifier.
 */
public class DatabaseDataSource extends DataSource {
    private EditingContext _editingContext;
    private String _entityName;
    private Qualifier _auxiliaryQualifier;

    public DatabaseDataSource(EditingContext editingContext, String entityName) {
        _editingContext = editingContext;
        _entityName = entityName;
    }

    public void setAuxiliaryQualifier(Qualifier qualifier) {
        _auxiliaryQualifier = qualifier;
    }

    public ImmutableVector fetchObjects() {
        return _editingContext.objectsForEntity(ModelGroup.defaultGroup().entityNamed(_entityName), _auxiliaryQualifier);
    }
}
