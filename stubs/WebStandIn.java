// Web stand-in: a small HTTP proxy for the web sites and RSS feeds that the collector fetches,
// which cannot be reached from here. A JVM run with -Dhttp.proxyHost=127.0.0.1
// -Dhttp.proxyPort=<port> sends every request for http://<host>/<path> here, and this answers
// with the file stubs/web/<host>/<path> (index.html for a folder), or 404 where there is none.
// Start it from the project root: java stubs/WebStandIn.java <port>

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class WebStandIn {

    private static final Path ROOT = Paths.get("stubs/web").toAbsolutePath().normalize();

    public static void main(String[] args) throws IOException {
        final ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("web stand-in on 127.0.0.1:" + args[0] + ", serving " + ROOT);
        while (true) {
            final Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    // A proxy receives the absolute URL in the request line: GET http://host/path HTTP/1.1
    private static void serve(Socket socket) {
        try (socket) {
            final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            final String requestLine = in.readLine();
            // the headers are read and not needed
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            }
            final URI uri = URI.create(requestLine.split(" ")[1]);
            Path file = ROOT.resolve(String.valueOf(uri.getHost()).toLowerCase() + uri.getPath()).normalize();
            if (Files.isDirectory(file)) {
                file = file.resolve("index.html");
            }
            final boolean found = file.startsWith(ROOT) && Files.isRegularFile(file);
            final byte[] body = found ? Files.readAllBytes(file) : ("not found: " + uri).getBytes(StandardCharsets.UTF_8);
            System.out.println((found ? 200 : 404) + " " + uri);
            final OutputStream out = socket.getOutputStream();
            out.write(((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
        } catch (IOException | RuntimeException e) {
            System.out.println("error: " + e);
        }
    }
}
