/*
 * Declares a class that holds only a log4j logger and has no methods.
 */
package de.evmetra.collector.converter;

import org.apache.log4j.Logger;

public class ContentXML2IndexConverter {

    private static final Logger logger = Logger.getLogger(ContentXML2IndexConverter.class);
}
