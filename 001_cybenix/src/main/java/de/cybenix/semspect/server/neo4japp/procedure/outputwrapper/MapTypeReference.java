/*
 * Jackson type token naming Map<String, Object>, the target when a data transfer object body is
 * converted.
 */
package de.cybenix.semspect.server.neo4japp.procedure.outputwrapper;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class MapTypeReference extends TypeReference<Map<String, Object>> {

    final OutputWrapper mapper;

    MapTypeReference(OutputWrapper mapper) {
        this.mapper = mapper;
    }
}
