/*
 * Repeatedly reads a fixed list of RSS feeds and adds every entry as a document to a Solr server.
 * main gives each feed URL its own Timer, which runs a Task at once and then every two minutes.
 * Each Task holds its own Solr client, parses its feed, adds one document per entry and then
 * commits. Document ids come from each entry's published date and link, so re-reading an entry
 * gives the same id. Two static helpers print a sorted Solr query and a feed's fields to standard
 * output.
 */
package de.evmetra.collector;

import com.sun.syndication.feed.synd.SyndCategory;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CommonsHttpSolrServer;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;

public class RssCollector {
    private static final Logger logger = Logger.getLogger(RssCollector.class);

    public static void main(String[] args) throws MalformedURLException {
        // The Solr address comes from the solr.url system property, with a default when it is
        // unset.
        String solrURL =  System.getProperty("solr.url", "http://solr.example:8983/solr");

        // Timers start in list order; a URL listed more than once gets one timer per listing.
        List<String> rssSeeds = new ArrayList<>();

        rssSeeds.add("http://newsfeed.zeit.de/politik/index");
        rssSeeds.add("http://newsfeed.zeit.de/wirtschaft/index");
        rssSeeds.add("http://www.deutsche-handwerks-zeitung.de/rss/news.xml");
        rssSeeds.add("http://www.vdi-nachrichten.com/rss/vdinachrichten.xml");
        rssSeeds.add("http://www.juedische-allgemeine.de/rss");
        rssSeeds.add("http://www.az-web.de/az/rss/Newsticker.xml");
        rssSeeds.add("http://www.az-web.de/az/rss/Politik.xml");
        rssSeeds.add("http://www.az-web.de/az/rss/Wirtschaft.xml");
        rssSeeds.add("http://www.an-online.de/an/rss/Politik.xml");
        rssSeeds.add("http://www.an-online.de/an/rss/Wirtschaft.xml");
        rssSeeds.add("http://www.main-netz.de/storage/rss/rss/politik.xml");
        rssSeeds.add("http://www.main-netz.de/storage/rss/rss/region.xml");
        rssSeeds.add("http://www.augsburger-allgemeine.de/rss");
        rssSeeds.add("http://feeds.all-in.de/allgaeu");
        rssSeeds.add("http://www.infranken.de/storage/rss/rss/2.0/lokales.xml");
        rssSeeds.add("http://www.frankenpost.de/storage/rss/rss/fp/homepage.xml");
        rssSeeds.add("http://www.vogtland-anzeiger.de/Vogtland_Anzeiger/plugins/rssfeed/feed1.xml");
        rssSeeds.add("http://bz-berlin.feedsportal.com/c/32933/fe.ed/www.bz-berlin.de/plainrss");
        rssSeeds.add("http://www.morgenpost.de/?service=Rss");
        rssSeeds.add("http://www.tagesspiegel.de/contentexport/feed/home");
        rssSeeds.add("http://www.neues-deutschland.de/rss/neues-deutschland.xml");
        rssSeeds.add("http://www.nw-news.de/_export/nw/rss_nachrichten/index.rss");
        rssSeeds.add("http://www.lz.de/_em_daten/_locals/lz/_scripte/rssfeed/lippe/index.rss");
        rssSeeds.add("http://www.haller-kreisblatt.de/rss/rss.xml");
        rssSeeds.add("http://www.mt-online.de/rss/minden/index.rss");
        rssSeeds.add("http://rss.feedsportal.com/c/717/f/9378/index.rss");
        rssSeeds.add("http://www.welt.de/?service=Rss");
        rssSeeds.add("http://welt.de/politik/?service=Rss");
        rssSeeds.add("http://www.welt.de/deutsche-dinge/?service=Rss");
        rssSeeds.add("http://welt.de/wirtschaft/?service=Rss");
        rssSeeds.add("http://welt.de/finanzen/?service=Rss");
        rssSeeds.add("http://welt.de/webwelt/?service=Rss");
        rssSeeds.add("http://welt.de/wissenschaft/?service=Rss");

        rssSeeds.add("http://www.lokalkompass.de/feed/action/mode/realm/ID/0/");

        rssSeeds.add("http://derwesten.feedsportal.com/c/33869/fe.ed/www.derwesten.de/rss");
        rssSeeds.add("http://feeds.n24.de/n24/homepage");
        rssSeeds.add("http://www.faz.net/aktuell/politik/?rssview=1");
        rssSeeds.add("http://www.faz.net/aktuell/wirtschaft/?rssview=1");
        rssSeeds.add("http://www.faz.net/aktuell/feuilleton/?rssview=1");
        rssSeeds.add("http://www.faz.net/aktuell/gesellschaft/?rssview=1");
        rssSeeds.add("http://www.faz.net/aktuell/finanzen/?rssview=1");
        rssSeeds.add("http://www.faz.net/aktuell/technik-motor/?rssview=1");
        rssSeeds.add("http://www.faz.net/aktuell/wissen/?rssview=1");
        rssSeeds.add("http://www.faz.net/aktuell/beruf-chance/?rssview=1");
        rssSeeds.add("http://www.faz.net/aktuell/rhein-main/?rssview=1");
        rssSeeds.add("http://www.spiegel.de/politik/");
        rssSeeds.add("http://www.spiegel.de/wirtschaft/");
        rssSeeds.add("http://www.spiegel.de/netzwelt/");
        rssSeeds.add("http://www.spiegel.de/wissenschaft/");
        rssSeeds.add("http://www.spiegel.de/unispiegel/");
        rssSeeds.add("http://www.spiegel.de/wissenschaft/");

        // Each call starts a new timer thread; Timer threads made this way are not daemons, so the
        // program keeps running after main returns.
        for (String rssSeed : rssSeeds) {
            startTimerExample(solrURL, rssSeed);
        }

    }

    /**
     * Fetches up to 1000 documents matching *:*, oldest published_date first, and prints the query
     * time and each document's date and title. The time covers only the query call, and the
     * nanosecond difference is divided by 1000 twice with integer division, so 2500000 ns prints
     * as 2. Query and I/O failures are logged and the method returns.
     */
    private static void solrDemo(String url) {
        try {
            SolrServer server = new CommonsHttpSolrServer(url);
            SolrQuery query = new SolrQuery();
            query.setQuery("*:*");
            query.setRows(1000);
            query.addSortField("published_date",SolrQuery.ORDER.asc);
            long start = System.nanoTime();
            QueryResponse rsp = server.query( query );
            SolrDocumentList docs = rsp.getResults();
            long stop = System.nanoTime();
            System.out.println("dt [ms] = " + ((stop - start)/1000/1000));
            for (SolrDocument doc : docs) {
                System.out.println("doc = " + doc.getFieldValue("published_date")+ " - " + doc.getFieldValue("title"));
            }
        } catch (IOException | SolrServerException e) {
            logger.error(e);
        }
    }

    /**
     * One scheduled job per feed; the Solr client is built once in the constructor and reused by
     * every run, and the feed URL stays fixed for the task's life.
     */
    public static class Task extends TimerTask {
        private final String rssSourceURL;
        private final SolrServer server;

        public Task(String solrURL, String rssSourceURL) throws MalformedURLException {
            server = new CommonsHttpSolrServer(solrURL);
            this.rssSourceURL = rssSourceURL;
        }

        @Override
        public void run() {
            // Checked failures from reading, parsing or indexing are logged and the run ends, and
            // the timer still calls run again at the next period; an unchecked exception would
            // instead end the timer's thread and every later run of this task.
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            System.out.println(" - Current time: " + sdf.format(date) + " - " + rssSourceURL);
            try {
                addRssFeedDocs2Idx(server, rssSourceURL);
                // The commit follows all adds of this run; if adding fails partway, it is skipped
                // and the entries already sent wait for a later commit.
                server.commit();
            } catch (FeedException | IOException | SolrServerException | NoSuchAlgorithmException e) {
                logger.error(e);
            }
        }

        /**
         * Reads the feed and adds every entry as a document to the index.
         *
         * @param server solrServer-Connection
         * @param rssSourceURL rssSource für die Daten
         */
        private void addRssFeedDocs2Idx(final SolrServer server, final String rssSourceURL) throws FeedException,
                IOException, SolrServerException, NoSuchAlgorithmException {
            // One digest serves the whole feed; digest() resets it after each call, so every id is
            // computed only from that entry's bytes.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            final URL feedUrl = new URL(rssSourceURL);
            final SyndFeedInput input = new SyndFeedInput();
            final SyndFeed feed;
            // The reader is closed by try-with-resources as soon as the feed is built, before any
            // entry is indexed.
            try (XmlReader xmlReader = new XmlReader(feedUrl)) {
                feed = input.build(xmlReader);
            }

            final List<SyndEntry> feedEntries = feed.getEntries();

            for (final SyndEntry feedEntry : feedEntries) {

                final SolrInputDocument doc = new SolrInputDocument();
                doc.addField("title", feedEntry.getTitle());
                doc.addField("links", feedEntry.getLink());
                // Each category adds another value to the same category field, so a document holds
                // as many category values as its entry has categories.
                final List<SyndCategory> categories = feedEntry.getCategories();
                for (SyndCategory category : categories) {
                    doc.addField("category", category.getName());
                }
                // An entry without a description or a published date leaves that field empty.
                doc.addField("description", feedEntry.getDescription() == null ? null : feedEntry.getDescription().getValue());
                doc.addField("published_date", feedEntry.getPublishedDate());
                // The id is the 16-byte MD5 of the published date's text ("null" without one)
                // followed by the link, so the same entry fetched again always gets the same id.
                doc.setField("id", messageDigest.digest((String.valueOf(feedEntry.getPublishedDate()) + feedEntry.getLink()).getBytes()));
                // Documents are sent one at a time; an exception here stops the loop, leaving the
                // remaining entries of this feed unsent for this run.
                server.add(doc);
            }
        }

    }

    /**
     * The first run starts with no delay, then the task repeats every 2 * 60 * 1000 = 120000 ms;
     * schedule uses fixed-delay timing, so each period counts from when the previous run actually
     * started.
     */
    private static void startTimerExample(String solrURL, String rssSource) throws MalformedURLException {
        Timer timer1 = new Timer();
        long delay1 = 2 * 60 * 1000L;
        timer1.schedule(new Task(solrURL, rssSource), 0, delay1);
    }

    /**
     * Parses one feed with a lenient XmlReader and prints its published date and description, then
     * each entry's title, contents, date, description, link and categories. Any exception is
     * caught, printed with its stack trace and not rethrown.
     */
    private static void readRssFeed(String s) {
        try {
            URL feedUrl = new URL(s);

            SyndFeedInput input = new SyndFeedInput();
            SyndFeed feed;
            try (XmlReader reader = new XmlReader(feedUrl.openStream(), true)) {
                feed = input.build(reader);
            }

            Date publishedDate = feed.getPublishedDate();
            System.out.println("publishedDate = " + publishedDate);
            String description = feed.getDescription();
            System.out.println("description = " + description);

            List<SyndEntry> feedEntries = feed.getEntries();
            for ( SyndEntry feedEntry : feedEntries ) {
                System.out.println("feedEntry.getTitle() = " + feedEntry.getTitle());
                System.out.println("feedEntry.getContents() = " + feedEntry.getContents());
                System.out.println("feedEntry.getPublishedDate() = " + feedEntry.getPublishedDate());
                System.out.println("feedEntry.getDescription() = " + (feedEntry.getDescription() == null ? null : feedEntry.getDescription().getValue()));
                System.out.println("feedEntry.getLink() = " + feedEntry.getLink());
                final List<SyndCategory> categories = feedEntry.getCategories();
                for (SyndCategory category : categories) {
                    System.out.println("feedEntry.getCategory() = " + category.getName() + " -- " + category.getTaxonomyUri());
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("ERROR: " + ex.getMessage());
        }
    }

}
