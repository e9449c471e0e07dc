package com.apple.wo.d2w.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Listens on a free port of the loopback address and gives each client socket its own
 * AssistantConnection. A connection that ends with an exception, such as a packet with an
 * unknown session id, has its socket closed.
 */
class AssistantServer extends Thread {
    private ServerSocket _serverSocket;

    private static class Connections extends ThreadGroup {
        Connections() {
            super("Web Assistant connections");
        }

        public void uncaughtException(Thread thread, Throwable t) {
            System.out.println("Web Assistant connection closed: " + t.getMessage());
            try {
                ((AssistantConnection)thread)._clientSocket.close();
            } catch (IOException e) {
            }
        }
    }

    AssistantServer(D2WApplication application) {
        super(new Connections(), "Web Assistant server");
        try {
            _serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new RuntimeException("Could not start the assistant server: " + e);
        }
        setDaemon(true);
        start();
        System.out.println("Web Assistant server on port " + port());
    }

    int port() {
        return _serverSocket.getLocalPort();
    }

    public void run() {
        try {
            while (true) {
                new AssistantConnection(_serverSocket.accept());
            }
        } catch (IOException e) {
            System.out.println("Assistant server stopped: " + e);
        }
    }
}
