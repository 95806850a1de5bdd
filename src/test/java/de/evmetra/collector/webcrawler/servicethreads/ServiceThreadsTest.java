/*
 * Runs the crawler's service threads against the seedlist table and a local HTTP site. On that
 * site the root page links to /a.html and to a mailto address, and /a.html links back to the root
 * and to localhost:4711. Each test resets the table and the data folder tree and sets up the rows,
 * files or arrays its thread reads. It then checks the moved files, the seedlist rows and the
 * shared sets and arrays. The result writer test carries on into the domain graph converter, so a
 * change in the written content format shows up there.
 */
package de.evmetra.collector.webcrawler.servicethreads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.evmetra.collector.TestSupport;
import de.evmetra.collector.converter.ContentXML2DomainGraphConverter;
import de.evmetra.collector.webcrawler.crawlerthreads.HttpCrawlerThread;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service threads as EvmeTraWebCrawler joins them, each for its first pass, against the test
 * database and a site on 127.0.0.1 that links to localhost as a foreign domain.
 */
public class ServiceThreadsTest {

    private static Connection db;
    private static HttpServer site;
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        db = TestSupport.database("crawler.db.url", "evmetra_crawler.sql");
        site = TestSupport.serve(Map.of("/", "<a href=\"/a.html\">A</a><a href=\"mailto:info@web.de\">M</a>",
                "/a.html", "<a href=\"http://localhost:4711/x\">X</a><a href=\"/\">S</a>"));
        // Seeds and crawl URLs below are built from this port.
        port = site.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        site.stop(0);
    }

    @Before
    public void emptySeedlistAndData() throws Exception {
        db.createStatement().execute("DELETE FROM seedlist");
        // The data tree is removed and its four subfolders recreated, so every file count in the
        // checks starts from zero.
        FileUtils.deleteDirectory(new File("data"));
        for (String dir : List.of("data/seedlists", "data/seedlistsCrawled", "data/content", "data/content_crawled")) {
            new File(dir).mkdirs();
        }
    }

    private static void row(String domain, boolean crawled) throws Exception {
        PreparedStatement statement = db.prepareStatement("INSERT INTO seedlist(domain, crawled) VALUES(?, ?)");
        statement.setString(1, domain);
        statement.setBoolean(2, crawled);
        statement.executeUpdate();
    }

    private static Boolean crawled(String domain) throws Exception {
        PreparedStatement statement = db.prepareStatement("select crawled from seedlist where domain = ?");
        statement.setString(1, domain);
        ResultSet resultSet = statement.executeQuery();
        // Returns null instead of false when the domain has no row, so a check can tell a missing
        // row from an uncrawled one.
        return resultSet.next() ? resultSet.getBoolean(1) : null;
    }

    @Test
    public void seedReadThreadReadsASeedFileAndMovesIt() throws Exception {
        Files.writeString(new File("data/seedlists/seeds.txt").toPath(), "www.a.de\n\nhttp://www.b.de\nhttps://c.de\n");
        Set<String> seedSet = new HashSet<>();

        TestSupport.firstPass(new SeedReadThread(seedSet, new Semaphore(1), false));

        assertEquals(Set.of("http://www.a.de", "http://www.b.de", "https://c.de"), seedSet);
        assertFalse(new File("data/seedlists/seeds.txt").exists());
        assertTrue(new File("data/seedlistsCrawled/seeds.txt").exists());
    }

    @Test
    public void seedDistributorStartsACrawlerForANewSeedAndSkipsACrawledOne() throws Exception {
        row("www.fertig.de", true);
        // One seed is already marked crawled in the table, the other is the local site; the array
        // has two slots, yet only the first may be filled.
        Set<String> seedSet = new HashSet<>(Set.of("http://www.fertig.de", "http://127.0.0.1:" + port + "/"));
        HttpCrawlerThread[] threadArray = new HttpCrawlerThread[2];

        TestSupport.firstPass(new SeedDistributorThread(seedSet, new Semaphore(1), threadArray));
        // Joining waits for the crawl to end, so its result map is complete: the root page and
        // /a.html make two entries.
        threadArray[0].join();

        assertEquals("127.0.0.1", threadArray[0].getDomain());
        assertEquals(2, threadArray[0].getResultMap().size());
        assertNull(threadArray[1]);
        assertTrue(seedSet.isEmpty());
        // The started seed's domain is now marked crawled, and the already crawled one keeps its
        // true flag.
        assertEquals(true, crawled("127.0.0.1"));
        assertEquals(true, crawled("www.fertig.de"));
    }

    @Test
    public void resultWriterWritesAndMovesTheContentThatTheConverterReads() throws Exception {
        // A real crawl of the local site gives the writer a filled result map to work on.
        HttpCrawlerThread crawlerThread = new HttpCrawlerThread("http://127.0.0.1:" + port + "/");
        crawlerThread.start();
        crawlerThread.join();
        HttpCrawlerThread[] threadArray = {crawlerThread};
        Semaphore arraySemaphore = new Semaphore(1);

        // The first pass writes one content file under the domain folder, empties the crawler's
        // map and gives the array permit back. The link targets localhost and web.de are added to
        // seedlist as not crawled.
        TestSupport.firstPass(new ResultWriterThread(arraySemaphore, threadArray, new File("data")));
        assertEquals(1, arraySemaphore.availablePermits());
        assertEquals(1, new File("data/content/127.0.0.1").list().length);
        assertTrue(crawlerThread.getResultMap().isEmpty());
        assertEquals(false, crawled("localhost"));
        assertEquals(false, crawled("web.de"));

        // A second pass with a fresh semaphore moves the domain folder into content_crawled and
        // sets the crawler's slot to null.
        TestSupport.firstPass(new ResultWriterThread(new Semaphore(1), threadArray, new File("data")));
        assertFalse(new File("data/content/127.0.0.1").exists());
        assertEquals(1, new File("data/content_crawled/127.0.0.1").list().length);
        assertArrayEquals(new HttpCrawlerThread[1], threadArray);

        ContentXML2DomainGraphConverter.main(new String[0]);
        assertEquals(List.of("localhost ; 127.0.0.1 "), Files.readAllLines(new File("forwardlinks.txt").toPath()));
    }

    @Test
    public void serviceThreadsReleaseTheirSemaphoresWhenAPassFails() throws Exception {
        HttpCrawlerThread crawlerThread = new HttpCrawlerThread("http://www.kaputt.de/");
        // A null content entry under the seed URL is the bad input for this writer pass.
        crawlerThread.getResultMap().put("http://www.kaputt.de/", null);
        Semaphore arraySemaphore = new Semaphore(1);
        Thread writer = new ResultWriterThread(arraySemaphore, new HttpCrawlerThread[] {crawlerThread}, new File("data"));
        writer.start();
        // Joining with a timeout keeps a thread stuck on a semaphore from hanging the test; the
        // permit checks below then fail instead.
        writer.join(10000);

        row("www.fertig.de", true);
        Semaphore seedSetSemaphore = new Semaphore(1);
        // Set.of gives a set that throws on removal, while the distributor empties its seed set in
        // the test above, so this pass cannot finish normally.
        Thread distributor = new SeedDistributorThread(Set.of("http://www.fertig.de"), seedSetSemaphore, new HttpCrawlerThread[1]);
        distributor.start();
        distributor.join(10000);

        // The crawler's, the array's and the seed set's semaphores must all be back at one permit.
        assertEquals(1, crawlerThread.getSema().availablePermits());
        assertEquals(1, arraySemaphore.availablePermits());
        assertEquals(1, seedSetSemaphore.availablePermits());
    }

    @Test
    public void seedExtractorWritesTheUncrawledDeDomains() throws Exception {
        row("www.neu.de", false);
        row("www.alt.de", true);
        row("www.neu.com", false);

        TestSupport.firstPass(new SeedExtractorThread(new HashSet<String>(), new File("data/seedlists")));

        File[] files = new File("data/seedlists").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("extracted_"));
        assertEquals(List.of("http://www.neu.de"), Files.readAllLines(files[0].toPath()));
    }
}
