/*
 * Jackson type token for a list of string-keyed maps, used as the conversion target for list
 * bodies.
 */
package de.cybenix.semspect.server.neo4japp.procedure.outputwrapper;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;

class MapListTypeReference extends TypeReference<List<Map<String, Object>>> {

    final OutputWrapper mapper;

    MapListTypeReference(OutputWrapper mapper) {
        this.mapper = mapper;
    }
}
