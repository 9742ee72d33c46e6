package de.cybenix.semspect.server.core.support;

import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.BackendType;

import org.tinylog.Logger;

public class DistributionTypeDetector {

    /**
     * Detects if we are running on the neo4j or rdf backend by checking which marker class is
     * available on the classpath.
     *
     * @return the detected backend type
     * @throws ServerError if neither distribution type is in the classpath
     */
    public static BackendType detectType() {
        // Names are given as strings so this module needs neither marker class at compile time.
        try {
            // Checked first, so if both marker classes are present the result is NEO4J.
            Class.forName("de.cybenix.semspect.server.neo4japp.DistributionTypeIsNeo4J");
            return BackendType.NEO4J;
        } catch (ClassNotFoundException e) {
            Logger.debug("Distribution Type is not neo4j");
            try {
                Class.forName("de.cybenix.semspect.server.app.rdfrest.DistributionTypeIsRDF");
                return BackendType.RDF;
            } catch (ClassNotFoundException rdfException) {
                Logger.debug("Distribution Type is not rdf");
                throw new ServerError("Unknown distribution type");
            }
        }
    }

}
