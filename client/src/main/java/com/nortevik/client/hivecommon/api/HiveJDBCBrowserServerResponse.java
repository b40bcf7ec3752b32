package com.nortevik.client.hivecommon.api;

import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer a browser sign-in sends to the driver's local listener (the "browser server"): URL-encoded form data,
 * as the query of the redirect to the listener or the body of a form posted to it. Subclasses read the fields of
 * their flow. The static members run the driver's part of a browser sign-in: the listener on a loopback port,
 * showing the sign-in address, and receiving the answer.
 */
public abstract class HiveJDBCBrowserServerResponse
{
    /** The page the browser shows once the driver has the answer. */
    private static final byte[] PAGE = ("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\n"
        + "Connection: close\r\n\r\n<html><body>The driver received the sign-in answer. You can close this window."
        + "</body></html>").getBytes(StandardCharsets.UTF_8);

    /** How long a connection may stay silent: a browser's speculative connection that sends nothing is dropped. */
    private static final int IDLE_CONNECTION_MILLIS = 1000;

    protected ILogger m_logger;

    /**
     * @param urlEncodedFormData the answer's form data.
     * @param log the connection logger.
     */
    protected HiveJDBCBrowserServerResponse(String urlEncodedFormData, ILogger log)
    {
        m_logger = log;
    }

    /**
     * @return true if the sign-in succeeded.
     */
    public abstract boolean isSuccessful();

    /**
     * @param urlEncodedFormData name=value pairs joined by '&amp;', URL-encoded.
     * @return the decoded values by name.
     */
    protected Map<String, String> parseUrlEncodedFormData(String urlEncodedFormData)
    {
        Map<String, String> values = new LinkedHashMap<String, String>();
        // Empty pieces are skipped and a name without '=' maps to "". For example, "a=1&&b" gives
        // {a=1, b=""}. A repeated name keeps its first position but takes the last value.
        for (String pair : urlEncodedFormData.split("&"))
        {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty())
            {
                values.put(URLDecoder.decode((eq < 0) ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    (eq < 0) ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /**
     * @param port the local port to listen on, 0 for any free one.
     * @return the listener for the sign-in answer, on the loopback address.
     * @throws IOException if the port cannot be bound.
     */
    public static ServerSocket openListener(int port) throws IOException
    {
        // Backlog 50, bound to loopback only. With port 0, the chosen port is read back with
        // getLocalPort.
        return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /**
     * Opens the sign-in address in the system browser where the desktop offers one, else prints it for the user.
     *
     * @param address the sign-in address.
     * @param log the connection logger.
     */
    public static void showSignInAddress(String address, ILogger log)
    {
        LogUtilities.logFunctionEntrance(log, address);
        try
        {
            // With no desktop or no BROWSE action, the address is printed instead. A failure to
            // browse is logged and also falls back to printing.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            {
                Desktop.getDesktop().browse(URI.create(address));
                return;
            }
        }
        catch (IOException | RuntimeException e)
        {
            LogUtilities.logWarning("Cannot open the browser: " + e, log);
        }
        System.out.println("Open this address in a web browser to sign in: " + address);
    }

    /**
     * Waits for the browser's request that carries the sign-in answer (a query or a posted form) and shows it a
     * closing page; requests without data, such as for an icon, get the page too, and connections that send no
     * request in time are closed.
     *
     * @param listener the listener.
     * @param timeoutMillis how long to wait at most.
     * @return the answer's form data.
     * @throws java.net.SocketTimeoutException if no answer came in time.
     * @throws IOException if the listener fails.
     */
    public static String receive(ServerSocket listener, int timeoutMillis) throws IOException
    {
        // One deadline covers the whole wait, across all the connections accepted.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true)
        {
            // At least 1 ms, because 0 would mean wait forever. Once the deadline has passed,
            // accept throws SocketTimeoutException, which leaves the method.
            listener.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
            try (Socket socket = listener.accept())
            {
                // The idle limit is 1 s, or the whole timeout if that is shorter.
                socket.setSoTimeout(Math.min(timeoutMillis, IDLE_CONNECTION_MILLIS));
                BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String first;
                try
                {
                    first = in.readLine();
                }
                catch (SocketTimeoutException e)
                {
                    // try-with-resources closes the silent connection before the next accept.
                    continue; // the next connection may carry the answer
                }
                // Once a request line has arrived, headers and body get the full timeout.
                socket.setSoTimeout(timeoutMillis);
                // A connection closed before any line yields "null". That has no target, so it
                // carries no data.
                String[] requestLine = String.valueOf(first).split(" ");
                int length = 0;
                for (String header = in.readLine(); null != header && !header.isEmpty(); header = in.readLine())
                {
                    if (header.regionMatches(true, 0, "Content-Length:", 0, 15))
                    {
                        // The last Content-Length header wins. A non-numeric value throws
                        // NumberFormatException out of receive.
                        length = Integer.parseInt(header.substring(15).trim());
                    }
                }
                // If the stream ends early, the unread chars stay '\0', which trim removes.
                char[] body = new char[length];
                int read = 0;
                while (read < length)
                {
                    int n = in.read(body, read, length - read);
                    if (n < 0)
                    {
                        break;
                    }
                    read += n;
                }
                String target = (1 < requestLine.length) ? requestLine[1] : "";
                // A posted body wins over the query. For example, "GET /?code=abc HTTP/1.1" with
                // no body gives "code=abc".
                String data = (0 < length) ? new String(body).trim()
                    : (target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");
                OutputStream out = socket.getOutputStream();
                out.write(PAGE);
                out.flush();
                // Requests without data, such as for an icon, get the page and the wait goes on.
                if (!data.isEmpty())
                {
                    return data;
                }
            }
        }
    }
}
