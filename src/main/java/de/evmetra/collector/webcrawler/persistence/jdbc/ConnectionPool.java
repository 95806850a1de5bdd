/*
 * Opens one database connection in a static initializer when the class is first loaded, and
 * returns that same Connection to every caller of getCon. The URL, user and password come from the
 * system properties crawler.db.url, crawler.db.user and crawler.db.password, each with a built-in
 * default. If loading the driver or connecting fails, the error is printed and logged and getCon
 * returns null. finalize closes the connection.
 */
package de.evmetra.collector.webcrawler.persistence.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.log4j.Logger;

public class ConnectionPool {
    private static final Logger logger = Logger.getLogger(ConnectionPool.class);
    private static ConnectionPool ourInstance = new ConnectionPool();

    private static Connection con;

    static {
        String driver = "org.postgresql.Driver";         // Name des zu ladenden JDBC-Treibers
        String url = System.getProperty("crawler.db.url", "jdbc:postgresql://192.168.178.70:5432/evmetra_crawler");      // URL der Datenbank
        String user = System.getProperty("crawler.db.user", "evmetra");                                      // Username
        String passwort = System.getProperty("crawler.db.password", "PASSWORD_PLACEHOLDER");                     // Passwort
        try {
            // ein Object der Klasse wird erzeugt und so der Treiber geladen
            Class.forName(driver);
            // nun wird Verbindung mit der Datenbank aufgebaut (Connection-Object)
            con = DriverManager.getConnection(url, user, passwort);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // con is still null here when Class.forName or getConnection threw, because the catch
        // block only prints the stack trace.
        if (con != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Verbindung hergestellt user: evmetra aktzeptiert");
                logger.debug("Willkommen in der großen Welt des PostGreSql");
            }
        } else {
            logger.error("Verbindung fehlgeschlagen");
        }
    }

    public static Connection getCon() {
        return con;
    }

    private ConnectionPool() {
    }

    @Override
    protected void finalize() throws Throwable {
        con.close();                                            // Verbindung schließen
    }
}
