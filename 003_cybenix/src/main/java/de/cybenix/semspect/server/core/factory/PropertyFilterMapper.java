/*
 * Maps client filter DTOs into a FilterGroup, the property filter of a dossier query, using a new
 * FilterDtoMapper for each DTO that is handed this mapper. Failures during conversion become
 * BadRequestException, except NotImplementedException, which passes through unchanged. The mapper
 * also carries a visibility predicate over property definitions and the definition store used to
 * resolve ids.
 */
package de.cybenix.semspect.server.core.factory;

import de.cybenix.semspect.server.core.exception.BadRequestException;
import de.cybenix.semspect.server.core.exception.NotImplementedException;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterComparison;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterData;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterGroup;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterType;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterSpec;
import de.cybenix.semspect.server.core.dossier.cache.DefinitionStore;

import java.util.Collection;
import java.util.function.Predicate;

public class PropertyFilterMapper {
    private final DefinitionStore<?, ?> definitionLookup;
    final Predicate<PropertyDefinition> visibleFilter;

    PropertyFilterMapper(DefinitionStore<?, ?> definitionLookup, Predicate<PropertyDefinition> visibleFilter) {
        this.definitionLookup = definitionLookup;
        this.visibleFilter = visibleFilter;
    }

    /**
     * Default wiring, in which the visibility predicate rejects every definition whose
     * isPredefinedKeyF returns true.
     */
    static PropertyFilterMapper forDefinitionLookup(DefinitionStore<?, ?> definitionLookup) {
        return new PropertyFilterMapper(definitionLookup, prop -> !prop.isPredefinedKeyF());
    }

    /**
     * An empty collection yields an empty FilterGroup. A null collection throws
     * NullPointerException inside the try block and is therefore reported as BadRequestException.
     */
    public PropertyFilter toPropertyFilter(Collection<AbstractFilterDTO> filterDTOS) {
        try {
            FilterGroup filter = new FilterGroup();

            for (AbstractFilterDTO dto : filterDTOS) {
                filter.add(new FilterDtoMapper(this).toFilter(dto));
            }

            return filter;
        } catch (Exception exc) {
            if (exc instanceof NotImplementedException) {
                throw exc;
            }
            throw new BadRequestException(exc);
        }
    }

    /**
     * Only the exact lower-case type "string" yields a PropertyFilterSpec, with missing match
     * options defaulting to false; other types give a plain FilterData. Type and comparison are
     * upper-cased for valueOf, so "number" and "lt" become NUMBER and LT, and an unknown name
     * throws IllegalArgumentException.
     */
    private FilterData toValueFilter(AbstractFilterDTO.FilterDataDTO dto) {
        if (dto.getType().equals("string")) {
            return new PropertyFilterSpec(
                    FilterType.valueOf(dto.getType().toUpperCase()),
                    FilterComparison.valueOf(dto.getComparison().toUpperCase()),
                    dto.getValue(),
                    dto.getMatchCase() != null ? dto.getMatchCase() : false,
                    dto.getMatchWholeWord() != null ? dto.getMatchWholeWord() : false,
                    dto.getUseRegularExpression() != null ? dto.getUseRegularExpression() : false
            );
        } else {
            return new FilterData(
                    FilterType.valueOf(dto.getType().toUpperCase()),
                    FilterComparison.valueOf(dto.getComparison().toUpperCase()),
                    dto.getValue()
            );
        }
    }

    /**
     * Converts the id into an identifier and looks it up by URL in the definition store.
     */
    private PropertyDefinition resolveDefinition(String id) {
        return definitionLookup.getByUrl(ModelFactory.identifierOf(id));
    }
}
