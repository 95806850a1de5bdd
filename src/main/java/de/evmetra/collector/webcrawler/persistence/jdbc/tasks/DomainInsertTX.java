/*
 * Adds a domain to the seedlist table unless a row for it already exists. insertDomain first
 * counts matching rows with a parameterized query on the shared ConnectionPool connection. It then
 * inserts the domain with crawled set to FALSE inside an explicit transaction, committing on
 * success and rolling back on an SQLException.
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

public class DomainInsertTX {
    private static final Logger logger = Logger.getLogger(DomainInsertTX.class);

    private static final String COUNT_SQL = "select count(*) as c from seedlist sl where sl.domain = ?";
    private static final String INSERT_SQL = "INSERT INTO public.seedlist(domain, crawled) VALUES(?, FALSE)";

    /**
     * Returns the count as a one-element list, or an empty list if the query threw, which is only
     * logged. The finally block closes the statement, and with it its result set, in either case.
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

    public void insertDomain(final String domain) {

        Connection connection = ConnectionPool.getCon();
        final List<Integer> counter = countDomain(connection, domain);
        // schreibe Domain nicht in DB falls es bereits besteht
        if (!counter.isEmpty() && counter.get(0) != 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("Domain schon in DB");
            }
        } else {
            // neue Zeile anlegen
            try {
                connection.setAutoCommit(false); // Anfang der Transaktion
                PreparedStatement statement = connection.prepareStatement(INSERT_SQL);
                try {
                    statement.setString(1, domain);
                    statement.executeUpdate();
                } finally {
                    statement.close();
                }
                connection.commit();              // Transaktion ausführen (commit)
                connection.setAutoCommit(true);   // zurück in den auto-commit Modus
            } catch (SQLException e) {
                logger.error(e);
                // Both the rollback and the return to auto-commit are needed so the shared
                // connection is not left inside an open transaction for later callers.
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
