package de.cybenix.semspect.server.neo4japp.procedure;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;

import java.util.List;

/**
 * Must stay a subclass, because TypeReference reads its type argument from the subclass's generic
 * superclass.
 */
class FilterListTypeReference extends TypeReference<List<AbstractFilterDTO>> {
    // Keeps the generic type List<AbstractFilterDTO>, which would otherwise be lost
    // on type erasure, so Jackson can resolve the type of the list elements.
}
