package com.nortevik.stubs;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in server for tests and tries, not the product: the base of its socket listeners. Accepts
 * connections on the server socket and serves each on a daemon thread of its own; {@link #close()} closes the
 * server socket and every connection still open, which ends their threads.
 */
abstract class Listener implements Closeable {
    private final ServerSocket m_socket;
    private final Set<Socket> m_open = ConcurrentHashMap.newKeySet();

    Listener(ServerSocket socket, String name) {
        m_socket = socket;
        start(name, () -> {
            try {
                while (true) {
                    Socket s = track(m_socket.accept());
                    start(name, () -> {
                        try (s) {
                            serve(s);
                        } catch (Exception e) {
                            // The connection ended.
                        } finally {
                            forget(s);
                        }
                    });
                }
            } catch (IOException e) {
                // Closed.
            }
        });
    }

    /** Serves one connection; it is closed when this returns or throws. */
    abstract void serve(Socket socket) throws Exception;

    /** Has the socket closed with the listener. */
    Socket track(Socket socket) {
        m_open.add(socket);
        return socket;
    }

    /** Forgets a socket that has been closed. */
    void forget(Socket socket) {
        m_open.remove(socket);
    }

    static void start(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return m_socket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        m_socket.close();
        for (Socket s : m_open) {
            s.close();
        }
    }
}
