// WHOIS stand-in: no WHOIS server can be reached from here. This one listens on port 43, reads one
// query line, answers with the record of that domain from stubs/whois-registry.txt (records are
// separated by blank lines, each starting with "Domain: <name>"), or says the domain is free, and
// closes the connection.
// Start it from the project root (port 43 needs root): java stubs/WhoisStandIn.java

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class WhoisStandIn {

    public static void main(String[] args) throws IOException {
        final ServerSocket server = new ServerSocket(43, 50, InetAddress.getLoopbackAddress());
        System.out.println("WHOIS stand-in on 127.0.0.1:43");
        while (true) {
            try (Socket socket = server.accept()) {
                final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                final String domain = String.valueOf(in.readLine()).trim().toLowerCase();
                final PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
                out.print(answer(domain));
                out.flush();
                System.out.println("query: " + domain);
            }
        }
    }

    private static String answer(String domain) throws IOException {
        final String registry = Files.readString(Paths.get("stubs/whois-registry.txt"));
        for (String record : registry.split("\\R\\s*\\R")) {
            if (record.trim().split("\\R", 2)[0].equalsIgnoreCase("Domain: " + domain)) {
                return record.trim() + "\r\n";
            }
        }
        return "Domain: " + domain + "\r\nStatus: free\r\n";
    }
}
