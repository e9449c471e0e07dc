package com.apple.wo.d2w.server;

import com.apple.wo.d2w.common.AssistantPacket;

import java.io.IOException;

/**
 * What answers the packets of the Web Assistant's connections: a session.
 */
interface ServerInterface {

    void newConnection(AssistantConnection connection) throws IOException;

    void removeConnection(AssistantConnection connection);

    AssistantPacket responseTo(AssistantPacket packet, AssistantConnection connection);

    /**
     * The current values of the page that the session shows.
     */
    AssistantPacket resynchronizeResponseTo(AssistantPacket packet, AssistantConnection connection);
}
