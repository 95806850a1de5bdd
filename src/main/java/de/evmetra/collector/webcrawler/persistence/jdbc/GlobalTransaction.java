package de.evmetra.collector.webcrawler.persistence.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class GlobalTransaction {
    private static final Logger logger = Logger.getLogger(GlobalTransaction.class);
    private Connection conn = ConnectionPool.getCon();

    /**
     * Turns auto-commit off so the work commits or rolls back as one unit, then turns auto-commit
     * back on.
     */
    public void execute( ) {
        try {
            conn.setAutoCommit(false); // Anfang der Transaktion
            try {
                conn.createStatement();
                // SQL-Befehle zum Schreiben in die Datenbank gehen hier rein

                conn.commit();              // Transaktion ausführen (commit)
            } catch (Exception e) {
                conn.rollback();            // Abbruch der Transaktion
                logger.error(e);
            }
            // Reached after both commit and rollback, so auto-commit is restored on either path.
            conn.setAutoCommit(true);       // Ende d. Transaktion

        } catch (SQLException e) {
            logger.error(e);
        }
    }
}
