package de.evmetra.collector;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Map;

/**
 * Helpers of the tests: a small web site, the captured standard output, the test databases and
 * one pass of a service thread.
 */
public class TestSupport {

    public interface Action {
        void run() throws Exception;
    }

    /**
     * Serves the pages by path on 127.0.0.1 at a free port; other paths answer 404.
     */
    public static HttpServer serve(Map<String, String> pages) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            final String page = pages.get(exchange.getRequestURI().getPath());
            final byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String stdout(Action action) throws Exception {
        final PrintStream out = System.out;
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /**
     * Creates the database that the system property's URL names, if it is missing, loads the
     * schema into it and connects to it.
     */
    public static Connection database(String urlProperty, String schema) throws Exception {
        final String url = System.getProperty(urlProperty);
        final String name = url.substring(url.lastIndexOf('/') + 1);
        try (Connection admin = DriverManager.getConnection(url.substring(0, url.lastIndexOf('/') + 1) + "postgres", "postgres", "")) {
            final PreparedStatement exists = admin.prepareStatement("select 1 from pg_database where datname = ?");
            exists.setString(1, name);
            if (!exists.executeQuery().next()) {
                admin.createStatement().execute("CREATE DATABASE " + name);
            }
        }
        final Connection connection = DriverManager.getConnection(url, "postgres", "");
        connection.createStatement().execute(new String(TestSupport.class.getResourceAsStream("/sql/" + schema).readAllBytes(), StandardCharsets.UTF_8));
        return connection;
    }

    /**
     * Starts a looping service thread, waits until it sleeps after its first pass, then stops it.
     */
    public static void firstPass(Thread thread) throws InterruptedException {
        thread.start();
        for (int i = 0; i < 600 && thread.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(50);
        }
        thread.interrupt();
        thread.join(10000);
    }
}
