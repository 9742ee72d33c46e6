/*
 * Converts request filter DTOs into a property filter model: buildFilter adds one FilterConverter
 * result per DTO to an AndFilter. Each FilterConverter is given this builder, which offers
 * createValueCondition to parse type, comparison and value, and resolveDefinition to find or
 * create a property column. forRepository sets definitionFilter to accept only definitions that
 * are not hidden.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.error.NotImplementedException;
import de.cybenix.semspect.server.core.dossierbuilder.DossierWriter;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.model.propertyfilter.AndFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterComparison;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterType;
import de.cybenix.semspect.server.core.model.propertyfilter.FlaggedFilterCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

import java.util.Collection;
import java.util.function.Predicate;

public class PropertyFilterBuilder {
    private final DossierWriter<?, ?> definitionRepository;
	final Predicate<DossierPropertyDescriptor> definitionFilter;

    PropertyFilterBuilder(DossierWriter<?, ?> definitionRepository, Predicate<DossierPropertyDescriptor> definitionFilter) {
        this.definitionRepository = definitionRepository;
        this.definitionFilter = definitionFilter;
    }

	static PropertyFilterBuilder forRepository(DossierWriter<?, ?> repository) {
		return new PropertyFilterBuilder(repository, def -> !def.isHidden());
	}


	/**
	 * An empty DTO collection yields an empty AndFilter.
	 */
	public PropertyFilter buildFilter(Collection<AbstractFilterDTO> dto) {
		try {
			AndFilter filter = new AndFilter();

			for (AbstractFilterDTO prop : dto) {
				filter.add(new FilterConverter(this).convert(prop));
			}

			return filter;
		} catch (Exception e) {
			// Any failure during conversion (e.g. IllegalArgumentException from an unknown enum
			// name) becomes a BadRequestException, except NotImplementedException, which is
			// rethrown unchanged.
			if(e instanceof NotImplementedException) throw e;
			throw new BadRequestException(e);
		}
    }

	FilterCondition createValueCondition(AbstractFilterDTO.FilterDataDTO filterData) {
		// Only the exact lower-case type "string" gets a flagged condition. Type and comparison
		// are upper-cased and must then equal an enum constant name, or valueOf throws
		// IllegalArgumentException.
		if(filterData.getType().equals("string")) {
			return new FlaggedFilterCondition(
				FilterType.valueOf(filterData.getType().toUpperCase()),
				FilterComparison.valueOf(filterData.getComparison().toUpperCase()),
				filterData.getValue(),
				filterData.getMatchCase() != null && filterData.getMatchCase(),
				filterData.getMatchWholeWord() != null && filterData.getMatchWholeWord(),
				filterData.getUseRegularExpression() != null && filterData.getUseRegularExpression()
			);
		}

		return new FilterCondition(
			FilterType.valueOf(filterData.getType().toUpperCase()),
			FilterComparison.valueOf(filterData.getComparison().toUpperCase()),
			filterData.getValue()
		);
	}

	final DossierPropertyDescriptor resolveDefinition(String specifier) {
        // Turns the specifier into an identifier and gets or creates the matching column in the
        // repository.
        return definitionRepository.getOrCreateColumn(ModelFactory.identifierOf(specifier));
    }

}
