package de.cybenix.semspect.server.neo4japp.procedure.outputwrapper;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

/**
 * Converter target List<String>, the fallback used when list elements are not maps.
 */
class StringListTypeReference extends TypeReference<List<String>> {

    final OutputWrapper mapper;

    StringListTypeReference(OutputWrapper mapper) {
        this.mapper = mapper;
    }
}
