package com.apple.wo.d2w.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * One message between the Web Assistant and the application: its length as a four-byte integer,
 * then that many bytes of UTF-8 text holding a property list
 * { sessionId = ...; action = ...; error = ...; contents = ...; } (entries that are null are left
 * out).
 */
public class AssistantPacket {
    public String sessionId;
    public String action;
    public String error;
    public Object contents;

    public AssistantPacket() {
    }

    /**
     * Throws EOFException at the end of the stream and IOException for a packet that can't be read.
     */
    public static AssistantPacket readFromInputStream(DataInputStream in, ArchivingDelegate delegate) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        Hashtable propertyList;
        try {
            propertyList = (Hashtable)PropertyListUtilities.propertyListFromString(new String(bytes, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException("Unreadable packet: " + e);
        }
        AssistantPacket packet = new AssistantPacket();
        packet.sessionId = (String)propertyList.get("sessionId");
        packet.action = (String)propertyList.get("action");
        packet.error = (String)propertyList.get("error");
        if (propertyList.get("contents") != null) packet.contents = delegate.objectForPropertyList(propertyList.get("contents"));
        return packet;
    }

    public void sendToOutputStream(DataOutputStream out, ArchivingDelegate delegate) throws IOException {
        Hashtable propertyList = new Hashtable();
        if (sessionId != null) propertyList.put("sessionId", sessionId);
        if (action != null) propertyList.put("action", action);
        if (error != null) propertyList.put("error", error);
        if (contents != null) propertyList.put("contents", delegate.propertyListForObject(contents));
        byte[] bytes = PropertyListUtilities.stringFromPropertyList(propertyList).getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }
}
