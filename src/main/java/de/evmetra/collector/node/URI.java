/*
 * Abstraction for a node address that can be turned into a standard java.net.URI.
 */
package de.evmetra.collector.node;

public interface URI {

    java.net.URI asJavaURI();

}
