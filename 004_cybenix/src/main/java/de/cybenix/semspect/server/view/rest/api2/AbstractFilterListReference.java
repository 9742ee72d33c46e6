/*
 * Names the full generic type List<AbstractFilterDTO> for Jackson, which a plain List class would
 * lose to erasure.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;

import java.util.List;

class AbstractFilterListReference extends TypeReference<List<AbstractFilterDTO>> {
}
