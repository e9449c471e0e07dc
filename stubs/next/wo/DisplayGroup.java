// Stand-in for the host framework: the objects of a data source, sorted and shown a batch at a time, and query values.
package next.wo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import next.eo.DataSource;
import next.eo.EnterpriseObject;
import next.eo.KeyValueArchiver;
import next.eo.KeyValueUnarchiver;
import next.eo.Qualifier;
import next.eo.SortOrdering;
import next.util.ImmutableVector;
import next.util.NextObject;
import next.util.Selector;

public class DisplayGroup {
    private DataSource _dataSource;
    private ImmutableVector _sortOrdering;
    private int _numberOfObjectsPerBatch;
    private int _currentBatchIndex = 1;
    private Vector _allObjects = new Vector();
    private QueryValues _queryMatch = new QueryValues();
    private QueryValues _queryOperator = new QueryValues();
    private QueryValues _queryMin = new QueryValues();
    private QueryValues _queryMax = new QueryValues();

    /**
     * Query values by key; a dotted key such as "studio.name" is one key here. An empty text is
     * no value.
     */
    static class QueryValues extends NextObject {
        Hashtable values = new Hashtable();

        public Object valueForKey(String key) {
            return values.get(key);
        }

        public void takeValueForKey(Object value, String key) {
            if (value == null || value.equals("")) values.remove(key);
            else values.put(key, value);
        }
    }

    public DisplayGroup() {
    }

    /**
     * From an archive: the batch size and the keys to sort by, ascending.
     */
    DisplayGroup(KeyValueUnarchiver unarchiver) {
        // Only the batch size and the sort keys are read back here; other archived settings that
        // the real display group restores, such as its data source, are not.
        _numberOfObjectsPerBatch = Integer.parseInt((String)unarchiver.decodeObjectForKey("numberOfObjectsPerBatch"));
        Vector sortOrdering = new Vector();
        for (Object key : (Object[])unarchiver.decodeObjectForKey("sortKeys")) sortOrdering.addElement(new SortOrdering((String)key, new Selector("compareAscending:")));
        _sortOrdering = new ImmutableVector(sortOrdering);
    }

    public void encodeWithKeyValueArchiver(KeyValueArchiver archiver) {
        archiver.encodeObject(String.valueOf(_numberOfObjectsPerBatch), "numberOfObjectsPerBatch");
        Vector keys = new Vector();
        if (_sortOrdering != null)
            for (Enumeration e = _sortOrdering.elements(); e.hasMoreElements(); ) keys.addElement(((SortOrdering)e.nextElement()).key());
        archiver.encodeObject(keys, "sortKeys");
    }

    public void setDataSource(DataSource dataSource) {
        _dataSource = dataSource;
    }

    public NextObject queryMatch() {
        return _queryMatch;
    }

    public NextObject queryOperator() {
        return _queryOperator;
    }

    public NextObject queryMin() {
        return _queryMin;
    }

    public NextObject queryMax() {
        return _queryMax;
    }

    /**
     * Text without an operator matches the values that begin with it, whatever their case; any
     * other match value compares with its operator (= without one); min and max bound a range.
     */
    public Qualifier qualifierFromQueryValues() {
        Vector qualifiers = new Vector();
        for (Object key : _queryMatch.values.keySet()) {
            Object value = _queryMatch.values.get(key);
            String operator = (String)_queryOperator.values.get(key);
            if (operator == null && value instanceof String) qualifiers.addElement(new Qualifier((String)key, "caseInsensitiveLike", value + "*"));
            else qualifiers.addElement(new Qualifier((String)key, operator == null ? "=" : operator, value));
        }
        for (Object key : _queryMin.values.keySet()) qualifiers.addElement(new Qualifier((String)key, ">=", _queryMin.values.get(key)));
        for (Object key : _queryMax.values.keySet()) qualifiers.addElement(new Qualifier((String)key, "<=", _queryMax.values.get(key)));
        return new Qualifier("and", qualifiers);
    }

    public void setNumberOfObjectsPerBatch(int number) {
        _numberOfObjectsPerBatch = number;
    }

    public ImmutableVector sortOrdering() {
        return _sortOrdering;
    }

    public void setSortOrdering(ImmutableVector sortOrdering) {
        _sortOrdering = sortOrdering;
    }

    /**
     * Only sorts the fetched objects; the real display group also filters them by its qualifier
     * when it updates the displayed objects, and this stub has no qualifier to apply.
     */
    public void updateDisplayedObjects() {
        if (_sortOrdering != null) {
            _allObjects.sort((a, b) -> {
                for (Enumeration e = _sortOrdering.elements(); e.hasMoreElements(); ) {
                    int order = ((SortOrdering)e.nextElement()).compare(a, b);
                    if (order != 0) return order;
                }
                return 0;
            });
        }
    }

    public void fetch() {
        _allObjects = _dataSource.fetchObjects().vector();
        _currentBatchIndex = 1;
        updateDisplayedObjects();
    }

    /**
     * An object deleted from its editing context leaves the display group.
     */
    public ImmutableVector allObjects() {
        _allObjects.removeIf(object -> object instanceof EnterpriseObject && ((EnterpriseObject)object).editingContext() == null);
        return new ImmutableVector(_allObjects);
    }

    public ImmutableVector displayedObjects() {
        allObjects();
        if (_numberOfObjectsPerBatch == 0) return allObjects();
        int start = (_currentBatchIndex - 1) * _numberOfObjectsPerBatch;
        return new ImmutableVector(new Vector(_allObjects.subList(start, Math.min(start + _numberOfObjectsPerBatch, _allObjects.size()))));
    }

    public int currentBatchIndex() {
        return _currentBatchIndex;
    }

    public int batchCount() {
        return _numberOfObjectsPerBatch == 0 ? 1 : Math.max(1, (_allObjects.size() + _numberOfObjectsPerBatch - 1) / _numberOfObjectsPerBatch);
    }

    public void displayNextBatch() {
        _currentBatchIndex = _currentBatchIndex % batchCount() + 1;
    }

    public void displayPreviousBatch() {
        _currentBatchIndex = (_currentBatchIndex + batchCount() - 2) % batchCount() + 1;
    }
}
