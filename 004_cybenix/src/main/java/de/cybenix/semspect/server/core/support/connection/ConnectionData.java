package de.cybenix.semspect.server.core.support.connection;

import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableDefinition;

import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * The connections of a data source: the names of its relations and, per relation, its attribute
 * names with their values.
 */
public interface ConnectionData {

    Stream<String> ids();

    Map<String, Map<String, Set<UndefinableDefinition>>> valuesByKey();
}
