package de.evmetra.lang;

public class UrlUtils {

    /**
     * Gives the lower-cased host of a URL or of a bare domain, without scheme, user, port, path,
     * query and fragment: "http://www.Heise.de:80/a?b" and "www.heise.de/x" both give
     * "www.heise.de". A text without a host gives "".
     */
    public static String extractDomain(String url) {
        String host = url.trim();
        final int schemeEnd = host.indexOf("://");
        if (schemeEnd >= 0) {
            host = host.substring(schemeEnd + 3);
        }
        host = host.split("[/?#]", 2)[0];
        host = host.substring(host.lastIndexOf('@') + 1);
        final int portStart = host.indexOf(':');
        if (portStart >= 0) {
            host = host.substring(0, portStart);
        }
        return host.toLowerCase();
    }
}
