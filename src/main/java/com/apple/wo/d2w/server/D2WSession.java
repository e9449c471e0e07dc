package com.apple.wo.d2w.server;

import com.apple.wo.d2w.common.AssistantPacket;
import com.apple.wo.d2w.common.Settings;
import com.apple.wo.d2w.generation.DTWTemplate;

import java.util.Hashtable;
import java.util.Vector;

import next.eo.Entity;
import next.eo.ModelGroup;
import next.wo.Component;
import next.wo.Context;
import next.wo.WebApplication;
import next.wo.WebSession;

import unnamed.WebAssistantPage;

/**
 * Makes the rule-driven pages of a visitor and, once the visitor turns the live assistant on,
 * answers the assistant's packets for them.
 */
public class D2WSession extends WebSession implements ServerInterface {
    private static final String[] VALUE_KEYS = { "task", "entity", "entities", "displayPropertyKeys", "propertyKeysFromEntity",
        "pageName", "pagesAvailable", "backgroundColorForTable" };
    private static final String[] PROPERTY_VALUE_KEYS = { "propertyKey", "displayNameForProperty", "componentName",
        "componentsAvailable", "formatter", "displayKeyWhenRelationship" };

    private boolean _isWebAssistantActive;
    private D2WContext _contextForNewPage;
    private Vector _connections = new Vector();

    public D2WSession() {
    }

    boolean isWebAssistantActive() {
        return _isWebAssistantActive;
    }

    public QueryPageInterface queryPageForEntityNamed(String entityName) {
        return (QueryPageInterface)pageForTaskAndEntityNamed("query", entityName);
    }

    public ListPageInterface listPageForEntityNamed(String entityName) {
        return (ListPageInterface)pageForTaskAndEntityNamed("list", entityName);
    }

    public InspectPageInterface inspectPageForEntityNamed(String entityName) {
        return (InspectPageInterface)pageForTaskAndEntityNamed("inspect", entityName);
    }

    public EditPageInterface editPageForEntityNamed(String entityName) {
        return (EditPageInterface)pageForTaskAndEntityNamed("edit", entityName);
    }

    /**
     * The page that the rules' pageName gives for the task and the entity; a D2WPage takes the
     * context prepared here.
     */
    Component pageForTaskAndEntityNamed(String task, String entityName) {
        D2WContext context = new D2WContext(this);
        context.setTask(task);
        context.setEntity(ModelGroup.defaultGroup().entityNamed(entityName));
        _contextForNewPage = context;
        return WebApplication.application().pageWithName(context.pageName());
    }

    D2WContext contextForNewPage() {
        return _contextForNewPage;
    }

    /**
     * The rules' startupTask page for the startupEntityName entity.
     */
    public Component firstPage() {
        D2WContext context = new D2WContext(this);
        return pageForTaskAndEntityNamed(context.startupTask(), context.startupEntityName());
    }

    /**
     * The entity of a rule-driven page, also when the assistant's page shows it.
     */
    public Entity entityFromPage(Component page) {
        page = customizedPage(page);
        return page instanceof D2WComponent ? ((D2WComponent)page).entity() : null;
    }

    /**
     * Turns the live assistant on for this session (the application's assistant server starts
     * with the first one) and shows the page of the component's context anew inside the
     * assistant's page: the new page's caches are among those that the assistant's changes clear.
     */
    Component activateWebAssistant(D2WComponent component) {
        _isWebAssistantActive = true;
        ((D2WApplication)WebApplication.application()).activateLiveAssistantServer();
        ServerInterfaceManager.registerInterface(sessionID(), this);
        Component page = pageForTaskAndEntityNamed(component.task(), component.entity().name());
        if (page instanceof D2WComponent) {
            ((D2WComponent)page).setDataSource(component.dataSource());
            ((D2WComponent)page).setObject(component.eo());
            ((D2WComponent)page).setNextPage(component.contextNextPage());
        }
        WebAssistantPage assistantPage = (WebAssistantPage)WebApplication.application().pageWithName("unnamed.WebAssistantPage");
        assistantPage.firstPage = page;
        return assistantPage;
    }

    // The live assistant's packets

    public void newConnection(AssistantConnection connection) {
        _connections.addElement(connection);
    }

    public void removeConnection(AssistantConnection connection) {
        _connections.removeElement(connection);
    }

    /**
     * The actions: settings (the current values for the settings' context), newSettings,
     * removeSettings, save, revert, resynchronize, and generate (contents names the new
     * component to make from the page being customized). Settings actions answer the values of
     * their context after the change.
     */
    public AssistantPacket responseTo(AssistantPacket packet, AssistantConnection connection) {
        D2WApplication application = (D2WApplication)WebApplication.application();
        synchronized (application) {
            application.setContext(new Context(this, null));
            try {
                ServerSideSettings settings = packet.contents instanceof ServerSideSettings ? (ServerSideSettings)packet.contents : null;
                if (packet.action.equals("resynchronize")) return resynchronizeResponseTo(packet, connection);
                if (packet.action.equals("newSettings")) application.newSettings(settings, this);
                else if (packet.action.equals("removeSettings")) application.removeCustomSettings(settings);
                else if (packet.action.equals("save")) application.saveUserModel();
                else if (packet.action.equals("revert")) application.revertUserModel();
                else if (packet.action.equals("generate")) {
                    new DTWTemplate().generateComponent((String)packet.contents, (D2WComponent)customizedPage(currentPage()));
                    application.flushCaches();
                }
                else if (!packet.action.equals("settings")) throw new IllegalArgumentException("Unknown action " + packet.action);
                D2WContextCache.clearAllCaches();
                return answer(packet.action, settings == null ? null : valuesInContext(new D2WContext(this, settings), settings));
            } finally {
                application.setContext(null);
            }
        }
    }

    public AssistantPacket resynchronizeResponseTo(AssistantPacket packet, AssistantConnection connection) {
        D2WApplication application = (D2WApplication)WebApplication.application();
        synchronized (application) {
            Component page = customizedPage(currentPage());
            if (!(page instanceof D2WComponent)) return answer("resynchronize", null);
            D2WContext context = new D2WContext(this);
            context.setTask(((D2WComponent)page).task());
            context.setEntity(((D2WComponent)page).entity());
            return answer("resynchronize", valuesInContext(context, null));
        }
    }

    /**
     * The page itself, or the page that the assistant's page shows.
     */
    private static Component customizedPage(Component page) {
        return page instanceof WebAssistantPage ? ((WebAssistantPage)page).firstPage : page;
    }

    private AssistantPacket answer(String action, Object contents) {
        AssistantPacket answer = new AssistantPacket();
        answer.sessionId = sessionID();
        answer.action = action;
        answer.contents = contents;
        return answer;
    }

    /**
     * The values of the rule keys in the context; those of a property when the settings name one.
     * The components and pages available include the application's own.
     */
    private Hashtable valuesInContext(D2WContext context, Settings settings) {
        Hashtable values = new Hashtable();
        putValues(values, context, VALUE_KEYS);
        if (settings != null && settings.propertyKey != null) {
            context.setPropertyKey(settings.propertyKey);
            putValues(values, context, PROPERTY_VALUE_KEYS);
        }
        Vector applicationComponents = ((D2WApplication)WebApplication.application()).componentsInApplicationWrapper();
        for (String key : new String[] { "componentsAvailable", "pagesAvailable" }) {
            if (values.containsKey(key)) ((Vector)values.get(key)).addAll(applicationComponents);
        }
        return values;
    }

    private static void putValues(Hashtable values, D2WContext context, String[] keys) {
        for (String key : keys) {
            Object value = context.valueForKey(key);
            if (value != null) values.put(key, value);
        }
    }
}
