package de.evmetra.collector.webcrawler.persistence.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Template for write statements: subclasses assign sql in setSQL. execute runs it in the
 * connection's current commit mode, and executeTX runs it in its own transaction.
 */
public abstract class UpdateTransaction<T> {
    private static final Logger logger = Logger.getLogger(UpdateTransaction.class);

    protected String sql;
    private Connection conn = null;
    private Statement statement;

    protected UpdateTransaction(Connection conn) {
        this.conn = conn;
    }

    private UpdateTransaction() {
    }

    public abstract void setSQL();


    public void execute() {

        try {
            setSQL();

            if (statement != null) statement.close();
            statement = conn.createStatement();

            statement.executeUpdate(sql);
        } catch (SQLException e) {
            logger.error(e);
        }
    }

    /**
     * Commits only if executeUpdate succeeds. Any SQLException triggers a rollback. Either way the
     * connection is back in auto-commit mode afterwards.
     */
    public void executeTX() {

        try {
            setSQL();

            conn.setAutoCommit(false); // Anfang der Transaktion
            if (statement != null) statement.close();
            statement = conn.createStatement();

            statement.executeUpdate(sql);

            conn.commit();              // Transaktion ausführen (commit)
            conn.setAutoCommit(true);   // zurück in den auto-commit Modus
        } catch (SQLException e) {
            logger.error(e);
            try {
                conn.rollback();            // ev. Abbruch d. Transaktion
                conn.setAutoCommit(true);   // zurück in den auto-commit Modus
            } catch (SQLException e1) {
                logger.error(e1);
            }
        }

    }

    @Override
    protected void finalize() throws Throwable {
        if (statement != null) statement.close();
    }
}
