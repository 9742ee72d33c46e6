/*
 * Subclassing TypeReference keeps the AbstractFilterDTO element type of the list available to
 * Jackson at runtime.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;

import java.util.List;

class FilterListTypeRef extends TypeReference<List<AbstractFilterDTO>> {

}
