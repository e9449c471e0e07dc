/*
 * Drives the live assistant as an outside client would. The constructor follows the page's Web
 * Assistant link and reads the port and session id from the answer. Each send opens a loopback
 * socket, writes one packet and reads one reply. The PLAIN delegate passes property lists through
 * unchanged, so tests build and read raw Hashtables and Vectors. settings builds the dictionary
 * shape that the server reads as ServerSideSettings.
 */
package com.apple.wo.d2w.server;

import static org.junit.Assert.assertTrue;

import com.apple.wo.d2w.common.ArchivingDelegate;
import com.apple.wo.d2w.common.AssistantPacket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the live assistant on from a page and sends it packets, a connection for each.
 */
class AssistantClient {
    private static final ArchivingDelegate PLAIN = new ArchivingDelegate() {
        public Object objectForPropertyList(Object propertyList) {
            return propertyList;
        }

        public Object propertyListForObject(Object object) {
            return object;
        }
    };
    static final File USER_MODEL = new File(Browser.DIRECTORY, "user.d2wmodel");

    /** The assistant's page, which shows the page being customized. */
    final Browser.Page page;
    final String sessionId;
    private final int port;

    AssistantClient(Browser.Page from) {
        page = from.click("Web Assistant");
        // For example, "port <b>5123</b>, session id <b>abc</b>" gives port 5123 and session id
        // abc; if the text is missing, the failed assertion prints the whole page.
        Matcher assistant = Pattern.compile("port <b>(\\d+)</b>, session id <b>(\\w+)</b>").matcher(page.html);
        assertTrue(page.html, assistant.find());
        port = Integer.parseInt(assistant.group(1));
        sessionId = assistant.group(2);
    }

    /**
     * The session is a parameter so that a test can send to an id that no session has; the socket
     * is closed once the one reply has been read.
     */
    AssistantPacket send(String session, String action, Object contents) throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            AssistantPacket packet = new AssistantPacket();
            packet.sessionId = session;
            packet.action = action;
            packet.contents = contents;
            packet.sendToOutputStream(new DataOutputStream(socket.getOutputStream()), PLAIN);
            return AssistantPacket.readFromInputStream(new DataInputStream(socket.getInputStream()), PLAIN);
        }
    }

    Object send(String action, Object contents) throws Exception {
        return send(sessionId, action, contents).contents;
    }

    /**
     * Settings for the task and the entity, and the property when it isn't null; values are keys
     * and their values.
     */
    static Hashtable settings(String task, String entity, String propertyKey, Object... values) {
        Hashtable settings = new Hashtable();
        // This "class" entry is what makes the server read the dictionary as ServerSideSettings.
        settings.put("class", "Settings");
        settings.put("task", task);
        settings.put("entity", entity);
        if (propertyKey != null) settings.put("propertyKey", propertyKey);
        Hashtable valuesByKey = new Hashtable();
        // values come in key, value pairs: ("a", 1, "b", 2) gives {a=1, b=2}.
        for (int i = 0; i < values.length; i += 2) valuesByKey.put(values[i], values[i + 1]);
        settings.put("values", valuesByKey);
        return settings;
    }

    /**
     * Leaves the rules as the empty user file has them.
     */
    void revertTheRules() throws Exception {
        // The file is rewritten before revert so that the server reloads an empty rule list,
        // whatever earlier tests saved.
        Files.writeString(USER_MODEL.toPath(), "{ rules = (); }");
        send("revert", null);
    }
}
