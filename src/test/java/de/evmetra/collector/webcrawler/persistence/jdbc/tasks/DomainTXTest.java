/*
 * Checks the seedlist persistence tasks against a test database: inserting a domain, setting its
 * crawled flag, and leaving the shared pooled connection in auto-commit mode after transactions.
 * Each test starts from an emptied seedlist table. Each test compares the whole table, read back
 * through rows(), with an expected list of "domain=crawled" strings, so any extra or missing row
 * fails the assertion.
 */
package de.evmetra.collector.webcrawler.persistence.jdbc.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.evmetra.collector.TestSupport;
import de.evmetra.collector.webcrawler.persistence.jdbc.ConnectionPool;
import de.evmetra.collector.webcrawler.persistence.jdbc.GlobalTransaction;
import de.evmetra.collector.webcrawler.persistence.jdbc.UpdateTransaction;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DomainTXTest {

    /**
     * Opened once for the whole class and used here only to clear and read the seedlist table.
     */
    private static Connection db;

    @BeforeClass
    public static void openDatabase() throws Exception {
        db = TestSupport.database("crawler.db.url", "evmetra_crawler.sql");
    }

    @Before
    public void emptySeedlist() throws Exception {
        // Clearing before each test, not after, gives every test an empty table even when an
        // earlier one stopped midway.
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
        // The repeated insert must still leave a single row, with crawled defaulting to false.
        new DomainInsertTX().insertDomain("www.neu.de");

        assertEquals(List.of("www.neu.de=false"), rows());
    }

    @Test
    public void updateSetsTheFlagOfAKnownDomainOnly() throws Exception {
        new DomainInsertTX().insertDomain("www.bekannt.de");
        new DomainUpdateCrawledTX().updateCrawled("www.bekannt.de", true);
        // Updating a domain with no row must not create one, so only the known domain shows up,
        // now true.
        new DomainUpdateCrawledTX().updateCrawled("www.unbekannt.de", true);

        assertEquals(List.of("www.bekannt.de=true"), rows());
    }

    @Test
    public void transactionsLeaveTheSharedConnectionInAutoCommitMode() throws Exception {
        new GlobalTransaction().execute();
        assertTrue(ConnectionPool.getCon().getAutoCommit());

        UpdateTransaction<Void> insert = new UpdateTransaction<Void>(ConnectionPool.getCon()) {
            @Override
            public void setSQL() {
                sql = "INSERT INTO seedlist(domain) VALUES('www.doppelt.de')";
            }
        };
        // The second run inserts the same domain again; whatever it does, the table must still
        // hold one row and auto-commit must stay on.
        insert.executeTX();
        insert.executeTX();
        assertTrue(ConnectionPool.getCon().getAutoCommit());
        assertEquals(List.of("www.doppelt.de=false"), rows());
    }
}
