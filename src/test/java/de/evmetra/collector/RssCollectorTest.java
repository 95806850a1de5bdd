/*
 * Starts a Solr server as a child process, runs RssCollector.Task against feeds served by a local
 * HTTP server, and queries Solr for what was indexed. The index is emptied before the test, so the
 * count afterwards shows exactly the documents the tasks added.
 */
package de.evmetra.collector;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.impl.CommonsHttpSolrServer;
import org.apache.solr.common.SolrDocumentList;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Against the real Solr 3.6.2, which the build copies to target/servers and this test starts.
 */
public class RssCollectorTest {

    /**
     * Base URL of the Solr core; its port also sets the port the child process listens on.
     */
    private static final String SOLR_URL = System.getProperty("solr.url");
    private static Process solr;
    private static SolrServer server;

    @BeforeClass
    public static void startSolr() throws Exception {
        String servers = System.getProperty("servers.dir");
        // Launches jetty-runner with the Solr war under /solr and sends its output to solr.log.
        // The regex keeps the digits between a colon and the next slash, so a URL ending in
        // :8983/solr gives 8983.
        solr = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dsolr.solr.home=" + System.getProperty("solr.solr.home"),
                "-Dsolr.data.dir=" + new File("solr-data").getAbsolutePath(), "-jar", servers + "/jetty-runner.jar",
                "--port", SOLR_URL.replaceAll(".*:(\\d+)/.*", "$1"), "--path", "/solr", servers + "/solr.war")
                .redirectErrorStream(true).redirectOutput(new File("solr.log")).start();
        server = new CommonsHttpSolrServer(SOLR_URL);
        // Solr needs time to come up, so clearing the index is retried once a second, and the
        // 121st failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                server.deleteByQuery("*:*");
                server.commit();
                return;
            } catch (Exception e) {
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    @AfterClass
    public static void stopSolr() throws Exception {
        // Kills the child process and waits for it, so its port is free for later runs.
        solr.destroy();
        solr.waitFor();
    }

    @Test
    public void taskIndexesEachFeedEntryOnce() throws Exception {
        HttpServer feeds = TestSupport.serve(Map.of("/feed.xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>T</title>"
                + "<item><title>Landtag tagt</title><link>http://www.n.de/1</link><description>D1</description>"
                + "<pubDate>Thu, 17 Dec 2026 08:00:00 GMT</pubDate><category>Politik</category><category>Land</category></item>"
                + "<item><title>Werk wächst</title><link>http://www.n.de/2</link><description>D2</description>"
                + "<pubDate>Thu, 17 Dec 2026 12:30:00 GMT</pubDate><category>Wirtschaft</category></item>"
                + "<item><title>Ohne Datum</title><link>http://www.n.de/3</link></item></channel></rss>"));
        String base = "http://127.0.0.1:" + feeds.getAddress().getPort();
        try {
            // The same feed runs twice and a missing feed once; the missing one answers 404 and
            // must neither throw nor index anything.
            new RssCollector.Task(SOLR_URL, base + "/feed.xml").run();
            new RssCollector.Task(SOLR_URL, base + "/feed.xml").run();
            new RssCollector.Task(SOLR_URL, base + "/fehlt.xml").run();
        } finally {
            feeds.stop(0);
        }

        SolrQuery query = new SolrQuery("*:*");
        // Sorting on the link field puts the items in feed order, because their links end in 1, 2
        // and 3.
        query.addSortField("links", SolrQuery.ORDER.asc);
        SolrDocumentList docs = server.query(query).getResults();
        // Three documents after two runs of the same feed means a repeated item is not indexed
        // twice.
        assertEquals(3, docs.getNumFound());
        assertEquals("Landtag tagt", docs.get(0).getFieldValue("title"));
        assertEquals(List.of("Politik", "Land"), docs.get(0).getFieldValues("category"));
        // The expected Date is the first item's pubDate as parsed and stored.
        assertEquals(new Date(1797494400000L), docs.get(0).getFieldValue("published_date"));
        assertEquals("http://www.n.de/2", docs.get(1).getFieldValue("links"));
        assertEquals("D2", docs.get(1).getFieldValue("description"));
        assertEquals("Ohne Datum", docs.get(2).getFieldValue("title"));
        // The third item has neither description nor pubDate, and its document carries no
        // description field.
        assertEquals(null, docs.get(2).getFieldValue("description"));
    }
}
