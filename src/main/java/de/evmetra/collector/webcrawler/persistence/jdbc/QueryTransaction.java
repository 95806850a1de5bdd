/*
 * Base class for read queries. A subclass fills the sql field in setSQL and maps one row in doIt.
 * execute runs the query on the connection given at construction and collects one mapped value per
 * row.
 */
package de.evmetra.collector.webcrawler.persistence.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class QueryTransaction<T> {
    private static final Logger logger = Logger.getLogger(QueryTransaction.class);

    protected String sql;
    private Connection conn = null;
    private Statement statement;

    public abstract void setSQL();

    protected QueryTransaction(Connection conn) {
        this.conn = conn;
    }

    private QueryTransaction() {
    }

    public abstract T doIt(ResultSet result) throws SQLException;

    /**
     * Returns whatever was mapped before any failure. An SQLException from one row's doIt is
     * logged and only that row is skipped. A failure in setSQL, createStatement or executeQuery is
     * logged and yields an empty list, while a failure from next ends the loop with a partial
     * list.
     */
    public List<T> execute() {
        final List<T> resultList = new ArrayList<T>();

        try {
            setSQL();
            // closing the statement of the previous call also closes its result set
            if (statement != null) statement.close();
            statement = conn.createStatement();
            ResultSet resultSet = statement.executeQuery(sql);

            while (resultSet.next()) {
                try {
                    resultList.add(doIt(resultSet));
                } catch (SQLException e) {
                    logger.error(e);
                }
            }
        } catch (SQLException e) {
            logger.error(e);
        }
        return resultList;
    }

    @Override
    protected void finalize() throws Throwable {
        if (statement != null) statement.close();
    }
}
