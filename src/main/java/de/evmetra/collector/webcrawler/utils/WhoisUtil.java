/*
 * Sends one domain query to a WHOIS server over TCP and prints the reply to standard output,
 * either from main or by calling connect, query and close in that order on one instance. The
 * socket and its writer and reader are instance fields opened by connect. If connect has not run,
 * query and close dereference null fields.
 */
package de.evmetra.collector.webcrawler.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import org.apache.log4j.Logger;

public class WhoisUtil {

    private static final Logger logger = Logger.getLogger(WhoisUtil.class);
    private Socket s = null;
    private BufferedReader fromServer = null;
    private PrintWriter   toServer   = null;

    public WhoisUtil() {
    }

    public void connect(String addr) throws IOException {
        // Port 43 is the standard WHOIS port.
        s = new Socket(addr, 43);
        toServer   = new PrintWriter(new OutputStreamWriter(s.getOutputStream()));
        fromServer = new BufferedReader(new InputStreamReader(s.getInputStream()));
    }

    public void query(String dom) throws IOException {
        String buff = null;
        toServer.print(dom);
        // The query line ends in CR LF, which the WHOIS protocol requires, and flush sends it
        // before any reading starts.
        toServer.print("\r\n");
        toServer.flush();

        // Reads until the server closes the connection, which is how a WHOIS reply marks its end.
        while ((buff = fromServer.readLine()) != null) {
            System.out.println(buff);
        }
    }

    public void close() throws IOException {
        toServer.close();
        fromServer.close();
        s.close();
    }

    public static void main(String[] args) {
        WhoisUtil whoisUtil = new WhoisUtil();
        // The server comes from the whois.server system property, and a -s argument overrides it.
        String whois_serv = System.getProperty("whois.server", "whois.denic.de");
        String query = null;

        if (args.length == 0) {
            System.out.println("USAGE: java WhoisUtil [-s WHOIS_SERVER] [DOMAIN]");
            System.exit(0);
        }

        // With a leading dash, exactly three arguments are needed: the option, the server and the
        // domain. Anything else prints the usage text and exits with status 0.
        if (args[0].charAt(0) == '-') {
            // -s is the only option
            if (!args[0].startsWith("-s") || args.length != 3) {
                System.out.println("USAGE: java WhoisUtil [-s WHOIS_SERVER] [DOMAIN]");
                System.exit(0);
            }

            whois_serv = args[1];
            query = args[2];
        } else {
            query = args[0];
        }

        try {
            whoisUtil.connect(whois_serv);
            whoisUtil.query(query);
            whoisUtil.close();
        } catch (IOException e) {
            logger.error(e);
            System.exit(1);
        }
    }
}
