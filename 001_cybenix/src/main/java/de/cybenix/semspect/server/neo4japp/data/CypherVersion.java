/*
 * Enumerates Cypher language versions; CYPHER_25 is its only constant.
 */
package de.cybenix.semspect.server.neo4japp.data;

public enum CypherVersion {
  CYPHER_25
}
