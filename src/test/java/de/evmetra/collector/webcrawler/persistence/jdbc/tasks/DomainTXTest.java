package de.evmetra.collector.webcrawler.persistence.jdbc.tasks;

import static org.junit.Assert.assertEquals;

import de.evmetra.collector.TestSupport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DomainTXTest {

    private static Connection db;

    @BeforeClass
    public static void openDatabase() throws Exception {
        db = TestSupport.database("crawler.db.url", "evmetra_crawler.sql");
    }

    @Before
    public void emptySeedlist() throws Exception {
        db.createStatement().execute("DELETE FROM seedlist");
    }

    private static List<String> rows() throws Exception {
        List<String> rows = new ArrayList<>();
        ResultSet resultSet = db.createStatement().executeQuery("select domain, crawled from seedlist order by domain");
        while (resultSet.next()) {
            rows.add(resultSet.getString(1) + "=" + resultSet.getBoolean(2));
        }
        return rows;
    }

    @Test
    public void insertAddsANewDomainOnceAsNotCrawled() throws Exception {
        new DomainInsertTX().insertDomain("www.neu.de");
        new DomainInsertTX().insertDomain("www.neu.de");

        assertEquals(List.of("www.neu.de=false"), rows());
    }

    @Test
    public void updateSetsTheFlagOfAKnownDomainOnly() throws Exception {
        new DomainInsertTX().insertDomain("www.bekannt.de");
        new DomainUpdateCrawledTX().updateCrawled("www.bekannt.de", true);
        new DomainUpdateCrawledTX().updateCrawled("www.unbekannt.de", true);

        assertEquals(List.of("www.bekannt.de=true"), rows());
    }
}
