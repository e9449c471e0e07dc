/*
 * Wraps another D2WContext and answers valueForKey for selected keys from a cache, with every
 * stored entry indexed by the current value of that key's dependor key in the wrapped context. All
 * stored state (task, entity, property key, object and the rest) is read from and written to the
 * wrapped context, so the wrapper and the context it wraps share one state. Caches are added to a
 * static weak registry only when the session's web assistant is active, and clearAllCaches empties
 * every cache registered there.
 */
package com.apple.wo.d2w.server;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import next.eo.Attribute;
import next.eo.DataSource;
import next.eo.EnterpriseObject;
import next.eo.Entity;
import next.eo.Relationship;
import next.util.ImmutableVector;
import next.wo.Component;

class D2WContextCache extends D2WContext {
    /**
     * Maps each cacheable key to the name of its dependor key, whose value in the wrapped context
     * selects the cache entry.
     */
    private Hashtable _keysToCache;
    private D2WContext _context;
    /**
     * Two levels: cached key to a table, and that table maps a dependor value to the cached
     * result.
     */
    private Hashtable _cache = new Hashtable();

    /**
     * Only registered caches are cleared by clearAllCaches. The registry holds them weakly, so a
     * cache that nothing else holds is let go.
     */
    private static Map _allCaches = Collections.synchronizedMap(new WeakHashMap());
    static void clearAllCaches() {
        // Copies the registry's keys into a Vector first, so the caches are cleared over a
        // snapshot rather than the live weak map.
        Enumeration enumeration = new Vector(_allCaches.keySet()).elements();
        while (enumeration.hasMoreElements()) ((D2WContextCache)enumeration.nextElement()).clearCache();
    }
    private static void register(D2WContextCache cache) {
        _allCaches.put(cache, Boolean.TRUE);
    }
    private static void deRegister(D2WContextCache cache) {
        _allCaches.remove(cache);
    }

    D2WContextCache(D2WContext context, Hashtable keysToCache, D2WSession session) {
        // The parent constructor also runs D2WContext's field initializer, so this wrapper gets
        // its own _model from the application.
        super(session);
        // Unregistered caches are never emptied by clearAllCaches and keep their entries until
        // clearCache is called on them directly.
        if (session.isWebAssistantActive()) register(this);
        _context = context;
        _keysToCache = keysToCache;
    }

    public void finalize() {
        deRegister(this);
        super.finalize();
    }

    // Caches

    void clearCache() {
        _cache.clear();
    }

    // Key on the dependor key value
    boolean keyIsCacheable(String key) {
        return _keysToCache.containsKey(key);
    }

    String dependorKey(String key) {
        return (String)_keysToCache.get(key);
    }

    Object cachedValueForKey(String key) {
        // With keysToCache mapping "displayPropertyKeys" to "entity", this reads the wrapped
        // context's entity and returns what was stored for that entity; a missing table or a null
        // dependor value counts as a miss.
        String dependorKey = dependorKey(key);
        Hashtable cacheForKey = (Hashtable)_cache.get(key);
        if (cacheForKey == null) return null;
        Object dependorValue = _context.valueForKey(dependorKey);
        if (dependorValue == null) return null;
        return cacheForKey.get(dependorValue);
    }

    void takeCachedValueForKey(Object value, String key) {
        String dependorKey = dependorKey(key);
        Hashtable cacheForKey = (Hashtable)_cache.get(key);
        if (cacheForKey == null) {
            cacheForKey = new Hashtable();
            _cache.put(key, cacheForKey);
        }
        // Nothing is stored while the dependor value is null, and a null value removes any earlier
        // entry for that dependor value.
        Object dependorValue = _context.valueForKey(dependorKey);
        if (dependorValue != null) {
            if (value != null) cacheForKey.put(dependorValue, value);
            else cacheForKey.remove(dependorValue);
        }
    }

    public Object valueForKey(String key) {
        if (keyIsCacheable(key)) {
            Object value = cachedValueForKey(key);
            // A cached null is the same as a miss, so a key whose value is null is fetched again
            // from the wrapped context on every call.
            if (value == null) {
                value = _context.valueForKey(key);
                takeCachedValueForKey(value, key);
            }
            return value;
        }
        return _context.valueForKey(key);
    }

    public void takeValueForKey(Object value, String key) {
        // Writes skip the cache and go to the wrapped context; cached entries are not invalidated,
        // and only a change in the dependor value leads to a different entry.
        _context.takeValueForKey(value, key);
    }

    Object inferValueForKeyAndKeyHash(String key, int keyHash) {
        // Inherited accessors such as formatter() call this, so their keys go through the cache
        // and the wrapped context instead of firing rules on this object's own model; the hash is
        // unused.
        return valueForKey(key);
    }

    // End Caches

    String task() {
        // This and each accessor below forward to the wrapped context, so its state stays the
        // single source for property lookups and dependor values.
        return _context.task();
    }

    void setTask(String task) {
        _context.setTask(task);
    }

    Entity entity() {
        return _context.entity();
    }

    void setEntity(Entity entity) {
        _context.setEntity(entity);
    }

    D2WSession session() {
        return _context.session();
    }

    String userName() {
        return _context.userName();
    }

    void setUserName(String userName) {
        _context.setUserName(userName);
    }

    String password() {
        return _context.password();
    }

    void setPassword(String password) {
        _context.setPassword(password);
    }

    DataSource dataSource() {
        return _context.dataSource();
    }

    void setDataSource(DataSource dataSource) {
        _context.setDataSource(dataSource);
    }

    Component nextPage() {
        return _context.nextPage();
    }

    void setNextPage(Component nextPage) {
        _context.setNextPage(nextPage);
    }

    ImmutableVector eoList() {
        return _context.eoList();
    }

    void setEoList(ImmutableVector eoList) {
        _context.setEoList(eoList);
    }

    EnterpriseObject eo() {
        return _context.eo();
    }

    void setEo(Object eo) {
        _context.setEo(eo);
    }

    String propertyKey() {
        return _context.propertyKey();
    }

    void setPropertyKey(String propertyKey) {
        _context.setPropertyKey(propertyKey);
    }

    Attribute attribute() {
        // Attribute and relationship are resolved by the wrapped context from its own entity and
        // property key.
        return _context.attribute();
    }

    void setAttribute(Attribute attribute) {
        // Forwarding keeps the wrapped context's behavior, so this setter throws just as
        // D2WContext's does.
        _context.setAttribute(attribute);
    }

    Relationship relationship() {
        return _context.relationship();
    }

    void setRelationship(Relationship relationship) {
        _context.setRelationship(relationship);
    }

}
