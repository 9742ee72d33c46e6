/*
 * Picks the database type by which marker class can be loaded, checking the Neo4j marker before
 * the RDF one.
 */
package de.cybenix.semspect.server.core.util;

import de.cybenix.semspect.server.core.b.UnsupportedQueryException;
import de.cybenix.semspect.server.core.model.DatabaseType;

import org.tinylog.Logger;

public class DistributionTypeDetector {

  public static DatabaseType detect() {
    try {
      Class.forName("de.cybenix.semspect.server.neo4japp.DistributionTypeIsNeo4J");
      return DatabaseType.NEO4J;
    } catch (ClassNotFoundException e1) {
      Logger.debug("Distribution Type is not neo4j");

      try {
        Class.forName("de.cybenix.semspect.server.app.rdfrest.DistributionTypeIsRDF");
        return DatabaseType.RDF;
      } catch (ClassNotFoundException e2) {
        Logger.debug("Distribution Type is not rdf");
      }
    }

    // Reached only when neither marker class can be loaded; if both are present, NEO4J is
    // returned.
    throw new UnsupportedQueryException("Unknown distribution type");
  }
}
