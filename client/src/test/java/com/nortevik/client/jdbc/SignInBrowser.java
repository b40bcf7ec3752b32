package com.nortevik.client.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does a web browser's part in the sign-in tests. While open, it takes each sign-in address the driver prints (no
 * desktop browser here), opens it with what the user would type into the sign-in page appended as query
 * parameters, and follows the redirects to the driver's local listener.
 */
final class SignInBrowser implements AutoCloseable
{
    static
    {
        // No desktop: the driver prints the sign-in address.
        System.setProperty("java.awt.headless", "true");
    }

    /**
     * The original output, kept so close() can restore it and failed visits can report to it.
     */
    private final PrintStream m_out = System.out;

    private final List<String> m_addresses = new ArrayList<>();

    private final List<Thread> m_visits = new ArrayList<>();

    private final boolean m_speculative;

    /** The speculative connections opened to the driver's listener, which send nothing. */
    private final List<Socket> m_idle = new ArrayList<>();

    /**
     * @param typed what the user types, e.g. "user=alice&amp;password=wonderland"; null for a user who never signs in.
     */
    SignInBrowser(String typed)
    {
        this(typed, false);
    }

    /**
     * @param speculative whether the browser first opens a connection that sends nothing to the driver's listener
     *        (the port in an SSO sign-in address), as browsers do to save time.
     */
    SignInBrowser(String typed, boolean speculative)
    {
        m_speculative = speculative;
        System.setOut(new PrintStream(m_out, true)
        {
            @Override
            public void println(String line)
            {
                super.println(line);
                int at = line.indexOf("http://");
                if (0 <= at)
                {
                    // Runs on the driver's printing thread, which is why visit is synchronized.
                    visit(line.substring(at), typed);
                }
            }
        });
    }

    private synchronized void visit(String address, String typed)
    {
        m_addresses.add(address);
        Matcher port = Pattern.compile("[?&]port=(\\d+)").matcher(address);
        if (m_speculative && port.find())
        {
            try
            {
                // The socket stays open, sending nothing, until close(). The driver must skip it
                // and read the next connection.
                m_idle.add(new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(port.group(1))));
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
        // With no typed value the address is only recorded, and the driver waits until its
        // timeout.
        if (null != typed)
        {
            // On its own thread, so println returns to the driver, which must go on to read the
            // answer at its listener.
            Thread visit = new Thread(() -> {
                // Appended with "&", so the address must already have a query string.
                try (InputStream page = new URL(address + "&" + typed).openStream())
                {
                    page.readAllBytes();
                }
                catch (IOException e)
                {
                    // Errors go to the original output, where no address is looked for.
                    e.printStackTrace(m_out);
                }
            });
            m_visits.add(visit);
            visit.start();
        }
    }

    /** @return the sign-in addresses the driver printed so far. */
    synchronized List<String> addresses()
    {
        // A copy, so the caller sees no later additions.
        return new ArrayList<>(m_addresses);
    }

    @Override
    public void close() throws Exception
    {
        // Restored first, so nothing printed during the cleanup is visited.
        System.setOut(m_out);
        for (Socket socket : m_idle)
        {
            socket.close();
        }
        for (Thread visit : m_visits)
        {
            // Waits at most 5 s for each visit.
            visit.join(5000);
        }
    }
}
