/*
 * Contract for mapping a label identifier to one CategoryType.
 */
package de.cybenix.semspect.server.neo4japp.database;

import de.cybenix.semspect.server.core.model.Identifier;

public interface CategoryClassifier {

	CategoryType classify(Identifier label);

}
