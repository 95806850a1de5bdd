/*
 * Captures what DomainGraphFormatter logs for a generated graph by attaching a log4j
 * WriterAppender with SimpleLayout to the formatter's logger, then searches the collected text.
 * The appender is removed in finally, so later logging through the same logger does not go on
 * writing into this StringWriter.
 */
package de.evmetra.collector.webcrawler.utils;

import static org.junit.Assert.assertTrue;

import de.evmetra.collector.data.DomainGraph;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class DomainGraphFormatterTest {

    @Test
    public void logsDomainsConnectionsLinkCountAndFrequentLinks() {
        DomainGraph graph = new DomainGraph();
        graph.generateRandomForest();
        graph.addLink("www.Domain_D.de", "www.Domain_D.de");
        StringWriter log = new StringWriter();
        Logger logger = Logger.getLogger(DomainGraphFormatter.class);
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        logger.addAppender(appender);
        try {
            DomainGraphFormatter formatter = new DomainGraphFormatter(graph);
            formatter.printGraph();
            formatter.printTotalLinkCount();
            formatter.printAllLinks();
        } finally {
            logger.removeAppender(appender);
        }

        String text = log.toString();
        assertTrue(text, text.contains("Anzahl der Domains 4"));
        // Connected domains are expected lower-cased, while the link lines further down keep the
        // original case.
        assertTrue(text, text.contains("connectedDomains = www.domain_b.de"));
        assertTrue(text, text.contains("linkCount = 9"));
        // www.Domain_D.de is linked from A, B and C and now from D itself: four times
        assertTrue(text, text.contains("count = 4" + System.lineSeparator() + "DEBUG -  - link = www.Domain_D.de"));
        assertTrue(text, !text.contains("link = www.Domain_B.de"));
    }
}
