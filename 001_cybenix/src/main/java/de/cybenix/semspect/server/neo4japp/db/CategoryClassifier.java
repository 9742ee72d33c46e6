/*
 * Contract for sorting a Label2 into exactly one CategoryKind.
 */
package de.cybenix.semspect.server.neo4japp.db;

import de.cybenix.semspect.server.core.model.Label2;

public interface CategoryClassifier {
    CategoryKind classify(Label2 label);
}
