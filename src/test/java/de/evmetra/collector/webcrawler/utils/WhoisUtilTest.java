/*
 * Runs WhoisUtil's main against a one-connection server on loopback port 43, which reads the query
 * line and answers with a two-line record echoing it, then checks the captured standard output.
 */
package de.evmetra.collector.webcrawler.utils;

import static org.junit.Assert.assertEquals;

import de.evmetra.collector.TestSupport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class WhoisUtilTest {

    @Test
    public void printsTheAnswerOfTheNamedServer() throws Exception {
        // Binding a port below 1024 can need elevated rights on Unix-like systems.
        try (ServerSocket listener = new ServerSocket(43, 1, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> {
                try (Socket socket = listener.accept()) {
                    String query = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                    socket.getOutputStream().write(("Domain: " + query + "\r\nStatus: free\r\n").getBytes());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            server.start();

            String out = TestSupport.stdout(() -> WhoisUtil.main(new String[] {"-s", "127.0.0.1", "frei.de"}));

            // The server sends CRLF line ends, but the output is expected with \n alone, one line
            // per answer line.
            assertEquals("Domain: frei.de\nStatus: free\n", out);
        }
    }
}
