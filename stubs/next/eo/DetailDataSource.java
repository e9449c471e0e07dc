// Stand-in for the host framework: the objects related to one master object.
package next.eo;

import next.util.ImmutableVector;

public class DetailDataSource extends DataSource {
    public DetailDataSource(DataSource master, String relationshipKey) {
        _detailKey = relationshipKey;
    }

    public ImmutableVector fetchObjects() {
        if (_masterObject == null) return new ImmutableVector();
        return (ImmutableVector)_masterObject.valueForKey(_detailKey);
    }
}
