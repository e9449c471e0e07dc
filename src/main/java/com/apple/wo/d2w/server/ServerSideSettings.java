package com.apple.wo.d2w.server;

import com.apple.wo.d2w.common.Settings;

import java.util.Hashtable;

/**
 * Settings as the rules see them: the left-hand side that fixes their context.
 */
class ServerSideSettings extends Settings {

    ServerSideSettings(Hashtable propertyList) {
        super(propertyList);
    }

    /**
     * For example "task = 'list' and entity.name = 'Movie' and propertyKey = 'title'"; a part
     * that is for all tasks or all entities is left out, and so is the property when there is none.
     */
    String lhsFormat() {
        StringBuffer format = new StringBuffer();
        if (!forAllTasks()) format.append(" and task = '").append(task).append("'");
        if (!forAllEntities()) format.append(" and entity.name = '").append(entity).append("'");
        if (propertyKey != null) format.append(" and propertyKey = '").append(propertyKey).append("'");
        return format.length() == 0 ? null : format.substring(5);
    }

    /**
     * The more of the context the settings fix, the higher their rules' priority.
     */
    int priority() {
        return 100 + (forAllTasks() ? 0 : 1) + (forAllEntities() ? 0 : 1) + (propertyKey == null ? 0 : 1);
    }
}
