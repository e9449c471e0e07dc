package com.apple.wo.d2w.common;

import java.util.Hashtable;

/**
 * What the Web Assistant sets for a context: a task, an entity and, where it applies, a property,
 * with the values of rule keys (values maps each key to its value). As a property list:
 * { class = Settings; task = list; entity = Movie; propertyKey = title; forAllTasks = NO;
 * forAllEntities = NO; values = { displayNameForProperty = Film; }; }.
 */
public class Settings {
    public String task;
    public String entity;
    public String propertyKey;
    public Hashtable values;
    private boolean _forAllTasks;
    private boolean _forAllEntities;

    public Settings(Hashtable propertyList) {
        task = (String)propertyList.get("task");
        entity = (String)propertyList.get("entity");
        propertyKey = (String)propertyList.get("propertyKey");
        values = propertyList.get("values") == null ? new Hashtable() : (Hashtable)propertyList.get("values");
        _forAllTasks = "YES".equals(propertyList.get("forAllTasks"));
        _forAllEntities = "YES".equals(propertyList.get("forAllEntities"));
    }

    public boolean forAllTasks() {
        return _forAllTasks;
    }

    public boolean forAllEntities() {
        return _forAllEntities;
    }
}
