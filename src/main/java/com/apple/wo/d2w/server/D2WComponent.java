package com.apple.wo.d2w.server;

import com.apple.wo.d2w.generation.DTWTemplate;
import com.apple.wo.d2w.generation.Generation;

import java.util.Hashtable;

import next.eo.Attribute;
import next.eo.DataSource;
import next.eo.EnterpriseObject;
import next.eo.Entity;
import next.eo.Relationship;
import next.util.ImmutableVector;
import next.wo.Association;
import next.wo.Component;
import next.wo.Context;

/**
 * A component that answers from a local context. A component made inside another D2WComponent's
 * template shares that component's context, so a body or property component sees its page's
 * task, entity, data source, next page, object and property key. With keys to cache, the local
 * context is a D2WContextCache over the shared one.
 */
public class D2WComponent extends Component implements Generation {
    private Hashtable _keysToCache;
    private D2WContext _localContext;

    public D2WComponent() {
        this(null);
    }

    /**
     * keysToCache maps each key to cache to its dependor key.
     */
    public D2WComponent(Hashtable keysToCache) {
        _keysToCache = keysToCache;
        Component parent = context().component();
        setLocalContext(parent instanceof D2WComponent ? ((D2WComponent)parent).d2wContext() : new D2WContext(d2wSession()));
    }

    protected void setLocalContext(D2WContext context) {
        _localContext = _keysToCache == null ? context : new D2WContextCache(context, _keysToCache, d2wSession());
    }

    /**
     * The context that the session prepared for the page it is making.
     */
    protected D2WContext buildContext() {
        return d2wSession().contextForNewPage();
    }

    public D2WContext d2wContext() {
        return _localContext;
    }

    protected D2WSession d2wSession() {
        return (D2WSession)session();
    }

    protected String task() {
        return _localContext.task();
    }

    protected Entity entity() {
        return _localContext.entity();
    }

    protected void setEntity(Entity entity) {
        _localContext.setEntity(entity);
    }

    protected Entity startupEntity() {
        return _localContext.startupEntity();
    }

    protected EnterpriseObject eo() {
        return _localContext.eo();
    }

    protected String propertyKey() {
        return _localContext.propertyKey();
    }

    protected Attribute attribute() {
        return _localContext.attribute();
    }

    protected Relationship relationship() {
        return _localContext.relationship();
    }

    protected String displayKeyWhenRelationship() {
        return _localContext.displayKeyWhenRelationship();
    }

    protected DataSource dataSource() {
        return _localContext.dataSource();
    }

    protected Component contextNextPage() {
        return _localContext.nextPage();
    }

    protected String formatter() {
        return _localContext.formatter();
    }

    protected ImmutableVector displayPropertyKeys() {
        return _localContext.displayPropertyKeys();
    }

    protected Object eoPropertyValue() {
        return _localContext.eoPropertyValue();
    }

    protected String pageTitle() {
        return entity() == null ? "" : entity().name();
    }

    public void setDataSource(DataSource dataSource) {
        _localContext.setDataSource(dataSource);
    }

    public void setNextPage(Component nextPage) {
        _localContext.setNextPage(nextPage);
    }

    public void setObject(EnterpriseObject object) {
        _localContext.setEo(object);
    }

    /**
     * Turns the live assistant on for the session and shows this page inside the assistant's page.
     */
    public Component webAssistantClicked() {
        return d2wSession().activateWebAssistant(this);
    }

    /**
     * The property's value is read from the generated page's current object; any other binding
     * stays as it is.
     */
    public Association replacementAssociationForAssociation(Association association, String key, DTWTemplate template, Context context) {
        if (key.equals("eoPropertyValue")) {
            return Association.associationWithKeyPath("currentObject." + propertyKey());
        }
        return association;
    }
}
