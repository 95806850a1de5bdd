/*
 * Runs RssFeedCollector.main with the JVM's HTTP proxy pointed at a local server that answers
 * every request by its path, so the seed's host never has to resolve, then checks the printed page
 * count.
 */
package de.evmetra.collector;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.util.Map;

import org.junit.Test;

public class RssFeedCollectorTest {

    @Test
    public void crawlsItsSeedThroughTheProxyAndPrintsThePageCount() throws Exception {
        HttpServer proxy = TestSupport.serve(Map.of("/nachrichten/aktuelles-p11", "<a href=\"artikel-1\">1</a><a href=\"/bild.jpg\">B</a>",
                "/nachrichten/artikel-1", "<a href=\"http://www.anders.de/\">A</a>", "/bild.jpg", "JPG"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        try {
            assertEquals("resultMap.size() = 3\n", TestSupport.stdout(() -> RssFeedCollector.main(new String[0])));
        } finally {
            // Clearing the proxy properties keeps later tests in the same JVM from going through
            // this stopped server.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            proxy.stop(0);
        }
    }
}
