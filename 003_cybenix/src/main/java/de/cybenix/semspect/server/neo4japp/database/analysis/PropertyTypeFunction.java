package de.cybenix.semspect.server.neo4japp.database.analysis;

import de.cybenix.semspect.server.neo4japp.model.ValueType;
import de.cybenix.utils.conditional.ChainableFunction;

import java.util.Optional;

/**
 * Find the {@link ValueType} from a neo4j property value, i.e. maps from
 * {@link Object} to {@link ValueType} where unsupported values are mapped to
 * {@link Optional#empty()}.
 */
public interface PropertyTypeFunction extends ChainableFunction<Object, Optional<ValueType>> {
}
