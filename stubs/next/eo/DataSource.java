// Stand-in for the host framework: where a display group gets its objects.
package next.eo;

import next.util.ImmutableVector;

public abstract class DataSource {
    protected EnterpriseObject _masterObject;
    protected String _detailKey;

    public abstract ImmutableVector fetchObjects();

    /**
     * The objects fetched become those that object holds under key.
     */
    public void qualifyWithRelationshipKeyAndObject(String key, EnterpriseObject object) {
        _detailKey = key;
        _masterObject = object;
    }
}
