/*
 * Sets the crawled flag of a domain that is already in the seedlist table. updateCrawled counts
 * matching rows on the shared ConnectionPool connection. Only when that count is non-zero does it
 * run a parameterized UPDATE inside an explicit transaction, committing on success and rolling
 * back on an SQLException. A domain without a row is logged as an error and is not inserted.
 */
package de.evmetra.collector.webcrawler.persistence.jdbc.tasks;

import de.evmetra.collector.webcrawler.persistence.jdbc.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DomainUpdateCrawledTX {
    private static final Logger logger = Logger.getLogger(DomainUpdateCrawledTX.class);

    private static final String COUNT_SQL = "select count(*) as c from seedlist sl where sl.domain = ?";
    private static final String UPDATE_SQL = "UPDATE public.seedlist SET crawled = ? WHERE domain = ?";

    /**
     * Yields a one-element list holding the count, or an empty list if the query threw. The
     * statement is closed in finally either way, which also closes its result set.
     */
    private static List<Integer> countDomain(Connection connection, String domain) {
        final List<Integer> resultList = new ArrayList<Integer>();
        try {
            PreparedStatement statement = connection.prepareStatement(COUNT_SQL);
            try {
                statement.setString(1, domain);
                ResultSet resultSet = statement.executeQuery();
                while (resultSet.next()) {
                    resultList.add(resultSet.getInt("c"));
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            logger.error(e);
        }
        return resultList;
    }

    public void updateCrawled(final String domain, final boolean crawled) {

        Connection connection = ConnectionPool.getCon();
        final List<Integer> counter = countDomain(connection, domain);
        // Update nur, wenn die Domain bereits in der DB steht
        if (counter.isEmpty() || counter.get(0) == 0) {
            logger.error("Domain noch nicht in DB " + domain);
        }
        else
        {
            if (logger.isDebugEnabled()) {
                logger.debug("Domain schon in DB");
            }
            // crawled-Status setzen
            try {
                connection.setAutoCommit(false); // Anfang der Transaktion
                PreparedStatement statement = connection.prepareStatement(UPDATE_SQL);
                try {
                    // Parameter 1 is the new flag and parameter 2 is the domain in the WHERE
                    // clause, matching the order of the placeholders in UPDATE_SQL.
                    statement.setBoolean(1, crawled);
                    statement.setString(2, domain);
                    statement.executeUpdate();
                } finally {
                    statement.close();
                }
                connection.commit();              // Transaktion ausführen (commit)
                connection.setAutoCommit(true);   // zurück in den auto-commit Modus
            } catch (SQLException e) {
                logger.error(e);
                // Rolling back and restoring auto-commit keep the shared connection usable for the
                // next caller after a failed update.
                try {
                    connection.rollback();            // ev. Abbruch d. Transaktion
                    connection.setAutoCommit(true);   // zurück in den auto-commit Modus
                } catch (SQLException e1) {
                    logger.error(e1);
                }
            }
        }
    }
}
