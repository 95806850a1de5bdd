/*
 * Holds a logger and an entry point whose body is empty, so running it does nothing.
 */
package de.evmetra.collector;

import org.apache.log4j.Logger;

public class DomainCollector {
    private static final Logger logger = Logger.getLogger(DomainCollector.class);

    public static void main(String[] args) {

    }

}
