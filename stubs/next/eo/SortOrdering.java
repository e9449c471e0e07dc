// Stand-in for the host framework: sorts objects by the value of a key, ascending.
package next.eo;

import next.util.NextObject;
import next.util.Selector;

public class SortOrdering {
    private String _key;

    public SortOrdering(String key, Selector selector) {
        _key = key;
    }

    public String key() {
        return _key;
    }

    public int compare(Object a, Object b) {
        return Qualifier.compareValues(NextObject.valueForKeyPath(a, _key), NextObject.valueForKeyPath(b, _key));
    }
}
