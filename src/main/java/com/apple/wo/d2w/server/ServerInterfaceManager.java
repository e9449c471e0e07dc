package com.apple.wo.d2w.server;

import java.util.Hashtable;

/**
 * The sessions that turned the Web Assistant on, by session id.
 */
class ServerInterfaceManager {
    private static Hashtable _interfaces = new Hashtable();

    static void registerInterface(String sessionId, ServerInterface serverInterface) {
        _interfaces.put(sessionId, serverInterface);
    }

    /**
     * Null for an id that no such session has.
     */
    static ServerInterface interfaceFromId(String sessionId) {
        return sessionId == null ? null : (ServerInterface)_interfaces.get(sessionId);
    }
}
